/*
 * Tests the alarm sensor screen against simulated devices. sensor() declares a device with three
 * read-only boolean data points, the screen is opened from the device list, and reports are pushed
 * to it. The warning state is checked through the drawable its state view was created from, and
 * the history through the set of descriptions its list adapter holds. The infrared sensor's test
 * uses both helpers too, so their schema and return shape are shared.
 */
package com.bridatec.vaneye2.kaipule;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.HistroyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class KPLGasSensorActivityTest {

    /** A KaiPule alarm sensor (low battery 1, alarm 3, tamper 4) on the stand-in. */
    static void sensor(int epType, String epId) throws Exception {
        // Shared middle of each data point's JSON. For example, "{\"dp_id\":1" + dp +
        // "LowValtage..." gives
        // {"dp_id":1,"dp_type":"object","dp_mode":"r","dp_schema":{"fields":{"LowValtage":{"type":"bool"}}}},
        // where the four closing braces end the field, fields, dp_schema and the point.
        String dp = ",\"dp_type\":\"object\",\"dp_mode\":\"r\",\"dp_schema\":{\"fields\":{\"";
        GroupCDevices.device(epType, epId, "[{\"dp_id\":1" + dp + "LowValtage\":{\"type\":\"bool\"}}}},{\"dp_id\":3" + dp
                + "Alarm\":{\"type\":\"bool\"}}}},{\"dp_id\":4" + dp + "Tamp\":{\"type\":\"bool\"}}}}]");
    }

    /** What the screen's history list says of each reported value. */
    static Set<String> history(Activity screen) {
        ListAdapter list = ((ListView) screen.findViewById(R.id.ep_history_listview)).getAdapter();
        // A set, so repeated descriptions count once and row order does not matter. An empty list
        // gives an empty set.
        Set<String> said = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Every adapter item is cast to HistroyData, so an item of any other class would
            // throw.
            said.add(((HistroyData) list.getItem(i)).getDesc());
        }
        return said;
    }

    /** A gas alarm reported by the sensor shows as the warning state and in the history. */
    @Test
    public void showsReportedGasAlarm() throws Exception {
        sensor(10110001, "kplgas1");
        KPLGasSensorActivity screen = GroupCDevices.openFromDeviceList(KPLGasSensorActivity.class);
        View state = screen.findViewById(R.id.kpl_state);

        GroupCDevices.report("kplgas1", 3, "{\"Alarm\":true}");
        // The null check comes first because shadowOf needs a drawable. The resource id shows
        // which drawable the background was created from.
        assertTrue(waitFor(() -> state.getBackground() != null
                && shadowOf(state.getBackground()).getCreatedFromResId() == R.drawable.door_detector_warning));
        // Checked once, without polling, after the state change has been seen.
        assertTrue(history(screen).contains("燃气报警"));
    }

    /**
     * Each data point has its own words in the history, alarm or normal; tamper and battery show
     * and hide their marks.
     */
    @Test
    public void historyNamesEachDataPoint() throws Exception {
        sensor(10110001, "kplgas2");
        KPLGasSensorActivity screen = GroupCDevices.openFromDeviceList(KPLGasSensorActivity.class);

        GroupCDevices.report("kplgas2", 4, "{\"Tamp\":true}");
        // A tamper report of true shows the tamper mark. The low-battery report of false that
        // follows hides the power-low mark.
        assertTrue(waitFor(() -> screen.findViewById(R.id.kaipule_fangchai).getVisibility() == View.VISIBLE));
        GroupCDevices.report("kplgas2", 1, "{\"LowValtage\":false}");
        assertTrue(waitFor(() -> screen.findViewById(R.id.kaipule_power_lower).getVisibility() == View.GONE));
        GroupCDevices.report("kplgas2", 3, "{\"Alarm\":false}");
        // Waits for three entries before comparing. The exact set equality then also rules out any
        // other description.
        assertTrue(waitFor(() -> history(screen).size() == 3));
        Set<String> expected = new HashSet<>();
        expected.add("拆除报警");
        expected.add("电量正常");
        expected.add("燃气正常");
        assertEquals(expected, history(screen));
    }
}
