/*
 * Hands an EP-state result to its caller by casting the listener to the EP-state listener and the
 * response to EPStateResponse.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.EPStateResponse;

public class EPStateRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // A null listener ends the call; a listener or response of another type throws
        // ClassCastException.
        if (listener != null) {
            ((VaneDataSdkListener.onEPStateRequestListener) listener).onEPStateRequestSuccess((EPStateResponse) res);
        }
    }
}
