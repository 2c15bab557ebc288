/*
 * Two Robolectric tests of device screens. The first signs in against StandIns, adds a gateway to
 * the account, waits until UserFunction has loaded it, and opens DeviceModifyActivity for its app
 * id. It then types a new name and confirms, and polls both the server's gateway search and the
 * local cache until each shows the new alias. The second sets the connected network and the scan
 * results through Robolectric shadows, opens WifiConfigActivity, and sends the Wi-Fi-enabled and
 * scan-results broadcasts. It then expects the network list to hold the one scanned network.
 */
package com.bridatec.vaneye2.activity;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

/** Renaming a device of the account (a Wi-Fi device is a gateway of its own): the account keeps the name. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModifyActivityTest {

    @Test
    public void aDeviceIsRenamedInTheAccount() throws Exception {
        // The nanoTime suffix gives each run a fresh gateway id, and the app id is built from it.
        String gwId = "gw" + System.nanoTime();
        String appId = "APP" + gwId;
        StandIns.start();
        String token = DeviceAddTests.signIn();
        // meta_datas is a JSON string inside the JSON body, so its quotes are escaped twice. It
        // starts with the alias 净化器.
        StandIns.post("gw/add_gw", "{\"user_token\":\"" + token + "\",\"gw_list\":[{\"app_id\":\"" + appId
                + "\",\"meta_datas\":\"{\\\"gw_id\\\":\\\"" + gwId + "\\\",\\\"gw_alias\\\":\\\"净化器\\\"}\"}]}");
        UserFunction users = UserFunction.getInstance(RuntimeEnvironment.getApplication());
        // Loads the account's gateways, then waits until the new gateway is in the cache that the
        // screen reads.
        users.queryUserAccessId();
        assertTrue(waitFor(() -> users.getGatewayByGwId(gwId) != null));
        AppCoreTests.bindVaneyeService();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), DeviceModifyActivity.class).putExtra("app_id", appId);
        // setup drives the activity through create, start and resume, so its views can be found.
        DeviceModifyActivity modify = Robolectric.buildActivity(DeviceModifyActivity.class, start).setup().get();
        ((EditText) modify.findViewById(R.id.dev_name)).setText("卧室净化器");
        modify.findViewById(R.id.confirm).performClick();

        // Polls the server's search until the new name appears. An IOException counts as not yet.
        assertTrue(waitFor(() -> {
            try {
                return StandIns.post("gw/search_gw", "{\"user_token\":\"" + token + "\"}").contains("卧室净化器");
            } catch (java.io.IOException e) {
                return false;
            }
        }));
        // The app's own copy of the gateway's metadata must show the new alias as well.
        assertTrue(waitFor(() -> users.getGatewayMetaDatasByGwId(gwId).getGw_alias().equals("卧室净化器")));
    }

    /** On the home Wi-Fi, a scan lists the devices' own networks on the Wi-Fi set-up screen. */
    @Test
    public void aScanListsTheDevicesNetworks() throws Exception {
        AppCoreTests.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The phone is connected to HomeNet.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        // One open network ([ESS] only), which the screen should list.
        ScanResult device = new ScanResult();
        device.SSID = "VaneNet01";
        device.capabilities = "[ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(device));
        AppCoreTests.bindVaneyeService();
        WifiConfigActivity screen = Robolectric.buildActivity(WifiConfigActivity.class,
                new Intent(app, WifiConfigActivity.class).putExtra("DEV_COUNT", 0)).setup().get();

        // Wi-Fi enabled is broadcast first, then the scan results. Idling the main looper delivers
        // them.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // One row, for the one scanned network.
        assertEquals(1, ((ListView) screen.findViewById(R.id.netList)).getAdapter().getCount());
    }
}
