/*
 * Declares a subclass of CommEpCtrl that adds no fields or methods.
 */
package com.bridatec.vaneye2.fxbSensor;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class FxbSensorEp extends CommEpCtrl {
}
