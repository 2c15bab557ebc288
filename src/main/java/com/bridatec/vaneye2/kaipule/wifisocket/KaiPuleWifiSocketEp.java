/*
 * Declares a socket endpoint type that adds nothing to the behaviour it inherits from CommEpCtrl.
 */
package com.bridatec.vaneye2.kaipule.wifisocket;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class KaiPuleWifiSocketEp extends CommEpCtrl {

}
