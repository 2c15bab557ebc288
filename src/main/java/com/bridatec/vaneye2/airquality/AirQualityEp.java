/*
 * Empty subclass of CommEpCtrl; all behavior is inherited.
 */
package com.bridatec.vaneye2.airquality;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class AirQualityEp extends CommEpCtrl {
 
}
