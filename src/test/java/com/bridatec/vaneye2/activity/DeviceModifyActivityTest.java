/*
 * Renames a Wi-Fi device that is bound to the account as its own gateway. Its meta_datas carry a
 * gw_id and an alias. DeviceModifyActivity is opened with the app id and confirmed with a new
 * name. The test then waits for the name to appear in two places: first in the cloud's gateway
 * search, then in UserFunction's cached meta data.
 */
package com.bridatec.vaneye2.activity;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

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

/** Renaming a device of the account (a Wi-Fi device is a gateway of its own): the account keeps the name. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModifyActivityTest {

    @Test
    public void aDeviceIsRenamedInTheAccount() throws Exception {
        String gwId = "gw" + System.nanoTime();
        String appId = "APP" + gwId;
        StandIns.start();
        String token = DeviceAddTests.signIn();
        // meta_datas is a JSON document carried as a string inside the JSON body, so its quotes
        // are escaped twice.
        StandIns.post("gw/add_gw", "{\"user_token\":\"" + token + "\",\"gw_list\":[{\"app_id\":\"" + appId
                + "\",\"meta_datas\":\"{\\\"gw_id\\\":\\\"" + gwId + "\\\",\\\"gw_alias\\\":\\\"净化器\\\"}\"}]}");
        UserFunction users = UserFunction.getInstance(RuntimeEnvironment.getApplication());
        users.queryUserAccessId();
        assertTrue(waitFor(() -> users.getGatewayByGwId(gwId) != null));
        AppCoreTests.bindVaneyeService();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), DeviceModifyActivity.class).putExtra("app_id", appId);
        DeviceModifyActivity modify = Robolectric.buildActivity(DeviceModifyActivity.class, start).setup().get();
        ((EditText) modify.findViewById(R.id.dev_name)).setText("卧室净化器");
        modify.findViewById(R.id.confirm).performClick();

        // The cloud's gw/search_gw answer is polled for the new name; an IOException counts as not
        // yet, so a failed request is retried.
        assertTrue(waitFor(() -> {
            try {
                return StandIns.post("gw/search_gw", "{\"user_token\":\"" + token + "\"}").contains("卧室净化器");
            } catch (java.io.IOException e) {
                return false;
            }
        }));
        // The cached alias can update after the cloud does, so it gets its own wait.
        assertTrue(waitFor(() -> users.getGatewayMetaDatasByGwId(gwId).getGw_alias().equals("卧室净化器")));
    }
}
