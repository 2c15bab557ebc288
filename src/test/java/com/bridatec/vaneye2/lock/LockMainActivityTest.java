/*
 * Registers a lock device on the StandIns cloud with one door-open data point. It then opens the
 * lock screen from the device list and polls the account's rule list until three alarm linkages
 * for that lock are present. The linkages are keyed as "anonymity_linkage:<ep>:<event>:<gateway>".
 */
package com.bridatec.vaneye2.lock;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.GroupCDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockMainActivityTest {

    /**
     * Any failure returns an empty string, so the polling lambda sees "not yet" and keeps waiting
     * instead of throwing.
     */
    private static String rules() {
        try {
            return StandIns.post("rule/rule_list", "{\"user_token\":\"" + GroupCDevices.token + "\"}");
        } catch (Exception e) {
            return "";
        }
    }

    /** Opening the lock keeps its door-open, low-battery and pry alarm linkages on the account. */
    @Test
    public void opensWithItsAlarmLinkages() throws Exception {
        // 111800001 is the device type used to route to LockMainActivity; only a read-only
        // DoorOpen point is declared.
        GroupCDevices.device(111800001, "lock1", "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"r\",\"dp_schema\":{\"fields\":{\"DoorOpen\":{\"type\":\"bool\"}}}}]");
        GroupCDevices.openFromDeviceList(LockMainActivity.class);
        assertTrue(waitFor(() -> {
            String list = rules();
            // All three linkage names must be present at once; each ends with the gateway the
            // device was registered under.
            return list.contains("anonymity_linkage:lock1:DOOR_OPEN:" + GroupCDevices.gateway)
                    && list.contains("anonymity_linkage:lock1:LOW_BATTERY:" + GroupCDevices.gateway)
                    && list.contains("anonymity_linkage:lock1:SHACKLE_ALARM:" + GroupCDevices.gateway);
        }));
    }
}
