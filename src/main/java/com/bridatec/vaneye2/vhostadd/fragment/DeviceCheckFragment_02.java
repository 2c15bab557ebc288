/*
 * Inflates its page and wires the next button to open VHostNetCheck_02, passing on the
 * isFirstGuide flag from the fragment arguments. It then finishes the activity that holds it, so
 * that activity leaves the back stack.
 */
package com.bridatec.vaneye2.vhostadd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.vhostadd.VHostNetCheck_02;

/**
 * Second page of the host check: once the host's light blinks, go on to the phone's Wi-Fi check.
 */
public class DeviceCheckFragment_02 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vhost_device_check_02, container, false);
        // Read once when the view is built; the click listener uses this copy later.
        final Bundle args = getArguments();
        view.findViewById(R.id.device_nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VHostNetCheck_02.class);
                // Missing arguments and a missing key both give true, so only an explicit false is
                // passed on as false.
                intent.putExtra("isFirstGuide", args == null || args.getBoolean("isFirstGuide", true));
                startActivity(intent);
                getActivity().finish();
            }
        });
        return view;
    }
}
