/*
 * Callbacks returning a stored linkage, split into condition and action devices with its type,
 * name and enabled flag, or reporting a failed query.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.view;

import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageEp;

import java.util.List;

public interface ICommonLinkageView {
	public void query_linkage_result(List<CommonLinkageEp> conditionEps, List<CommonLinkageEp> actionEps, int linkageType, String linkageName, boolean enable);
	public void query_linkage_failed(String errorCode, String errorMessage);
}
