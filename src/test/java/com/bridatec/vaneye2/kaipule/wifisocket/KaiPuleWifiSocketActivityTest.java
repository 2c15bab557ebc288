/*
 * Checks that the Wi-Fi socket screen reacts in both directions to a device declared through
 * GroupCDevices. The device has two data points: point 1 is a writable object holding the boolean
 * Relay_Switch, and point 10 is a read-only object holding the boolean ve. The test seeds both as
 * false and opens the screen through the device list. A tap on the switch background must then
 * publish Relay_Switch true on point 1. A report of ve true on point 10 must raise the screen's
 * protection pop-up, and its details text must carry the expected wording.
 */
package com.bridatec.vaneye2.kaipule.wifisocket;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KaiPuleWifiSocketActivityTest {

    /**
     * The Wi-Fi socket's switch publishes its relay state; a reported over-voltage brings up the
     * protection alert naming it.
     */
    @Test
    public void switchAndProtectionAlert() throws Exception {
        // Declares device ws1 with the two schemas as one JSON array. The ids 1 and 10 here must
        // match the ids later passed to initial, published and report.
        GroupCDevices.device(100700003, "ws1", "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"Relay_Switch\":{\"type\":\"bool\"}}}},"
                + "{\"dp_id\":10,\"dp_type\":\"object\",\"dp_mode\":\"r\",\"dp_schema\":{\"fields\":{\"ve\":{\"type\":\"bool\"}}}}]");
        GroupCDevices.initial("ws1", 1, "{\"Relay_Switch\":false}");
        GroupCDevices.initial("ws1", 10, "{\"ve\":false}");
        KaiPuleWifiSocketActivity screen = GroupCDevices.openFromDeviceList(KaiPuleWifiSocketActivity.class);
        // The tap goes to the switch's background view, not to a separate toggle.
        screen.findViewById(R.id.wifi_socket_sw_bg).performClick();
        assertTrue(GroupCDevices.published("ws1", 1, "Relay_Switch", true));

        GroupCDevices.report("ws1", 10, "{\"ve\":true}");
        // Polled with waitFor because the report reaches the screen asynchronously. The test reads
        // protectPopupWindow straight from the activity, so the field has to stay reachable from
        // this package.
        assertTrue(waitFor(() -> screen.protectPopupWindow != null && screen.protectPopupWindow.isShowing()));
        String text = ((TextView) screen.protectPopupWindow.getContentView().findViewById(R.id.popup_details)).getText().toString();
        assertTrue(text, text.contains("过压"));
    }
}
