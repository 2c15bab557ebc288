/*
 * Tests that the air quality sensor's screen shows a reported level in its band, as state and
 * description text in the centre circle. Reports come through a DeviceStandIn and, once, as a raw
 * post to standin/report.
 */
package com.bridatec.vaneye2.airquality;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.DeviceStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirQualityControlTest {

    /**
     * True only when both the state and the description match. A band is told by the pair, because
     * heavy and light share 污染.
     */
    private static boolean shows(AirQualityActivity screen, String state, String description) {
        return state.equals(((TextView) screen.findViewById(R.id.circle_in_state)).getText().toString())
                && description.equals(((TextView) screen.findViewById(R.id.circle_in_description)).getText().toString());
    }

    /** The sensor's reported level is shown in its band: up to 25 good, 26 to 75 light, above heavy. */
    @Test
    public void reportedLevelsAreShownInTheirBands() throws Exception {
        DeviceStandIn device = new DeviceStandIn(10120000, "1:air_quality:value");
        // 25 is the top of the good band.
        device.report(1, new JSONObject().put("air_quality", 25));
        final AirQualityActivity screen = device.<AirQualityActivity>open();
        assertTrue(waitFor(() -> shows(screen, "很", "优良")));

        // 60 falls in the 26 to 75 band.
        device.report(1, new JSONObject().put("air_quality", 60));
        assertTrue(waitFor(() -> shows(screen, "轻度", "污染")));
        // as a device reports through the stand-in: no type, the value as a JSON object
        StandIns.post("standin/report", "{\"access_id\":\"" + GroupCDevices.gateway + "\",\"ep_id\":\"ep10120000\",\"dp_id\":1,\"data\":{\"air_quality\":76}}");
        assertTrue(waitFor(() -> shows(screen, "重度", "污染")));
    }
}
