package com.bridatec.vaneye2.vhostadd;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * A host added by Wi-Fi set-up: on the host's own hotspot the phone hands it the home network,
 * then finds it on the LAN and signs in to it.
 */
@RunWith(RobolectricTestRunner.class)
public class VHostObservationTest {

    /** The LAN scan outlives the test's application: stop it. */
    @After
    public void stopScan() {
        ScanerFunction.getInstance(RuntimeEnvironment.getApplication()).stopScan();
    }

    @Test
    public void theHostTakesTheHomeWifiAndIsSignedIn() throws Exception {
        String gwId = "GW" + System.nanoTime();
        StandIns.start();
        DeviceAddTests.signIn();
        // a host powered on, not yet on a Wi-Fi; its password the app's fallback
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + gwId + "\",\"app_id\":\"APP" + gwId + "\",\"ability\":3}");
        Application app = RuntimeEnvironment.getApplication();
        // the phone is on the host's hotspot
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The hotspot name is "VaneNet_" plus the gateway id, the same value passed as the "SSID"
        // extra below, so the screen sees the phone on this host's hotspot.
        shadowOf(info).setSSID("VaneNet_" + gwId);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        AppCoreTests.bindVaneyeService();

        Intent start = new Intent(app, VHostObservation_03_1.class).putExtra("ssid", "HomeNet").putExtra("pwd", "homepass1")
                .putExtra("SSID", "VaneNet_" + gwId).putExtra("isFirstGuide", false);
        VHostObservation_03_1 observe = Robolectric.buildActivity(VHostObservation_03_1.class, start).setup().get();
        // the host took the home network and restarts
        assertTrue(waitFor(() -> "主机重启中...".equals(ShadowToast.getTextOfLatestToast())));
        // The scan is started only after the restart toast, when the host is meant to be back on
        // the home LAN.
        ScanerFunction scaner = ScanerFunction.getInstance(app);
        // back on the LAN, it is searched for
        scaner.startGwScan();
        assertTrue(waitFor(observe::isFinishing));
        Intent next = shadowOf(observe).getNextStartedActivity();
        assertEquals(VHostConfigSuccess_04.class.getName(), next.getComponent().getClassName());
        assertEquals("APP" + gwId, next.getStringExtra("app_id"));
        assertEquals(gwId, next.getStringExtra("gw_id"));
    }
}
