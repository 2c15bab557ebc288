package com.bridatec.vaneye2.doordetector;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoorDetectorActivityTest {

	/** How many of the door notice's linkages the cloud keeps for the sensor. */
	private static int kept(DeviceScreens d) {
		try {
			JSONArray rules = new JSONArray(StandIns.post("rule/rule_list", "{\"user_token\":\"" + d.token + "\",\"source_type\":\"1\"}"));
			int kept = 0;
			for (int i = 0; i < rules.length(); i++) {
				if (("anonymity_linkage:" + d.epId + ":1").equals(rules.getJSONObject(i).getString("desc"))) {
					kept++;
				}
			}
			return kept;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Turning the door notice on keeps two linkages in the cloud, one for the door opened and one
	 * for it closed. The message page opens from the screen.
	 */
	@Test
	public void noticeKeptInCloud() throws Exception {
		DeviceScreens d = new DeviceScreens(10080000, DeviceScreens.dps(1));
		d.report(1, "{\"alarm\":false}");
		DoorDetectorActivity screen = d.open(DoorDetectorActivity.class);
		TextView notice = (TextView) screen.findViewById(R.id.doordetector_notice_desc_en);
		assertTrue(waitFor(() -> "已关闭".equals(notice.getText().toString())));
		screen.findViewById(R.id.doordetector_notice_btn).performClick();
		assertTrue(waitFor(() -> screen.findViewById(R.id.doordetector_notice_btn).isClickable()));
		assertEquals("已开启", notice.getText().toString());
		// the button is usable again once the first of the two has come back
		assertTrue(waitFor(() -> kept(d) == 2));
		screen.findViewById(R.id.doordetector_message_btn).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DoorDetectorMsgActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(DoorDetectorMsgActivity.class, next).setup();
	}
}
