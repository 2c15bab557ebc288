package com.bridatec.vaneye2.light;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightControlActivityTest {

    /** The dimmer shows its brightness; its switch publishes "sw" on data point 1 and lights the lamp. */
    @Test
    public void switchLightsLamp() throws Exception {
        GroupCDevices.device(10050000, "lamp1", "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"sw\":{\"type\":\"bool\"}}}},"
                + "{\"dp_id\":2,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"light\":{\"type\":\"value\",\"min\":0,\"max\":100}}}}]");
        GroupCDevices.report("lamp1", 1, "{\"sw\":false}");
        GroupCDevices.report("lamp1", 2, "{\"light\":40}");
        LightControlActivity screen = GroupCDevices.openFromDeviceList(LightControlActivity.class);
        assertTrue(waitFor(() -> ((SeekBar) screen.findViewById(R.id.light_seek)).getProgress() == 40
                && screen.findViewById(R.id.light_icon).getVisibility() == View.GONE));

        screen.findViewById(R.id.light_sw).performClick();
        assertTrue(GroupCDevices.published("lamp1", 1, "sw", true));
        assertTrue(screen.findViewById(R.id.light_icon).getVisibility() == View.VISIBLE);
    }
}
