/*
 * Adapts the generic completion callback for file DP data fetched by name: the listener becomes
 * the file-by-name listener and the response becomes DPFileDataByNameResponse before the success
 * method is called.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPFileDataByNameResponse;

/**
 * 根据dp的名称获取DP内容的请求回调
 */
public class DPFileDataByNameRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // Nothing happens when no listener was supplied; mismatched listener or response types
        // fail with ClassCastException at the cast.
        if (listener != null) {
            ((VaneDataSdkListener.onDPFileDataByNameRequestListener) listener).onDPFileDataByNameRequestSuccess((DPFileDataByNameResponse) res);
        }
    }
}
