package com.bridatec.vaneye2.socket;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.socket.zhengshang.ZhengsSocketActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZhengsSocketActivityTest {

    /** The socket's switch publishes "sw" on data point 6; the screen then shows it on. */
    @Test
    public void switchTurnsSocketOn() throws Exception {
        GroupCDevices.device(10070000, "sock1", "[{\"dp_id\":4,\"dp_type\":\"object\",\"dp_mode\":\"r\",\"dp_schema\":{\"fields\":{\"power\":{\"type\":\"value\",\"min\":0,\"max\":3000}}}},"
                + "{\"dp_id\":6,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"sw\":{\"type\":\"bool\"}}}}]");
        GroupCDevices.report("sock1", 6, "{\"sw\":false}");
        ZhengsSocketActivity screen = GroupCDevices.openFromDeviceList(ZhengsSocketActivity.class);
        assertTrue(waitFor(() -> screen.findViewById(R.id.socket_sw_on).getVisibility() == View.VISIBLE));

        screen.findViewById(R.id.socket_sw_control).performClick();
        assertTrue(GroupCDevices.published("sock1", 6, "sw", true));
        assertTrue(waitFor(() -> screen.findViewById(R.id.socket_sw_off).getVisibility() == View.VISIBLE));
        assertTrue(((TextView) screen.findViewById(R.id.socket_powerfactor)).getText().toString().startsWith("功率"));
    }
}
