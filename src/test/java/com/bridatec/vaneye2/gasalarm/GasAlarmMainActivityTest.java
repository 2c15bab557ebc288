/*
 * Robolectric tests of the gas alarm screens. Each starts from a fresh DeviceScreens account with
 * the same eight data points. They check the warning and valve texts and the time sent to the
 * device, and that opening the screen twice keeps one reminder linkage of each kind. They also
 * check that a valve timer becomes a rule plus a mode, which the messages settings page lists and
 * deletes, and that the timer's wheels keep what they show. The private helpers read StandIns'
 * rule and mode lists: count matches a field by prefix, kept parses the time out of a timer rule's
 * description, and shown reads the wheels' middle rows.
 */
package com.bridatec.vaneye2.gasalarm;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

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
		// A null value checks only that a curtime key reached data point 7, whatever time it
		// holds.
		assertTrue(waitFor(() -> d.lastIs(7, "curtime", null)));
		d.report(1, "{\"warning\":\"2\"}");
		assertTrue(waitFor(() -> "检测到严重燃气泄漏".equals(name.getText().toString())));
		DeviceScreens.opens(screen, R.id.timing_layout, GasAlarmLinkagesActivity.class);
		GasAlarmSetActivity settings = DeviceScreens.opens(screen, R.id.set, GasAlarmSetActivity.class);
		DeviceScreens.opens(settings, R.id.device_msg_layout, DeviceMessageActivity.class);
	}

	/** The alarm's maintain and help reminders stay one each when the screen is opened again. */
	@Test
	public void remindersNotDoubled() throws Exception {
		DeviceScreens d = new DeviceScreens(101100001, DeviceScreens.dps(1, 2, 3, 4, 6, 7, 8, 10));
		GasAlarmMainActivity screen = d.open(GasAlarmMainActivity.class);
		// A second instance of the screen, built from the same Intent, runs its setup once more,
		// as when the user opens it again.
		Robolectric.buildActivity(GasAlarmMainActivity.class, screen.getIntent()).setup();
		com.bridatec.vaneye2.GroupCDevices.settle();
		String user = "{\"user_token\":\"" + d.token + "\"}", key = "anonymity_linkage:" + d.epId;
		// count matches by prefix, so after both openings exactly one MAINTAIN rule and one HELP
		// rule may exist for this endpoint.
		assertEquals(1, count("rule/rule_list", user, "desc", key + ":MAINTAIN"));
		assertEquals(1, count("rule/rule_list", user, "desc", key + ":HELP"));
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
		// Submitted with the wheels untouched, so the timer takes whatever time they opened on.
		timer.findViewById(R.id.submit).performClick();
		assertTrue(waitFor(timer::isFinishing));
		String user = "{\"user_token\":\"" + d.token + "\"}", key = "anonymity_linkage:" + d.epId + ":time#";
		assertEquals(1, count("rule/rule_list", user, "desc", key));
		// The timer also leaves one mode whose description starts with anonymity_mode_fun_heater.
		assertEquals(1, count("mode/mode_list", user, "mode_desc", "anonymity_mode_fun_heater"));
		MessageSettingsActivity settings = Robolectric.buildActivity(MessageSettingsActivity.class).setup().get();
		TimingLinkageManageActivity timed = DeviceScreens.opens(settings, R.id.timing_linkage_manage, TimingLinkageManageActivity.class);
		ListView list = (ListView) timed.findViewById(R.id.listView);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		// the row shows its key's task part; its swipe menu holds its delete button
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals("time", ((TextView) row.findViewById(R.id.task)).getText().toString());
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		// The click on the row's first child's first child deletes the timer. Both the rule and
		// the mode must then be gone from the cloud lists.
		CloudSession.await(() -> count("rule/rule_list", user, "desc", key) == 0
				&& count("mode/mode_list", user, "mode_desc", "anonymity_mode_fun_heater") == 0);
	}

	/**
	 * The timer's wheels open on the time now, and the timer keeps what they show: saved
	 * untouched, and opened again from the list with only the hour turned two rows.
	 */
	@Test
	public void timerKeepsWhatTheWheelsShow() throws Exception {
		DeviceScreens d = new DeviceScreens(101100001, DeviceScreens.dps(1, 2, 3, 4, 6, 7, 8, 10));
		GasAlarmMainActivity screen = d.open(GasAlarmMainActivity.class);
		GasAlarmLinkagesActivity timers = DeviceScreens.opens(screen, R.id.timing_layout, GasAlarmLinkagesActivity.class);
		// Read before the timer opens. If the minute turns during the open, the wheels show the
		// later time, which is why two values are accepted below.
		String before = new SimpleDateFormat("HH:mm").format(new Date());
		GasAlarmTimingReservationActivity timer = DeviceScreens.opens(timers, R.id.set, GasAlarmTimingReservationActivity.class);
		String shown = shown(timer);
		assertTrue(shown, shown.equals(before) || shown.equals(new SimpleDateFormat("HH:mm").format(new Date())));
		timer.findViewById(R.id.submit).performClick();
		assertTrue(waitFor(timer::isFinishing));
		// The rule kept in the cloud must hold exactly the time the wheels showed when submitted.
		assertEquals(shown, kept(d.token));

		timers = DeviceScreens.opens(screen, R.id.timing_layout, GasAlarmLinkagesActivity.class);
		ListView list = (ListView) timers.findViewById(R.id.listView);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		// Clicking the listed timer starts the timer screen again for that rule; its Intent is
		// read from the application shadow.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		timer = Robolectric.buildActivity(GasAlarmTimingReservationActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		assertEquals(shown, shown(timer));
		// a finger drags the hour wheel up by two rows and lets go
		View hour = timer.findViewById(R.id.hour);
		int[] at = new int[2];
		hour.getLocationInWindow(at);
		// The touch point is at mid-width and 70% down the hour wheel. One row is a fifth of the
		// wheel's height, with child 2 as the middle row.
		float x = at[0] + hour.getWidth() / 2f, y = at[1] + hour.getHeight() * 0.7f, row = hour.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		// Eleven events 30 ms apart: a down, then ten moves each rising row / 5, ending 10 × row /
		// 5 = 2 rows up. The looper advances 30 ms after each event, so the wheel sees the same
		// timing.
		for (int i = 0; i <= 10; i++) {
			timer.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i,
					i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y - row * i / 5, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		}
		// The finger stays still for 300 ms before the up event, which is sent at the final
		// position two rows up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		timer.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - row * 2, 0));
		// Two seconds of looper time let any scroll or settle work posted by the release finish
		// before the wheel is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The expected time adds two to the hour and wraps past midnight: 09:05 becomes 11:05 and
		// 23:40 becomes 01:40.
		String turned = String.format("%02d", (Integer.parseInt(shown.substring(0, 2)) + 2) % 24) + shown.substring(2);
		assertEquals(turned, shown(timer));
		timer.findViewById(R.id.submit).performClick();
		// A final copy is needed because timer is reassigned and so can't be captured by the
		// lambda.
		GasAlarmTimingReservationActivity edited = timer;
		assertTrue(waitFor(edited::isFinishing));
		assertEquals(turned, kept(d.token));
	}

	/** The hour and minute in the middle rows of the timer's wheels, as drawn. */
	private static String shown(GasAlarmTimingReservationActivity timer) {
		// Idles first, so pending layout and scroll work are applied before the children are read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup hour = (ViewGroup) timer.findViewById(R.id.hour), minute = (ViewGroup) timer.findViewById(R.id.minute);
		return ((TextView) hour.getChildAt(2)).getText() + ":" + ((TextView) minute.getChildAt(2)).getText();
	}

	/** The time of the account's gas valve timer, as the cloud keeps it. */
	private static String kept(String token) throws Exception {
		JSONArray rules = new JSONArray(StandIns.post("rule/rule_list", "{\"user_token\":\"" + token + "\"}"));
		for (int i = 0; i < rules.length(); i++) {
			String desc = rules.getJSONObject(i).getString("desc");
			if (desc.contains(":time#")) {
				// A timer rule's description carries JSON after its first #. For hourStart 7 and
				// minuteStart 5 this returns "07:05". The first matching rule wins.
				JSONObject time = new JSONObject(desc.substring(desc.indexOf('#') + 1));
				return String.format("%02d:%02d", time.getInt("hourStart"), time.getInt("minuteStart"));
			}
		}
		// Null when the account has no rule with ":time#" in its description, which fails the
		// caller's equality check.
		return null;
	}

	/** How many of the account's rules or modes (as the cloud lists them) have a field that starts so. */
	private static int count(String list, String user, String field, String prefix) throws Exception {
		JSONArray a = new JSONArray(StandIns.post(list, user));
		int n = 0;
		for (int i = 0; i < a.length(); i++) {
			// Uses startsWith on the given field, unlike DeviceScreens.rules, which uses contains
			// on desc.
			n += a.getJSONObject(i).getString(field).startsWith(prefix) ? 1 : 0;
		}
		return n;
	}
}
