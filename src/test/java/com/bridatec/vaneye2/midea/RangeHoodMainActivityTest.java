package com.bridatec.vaneye2.midea;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.midea.rangehood.RangeHoodMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RangeHoodMainActivityTest {

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Turning the wind dial a quarter right snaps it to the top step: speed "4" is published and shown. */
    @Test
    public void dialSetsWindSpeed() throws Exception {
        GroupCDevices.device(111100015, "hood1", "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"switch\":{\"type\":\"string\"}}}},"
                + "{\"dp_id\":2,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"speed\":{\"type\":\"string\"}}}},"
                + "{\"dp_id\":4,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"swlight\":{\"type\":\"bool\"}}}}]");
        GroupCDevices.report("hood1", 1, "{\"switch\":\"1\"}");
        GroupCDevices.report("hood1", 2, "{\"speed\":\"2\"}");
        GroupCDevices.report("hood1", 4, "{\"swlight\":false}");
        RangeHoodMainActivity screen = GroupCDevices.openFromDeviceList(RangeHoodMainActivity.class);
        assertTrue(waitFor(() -> ((RadioButton) screen.findViewById(R.id.wind2)).isChecked()));

        View dial = screen.findViewById(R.id.circle_ball_rotate);
        float w = dial.getWidth(), h = dial.getHeight();
        assertTrue(w > 0 && h > 0);
        touch(dial, MotionEvent.ACTION_DOWN, w / 2, 0);
        touch(dial, MotionEvent.ACTION_MOVE, w, h / 2);
        touch(dial, MotionEvent.ACTION_UP, w, h / 2);
        assertTrue(GroupCDevices.published("hood1", 2, "speed", "4"));

        GroupCDevices.report("hood1", 2, "{\"speed\":\"4\"}");
        assertTrue(waitFor(() -> ((RadioButton) screen.findViewById(R.id.wind4)).isChecked()));
    }
}
