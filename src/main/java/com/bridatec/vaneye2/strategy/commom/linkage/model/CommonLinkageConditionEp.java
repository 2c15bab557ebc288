package com.bridatec.vaneye2.strategy.commom.linkage.model;

import java.io.Serializable;

/**
 * 描述: 通用联动条件设备对象
 */
public class CommonLinkageConditionEp extends CommonLinkageEp implements Serializable {

}
