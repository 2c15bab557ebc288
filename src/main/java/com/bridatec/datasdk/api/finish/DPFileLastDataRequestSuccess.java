/*
 * Delivers a completed file last-data request: the listener is cast to the file last-data
 * listener, and its onDPLastDataRequestSuccess method receives the response cast to
 * DPFileLastDataResponse.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPFileLastDataResponse;

/**
 * 获取DP最新内容的请求回调
 */
public class DPFileLastDataRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // A null listener is skipped; any other listener or response type raises
        // ClassCastException at the cast.
        if (listener != null) {
            ((VaneDataSdkListener.onDPFileLastDataRequestListener) listener).onDPLastDataRequestSuccess((DPFileLastDataResponse) res);
        }
    }
}
