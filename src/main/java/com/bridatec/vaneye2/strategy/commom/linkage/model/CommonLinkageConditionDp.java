package com.bridatec.vaneye2.strategy.commom.linkage.model;

import java.io.Serializable;

/**
 * 描述: 通用联动条件参数对象
 */
public class CommonLinkageConditionDp extends CommonLinkageDp implements Serializable{

}
