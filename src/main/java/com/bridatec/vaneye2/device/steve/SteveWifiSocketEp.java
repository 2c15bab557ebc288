/*
 * Subclass of CommEpCtrl for this socket; it declares no members of its own.
 */
package com.bridatec.vaneye2.device.steve;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class SteveWifiSocketEp extends CommEpCtrl {
}
