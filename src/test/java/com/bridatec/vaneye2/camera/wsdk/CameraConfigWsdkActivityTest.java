/*
 * Walks a camera's Wi-Fi set-up. The test signs in and registers a gateway whose gw_id and app_id
 * are the same camera id. It gives the shadow WifiManager a connection named "HomeNet", binds the
 * service and starts the ScanerFunction scan, then builds CameraConfigWsdkActivity and expects the
 * SSID field prefilled. After the password is typed and the scan button clicked, it polls the
 * popup's count while stepping the main looper, then advances 40 seconds and expects CameraCheck
 * started with isCamera true.
 */
package com.bridatec.vaneye2.camera.wsdk;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;
import com.bridatec.vaneye2.vhostadd.camera.CameraCheck;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** A camera's Wi-Fi set-up: the phone's network is handed to the camera, which then is checked. */
@RunWith(RobolectricTestRunner.class)
public class CameraConfigWsdkActivityTest {

    /** The scan started here outlives the test's application: stop it. */
    @After
    public void stopScan() {
        // The same getInstance call the test used reaches the scanner, which would otherwise keep
        // running into later tests.
        ScanerFunction.getInstance(RuntimeEnvironment.getApplication()).stopScan();
    }

    @Test
    public void theCameraTakesThePhonesWifiAndIsChecked() throws Exception {
        StandIns.start();
        DeviceAddTests.signIn();
        // a camera powered on, not yet on a Wi-Fi, on 127.0.0.1
        String camId = "VSTC" + System.nanoTime();
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + camId + "\",\"app_id\":\"" + camId + "\"}");
        Application app = RuntimeEnvironment.getApplication();
        // The connection info is set before the activity is built, since its SSID field is
        // asserted right after setup.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        AppCoreTests.bindVaneyeService();
        ScanerFunction scaner = ScanerFunction.getInstance(app);
        scaner.startScan(60000);
        // The broadcast reports Wi-Fi as enabled; waitFor then polls until the scanner reports it.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertTrue(waitFor(scaner::isWfiEnable));

        Intent start = new Intent(app, CameraConfigWsdkActivity.class).putExtra("TITLE_NAME", "摄像头配置");
        CameraConfigWsdkActivity config = Robolectric.buildActivity(CameraConfigWsdkActivity.class, start).setup().get();
        assertEquals("HomeNet", ((EditText) config.findViewById(R.id.camera_ssid_input)).getText().toString());
        ((EditText) config.findViewById(R.id.camera_code_input)).setText("homepass1");
        config.findViewById(R.id.camera_scan).performClick();

        // The latest popup is the one the scan click just opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TextView count = popup.getContentView().findViewById(R.id.camera_count);
        // the count of cameras that took the network, shown as the seconds tick
        assertTrue(waitFor(() -> {
            // Scheduled main-looper tasks only run when idled, so each poll advances 100 ms to let
            // the count update.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The count is compared with its padding, " 1 ".
            return " 1 ".equals(count.getText().toString());
        }));
        // Forty seconds of looper time lets the set-up run on until the activity starts the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        Intent check = shadowOf(config).getNextStartedActivity();
        assertEquals(CameraCheck.class.getName(), check.getComponent().getClassName());
        // With a default of false, a missing extra fails the check.
        assertTrue(check.getBooleanExtra("isCamera", false));
    }
}
