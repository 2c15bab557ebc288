/*
 * Builds one device's setting for a control-screen test and drives the app to that device. The
 * constructor first drains the main looper and resets the process. It then starts StandIns, signs
 * in a new account, creates a gateway holding one endpoint, adds the gateway to the account and
 * binds the app's service. The report, last, lastIs and rules methods then talk to StandIns with
 * the same token, gateway and epId fields. open must come after the constructor and after any
 * reports the screen should see at start. It launches MainActivity, waits until the device is
 * listed and its gateway online, taps it, and builds the activity the tap started. The static
 * opens helpers follow a button to the next screen in the same way.
 */
package com.bridatec.vaneye2.gas;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.bridatec.standin.StandIns;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper for the device control screens of group B: a signed-in account with one gateway
 * and one endpoint on the cloud stand-in (the device stand-in), and the control screen opened from
 * the app's device list as a user opens it.
 */
public final class DeviceScreens {

	/**
	 * The account token from sign-in, sent as user_token in every later request.
	 */
	public String token;
	/**
	 * The gateway id, derived from nanoTime so each instance gets a different one.
	 */
	public String gateway;
	/**
	 * The endpoint id, fixed at construction and used in every report, query and linkage
	 * description match.
	 */
	public final String epId = "ep" + System.nanoTime();

	/**
	 * Signs in, powers on a gateway holding one endpoint of the type with the given data points
	 * (JSON array of {dp_id, dp_type, dp_mode, dp_desc}) and adds the gateway to the account.
	 */
	public DeviceScreens(int epType, String dpList) throws Exception {
		this(epType, dpList, "");
	}

	/** The same, with the gateway's meta data (a third-party device's account, as JSON text). */
	public DeviceScreens(int epType, String dpList, String metaDatas) throws Exception {
		// answers still on their way to an earlier test's screens arrive while its data is there
		long settled = System.currentTimeMillis() + 2000;
		// Always runs the full two seconds, idling the main looper every 20 ms. Callbacks left
		// over from an earlier test's screens therefore run here, before freshProcess resets
		// state.
		while (System.currentTimeMillis() < settled) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The reset comes first; everything after it builds the account, gateway and endpoint on
		// the emptied state.
		AppCoreTests.freshProcess();
		StandIns.start();
		token = AppCoreTests.signedIn(AppCoreTests.newMobile(), "dev001");
		gateway = "gw" + System.nanoTime();
		StandIns.post("standin/gateway", "{\"gw_id\":\"" + gateway + "\",\"alias\":\"网关\"}");
		StandIns.post("standin/endpoint", "{\"access_id\":\"" + gateway + "\",\"ep_id\":\"" + epId + "\",\"ep_type\":"
				+ epType + ",\"alias\":\"设备\",\"online\":true,\"dp_list\":" + dpList + "}");
		// The gateway list is a JSON array of app_id and meta_datas. It is sent as a string inside
		// gw_list, not as a nested array.
		JSONArray gws = new JSONArray().put(new JSONObject().put("app_id", gateway).put("meta_datas", metaDatas));
		StandIns.post("gw/add_gw", new JSONObject().put("user_token", token).put("gw_list", gws.toString()).toString());
		// The service is bound last, once the account already owns the gateway and its endpoint.
		AppCoreTests.bindVaneyeService();
	}

	/**
	 * The device reports a data point value, as the real device would; the push carries the value
	 * (type 0, which the app hands to the screen's data listener).
	 */
	public void report(int dpId, String data) throws Exception {
		// data is JSON text sent as a quoted string. For example, {"fan":true} travels as the
		// string value of data, not as a nested object.
		StandIns.post("standin/report", "{\"access_id\":\"" + gateway + "\",\"ep_id\":\"" + epId + "\",\"dp_id\":"
				+ dpId + ",\"type\":0,\"data\":" + JSONObject.quote(data) + "}");
	}

	/** The last value the stand-in keeps for a data point, as the app reads it. */
	public JSONObject last(int dpId) throws Exception {
		return new JSONObject(StandIns.post("v2.1.10/datapoint/get_last", "{\"user_token\":\"" + token
				+ "\",\"access_id\":\"" + gateway + "\",\"ep_id\":\"" + epId + "\",\"dp_id\":" + dpId + "}"));
	}

	/** Whether the stand-in keeps a value for the data point whose key has the given text. */
	public boolean lastIs(int dpId, String key, String value) {
		try {
			JSONObject last = last(dpId);
			// A null value only asks whether the key exists. Otherwise the stored value's toString
			// must match, so boolean true matches "true" and the number 3 matches "3".
			return last.has(key) && (value == null || value.equals(last.get(key).toString()));
		} catch (Exception e) {
			// Any failure, including no value kept yet, reads as false, which lets callers poll
			// with waitFor.
			return false;
		}
	}

	/**
	 * How many linkages the cloud keeps for the account whose description holds
	 * "anonymity_linkage:<epId>:" and then the given key (-1 when the cloud can't be asked).
	 */
	public int rules(String key) {
		try {
			JSONArray rules = new JSONArray(StandIns.post("rule/rule_list", "{\"user_token\":\"" + token + "\"}"));
			int kept = 0;
			for (int i = 0; i < rules.length(); i++) {
				// Matches by substring, so a key such as MAINTAIN also counts descriptions whose
				// key only starts with it.
				if (rules.getJSONObject(i).getString("desc").contains("anonymity_linkage:" + epId + ":" + key)) {
					kept++;
				}
			}
			return kept;
		} catch (Exception e) {
			return -1;
		}
	}

	/** Data points as the stand-in takes them: each id an object data point. */
	public static String dps(int... ids) {
		StringBuilder sb = new StringBuilder("[");
		for (int id : ids) {
			// The comma is added only once the builder holds more than the opening bracket. dps(1,
			// 2) thus gives two objects with dp_desc "dp1" and "dp2", and dps() gives "[]".
			sb.append(sb.length() > 1 ? "," : "").append("{\"dp_id\":").append(id)
					.append(",\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_desc\":\"dp").append(id).append("\"}");
		}
		return sb.append("]").toString();
	}

	private static GridView grid(MainActivity main) {
		// The device list is the fragment in home_content; its pull-to-refresh wrapper holds the
		// GridView of devices.
		Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.home_content);
		return ((PullToRefreshGridView) list.getView().findViewById(R.id.home_gridview)).getRefreshableView();
	}

	/** The screen the phone shows on top (the home list asks for it). */
	private static void top(Class<?> screen) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, screen);
		// Replaces the running tasks with one whose top activity is the given class. Code that
		// asks the ActivityManager for its tasks then sees that screen on top.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Opens the app, taps the device in the device list and starts the screen that it opens. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T open(Class<T> expected) {
		top(MainActivity.class);
		// setup drives MainActivity through create, start and resume before the list is polled.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = app.get();
		// the device shows in the list and its gateway is known online, as a user sees it
		assertTrue(waitFor(() -> grid(main).getAdapter() != null && grid(main).getAdapter().getCount() > 0
				&& GatewayFunction.getInstance(main).getStatus(gateway) != null
				&& GatewayFunction.getInstance(main).getStatus(gateway).isOnline()));
		GridView grid = grid(main);
		// The first item's view is built straight from the adapter and clicked; the account holds
		// only this one endpoint.
		grid.getAdapter().getView(0, null, grid).performClick();
		// Robolectric only records the started Intent; it is checked against the expected class
		// and then used to build that activity.
		Intent next = shadowOf(main).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		// the control screen now covers the home screen, which stays alive beneath it
		app.pause().stop();
		// Pausing and stopping MainActivity, then moving the reported top task to the new screen,
		// matches the home screen going into the background while the control screen shows.
		top(expected);
		T screen = Robolectric.buildActivity(expected, next).setup().get();
		// its first reads come back before a test presses a control, as they would for a user
		com.bridatec.vaneye2.GroupCDevices.settle();
		return screen;
	}

	/** Taps the view and starts the screen it opens, which must be of the expected class. */
	public static <T extends Activity> T opens(Activity from, int viewId, Class<T> expected) {
		// Searches the whole decor view, so any view in the activity's window can be the target.
		return opens(from.getWindow().getDecorView(), viewId, expected);
	}

	/** The same for a view inside the given one (a list row). */
	public static <T extends Activity> T opens(android.view.View in, int viewId, Class<T> expected) {
		in.findViewById(viewId).performClick();
		// The Intent is read from the application shadow, so it is found whichever context started
		// it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
