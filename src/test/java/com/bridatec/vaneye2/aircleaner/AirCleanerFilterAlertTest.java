/*
 * Checks that the air cleaner's screen creates its two filter alert rules once for the account,
 * and on a later opening finds them already there instead of adding more. Rules are counted by
 * fetching the account's rule list through CloudSession and matching the tag that ties a rule to
 * the cleaner's data point 8.
 */
package com.bridatec.vaneye2.aircleaner;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.DeviceStandIn;
import com.bridatec.vaneye2.strategy.CloudSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirCleanerFilterAlertTest {

    /** The account's rules, of every source, that alert about this cleaner's filter. */
    private static int filterAlerts() throws Exception {
        // The list covers every rule of the account, from any source. Matching on desc keeps only
        // this cleaner's filter alerts.
        JSONArray rules = JSON.parseArray(CloudSession.get("rule/rule_list?user_token=" + GroupCDevices.token));
        int n = 0;
        for (int i = 0; i < rules.size(); i++) {
            // Counts descs that carry the tag for endpoint ep10000002 and data point 8, the age
            // field.
            n += rules.getJSONObject(i).getString("desc").contains("anonymity_linkage:ep10000002:8") ? 1 : 0;
        }
        return n;
    }

    /** The screen makes the two filter alerts once; opened again, it finds them and makes none. */
    @Test
    public void filterAlertsAreMadeOnce() throws Exception {
        DeviceStandIn device = new DeviceStandIn(10000002, "1:power:bool", "8:age:value");
        device.<AirCleanerMainActivity>open();
        // The lambda turns a failed fetch into false, so waitFor keeps polling instead of ending
        // on an exception.
        assertTrue(waitFor(() -> { try { return filterAlerts() == 2; } catch (Exception e) { return false; } }));

        AirCleanerMainActivity again = device.<AirCleanerMainActivity>open();
        // its linkage list has come back
        assertTrue(waitFor(() -> ((ListView) again.findViewById(R.id.listView)).getAdapter() != null));
        // Let any create requests from the second opening finish before counting.
        GroupCDevices.settle();
        // Still 2 and not 4: the second opening found the existing alerts and added none.
        assertEquals(2, filterAlerts());
    }
}
