/*
 * Turns the generic success callback into a DP-info one: the listener is cast to the DP-info
 * listener and the response to DPInfoResponse, which the listener then receives.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPInfoResponse;

/**
 * 获取DP信息的请求回调
 */
public class DPInfoRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // A null listener ends the call silently; any other listener or response type fails with
        // ClassCastException.
        if (listener != null) {
            ((VaneDataSdkListener.onDPInfoRequestListener) listener).onDPInfoRequestSuccess((DPInfoResponse) res);
        }
    }
}
