/*
 * Adds a device by typed serial number, starting from the home screen's add path with 10040000.
 * The scanner's SN button opens EndPointSNActivity and finishes the scanner. An empty field only
 * shows an error toast. A typed serial starts AddEndPointActivity for a result, carrying the
 * serial as epid and the type. A RESULT_OK coming back then finishes the SN screen with RESULT_OK.
 */
package com.bridatec.vaneye2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.Android.ZBar4Android.ZBarScanActivity;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Adding a device (a curtain) by its serial number, from the scanner that the home screen's "+" opens. */
@RunWith(RobolectricTestRunner.class)
public class EndPointSNActivityTest {

    @Test
    public void aTypedSerialNumberGoesToTheAddScreenAndItsSuccessComesBack() throws Exception {
        StandIns.start();
        DeviceAddTests.signIn();
        AppCoreTests.bindVaneyeService();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ZBarScanActivity scan = DeviceAddTests.addFromHome(home, 10040000, ZBarScanActivity.class);
        // open clicks the given view on the scanner and returns the EndPointSNActivity that click
        // started.
        EndPointSNActivity sn = DeviceAddTests.open(scan, scan.findViewById(R.id.btn_sn_add), EndPointSNActivity.class);
        assertTrue(scan.isFinishing());

        sn.findViewById(R.id.action).performClick();
        assertEquals("错误：请输入设备序列号", ShadowToast.getTextOfLatestToast());
        // The empty-field check stops before any intent is sent, so nothing is recorded as
        // started.
        assertNull(shadowOf(sn).getNextStartedActivity());

        ((EditText) sn.findViewById(R.id.device_sn)).setText("00158d0000abcdef");
        sn.findViewById(R.id.action).performClick();
        // The add screen is started for a result so that its outcome comes back here; a plain
        // start would be recorded elsewhere and would be null here.
        ShadowActivity.IntentForResult add = shadowOf(sn).getNextStartedActivityForResult();
        assertEquals(AddEndPointActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals("00158d0000abcdef", add.intent.getStringExtra("epid"));
        // The type given on the home screen's add path travels through the scanner and the SN
        // screen unchanged.
        assertEquals(10040000, add.intent.getIntExtra("ep_type", 0));

        // This plays the add screen's RESULT_OK back into the SN screen, which must then finish
        // and pass RESULT_OK up to its own caller.
        shadowOf(sn).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
        assertTrue(sn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sn).getResultCode());
    }
}
