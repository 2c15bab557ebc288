/*
 * Declares the presenter contract for loading one linkage by its id.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.presenter;

/**
 * 联动策略逻辑处理层
 *
 */
public interface ICommonLinkagePresenter {
	public void query_linkage_by_id(int linkageId);
}
