/*
 * Declares an empty subclass of CommEpCtrl that adds nothing to it.
 */
package com.bridatec.vaneye2.hwcoalarm;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class HwCoAlarmEp extends CommEpCtrl{
}
