/*
 * Feeds decoded QR results straight into CaptureActivity.handleDecode, with no camera involved.
 * When the code is a gateway's app id, the gateway is bound to the signed-in account and the
 * screen finishes. When the screen was started with an ep_type extra, the code is passed on to
 * AddEndPointActivity as epid instead. Each test sets a silent ringer first, so the decode
 * handling takes its vibrate-only path.
 */
package com.bridatec.vaneye2.activity;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding by QR code: the scan screen binds a gateway, or hands a device's code on. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Before
    public void setUp() {
        // a silent phone: the scan vibrates and does not beep
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    @Test
    public void aScannedGatewayCodeBindsTheGatewayToTheAccount() throws Exception {
        StandIns.start();
        String token = DeviceAddTests.signIn();
        // The random id is upper-case hex, but it is scanned lower case below, so the binding
        // check only passes if the scan's case is normalised to match.
        String appId = java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
        // StandIns only knows the gateway exists; it is not yet bound to the account, and the scan
        // has to do that.
        StandIns.post("standin/gateway", "{\"gw_id\":\"gw" + System.nanoTime() + "\",\"app_id\":\"" + appId + "\"}");

        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        scan.handleDecode(new Result(appId.toLowerCase(), null, null, BarcodeFormat.QR_CODE), null);

        assertTrue(scan.isFinishing());
        // Binding happens after the screen finishes, so the account's gateways are polled; an
        // exception from gatewaysOf counts as not yet bound, and the test keeps waiting.
        assertTrue(waitFor(() -> {
            try {
                return DeviceAddTests.gatewaysOf(token).contains(appId);
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void aScannedDeviceCodeOpensTheAddScreenWithIt() {
        // The ep_type extra marks this scan as being for a device, which sends the decoded text on
        // to the add screen.
        Intent start = new Intent().putExtra("ep_type", 12);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        scan.handleDecode(new Result("00158d0000abcdef", null, null, BarcodeFormat.QR_CODE), null);

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(AddEndPointActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("00158d0000abcdef", next.getStringExtra("epid"));
        assertTrue(scan.isFinishing());
    }
}
