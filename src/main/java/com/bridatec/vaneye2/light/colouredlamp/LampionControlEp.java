/*
 * Subclasses CommEpCtrl without adding any fields or methods.
 */
package com.bridatec.vaneye2.light.colouredlamp;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class LampionControlEp extends CommEpCtrl {
}
