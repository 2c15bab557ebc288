package com.bridatec.vaneye2.deviceadd;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.sp.AccountSP;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the device-adding screens: a signed-in account and the gateways the cloud
 * stand-in keeps for it.
 */
public final class DeviceAddTests {

    private DeviceAddTests() {
    }

    /** Registers and signs in a new account, as the login screen leaves it; returns its token. */
    public static String signIn() throws Exception {
        AppCoreTests.freshProcess();
        String mobile = AppCoreTests.newMobile();
        AppCoreTests.register(mobile, "secret1");
        String token = new JSONObject(StandIns.post("user/login",
                "{\"user_mobile_num\":\"" + mobile + "\",\"user_passwd\":\"secret1\"}")).getString("user_token");
        AccountSP.getInstance(RuntimeEnvironment.getApplication()).putPhone(mobile);
        AccountSP.getInstance(RuntimeEnvironment.getApplication()).putToken(token);
        UserFunction.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        return token;
    }

    /** The app ids of the gateways the account has on the cloud stand-in. */
    public static String gatewaysOf(String token) throws Exception {
        String reply = StandIns.post("gw/search_gw", "{\"user_token\":\"" + token + "\"}");
        StringBuilder ids = new StringBuilder();
        JSONArray list = reply.trim().startsWith("[") ? new JSONArray(reply) : new JSONObject(reply).optJSONArray("gw_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            ids.append(list.getJSONObject(i).getString("app_id")).append(' ');
        }
        return ids.toString().trim();
    }
}
