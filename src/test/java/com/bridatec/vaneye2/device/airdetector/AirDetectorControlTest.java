/*
 * Registers an air detector with four value data points and checks the formaldehyde band text in
 * ch_level as HCHO reports change.
 */
package com.bridatec.vaneye2.device.airdetector;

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
public class AirDetectorControlTest {

    private static boolean hcho(AirDetectorMainActivity screen, String level) {
        // Only the ch_level text is compared.
        return level.equals(((TextView) screen.findViewById(R.id.ch_level)).getText().toString());
    }

    /** Formaldehyde is shown in its band: up to 0.02 fine, from 0.05 polluted. */
    @Test
    public void formaldehydeIsShownInItsBand() throws Exception {
        DeviceStandIn device = new DeviceStandIn(110500001, "1:HCHO:value", "2:TEMP:value", "3:HUM_:value", "4:PM25:value");
        device.report(1, new JSONObject().put("HCHO", 0.02));
        final AirDetectorMainActivity screen = device.<AirDetectorMainActivity>open();
        // 0.02, the upper edge of the fine band, must give the first band text.
        assertTrue(waitFor(() -> hcho(screen, "良")));

        device.report(1, new JSONObject().put("HCHO", 0.05));
        // 0.05 must switch the label to the polluted band text.
        assertTrue(waitFor(() -> hcho(screen, "污染")));
    }
}
