/*
 * Empty subclass of CommEpCtrl with a fixed serialization version.
 */
package com.bridatec.vaneye2.device.kpl.alarmhost;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class KPLAlarmHostEp extends CommEpCtrl {
	private static final long serialVersionUID = 1L;

}
