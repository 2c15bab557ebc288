package com.bridatec.vaneye2.device.kpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.DeviceStandIn;
import com.bridatec.vaneye2.device.kpl.alarmhost.KPLAlarmHostActivity;
import com.bridatec.vaneye2.device.kpl.alarmhost.KPLAlarmhostTimingReservationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KPLAlarmHostTest {

    /** Raising the arming level (a lower mode number) is sent at once; lowering it asks first. */
    @Test
    public void loweringTheArmingLevelAsksFirst() throws Exception {
        DeviceStandIn device = new DeviceStandIn(110300001, "3:mode:value", "10:setclk:string");
        device.report(3, new JSONObject().put("mode", 3));
        KPLAlarmHostActivity screen = device.<KPLAlarmHostActivity>open();

        screen.findViewById(R.id.rlKplOutBtn).performClick();
        assertTrue(device.kept(3, "mode", 1));

        screen.findViewById(R.id.rlKplJiejingBtn).performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(confirm);
        assertTrue(device.kept(3, "mode", 1));
        confirm.getContentView().findViewById(R.id.confirm).performClick();
        assertTrue(device.kept(3, "mode", 5));
    }

    /** A day ticked in the custom repeat popup is still ticked when its row is drawn again, and is the day kept. */
    @Test
    public void customRepeatShowsTheDaysItKeeps() {
        KPLAlarmhostTimingReservationActivity screen = Robolectric.buildActivity(KPLAlarmhostTimingReservationActivity.class).setup().get();
        screen.findViewById(R.id.repetition_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.repetition3).performClick();
        PopupWindow days = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) days.getContentView().findViewById(R.id.dr_listview);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.status)).performClick();
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.status)).isChecked());
        days.getContentView().findViewById(R.id.dr_confirm).performClick();
        assertEquals("周一", ((TextView) screen.findViewById(R.id.repetition_content)).getText().toString());
    }
}
