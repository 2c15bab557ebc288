/*
 * Inflates the second host observation page, whose instruction sentence has its one green-light
 * mention coloured green.
 */
package com.bridatec.vaneye2.vhostadd.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class HostObservationFragment_02 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.vhost_observation_02, null);
        TextView instruction = (TextView)inflate.findViewById(R.id.instruction2);
        SpannableString instructionStr = new SpannableString("三灯全亮后，主机开始尝试连接您家的路由器，绿灯再次闪烁，请耐心等待20秒");
        // Characters 0–20 run up to and including the second full-width comma, so 21–23 is exactly
        // "绿灯". It uses the same green as the first page, and changing the sentence means
        // recounting these offsets.
        instructionStr.setSpan(new ForegroundColorSpan(Color.rgb(45, 142, 0)), 21, 23, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        instruction.setText(instructionStr);
        return inflate;
    }
}
