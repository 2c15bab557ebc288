/*
 * Doorbell endpoint type that inherits everything from CommEpCtrl unchanged.
 */
package com.bridatec.vaneye2.device.kpl.doorbell;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class KPLDoorbellEp extends CommEpCtrl{

	private static final long serialVersionUID = 1L;
}
