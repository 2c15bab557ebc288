package com.bridatec.vaneye2.gasalarm;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;
import com.bridatec.vaneye2.activity.DeviceMessageActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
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

	/** A valve-closing timer set on the timer page is kept as a time linkage in the cloud. */
	@Test
	public void valveTimer() throws Exception {
		DeviceScreens d = new DeviceScreens(101100001, DeviceScreens.dps(1, 2, 3, 4, 6, 7, 8, 10));
		GasAlarmMainActivity screen = d.open(GasAlarmMainActivity.class);
		GasAlarmLinkagesActivity timers = DeviceScreens.opens(screen, R.id.timing_layout, GasAlarmLinkagesActivity.class);
		GasAlarmTimingReservationActivity timer = DeviceScreens.opens(timers, R.id.set, GasAlarmTimingReservationActivity.class);
		timer.findViewById(R.id.submit).performClick();
		assertTrue(waitFor(timer::isFinishing));
		JSONArray rules = new JSONArray(StandIns.post("rule/rule_list", "{\"user_token\":\"" + d.token + "\"}"));
		boolean kept = false;
		for (int i = 0; i < rules.length(); i++) {
			kept |= rules.getJSONObject(i).getString("desc").startsWith("anonymity_linkage:" + d.epId + ":time#");
		}
		assertTrue(kept);
	}
}
