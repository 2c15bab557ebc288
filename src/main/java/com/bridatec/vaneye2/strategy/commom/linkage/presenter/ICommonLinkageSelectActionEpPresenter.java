package com.bridatec.vaneye2.strategy.commom.linkage.presenter;

/**
 * 添加自定义联动，选择动作设备信息（ep）
 *
 */
public interface ICommonLinkageSelectActionEpPresenter {
	
}
