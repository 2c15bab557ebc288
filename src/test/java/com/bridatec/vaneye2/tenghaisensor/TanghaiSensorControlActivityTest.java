/*
 * Checks TanghaiSensorControlActivity for sensor th1. Its five data points have single fields:
 * workmode, power, sensitivity, delaytime and iralarm (on 6; there is no 5). The test checks the
 * delay's text, the power button's publish and the state icon after an alarm report.
 */
package com.bridatec.vaneye2.tenghaisensor;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TanghaiSensorControlActivityTest {

    /**
     * Builds one data point's JSON with a single field of the given name and type, so each point
     * carries one value.
     */
    private static String field(int dp, String name, String type) {
        return "{\"dp_id\":" + dp + ",\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"" + name + "\":{\"type\":\"" + type + "\"}}}}";
    }

    /**
     * The sensor shows its relay delay as h:mm:ss; its power button publishes "power"; a reported
     * infrared alarm turns its state icon to the alarm one.
     */
    @Test
    public void delayPowerAndAlarm() throws Exception {
        GroupCDevices.device(10150000, "th1", "[" + field(1, "workmode", "bool") + "," + field(2, "power", "bool") + ","
                + field(3, "sensitivity", "value") + "," + field(4, "delaytime", "value") + "," + field(6, "iralarm", "bool") + "]");
        GroupCDevices.initial("th1", 1, "{\"workmode\":false}");
        GroupCDevices.initial("th1", 2, "{\"power\":false}");
        GroupCDevices.initial("th1", 3, "{\"sensitivity\":5}");
        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds (3725 = 3600 + 120 + 5), shown below
        // as "1:02:05".
        GroupCDevices.initial("th1", 4, "{\"delaytime\":3725}");
        GroupCDevices.initial("th1", 6, "{\"iralarm\":false}");
        TanghaiSensorControlActivity screen = GroupCDevices.openFromDeviceList(TanghaiSensorControlActivity.class);
        // Waiting for the formatted delay also confirms the initial reports have reached the
        // screen before the power button is pressed.
        assertTrue(waitFor(() -> "1:02:05".equals(((TextView) screen.findViewById(R.id.tenghai_time)).getText().toString())));

        GroupCDevices.settle();
        screen.findViewById(R.id.tenghai_power).performClick();
        // Power started false, so one press should publish power=true on data point 2.
        assertTrue(GroupCDevices.published("th1", 2, "power", true));

        GroupCDevices.report("th1", 6, "{\"iralarm\":true}");
        ImageView icon = (ImageView) screen.findViewById(R.id.tenghai_state_icon);
        // The icon counts as changed only once its drawable was made from the alarm resource; a
        // null drawable keeps the wait going.
        assertTrue(waitFor(() -> icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ep_tenghai_state_alarm));
    }
}
