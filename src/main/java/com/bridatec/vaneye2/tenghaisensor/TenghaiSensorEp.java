package com.bridatec.vaneye2.tenghaisensor;

import com.bridatec.vaneye2.content.CommEpCtrl;

/**
 * Adds nothing to CommEpCtrl; this endpoint type keeps all of its parent's control behavior
 * unchanged.
 */
public class TenghaiSensorEp extends CommEpCtrl {
	
}
