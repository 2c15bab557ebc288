/*
 * Loads the data points of one endpoint and passes those usable as linkage conditions to the view,
 * sorted by id. query_dp first reads the client's local list for the endpoint. If that is empty,
 * it asks the server and continues in the listener callback, where failures go to query_dp_failed.
 * Both paths meet in query_dp_result, which calls remove_dp0, sorts, filters with is_condition_dp,
 * tags each point with the endpoint type and reports the result.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.presenter;

import android.app.Activity;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPInfoListResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageConditionDp;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.strategy.commom.linkage.view.ICommonLinkageSelectConditionDpView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommonLinkageSelectConditionDpPresenter implements ICommonLinkageSelectConditionDpPresenter {

	private Activity activity;
	private ICommonLinkageSelectConditionDpView commonLinkageSelectConditionDpView;
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	
	List<CommonLinkageConditionDp> dp_datas = new ArrayList<CommonLinkageConditionDp>();
	
	public CommonLinkageSelectConditionDpPresenter(ICommonLinkageSelectConditionDpView commonLinkageSelectConditionDpView) {
		this.commonLinkageSelectConditionDpView = commonLinkageSelectConditionDpView;
		activity = (Activity) commonLinkageSelectConditionDpView;
	}
	
	public void query_dp(String appid, String ep_id, final int ep_type) {
		List<DPInfo> dpInfoList = client.getDPList(ep_id);
		// An empty local list triggers an asynchronous request, so the result may reach the view
		// after this method returns.
		if (dpInfoList.size() <= 0) {
			client.queryDPInfoList(appid, ep_id, new VaneDataSdkListener.onDPInfoListRequestListener() {
				@Override
				public void onRequestStart() {
					
				}
				
				@Override
				public void onRequestFailed(String code, String msg) {
					commonLinkageSelectConditionDpView.query_dp_failed(code, msg);
				}
				
				@Override
				public void onDPInfoListRequestSuccess(DPInfoListResponse resp) {
					List<DPInfo> dpInfoList = resp.getDpInfoList();
					
					// The fetched list goes through the same processing as the local one.
					query_dp_result(dpInfoList, ep_type);
				}
			});
		} else {
			query_dp_result(dpInfoList, ep_type);
		}
	}
	
	protected void query_dp_result(List<DPInfo> dpInfoList, int ep_type) {
		// A null or empty list returns without calling the view at all. The view then gets neither
		// a result nor a failure, and dp_datas keeps its previous content.
		if (dpInfoList == null || dpInfoList.size() <= 0) {
			return ;
		}
		
		CommonLinkageUtils.remove_dp0(dpInfoList);
		// Orders by ascending id, so ids 5, 2, 9 become 2, 5, 9.
		Comparator<? super DPInfo> comp = new Comparator<DPInfo>() {

			@Override
			public int compare(DPInfo dp1, DPInfo dp2) {
				int result = 0;
				if (dp1.getId() < dp2.getId()) {
					result = -1;
				} else if (dp1.getId() == dp2.getId()) {
					result = 0;
				} else if (dp1.getId() > dp2.getId()) {
					result = 1;
				}
				
				return result;
			}
		};
		Collections.sort(dpInfoList, comp);
		
		dp_datas.clear();
		for (DPInfo dpInfo : dpInfoList) {
			int dpId = dpInfo.getId();
			if (CommonLinkageUtils.is_condition_dp(ep_type, dpId)) {
				CommonLinkageConditionDp dp = new CommonLinkageConditionDp();
				dp.setDpInfo(dpInfo);
				// The endpoint type is stored on each entry so later steps know which device the
				// point belongs to.
				dp.setEp_type(ep_type);

				dp_datas.add(dp);
			}
		}
		
		commonLinkageSelectConditionDpView.query_dp_result(dp_datas);
	}
}
