/*
 * Builds the list of endpoints that can serve as linkage conditions and hands it to the view.
 * query_ep walks every endpoint from EPointFunction and resolves the control bean for its type. It
 * keeps those that CommonLinkageUtils.is_condition_ep accepts, wraps each as an unselected
 * CommonLinkageConditionEp, and reports the list through query_ep_result.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.presenter;

import android.app.Activity;

import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageConditionEp;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.strategy.commom.linkage.view.ICommonLinkageSelectConditionEpView;

import java.util.ArrayList;
import java.util.List;

public class CommonLinkageSelectConditionEpPresenter implements ICommonLinkageSelectConditionEpPresenter  {

	private Activity activity;
	private ICommonLinkageSelectConditionEpView commonLinkageSelectConditionEpView;
	
	/**
	 * Cleared at the start of each query and passed to the view as the same instance every time.
	 */
	List<CommonLinkageConditionEp> ep_datas = new ArrayList<CommonLinkageConditionEp>();
	
	public CommonLinkageSelectConditionEpPresenter(ICommonLinkageSelectConditionEpView commonLinkageSelectConditionEpView) {
		this.commonLinkageSelectConditionEpView = commonLinkageSelectConditionEpView;
		// The view must also be an Activity, or this cast fails.
		activity = (Activity) commonLinkageSelectConditionEpView;
	}
	
	public void query_ep() {
		ep_datas.clear();
		
		List<EPointFunction.EPSummaryWithAppId> all_epSummaryWithAppIds = EPointFunction.getInstance(activity).getEPointList();
		for (EPointFunction.EPSummaryWithAppId ep : all_epSummaryWithAppIds) {
			int type = ep.mSummary.getEpType();
			CommEpCtrl epCtrl = EpControlFactory.getInstance(activity).getEpBean(type);
			
			if(CommonLinkageUtils.is_condition_ep(epCtrl, type)) {
				CommonLinkageConditionEp temp = new CommonLinkageConditionEp();
				temp.setEpSummaryWithAppId(ep);
				temp.setSelected(false);
				ep_datas.add(temp);
			}
		}
		
		commonLinkageSelectConditionEpView.query_ep_result(ep_datas);
	}
}
