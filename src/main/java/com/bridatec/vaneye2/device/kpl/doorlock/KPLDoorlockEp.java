/*
 * Serializable CommEpCtrl subtype with no members besides a fixed serialVersionUID.
 */
package com.bridatec.vaneye2.device.kpl.doorlock;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class KPLDoorlockEp extends CommEpCtrl {
	private static final long serialVersionUID = 1L;
}
