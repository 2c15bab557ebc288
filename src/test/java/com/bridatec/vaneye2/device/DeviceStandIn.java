package com.bridatec.vaneye2.device;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.UserFunction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper of the device control screens: a signed-in account, a device on the cloud stand-in
 * (a powered gateway with one endpoint and its data points), and its control screen opened the way
 * the device list opens it (EpControlFactory, the list's extras).
 */
public final class DeviceStandIn {

    public final String appId;
    public final String epId;
    public final int epType;

    /** A powered gateway with one online endpoint; fields are "dpId:name:type" (bool, value, string). */
    public DeviceStandIn(int epType, String... fields) throws Exception {
        StandIns.start();
        String token = AppCoreTests.signedIn(AppCoreTests.newMobile(), "secret1");
        Context app = RuntimeEnvironment.getApplication();
        // as MainActivity does, but without the data SDK's response cache: its writer casts a parsed
        // last value (a map) to bytes and throws (datasdk, VaneDataSdkClient.saveDBCache)
        VaneDataSdkClient.dataSdkInit(app, "key", "secret", false, false);
        this.appId = "gw" + System.nanoTime();
        this.epId = "ep" + epType;
        this.epType = epType;
        StandIns.post("standin/gateway", new JSONObject().put("gw_id", appId).toString());
        StandIns.post("gw/add_gw", new JSONObject().put("user_token", token).put("gw_list", new JSONArray()
                .put(new JSONObject().put("app_id", appId).put("meta_datas", new JSONObject().put("gw_alias", "home").toString()))).toString());
        JSONObject schemas = new JSONObject();
        for (String f : fields) {
            String[] p = f.split(":");
            JSONObject fs = schemas.optJSONObject(p[0]);
            if (fs == null) {
                fs = new JSONObject();
                schemas.put(p[0], fs);
            }
            fs.put(p[1], new JSONObject().put("type", p[2]));
        }
        JSONArray dps = new JSONArray();
        for (java.util.Iterator<String> it = schemas.keys(); it.hasNext(); ) {
            String dp = it.next();
            dps.put(new JSONObject().put("dp_id", Integer.parseInt(dp)).put("dp_type", "object").put("dp_mode", "rw")
                    .put("dp_schema", new JSONObject().put("fields", schemas.get(dp))));
        }
        StandIns.post("standin/endpoint", new JSONObject().put("access_id", appId).put("ep_id", epId)
                .put("ep_type", epType).put("online", true).put("dp_list", dps).toString());
        // what the device list has loaded before a screen opens: the gateway's state, its endpoints
        UserFunction.getInstance(app).setToken(token);
        UserFunction.getInstance(app).setDeviceType("dp");
        GatewayFunction.getInstance(app).queryGatewayStatus(appId);
        EPointFunction.getInstance(app).queryEPointList(appId);
        if (!waitFor(() -> GatewayFunction.getInstance(app).getStatus(appId) != null
                && EPointFunction.getInstance(app).getEPointByEpId(epId) != null)) {
            throw new AssertionError("the device list did not load " + appId);
        }
    }

    /** The device reports a value of one data point, pushed to the app as a command push (type 0). */
    public void report(int dpId, JSONObject data) throws Exception {
        StandIns.post("standin/report", new JSONObject().put("access_id", appId).put("ep_id", epId)
                .put("dp_id", dpId).put("type", 0).put("data", data).toString());
    }

    /** The value the stand-in keeps for a data point, or null while it has none. */
    public JSONObject last(int dpId) throws Exception {
        String answer = StandIns.post("v2.1.10/datapoint/get_last", new JSONObject().put("access_id", appId)
                .put("ep_id", epId).put("dp_id", dpId).toString());
        return answer.trim().startsWith("{") && !answer.contains("error_code") ? new JSONObject(answer) : null;
    }

    /** Waits until the stand-in keeps a value of the data point that has this key and value. */
    public boolean kept(int dpId, String key, Object value) {
        return waitFor(() -> {
            try {
                JSONObject v = last(dpId);
                return v != null && String.valueOf(value).equals(String.valueOf(v.opt(key)));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The control screen of this endpoint type, started with the device list's extras. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> open() {
        Context app = RuntimeEnvironment.getApplication();
        Class<T> screen = (Class<T>) EpControlFactory.getInstance(app).getEpControllerClass(epType);
        CommEpCtrl ep = EpControlFactory.getInstance(app).getEpBean(epType);
        EPSummary summary = new EPSummary();
        summary.setEpId(epId);
        summary.setEpType(epType);
        summary.setEpStatus(new EPStatus(100, 100, true, "", 0));
        ep.setSummary(summary);
        ep.setAppId(appId);
        Intent intent = new Intent(app, screen);
        intent.putExtra("gw_id", "");
        intent.putExtra("app_id", appId);
        intent.putExtra("ep_id", epId);
        intent.putExtra("ep_type", epType);
        Bundle bundle = new Bundle();
        bundle.putSerializable("commepctrl", ep);
        intent.putExtra("ep_online", true);
        intent.putExtras(bundle);
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
