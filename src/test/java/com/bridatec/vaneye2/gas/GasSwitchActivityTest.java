/*
 * Opens the gas valve screen with data point 1 reported on, then closes and reopens the valve with
 * the radio buttons. Each step is checked twice: first that StandIns keeps the new valve boolean
 * on data point 1, then that the state view's background drawable follows. Data point 4 is
 * declared with mode r and is never reported here.
 */
package com.bridatec.vaneye2.gas;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GasSwitchActivityTest {

	/**
	 * The valve shows the device's state; closing it publishes the valve off, which comes back to the screen;
	 * with the valve reported closed, "open" publishes the valve on, which the stand-in keeps and the screen shows.
	 */
	@Test
	public void valveControl() throws Exception {
		DeviceScreens d = new DeviceScreens(10110000, "[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_desc\":\"valve\"},"
				+ "{\"dp_id\":4,\"dp_type\":\"object\",\"dp_mode\":\"r\",\"dp_desc\":\"alarm\"}]");
		d.report(1, "{\"valve\":true}");
		GasSwitchActivity screen = d.open(GasSwitchActivity.class);
		RadioButton open = (RadioButton) screen.findViewById(R.id.ep_gas_open);
		RadioButton close = (RadioButton) screen.findViewById(R.id.ep_gas_close);
		assertTrue(waitFor(open::isChecked));
		// Lets the screen's first reads come back again before the first click, as open already
		// does once.
		GroupCDevices.settle();
		close.performClick();
		assertTrue(waitFor(() -> {
			try {
				// last throws while no value is kept yet; the catch turns that into false so
				// waitFor keeps polling.
				return !d.last(1).getBoolean("valve");
			} catch (Exception e) {
				return false;
			}
		}));
		View state = screen.findViewById(R.id.ep_gas_sw_state);
		// getCreatedFromResId tells which drawable resource the background was made from, so the
		// off and on images can be told apart.
		assertTrue(waitFor(() -> shadowOf(state.getBackground()).getCreatedFromResId() == R.drawable.door_detector_off));
		open.performClick();
		assertTrue(waitFor(() -> {
			try {
				return d.last(1).getBoolean("valve");
			} catch (Exception e) {
				return false;
			}
		}));
		assertTrue(waitFor(() -> shadowOf(state.getBackground()).getCreatedFromResId() == R.drawable.door_detector_on));
		assertTrue(open.isChecked() && !close.isChecked());
	}
}
