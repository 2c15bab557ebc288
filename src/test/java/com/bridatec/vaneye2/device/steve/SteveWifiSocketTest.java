/*
 * Checks the Steve Wi-Fi socket screen against a DeviceStandIn with a single boolean switch point.
 * A tap must publish sw=true, and each reported state must change the switch's background
 * drawable. The drawable is identified by the resource it was created from.
 */
package com.bridatec.vaneye2.device.steve;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.DeviceStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SteveWifiSocketTest {

    private static boolean switchShows(SteveWifiSocketActivity screen, int drawable) {
        Drawable d = screen.findViewById(R.id.wifi_socket_sw_button).getBackground();
        // A view without a background yields false instead of failing inside shadowOf. The
        // comparison is by resource id, so two drawables from the same resource match.
        return d != null && shadowOf(d).getCreatedFromResId() == drawable;
    }

    /** The switch is published; the socket's reports of "on" and "off" are drawn. */
    @Test
    public void switchIsSentAndTheReportedStateShown() throws Exception {
        DeviceStandIn device = new DeviceStandIn(100700017, "1:sw:bool");
        device.report(1, new JSONObject().put("sw", false));
        final SteveWifiSocketActivity screen = device.<SteveWifiSocketActivity>open();
        // The seeded "off" report is what the screen must show first, before any tap.
        assertTrue(waitFor(() -> switchShows(screen, R.drawable.wifi_socket_switch_off)));

        screen.findViewById(R.id.wifi_socket_sw_button).performClick();
        // Only the published value is checked here; the drawing is asserted from reports, not from
        // the tap itself.
        assertTrue(device.kept(1, "sw", true));

        device.report(1, new JSONObject().put("sw", true));
        assertTrue(waitFor(() -> switchShows(screen, R.drawable.wifi_socket_switch_on)));
        // Reporting off again after on checks that the screen follows reports in both directions,
        // not only away from its opening state.
        device.report(1, new JSONObject().put("sw", false));
        assertTrue(waitFor(() -> switchShows(screen, R.drawable.wifi_socket_switch_off)));
    }
}
