package com.seltalin.omnicfg;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;
import com.bridatec.vaneye2.utils.SharedPreferencesHelper;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgReceiver;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * A gateway added by one-key Wi-Fi set-up: the commands go to the device as hidden SSIDs (no
 * packet is sent here) and it answers in scan results; on the home network it is then found on
 * 127.0.0.1 and added to the account.
 */
@RunWith(RobolectricTestRunner.class)
public class OmniCfgTest {
    private String mac = String.format("%012x", System.nanoTime() & 0xffffffffffffL);
    private WifiManager wifi;
    private long stamp = 1000;
    private ActivityController<?> controller;

    /** The sender's mDNS search and the LAN scan outlive the test's application: stop them. */
    @After
    public void stop() {
        if (controller != null) {
            controller.destroy();
        }
        ScanerFunction.getInstance(RuntimeEnvironment.getApplication()).stopScan();
    }

    @Test
    public void theDeviceTakesTheHomeWifiAndIsAddedToTheAccount() throws Exception {
        String token = signedInOnHomeWifi();
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(OmniCfg.class).setup();
        OmniCfg screen = (OmniCfg) controller.get();

        screen.findViewById(R.id.btnSearchOmni).performClick();
        deviceAnswers(0);
        ListView list = screen.findViewById(R.id.lvOmniResult);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // the device's nonce for the key exchange
        deviceAnswers(0, 0x12, 0x34, 0x56, 0x78);

        AlertDialog wifiDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("HomeNet", ((EditText) wifiDialog.findViewById(R.id.etSsid)).getText().toString());
        ((EditText) wifiDialog.findViewById(R.id.etPwd)).setText("homepass1");
        wifiDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // each chunk of the Wi-Fi, then the apply command
        for (int i = 0; i < 10 && !ShadowToast.showedToast("配置成功, 正在将主机添加到服务器..."); i++) {
            deviceAnswers(0);
        }
        assertTrue(ShadowToast.showedToast("配置成功, 正在将主机添加到服务器..."));

        // on the home network the gateway, named by the device's MAC, answers on 127.0.0.1
        gatewayAnswersAndIsAdded(app, token);
    }

    @Test
    public void aSecondSearchShowsTheDeviceThatAnswersIt() throws Exception {
        phoneOnHomeWifi();
        AppCoreTests.bindVaneyeService();
        controller = Robolectric.buildActivity(OmniCfg.class).setup();
        OmniCfg screen = (OmniCfg) controller.get();
        ListView list = screen.findViewById(R.id.lvOmniResult);
        screen.findViewById(R.id.btnSearchOmni).performClick();
        deviceAnswers(0);
        // another device, alone, answers the next search
        mac = String.format("%012x", (Long.parseLong(mac, 16) + 1) & 0xffffffffffffL);
        screen.findViewById(R.id.btnSearchOmni).performClick();
        deviceAnswers(0);
        String shown = ((TextView) list.getChildAt(0).findViewById(R.id.tvMac)).getText().toString();
        assertEquals(((OmniCfgReceiver) list.getAdapter().getItem(0)).getDeviceMac(), shown);
    }

    @Test
    public void theSearchListsTheDeviceThatAnswersTheProbe() throws Exception {
        phoneOnHomeWifi();
        ActivityController<OmniSearchVaneActivity> search = Robolectric.buildActivity(OmniSearchVaneActivity.class).setup();
        controller = search;
        deviceAnswers(0);
        // the search's five seconds are over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ListView list = search.get().findViewById(R.id.lvDevices);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.get().findViewById(R.id.llSearchResultLayout).getVisibility());
    }

    @Test
    public void theConfigScreenAddsTheChosenDeviceWhenItsGatewayAnswers() throws Exception {
        String token = signedInOnHomeWifi();
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(OmniConfigActivity.class,
                new Intent(app, OmniConfigActivity.class).putExtra("OMNI_MAC", mac)).setup();

        gatewayAnswersAndIsAdded(app, token);
    }

    @Test
    public void theConfigScreenTakesTheChosenDeviceThroughProvisioning() throws Exception {
        phoneOnHomeWifi();
        SharedPreferencesHelper.getInstance().saveData("LAST_WIFI_SSID", "HomeNet");
        SharedPreferencesHelper.getInstance().saveData("LAST_WIFI_PASSWORD", "homepass1");
        AppCoreTests.bindVaneyeService();
        ActivityController<OmniConfigActivity> config = Robolectric.buildActivity(OmniConfigActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OmniConfigActivity.class).putExtra("OMNI_MAC", mac)).setup();
        controller = config;
        // the probe, then the device's nonce for the key exchange
        deviceAnswers(0);
        deviceAnswers(0, 0x12, 0x34, 0x56, 0x78);
        // each chunk of the Wi-Fi, then the apply command
        TextView state = config.get().findViewById(R.id.tvConfigStateDesc);
        String adding = config.get().getString(R.string.omni_step3_add_desc);
        for (int i = 0; i < 10 && !adding.equals(state.getText().toString()); i++) {
            deviceAnswers(0);
        }
        assertEquals(adding, state.getText().toString());
    }

    /** Signs in, puts the located phone on the home Wi-Fi and binds the service; the token. */
    private String signedInOnHomeWifi() throws Exception {
        StandIns.start();
        String token = DeviceAddTests.signIn();
        phoneOnHomeWifi();
        AppCoreTests.phoneKnowsWhereItIs();
        AppCoreTests.bindVaneyeService();
        return token;
    }

    /** The phone is on the home Wi-Fi, with this machine's address */
    private void phoneOnHomeWifi() throws Exception {
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        // the phone's address is this machine's, so the sender's mDNS search stays on the loopback
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * The device answers the command the sender has configured last: an access point "OMNI"+MAC
     * whose BSSID carries the command's sequence number, success and the data.
     */
    private void deviceAnswers(int... data) {
        // the sender starts its scans at least a second apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String sent = null;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (c.SSID.replace("\"", "").startsWith("OMNI")) {
                sent = c.SSID.replace("\"", "");
            }
        }
        int seq = Integer.parseInt(sent.substring(4, 6), 16) / 4;
        StringBuilder bssid = new StringBuilder(String.format("%02x", (seq << 2) | 2));
        for (int i = 0; i < 5; i++) {
            bssid.append(String.format(":%02x", i < data.length ? data[i] : 0));
        }
        ScanResult r = new ScanResult();
        r.SSID = "OMNI" + mac;
        r.BSSID = bssid.toString();
        r.timestamp = stamp++;
        shadowOf(wifi).setScanResults(new Reply(r));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gateway, named by the device's MAC, answers the scan and ends up in the account. */
    private void gatewayAnswersAndIsAdded(Application app, String token) throws Exception {
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + mac + "\",\"app_id\":\"APP" + mac + "\",\"ability\":3}");
        ScanerFunction.getInstance(app).startGwScan();
        assertTrue(waitFor(() -> {
            try {
                return DeviceAddTests.gatewaysOf(token).contains("APP" + mac);
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /**
     * One scan's results. Robolectric's startScan re-delivers the last results when they are not
     * empty; this list reports itself empty to that check, so each answer is delivered once.
     */
    private static class Reply extends ArrayList<ScanResult> {
        Reply(ScanResult r) {
            add(r);
        }

        @Override
        public boolean isEmpty() {
            return true;
        }
    }
}
