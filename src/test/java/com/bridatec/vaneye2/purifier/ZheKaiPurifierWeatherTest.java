/*
 * Checks that the purifier screen shows the outdoor air for the city saved as the user's default.
 * Weather and per-station PM2.5 records are posted to StandIns, the city is saved in preferences,
 * and then the screen's PM2.5 and PM10 labels are read once they have filled.
 */
package com.bridatec.vaneye2.purifier;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.purifier.zhekai.ZheKaiPurifierControlActivity;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZheKaiPurifierWeatherTest {

    /**
     * The purifier screen shows the outdoor air of the user's city: its weather, then the PM2.5
     * averaged over the city's stations and PM10 taken as 2.174 times that.
     */
    @Test
    public void showsCityWeatherAndPm() throws Exception {
        // A device with no data points, enough for the screen to open from the device list.
        GroupCDevices.device(10000001, "zk1", "[]");
        // a district of its own (the city list matches it by the name it contains)
        String city = "Shanghai" + System.nanoTime();
        StandIns.post("standin/record", "{\"kind\":\"weather\",\"cityId\":\"101020100\",\"weatherinfo\":{\"city\":\"" + city
                + "\",\"temp1\":\"20℃\",\"temp2\":\"12℃\",\"weather\":\"多云\",\"ptime\":\"08:00\"}}");
        // Two stations in the same city, at 35 and 46, feed the average.
        StandIns.post("standin/record", "{\"kind\":\"pm25\",\"city\":\"" + city + "\",\"area\":\"a\",\"pm2_5_24h\":35}");
        StandIns.post("standin/record", "{\"kind\":\"pm25\",\"city\":\"" + city + "\",\"area\":\"b\",\"pm2_5_24h\":46}");
        // The default_city preference chooses which city's records the screen reads.
        SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).saveString("default_city", city);

        ZheKaiPurifierControlActivity screen = GroupCDevices.openFromDeviceList(ZheKaiPurifierControlActivity.class);
        TextView pm25 = (TextView) screen.findViewById(R.id.pm25);
        assertTrue(waitFor(() -> pm25.getText().toString().startsWith("PM2.5")));
        // (35 + 46) / 2 = 40.5 is shown as 40. PM10 shows 86, which is 2.174 × 40 = 86.96 cut
        // down, whereas 2.174 × 40.5 = 88.05 would give 88.
        assertEquals("PM2.5\n40", pm25.getText().toString());
        assertEquals("PM10\n86", ((TextView) screen.findViewById(R.id.pm10)).getText().toString());
    }
}
