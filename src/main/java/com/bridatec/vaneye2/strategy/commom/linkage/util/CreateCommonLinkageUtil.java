/*
 * Saves a linkage together with the scene (mode) it triggers, as a chain of asynchronous requests.
 * createModifyModeLinkage builds a Mode and creates or modifies it. On success,
 * createModifyLinkage wraps the returned mode id in a Linkage whose trigger mode comes from isLt,
 * then creates or modifies that linkage. Each failure and the final success go to the
 * OnCreateOrDeleteListener given to the constructor, and every request uses the token from
 * AccountSP.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.util;

import android.content.Context;

import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.domain.mode.ModeLinkage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageCreateRequest;
import com.bridatec.usersdk.request.LinkageModifyRequest;
import com.bridatec.usersdk.request.ModeCreateRequest;
import com.bridatec.usersdk.request.ModeModifyRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.sp.AccountSP;

import java.util.ArrayList;
import java.util.List;

public class CreateCommonLinkageUtil {
	
	private Context mContext;
    protected  OnCreateOrDeleteListener mCreateOrDeleteListener;

    public CreateCommonLinkageUtil(OnCreateOrDeleteListener onCreateOrDeleteListener,Context context){
        mCreateOrDeleteListener=onCreateOrDeleteListener;
        mContext=context;
    }
    
	/**
	 * mode is also the operation: 0 creates and 1 modifies, and any other value sends nothing and
	 * fires no callback. The same value travels on as operate, so creating a scene leads to
	 * creating a linkage and modifying leads to modifying. modeId is used only when modifying.
	 */
	public void createModifyModeLinkage(String modeName, List<ModeAction> actionList, List<ModeAlert> modeAlertList, int mode, int modeId, final int linkageId, final String linkageName, List<LinkageCondition> linkageConditions, final String type){
		List<ModeLinkage> linkageList = new ArrayList<ModeLinkage>();
		Mode newMode = new Mode(modeName, actionList, linkageList, modeAlertList);
		if (mode == 0) {
			createMode(newMode, mode, linkageId, linkageName, linkageConditions, type);
		}else if(mode == 1){
			modifyMode(newMode, modeId, mode, linkageId, linkageName, linkageConditions, type);
		}
	}
	
	//修改场景
	private void modifyMode(final Mode mode, final int modeId, final int operate, final int linkageId, final String linkageName, final List<LinkageCondition> linkageConditions, final String type){
		new ModeModifyRequest(AccountSP.getInstance(mContext).getToken(), modeId, mode, new ModeModifyRequest.onModeModifyRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}

			@Override
			public void onRequestException(ApiException e) {
				// Exceptions report the error code, while server failures report the message, both
				// through the same string parameter.
				mCreateOrDeleteListener.onFailedComplete(linkageId, e.getErrorCode());
			}
			
			@Override
			public void onRequestFailed(String errorCode, String errorMessage) {
                mCreateOrDeleteListener.onFailedComplete(linkageId, errorMessage);
			}

			@Override
			public void onModeModifySuccess(int modifyModeId) {
				//创建联动关联场景
				createModifyLinkage(modifyModeId, linkageName, operate, linkageId, linkageConditions,type);
			}
		}).build();
	}
	//创建场景
	private void createMode(Mode mode, final int operate, final int linkageId, final String linkageName, final List<LinkageCondition> linkageConditions, final String type){
		new ModeCreateRequest()
				.setUserToken(AccountSP.getInstance(mContext).getToken())
				.setMode(mode)
				.setOnModeCreateRequestListener(new ModeCreateRequest.onModeCreateRequestListener() {
					
					@Override
					public void onRequestStart() {
						
					}
					
					@Override
					public void onRequestFailed(String errorCode, String errorMessage) {
                        mCreateOrDeleteListener.onFailedComplete(linkageId, errorMessage);
					}

					@Override
					public void onRequestException(ApiException e) {
						mCreateOrDeleteListener.onFailedComplete(linkageId, e.getErrorCode());
					}
					
					@Override
					public void onModeCreateSuccess(int modeId) {
						//创建联动关联场景
						createModifyLinkage(modeId, linkageName, operate, linkageId, linkageConditions,type);
					}
				}).build();
	}
	
	private void createModifyLinkage(int modeId, String linkageName, final int operate, final int linkageId, final List<LinkageCondition> linkageConditions, final String type){
		//关联场景
		LinkageSummaryMode linkageSummaryMode = new LinkageSummaryMode(modeId, "modeId "+modeId);
		final List<LinkageSummaryMode> modeList = new ArrayList<LinkageSummaryMode>();
		modeList.add(linkageSummaryMode);
		//时间类型
		String trigger_mode = "ET";
		if(isLt(linkageConditions)){
			trigger_mode = "LT";
		}
		final Linkage linkage = new Linkage(linkageName, linkageConditions, modeList, trigger_mode);
		// 0 creates a new linkage; any other value modifies the existing one by linkageId.
		if (operate == 0) {
			createLinkage(linkage, modeId, type);
		}else{
			modifyLinkage(linkage, linkageId, modeId,type);
		}
	}

	/**
	 * Walks the conditions in order and returns true at the first one that matches. A match is a
	 * shock sensor endpoint, a gas or CO alarm type on dp 9, the GASALARM_SY type on dp 8, or a
	 * PT_CHA_ZUO endpoint on any dp. The walk stops with false at the first timer condition or the
	 * first condition without a self argument. So [gas alarm dp 9] gives true, [timer, shock
	 * sensor] gives false, and an empty list gives false.
	 */
	private boolean isLt(List<LinkageCondition> linkageConditions) {
		boolean isLt = false;
		for(LinkageCondition linkageCondition:linkageConditions){
			LinkageConditionArgsTypeSelf dataSelf = getSelfData(linkageCondition);
			boolean isTimerData = getTimerSelfData(linkageCondition);
			if(isTimerData)
				break;
			if(dataSelf==null)
				break;
			// A condition whose endpoint is missing from the local list is skipped.
			EPointFunction.EPSummaryWithAppId epSummaryWithAppId = EPointFunction.getInstance(mContext).getEPointByEpId(dataSelf.getData().getEp_id());
			if(epSummaryWithAppId==null)
				continue;
			int ep_type = epSummaryWithAppId.mSummary.getEpType();
			if(ep_type==EpConstants.SHOCK_SENSOR_EPTYPE){
				isLt = true;
				break;
			}else if((ep_type==EpConstants.GASALARM||ep_type==EpConstants.HW_COALARM_EPTYPE||ep_type==EpConstants.HW_COALARM_EPTYPE_Open)&&dataSelf.getData().getDp_id()==9){
				isLt = true;
				break;
			}else if((ep_type==EpConstants.GASALARM_SY)&&dataSelf.getData().getDp_id()==8){
				isLt = true;
				break;
			}else if(ep_type==EpConstants.PT_CHA_ZUO){
				isLt = true;
				break;
			}
		}
		return isLt;
	}

	//判断条件是否为时间控件返回的self
	private boolean getTimerSelfData(LinkageCondition linkageCondition) {
		boolean isTimerSelf = false;
		// Scans every argument's string form for the marker substring and stops at the first hit;
		// with no match the result is false.
		List<Object> args =  linkageCondition.getArgs();
		for(Object object:args){
			if(object.toString().contains("-FFFFFFFFFFFF")){
				isTimerSelf = true;
				break;
			}
		}
		return isTimerSelf;
	}

	//获取条件self值
	private LinkageConditionArgsTypeSelf getSelfData(LinkageCondition linkageCondition) {
		LinkageConditionArgsTypeSelf linkageConditionArgsTypeSelf = null;
		List<Object> args =  linkageCondition.getArgs();
		for(Object object:args){
			// Takes the first argument whose text contains "self" but not "selfdetect" and parses
			// it into LinkageConditionArgsTypeSelf; if none qualifies, null is returned.
			if(object.toString().contains("self")&&!object.toString().contains("selfdetect")){
				linkageConditionArgsTypeSelf = FastJsonTools.createJsonBean(object.toString(), LinkageConditionArgsTypeSelf.class);
				break;
			}
		}
		return linkageConditionArgsTypeSelf;
	}

	//创建联动
	private void createLinkage(final Linkage linkage, final int modeId, final String type){
		// Marks the request with source type "2".
		new LinkageCreateRequest()
				.setUserToken(AccountSP.getInstance(mContext).getToken())
				.setLinkage(linkage)
				.setOnLinkageCreateRequestListener(new LinkageCreateRequest.onLinkageCreateRequestListener() {
					
					@Override
					public void onRequestStart() {
						
					}

					@Override
					public void onRequestFailed(String errorCode, String errorMessage) {
                        // A linkage being created has no id yet, so failures report 0.
                        mCreateOrDeleteListener.onFailedComplete(0, errorMessage);
					}

					@Override
					public void onRequestException(ApiException e) {
						mCreateOrDeleteListener.onFailedComplete(0, e.getErrorCode());
					}

					@Override
					public void onLinkageCreateSuccess(int linkageId) {
                        // On success the listener receives the id the server assigned, the fixed
                        // text "success" and the caller's type unchanged.
                        mCreateOrDeleteListener.onSuccessChangeComplete(linkageId,"success",type);
					}
				}).setSource_type("2").build();
	}
	//修改联动
	private void modifyLinkage(Linkage linkage, final int linkageId, final int modeId, final String type){
		// Failures here report the linkageId passed in, so the caller can tell which existing
		// linkage failed.
		new LinkageModifyRequest(AccountSP.getInstance(mContext).getToken(), linkage, linkageId, new LinkageModifyRequest.onLinkageModifyRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String errorCode, String errorMessage) {
				mCreateOrDeleteListener.onFailedComplete(linkageId, errorMessage);
			}
			
			@Override
			public void onRequestException(ApiException e) {
				mCreateOrDeleteListener.onFailedComplete(linkageId, e.getErrorCode());
			}
			
			@Override
			public void onLinkageModifySuccess(int linkageId) {
                        // This linkageId is the callback parameter, which shadows the outer one,
                        // so the listener receives the id the server returns.
                        mCreateOrDeleteListener.onSuccessChangeComplete(linkageId,"success",type);
			}
		}).build();
	}

	/**
	 * On success, id is the saved linkage's id. On failure, it is the linkageId given to
	 * createModifyModeLinkage, or 0 when the linkage create request itself fails.
	 */
	public interface OnCreateOrDeleteListener {
	    void onSuccessChangeComplete(int id,String srcData,String type);//id 联动id
	    void onFailedComplete(int id,String errorMessage);
	}
}
