/*
 * Declares a CommEpCtrl subclass that adds nothing, so it behaves exactly like its parent.
 */
package com.bridatec.vaneye2.curtain.jialimei;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class JialimeiCurtainEp extends CommEpCtrl {

}
