/*
 * Declares an empty subclass of CommEpCtrl, inheriting everything unchanged.
 */
package com.bridatec.vaneye2.gasmeter.domain;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class GasMeterEp extends CommEpCtrl {
}
