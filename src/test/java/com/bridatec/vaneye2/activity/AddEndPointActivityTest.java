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
import com.bridatec.vaneye2.deviceadd.LanGateway;
import com.bridatec.vaneye2.sp.GatewayPwdSP;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Adding an endpoint to a gateway found on the LAN. */
@RunWith(RobolectricTestRunner.class)
public class AddEndPointActivityTest {

    /** The LAN scan started by the app's service outlives the test's application: stop it. */
    @After
    public void stopScan() {
        ScanerFunction.getInstance(RuntimeEnvironment.getApplication()).stopScan();
    }

    @Test
    public void theEndpointIsAddedThroughTheGateway() throws Exception {
        String gwId = "gw" + System.nanoTime();
        String appId = "APP" + gwId;
        try (LanGateway gateway = new LanGateway(gwId, appId, "客厅", "pwd123")) {
            StandIns.start();
            String token = DeviceAddTests.signIn();
            StandIns.post("gw/add_gw", "{\"user_token\":\"" + token + "\",\"gw_list\":[{\"app_id\":\"" + appId
                    + "\",\"meta_datas\":\"{\\\"gw_id\\\":\\\"" + gwId + "\\\",\\\"gw_alias\\\":\\\"客厅\\\"}\"}]}");
            UserFunction users = UserFunction.getInstance(RuntimeEnvironment.getApplication());
            users.queryUserAccessId();
            assertTrue(waitFor(() -> users.getGatewayByGwId(gwId) != null));
            AppCoreTests.bindVaneyeService();
            ScanerFunction scaner = ScanerFunction.getInstance(RuntimeEnvironment.getApplication());
            scaner.startGwScan();
            assertTrue(waitFor(() -> scaner.getGatewayBroadcast(gwId) != null));
            GatewayPwdSP.getInstance(RuntimeEnvironment.getApplication()).setPwd(gwId, "pwd123");

            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            AddEndPointActivity.startAddEndPointActivity(caller, "00158D0000ABCDEF", 0, 10000002);
            Intent start = shadowOf(caller).getNextStartedActivity();
            AddEndPointActivity add = Robolectric.buildActivity(AddEndPointActivity.class, start).setup().get();
            ((EditText) add.findViewById(R.id.endpoint_name)).setText("台灯");
            add.findViewById(R.id.action).performClick();

            assertTrue(waitFor(() -> gateway.asked("endpoint/add") != null && add.isFinishing()));
            String asked = gateway.asked("endpoint/add");
            assertTrue(asked, asked.contains("\"ep_id\":\"00158d0000abcdef\"") && asked.contains("台灯"));
            assertNotNull(gateway.asked("hello"));
            assertEquals("添加设备成功", ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        }
    }
}
