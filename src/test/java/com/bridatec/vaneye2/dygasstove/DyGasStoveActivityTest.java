/*
 * Checks the DY gas stove screen through DeviceScreens. With the left burner reported lit, the
 * screen must ask for its timers on data point 15. A tap on the left switch must show a confirm
 * dialog, and confirming must send LClose on data point 3.
 */
package com.bridatec.vaneye2.dygasstove;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DyGasStoveActivityTest {

	/** The screen asks the stove for its timers; closing a lit burner, once confirmed, is sent. */
	@Test
	public void closeLeftBurner() throws Exception {
		DeviceScreens d = new DeviceScreens(111100022, DeviceScreens.dps(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15));
		d.report(1, "{\"Lpower\":true}");
		DyGasStoveActivity screen = d.open(DyGasStoveActivity.class);
		// The timer request must be seen before the burner tap, which opens the close
		// confirmation.
		assertTrue(waitFor(() -> d.lastIs(15, "TrTime", null)));
		// The tap is repeated on each poll until a showing dialog appears, so a tap made before
		// the screen responds does not fail the test.
		assertTrue(waitFor(() -> {
			screen.findViewById(R.id.leftswitch_img).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		}));
		// The ok button belongs to the latest dialog, the one the loop above waited for.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(waitFor(() -> d.lastIs(3, "LClose", null)));
	}
}
