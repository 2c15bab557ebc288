/*
 * Three tests share shows, which compares a view's text with a string resource, so they follow the
 * app's resources rather than fixed text. Each test registers one sensor type with the same sw,
 * bat and split fields through DeviceStandIn and opens its routed screen. The lock test reports
 * before opening and again after, and also checks that the menu button starts the settings screen.
 * The door bell and PIR tests report only after opening, so the screen must follow live pushes,
 * not only its first load.
 */
package com.bridatec.vaneye2.device.kpl;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.DeviceStandIn;
import com.bridatec.vaneye2.device.kpl.doorbell.KPLDoorbellActivity;
import com.bridatec.vaneye2.device.kpl.doorlock.KPLDoorlockActivity;
import com.bridatec.vaneye2.device.kpl.doorlock.KPLDoorlockSettingsActivity;
import com.bridatec.vaneye2.device.kpl.pirsensor.KPLPirsensorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Kaipule sensors: the screen follows what the device reports. */
@RunWith(RobolectricTestRunner.class)
public class KPLSensorsTest {

    private static boolean shows(Activity screen, int id, int text) {
        // The resource is resolved through the screen's own context.
        return screen.getString(text).equals(((TextView) screen.findViewById(id)).getText().toString());
    }

    /** The lock's open and closed reports are shown; its settings open from the title bar. */
    @Test
    public void doorLockFollowsItsReportsAndOpensItsSettings() throws Exception {
        DeviceStandIn device = new DeviceStandIn(100800005, "1:sw:bool", "2:bat:bool", "3:split:bool");
        device.report(1, new JSONObject().put("sw", true));
        final KPLDoorlockActivity screen = device.<KPLDoorlockActivity>open();
        // sw true must show the open text.
        assertTrue(waitFor(() -> shows(screen, R.id.tvDeviceState, R.string.kpl_doorlock_open)));

        device.report(1, new JSONObject().put("sw", false));
        assertTrue(waitFor(() -> shows(screen, R.id.tvDeviceState, R.string.kpl_doorlock_closed)));
        // A bat report of true shows the low-battery text on the lock screen, in the view it
        // shares with the door bell layout.
        device.report(2, new JSONObject().put("bat", true));
        assertTrue(waitFor(() -> shows(screen, R.id.tvDoorbellBatteryText, R.string.kpl_doorbell_battery_low)));

        screen.findViewById(R.id.action_more).performClick();
        // Only the started intent is checked; the settings screen is not built.
        assertEquals(KPLDoorlockSettingsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A low battery reported by the door bell is shown. */
    @Test
    public void doorBellShowsALowBattery() throws Exception {
        DeviceStandIn device = new DeviceStandIn(100800004, "1:sw:bool", "2:bat:bool", "3:split:bool");
        final KPLDoorbellActivity screen = device.<KPLDoorbellActivity>open();
        // The report comes after open, so the screen must react to a live push.
        device.report(2, new JSONObject().put("bat", true));
        assertTrue(waitFor(() -> shows(screen, R.id.tvDoorbellBatteryText, R.string.kpl_doorbell_battery_low)));
    }

    /** A movement reported by the PIR sensor is shown. */
    @Test
    public void pirSensorShowsAMovement() throws Exception {
        DeviceStandIn device = new DeviceStandIn(101500001, "1:sw:bool", "2:bat:bool", "3:split:bool");
        final KPLPirsensorActivity screen = device.<KPLPirsensorActivity>open();
        // sw true on the PIR sensor must show the moving text.
        device.report(1, new JSONObject().put("sw", true));
        assertTrue(waitFor(() -> shows(screen, R.id.tvDeviceState, R.string.kpl_pirsensor_moving)));
    }
}
