/*
 * Subclass of CommEpCtrl with no members of its own, so it behaves exactly like CommEpCtrl.
 */
package com.bridatec.vaneye2.funheater.domain;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class FunFeaterEp extends CommEpCtrl{
	
}
