/*
 * Declares a separate type that adds nothing and inherits everything from CommEpCtrl.
 */
package com.bridatec.vaneye2.airradio;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class AirRadioA1Ep extends CommEpCtrl {

}
