/*
 * Saves a scene and its linkage through two chained server requests. createModifyModeLinkage first
 * creates or modifies a Mode that holds the actions. Only when that request succeeds does
 * createModifyLinkage build a Linkage pointing at the returned mode id with the given conditions,
 * then create it or modify the existing one. A failure at either step calls onFailedComplete, and
 * a final success calls onSuccessChangeComplete with the linkage id and homeId. isLt and its
 * helpers scan the conditions for a shock-sensor device ahead of any timer condition.
 */
package com.bridatec.vaneye2.aircleaner.util;

import android.content.Context;

import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageCreateRequest;
import com.bridatec.usersdk.request.LinkageModifyRequest;
import com.bridatec.usersdk.request.ModeCreateRequest;
import com.bridatec.usersdk.request.ModeModifyRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;

import java.util.ArrayList;
import java.util.List;

public class CreateETLinkageUtil {

    /**
     * Receives every result, and the callbacks call it without a null check, so it must be set.
     */
    protected OnCreateOrDeleteListener mCreateOrDeleteListener;
    /**
     * Used to read the account token and to look up endpoints.
     */
    private Context mContext;

    public CreateETLinkageUtil(OnCreateOrDeleteListener listener, Context context) {
        this.mCreateOrDeleteListener = listener;
        this.mContext = context;
    }

    public interface OnCreateOrDeleteListener {
        void onFailedComplete(int linkageId, String message);

        void onSuccessChangeComplete(int linkageId, String message, String str);
    }

    public void createModifyModeLinkage(String modeName, List<ModeAction> listModeAction, List<ModeAlert> listEmpty, int isModify, int modeId, int linkageId, String linkageFlag, List<LinkageCondition> linkageConditions, String homeId) {
        //1、获取Mode
        Mode mode = new Mode(modeName, listModeAction, null, listEmpty);
        // isModify 0 creates a new mode and 1 modifies modeId; any other value sends nothing and
        // never calls the listener. listEmpty becomes the mode's alert list.
        if (isModify == 0) {
            createMode(mode, isModify, linkageId, linkageFlag, linkageConditions, homeId);
        } else if (isModify == 1) {
            modifyMode(mode, modeId, isModify, linkageId, linkageFlag, linkageConditions, homeId);
        }
    }

    /**
     * 修改情景
     *
     * @param mode
     * @param modeId
     */
    private void modifyMode(Mode mode, int modeId, final int operate, final int linkageId, final String linkageFlag, final List<LinkageCondition> linkageConditions, final String homeId) {
        new ModeModifyRequest(AccountSP.getInstance(mContext).getToken(), modeId, mode, new ModeModifyRequest.onModeModifyRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestException(ApiException e) {
                // Failures in the mode step report the caller's linkageId; an exception passes its
                // error code as the message.
                mCreateOrDeleteListener.onFailedComplete(linkageId, e.getErrorCode());
            }

            @Override
            public void onRequestFailed(String ret_code, String msg) {
                mCreateOrDeleteListener.onFailedComplete(linkageId, msg);
            }

            @Override
            public void onModeModifySuccess(int modeId) {
                // The linkage step starts only after the mode is saved, because the linkage must
                // reference the mode id the server returns.
                createModifyLinkage(modeId, linkageFlag, operate, linkageId, linkageConditions, homeId);
            }
        }).build();
    }

    private void createMode(Mode mode, final int operate, final int linkageId, final String linkageFlag, final List<LinkageCondition> linkageConditions, final String homeId) {
        new ModeCreateRequest().setUserToken(AccountSP.getInstance(mContext).getToken()).setMode(mode).setOnModeCreateRequestListener(new ModeCreateRequest.onModeCreateRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed(String ret_code, String msg) {
                mCreateOrDeleteListener.onFailedComplete(linkageId, msg);
            }

            @Override
            public void onRequestException(ApiException e) {
                mCreateOrDeleteListener.onFailedComplete(linkageId, e.getErrorCode());
            }

            @Override
            public void onModeCreateSuccess(int modeId) {
                createModifyLinkage(modeId, linkageFlag, operate, linkageId, linkageConditions, homeId);
            }
        }).build();
    }

    private void createModifyLinkage(int modeId, String linkageFlag, final int operate, final int linkageId, final List<LinkageCondition> linkageConditions, final String homeId) {
        // The linkage runs a single mode, named from its id.
        LinkageSummaryMode modeSummary = new LinkageSummaryMode(modeId, "modeId " + modeId);
        List<LinkageSummaryMode> list = new ArrayList<>();
        list.add(modeSummary);

//        设置条件关系
        String relation = "ET";
        if(isLt(linkageConditions)){
            relation = "ET";
        }
        final Linkage linkage = new Linkage(linkageFlag, linkageConditions, list, relation);
        // 创建或修改联动规则
        if (operate == 0) {
            // operate 0 creates a new linkage; any non-zero value modifies linkageId.
            createLinkage(linkage, modeId, homeId);
        } else {
            modifyLinkage(linkage, linkageId, modeId, homeId);
        }
    }

    private boolean isLt(List<LinkageCondition> linkageConditions){
        // Walks the conditions in order and returns true when a condition whose endpoint type is
        // SHOCK_SENSOR_EPTYPE appears first. The scan stops at the first timer condition or the
        // first condition without self data. An empty list gives false.
        boolean isLt = false;
        for (LinkageCondition condition : linkageConditions) {
            LinkageConditionArgsTypeSelf selfData = getSelfData(condition);
            // stops at the first timer condition or condition without self data
            if (getTimerSelfData(condition) || selfData == null) {
                break;
            }
            if (EPointFunction.getInstance(mContext).getEPointByEpId(selfData.getData().getEp_id()).mSummary.getEpType() == EpConstants.SHOCK_SENSOR_EPTYPE) {
                isLt = true;
                break;
            }
        }
        return isLt;
    }
    private boolean getTimerSelfData(LinkageCondition condition) {
        // A condition counts as a timer when any arg's string form contains the element id that
        // construct_time_condition puts in its self element.
        boolean is_timer = false;
        List<Object> args = condition.getArgs();
        for (Object data : args) {
            if (data.toString().contains("-FFFFFFFFFFFF")) {
                is_timer = true;
                break;
            }
        }
        return is_timer;
    }

    private LinkageConditionArgsTypeSelf getSelfData(LinkageCondition condition) {
        LinkageConditionArgsTypeSelf selfData = null;
        List<Object> args = condition.getArgs();
        for (Object data : args) {
            // Matches args whose string form contains "self" but not "selfdetect", then re-parses
            // that string as the self-data bean. The first match wins, and no match gives null.
            if (data.toString().contains("self") && (!data.toString().contains("selfdetect"))) {
                selfData = FastJsonTools.createJsonBean(data + "", LinkageConditionArgsTypeSelf.class);
                break;
            }
        }
        return selfData;
    }

    private void createLinkage(final Linkage linkage, final int modeId, final String homeId) {
        new LinkageCreateRequest().setUserToken(AccountSP.getInstance(mContext).getToken()).setLinkage(linkage).setOnLinkageCreateRequestListener(new LinkageCreateRequest.
                onLinkageCreateRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailed(String ret_code, String msg) {
                // No linkage exists yet, so a creation failure reports id 0.
                mCreateOrDeleteListener.onFailedComplete(0, msg);
            }

            @Override
            public void onRequestException(ApiException e) {
                mCreateOrDeleteListener.onFailedComplete(0, e.getErrorCode());
            }

            @Override
            public void onLinkageCreateSuccess(int linkageId) {
                // homeId is handed back as the third callback argument.
                mCreateOrDeleteListener.onSuccessChangeComplete(linkageId, "success", homeId);
            }
        }).setSource_type("2").build();
    }

    private void modifyLinkage(final Linkage linkage, final int linkageId, final int modeId, final String homeId) {
        new LinkageModifyRequest(AccountSP.getInstance(mContext).getToken(), linkage, linkageId, new LinkageModifyRequest.onLinkageModifyRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailed(String ret_code, String msg) {
                mCreateOrDeleteListener.onFailedComplete(linkageId, msg);
            }

            @Override
            public void onRequestException(ApiException e) {
                mCreateOrDeleteListener.onFailedComplete(linkageId, e.getErrorCode());
            }

            @Override
            public void onLinkageModifySuccess(int newLinkageId) {
                // Success reports the id the server returns, not the linkageId passed in.
                mCreateOrDeleteListener.onSuccessChangeComplete(newLinkageId, "success", homeId);
            }
        }).build();
    }
}
