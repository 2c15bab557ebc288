/*
 * Reports a finished DP publish: the generic listener is cast to the publish listener, and
 * onPublishDPDataRequestSuccess receives the response cast to PublishDPDataResponse.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.PublishDPDataResponse;

/**
 * 发布DP请求回调类
 */
public class PublishDPDataRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // Delivery is skipped when the listener is null; a listener or response of any other type
        // throws ClassCastException at the cast.
        if (listener != null) {
            ((VaneDataSdkListener.onPublishDPDataRequestListener) listener).onPublishDPDataRequestSuccess((PublishDPDataResponse) res);
        }
    }
}
