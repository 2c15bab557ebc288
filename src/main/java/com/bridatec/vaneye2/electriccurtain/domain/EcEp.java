/*
 * Electric-curtain endpoint type that adds nothing to the inherited CommEpCtrl.
 */
package com.bridatec.vaneye2.electriccurtain.domain;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class EcEp extends CommEpCtrl {
}
