/*
 * Door detector endpoint control that adds nothing to CommEpCtrl.
 */
package com.bridatec.vaneye2.doordetector;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class DoorDetectorEp extends CommEpCtrl {

}
