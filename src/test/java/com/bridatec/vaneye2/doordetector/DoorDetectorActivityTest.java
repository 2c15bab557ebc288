/*
 * Checks the door detector screen through DeviceScreens. With alarm reported false, the notice
 * reads its off text. One tap turns it on, and the cloud must then keep two linkage rules under
 * "1". The message button must start DoorDetectorMsgActivity, which is then built to see that it
 * starts.
 */
package com.bridatec.vaneye2.doordetector;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.gas.DeviceScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoorDetectorActivityTest {

	/**
	 * Turning the door notice on keeps two linkages in the cloud, one for the door opened and one
	 * for it closed. The message page opens from the screen.
	 */
	@Test
	public void noticeKeptInCloud() throws Exception {
		DeviceScreens d = new DeviceScreens(10080000, DeviceScreens.dps(1));
		// The report is made before the screen opens, so the screen's first state is the off one.
		d.report(1, "{\"alarm\":false}");
		DoorDetectorActivity screen = d.open(DoorDetectorActivity.class);
		TextView notice = (TextView) screen.findViewById(R.id.doordetector_notice_desc_en);
		assertTrue(waitFor(() -> "已关闭".equals(notice.getText().toString())));
		screen.findViewById(R.id.doordetector_notice_btn).performClick();
		// The button is waited on until clickable again, so the on text is read after the send has
		// come back.
		assertTrue(waitFor(() -> screen.findViewById(R.id.doordetector_notice_btn).isClickable()));
		assertEquals("已开启", notice.getText().toString());
		// the button is usable again once the first of the two has come back
		assertTrue(waitFor(() -> d.rules("1") == 2));
		screen.findViewById(R.id.doordetector_message_btn).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DoorDetectorMsgActivity.class.getName(), next.getComponent().getClassName());
		// Only building through setup is checked; a throw there fails the test.
		Robolectric.buildActivity(DoorDetectorMsgActivity.class, next).setup();
	}
}
