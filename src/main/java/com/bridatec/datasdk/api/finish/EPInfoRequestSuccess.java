/*
 * Passes an EP-info result to its caller by casting the listener to the EP-info listener and the
 * response to EPInfoResponse.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.EPInfoResponse;

public class EPInfoRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // A null listener is skipped; a listener or response of another type throws
        // ClassCastException.
        if (listener != null) {
            ((VaneDataSdkListener.onEPInfoRequestListener) listener).onEPInfoRequestSuccess((EPInfoResponse) res);
        }
    }
}
