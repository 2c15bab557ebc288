/*
 * Serializable CommEpCtrl subtype adding only a fixed serialVersionUID.
 */
package com.bridatec.vaneye2.device.kpl.pirsensor;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class KPLPirsensorEp extends CommEpCtrl {
	private static final long serialVersionUID = 1L;
}
