/*
 * Registers a curtain endpoint with one "control" value, reports 1 and waits for open to be
 * checked. A close click must publish 2, and a report of 0 must check stop.
 */
package com.bridatec.vaneye2.curtain;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.DeviceStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurtainControlTest {

    /** "Close" is published to the first curtain; the motor's report of "stop" is shown. */
    @Test
    public void closeIsSentAndTheReportedStateShown() throws Exception {
        DeviceStandIn device = new DeviceStandIn(10060000, "1:control:value");
        device.report(1, new JSONObject().put("control", 1));
        final CurtainActivity screen = device.<CurtainActivity>open();
        final RadioButton open = screen.findViewById(R.id.ep_curtain_open1);
        // The screen reads the initial report before any click is made.
        assertTrue(waitFor(open::isChecked));

        RadioButton close = screen.findViewById(R.id.ep_curtain_close1);
        close.performClick();
        // kept waits until the server holds control 2 on dp 1.
        assertTrue(device.kept(1, "control", 2));

        device.report(1, new JSONObject().put("control", 0));
        final RadioButton stop = screen.findViewById(R.id.ep_curtain_stop1);
        assertTrue(waitFor(stop::isChecked));
    }
}
