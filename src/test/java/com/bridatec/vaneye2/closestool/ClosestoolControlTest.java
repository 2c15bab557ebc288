/*
 * Opens the screen the app routes this endpoint type to, with two string data points reported
 * first, then checks one published click and one shown report.
 */
package com.bridatec.vaneye2.closestool;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.DeviceStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClosestoolControlTest {

    /** A nozzle position is published while washing; the seat's report of another one is shown. */
    @Test
    public void nozzlePositionIsSentAndTheReportedOneShown() throws Exception {
        DeviceStandIn device = new DeviceStandIn(111100010, "1:MacState:string", "2:NozPosition:string");
        // Values reported before open are what the screen shows on its first load.
        device.report(1, new JSONObject().put("MacState", "7"));
        device.report(2, new JSONObject().put("NozPosition", "1"));
        final ClosestoolMainActivity screen = device.<ClosestoolMainActivity>open();
        final CompoundButton first = screen.findViewById(R.id.NozPosition_1);
        // The reported string "1" must check NozPosition_1.
        assertTrue(waitFor(first::isChecked));

        screen.findViewById(R.id.NozPosition_3).performClick();
        // The click publishes 3 as a number, though reports arrive as strings.
        assertTrue(device.kept(2, "NozPosition", 3));

        device.report(2, new JSONObject().put("NozPosition", "5"));
        final CompoundButton fifth = screen.findViewById(R.id.NozPosition_5);
        // A later report must move the check to the matching button.
        assertTrue(waitFor(fifth::isChecked));
    }
}
