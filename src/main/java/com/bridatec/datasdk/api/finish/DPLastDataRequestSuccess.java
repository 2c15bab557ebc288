/*
 * Hands a finished DP last-data request to its caller, narrowing the listener to the last-data
 * listener and the response to DPLastDataResponse.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPLastDataResponse;

public class DPLastDataRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // Delivery is skipped for a null listener; mismatched types throw ClassCastException at
        // the cast.
        if (listener != null) {
            ((VaneDataSdkListener.onDPLastDataRequestListener) listener).onDPLastDataRequestSuccess((DPLastDataResponse) res);
        }
    }
}
