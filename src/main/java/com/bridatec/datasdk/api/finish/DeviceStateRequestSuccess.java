/*
 * Forwards a device-state result: the listener is cast to the device-status listener, and
 * onDeviceStateRequestSuccess receives the response cast to DeviceStateResponse.
 */
package com.bridatec.datasdk.api.finish;

import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.listener.HttpBaseRequestListener;
import com.bridatec.datasdk.api.listener.HttpLoadSuccessListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DeviceStateResponse;

/**
 * 获取设备状态的请求回调
 */
public class DeviceStateRequestSuccess implements HttpLoadSuccessListener {

    @Override
    public void onRequestLoadDone(HttpBaseRequestListener listener, VaneDataSdkBaseResponse res) {
        // A null listener is ignored; a listener or response of the wrong type throws
        // ClassCastException at the cast.
        if (listener != null) {
            ((VaneDataSdkListener.onDeviceStatusRequestListener) listener).onDeviceStateRequestSuccess((DeviceStateResponse) res);
        }
    }
}
