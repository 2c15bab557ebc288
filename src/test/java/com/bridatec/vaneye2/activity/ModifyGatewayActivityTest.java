/*
 * Renames a gateway and changes its password through ModifyGatewayActivity. The gateway is
 * registered for LAN use, bound to the account, heard by the scan, and its current password is
 * stored. The screen gets the gateway's ids, alias, password and version as extras, and saving
 * must update four things. The gateway must now carry the new alias and accept the new password.
 * The app's stored password must change, and the cloud search must show the new name.
 */
package com.bridatec.vaneye2.activity;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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

/** Renaming a gateway: the gateway takes the new name and password, the account keeps the name. */
@RunWith(RobolectricTestRunner.class)
public class ModifyGatewayActivityTest {

    /** The LAN scan started by the app's service outlives the test's application: stop it. */
    @After
    public void stopScan() {
        ScanerFunction.getInstance(RuntimeEnvironment.getApplication()).stopScan();
    }

    @Test
    public void aGatewayIsRenamedOnTheGatewayAndInTheAccount() throws Exception {
        String gwId = "gw" + System.nanoTime();
        String appId = "APP" + gwId;
        StandIns.start();
        String token = DeviceAddTests.signIn();
        DeviceAddTests.addLanGateway(token, gwId, appId, "客厅", "pwd123");
        UserFunction users = UserFunction.getInstance(RuntimeEnvironment.getApplication());
        users.queryUserAccessId();
        assertTrue(waitFor(() -> users.getGatewayByGwId(gwId) != null));
        AppCoreTests.bindVaneyeService();
        ScanerFunction scaner = ScanerFunction.getInstance(RuntimeEnvironment.getApplication());
        scaner.startGwScan();
        assertTrue(waitFor(() -> scaner.getGatewayBroadcast(gwId) != null));
        // the password the app kept when it first reached the gateway
        GatewayPwdSP.getInstance(RuntimeEnvironment.getApplication()).setPwd(gwId, "pwd123");

        // The extras describe the gateway as it is now; the screen edits the alias and password
        // starting from these values.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ModifyGatewayActivity.class)
                .putExtra("gw_id", gwId).putExtra("app_id", appId).putExtra("gw_alias", "客厅")
                .putExtra("gw_pwd", "pwd123").putExtra("gw_version", "1");
        ModifyGatewayActivity modify = Robolectric.buildActivity(ModifyGatewayActivity.class, start).setup().get();
        ((EditText) modify.findViewById(R.id.dev_name)).setText("书房");
        ((EditText) modify.findViewById(R.id.dev_psw)).setText("newpwd9");
        modify.findViewById(R.id.save).performClick();

        // The save talks to the gateway and the cloud, so the test waits for the screen to finish
        // before checking the results.
        assertTrue(waitFor(modify::isFinishing));
        assertEquals("书房", DeviceAddTests.status(appId, "").getString("alias"));
        // hello is called with the new password, so a non-null reply shows the gateway now accepts
        // it.
        assertNotNull(DeviceAddTests.hello(gwId, "newpwd9"));
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // The app's stored password must follow the change, or the app's later LAN calls to this
        // gateway would use the old one.
        assertEquals("newpwd9", GatewayPwdSP.getInstance(RuntimeEnvironment.getApplication()).getPwd(gwId));
        String onCloud = StandIns.post("gw/search_gw", "{\"user_token\":\"" + token + "\"}");
        // The response is the assertion message, so a failure prints what the cloud returned.
        assertTrue(onCloud, onCloud.contains("书房"));
    }
}
