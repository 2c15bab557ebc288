/*
 * Tests the smoke sensor screen over a simulated device with the same three boolean data points as
 * the other alarm sensors. Pushed reports must change the state view and the power-low mark.
 * Values stored before opening must appear in the history together with their times.
 */
package com.bridatec.vaneye2.kaipule;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.HistroyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SmokeSensorActivityTest {

    /**
     * Declares smoke1 with read-only data points 1 (LowValtage), 3 (Alarm) and 4 (Tamp), each
     * holding one boolean field.
     */
    private static void smokeSensor() throws Exception {
        String dp = ",\"dp_type\":\"object\",\"dp_mode\":\"r\",\"dp_schema\":{\"fields\":{\"";
        GroupCDevices.device(10100001, "smoke1", "[{\"dp_id\":1" + dp + "LowValtage\":{\"type\":\"bool\"}}}},{\"dp_id\":3" + dp
                + "Alarm\":{\"type\":\"bool\"}}}},{\"dp_id\":4" + dp + "Tamp\":{\"type\":\"bool\"}}}}]");
    }

    /** A smoke alarm and a low battery reported by the sensor show on its screen. */
    @Test
    public void showsReportedAlarms() throws Exception {
        smokeSensor();
        SmokeSensorActivity screen = GroupCDevices.openFromDeviceList(SmokeSensorActivity.class);
        View state = screen.findViewById(R.id.kpl_state);

        GroupCDevices.report("smoke1", 3, "{\"Alarm\":true}");
        assertTrue(waitFor(() -> state.getBackground() != null
                && shadowOf(state.getBackground()).getCreatedFromResId() == R.drawable.door_detector_warning));
        // A low-battery report of true must make the power-low mark visible.
        GroupCDevices.report("smoke1", 1, "{\"LowValtage\":true}");
        assertTrue(waitFor(() -> screen.findViewById(R.id.kaipule_power_lower).getVisibility() == View.VISIBLE));
    }

    /** The sensor's earlier values are listed in its history, each with its time. */
    @Test
    public void listsHistory() throws Exception {
        smokeSensor();
        // Two values on data point 3, alarm then normal, are stored before the screen opens, so
        // they can reach it only through its history.
        GroupCDevices.initial("smoke1", 3, "{\"Alarm\":true}");
        GroupCDevices.initial("smoke1", 3, "{\"Alarm\":false}");
        SmokeSensorActivity screen = GroupCDevices.openFromDeviceList(SmokeSensorActivity.class);
        ListView rows = screen.findViewById(R.id.ep_history_listview);
        // At least two rows are required; more are allowed.
        assertTrue(waitFor(() -> rows.getAdapter().getCount() >= 2));
        Set<String> descs = new HashSet<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            HistroyData row = (HistroyData) rows.getAdapter().getItem(i);
            // The time string is the assertion message, so a mismatch shows it. The pattern needs
            // a four-digit year, then two-digit month and day joined by dashes, a space, and
            // two-digit hour, minute and second joined by colons.
            assertTrue(row.getData().getDataTime(), row.getData().getDataTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            descs.add(row.getDesc());
        }
        // Both the alarm and the normal description must be present. The whole set is printed if
        // either is missing.
        assertTrue(descs.toString(), descs.contains("烟雾报警") && descs.contains("烟雾正常"));
    }
}
