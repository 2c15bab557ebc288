/*
 * Checks the electric curtain screen through DeviceScreens. A reported motor mode checks the stop
 * radio button. Tapping down must send mode "1" on data point 7 and leave only down checked. The
 * set button must open the curtain's settings screen.
 */
package com.bridatec.vaneye2.electriccurtain;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElectricCurtainMainActivityTest {

	/** The motor's reported state is shown; "down" is sent and shown. */
	@Test
	public void motorDown() throws Exception {
		DeviceScreens d = new DeviceScreens(100600002, DeviceScreens.dps(1, 2, 3, 4, 7, 9, 11));
		ElectricCurtainMainActivity screen = d.open(ElectricCurtainMainActivity.class);
		RadioButton stop = (RadioButton) screen.findViewById(R.id.ec_stop);
		RadioButton down = (RadioButton) screen.findViewById(R.id.ec_down);
		// The report comes after opening, so it reaches the screen as a live change rather than as
		// its opening state.
		d.report(7, "{\"mode\":2}");
		assertTrue(waitFor(stop::isChecked));
		down.performClick();
		assertTrue(waitFor(() -> d.lastIs(7, "mode", "1")));
		// There is no wait here: the radio states are read at once, after the send was seen.
		assertTrue(down.isChecked() && !stop.isChecked());
		DeviceScreens.opens(screen, R.id.set, ElectricCurtainSetActivity.class);
	}
}
