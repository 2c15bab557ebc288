/*
 * Builds the list of endpoints that can act as linkage actions and hands it to the view. query_ep
 * walks every endpoint known to EPointFunction and looks up the control bean for its type. It
 * keeps only those that CommonLinkageUtils.is_action_ep accepts, wraps each as an unselected
 * CommonLinkageActionEp, and reports the list through query_ep_result.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.presenter;

import android.app.Activity;

import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionEp;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.strategy.commom.linkage.view.ICommonLinkageSelectActionEpView;

import java.util.ArrayList;
import java.util.List;

public class CommonLinkageSelectActionEpPresenter implements ICommonLinkageSelectActionEpPresenter  {

	private Activity activity;
	private ICommonLinkageSelectActionEpView commonLinkageSelectActionEpView;
	
	/**
	 * Reused across queries and cleared at the start of each one, so repeated calls do not pile up
	 * duplicates.
	 */
	List<CommonLinkageActionEp> ep_datas = new ArrayList<CommonLinkageActionEp>();
	
	public CommonLinkageSelectActionEpPresenter(ICommonLinkageSelectActionEpView commonLinkageSelectActionEpView) {
		this.commonLinkageSelectActionEpView = commonLinkageSelectActionEpView;
		// The view must also be an Activity, or this cast throws ClassCastException.
		activity = (Activity) commonLinkageSelectActionEpView;
	}
	
	public void query_ep() {
		ep_datas.clear();
		
		List<EPointFunction.EPSummaryWithAppId> all_epSummaryWithAppIds = EPointFunction.getInstance(activity).getEPointList();
		for (EPointFunction.EPSummaryWithAppId ep : all_epSummaryWithAppIds) {
			int type = ep.mSummary.getEpType();
			CommEpCtrl epCtrl = EpControlFactory.getInstance(activity).getEpBean(type);
			
			if(CommonLinkageUtils.is_action_ep(epCtrl, type)) {
				CommonLinkageActionEp temp = new CommonLinkageActionEp();
				temp.setEpSummaryWithAppId(ep);
				temp.setSelected(false);
				ep_datas.add(temp);
			}
		}
		
		// The same list instance goes to the view every time, so a later query clears what the
		// view already holds.
		commonLinkageSelectActionEpView.query_ep_result(ep_datas);
	}
}
