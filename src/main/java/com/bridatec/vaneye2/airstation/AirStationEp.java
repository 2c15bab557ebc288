/*
 * Declares the air-station endpoint control, adding nothing to CommEpCtrl.
 */
package com.bridatec.vaneye2.airstation;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class AirStationEp extends CommEpCtrl{
}
