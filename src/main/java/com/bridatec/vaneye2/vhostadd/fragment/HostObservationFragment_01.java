/*
 * Inflates the first host observation page and colours each indicator-light name in its
 * instruction sentence, so the user can match the words to the lights on the host.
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

public class HostObservationFragment_01 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.vhost_observation_01, null);
        TextView instruction = (TextView)inflate.findViewById(R.id.instruction);
        SpannableString instructionStr = new SpannableString("绿灯开始闪烁，主机开始接收WiFi名和密码，10秒后，橙灯，绿灯熄灭，开始重启，等待20秒...");
        // Span offsets are fixed character positions in the sentence above, with the end excluded:
        // 0–2 is the first "绿灯", 27–29 is "橙灯" and 30–32 is the second "绿灯". Any edit to the text
        // means counting these positions again, or the colours land on the wrong characters.
        instructionStr.setSpan(new ForegroundColorSpan(Color.rgb(45, 142, 0)), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        instructionStr.setSpan(new ForegroundColorSpan(Color.rgb(253, 150, 1)), 27, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        instructionStr.setSpan(new ForegroundColorSpan(Color.rgb(45, 142, 0)), 30, 32, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        instruction.setText(instructionStr);
        return inflate;
    }
}
