package com.bridatec.vaneye2.device.mfresh;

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
public class MFreshControlTest {

    /** A mode is highlighted by its white name. */
    private static boolean selected(MFreshMainActivity screen, int mode) {
        return ((TextView) screen.findViewById(mode).findViewById(R.id.name)).getCurrentTextColor() == 0xffffffff;
    }

    /** The fast mode is published and highlighted; the cleaner's report of the auto mode is shown. */
    @Test
    public void modeIsSentAndTheReportedOneShown() throws Exception {
        DeviceStandIn device = new DeviceStandIn(100000036, "1:power:bool", "2:PM25:value", "4:mode:value", "5:run:string");
        device.report(1, new JSONObject().put("power", true));
        device.report(4, new JSONObject().put("mode", 1));
        final MFreshMainActivity screen = device.<MFreshMainActivity>open();
        assertTrue(waitFor(() -> selected(screen, R.id.ivMode1)));

        screen.findViewById(R.id.ivModeFast).performClick();
        assertTrue(device.kept(4, "mode", 4));
        assertTrue(waitFor(() -> selected(screen, R.id.ivModeFast) && !selected(screen, R.id.ivMode1)));

        device.report(4, new JSONObject().put("mode", 5));
        assertTrue(waitFor(() -> selected(screen, R.id.ivModeAuto) && !selected(screen, R.id.ivModeFast)));
    }
}
