/*
 * Gas stove endpoint class that adds nothing of its own and takes all of its behaviour from
 * CommEpCtrl.
 */
package com.bridatec.vaneye2.dygasstove.domain;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class DYGasStoveEp  extends CommEpCtrl{
}
