/*
 * Checks the DY water heater screens through DeviceScreens. The first test seeds power, mode and
 * set temperature, steps the temperature up and walks settings to the device message page. The
 * second test checks that the cleaning reminder exists as exactly one linkage rule. It must show
 * checked in settings, and it must stay single once pending work has settled.
 */
package com.bridatec.vaneye2.dywaterheater;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;
import com.bridatec.vaneye2.activity.DeviceMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DyWaterHeaterActivityTest {

	/** The heater's set temperature is shown; one step up sends the next degree. */
	@Test
	public void temperatureUp() throws Exception {
		DeviceScreens d = new DeviceScreens(111100013, DeviceScreens.dps(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
		d.report(1, "{\"power\":true}");
		d.report(2, "{\"mode\":\"0\"}");
		// With 40 seeded, one step up must send "41" as a string and then show 41.
		d.report(3, "{\"settmp\":40}");
		DyWaterHeaterActivity screen = d.open(DyWaterHeaterActivity.class);
		TextView temp = (TextView) screen.findViewById(R.id.temperature_txt);
		assertTrue(waitFor(() -> "40".equals(temp.getText().toString())));
		screen.findViewById(R.id.max_img).performClick();
		assertTrue(waitFor(() -> d.lastIs(3, "settmp", "41")));
		assertTrue(waitFor(() -> "41".equals(temp.getText().toString())));
		// Opening settings and then the message page checks both navigations start the expected
		// classes.
		DyWaterHeaterSetActivity settings = DeviceScreens.opens(screen, R.id.set, DyWaterHeaterSetActivity.class);
		DeviceScreens.opens(settings, R.id.device_msg_layout, DeviceMessageActivity.class);
	}

	/** The heater's cleaning reminder shows on in its settings and stays one linkage. */
	@Test
	public void cleaningReminderKeptOnce() throws Exception {
		DeviceScreens d = new DeviceScreens(111100013, DeviceScreens.dps(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
		DyWaterHeaterActivity screen = d.open(DyWaterHeaterActivity.class);
		// The rule exists once the main screen is open, before settings is visited.
		assertTrue(waitFor(() -> d.rules("DY_cleaning") == 1));
		DyWaterHeaterSetActivity settings = DeviceScreens.opens(screen, R.id.set, DyWaterHeaterSetActivity.class);
		CompoundButton cleaning = (CompoundButton) settings.findViewById(R.id.cleaning_btn);
		assertTrue(waitFor(cleaning::isChecked));
		// Pending work is settled first, so a second rule added by the settings screen would be
		// counted.
		GroupCDevices.settle();
		assertEquals(1, d.rules("DY_cleaning"));
	}
}
