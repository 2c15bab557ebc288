/*
 * Tests the door lock's notice switches through the linkages the server keeps. Each test opens the
 * lock screen, opens its settings with settingsOf and waits until the toggle is clickable before
 * clicking it. The tests count rules with rules(dpId), which posts rule_list with
 * GroupCDevices.token and counts names containing "anonymity_linkage:ep100800005:" plus the dp id.
 * That endpoint id is the one DeviceStandIn derives from the type, so the type here and the string
 * must change together.
 */
package com.bridatec.vaneye2.device.kpl;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.DeviceStandIn;
import com.bridatec.vaneye2.device.kpl.doorlock.KPLDoorlockActivity;
import com.bridatec.vaneye2.device.kpl.doorlock.KPLDoorlockSettingsActivity;
import com.bridatec.vaneye2.gas.DeviceScreens;
import com.zcw.togglebutton.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KPLDoorlockNoticeTest {

    /**
     * The low-battery notice turned on in the lock's settings is kept as an app-made linkage, and
     * its switch reads back as on when the settings open again.
     */
    @Test
    public void lowBatteryNoticeReadsBackOn() throws Exception {
        KPLDoorlockActivity screen = new DeviceStandIn(100800005, "1:sw:bool", "2:bat:bool", "3:split:bool").open();
        KPLDoorlockSettingsActivity settings = settingsOf(screen);
        ToggleButton battery = (ToggleButton) settings.findViewById(R.id.tbLowBattery);
        // The toggle accepts clicks only once the settings have loaded.
        assertTrue(waitFor(battery::isClickable));
        battery.performClick();
        // dp 2 is the bat data point, so the battery notice is counted under it.
        assertTrue(waitFor(() -> rules(2) > 0));
        // Finishing the first settings screen means the second open builds a new one that must
        // read the state back.
        settings.finish();

        KPLDoorlockSettingsActivity again = settingsOf(screen);
        assertTrue(waitFor(((ToggleButton) again.findViewById(R.id.tbLowBattery))::getToggleButtonStatus));
    }

    /** The door notice is two rules (opened, closed); turning it off again removes both. */
    @Test
    public void doorNoticeOffRemovesBothRules() throws Exception {
        KPLDoorlockActivity screen = new DeviceStandIn(100800005, "1:sw:bool", "2:bat:bool", "3:split:bool").open();
        KPLDoorlockSettingsActivity settings = settingsOf(screen);
        ToggleButton door = (ToggleButton) settings.findViewById(R.id.tbDoorlock);
        assertTrue(waitFor(door::isClickable));
        door.performClick();
        // dp 1 is sw; turning the notice on must create exactly two rules.
        assertTrue(waitFor(() -> rules(1) == 2));
        GroupCDevices.settle();
        // The second click waits for settle and for the toggle to be clickable again.
        assertTrue(waitFor(door::isClickable));
        door.performClick();
        assertTrue(waitFor(() -> rules(1) == 0));
    }

    /** The lock's settings, opened from its screen's menu button. */
    private static KPLDoorlockSettingsActivity settingsOf(KPLDoorlockActivity screen) {
        return DeviceScreens.opens(screen, R.id.action_more, KPLDoorlockSettingsActivity.class);
    }

    /** How many app-made linkages the cloud keeps for the lock's data point (-1 when it can't be asked). */
    private static int rules(int dpId) {
        try {
            // The limit -1 keeps trailing empty pieces, so the count is pieces minus one even when
            // a match ends the text; two matches give three pieces, hence 2.
            return StandIns.post("rule/rule_list", "{\"user_token\":\"" + GroupCDevices.token + "\",\"source_type\":\"1\"}")
                    .split("anonymity_linkage:ep100800005:" + dpId, -1).length - 1;
        } catch (Exception e) {
            // -1 fails both the "> 0" and "== n" checks, so waitFor keeps polling when the server
            // can't be asked.
            return -1;
        }
    }
}
