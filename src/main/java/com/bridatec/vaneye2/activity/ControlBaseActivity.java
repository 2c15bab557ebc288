/*
 * Base for device control screens. It registers itself with the shared VaneDataSdkClient for
 * pushed data in onCreate and unregisters in onDestroy. Subclasses therefore receive push messages
 * only between those two calls, and must implement the listener callback.
 */
package com.bridatec.vaneye2.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;

/**
 * 设备控制模块基础类Activity
 */
public abstract class ControlBaseActivity extends Activity implements
        VaneDataSdkListener.onDataPushMessageReceivedListener {

    protected String appId;

    /**
     * 设备ID
     */
    protected String epId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VaneDataSdkClient.getInstance().registerDataPushReceivedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        VaneDataSdkClient.getInstance().unregisterDataPushReceivedListener(this);
    }

}
