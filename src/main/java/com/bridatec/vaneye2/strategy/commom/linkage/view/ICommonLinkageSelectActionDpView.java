/*
 * Callbacks a presenter uses to hand an action device's data points to its screen, or to report a
 * failed query.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.view;

import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionDp;

import java.util.List;

public interface ICommonLinkageSelectActionDpView {
	public void query_dp_result(List<CommonLinkageActionDp> dps);
	public void query_dp_failed(String errorCode, String errorMessage);
}
