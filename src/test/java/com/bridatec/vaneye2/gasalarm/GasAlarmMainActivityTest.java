package com.bridatec.vaneye2.gasalarm;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;
import com.bridatec.vaneye2.activity.DeviceMessageActivity;
import com.bridatec.vaneye2.msg.MessageSettingsActivity;
import com.bridatec.vaneye2.msg.TimingLinkageManageActivity;
import com.bridatec.vaneye2.strategy.CloudSession;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GasAlarmMainActivityTest {

	/**
	 * The screen sends the device the current time, shows the reported level and follows the
	 * device's next report.
	 */
	@Test
	public void levelShownAndTimeSent() throws Exception {
		DeviceScreens d = new DeviceScreens(101100001, DeviceScreens.dps(1, 2, 3, 4, 6, 7, 8, 10));
		d.report(1, "{\"warning\":\"0\"}");
		d.report(2, "{\"switch\":true}");
		GasAlarmMainActivity screen = d.open(GasAlarmMainActivity.class);
		TextView name = (TextView) screen.findViewById(R.id.warn_name);
		TextView valve = (TextView) screen.findViewById(R.id.warn_text);
		assertTrue(waitFor(() -> "尚未检测到燃气泄漏".equals(name.getText().toString())));
		assertTrue(waitFor(() -> "长按关闭燃气阀".equals(valve.getText().toString())));
		assertTrue(waitFor(() -> d.lastIs(7, "curtime", null)));
		d.report(1, "{\"warning\":\"2\"}");
		assertTrue(waitFor(() -> "检测到严重燃气泄漏".equals(name.getText().toString())));
		DeviceScreens.opens(screen, R.id.timing_layout, GasAlarmLinkagesActivity.class);
		GasAlarmSetActivity settings = DeviceScreens.opens(screen, R.id.set, GasAlarmSetActivity.class);
		DeviceScreens.opens(settings, R.id.device_msg_layout, DeviceMessageActivity.class);
	}

	/**
	 * A valve-closing timer set on the timer page is kept as a time linkage in the cloud; the
	 * messages settings' timed-task page lists it and deletes it with its mode.
	 */
	@Test
	public void valveTimer() throws Exception {
		DeviceScreens d = new DeviceScreens(101100001, DeviceScreens.dps(1, 2, 3, 4, 6, 7, 8, 10));
		GasAlarmMainActivity screen = d.open(GasAlarmMainActivity.class);
		GasAlarmLinkagesActivity timers = DeviceScreens.opens(screen, R.id.timing_layout, GasAlarmLinkagesActivity.class);
		GasAlarmTimingReservationActivity timer = DeviceScreens.opens(timers, R.id.set, GasAlarmTimingReservationActivity.class);
		timer.findViewById(R.id.submit).performClick();
		assertTrue(waitFor(timer::isFinishing));
		String user = "{\"user_token\":\"" + d.token + "\"}", key = "anonymity_linkage:" + d.epId + ":time#";
		assertEquals(1, count("rule/rule_list", user, "desc", key));
		assertEquals(1, count("mode/mode_list", user, "mode_desc", "anonymity_mode_fun_heater"));
		MessageSettingsActivity settings = Robolectric.buildActivity(MessageSettingsActivity.class).setup().get();
		TimingLinkageManageActivity timed = DeviceScreens.opens(settings, R.id.timing_linkage_manage, TimingLinkageManageActivity.class);
		ListView list = (ListView) timed.findViewById(R.id.listView);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		// the row shows its key's task part; its swipe menu holds its delete button
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals("time", ((TextView) row.findViewById(R.id.task)).getText().toString());
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		CloudSession.await(() -> count("rule/rule_list", user, "desc", key) == 0
				&& count("mode/mode_list", user, "mode_desc", "anonymity_mode_fun_heater") == 0);
	}

	/** How many of the account's rules or modes (as the cloud lists them) have a field that starts so. */
	private static int count(String list, String user, String field, String prefix) throws Exception {
		JSONArray a = new JSONArray(StandIns.post(list, user));
		int n = 0;
		for (int i = 0; i < a.length(); i++) {
			n += a.getJSONObject(i).getString(field).startsWith(prefix) ? 1 : 0;
		}
		return n;
	}
}
