package com.bridatec.vaneye2.vhostadd.camera;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;
import com.bridatec.vaneye2.sp.GatewayPwdSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Adding a camera found on the network to the account: the camera the account held under its old
 * access id is deleted, and it is added under the one it now reports, with the name and password
 * the user gave.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraInfoModifyTest {

    @Test
    public void theCameraReplacesItsOldEntryInTheAccount() throws Exception {
        String camId = "VSTC" + System.nanoTime();
        String oldAppId = "OLD" + camId;
        String appId = "APP" + camId;
        StandIns.start();
        String token = DeviceAddTests.signIn();
        // meta_datas is itself a JSON string, hence the doubly escaped quotes; it carries the
        // camera's gw_id, which ties the old entry to the camera.
        StandIns.post("gw/add_gw", "{\"user_token\":\"" + token + "\",\"gw_list\":[{\"app_id\":\"" + oldAppId
                + "\",\"meta_datas\":\"{\\\"gw_id\\\":\\\"" + camId + "\\\",\\\"gw_alias\\\":\\\"门口\\\"}\"}]}");
        UserFunction users = UserFunction.getInstance(RuntimeEnvironment.getApplication());
        users.queryUserAccessId();
        // The gateway is looked up by gw_id, so the test waits until the refresh has landed before
        // opening the screen.
        assertTrue(waitFor(() -> users.getGatewayByGwId(camId) != null));
        AppCoreTests.bindVaneyeService();
        AppCoreTests.phoneKnowsWhereItIs();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), CameraInfoModify.class)
                .putExtra("gw_id", camId).putExtra("app_id", appId).putExtra("gw_alias", "门口")
                .putExtra("gw_pwd", "campwd88").putExtra("ep_type", 10090000).putExtra("isFirstGuide", false);
        CameraInfoModify modify = Robolectric.buildActivity(CameraInfoModify.class, start).setup().get();
        // the user names the camera and gives its password anew
        ((EditText) modify.findViewById(R.id.dev_name)).setText("客厅");
        ((EditText) modify.findViewById(R.id.dev_psw)).setText("newpwd99");
        modify.findViewById(R.id.ok).performClick();

        assertTrue(waitFor(modify::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        String onCloud = DeviceAddTests.gatewaysOf(token);
        // The list text is the failure message, so a failed check shows what the account held.
        assertTrue(onCloud, onCloud.contains(appId));
        assertFalse(onCloud, onCloud.contains(oldAppId));
        assertTrue(StandIns.post("gw/search_gw", "{\"user_token\":\"" + token + "\"}").contains("客厅"));
        // The stored password is the one typed, not the gw_pwd extra.
        assertEquals("newpwd99", GatewayPwdSP.getInstance(RuntimeEnvironment.getApplication()).getPwd(camId));
    }
}
