/*
 * Opens the bathroom heater screen with a temperature reported on data point 2 and mode 4 on data
 * point 9. It checks the temperature label and that mode 4 leaves the second mode button checked.
 * Clicking the first button must make StandIns keep mode 3 on data point 9 and leave only that
 * button checked.
 */
package com.bridatec.vaneye2.funheaterpt;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunHeaterPTMainActivityTest {

	/** The bathroom heater shows the room's temperature; the heating mode is sent and shown. */
	@Test
	public void heatingMode() throws Exception {
		DeviceScreens d = new DeviceScreens(110200012, DeviceScreens.dps(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
		d.report(2, "{\"temp\":23}");
		d.report(9, "{\"mode\":4}");
		FunHeaterPTMainActivity screen = d.open(FunHeaterPTMainActivity.class);
		TextView temp = (TextView) screen.findViewById(R.id.temp_textView);
		RadioButton heat = (RadioButton) screen.findViewById(R.id.mode0);
		RadioButton air = (RadioButton) screen.findViewById(R.id.mode1);
		assertTrue(waitFor(() -> "温度23℃".equals(temp.getText().toString()) && air.isChecked()));
		heat.performClick();
		assertTrue(waitFor(() -> d.lastIs(9, "mode", "3")));
		assertTrue(heat.isChecked() && !air.isChecked());
	}
}
