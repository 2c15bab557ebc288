/*
 * Shared steps for device-adding tests. They sign up and sign in an account, and walk from the
 * home screen's add button through the catalogue to a set-up screen. They also read and seed the
 * gateways the cloud keeps through StandIns requests. hello() reaches a gateway directly over UDP
 * on loopback with a single CoAP request. Callers usually call signIn first and pass its token to
 * the other helpers.
 */
package com.bridatec.vaneye2.deviceadd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bridatec.configsdk.coap.CoapMessage;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.sp.AccountSP;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the device-adding screens: a signed-in account and the gateways the cloud
 * stand-in keeps for it.
 */
public final class DeviceAddTests {

    /**
     * Only static helpers; no instances.
     */
    private DeviceAddTests() {
    }

    /** Registers and signs in a new account, as the login screen leaves it; returns its token. */
    public static String signIn() throws Exception {
        // A fresh process is started before registering, so no earlier test's account or token is
        // still held.
        AppCoreTests.freshProcess();
        String mobile = AppCoreTests.newMobile();
        AppCoreTests.register(mobile, "secret1");
        // The token comes from the cloud's login reply. It is then written to AccountSP and
        // UserFunction, so screens opened afterwards find a signed-in user without the login
        // screen.
        String token = new JSONObject(StandIns.post("user/login",
                "{\"user_mobile_num\":\"" + mobile + "\",\"user_passwd\":\"secret1\"}")).getString("user_token");
        AccountSP.getInstance(RuntimeEnvironment.getApplication()).putPhone(mobile);
        AccountSP.getInstance(RuntimeEnvironment.getApplication()).putToken(token);
        UserFunction.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        return token;
    }

    /** Taps a view of a screen and opens the screen that it starts, which must be of this class. */
    public static <T extends Activity> T open(Activity screen, View view, Class<T> next) {
        view.performClick();
        // The next started intent is consumed here. If the tap started nothing, the intent is null
        // and the line below throws.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume with the captured intent.
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** From the home screen's "+", the catalogue's row for a kind of device: the screen that it opens. */
    public static <T extends Activity> T addFromHome(MainActivity home, int epType, Class<T> next) {
        DeviceAddListActivity catalogue = open(home, home.findViewById(R.id.home_addDevice_btn), DeviceAddListActivity.class);
        // Two hops: the home button must open the catalogue, then the type's row, checked by
        // rowOf, must open the given class.
        return open(catalogue, DeviceAddListActivityTest.rowOf(catalogue.findViewById(R.id.deviceListView), epType), next);
    }

    /** The app ids of the gateways the account has on the cloud stand-in. */
    public static String gatewaysOf(String token) throws Exception {
        String reply = StandIns.post("gw/search_gw", "{\"user_token\":\"" + token + "\"}");
        StringBuilder ids = new StringBuilder();
        // The reply may be a bare JSON array or an object holding gw_list. optJSONArray gives null
        // when gw_list is missing, and the loop guard then leaves the result empty.
        JSONArray list = reply.trim().startsWith("[") ? new JSONArray(reply) : new JSONObject(reply).optJSONArray("gw_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            ids.append(list.getJSONObject(i).getString("app_id")).append(' ');
        }
        // Ids are joined by single spaces and the trailing one trimmed. For example, gateways "a"
        // and "b" give "a b", and none gives "".
        return ids.toString().trim();
    }

    /** Powers on the stand-in's gateway on 127.0.0.1 (able to add endpoints) and adds it to the account, as the app had done before. */
    public static void addLanGateway(String token, String gwId, String appId, String alias, String password) throws Exception {
        // The gateway is created first with its password and ability, then added to the account
        // under its app id.
        StandIns.post("standin/gateway", new JSONObject().put("gw_id", gwId).put("app_id", appId).put("alias", alias)
                .put("password", password).put("ability", 3).toString());
        // meta_datas is sent as a JSON string nested inside the request, not as an object.
        String meta = new JSONObject().put("gw_id", gwId).put("gw_alias", alias).toString();
        StandIns.post("gw/add_gw", new JSONObject().put("user_token", token)
                .put("gw_list", new JSONArray().put(new JSONObject().put("app_id", appId).put("meta_datas", meta))).toString());
    }

    /** The stand-in's record of a device or, with an endpoint id, of its endpoint (alias, online, ...). */
    public static JSONObject status(String appId, String epId) throws Exception {
        // org.json's put drops a key whose value is null. So a null epId sends only access_id,
        // which asks for the device's record.
        return new JSONObject(StandIns.post("standin/status", new JSONObject().put("access_id", appId).put("ep_id", epId).toString()));
    }

    /** The stand-in's gateway's answer to a sender that signs in with this password (its CoAP "hello"), or null if refused. */
    public static JSONObject hello(String gwId, String password) throws Exception {
        // The socket binds an ephemeral loopback port. The 3000 ms timeout makes receive throw
        // SocketTimeoutException instead of blocking when nothing answers.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            socket.setSoTimeout(3000);
            CoapMessage hello = new CoapMessage(CoapMessage.CON, CoapMessage.POST, 4711);
            hello.path.add("hello");
            hello.payload = new JSONObject().put("id", gwId).put("pwd", password).toString().getBytes("UTF-8");
            byte[] b = hello.encode();
            // The port is the literal 12713, not ConfigService.GATEWAY_BROADCAST_PORT, so this
            // still reaches the cloud's gateway while a LanGateway has moved that field.
            socket.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 12713));
            DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
            socket.receive(answer);
            CoapMessage m = CoapMessage.decode(answer.getData(), answer.getLength());
            // Only a CONTENT answer is parsed into JSON; any other code gives null.
            // try-with-resources closes the socket on every path.
            return m.code == CoapMessage.CONTENT ? new JSONObject(new String(m.payload, "UTF-8")) : null;
        }
    }
}
