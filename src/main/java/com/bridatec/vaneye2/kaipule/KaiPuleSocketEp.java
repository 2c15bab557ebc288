/*
 * Endpoint control type for this socket, adding nothing to CommEpCtrl.
 */
package com.bridatec.vaneye2.kaipule;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class KaiPuleSocketEp extends CommEpCtrl {

}
