/*
 * Light endpoint control type that adds nothing to CommEpCtrl.
 */
package com.bridatec.vaneye2.light;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class LightEp extends CommEpCtrl {
	
}
