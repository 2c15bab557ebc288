/*
 * Puts one device on the StandIns cloud for a device-control screen test, then drives the app to
 * that device's screen. A test calls device first. It resets the process and the push connection,
 * registers a gateway and an endpoint, binds the gateway to a freshly signed-in account and binds
 * the app's service. The gateway and token go into static fields, and every later helper reads
 * them. After that, initial seeds values before the screen opens, openFromDeviceList opens the
 * screen, and report, last and published drive and check data points on that same gateway.
 */
package com.bridatec.vaneye2;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.bridatec.datasdk.push.PushConnection;
import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Test helper for the device control screens of group C: one device of a kind on the cloud
 * stand-in, bound to a signed-in account, opened from the device list as the app does.
 */
public final class GroupCDevices {

    /** The gateway (access id) of the device last made. */
    public static String gateway;

    /** The token of the account that owns it. */
    public static String token;

    /**
     * Only static helpers live here. Their state sits in the two static fields, so all tests in
     * one JVM share it, and each call to device replaces it.
     */
    private GroupCDevices() {
    }

    /**
     * Makes an account and a gateway holding endpoint epId of type epType with the data points
     * dpList (JSON array of {dp_id, dp_type, dp_mode, dp_schema}), and binds it to the account.
     */
    public static void device(int epType, String epId, String dpList) throws Exception {
        AppCoreTests.freshProcess();
        freshPushConnection();
        StandIns.start();
        // The token must be known before the gw/add_gw post below, which binds the new gateway to
        // this account.
        token = AppCoreTests.signedIn(AppCoreTests.newMobile(), "devc01");
        // nanoTime gives a gateway id such as gw123456789 that an earlier test's endpoints and
        // reports will not match.
        gateway = "gw" + System.nanoTime();
        StandIns.post("standin/gateway", "{\"gw_id\":\"" + gateway + "\",\"alias\":\"网关\"}");
        // epType is written as a bare JSON number and dpList is inserted raw, so dpList must
        // already be a valid JSON array; epId and the gateway are quoted but not escaped.
        StandIns.post("standin/endpoint", "{\"access_id\":\"" + gateway + "\",\"ep_id\":\"" + epId + "\",\"ep_type\":" + epType
                + ",\"alias\":\"设备\",\"online\":true,\"dp_list\":" + dpList + "}");
        // gw_list is a JSON array carried inside a JSON string field, which is why its inner
        // quotes are escaped twice.
        StandIns.post("gw/add_gw", "{\"user_token\":\"" + token + "\",\"gw_list\":\"[{\\\"app_id\\\":\\\"" + gateway
                + "\\\",\\\"meta_datas\\\":\\\"\\\"}]\"}");
        AppCoreTests.bindVaneyeService();
    }

    /**
     * The push connection is one per process too, and a test before may have left it on its own
     * broker: a new process connects to the stand-in's broker (its default address).
     */
    private static void freshPushConnection() throws Exception {
        // The private static singleton is read and cleared by reflection, so the connection an
        // earlier test left behind is not reused.
        java.lang.reflect.Field instance = PushConnection.class.getDeclaredField("instance");
        instance.setAccessible(true);
        PushConnection old = (PushConnection) instance.get(null);
        // The field is null when no earlier test opened a connection; a disconnect that throws is
        // ignored, because the field is cleared either way.
        if (old != null) {
            try {
                old.disconnect();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        instance.set(null, null);
        PushConnection.URI = "tcp://" + PushConnection.HOST + ":" + PushConnection.PORT;
    }

    /** The device reports a value of one of its data points (pushed to the app as a data push, type 0). */
    public static void report(String epId, int dpId, String json) throws Exception {
        report(epId, dpId, json, 0);
    }

    /** The value a data point holds before the screen opens (kept as a state, type 1, not pushed as data). */
    public static void initial(String epId, int dpId, String json) throws Exception {
        report(epId, dpId, json, 1);
    }

    /**
     * type 0 comes from report and type 1 from initial. JSONObject.quote sends json as one JSON
     * string, so {"on":1} arrives as the text of that object. device must have run first, since
     * gateway is read here.
     */
    private static void report(String epId, int dpId, String json, int type) throws Exception {
        StandIns.post("standin/report", "{\"access_id\":\"" + gateway + "\",\"ep_id\":\"" + epId + "\",\"dp_id\":" + dpId
                + ",\"type\":" + type + ",\"data\":" + JSONObject.quote(json) + "}");
    }

    /** The value the stand-in keeps for a data point (null before any). */
    public static JSONObject last(String epId, int dpId) throws Exception {
        // The ids go into the query string without URL-encoding, so they must be plain text.
        HttpURLConnection c = (HttpURLConnection) new URL(StandIns.DATA_BASE_URL + "datapoint/get_last?access_id=" + gateway
                + "&ep_id=" + epId + "&dp_id=" + dpId).openConnection();
        // Any status other than 200 gives null instead of an exception; a failed connection or
        // malformed JSON still throws.
        if (c.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Waits until the stand-in keeps a value of the data point whose field equals the one given. */
    public static boolean published(String epId, int dpId, String field, Object value) {
        return waitFor(() -> {
            try {
                JSONObject o = last(epId, dpId);
                // Both sides are compared through String.valueOf, so value 1 matches a field
                // holding 1 or "1". A missing field gives opt null, whose text "null" matches only
                // a null value.
                return o != null && String.valueOf(value).equals(String.valueOf(o.opt(field)));
            } catch (Exception e) {
                // Any failure counts as not yet, so polling goes on until waitFor gives up.
                return false;
            }
        });
    }

    /**
     * Lets the screen's first reads come back: it reads its data points more than once while it
     * opens, and a late answer would undo a control pressed before it.
     */
    public static void settle() {
        // The deadline is fixed before polling, so the condition turns true only after about two
        // seconds; the boolean waitFor returns is ignored.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Starts the app's main screen, taps the device in the device list and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openFromDeviceList(Class<T> expected) {
        // the system reports the main screen as the task's top, as on a phone
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // setTasks replaces the running-task list that the shadowed ActivityManager returns with
        // this one entry.
        shadowOf(am).setTasks(Collections.singletonList(top));
        // setup takes the main screen through create, start and resume. Its list fills later, so
        // the next line polls until the grid has at least one item.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        assertTrue(waitFor(() -> grid(main).getAdapter() != null && grid(main).getAdapter().getCount() > 0));
        // the gateway's state is known, as when the user taps a device a while after the list shows
        GatewayFunction gateways = GatewayFunction.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(waitFor(() -> gateways.getStatus(gateway) != null));
        GridView grid = grid(main);
        // Position 0 is taken as the device made by device; clicking its view only records the
        // start intent, which the next lines check.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        // The actual class name is the failure message, so a wrong screen shows which one was
        // started.
        assertTrue(next.getComponent().getClassName(), expected.getName().equals(next.getComponent().getClassName()));
        // the main screen goes to the back, as the new screen covers it
        home.pause().stop();
        // The screen is built from the recorded intent, so it gets the extras the device list put
        // in. The unchecked cast holds because the class name was just compared with expected.
        T opened = (T) Robolectric.buildActivity(expected, next).setup().get();
        // The broker drops what is pushed on a topic that nobody subscribes yet: the device reports
        // only once the app has subscribed to its gateway's pushes.
        PushConnection push = PushConnection.getConnection(RuntimeEnvironment.getApplication());
        assertTrue(waitFor(() -> java.util.Arrays.asList(push.getTopicArray()).contains(gateway)));
        // its first reads come back before the device reports or a test presses a control
        settle();
        return opened;
    }

    /**
     * The view is looked up in whichever fragment sits in home_content, and the pull-to-refresh
     * wrapper is unwrapped to its inner GridView. This needs that fragment and its view to exist
     * already, or it throws.
     */
    private static GridView grid(MainActivity main) {
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.home_content);
        return ((PullToRefreshGridView) list.getView().findViewById(R.id.home_gridview)).getRefreshableView();
    }
}
