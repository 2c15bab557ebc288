/*
 * Implemented by the condition-device selection screen; its presenter passes the fetched device
 * list here.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.view;

import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageConditionEp;

import java.util.List;

public interface ICommonLinkageSelectConditionEpView {
	public void query_ep_result(List<CommonLinkageConditionEp> eps);
}
