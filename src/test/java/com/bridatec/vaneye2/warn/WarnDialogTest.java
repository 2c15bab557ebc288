/*
 * Checks WarnDialog's rows and its closing rules, once through an air conditioner screen fed
 * reports by DeviceScreens and otherwise on a bare activity. The row helper renders one adapter
 * row and reads its warn_text. The shown helper opens a dialog and returns the ListView of the
 * latest dialog, so each call must come right after the show it reads. The expected texts come
 * from the Warns tables, indexed by the codes the devices send.
 */
package com.bridatec.vaneye2.warn;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.airconditionpt.PTAirConditionActivity;
import com.bridatec.vaneye2.gas.DeviceScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WarnDialogTest {

    private static String row(ListView list, int i) {
        // Built fresh with no convertView, so the row reflects the adapter's current data.
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.warn_text)).getText().toString();
    }

    /**
     * The air conditioner reports high humidity and a cleaning alarm: the bar shows the last one;
     * tapping it lists both in the warn dialog, and the first row closes it.
     */
    @Test
    public void airConditionerAlarmsOpenWarnDialog() throws Exception {
        DeviceScreens d = new DeviceScreens(100100003, DeviceScreens.dps(1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15, 19));
        PTAirConditionActivity screen = d.open(PTAirConditionActivity.class);
        // Two reports, on dps 8 and 19, both among the dps the device was made with.
        d.report(8, "{\"humidity\":9000}");
        d.report(19, "{\"alarmClean\":true}");
        assertTrue(waitFor(() -> screen.findViewById(R.id.share).getVisibility() == View.VISIBLE));
        // Table entry 2, from the later report, not entry 0.
        assertEquals(Warns.pt_aircondition_warn[2], ((TextView) screen.findViewById(R.id.warn_text)).getText().toString());

        screen.findViewById(R.id.bottom_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        // Both alarms listed in report order: humidity's entry 0 first, the cleaning alarm's entry
        // 2 second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Warns.pt_aircondition_warn[0], row(list, 0));
        assertEquals(Warns.pt_aircondition_warn[2], row(list, 1));
        // A tap on the second row leaves the dialog up, while the first row closes it.
        list.performItemClick(null, 1, 1);
        assertTrue(dialog.isShowing());
        list.performItemClick(null, 0, 0);
        assertFalse(dialog.isShowing());
    }

    private static ListView shown(WarnDialog dialog, boolean cancelOutside) {
        dialog.show(cancelOutside);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
    }

    /**
     * Each device's codes name its own table: the range hood's by the code itself, the furnace's
     * with unknown codes as "未知故障"; the gas stove's and air conditioner's texts are shown as
     * they come.
     */
    @Test
    public void rowsFollowEachDevicesTable() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(Warns.midea_range_hood_warns[5], row(shown(new WarnDialog(a, new String[] {"5"}, 111100015), false), 0));
        // "12" and "0" both render as codes[0], so a code missing from the table shares the text
        // of code 0.
        ListView furnace = shown(new WarnDialog(a, new String[] {"11", "12", "0"}, 111100018), false);
        assertEquals(Warns.codes[11], row(furnace, 0));
        assertEquals(Warns.codes[0], row(furnace, 1));
        assertEquals(Warns.codes[0], row(furnace, 2));
        // This device's row is the raw text it was given, with no table lookup.
        assertEquals("左炉点火失败(E1)", row(shown(new WarnDialog(a, new String[] {"左炉点火失败(E1)"}, 111100022), false), 0));
        // a new report renders the new codes with the same table
        WarnDialog hood = new WarnDialog(a, new String[] {"1", "5"}, 111100015);
        ListView list = shown(hood, false);
        // The update replaces the rows: "1" and "5" give way to "6", and the list taken before the
        // update now shows entry 6 in row 0.
        hood.dialog_update(new String[] {"6"});
        assertEquals(Warns.midea_range_hood_warns[6], row(list, 0));
    }

    /** A tap beside the list closes the dialog only when the screen asked for it. */
    @Test
    public void outsideTapClosesOnlyWhenAsked() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Device type 0 with plain letters, since only the closing behaviour is checked.
        shown(new WarnDialog(a, new String[] {"a", "b"}, 0), false);
        Dialog kept = ShadowDialog.getLatestDialog();
        kept.findViewById(R.id.rootView).performClick();
        assertTrue(kept.isShowing());
        shown(new WarnDialog(a, new String[] {"a", "b"}, 0), true);
        Dialog closed = ShadowDialog.getLatestDialog();
        closed.findViewById(R.id.rootView).performClick();
        assertFalse(closed.isShowing());
    }
}
