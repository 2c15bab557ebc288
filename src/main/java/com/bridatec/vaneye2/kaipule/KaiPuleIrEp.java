/*
 * Endpoint control type for the infrared device, adding nothing to CommEpCtrl.
 */
package com.bridatec.vaneye2.kaipule;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class KaiPuleIrEp extends CommEpCtrl{
}
