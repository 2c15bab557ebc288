package com.bridatec.vaneye2.airstation;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.DeviceStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirStationControlTest {

    private static String pm(AirStationActivity screen) {
        View value = screen.findViewById(R.id.viewpager_pm).findViewById(R.id.airstation_value);
        return value == null ? "" : ((TextView) value).getText().toString();
    }

    /** The station's PM2.5 is read when the screen opens and follows the station's report. */
    @Test
    public void pm25IsShownAndFollowsTheReport() throws Exception {
        DeviceStandIn device = new DeviceStandIn(10120001, "1:RH:value", "2:temp:value", "3:PM25:value",
                "4:AQI_:value", "5:VOC_:value");
        device.report(3, new JSONObject().put("PM25", 35));
        final AirStationActivity screen = device.<AirStationActivity>open();
        assertTrue(waitFor(() -> "35".equals(pm(screen))));

        device.report(3, new JSONObject().put("PM25", 120));
        assertTrue(waitFor(() -> "120".equals(pm(screen))));
    }
}
