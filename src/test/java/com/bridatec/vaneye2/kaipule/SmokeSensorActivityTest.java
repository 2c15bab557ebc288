package com.bridatec.vaneye2.kaipule;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeSensorActivityTest {

    /** A smoke alarm and a low battery reported by the sensor show on its screen. */
    @Test
    public void showsReportedAlarms() throws Exception {
        String dp = ",\"dp_type\":\"object\",\"dp_mode\":\"r\",\"dp_schema\":{\"fields\":{\"";
        GroupCDevices.device(10100001, "smoke1", "[{\"dp_id\":1" + dp + "LowValtage\":{\"type\":\"bool\"}}}},{\"dp_id\":3" + dp
                + "Alarm\":{\"type\":\"bool\"}}}},{\"dp_id\":4" + dp + "Tamp\":{\"type\":\"bool\"}}}}]");
        SmokeSensorActivity screen = GroupCDevices.openFromDeviceList(SmokeSensorActivity.class);
        View state = screen.findViewById(R.id.kpl_state);

        GroupCDevices.report("smoke1", 3, "{\"Alarm\":true}");
        assertTrue(waitFor(() -> state.getBackground() != null
                && shadowOf(state.getBackground()).getCreatedFromResId() == R.drawable.door_detector_warning));
        GroupCDevices.report("smoke1", 1, "{\"LowValtage\":true}");
        assertTrue(waitFor(() -> screen.findViewById(R.id.kaipule_power_lower).getVisibility() == View.VISIBLE));
    }
}
