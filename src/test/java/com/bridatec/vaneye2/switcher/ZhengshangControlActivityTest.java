/*
 * Checks ZhengshangControlActivity on a two-key switch. Each test registers device sw1 with data
 * points 1 and 2, sharing one schema with a bool "sw" field and extension "1118". The tests then
 * open the screen from the device list. One test presses the third-row key and checks what is
 * published; the other opens the third row's settings and checks the extras passed on.
 */
package com.bridatec.vaneye2.switcher;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.switcher.zhengshang.LightNameSetActivity;
import com.bridatec.vaneye2.switcher.zhengshang.ZhengshangControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The two tests repeat the same data-point description, so a schema change must be made in both.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhengshangControlActivityTest {

    /**
     * A two-key wall switch shows its keys in the first and third rows; the third row's key is
     * data point 2, and pressing it publishes "sw" there.
     */
    @Test
    public void twoKeySwitchUsesThirdRowForSecondKey() throws Exception {
        // Each data point's description is completed from here: this text follows its dp_desc,
        // starting with a comma and closing the object.
        String dp = ",\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_extensions\":\"1118\",\"dp_schema\":{\"fields\":{\"sw\":{\"type\":\"bool\"}}}}";
        GroupCDevices.device(10030000, "sw1", "[{\"dp_id\":1,\"dp_desc\":\"客厅\"" + dp + ",{\"dp_id\":2,\"dp_desc\":\"卧室\"" + dp + "]");
        // Key 1 starts on and key 2 off, so key 1's checked state shows the reported values have
        // reached the screen.
        GroupCDevices.initial("sw1", 1, "{\"sw\":true}");
        GroupCDevices.initial("sw1", 2, "{\"sw\":false}");
        ZhengshangControlActivity screen = GroupCDevices.openFromDeviceList(ZhengshangControlActivity.class);
        ToggleButton key1 = (ToggleButton) screen.findViewById(R.id.dp_btn1);
        ToggleButton key3 = (ToggleButton) screen.findViewById(R.id.dp_btn3);
        // Waits for both the state and the layout, since the third row is shown only after the
        // device's data points are read.
        assertTrue(waitFor(() -> key1.isChecked() && screen.findViewById(R.id.zhengshang_layout3).getVisibility() == View.VISIBLE));
        // With two keys the second row stays hidden, so the second key lives in the third row.
        assertEquals(View.GONE, screen.findViewById(R.id.zhengshang_layout2).getVisibility());

        GroupCDevices.settle();
        // Key 2 was off, so pressing its key is expected to publish sw=true on data point 2.
        key3.performClick();
        assertTrue(GroupCDevices.published("sw1", 2, "sw", true));
    }

    /** The third row's settings of a two-key switch name data point 2 and hand on its lamp type. */
    @Test
    public void twoKeySwitchThirdRowSettingsKeepSecondKeyType() throws Exception {
        String dp = ",\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_extensions\":\"1118\",\"dp_schema\":{\"fields\":{\"sw\":{\"type\":\"bool\"}}}}";
        GroupCDevices.device(10030000, "sw1", "[{\"dp_id\":1,\"dp_desc\":\"客厅\"" + dp + ",{\"dp_id\":2,\"dp_desc\":\"卧室\"" + dp + "]");
        ZhengshangControlActivity screen = GroupCDevices.openFromDeviceList(ZhengshangControlActivity.class);
        assertTrue(waitFor(() -> screen.findViewById(R.id.zhengshang_layout3).getVisibility() == View.VISIBLE));

        // light3_set_img is the third row's settings button.
        screen.findViewById(R.id.light3_set_img).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LightNameSetActivity.class.getName(), next.getComponent().getClassName());
        // The dp_id goes as the string "2", not an int, and with it the data point's "1118"
        // extension.
        assertEquals("2", next.getStringExtra("dp_id"));
        assertEquals("1118", next.getStringExtra("dp_extensions"));
    }
}
