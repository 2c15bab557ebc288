/*
 * Subclass of CommEpCtrl that adds and overrides nothing.
 */
package com.bridatec.vaneye2.purifier.zhekai;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class ZhekaiPurifierEp extends CommEpCtrl {
}
