/*
 * Declares a gas alarm endpoint type that adds nothing to CommEpCtrl.
 */
package com.bridatec.vaneye2.gasalarm.domain;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class GasAlarmEp extends CommEpCtrl {

}
