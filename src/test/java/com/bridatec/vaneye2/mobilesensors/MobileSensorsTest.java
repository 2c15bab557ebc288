package com.bridatec.vaneye2.mobilesensors;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileSensorsTest {

	private static boolean armed(DeviceScreens d) {
		try {
			JSONArray rules = new JSONArray(StandIns.post("rule/rule_list", "{\"user_token\":\"" + d.token + "\",\"source_type\":\"1\"}"));
			for (int i = 0; i < rules.length(); i++) {
				if (rules.getJSONObject(i).getString("desc").contains("anonymity_linkage:" + d.epId + ":1")) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/** Arming the sensor keeps its movement linkage in the cloud; a movement it reports then shows the alarm. */
	@Test
	public void armedSensorShowsMovement() throws Exception {
		DeviceScreens d = new DeviceScreens(10180000, DeviceScreens.dps(1, 2));
		MobileSensorsMainActivity screen = d.open(MobileSensorsMainActivity.class);
		ToggleButton arm = (ToggleButton) screen.findViewById(R.id.bfBtn);
		assertTrue(waitFor(arm::isClickable));
		arm.performClick();
		assertTrue(waitFor(() -> armed(d)));

		d.report(1, "{\"move\":1}");
		assertTrue(waitFor(() -> "设备感应到震动或位移".equals(((TextView) screen.findViewById(R.id.alarmDesc)).getText().toString())));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.alarmReset).getVisibility());
	}

	/** Once the arming is kept, the toggle takes taps again, so the sensor can be disarmed. */
	@Test
	public void armedSensorCanBeDisarmed() throws Exception {
		DeviceScreens d = new DeviceScreens(10180000, DeviceScreens.dps(1, 2));
		MobileSensorsMainActivity screen = d.open(MobileSensorsMainActivity.class);
		ToggleButton arm = (ToggleButton) screen.findViewById(R.id.bfBtn);
		assertTrue(waitFor(arm::isClickable));
		arm.performClick();
		assertTrue(waitFor(() -> armed(d)));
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
		assertTrue(waitFor(() -> armed(d)));
		assertFalse(DeviceScreens.opens(set, R.id.history_message, MobileSensorsMessageActivity.class).isFinishing());
	}
}
