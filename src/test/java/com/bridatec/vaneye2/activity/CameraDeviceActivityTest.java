/*
 * Checks that the camera list shows only camera endpoints and opens live view. A gateway holding
 * one camera-typed and one other endpoint is bound to the account. After EPointFunction has loaded
 * both endpoints, CameraDeviceActivity must list just the camera. Clicking it must start
 * PlayGlActivity with the camera's ep_id and app_id, and must also set the static
 * SystemValue.deviceId.
 */
package com.bridatec.vaneye2.activity;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.camera.wsdk.PlayGlActivity;
import com.bridatec.vaneye2.camera.wsdk.SystemValue;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.deviceadd.DeviceAddTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera list: the account's cameras, each opening its live view. */
@RunWith(RobolectricTestRunner.class)
public class CameraDeviceActivityTest {

    @Test
    public void theAccountsCameraIsListedAndOpensItsLiveView() throws Exception {
        StandIns.start();
        String token = DeviceAddTests.signIn();
        // Here the gateway's gw_id and app_id are the same value, unique per run.
        String appId = "CAMGW" + System.nanoTime();
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + appId + "\",\"app_id\":\"" + appId + "\"}");
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + appId + "\",\"ep_id\":\"vstc123456abcde\",\"ep_type\":10090003,\"alias\":\"门口\"}");
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + appId + "\",\"ep_id\":\"00158d0000000001\",\"ep_type\":10000002,\"alias\":\"灯\"}");
        // The gateway is bound to the account through gw/add_gw with the token from signIn and
        // empty meta_datas.
        StandIns.post("gw/add_gw", "{\"user_token\":\"" + token + "\",\"gw_list\":[{\"app_id\":\"" + appId + "\",\"meta_datas\":\"\"}]}");
        EPointFunction points = EPointFunction.getInstance(RuntimeEnvironment.getApplication());
        points.queryEPointList(appId);
        // Waiting for both endpoints, and not just one, means the count of 1 asserted below comes
        // from filtering by type rather than from a list still loading.
        assertTrue(waitFor(() -> points.getEPointListByAppId(appId).size() == 2));

        CameraDeviceActivity cameras = Robolectric.buildActivity(CameraDeviceActivity.class).setup().get();
        ListView list = cameras.findViewById(R.id.camera_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("门口", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // The click uses position 0 and id 0, with a view freshly inflated from the adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent play = shadowOf(cameras).getNextStartedActivity();
        assertEquals(PlayGlActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vstc123456abcde", play.getStringExtra("ep_id"));
        assertEquals(appId, play.getStringExtra("app_id"));
        // deviceId is a static field, so this reads state the click left behind for the live view.
        assertEquals("vstc123456abcde", SystemValue.deviceId);
    }
}
