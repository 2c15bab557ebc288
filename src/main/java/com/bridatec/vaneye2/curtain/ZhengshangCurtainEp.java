/*
 * Another curtain endpoint control type, identical to CommEpCtrl, with no members added.
 */
package com.bridatec.vaneye2.curtain;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class ZhengshangCurtainEp extends CommEpCtrl{

}
