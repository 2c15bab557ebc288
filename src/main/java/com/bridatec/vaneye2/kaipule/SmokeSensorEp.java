/*
 * Subclass of CommEpCtrl that declares nothing of its own.
 */
package com.bridatec.vaneye2.kaipule;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class SmokeSensorEp extends CommEpCtrl {

}
