/*
 * Empty subclass of CommEpCtrl that adds no fields or behaviour.
 */
package com.bridatec.vaneye2.light.dimmer;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class LightDimmerControlEp extends CommEpCtrl{

}
