/*
 * Passes a finished DP id-list request to its caller by casting the generic listener and response
 * to the id-list listener and DPIDListResponse, then calling onDPIDListRequestSuccess.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPIDListResponse;

/**
 * 获取dp的全部名称
 */
public class DPIDListRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // Skips delivery when the listener is null; an unrelated listener or response type throws
        // ClassCastException at the cast.
        if (listener != null) {
            ((VaneDataSdkListener.onDPIDListRequestListener) listener).onDPIDListRequestSuccess((DPIDListResponse) res);
        }
    }
}
