/*
 * Completes a device-info request by casting the generic listener to the device-info listener and
 * the response to DeviceInfoResponse, then calling onDeviceInfoRequestSuccess with it.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DeviceInfoResponse;

/**
 * 获取设备信息的请求回调
 */
public class DeviceInfoRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // With no listener, nothing is called; a listener or response of another type throws
        // ClassCastException at the cast.
        if (listener != null) {
            ((VaneDataSdkListener.onDeviceInfoRequestListener) listener).onDeviceInfoRequestSuccess((DeviceInfoResponse) res);
        }
    }
}
