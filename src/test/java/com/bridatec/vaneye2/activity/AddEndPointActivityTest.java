package com.bridatec.vaneye2.activity;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

/** Adding an endpoint to a gateway found on the LAN (the stand-in's, on 127.0.0.1). */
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
        StandIns.start();
        String token = DeviceAddTests.signIn();
        DeviceAddTests.addLanGateway(token, gwId, appId, "客厅", "pwd123");
        // the endpoint, powered on near its gateway, waits to be added
        StandIns.post("standin/endpoint", "{\"pending\":true,\"access_id\":\"" + appId
                + "\",\"ep_id\":\"00158d0000abcdef\",\"ep_type\":10000002}");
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

        assertTrue(waitFor(add::isFinishing));
        // joined under the id the gateway knows (lower case), with the name given
        assertEquals("台灯", DeviceAddTests.status(appId, "00158d0000abcdef").getString("alias"));
        assertEquals("添加设备成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }
}
