package com.bridatec.vaneye2.vhostadd;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;
import com.bridatec.vaneye2.gasalarm.GpsLocation;
import com.bridatec.vaneye2.vanemanager.VaneManagerFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's set-up steps from the home screen's "+": the host check, the phone's Wi-Fi check, the
 * host search on the LAN, then its name, after which it is on the account.
 */
@RunWith(RobolectricTestRunner.class)
public class VHostSetUpTest {

    /** The LAN scan outlives the test's application: stop it. */
    @After
    public void stopScan() {
        ScanerFunction.getInstance(RuntimeEnvironment.getApplication()).stopScan();
    }

    @Test
    public void aHostFoundOnTheLanIsNamedAndAddedWithNoPositionKnown() throws Exception {
        String gwId = "GW" + System.nanoTime();
        StandIns.start();
        String token = DeviceAddTests.signIn();
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + gwId + "\",\"app_id\":\"APP" + gwId + "\",\"ability\":3}");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        // A -50 dBm signal together with a network name, unlike the -127 dBm of the no-Wi-Fi test,
        // so the Wi-Fi check shows HomeNet and lets the user on.
        shadowOf(info).setRssi(-50);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        AppCoreTests.bindVaneyeService();
        // The precondition in the test's name: no stored position, so the host is added without
        // one.
        assertNull(GpsLocation.lastKnown(RuntimeEnvironment.getApplication()));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        VHostDeviceCheck_01 check = DeviceAddTests.addFromHome(home, 10, VHostDeviceCheck_01.class);
        VHostNetCheck_02 net = DeviceAddTests.open(check, check.findViewById(R.id.device_nextBtn), VHostNetCheck_02.class);
        assertEquals("HomeNet", ((TextView) net.findViewById(R.id.wifiName)).getText().toString());
        VHostFengjiCheck_03 search = DeviceAddTests.open(net, net.findViewById(R.id.nextBtn), VHostFengjiCheck_03.class);
        ScanerFunction.getInstance(RuntimeEnvironment.getApplication()).startGwScan();
        // the hosts on the LAN, by name (the stand-in's alias is its id)
        ListView hosts = search.findViewById(R.id.vhostListView);
        // A one-element array lets the polling lambda hand the matched row out; each poll rebuilds
        // every row, and the last row showing gwId wins.
        View[] row = new View[1];
        assertTrue(waitFor(() -> {
            for (int i = 0; i < hosts.getAdapter().getCount(); i++) {
                View r = hosts.getAdapter().getView(i, null, hosts);
                if (gwId.equals(((TextView) r.findViewById(R.id.vhostName)).getText().toString())) {
                    row[0] = r;
                }
            }
            return row[0] != null;
        }));
        row[0].performClick();
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity to build the naming screen.
        assertTrue(waitFor(() -> shadowOf(search).peekNextStartedActivity() != null));
        VHostConfigSuccess_04 name = Robolectric.buildActivity(VHostConfigSuccess_04.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        ((EditText) name.findViewById(R.id.dev_name)).setText("客厅主机");
        ((EditText) name.findViewById(R.id.dev_psw)).setText("homepass1");
        ((EditText) name.findViewById(R.id.dev_psw_ag)).setText("homepass1");
        // The password and its repeat match, so the form is submitted rather than refused.
        name.findViewById(R.id.nextBtn).performClick();

        assertTrue(waitFor(name::isFinishing));
        assertEquals("APP" + gwId, DeviceAddTests.gatewaysOf(token));
        ExpandableListView mine = VaneManagerFragmentTest.open().findViewById(R.id.vane_manager_listView);
        // Polled because the manager list fills asynchronously; one group carrying the typed name
        // shows the name reached the account.
        assertTrue(waitFor(() -> mine.getExpandableListAdapter().getGroupCount() == 1 && "客厅主机".equals(((TextView) mine
                .getExpandableListAdapter().getGroupView(0, false, null, mine).findViewById(R.id.gw_name)).getText().toString())));
    }

    /** A phone on no Wi-Fi (no network name, the placeholder -127 dBm) is not offered the next step. */
    @Test
    public void aPhoneOnNoWifiIsNotLetPastTheWifiCheck() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // No SSID is set and the signal is -127 dBm, which the screen must treat as no Wi-Fi.
        shadowOf(info).setRssi(-127);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);

        VHostDeviceCheck_01 check = Robolectric.buildActivity(VHostDeviceCheck_01.class).setup().get();
        VHostNetCheck_02 net = DeviceAddTests.open(check, check.findViewById(R.id.device_nextBtn), VHostNetCheck_02.class);
        assertEquals("无WiFi信号", ((TextView) net.findViewById(R.id.wifiName)).getText().toString());
        // GONE rather than disabled, so no button leads on to the search step.
        assertEquals(View.GONE, net.findViewById(R.id.nextBtn).getVisibility());
    }
}
