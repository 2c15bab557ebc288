/*
 * Routes the result of a DP request for a time period to its caller: the listener and response are
 * narrowed to the period-time listener and DPInPeriodTimeResponse.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPInPeriodTimeResponse;

public class DPInPeriodTimeRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // No callback runs without a listener; a wrong listener or response type throws
        // ClassCastException at the cast.
        if (listener != null) {
            ((VaneDataSdkListener.onDPInPeriodTimeRequestListener) listener).onDPInPeriodTimeRequestSuccess((DPInPeriodTimeResponse) res);
        }
    }
}
