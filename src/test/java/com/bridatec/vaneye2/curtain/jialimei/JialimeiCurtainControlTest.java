/*
 * Registers a curtain with control, setloc and speed data points. shows compares the percentage
 * label. The test reports travel 50, sends open as control 1, then checks how 99 and 150 are
 * shown.
 */
package com.bridatec.vaneye2.curtain.jialimei;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.DeviceStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JialimeiCurtainControlTest {

    private static boolean shows(JialimeiCurtainActivity screen, String percent) {
        // The whole label text must equal the expected string, so a "%" sign or spaces would fail
        // it.
        return percent.equals(((TextView) screen.findViewById(R.id.curtain_on_percentage)).getText().toString());
    }

    /**
     * "Open" is published once the travel is known; reported travel is shown, 99 as 100 and a
     * value above 100 (travel not set on the motor) as 0.
     */
    @Test
    public void openIsSentAndTravelShown() throws Exception {
        DeviceStandIn device = new DeviceStandIn(10060001, "1:control:value", "3:setloc:value", "7:speed:value");
        device.report(1, new JSONObject().put("control", 0));
        device.report(3, new JSONObject().put("setloc", 50));
        final JialimeiCurtainActivity screen = device.<JialimeiCurtainActivity>open();
        // A reported setloc of 50 is shown unchanged as "50".
        assertTrue(waitFor(() -> shows(screen, "50")));

        screen.findViewById(R.id.ep_curtain_open).performClick();
        assertTrue(device.kept(1, "control", 1));

        device.report(3, new JSONObject().put("setloc", 99));
        // 99 is shown as "100".
        assertTrue(waitFor(() -> shows(screen, "100")));
        device.report(3, new JSONObject().put("setloc", 150));
        // 150 is above 100 and is shown as "0".
        assertTrue(waitFor(() -> shows(screen, "0")));
    }
}
