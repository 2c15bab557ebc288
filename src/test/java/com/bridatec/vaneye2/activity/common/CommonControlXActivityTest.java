package com.bridatec.vaneye2.activity.common;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CommonControlXActivityTest {

    /**
     * A device of a type with no screen of its own opens the generic screen, which draws the
     * switch that the back office's UI template places for its data point; each tap sends the
     * command to the device, and a state the device pushes shows on the switch.
     */
    @Test
    public void templateSwitchSendsCommand() throws Exception {
        GroupCDevices.device(19990001, "gen1", "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_desc\":\"开关\","
                + "\"dp_schema\":{\"fields\":{\"power\":{\"type\":\"boolean\",\"desc\":\"电源\"}}}}]");
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + GroupCDevices.gateway + "\",\"ep_id\":\"gen1\",\"ep_info_id\":\"info1\"}");
        StandIns.post("standin/record", "{\"kind\":\"ui\",\"info_id\":\"info1\",\"width\":\"100%\",\"height\":\"100%\",\"bgColor\":\"FFFFFF\","
                + "\"layout\":[{\"dpId\":1,\"width\":\"100%\",\"height\":\"40%\",\"xPoint\":\"0\",\"yPoint\":\"0\","
                + "\"fields\":[{\"field\":\"power\",\"icon\":{\"url\":\"\"},\"bgImage\":{\"url\":\"\"}}]}]}");

        CommonControlXActivity screen = GroupCDevices.openFromDeviceList(CommonControlXActivity.class);
        assertTrue(waitFor(() -> screen.findViewById(R.id.sw_btn) != null));
        assertFalse(screen.isFinishing());
        assertEquals("电源", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        ToggleButton power = (ToggleButton) screen.findViewById(R.id.sw_btn);
        assertFalse(power.isChecked());

        power.performClick();
        assertTrue(GroupCDevices.published("gen1", 1, "power", true));
        // the send's answer and its echo have come before the next tap
        GroupCDevices.settle();
        power.performClick();
        assertTrue(GroupCDevices.published("gen1", 1, "power", false));
        GroupCDevices.settle();
        // the device is switched on by hand and reports it
        GroupCDevices.report("gen1", 1, "{\"power\":true}");
        assertTrue(waitFor(power::isChecked));
    }

    /**
     * Opens the screen from the device list. It draws its rows once, when the template comes: the
     * template is answered after the rows' values are in.
     */
    private static CommonControlXActivity openWithTemplateLast() throws Exception {
        return openWithTemplateLast(R.id.seekbar);
    }

    private static CommonControlXActivity openWithTemplateLast(int shown) throws Exception {
        List<Runnable> template = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (Arrays.stream(Thread.currentThread().getStackTrace()).anyMatch(f -> f.getMethodName().contains("read_ui"))) {
                template.add(task);
            } else {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
            }
        });
        CommonControlXActivity screen = GroupCDevices.openFromDeviceList(CommonControlXActivity.class);
        GroupCDevices.settle();
        template.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        assertTrue(waitFor(() -> screen.findViewById(shown) != null));
        return screen;
    }

    /** A device whose one number row, a temperature of 16..30 at the given value, is drawn at the given height. */
    private static void temperatureRow(String ep, String value, String height) throws Exception {
        GroupCDevices.device(19990001, ep, "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_desc\":\"温度\","
                + "\"dp_schema\":{\"fields\":{\"temp\":{\"type\":\"value\",\"min\":16,\"max\":30,\"step\":1,\"desc\":\"温度\"}}}}]");
        GroupCDevices.initial(ep, 1, "{\"temp\":" + value + "}");
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + GroupCDevices.gateway + "\",\"ep_id\":\"" + ep + "\",\"ep_info_id\":\"info-" + ep + "\"}");
        StandIns.post("standin/record", "{\"kind\":\"ui\",\"info_id\":\"info-" + ep + "\",\"width\":\"100%\",\"height\":\"100%\",\"bgColor\":\"FFFFFF\","
                + "\"layout\":[{\"dpId\":1,\"width\":\"100%\",\"height\":\"" + height + "\",\"xPoint\":\"0\",\"yPoint\":\"0\","
                + "\"fields\":[{\"field\":\"temp\",\"icon\":{\"url\":\"\"},\"bgImage\":{\"url\":\"\"}}]}]}");
    }

    /** A number row of 16..30 with the device at 24: the bar starts where 24 lies, and minus sends one step below. */
    @Test
    public void numberRowStepsFromTheDevicesValue() throws Exception {
        temperatureRow("gen2", "24", "40%");

        CommonControlXActivity screen = openWithTemplateLast();
        // 24 lies at (24 - 16) * 100 / 14 = 57 percent of 16..30
        assertEquals(57, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        screen.findViewById(R.id.sub).performClick();
        assertTrue(GroupCDevices.published("gen2", 1, "temp", 23));
    }

    /** Two number rows, the fan's built after the temperature's: minus on the temperature steps from its own 24. */
    @Test
    public void numberRowStepsFromItsOwnValue() throws Exception {
        GroupCDevices.device(19990001, "gen3", "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_desc\":\"温度\","
                + "\"dp_schema\":{\"fields\":{\"temp\":{\"type\":\"value\",\"min\":16,\"max\":30,\"step\":1,\"desc\":\"温度\"}}}},"
                + "{\"dp_id\":2,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_desc\":\"风速\","
                + "\"dp_schema\":{\"fields\":{\"fan\":{\"type\":\"value\",\"min\":0,\"max\":100,\"step\":1,\"desc\":\"风速\"}}}}]");
        GroupCDevices.initial("gen3", 1, "{\"temp\":24}");
        GroupCDevices.initial("gen3", 2, "{\"fan\":80}");
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + GroupCDevices.gateway + "\",\"ep_id\":\"gen3\",\"ep_info_id\":\"info3\"}");
        StandIns.post("standin/record", "{\"kind\":\"ui\",\"info_id\":\"info3\",\"width\":\"100%\",\"height\":\"100%\",\"bgColor\":\"FFFFFF\","
                + "\"layout\":[{\"dpId\":1,\"width\":\"100%\",\"height\":\"40%\",\"xPoint\":\"0\",\"yPoint\":\"0\","
                + "\"fields\":[{\"field\":\"temp\",\"icon\":{\"url\":\"\"},\"bgImage\":{\"url\":\"\"}}]},"
                + "{\"dpId\":2,\"width\":\"100%\",\"height\":\"40%\",\"xPoint\":\"0\",\"yPoint\":\"40%\","
                + "\"fields\":[{\"field\":\"fan\",\"icon\":{\"url\":\"\"},\"bgImage\":{\"url\":\"\"}}]}]}");

        CommonControlXActivity screen = openWithTemplateLast();
        assertEquals(57, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        screen.findViewById(R.id.sub).performClick();
        assertTrue(GroupCDevices.published("gen3", 1, "temp", 23));
    }

    /** A number row drawn small, with the device at 24.5: its dialog steps plus from 24.5 and confirm sends 25.5. */
    @Test
    public void numberDialogStepsFromADecimalValue() throws Exception {
        temperatureRow("gen4", "24.5", "20%");

        CommonControlXActivity screen = openWithTemplateLast(R.id.amount);
        ((View) screen.findViewById(R.id.amount).getParent()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("24.5", ((TextView) dialog.findViewById(R.id.tvValue)).getText().toString());
        dialog.findViewById(R.id.btnAdd).performClick();
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertTrue(GroupCDevices.published("gen4", 1, "temp", 25.5));
    }

    /**
     * A big option row (低/中/高) and a big number row (16..30): the options and the bar show the
     * values loaded before the template, then the values the device pushes, and send nothing back.
     */
    @Test
    public void bigRowsShowLoadedAndPushedValues() throws Exception {
        GroupCDevices.device(19990001, "gen5", "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_desc\":\"模式\","
                + "\"dp_schema\":{\"fields\":{\"mode\":{\"type\":\"factor\",\"level\":[\"低\",\"中\",\"高\"],\"desc\":\"模式\"}}}},"
                + "{\"dp_id\":2,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_desc\":\"温度\","
                + "\"dp_schema\":{\"fields\":{\"temp\":{\"type\":\"value\",\"min\":16,\"max\":30,\"step\":1,\"desc\":\"温度\"}}}}]");
        GroupCDevices.initial("gen5", 1, "{\"mode\":\"中\"}");
        GroupCDevices.initial("gen5", 2, "{\"temp\":24}");
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + GroupCDevices.gateway + "\",\"ep_id\":\"gen5\",\"ep_info_id\":\"info5\"}");
        StandIns.post("standin/record", "{\"kind\":\"ui\",\"info_id\":\"info5\",\"width\":\"100%\",\"height\":\"100%\",\"bgColor\":\"FFFFFF\","
                + "\"layout\":[{\"dpId\":1,\"width\":\"100%\",\"height\":\"40%\",\"xPoint\":\"0\",\"yPoint\":\"0\","
                + "\"fields\":[{\"field\":\"mode\",\"icon\":{\"url\":\"\"},\"bgImage\":{\"url\":\"\"}}]},"
                + "{\"dpId\":2,\"width\":\"100%\",\"height\":\"40%\",\"xPoint\":\"0\",\"yPoint\":\"40%\","
                + "\"fields\":[{\"field\":\"temp\",\"icon\":{\"url\":\"\"},\"bgImage\":{\"url\":\"\"}}]}]}");

        CommonControlXActivity screen = openWithTemplateLast(R.id.group);
        RadioGroup mode = (RadioGroup) screen.findViewById(R.id.group);
        SeekBar temp = (SeekBar) screen.findViewById(R.id.seekbar);
        assertTrue(((RadioButton) mode.getChildAt(1)).isChecked());
        assertEquals(57, temp.getProgress());

        GroupCDevices.report("gen5", 1, "{\"mode\":\"高\"}");
        GroupCDevices.report("gen5", 2, "{\"temp\":23}");
        assertTrue(waitFor(() -> ((RadioButton) mode.getChildAt(2)).isChecked()));
        assertFalse(((RadioButton) mode.getChildAt(1)).isChecked());
        // 23 lies at (23 - 16) * 100 / 14 = 50 percent of 16..30
        assertTrue(waitFor(() -> temp.getProgress() == 50));
        assertEquals(0, screen.timeLog.getSend_cmd_start_time());
    }
}
