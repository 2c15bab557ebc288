/*
 * Opens the fan heater's control screen through DeviceScreens with three data points reported
 * beforehand, and checks the state line built from them. It then presses a control, waits for
 * StandIns to keep the new light value, and waits for the state line to gain the extra text. Last,
 * it checks which screens the timing and settings buttons start.
 */
package com.bridatec.vaneye2.funheater;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;
import com.bridatec.vaneye2.aircleaner.AirCleanerSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunHeaterMainActivityTest {

	/** The heater's state line reads the fan and its speed; the light is switched on. */
	@Test
	public void lightOn() throws Exception {
		DeviceScreens d = new DeviceScreens(110200001, DeviceScreens.dps(1, 2, 3, 4));
		d.report(1, "{\"fan\":true}");
		d.report(2, "{\"mode\":2}");
		d.report(4, "{\"light\":false}");
		FunHeaterMainActivity screen = d.open(FunHeaterMainActivity.class);
		TextView state = (TextView) screen.findViewById(R.id.state);
		// waitFor is needed because the reported values reach the screen after open has returned.
		assertTrue(waitFor(() -> "风暖  风速二档  ".equals(state.getText().toString())));
		screen.findViewById(R.id.mode2).performClick();
		assertTrue(waitFor(() -> d.lastIs(4, "light", "true")));
		assertTrue(waitFor(() -> "风暖  风速二档  照明  ".equals(state.getText().toString())));
		DeviceScreens.opens(screen, R.id.timing, FunFeaterTimingReservationActivity.class);
		DeviceScreens.opens(screen, R.id.set, AirCleanerSetActivity.class);
	}
}
