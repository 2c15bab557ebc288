package com.bridatec.vaneye2.kaipule;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KaiPuleSocketActivityTest {

    /** The socket's switch publishes the opposite of the reported state on data point 1. */
    @Test
    public void switchTurnsSocketOff() throws Exception {
        GroupCDevices.device(10070001, "kpl1", "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"bool\":{\"type\":\"bool\"}}}}]");
        GroupCDevices.report("kpl1", 1, "{\"bool\":true}");
        KaiPuleSocketActivity screen = GroupCDevices.openFromDeviceList(KaiPuleSocketActivity.class);
        assertTrue(waitFor(() -> screen.findViewById(R.id.socket_sw_off).getVisibility() == View.VISIBLE));

        screen.findViewById(R.id.socket_sw_control).performClick();
        assertTrue(GroupCDevices.published("kpl1", 1, "bool", false));
        assertTrue(waitFor(() -> screen.findViewById(R.id.socket_sw_on).getVisibility() == View.VISIBLE));
    }
}
