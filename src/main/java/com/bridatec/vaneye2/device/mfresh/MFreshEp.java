/*
 * A device-specific subclass of CommEpCtrl that adds only a serialVersionUID.
 */
package com.bridatec.vaneye2.device.mfresh;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class MFreshEp  extends  CommEpCtrl {
    
    private static final long serialVersionUID = 1L;

}
