/*
 * Upgrades a gateway's firmware from DeviceUpgradeActivity. The gateway is registered for LAN use
 * with version 1 and an offered version 2, bound to the account, heard by the scan, and given a
 * stored password. The test waits for the upgrade list to show the gateway, clicks its upgrade
 * button and confirms the dialog. It then polls the gateway's hello reply until that reply reports
 * version 2.
 */
package com.bridatec.vaneye2.activity;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;
import com.bridatec.vaneye2.sp.GatewayPwdSP;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Upgrading a gateway's firmware: the gateway offers a newer version, the user installs it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUpgradeActivityTest {

    /** The LAN scan the screen starts outlives the test's application: stop it. */
    @After
    public void stopScan() {
        ScanerFunction.getInstance(RuntimeEnvironment.getApplication()).stopScan();
    }

    @Test
    public void theGatewayInstallsItsNewFirmware() throws Exception {
        String gwId = "gw" + System.nanoTime();
        String appId = "APP" + gwId;
        StandIns.start();
        String token = DeviceAddTests.signIn();
        DeviceAddTests.addLanGateway(token, gwId, appId, "客厅", "pwd123");
        // the gateway runs version 1; version 2 waits
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + gwId + "\",\"app_id\":\"" + appId + "\",\"alias\":\"客厅\","
                + "\"password\":\"pwd123\",\"ability\":3,\"version\":\"1\",\"new_version\":\"2\"}");
        UserFunction users = UserFunction.getInstance(RuntimeEnvironment.getApplication());
        users.queryUserAccessId();
        assertTrue(waitFor(() -> users.getGatewayByGwId(gwId) != null));
        AppCoreTests.bindVaneyeService();
        ScanerFunction scaner = ScanerFunction.getInstance(RuntimeEnvironment.getApplication());
        scaner.startGwScan();
        assertTrue(waitFor(() -> scaner.getGatewayBroadcast(gwId) != null));
        GatewayPwdSP.getInstance(RuntimeEnvironment.getApplication()).setPwd(gwId, "pwd123");

        DeviceUpgradeActivity upgrade = Robolectric.buildActivity(DeviceUpgradeActivity.class).setup().get();
        ListView gateways = upgrade.findViewById(R.id.upgrade_gw_list_view);
        // The list fills once the gateway is found, so the test waits for exactly one row.
        assertTrue(waitFor(() -> gateways.getAdapter().getCount() == 1));
        // The button is clicked on a view freshly inflated for row 0, not on the one the ListView
        // shows.
        gateways.getAdapter().getView(0, null, gateways).findViewById(R.id.gw_upgrade_btn).performClick();
        // The confirmation dialog may appear after the click returns, so the test waits until it
        // exists and is showing.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        // hello talks to the gateway with its password; exceptions during the install count as not
        // finished, and polling stops once version reads 2.
        assertTrue(waitFor(() -> {
            try {
                return "2".equals(DeviceAddTests.hello(gwId, "pwd123").optString("version"));
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
