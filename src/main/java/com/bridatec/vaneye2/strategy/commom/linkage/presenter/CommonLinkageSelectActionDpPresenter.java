/*
 * Builds the list of data points a user may pick as linkage actions for one device. query_dp reads
 * the data points cached by the data SDK and queries them remotely only when the cache gives none.
 * query_dp_result then drops data point 0, sorts by id, keeps readable and writable non-raw points
 * that CommonLinkageUtils accepts as actions for the device's control bean, and sends the list to
 * the view.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.presenter;

import android.app.Activity;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPInfoListResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionDp;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.strategy.commom.linkage.view.ICommonLinkageSelectActionDpView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 描述: 通用联动动作选择设备参数界面逻辑层
 */
public class CommonLinkageSelectActionDpPresenter implements ICommonLinkageSelectActionDpPresenter {

    private ICommonLinkageSelectActionDpView commonLinkageSelectActionDpView;
    private Activity activity;

    /**
     * Shared SDK client that serves both the cached lookup and the remote query.
     */
    private VaneDataSdkClient client = VaneDataSdkClient.getInstance();

    /**
     * Reused on each call: cleared and refilled, and the same instance is passed to the view every
     * time.
     */
    List<CommonLinkageActionDp> dp_datas = new ArrayList<CommonLinkageActionDp>();

    public CommonLinkageSelectActionDpPresenter(ICommonLinkageSelectActionDpView commonLinkageSelectActionDpView) {
        this.commonLinkageSelectActionDpView = commonLinkageSelectActionDpView;
        // The view must itself be an Activity, or the cast throws ClassCastException; its
        // application context is used to get the device control bean.
        this.activity = (Activity) commonLinkageSelectActionDpView;
    }

    public void query_dp(String appid, final String ep_id, final int ep_type) {
        //先从缓存里获取DP, 没有从接口获取
        List<DPInfo> dpInfoList = client.getDPList(ep_id);
        // An empty cache triggers the remote query, whose result goes down the same filter path as
        // cached data.
        if (dpInfoList.size() <= 0) {
            client.queryDPInfoList(appid, ep_id, new VaneDataSdkListener.onDPInfoListRequestListener() {

                @Override
                public void onRequestStart() {

                }

                @Override
                public void onRequestFailed(String code, String msg) {
                    // Only request failures are forwarded; nothing is sent to the view when the
                    // query starts.
                    commonLinkageSelectActionDpView.query_dp_failed(code, msg);
                }

                @Override
                public void onDPInfoListRequestSuccess(DPInfoListResponse resp) {
                    List<DPInfo> dpInfoList = resp.getDpInfoList();
                    query_dp_result(dpInfoList, ep_type);
                }
            });
        } else {
            query_dp_result(dpInfoList, ep_type);
        }
    }

    /**
     * 根据规则过滤一次DP
     *
     * @param dpInfoList
     */
    protected void query_dp_result(List<DPInfo> dpInfoList, int ep_type) {
        // A null or empty list returns without calling the view, so the view gets neither a result
        // nor a failure.
        if (dpInfoList == null || dpInfoList.size() <= 0) {
            return;
        }

        //过滤掉dp0
        CommonLinkageUtils.remove_dp0(dpInfoList);

        // Sorting happens only when more than one data point is left after data point 0 is
        // removed.
        if (dpInfoList.size() > 1) {
            Comparator<DPInfo> comp = new Comparator<DPInfo>() {

                @Override
                public int compare(DPInfo dp1, DPInfo dp2) {
                    // Orders by id ascending, so ids 5, 1, 3 become 1, 3, 5.
                    int i = 0;
                    if (dp1.getId() < dp2.getId()) {
                        i = -1;
                    } else if (dp1.getId() == dp2.getId()) {
                        i = 0;
                    } else if (dp1.getId() > dp2.getId()) {
                        i = 1;
                    }
                    return i;

                }
            };
            Collections.sort(dpInfoList, comp);
        }

        dp_datas.clear();

        for (DPInfo dpInfo : dpInfoList) {
            // A data point qualifies only with mode "rw" and a type other than "raw"; both values
            // must be non-null for these equals calls.
            boolean rm = dpInfo.getMode().equals("rw");
            boolean ram = dpInfo.getType().equals("raw");

            if (rm && !ram) {//只支持可读写且非raw类型的DP
                // The control bean is chosen by device type and, together with the dp id, decides
                // whether is_action_dp accepts the data point.
                CommEpCtrl mEpCtrl = EpControlFactory.getInstance(activity.getApplicationContext()).getEpBean(ep_type);
                int dpId = dpInfo.getId();
                if (CommonLinkageUtils.is_action_dp(mEpCtrl, dpId, ep_type)) {
                    // Only DPInfo and ep type are set; the method stays "=", the delay -1 and the
                    // selection unset until the user chooses.
                    CommonLinkageActionDp dp = new CommonLinkageActionDp();
                    dp.setDpInfo(dpInfo);
                    dp.setEp_type(ep_type);
                    dp_datas.add(dp);
                }
            }
        }

        commonLinkageSelectActionDpView.query_dp_result(dp_datas);
    }
}
