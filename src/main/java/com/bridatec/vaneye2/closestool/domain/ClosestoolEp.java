/*
 * Endpoint controller subclass that adds no members, keeping every field and default of
 * CommEpCtrl.
 */
package com.bridatec.vaneye2.closestool.domain;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class ClosestoolEp extends CommEpCtrl {
}
