/*
 * Follows the same flow as the other gas alarm screen's test, for the carbon monoxide alarm, and
 * adds navigation. The timing row opens linkages, the settings button opens settings, and the
 * settings screen's device message row opens the device messages.
 */
package com.bridatec.vaneye2.hwcoalarm;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;
import com.bridatec.vaneye2.gasalarm.GasAlarmSetActivity;
import com.bridatec.vaneye2.gasalarm.GasAlarmLinkagesActivity;
import com.bridatec.vaneye2.activity.DeviceMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HWCoAlarmActivityTest {

	/**
	 * The screen sends the device the current time, shows the reported level and follows the
	 * device's next report.
	 */
	@Test
	public void levelShownAndTimeSent() throws Exception {
		// Here data point 5 is absent and 8 and 10 are present. The screen's time goes to data
		// point 7 instead of 6.
		DeviceScreens d = new DeviceScreens(101000001, DeviceScreens.dps(1, 2, 3, 4, 6, 7, 8, 10));
		d.report(1, "{\"warning\":\"0\"}");
		d.report(2, "{\"switch\":true}");
		HWCoAlarmActivity screen = d.open(HWCoAlarmActivity.class);
		TextView name = (TextView) screen.findViewById(R.id.warn_name);
		TextView valve = (TextView) screen.findViewById(R.id.warn_text);
		assertTrue(waitFor(() -> "尚未检测到一氧化碳超标".equals(name.getText().toString())));
		assertTrue(waitFor(() -> "长按关闭燃气阀".equals(valve.getText().toString())));
		assertTrue(waitFor(() -> d.lastIs(7, "curtime", null)));
		d.report(1, "{\"warning\":\"2\"}");
		assertTrue(waitFor(() -> "检测到一氧化碳严重超标".equals(name.getText().toString())));
		// Each opens call returns the screen it led to, so the settings screen returned here is
		// where the next click starts.
		DeviceScreens.opens(screen, R.id.timing_layout, GasAlarmLinkagesActivity.class);
		GasAlarmSetActivity settings = DeviceScreens.opens(screen, R.id.set, GasAlarmSetActivity.class);
		DeviceScreens.opens(settings, R.id.device_msg_layout, DeviceMessageActivity.class);
	}
}
