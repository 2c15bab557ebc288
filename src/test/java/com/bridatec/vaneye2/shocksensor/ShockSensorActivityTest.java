/*
 * Drives the shock sensor screen. Turning its notice on must store one alert linkage a data point
 * in the cloud, which the test reads back through rule/rule_list and which a reopened screen must
 * show as on. Starting a count with an empty time must leave the start button unchanged.
 */
package com.bridatec.vaneye2.shocksensor;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ShockSensorActivityTest {

    /**
     * Turning the notices on keeps one alert linkage a data point (move, open, double tap, shake)
     * in the cloud; the screen opened again reads them back as on.
     */
    @Test
    public void noticesKeptInCloud() throws Exception {
        // Read-only points: the sensor reports them and nothing is sent to them.
        String dp = ",\"dp_type\":\"object\",\"dp_mode\":\"r\",\"dp_schema\":{\"fields\":{\"";
        // Points 1, 2, 3 and 5 (no point 4). These four ids are the ones the expected linkage
        // names are built from.
        GroupCDevices.device(10180002, "shock1", "[{\"dp_id\":1" + dp + "move\":{\"type\":\"value\"}}}},{\"dp_id\":2" + dp
                + "open\":{\"type\":\"bool\"}}}},{\"dp_id\":3" + dp + "dtap\":{\"type\":\"bool\"}}}},{\"dp_id\":5" + dp
                + "shake\":{\"type\":\"value\"}}}}]");
        ShockSensorActivity screen = GroupCDevices.openFromDeviceList(ShockSensorActivity.class);
        TextView notice = (TextView) screen.findViewById(R.id.doordetector_notice_desc_en);
        assertTrue(waitFor(() -> "OFF".equals(notice.getText().toString())));
        // Lets the screen's opening requests finish before the notice button is pressed.
        GroupCDevices.settle();

        screen.findViewById(R.id.doordetector_notice_btn).performClick();
        Set<String> expected = new HashSet<>();
        for (int dpId : new int[]{1, 2, 3, 5}) {
            // Each linkage's desc is anonymity_linkage, the device id and the point id joined by
            // colons.
            expected.add("anonymity_linkage:shock1:" + dpId);
        }
        Set<String> kept = new HashSet<>();
        assertTrue(waitFor(() -> {
            try {
                // Source type 1 asks for this user's rules. Any failure to fetch or parse returns
                // false, so waitFor keeps polling.
                JSONArray rules = new JSONArray(StandIns.post("rule/rule_list",
                        "{\"user_token\":\"" + GroupCDevices.token + "\",\"source_type\":\"1\"}"));
                kept.clear();
                for (int i = 0; i < rules.length(); i++) {
                    kept.add(rules.getJSONObject(i).getString("desc"));
                }
                return kept.containsAll(expected);
            } catch (Exception e) {
                return false;
            }
        }));
        // The kept set must equal the expected set: four rules and no extra ones.
        assertEquals(expected, kept);

        screen.onBackPressed();
        // Reopened with the same intent, so it reads the same device's rules from the cloud.
        ShockSensorActivity again = Robolectric.buildActivity(ShockSensorActivity.class, screen.getIntent()).setup().get();
        TextView shown = (TextView) again.findViewById(R.id.doordetector_notice_desc);
        // 开启通知 shows that the reopened screen found the rules and took the notice as on.
        assertTrue(waitFor(() -> "开启通知".equals(shown.getText().toString())));
    }

    /** Start count tapped with the time field left empty starts no count, and the screen stays. */
    @Test
    public void emptyTimeStartsNoCount() throws Exception {
        String dp = ",\"dp_type\":\"object\",\"dp_mode\":\"r\",\"dp_schema\":{\"fields\":{\"";
        GroupCDevices.device(10180002, "shock2", "[{\"dp_id\":1" + dp + "move\":{\"type\":\"value\"}}}}]");
        ShockSensorActivity screen = GroupCDevices.openFromDeviceList(ShockSensorActivity.class);
        Button start = (Button) screen.findViewById(R.id.startCount);
        start.performClick();
        // The button keeps its 开始计数 text, so no count started.
        assertEquals("开始计数", start.getText().toString());
    }
}
