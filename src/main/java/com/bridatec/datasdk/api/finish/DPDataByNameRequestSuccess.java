/*
 * Forwards a finished request's result: the generic listener is cast to the DP-by-name listener
 * and the response to DPDataByNameResponse, and then that listener's success method is called.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPDataByNameResponse;

/**
 * 根据dp的名称获取DP内容的请求回调
 */
public class DPDataByNameRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // A null listener makes this a no-op; a listener or response of any other type throws
        // ClassCastException at the cast.
        if (listener != null) {
            ((VaneDataSdkListener.onDPDataByNameRequestListener) listener).onDPDataByNameRequestSuccess((DPDataByNameResponse) res);
        }
    }
}
