/*
 * Delivers a finished device-version request, narrowing the generic listener and response to the
 * device-version listener and DeviceVersionResponse before calling its success method.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DeviceVersionResponse;

public class DeviceVersionRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // Nothing is delivered without a listener; mismatched types fail with ClassCastException
        // at the cast.
        if (listener != null) {
            ((VaneDataSdkListener.onDeviceVersionRequestListener) listener).onDeviceVersionRequestSuccess((DeviceVersionResponse) res);
        }
    }
}
