/*
 * Checks the infrared motion sensor screen with the alarm sensor test's helpers. An alarm report
 * turns the state view to the warning drawable and adds its description to the history, and a
 * later normal report turns it back to the security drawable.
 */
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
public class KaiPuleIrActivityTest {

    /** An infrared (motion) alarm reported by the sensor shows as the warning state and in the history. */
    @Test
    public void showsReportedMotionAlarm() throws Exception {
        // Uses the same three data points as the gas sensor; only the device type and id differ.
        KPLGasSensorActivityTest.sensor(10130001, "kplir1");
        KaiPuleIrActivity screen = GroupCDevices.openFromDeviceList(KaiPuleIrActivity.class);
        View state = screen.findViewById(R.id.kpl_state);

        GroupCDevices.report("kplir1", 3, "{\"Alarm\":true}");
        assertTrue(waitFor(() -> state.getBackground() != null
                && shadowOf(state.getBackground()).getCreatedFromResId() == R.drawable.door_detector_warning));
        assertTrue(KPLGasSensorActivityTest.history(screen).contains("红外报警"));
        GroupCDevices.report("kplir1", 3, "{\"Alarm\":false}");
        // No null check is needed here, because the background was already non-null when the
        // warning was seen.
        assertTrue(waitFor(() -> shadowOf(state.getBackground()).getCreatedFromResId() == R.drawable.door_detector_security));
    }
}
