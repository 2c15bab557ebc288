/*
 * Callback through which a presenter delivers the list of action devices to its screen.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.view;

import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionEp;

import java.util.List;

public interface ICommonLinkageSelectActionEpView {
	public void query_ep_result(List<CommonLinkageActionEp> eps);
}
