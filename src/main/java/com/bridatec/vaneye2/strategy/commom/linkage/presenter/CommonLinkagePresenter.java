/*
 * Loads one saved linkage and turns it into device and data point lists for the view. A linkage
 * detail request runs first; on success its conditions are parsed once into condition devices,
 * then a mode detail request is sent for each mode of the linkage. Each mode's actions become
 * action devices, and the view gets one result callback per mode, each with the same condition
 * list. Devices missing from the local device cache get a placeholder summary, and data points on
 * the same ep id are merged under one device entry.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.presenter;

import com.alibaba.fastjson.JSON;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.bean.datapoint.DPSchema;
import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageDetailRequest;
import com.bridatec.usersdk.request.ModeDetailRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionEp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageConditionDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageConditionEp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageEp;
import com.bridatec.vaneye2.strategy.commom.linkage.view.ICommonLinkageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 通用联动Presenter层
 */
public class CommonLinkagePresenter implements ICommonLinkagePresenter {

    /**
     * Supplies the login token for both requests and the application context for device lookups.
     */
    private BaseActivity activity;
    private ICommonLinkageView commonLinkageView;

    /**
     * The view must itself be a BaseActivity, or the cast throws ClassCastException.
     */
    public CommonLinkagePresenter(ICommonLinkageView commonLinkageView) {
        this.commonLinkageView = commonLinkageView;
        this.activity = (BaseActivity) this.commonLinkageView;
    }

    @Override
    public void query_linkage_by_id(int linkage_id) {
        // Runs asynchronously; every outcome reaches the view only through the listener methods
        // below.
        new LinkageDetailRequest(activity.getToken(), linkage_id,
                new LinkageDetailRequest.onLinkageDetailRequestListener() {

                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestFailed(String code, String msg) {
                        commonLinkageView.query_linkage_failed(code, msg);
                    }

                    @Override
                    public void onRequestException(ApiException e) {
                        // An exception has no error code, so an empty string goes in its place.
                        commonLinkageView.query_linkage_failed("", e.getMsg());
                    }

                    @Override
                    public void onLinkageDetailSuccess(final Linkage linkage) {

                        // Parsed once here and passed unchanged to every mode's result callback
                        // below.
                        List<CommonLinkageEp> commonLinkageConditionEps = parse_condition(linkage);

                        // Sends one mode request per mode and does not wait between them, so
                        // callbacks may arrive in any order; a linkage with no modes never calls
                        // the view.
                        for (final LinkageSummaryMode linkageSummaryMode : linkage.getModes()) {
                            new ModeDetailRequest(activity.getToken(), linkageSummaryMode.getMode_id(), new ModeDetailRequest.onModeDetailRequestListener() {
                                @Override
                                public void onRequestStart() {

                                }

                                @Override
                                public void onRequestFailed(String code, String msg) {
                                    commonLinkageView.query_linkage_failed(code, msg);
                                }

                                @Override
                                public void onRequestException(ApiException e) {
                                    commonLinkageView.query_linkage_failed("", e.getMessage());
                                }

                                @Override
                                public void onModeDetailSuccess(Mode mode) {

                                    // Built fresh for each mode, so one mode's actions never mix
                                    // with another's.
                                    List<CommonLinkageEp> commonLinkageActionEps = new ArrayList<CommonLinkageEp>();
                                    for (ModeAction modeAction : mode.getActions()) {
                                        CommonLinkageEp action_ep = new CommonLinkageActionEp();
                                        action_ep.setSelected(true);

                                        String epId = modeAction.getDest().getEp_id();
                                        // Looks the target device up in the local device list by
                                        // ep id.
                                        EPointFunction.EPSummaryWithAppId epSummaryWithAppId = EPointFunction.getInstance(activity.getApplicationContext()).getEPointByEpId(epId);

                                        // For an unknown device a placeholder is built: the app id
                                        // comes from the action's access id, ep type is -1 and the
                                        // alias is the ep id itself.
                                        if (epSummaryWithAppId == null) {
                                            epSummaryWithAppId = new EPointFunction.EPSummaryWithAppId();
                                            epSummaryWithAppId.mAppId = modeAction.getDest().getAccess_id();
                                            EPSummary epSummary = new EPSummary();
                                            epSummary.setEpId(epId);
                                            epSummary.setEpType(-1);
                                            EPStatus epStatus = new EPStatus();
                                            epStatus.setAlias(epId);
                                            epSummary.setEpStatus(epStatus);
                                            epSummaryWithAppId.mSummary = epSummary;
                                        }

                                        action_ep.setEpSummaryWithAppId(epSummaryWithAppId);

                                        CommonLinkageDp action_dp = null;
                                        // The action's command is a JSON object parsed into a key
                                        // to value map, for example {"power":1} gives key "power"
                                        // and value 1.
                                        Map<String, Object> dp_value = JSON.parseObject(modeAction.getCmd());

                                        // Each entry builds a data point whose schema has a single
                                        // field named by the command key; action_dp keeps the one
                                        // built last, and that one is what gets grouped below.
                                        for (Map.Entry<String, Object> temp : dp_value.entrySet()) {
                                            action_dp = new CommonLinkageActionDp();
                                            DPInfo dpInfo = new DPInfo();
                                            dpInfo.setEpId(epId);
                                            dpInfo.setId(modeAction.getDest().getDp_id());
                                            DPSchema schema = new DPSchema();
                                            Map<String, BaseField> dpFieldMap = new HashMap<String, BaseField>();
                                            BaseField baseField = new BaseField("value");
                                            dpFieldMap.put(temp.getKey(), baseField);
                                            schema.setDPFieldMap(dpFieldMap);
                                            dpInfo.setSchema(schema);

                                            action_dp.setDpInfo(dpInfo);
                                            // Takes the device's type, so a placeholder device
                                            // gives -1 here.
                                            action_dp.setEp_type(epSummaryWithAppId.mSummary.getEpType());
                                            // Actions always use "=", unlike conditions, which
                                            // copy the stored method.
                                            action_dp.setMethod("=");
                                            /**
                                             * 假设条件或动作的value只对应只有一个
                                             */
                                            action_dp.setSelect(temp.getValue());

                                            // For air cleaners, data point 2 stores a text value
                                            // that is turned into an index: "auto" becomes 0 and
                                            // "sleep" becomes 1, while any other value stays
                                            // unchanged. For example, a command of
                                            // {"mode":"sleep"} leaves select at 1.
                                            if ((epSummaryWithAppId.mSummary.getEpType() == EpConstants.AIR_CLEANER_EPTYPE) && (modeAction.getDest().getDp_id() == 2) ) {
                                                if ("auto".equals(temp.getValue())) {
                                                    action_dp.setSelect(0);
                                                } else if ("sleep".equals(temp.getValue())){
                                                    action_dp.setSelect(1);
                                                }
                                            }

                                            action_dp.setSelected(true);
                                            // Delay comes from the mode action; condition data
                                            // points never set it and keep -1.
                                            action_dp.setDelay_time(modeAction.getDelay_time());
                                        }

                                        // Groups by ep id: two actions on ep "A" for data points 1
                                        // and 2 give one device with two data points, and the
                                        // second action_ep is dropped after its data point is
                                        // added to the first.
                                        if (isExsitsEp(action_ep, commonLinkageActionEps)) {
                                            for (CommonLinkageEp temp : commonLinkageActionEps) {
                                                if (action_ep.getEpSummaryWithAppId().mSummary.getEpId().equals(temp.getEpSummaryWithAppId().mSummary.getEpId())) {
                                                    temp.getCommonLinkageDps().add(action_dp);
                                                }
                                            }
                                        } else {
                                            List<CommonLinkageDp> commonLinkageDps = new ArrayList<CommonLinkageDp>();
                                            commonLinkageDps.add(action_dp);
                                            action_ep.setCommonLinkageDps(commonLinkageDps);
                                            commonLinkageActionEps.add(action_ep);
                                        }
                                    }

                                    //是否push
                                    boolean isPush = false;
                                    // Push is on only when the first alert, serialized to JSON
                                    // text, contains "epinfos"; a null or empty alert list leaves
                                    // it off.
                                    if (mode.getAlerts() != null && mode.getAlerts().size() != 0) {
                                        ModeAlert modeAlert = mode.getAlerts().get(0);
                                        String modeAlertStr = FastJsonTools.createJsonString(modeAlert);
                                        if (modeAlertStr.contains("epinfos")) {
                                            isPush = true;
                                        }
                                    }

                                    // Called once for each mode, carrying that mode's id together
                                    // with the linkage description.
                                    commonLinkageView.query_linkage_result(commonLinkageConditionEps, commonLinkageActionEps, linkageSummaryMode.getMode_id(), linkage.getDesc(), isPush);
                                }
                            }).build();

                        }
                    }
                }).build();
    }

    /**
     * 判断是否已经存在EP
     *
     * @param ep
     * @param eps
     * @return
     */
    protected boolean isExsitsEp(CommonLinkageEp ep, List<CommonLinkageEp> eps) {
        boolean isExsits = false;
        // Scans the whole list without stopping early and compares ep ids by string equality; both
        // objects need a summary with a non-null ep id.
        for (CommonLinkageEp temp : eps) {
            if (ep.getEpSummaryWithAppId().mSummary.getEpId().equals(temp.getEpSummaryWithAppId().mSummary.getEpId())) {
                isExsits = true;
            }
        }
        return isExsits;
    }

    /**
     * 获取self数据
     *
     * @param linkageCondition
     * @return
     */
    private LinkageConditionArgsTypeSelf getSelfData(LinkageCondition linkageCondition) {
        // Returns the first argument whose JSON "type" field is "self", or null when none matches.
        // Each argument's toString must be JSON object text; an argument that fails to parse or
        // has no "type" key throws JSONException, which is printed, and the scan moves on.
        LinkageConditionArgsTypeSelf self = null;

        for (Object obj : linkageCondition.getArgs()) {
            try {
                if ("self".equals(new JSONObject(obj.toString()).get("type"))) {
                    // The matching argument is parsed a second time, with FastJson, into the typed
                    // bean.
                    self = FastJsonTools.createJsonBean("" + obj, LinkageConditionArgsTypeSelf.class);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return self;
    }

    /**
     * 获取数据数据
     *
     * @param linkageCondition
     * @return
     */
    private LinkageConditionArgsTypeData get_data_data(LinkageCondition linkageCondition) {
        // Same scan as getSelfData, but it looks for the argument whose "type" is "data".
        LinkageConditionArgsTypeData data = null;

        for (Object obj : linkageCondition.getArgs()) {
            try {
                if ("data".equals(new JSONObject(obj.toString()).get("type"))) {
                    data = FastJsonTools.createJsonBean("" + obj, LinkageConditionArgsTypeData.class);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }


    /**
     * Turns each linkage condition into a condition device holding one data point, merging
     * conditions on the same ep id under one device. Every condition is expected to carry both a
     * "self" and a "data" argument, since both results are used without a null check.
     */
    private List<CommonLinkageEp> parse_condition(Linkage linkage) {

        List<CommonLinkageEp> commonLinkageConditionEps = new ArrayList<CommonLinkageEp>();
        for (LinkageCondition linkageCondition : linkage.getCondition()) {

            CommonLinkageEp condition_ep = new CommonLinkageConditionEp();

            condition_ep.setSelected(true);

            LinkageConditionArgsTypeSelf self = getSelfData(linkageCondition);
            // The self argument names the device, and through its dp id below, the data point the
            // condition watches.
            String epId = self.getData().getEp_id();
            EPointFunction.EPSummaryWithAppId epSummaryWithAppId = EPointFunction.getInstance(activity.getApplicationContext()).getEPointByEpId(epId);

            // Unknown devices get the same placeholder as actions: app id from access id, ep type
            // -1, alias equal to the ep id.
            if (epSummaryWithAppId == null) {
                epSummaryWithAppId = new EPointFunction.EPSummaryWithAppId();
                epSummaryWithAppId.mAppId = self.getData().getAccess_id();
                EPSummary epSummary = new EPSummary();
                epSummary.setEpId(epId);
                epSummary.setEpType(-1);
                EPStatus epStatus = new EPStatus();
                epStatus.setAlias(epId);
                epSummary.setEpStatus(epStatus);
                epSummaryWithAppId.mSummary = epSummary;
            }

            condition_ep.setEpSummaryWithAppId(epSummaryWithAppId);

            CommonLinkageDp condition_dp = null;

            LinkageConditionArgsTypeData data = get_data_data(linkageCondition);
            // The data argument's map holds the compared value under a field key, for example
            // {"value":30}.
            Map<String, Object> dp_value = data.getData();

            for (Map.Entry<String, Object> temp : dp_value.entrySet()) {
                condition_dp = new CommonLinkageConditionDp();
                DPInfo dpInfo = new DPInfo();
                dpInfo.setEpId(epId);
                dpInfo.setId(self.getData().getDp_id());
                DPSchema schema = new DPSchema();
                Map<String, BaseField> dpFieldMap = new HashMap<String, BaseField>();
                BaseField baseField = new BaseField("value");
                dpFieldMap.put(temp.getKey(), baseField);
                schema.setDPFieldMap(dpFieldMap);
                dpInfo.setSchema(schema);

                condition_dp.setDpInfo(dpInfo);
                condition_dp.setEp_type(epSummaryWithAppId.mSummary.getEpType());
                // Conditions keep the comparison method stored on the linkage instead of the fixed
                // "=" used for actions.
                condition_dp.setMethod(linkageCondition.getMethod());
                /**
                 * 假设条件或动作的value只对应只有一个
                 */
                condition_dp.setSelect(temp.getValue());

                condition_dp.setSelected(true);
            }

            // Same grouping by ep id as for actions: a later condition on an ep id already listed
            // adds its data point to the first device entry.
            if (isExsitsEp(condition_ep, commonLinkageConditionEps)) {
                for (CommonLinkageEp temp : commonLinkageConditionEps) {
                    if (condition_ep.getEpSummaryWithAppId().mSummary.getEpId().equals(temp.getEpSummaryWithAppId().mSummary.getEpId())) {
                        temp.getCommonLinkageDps().add(condition_dp);
                    }
                }
            } else {
                List<CommonLinkageDp> commonLinkageDps = new ArrayList<CommonLinkageDp>();
                commonLinkageDps.add(condition_dp);
                condition_ep.setCommonLinkageDps(commonLinkageDps);
                commonLinkageConditionEps.add(condition_ep);
            }
        }

        return commonLinkageConditionEps;
    }
}
