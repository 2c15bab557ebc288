/*
 * Drives the robot sweeper screen through its work mode. The test declares nine one-field points,
 * seeds work mode 1, and clicks the auto button. It checks the published mode, the screen's
 * success notice, and how the mode label and the radio-style mode buttons follow the sweeper's
 * later reports.
 */
package com.bridatec.vaneye2.robotsweeper;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZYRobotSweeperActivityTest {

    /** The sweeper shows its work mode; the auto button publishes work mode 3, and the pushed report shows it. */
    @Test
    public void autoButtonStartsAutoCleaning() throws Exception {
        // Points are numbered from 1 in the order of keys, so work_mode is point 2 and every field
        // is a value type.
        StringBuilder dps = new StringBuilder("[");
        String[] keys = {"set_state", "work_mode", "on_off_UV", "power_mode", "cleaning_area", "boundary_detect", "error_indication", "work_state", "play_pause"};
        for (int i = 0; i < keys.length; i++) {
            dps.append(i > 0 ? "," : "").append("{\"dp_id\":").append(i + 1)
                    .append(",\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"").append(keys[i]).append("\":{\"type\":\"value\"}}}}");
        }
        GroupCDevices.device(100000008, "sweep1", dps.append("]").toString());
        // Work mode 1 is expected to read as 待机.
        GroupCDevices.initial("sweep1", 2, "{\"work_mode\":1}");
        ZYRobotSweeperActivity screen = GroupCDevices.openFromDeviceList(ZYRobotSweeperActivity.class);
        TextView mode = (TextView) screen.findViewById(R.id.rw_work_mode_text);
        assertTrue(waitFor(() -> "待机".equals(mode.getText().toString())));

        // Lets the opening requests finish before the click, so the publish check below sees only
        // the auto button's send.
        GroupCDevices.settle();
        screen.findViewById(R.id.rw_auto_btn).performClick();
        // The auto button sends work mode 3.
        assertTrue(GroupCDevices.published("sweep1", 2, "work_mode", 3));
        // the cloud took it: the screen says the setting succeeded
        assertTrue(waitFor(() -> screen.findViewById(R.id.rw_current_state_text).getVisibility() == View.VISIBLE));
        // the sweeper takes the mode and reports it; the push brings it to the screen
        GroupCDevices.report("sweep1", 2, "{\"work_mode\":3}");
        // The label changes only on the pushed report of mode 3.
        assertTrue(waitFor(() -> "自动打扫".equals(mode.getText().toString())));
        // the sweeper goes back to charge by itself: the mode group checks that button alone
        CompoundButton auto = (CompoundButton) screen.findViewById(R.id.rw_auto_btn);
        CompoundButton charge = (CompoundButton) screen.findViewById(R.id.rw_charge_btn);
        GroupCDevices.report("sweep1", 2, "{\"work_mode\":7}");
        // A report of mode 7 checks the charge button and unchecks auto, with no click involved.
        assertTrue(waitFor(() -> charge.isChecked() && !auto.isChecked()));
    }
}
