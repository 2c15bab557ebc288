/*
 * Shock sensor endpoint control, with all behaviour inherited from CommEpCtrl.
 */
package com.bridatec.vaneye2.shocksensor;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class ShockSensorEp extends CommEpCtrl {
}
