package com.bridatec.vaneye2.strategy.commom.linkage.model;

import java.io.Serializable;

/**
 * 描述: 通用联动动作参数对象
 */
public class CommonLinkageActionDp extends CommonLinkageDp implements Serializable {

}
