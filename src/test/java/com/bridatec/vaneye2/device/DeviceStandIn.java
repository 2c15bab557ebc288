/*
 * Wraps GroupCDevices so a test can describe an endpoint in "dpId:name:type" strings. The
 * constructor merges fields by dpId into object data points and registers the device. report
 * pushes a data point's value, kept checks what was published, and open builds the screen that
 * EpControlFactory routes the type to. The endpoint id derives from the type alone, so two
 * instances of one type share it.
 */
package com.bridatec.vaneye2.device;

import android.app.Activity;

import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.content.EpControlFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper of group A's device screens, on the device helper of the control groups
 * (GroupCDevices): a device on the cloud stand-in bound to a signed-in account, its control screen
 * opened from the app's device list.
 */
public final class DeviceStandIn {

    private final String epId;
    private final int epType;

    /** One online endpoint of this type; fields are "dpId:name:type" (bool, value, string). */
    public DeviceStandIn(int epType, String... fields) throws Exception {
        // The id is "ep" plus the type, for example "ep100800005"; KPLDoorlockNoticeTest matches
        // that id in rule names.
        this.epId = "ep" + epType;
        this.epType = epType;
        JSONObject schemas = new JSONObject();
        for (String f : fields) {
            // Each field needs exactly three parts; fewer throw an index error. Fields with the
            // same dpId, such as "1:a:bool" and "1:b:value", join one data point with fields a and
            // b.
            String[] p = f.split(":");
            JSONObject fs = schemas.optJSONObject(p[0]);
            if (fs == null) {
                fs = new JSONObject();
                schemas.put(p[0], fs);
            }
            fs.put(p[1], new JSONObject().put("type", p[2]));
        }
        JSONArray dps = new JSONArray();
        // JSONObject keys come in no set order, so data points may be listed in any order.
        for (java.util.Iterator<String> it = schemas.keys(); it.hasNext(); ) {
            String dp = it.next();
            // The dp id must parse as an int, and every data point is sent as a read-write object.
            dps.put(new JSONObject().put("dp_id", Integer.parseInt(dp)).put("dp_type", "object").put("dp_mode", "rw")
                    .put("dp_schema", new JSONObject().put("fields", schemas.get(dp))));
        }
        GroupCDevices.device(epType, epId, dps.toString());
    }

    /** The device reports a value of one data point, pushed to the app. */
    public void report(int dpId, JSONObject data) throws Exception {
        GroupCDevices.report(epId, dpId, data.toString());
    }

    /** Waits until the stand-in keeps a value of the data point that has this key and value. */
    public boolean kept(int dpId, String key, Object value) {
        return GroupCDevices.published(epId, dpId, key, value);
    }

    /** The control screen that the device list opens for this endpoint type (epControlConfig.xml). */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open() {
        // The unchecked cast trusts that the caller's T matches the routed class; a mismatch shows
        // up as a ClassCastException where the result is assigned.
        return GroupCDevices.openFromDeviceList((Class<T>) EpControlFactory.getInstance(RuntimeEnvironment.getApplication())
                .getEpControllerClass(epType));
    }
}
