package com.bridatec.vaneye2.slthotfurnace.domain;

import com.bridatec.vaneye2.content.CommEpCtrl;

/**
 * 热水炉端点
 */
public class SLTHotFuranceEp extends CommEpCtrl {
	
}
