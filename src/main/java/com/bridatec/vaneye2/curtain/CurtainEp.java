/*
 * Curtain endpoint control type, inheriting all behaviour from CommEpCtrl unchanged.
 */
package com.bridatec.vaneye2.curtain;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class CurtainEp extends CommEpCtrl {

}
