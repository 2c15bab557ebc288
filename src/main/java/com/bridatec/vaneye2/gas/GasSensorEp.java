/*
 * Declares a gas sensor endpoint type that adds nothing to CommEpCtrl.
 */
package com.bridatec.vaneye2.gas;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class GasSensorEp extends CommEpCtrl{

}
