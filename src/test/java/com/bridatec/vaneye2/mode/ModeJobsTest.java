/*
 * Runs modes end to end against the cloud. saveOnTheDeviceScreen plays the device list screen: it
 * picks the first device and answers the data point screen with a ready-made "sw" result. Then it
 * names the mode, confirms, and waits for the screen to finish. One test starts from MainActivity
 * and checks the five default modes. The other seeds a light on a gateway bound to the account,
 * then creates, changes, calls and deletes a mode. It checks the cloud's mode_query, mode_list and
 * datapoint records after each step. freshProcess runs before every test so app state from one
 * test can't leak into the next.
 */
package com.bridatec.vaneye2.mode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bridatec.standin.StandIns;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.bean.datapoint.DPSchemaParser;
import com.bridatec.vaneye2.AppCoreTests;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.strategy.CloudSession;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageActionDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Modes (scenes): created and changed on the device screen, listed, called and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ModeJobsTest {

	/**
	 * Round-trips the intent through a Parcel, so the extras are rebuilt from their written form,
	 * as happens between activities. setDataPosition(0) rewinds the parcel for reading, and
	 * recycle returns it to the pool.
	 */
	private static Intent parceled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	private static JSONArray modes(String token) throws Exception {
		return JSON.parseArray(CloudSession.get("mode/mode_list?user_token=" + token));
	}

	/** The device list: pick the light, switch it on on the data point screen, name the mode, save. */
	private static void saveOnTheDeviceScreen(Intent start, String name, boolean on) throws Exception {
		ModeSelectEpActivity eps = Robolectric.buildActivity(ModeSelectEpActivity.class, start).setup().get();
		// Waits for the adapter, because the device list is filled in asynchronously; clicking
		// before that would have no row 0.
		CloudSession.await(() -> ((ListView) eps.findViewById(R.id.strategy_conditions_listview)).getAdapter() != null);
		ListView list = (ListView) eps.findViewById(R.id.strategy_conditions_listview);
		// Row 0 is the only device offered, the light seeded by the caller.
		shadowOf(list).performItemClick(0);
		Intent asked = shadowOf(eps).getNextStartedActivityForResult().intent;
		assertEquals(ModeSelectDpActivity.class.getName(), asked.getComponent().getClassName());

		// what the data point screen answers when "sw" is chosen
		DPInfo sw = new DPInfo();
		// Id 1 and the single bool field "sw" match the data point registered for ep-light, so the
		// saved command becomes {"sw": on}.
		sw.setId(1);
		sw.setSchema(DPSchemaParser.parse("{\"fields\":{\"sw\":{\"type\":\"bool\"}}}"));
		CommonLinkageDp dp = new CommonLinkageActionDp();
		dp.setDpInfo(sw);
		// setSelected marks the point as chosen, and setSelect carries the on/off value written
		// into the command.
		dp.setSelected(true);
		dp.setSelect(on);
		Intent chosen = new Intent();
		chosen.putExtra("dp_to_ep_result", (Serializable) new ArrayList<CommonLinkageDp>(Arrays.asList(dp)));
		// Code 4 is the result code this screen is handed back; the chosen intent is also parceled
		// so the list survives serialization like a real result.
		shadowOf(eps).receiveResult(asked, 4, parceled(chosen));

		((TextView) eps.findViewById(R.id.strategy_conditions_title)).setText(name);
		eps.findViewById(R.id.strategy_conditions_confirm).performClick();
		// The screen finishes only after the cloud call completes, so waiting for finishing also
		// waits for the save.
		CloudSession.await(() -> eps.isFinishing());
	}

	@Before
	public void freshProcess() throws Exception {
		AppCoreTests.freshProcess();
	}

	/** From the app's start: the home screen makes the default modes, and the mode list shows them by name, not deletable. */
	@Test
	public void defaultModesShownUnderTheirNames() throws Exception {
		// This test starts the cloud and signs in itself, because the home screen is what creates
		// the default modes.
		StandIns.start();
		final String token = AppCoreTests.signedIn(AppCoreTests.newMobile(), "mode01");
		AppCoreTests.bindVaneyeService();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Five modes on the account show the home screen finished making the defaults, before the
		// mode list is opened.
		CloudSession.await(() -> modes(token).size() == 5);
		main.findViewById(R.id.UserInfo_layout).performClick();
		CloudSession.await(() -> main.findViewById(R.id.userinfo_mode_layout) != null);
		main.findViewById(R.id.userinfo_mode_layout).performClick();
		ModeListActivity list = Robolectric.buildActivity(ModeListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.scene_listview);
		CloudSession.await(() -> rows.getExpandableListAdapter().getGroupCount() == 5);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			android.view.View row = rows.getExpandableListAdapter().getGroupView(i, false, null, rows);
			names.add(((TextView) row.findViewById(R.id.mode_name)).getText().toString());
			// The edit area is GONE on every default row, which is how "not deletable" is checked.
			assertEquals(android.view.View.GONE, row.findViewById(R.id.scene_edit_layout).getVisibility());
		}
		// Sorted first, because the list order is not asserted, only the set of names.
		java.util.Collections.sort(names);
		assertEquals(Arrays.asList("回家", "旅游", "睡眠", "离开", "起床"), names);
	}

	@Test
	public void createChangeCallAndDeleteAMode() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final String token = CloudSession.signIn(context);
		EPSummary light = new EPSummary();
		light.setEpId("ep-light");
		light.setEpType(10030000);
		light.setEpStatus(new EPStatus(100, 100, true, "客厅灯", 0));
		// the light's gateway, bound to the account, as the cloud knows it
		final String gw = "gwm" + System.nanoTime();
		StandIns.post("standin/endpoint", "{\"access_id\":\"" + gw + "\",\"ep_id\":\"ep-light\",\"ep_type\":10030000,"
				+ "\"dp_list\":[{\"dp_id\":1,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"sw\":{\"type\":\"bool\"}}}}]}");
		// Binds the gateway to the account, so the cloud accepts mode actions that target
		// ep-light.
		CloudSession.get("gw/add_gw?user_token=" + token + "&gw_list=" + CloudSession.enc("[{\"app_id\":\"" + gw + "\"}]"));
		Map<String, List<EPSummary>> eps = new HashMap<String, List<EPSummary>>();
		eps.put(gw, new ArrayList<EPSummary>(Arrays.asList(light)));
		// Sets the app's local device list to the same gateway, which is where the device list
		// screen reads the light from.
		EPointFunction.getInstance(context).setEPointList(eps, gw);

		// create, from the list's add button
		ModeListActivity list = Robolectric.buildActivity(ModeListActivity.class).setup().get();
		list.findViewById(R.id.slid_right).performClick();
		saveOnTheDeviceScreen(parceled(shadowOf(list).getNextStartedActivityForResult().intent), "观影", true);
		// Exactly one mode after the first save, and its id is reused for every later query.
		assertEquals(1, modes(token).size());
		final int modeId = modes(token).getJSONObject(0).getIntValue("mode_id");
		JSONObject mode = JSON.parseObject(CloudSession.get("mode/query_mode?user_token=" + token + "&mode_id=" + modeId));
		assertEquals("观影", mode.getString("desc"));
		JSONObject action = mode.getJSONArray("actions").getJSONObject(0);
		assertEquals("ep-light", action.getJSONObject("dest").getString("ep_id"));
		// The action's cmd is a JSON string, parsed again to read "sw" true, which came from the
		// on flag.
		assertEquals(true, JSON.parseObject(action.getString("cmd")).getBoolean("sw"));

		// listed, then changed from its settings button
		list = Robolectric.buildActivity(ModeListActivity.class).setup().get();
		final ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.scene_listview);
		CloudSession.await(() -> rows.getExpandableListAdapter().getGroupCount() == 1);
		android.view.View row = rows.getExpandableListAdapter().getGroupView(0, false, null, rows);
		assertEquals("观影", ((TextView) row.findViewById(R.id.mode_name)).getText().toString());
		row.findViewById(R.id.mode_set).performClick();
		// The change goes through the same screen with a new name and sw false, and is checked on
		// the same mode id, so the mode was updated, not duplicated.
		saveOnTheDeviceScreen(parceled(shadowOf(list).getNextStartedActivityForResult().intent), "观影2", false);
		mode = JSON.parseObject(CloudSession.get("mode/query_mode?user_token=" + token + "&mode_id=" + modeId));
		assertEquals("观影2", mode.getString("desc"));
		assertEquals(false, JSON.parseObject(mode.getJSONArray("actions").getJSONObject(0).getString("cmd")).getBoolean("sw"));

		// called by a tap on its row
		row.findViewById(R.id.scene_main_Layout).performClick();
		final Context app = context;
		CloudSession.await(() -> DefaultSP.getInstance(app).getModeId() == modeId);
		assertEquals(false, JSON.parseObject(CloudSession.get("v2.1.10/datapoint/get_last?access_id=" + gw + "&ep_id=ep-light&dp_id=1")).getBoolean("sw"));

		// deleted after the confirmation
		list.findViewById(R.id.scene_create_del).performClick();
		row = rows.getExpandableListAdapter().getGroupView(0, false, null, rows);
		row.findViewById(R.id.scene_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ok).performClick();
		CloudSession.await(() -> modes(token).size() == 0);
		// Runs what is left on the main looper after the delete.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
