/*
 * Robolectric tests of the YoAu purifier's control screen and its settings pages, run against a
 * GroupCDevices device named yoau1. settingsPage declares the data points the pages read: 7 for
 * sensitivity, 11 for the filter reset, 12 for filter age and attention, and 14 for faults. It
 * names the purifier in the account, then opens the control screen, then settings, then the
 * requested page. Each screen is built from the intent the previous one recorded. The page tests
 * then report values and check texts, or click and check what is published. The last two tests
 * build the control screen directly from an app_id extra.
 */
package com.bridatec.vaneye2.purifier;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.DeviceModifyActivity;
import com.bridatec.vaneye2.purifier.yoau.BreakdownAcitivy;
import com.bridatec.vaneye2.purifier.yoau.FilterActivity;
import com.bridatec.vaneye2.purifier.yoau.PurifierSettingsActivity;
import com.bridatec.vaneye2.purifier.yoau.SensitivityActivity;
import com.bridatec.vaneye2.purifier.yoau.YoAuPurifierControlActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YoAuPurifierTest {

    /** The purifier from the device list, its settings page, and the page opened from its row. */
    private static <T extends Activity> T settingsPage(int row, Class<T> page) throws Exception {
        // A shared fragment ending just before a field name's opening quote; each data-point entry
        // below appends its field names and closes the braces.
        String dp = ",\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"";
        GroupCDevices.device(10000000, "yoau1", "[{\"dp_id\":7" + dp + "sensitivity\":{\"type\":\"value\"}}}},{\"dp_id\":11" + dp
                + "filter\":{\"type\":\"bool\"}}}},{\"dp_id\":12" + dp + "filterage\":{\"type\":\"value\"},\"attention\":{\"type\":\"value\"}}}},"
                + "{\"dp_id\":14" + dp + "fault\":{\"type\":\"value\"}}}}]");
        // the purifier's id and name in the account, as the app keeps them when it adds a Wi-Fi device
        StandIns.post("gw/update_gw", new JSONObject().put("user_token", GroupCDevices.token).put("gw_updatelist", new JSONArray().put(new JSONObject()
                .put("old_app_id", GroupCDevices.gateway).put("meta_datas", "{\"gw_id\":\"" + GroupCDevices.gateway + "\",\"gw_alias\":\"净化器\"}")).toString()).toString());
        // Must run after the rename post above, so the device list already carries the purifier's
        // name.
        YoAuPurifierControlActivity screen = GroupCDevices.openFromDeviceList(YoAuPurifierControlActivity.class);
        screen.findViewById(R.id.settings_btn).performClick();
        // Building settings from the recorded intent passes on the control screen's extras, such
        // as which device it shows.
        PurifierSettingsActivity settings = Robolectric.buildActivity(PurifierSettingsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        settings.findViewById(row).performClick();
        // The page's class is supplied by the caller and must match the activity that the clicked
        // row starts.
        T opened = Robolectric.buildActivity(page, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Lets the opened page settle before the caller reports or clicks.
        GroupCDevices.settle();
        return opened;
    }

    /** The settings' device row opens the page that renames the purifier in the account. */
    @Test
    public void renamedFromItsSettings() throws Exception {
        DeviceModifyActivity page = settingsPage(R.id.dev_settings, DeviceModifyActivity.class);
        ((EditText) page.findViewById(R.id.dev_name)).setText("卧室净化器");
        page.findViewById(R.id.confirm).performClick();
        // The lambda cannot throw the checked IOException, so a failed lookup counts as not
        // renamed yet and the wait keeps going.
        assertTrue(waitFor(() -> {
            try {
                return StandIns.post("gw/search_gw", "{\"user_token\":\"" + GroupCDevices.token + "\"}").contains("卧室净化器");
            } catch (java.io.IOException e) {
                return false;
            }
        }));
    }

    /** A tap on the sensitivity scale publishes the level; the level pushed back is shown. */
    @Test
    public void sensitivitySentAndShown() throws Exception {
        SensitivityActivity page = settingsPage(R.id.sensitivity, SensitivityActivity.class);
        long now = SystemClock.uptimeMillis();
        // Sends a single down event at x=1, y=0, at the left edge of the scale. The test expects
        // that point to publish sensitivity 1 and show the very-high text.
        page.findViewById(R.id.sensitivityBg).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 0, 0));
        assertTrue(GroupCDevices.published("yoau1", 7, "sensitivity", 1));
        TextView value = (TextView) page.findViewById(R.id.value);
        assertTrue(waitFor(() -> page.getText(R.string.text_default_sensitity_very_high).toString().equals(value.getText().toString())));
        // the purifier steps its level itself and reports it
        GroupCDevices.report("yoau1", 7, "{\"sensitivity\":3}");
        assertTrue(waitFor(() -> page.getText(R.string.text_default_sensitity_standard).toString().equals(value.getText().toString())));
    }

    /**
     * The filter page counts down a 500-hour filter and names the attention level; its button
     * resets the filter.
     */
    @Test
    public void filterLifeAndReset() throws Exception {
        FilterActivity page = settingsPage(R.id.filter_settings, FilterActivity.class);
        TextView remain = (TextView) page.findViewById(R.id.remain);
        TextView locked = (TextView) page.findViewById(R.id.locked);
        // With a 500-hour filter, an age of 120 leaves 500 - 120 = 380 hours, and an attention
        // level of 3 shows the locked, must-replace text.
        GroupCDevices.report("yoau1", 12, "{\"filterage\":120,\"attention\":3}");
        assertTrue(waitFor(() -> "还有380小时".equals(remain.getText().toString())));
        assertEquals("已锁定，要求更换", locked.getText().toString());
        // a report without the age keeps the hours shown
        GroupCDevices.report("yoau1", 12, "{\"attention\":1}");
        // Attention 1 gives the suggest-replace text.
        assertTrue(waitFor(() -> "建议更换".equals(locked.getText().toString())));
        assertEquals("还有380小时", remain.getText().toString());

        page.findViewById(R.id.change).performClick();
        // The change button publishes true on data point 11.
        assertTrue(GroupCDevices.published("yoau1", 11, "filter", true));
    }

    /** The fault value is read as bit flags (1 motor, 2 gas, 4 dust); 0 shows the purifier as sound. */
    @Test
    public void faultFlagsNamed() throws Exception {
        BreakdownAcitivy page = settingsPage(R.id.breakdown_settings, BreakdownAcitivy.class);
        TextView cause = (TextView) page.findViewById(R.id.cause);
        // 5 = 1 + 4 sets the motor and dust bits, so the cause names dust and motor together.
        GroupCDevices.report("yoau1", 14, "{\"fault\":5}");
        assertTrue(waitFor(() -> "灰尘和电机均故障".equals(cause.getText().toString())));
        assertEquals(View.VISIBLE, page.findViewById(R.id.status_breakdown).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.status_ok).getVisibility());
        // 6 = 2 + 4 sets the gas and dust bits.
        GroupCDevices.report("yoau1", 14, "{\"fault\":6}");
        assertTrue(waitFor(() -> "气体和灰尘传感器均故障".equals(cause.getText().toString())));
        // A value of 0 must bring back the sound state and hide the fault block.
        GroupCDevices.report("yoau1", 14, "{\"fault\":0}");
        assertTrue(waitFor(() -> page.findViewById(R.id.status_ok).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, page.findViewById(R.id.status_breakdown).getVisibility());
    }

    /** The control screen's clock stops taking the minute ticks once the screen is closed. */
    @Test
    public void clockLetGoOnClose() {
        // Built directly with only an app_id extra, skipping the device list and settings pages.
        ActivityController<YoAuPurifierControlActivity> screen = Robolectric.buildActivity(YoAuPurifierControlActivity.class,
                new Intent().putExtra("app_id", "yoau1")).setup();
        // Runs the whole lifecycle down to destroy.
        screen.pause().stop().destroy();
        // No receiver for the minute tick may remain registered on the application after destroy.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
    }

    /** A second tap on the child lock turns it off again. */
    @Test
    public void lockOffOnSecondTap() throws Exception {
        YoAuPurifierControlActivity screen = Robolectric.buildActivity(YoAuPurifierControlActivity.class,
                new Intent().putExtra("app_id", "yoau1")).setup().get();
        screen.findViewById(R.id.child_lock).performClick();
        screen.findViewById(R.id.child_lock).performClick();
        // combineCmdMap is a private static field, so it is read by reflection and get(null) is
        // called with no instance. After two taps its "lock" entry must be false.
        java.lang.reflect.Field cmd = YoAuPurifierControlActivity.class.getDeclaredField("combineCmdMap");
        cmd.setAccessible(true);
        assertEquals(false, ((java.util.Map<?, ?>) cmd.get(null)).get("lock"));
    }
}
