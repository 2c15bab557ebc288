/*
 * Endpoint control type that adds nothing to CommEpCtrl.
 */
package com.bridatec.vaneye2.airconditionpt;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class PTAirConditionEp extends CommEpCtrl {
    
}
