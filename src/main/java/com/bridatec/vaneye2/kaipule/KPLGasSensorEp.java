/*
 * Declares KPLGasSensorEp, a CommEpCtrl subclass that adds no members.
 */
package com.bridatec.vaneye2.kaipule;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class KPLGasSensorEp extends CommEpCtrl {

}
