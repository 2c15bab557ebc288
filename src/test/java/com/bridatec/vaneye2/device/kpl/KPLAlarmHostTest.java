/*
 * Robolectric tests of the KPL alarm host screens. The first case opens the host through a
 * DeviceStandIn, taps its mode buttons and checks with kept() which mode data point 3 holds. The
 * second works the repeat popups of the timing reservation screen, and the third drives
 * KPLAlarmHostLinkageAdapter directly with a timer rule built from JSON. Popups are reached as the
 * application's latest popup window, so each lookup must follow the click that opened it.
 */
package com.bridatec.vaneye2.device.kpl;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.device.DeviceStandIn;
import com.bridatec.vaneye2.device.kpl.alarmhost.KPLAlarmHostActivity;
import com.bridatec.vaneye2.device.kpl.alarmhost.KPLAlarmhostTimingReservationActivity;
import com.bridatec.vaneye2.device.kpl.alarmhost.adapter.KPLAlarmHostLinkageAdapter;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KPLAlarmHostTest {

    /** Raising the arming level (a lower mode number) is sent at once; lowering it asks first. */
    @Test
    public void loweringTheArmingLevelAsksFirst() throws Exception {
        DeviceStandIn device = new DeviceStandIn(110300001, "3:mode:value", "10:setclk:string");
        // Starting at mode 3 makes the out button's 1 a lower number, which raises the level, and
        // rlKplJiejingBtn's 5 a higher one, which lowers it.
        device.report(3, new JSONObject().put("mode", 3));
        KPLAlarmHostActivity screen = device.<KPLAlarmHostActivity>open();

        screen.findViewById(R.id.rlKplOutBtn).performClick();
        assertTrue(device.kept(3, "mode", 1));

        screen.findViewById(R.id.rlKplJiejingBtn).performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(confirm);
        // The popup only asks: the kept mode stays 1 until confirm is tapped.
        assertTrue(device.kept(3, "mode", 1));
        confirm.getContentView().findViewById(R.id.confirm).performClick();
        assertTrue(device.kept(3, "mode", 5));
    }

    /** A day ticked in the custom repeat popup is still ticked when its row is drawn again, and is the day kept. */
    @Test
    public void customRepeatShowsTheDaysItKeeps() {
        KPLAlarmhostTimingReservationActivity screen = Robolectric.buildActivity(KPLAlarmhostTimingReservationActivity.class).setup().get();
        screen.findViewById(R.id.repetition_layout).performClick();
        // The third repeat option opens a second popup, the day list, so the latest-popup lookup
        // that follows returns it rather than the first.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.repetition3).performClick();
        PopupWindow days = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) days.getContentView().findViewById(R.id.dr_listview);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.status)).performClick();
        // The row is drawn afresh with no view to reuse, so the tick must come from the adapter's
        // own state, not from the CheckBox clicked before.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.status)).isChecked());
        days.getContentView().findViewById(R.id.dr_confirm).performClick();
        // Confirming writes the chosen days into the repetition text, here the first row's label.
        assertEquals("周一", ((TextView) screen.findViewById(R.id.repetition_content)).getText().toString());
    }

    /** A timer that the cloud refuses to switch off shows as on again. */
    @Test
    public void refusedTimerSwitchShowsItsOldState() throws Exception {
        StandIns.start();
        AppCoreTests.signedIn(AppCoreTests.newMobile(), "dev001");
        // The timer rule exists only in this object, built with FastJsonTools; its desc has the
        // anonymity_linkage prefix, then the timing kind and its JSON after the '#'.
        LinkageSummary timer = FastJsonTools.createJsonBean("{\"rule_id\":999999,\"property\":{\"enable\":true},\"desc\":"
                + "\"anonymity_linkage:ep1:TIMING_ALARMHOST_MODE_OUT#{\\\"type\\\":2,\\\"weeks\\\":[2],\\\"hourSingle\\\":8}\"}", LinkageSummary.class);
        KPLAlarmHostLinkageAdapter rows = new KPLAlarmHostLinkageAdapter(Robolectric.buildActivity(Activity.class).setup().get(),
                new ArrayList<>(Collections.singletonList(timer)));
        // Tapping the toggle asks the cloud to switch the rule off. The poll redraws the row from
        // the adapter, so it checks the state the adapter keeps after the cloud's answer.
        rows.getView(0, null, null).findViewById(R.id.toggle_button).performClick();
        assertTrue(waitFor(() -> ((ToggleButton) rows.getView(0, null, null).findViewById(R.id.toggle_button)).getToggleButtonStatus()));
    }
}
