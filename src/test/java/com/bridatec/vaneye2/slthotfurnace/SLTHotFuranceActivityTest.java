/*
 * Drives the furnace screen under Robolectric against a device declared through GroupCDevices. The
 * test declares four data points and seeds values for points 1, 2 and 4, then opens the screen
 * from the device list and waits for point 4's value to appear. It then taps the increase button
 * and checks two things: that the publish carries the next value, and that a later report changes
 * the shown text.
 */
package com.bridatec.vaneye2.slthotfurnace;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SLTHotFuranceActivityTest {

    /**
     * The furnace shows its bath water temperature; "+" publishes one degree more and the reported
     * value is shown.
     */
    @Test
    public void bathTemperatureStepsUp() throws Exception {
        // The index i in keys and types gives data point id i + 1, so bath_temper becomes point 4,
        // which matches the 4 passed to initial, published and report below.
        String[] keys = {"sw", "work_mode", "warm_temper", "bath_temper"};
        String[] types = {"bool", "string", "value", "value"};
        StringBuilder dps = new StringBuilder("[");
        for (int i = 0; i < keys.length; i++) {
            // Each element is one read-write object data point with a single field of the paired
            // type; a comma goes before every element except the first.
            dps.append(i > 0 ? "," : "").append("{\"dp_id\":").append(i + 1).append(",\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"")
                    .append(keys[i]).append("\":{\"type\":\"").append(types[i]).append("\"}}}}");
        }
        GroupCDevices.device(111100018, "slt1", dps.append("]").toString());
        GroupCDevices.initial("slt1", 1, "{\"sw\":true}");
        GroupCDevices.initial("slt1", 2, "{\"work_mode\":\"winter\"}");
        // Point 3 gets no initial value; only the bath value is checked.
        GroupCDevices.initial("slt1", 4, "{\"bath_temper\":59}");
        SLTHotFuranceActivity screen = GroupCDevices.openFromDeviceList(SLTHotFuranceActivity.class);
        TextView bath = (TextView) screen.findViewById(R.id.wytemperature_txt);
        assertTrue(waitFor(() -> "59".equals(bath.getText().toString())));

        GroupCDevices.settle();
        screen.findViewById(R.id.wyjia_img).performClick();
        // The expected 60 is the shown 59 plus one step; the report below then feeds the same
        // value back, as the device would.
        assertTrue(GroupCDevices.published("slt1", 4, "bath_temper", 60));
        GroupCDevices.report("slt1", 4, "{\"bath_temper\":60}");
        assertTrue(waitFor(() -> "60".equals(bath.getText().toString())));
    }
}
