/*
 * Checks the gas alarm screen against a simulated device: two reports are queued before the screen
 * opens, the screen's texts are polled until they match, the time the screen wrote to the device
 * is checked, and a later report must change the shown level.
 */
package com.bridatec.vaneye2.gasalarmsy;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GasAlarmSyMainActivityTest {

	/**
	 * The screen sends the device the current time, shows the reported level and follows the
	 * device's next report.
	 */
	@Test
	public void levelShownAndTimeSent() throws Exception {
		// Reports on data points 1 and 2 are queued before open, so the screen's first state
		// already reflects level 0 and a switch that is on.
		DeviceScreens d = new DeviceScreens(101100004, DeviceScreens.dps(1, 2, 3, 4, 5, 6, 7, 9, 13));
		d.report(1, "{\"warning\":\"0\"}");
		d.report(2, "{\"switch\":true}");
		GasAlarmSyMainActivity screen = d.open(GasAlarmSyMainActivity.class);
		TextView name = (TextView) screen.findViewById(R.id.warn_name);
		TextView valve = (TextView) screen.findViewById(R.id.warn_text);
		assertTrue(waitFor(() -> "尚未检测到燃气泄漏".equals(name.getText().toString())));
		assertTrue(waitFor(() -> "长按关闭燃气阀".equals(valve.getText().toString())));
		// Data point 6 must be the one that last received a curtime field from the screen.
		assertTrue(waitFor(() -> d.lastIs(6, "curtime", null)));
		d.report(1, "{\"warning\":\"2\"}");
		assertTrue(waitFor(() -> "检测到严重燃气泄漏".equals(name.getText().toString())));
	}
}
