/*
 * Drives the ZheKai purifier's control screen and the filter and fault pages it opens, under
 * Robolectric, against devices registered through GroupCDevices. Each test declares the device's
 * data points as a JSON schema and seeds their first values with initial. It then opens the screen
 * from the device list and clicks views. It checks what was published, and checks what the views
 * show once settle or waitFor has let the send's answer and the device's reports arrive. The pages
 * opened from the marks are built from the intent the control screen started, so they work on the
 * same device.
 */
package com.bridatec.vaneye2.purifier;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.purifier.zhekai.ZheKaiPurifierControlActivity;
import com.bridatec.vaneye2.purifier.zhekai.ZhekaiBreakdownAcitivy;
import com.bridatec.vaneye2.purifier.zhekai.ZhekaiFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZheKaiPurifierPagesTest {

    /**
     * The control screen takes its own data points: the anion control, pressed, is sent (the light
     * is a value in the combined point) and shows on, as the purifier keeps it; pressed again it
     * is sent off and shows off, and the purifier, which takes only the field the change mask
     * names, stays on; the child lock, pressed, shows on as kept, and anion can't be pressed; an
     * air-quality push names the air.
     */
    @Test
    public void anionAndAirQuality() throws Exception {
        // Shared middle of every point entry, so each point is a read-write object whose named
        // fields follow. Each concatenated entry must close with four braces: field, fields,
        // dp_schema and the entry itself.
        String dp = ",\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"";
        // Point 16 bundles power, anion, airled and wind in one object. Point 10 holds the two
        // air-quality values that the push at the end of the test carries.
        GroupCDevices.device(10000001, "zk3", "[{\"dp_id\":16" + dp + "power\":{\"type\":\"bool\"},\"anion\":{\"type\":\"bool\"},"
                + "\"airled\":{\"type\":\"value\"},\"wind\":{\"type\":\"value\"}}}},{\"dp_id\":10" + dp
                + "solid\":{\"type\":\"value\"},\"harmfulgas\":{\"type\":\"value\"}}}}]");
        // Power starts true, so the later power checks show that a send keeps the other fields of
        // the combined object as they were.
        GroupCDevices.initial("zk3", 16, "{\"power\":true,\"anion\":false,\"airled\":8,\"wind\":2}");
        ZheKaiPurifierControlActivity screen = GroupCDevices.openFromDeviceList(ZheKaiPurifierControlActivity.class);
        View anion = screen.findViewById(R.id.anion_btn);

        anion.performClick();
        assertTrue(GroupCDevices.published("zk3", 16, "anion", true));
        // The sent object carries the whole point, with power still true from the seeded state,
        // not just the anion field.
        assertTrue(GroupCDevices.last("zk3", 16).getBoolean("power"));
        // the send's answer and then the purifier's report have come
        GroupCDevices.settle();
        // Checked only after settle, because the button follows the state the purifier keeps, not
        // the click alone.
        assertTrue(anion.isSelected());

        anion.performClick();
        assertTrue(GroupCDevices.published("zk3", 16, "anion", false));
        assertTrue(GroupCDevices.last("zk3", 16).getBoolean("power"));
        // the send's answer and its echo have come
        GroupCDevices.settle();
        // Power still shows on after the anion-off send, because the purifier applies only the
        // field named in the change mask.
        assertTrue(screen.findViewById(R.id.power).isSelected());
        assertFalse(anion.isSelected());

        View lock = screen.findViewById(R.id.child_lock);
        lock.performClick();
        assertTrue(GroupCDevices.published("zk3", 16, "lock", true));
        GroupCDevices.settle();
        assertTrue(lock.isSelected());
        // With the child lock on, the anion button is disabled.
        assertFalse(anion.isEnabled());

        // Solid 2 with harmfulgas 1 is expected to read as 一般. The label fills asynchronously,
        // hence the waitFor.
        GroupCDevices.report("zk3", 10, "{\"solid\":2,\"harmfulgas\":1}");
        TextView air = (TextView) screen.findViewById(R.id.airqualty);
        assertTrue(waitFor(() -> "一般".equals(air.getText().toString())));
    }

    /**
     * The control screen's filter and fault marks open their pages for this purifier: the filter
     * reset is kept by the cloud and the purifier's answer shown; a fault it reports is named.
     */
    @Test
    public void filterResetAndFaultFromTheMarks() throws Exception {
        String dp = ",\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"";
        GroupCDevices.device(10000001, "zk2", "[{\"dp_id\":11" + dp + "filter\":{\"type\":\"bool\"}}}},{\"dp_id\":12" + dp
                + "attention\":{\"type\":\"value\"}}}},{\"dp_id\":14" + dp + "fault\":{\"type\":\"value\"}}}}]");
        // Attention 1 on point 12 and fault 1 on point 14 are what make the filter mark and the
        // fault mark visible.
        GroupCDevices.initial("zk2", 12, "{\"attention\":1}");
        GroupCDevices.initial("zk2", 14, "{\"fault\":1}");
        ZheKaiPurifierControlActivity screen = GroupCDevices.openFromDeviceList(ZheKaiPurifierControlActivity.class);
        View filterMark = screen.findViewById(R.id.filter_indicator);
        View faultMark = screen.findViewById(R.id.break_down_indicator);
        assertTrue(waitFor(() -> filterMark.getVisibility() == View.VISIBLE && faultMark.getVisibility() == View.VISIBLE));

        filterMark.performClick();
        // Built from the intent the mark's click started, so the filter page gets this device.
        ZhekaiFilterActivity filter = Robolectric.buildActivity(ZhekaiFilterActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView locked = (TextView) filter.findViewById(R.id.locked);
        // With attention still 1, the first layer is shown as needing cleaning.
        assertTrue(waitFor(() -> "第一层需要清洗".equals(locked.getText().toString())));
        filter.findViewById(R.id.change).performClick();
        assertTrue(GroupCDevices.published("zk2", 11, "filter", true));
        // the purifier takes the reset and reports its filter sound
        GroupCDevices.report("zk2", 12, "{\"attention\":0}");
        // The label returns to normal use only from the purifier's report of attention 0, not from
        // the send itself.
        assertTrue(waitFor(() -> "正常使用".equals(locked.getText().toString())));

        faultMark.performClick();
        ZhekaiBreakdownAcitivy fault = Robolectric.buildActivity(ZhekaiBreakdownAcitivy.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView cause = (TextView) fault.findViewById(R.id.cause);
        // Fault 1, seeded before the page opened, reads as a motor fault.
        assertTrue(waitFor(() -> "电机故障".equals(cause.getText().toString())));
        GroupCDevices.report("zk2", 14, "{\"fault\":3}");
        // A later report of fault 3 replaces the text with gas and motor both failing.
        assertTrue(waitFor(() -> "气体和电机均故障".equals(cause.getText().toString())));
        assertEquals(View.VISIBLE, fault.findViewById(R.id.status_breakdown).getVisibility());
    }
}
