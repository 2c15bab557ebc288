/*
 * Checks that the gas meter screen converts the raw balance and reading reported by a simulated
 * meter into yuan and cubic metres. It also follows a later balance report and opens the alarm
 * settings screen from its settings button.
 */
package com.bridatec.vaneye2.gasmeter;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;
import com.bridatec.vaneye2.gasalarm.GasAlarmSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GasMeterMainActivityTest {

	/**
	 * The meter's balance (ten-thousandths of a yuan) and reading (thousandths of a cubic metre)
	 * are shown in yuan and cubic metres; the settings page opens from the screen.
	 */
	@Test
	public void balanceAndReading() throws Exception {
		// The third argument carries the account and meter numbers alongside the device type and
		// its nineteen data points.
		DeviceScreens d = new DeviceScreens(111200001, DeviceScreens.dps(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19),
				"{\"userNo\":\"000001\",\"meterNo\":\"201710271604\"}");
		d.report(1, "{\"meterBalanceAmt\":123400}");
		d.report(5, "{\"meterReading\":12345}");
		GasMeterMainActivity screen = d.open(GasMeterMainActivity.class);
		TextView balance = (TextView) screen.findViewById(R.id.meter_balance_amt);
		TextView reading = (TextView) screen.findViewById(R.id.gas_consumption);
		// Worked numbers: 123400 / 10000 = 12.34 yuan and 12345 / 1000 = 12.345 cubic metres. Both
		// must show before the wait succeeds.
		assertTrue(waitFor(() -> "12.34".equals(balance.getText().toString()) && "12.345".equals(reading.getText().toString())));
		d.report(1, "{\"meterBalanceAmt\":5000}");
		// 5000 / 10000 = 0.5, which is shown with two decimals as 0.50.
		assertTrue(waitFor(() -> "0.50".equals(balance.getText().toString())));
		screen.findViewById(R.id.set).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(GasAlarmSetActivity.class.getName(), next.getComponent().getClassName());
		// Building the settings screen from the captured intent checks that it can start with what
		// the main screen put in it.
		Robolectric.buildActivity(GasAlarmSetActivity.class, next).setup();
	}
}
