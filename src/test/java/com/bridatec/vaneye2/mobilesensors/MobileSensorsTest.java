package com.bridatec.vaneye2.mobilesensors;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileSensorsTest {

	/** Opens the sensor's screen and arms it; the cloud then keeps its movement linkage. */
	private static MobileSensorsMainActivity armed(DeviceScreens d) {
		MobileSensorsMainActivity screen = d.open(MobileSensorsMainActivity.class);
		ToggleButton arm = (ToggleButton) screen.findViewById(R.id.bfBtn);
		assertTrue(waitFor(arm::isClickable));
		arm.performClick();
		assertTrue(waitFor(() -> d.rules("1") > 0));
		return screen;
	}

	/** Arming the sensor keeps its movement linkage in the cloud; a movement it reports then shows the alarm. */
	@Test
	public void armedSensorShowsMovement() throws Exception {
		DeviceScreens d = new DeviceScreens(10180000, DeviceScreens.dps(1, 2));
		MobileSensorsMainActivity screen = armed(d);

		d.report(1, "{\"move\":1}");
		assertTrue(waitFor(() -> "设备感应到震动或位移".equals(((TextView) screen.findViewById(R.id.alarmDesc)).getText().toString())));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.alarmReset).getVisibility());
	}

	/** Once the arming is kept, the toggle takes taps again, so the sensor can be disarmed. */
	@Test
	public void armedSensorCanBeDisarmed() throws Exception {
		DeviceScreens d = new DeviceScreens(10180000, DeviceScreens.dps(1, 2));
		ToggleButton arm = (ToggleButton) armed(d).findViewById(R.id.bfBtn);
		assertTrue(waitFor(arm::isClickable));
	}

	/** The settings page opens from the screen; its movement notice is kept in the cloud, and the history opens from it. */
	@Test
	public void settingsKeepTheMovementNotice() throws Exception {
		DeviceScreens d = new DeviceScreens(10180000, DeviceScreens.dps(1, 2));
		MobileSensorsMainActivity screen = d.open(MobileSensorsMainActivity.class);
		MobileSensorsSetActivity set = DeviceScreens.opens(screen, R.id.set, MobileSensorsSetActivity.class);
		assertEquals("设备设置", ((TextView) set.findViewById(R.id.title)).getText().toString());
		set.findViewById(R.id.msg_push_toggle_button).performClick();
		assertTrue(waitFor(() -> d.rules("1") > 0));
		assertFalse(DeviceScreens.opens(set, R.id.history_message, MobileSensorsMessageActivity.class).isFinishing());
	}

	/** Switched on and then off again, the movement notice leaves no linkage in the cloud. */
	@Test
	public void movementNoticeSwitchesOffAgain() throws Exception {
		DeviceScreens d = new DeviceScreens(10180000, DeviceScreens.dps(1, 2));
		MobileSensorsSetActivity set = DeviceScreens.opens(d.open(MobileSensorsMainActivity.class), R.id.set, MobileSensorsSetActivity.class);
		set.findViewById(R.id.msg_push_toggle_button).performClick();
		assertTrue(waitFor(() -> d.rules("1") > 0));
		GroupCDevices.settle();
		set.findViewById(R.id.msg_push_toggle_button).performClick();
		assertTrue(waitFor(() -> d.rules("1") == 0));
	}
}
