package com.bridatec.vaneye2.strategy.commom.linkage.model;

import java.io.Serializable;

/**
 * 描述: 通用联动动作设备对象
 */
public class CommonLinkageActionEp extends CommonLinkageEp implements Serializable {

}
