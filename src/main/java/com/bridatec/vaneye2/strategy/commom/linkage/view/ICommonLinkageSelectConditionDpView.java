/*
 * Callbacks that deliver a condition device's data points to its screen, or report a failed query
 * with a code and a message.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.view;

import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageConditionDp;

import java.util.List;

public interface ICommonLinkageSelectConditionDpView {
	public void query_dp_result(List<CommonLinkageConditionDp> dps);
	public void query_dp_failed(String errorCode, String errorMessage);
}
