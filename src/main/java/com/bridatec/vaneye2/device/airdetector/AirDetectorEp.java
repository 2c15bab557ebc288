/*
 * Declares a CommEpCtrl subclass with no members of its own; all behaviour is inherited.
 */
package com.bridatec.vaneye2.device.airdetector;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class AirDetectorEp extends CommEpCtrl {

}
