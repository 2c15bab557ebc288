/*
 * Tests the air cleaner's control screen against a DeviceStandIn. Values reported before or after
 * opening must show on screen. Choices made in the screen's pop-ups must be published and kept by
 * the cloud, as checked with device.kept. The second test follows each of the settings, share and
 * timing buttons to the activity it starts, and builds that activity from the intent it was given.
 */
package com.bridatec.vaneye2.aircleaner;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.DeviceStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirCleanerControlTest {

    /**
     * Every function tile has a desc text view inside it, so the tile's id is enough to reach its
     * label.
     */
    private static TextView desc(AirCleanerMainActivity screen, int fun) {
        return (TextView) screen.findViewById(fun).findViewById(R.id.desc);
    }

    /** The fan speed chosen in the pop-up is published, kept by the cloud and shown. */
    @Test
    public void fanSpeedIsSentAndShown() throws Exception {
        // Each spec reads data point:field:type. Data point 7 carries two fields, hour and min.
        DeviceStandIn device = new DeviceStandIn(10000002, "1:power:bool", "2:mode:string", "3:fanspeed:value",
                "4:anion:bool", "5:UV:bool", "6:PM25:value", "7:hour:value", "7:min:value", "8:age:value");
        device.report(1, new JSONObject().put("power", true));
        // Reported before opening, so the screen reads power on and speed 1 as soon as it starts.
        device.report(3, new JSONObject().put("fanspeed", 1));
        final AirCleanerMainActivity screen = device.<AirCleanerMainActivity>open();
        // shown, and usable (white) once the screen knows the device is on
        assertTrue(waitFor(() -> "1档".equals(desc(screen, R.id.fun_gears).getText().toString())
                && desc(screen, R.id.fun_gears).getCurrentTextColor() == Color.WHITE));

        screen.findViewById(R.id.fun_gears).performClick();
        PopupWindow gears = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The pop-up's gears2 entry stands for speed 3: the cloud keeps 3 and the tile then shows
        // 3档.
        gears.getContentView().findViewById(R.id.gears2).performClick();
        assertTrue(device.kept(3, "fanspeed", 3));
        assertTrue(waitFor(() -> "3档".equals(desc(screen, R.id.fun_gears).getText().toString())));

        // A report that arrives while the screen is open also updates the PM2.5 reading.
        device.report(6, new JSONObject().put("PM25", 57));
        assertTrue(waitFor(() -> "57".equals(((TextView) screen.findViewById(R.id.PM_textview)).getText().toString())));
    }

    /**
     * Back, settings, share and timing show their art and word; settings, share and timing open
     * from the control screen and run with what it hands them.
     */
    @Test
    public void settingsShareAndTimingOpen() throws Exception {
        DeviceStandIn device = new DeviceStandIn(10000002, "1:power:bool", "6:PM25:value");
        device.report(6, new JSONObject().put("PM25", 20));
        AirCleanerMainActivity screen = device.<AirCleanerMainActivity>open();
        // buttons and screens are parallel arrays: the button at each index must start the
        // activity class at the same index.
        int[] buttons = {R.id.set, R.id.share, R.id.timing};
        // Checks the art and the label of back, set, share and timing in the window's view tree.
        AppCoreTests.showWords(screen.getWindow().getDecorView(), R.id.back, R.id.set, R.id.share, R.id.timing);
        Class<?>[] screens = {AirCleanerSetActivity.class, AirCleanerShareActivity.class, AirCleanerTimingReservationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            // The click only records an intent, so the activity is built from that intent here,
            // with the extras the control screen put in.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity opened = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            // An activity that cannot use what it was handed finishes at once. The class name
            // tells which one failed.
            assertFalse(screens[i].getSimpleName(), opened.isFinishing());
        }
    }
}
