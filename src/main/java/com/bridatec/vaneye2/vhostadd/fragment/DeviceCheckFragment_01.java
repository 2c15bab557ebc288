/*
 * Inflates its fixed layout without attaching it to the container, leaving it to the fragment
 * manager to add; it reads no arguments and sets no listeners.
 */
package com.bridatec.vaneye2.vhostadd.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridatec.vaneye2.R;

/**
 * First page of the host check: power the host on and wait for its lights.
 */
public class DeviceCheckFragment_01 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vhost_device_check_01, container, false);
    }
}
