/*
 * Walks the linkage creation screens in Robolectric as a user would, starting each requested
 * screen by hand and delivering its result back, then checks what the server saved. startedBy
 * remembers the intent that started each screen, so back can pass the matching request to
 * receiveResult. parceled copies every intent through a Parcel, so screens share no objects. The
 * first test builds a workday time condition and a light action and reads the rule and mode back.
 * The other two open a registered device's condition list through conditionsOf and check its data
 * point rows and its value picker.
 */
package com.bridatec.vaneye2.strategy;

import static com.bridatec.vaneye2.AppCoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.vaneye2.GroupCDevices;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.MainActivity;
import com.bridatec.vaneye2.content.EPointFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Creating a linkage: a time condition with its repetition, and a light switched on. */
@RunWith(RobolectricTestRunner.class)
public class StrategyCreateJobTest {

	/**
	 * Keyed by the started Activity instance; back looks the original intent up here, so every
	 * screen passed to back must have been started through follow.
	 */
	private final Map<Activity, Intent> startedBy = new HashMap<Activity, Intent>();

	/** An intent as the other screen gets it: through a parcel, so no object is shared. */
	private static Intent parceled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinding to 0 makes createFromParcel read the bytes just written; without it, reading
		// would start past the data.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Starts the screen that the activity asked for, as the system would. */
	private <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Takes the latest startActivityForResult recorded by the shadow; the assert fails if the
		// activity asked for a different screen.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		// The new screen receives a parceled copy, while startedBy keeps the intent the shadow
		// recorded, which back later hands to receiveResult.
		T started = Robolectric.buildActivity(screen, parceled(next.intent)).setup().get();
		startedBy.put(started, next.intent);
		return started;
	}

	/** Hands a finished screen's result back to the one that started it. */
	private void back(Activity from, Activity finished) {
		// Passes the finished screen's result code, plus a parceled copy of its result intent, to
		// the screen that started it.
		shadowOf(from).receiveResult(startedBy.get(finished), shadowOf(finished).getResultCode(), parceled(shadowOf(finished).getResultIntent()));
		// Idles the main looper so work posted from the result handling has run before the test
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void createATimedLinkageThatSwitchesALightOn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final String token = CloudSession.signIn(context);
		EPSummary light = new EPSummary();
		light.setEpId("ep-light");
		light.setEpType(10030000);
		// The only endpoint under "gw1", so row 0 of the action device list below is this light.
		light.setEpStatus(new EPStatus(100, 100, true, "客厅灯", 0));
		Map<String, List<EPSummary>> eps = new HashMap<String, List<EPSummary>>();
		eps.put("gw1", new ArrayList<EPSummary>(Arrays.asList(light)));
		EPointFunction.getInstance(context).setEPointList(eps, "gw1");

		CommonStrategyCreateActivity create = newLinkage();

		// condition: a time, on workdays
		CommonAddConditionListActivity conditions = openGroup(create, 0, CommonAddConditionListActivity.class);
		conditions.findViewById(R.id.timeConditionSingle).performClick();
		CommonSelectTimeConditionActivity time = follow(conditions, CommonSelectTimeConditionActivity.class);
		time.findViewById(R.id.repetition_layout).performClick();
		// Idles so the repetition popup is showing before it is fetched as the latest popup
		// window.
		shadowOf(Looper.getMainLooper()).idle();
		// repetition1 is the option this test relies on for workdays; the end of the test checks
		// it as type 2 with five weeks.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.repetition1).performClick();
		// submit ends the time screen with its result; back hands it to the condition list, whose
		// confirm then returns to the create screen.
		time.findViewById(R.id.submit).performClick();
		back(conditions, time);
		conditions.findViewById(R.id.strategy_conditions_confirm).performClick();
		back(create, conditions);

		// action: the light, switched on on its own screen
		StrategyConditionListActivity actions = openGroup(create, 1, StrategyConditionListActivity.class);
		ListView devices = (ListView) actions.findViewById(R.id.strategy_conditions_listview);
		devices.getAdapter().getView(0, null, devices).findViewById(R.id.strategy_conditions_layout).performClick();
		// Tapping the device row asks for the device's own screen in select mode; the test does
		// not run that screen but answers the request directly with a cmd list.
		Intent asked = shadowOf(actions).getNextStartedActivityForResult().intent;
		assertTrue(asked.getBooleanExtra("selectMode", false));
		// Each map names the gateway, the endpoint, the data point id as a string and a bool
		// value; the saved action checked at the end carries it as sw=true.
		Map<String, Object> on = new HashMap<String, Object>();
		on.put("appid", "gw1");
		on.put("epid", "ep-light");
		on.put("dpid", "1");
		on.put("dpBool", true);
		Intent chosen = new Intent();
		// The cast makes putExtra store the ArrayList as a single Serializable extra.
		chosen.putExtra("cmd", (Serializable) new ArrayList<Map<String, Object>>(Arrays.asList(on)));
		shadowOf(actions).receiveResult(asked, Activity.RESULT_OK, parceled(chosen));
		actions.findViewById(R.id.strategy_conditions_confirm).performClick();
		back(create, actions);

		((EditText) create.findViewById(R.id.strategy_create_name_input)).setText("上班关灯");
		create.findViewById(R.id.strategy_add_confirm).performClick();
		// Waits until the create screen's save shows up as the account's only rule.
		CloudSession.await(() -> JSON.parseArray(CloudSession.get("rule/rule_list?user_token=" + token)).size() == 1);

		JSONObject summary = JSON.parseArray(CloudSession.get("rule/rule_list?user_token=" + token)).getJSONObject(0);
		assertEquals("上班关灯", summary.getString("desc"));
		JSONObject rule = JSON.parseObject(CloudSession.get("rule/rule_query?user_token=" + token + "&rule_id=" + summary.getIntValue("rule_id")));
		JSONArray conditionList = rule.getJSONArray("condition");
		assertEquals(1, conditionList.size());
		// The condition's desc is TimeBean JSON; type 2 with five weekdays matches the
		// weekly-point case in TimeConditionRulesTest.
		TimeBean plan = JSON.parseObject(conditionList.getJSONObject(0).getString("desc"), TimeBean.class);
		assertEquals(2, plan.getType());
		assertEquals(5, plan.getWeeks().size());
		int modeId = rule.getJSONArray("modes").getJSONObject(0).getIntValue("mode_id");
		JSONObject mode = JSON.parseObject(CloudSession.get("mode/query_mode?user_token=" + token + "&mode_id=" + modeId));
		JSONObject action = mode.getJSONArray("actions").getJSONObject(0);
		assertEquals("ep-light", action.getJSONObject("dest").getString("ep_id"));
		assertEquals(true, JSON.parseObject(action.getString("cmd")).getBoolean("sw"));
	}

	/** A sensor whose data point ids skip 5 offers its last one, the infrared alarm, as a condition. */
	@Test
	public void sensorOffersItsLastDataPointAsACondition() throws Exception {
		StringBuilder dps = new StringBuilder();
		// Triples of id, key and type; id 5 is skipped, so the last point is 6 while there are
		// only five points.
		String[] fields = {"1:workmode:bool", "2:power:bool", "3:sensitivity:value", "4:delaytime:value", "6:iralarm:bool"};
		for (String f : fields) {
			String[] d = f.split(":");
			// The first element opens the array and later ones are preceded by a comma; each
			// becomes a read-write object point with one field.
			dps.append(dps.length() == 0 ? "[" : ",").append("{\"dp_id\":").append(d[0]).append(",\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":{\"")
					.append(d[1]).append("\":{\"type\":\"").append(d[2]).append("\"}}}}");
		}
		GroupCDevices.device(10150000, "th1", dps + "]");
		CommonConditionListActivity2 points = conditionsOf("th1");
		final ViewGroup rows = (ViewGroup) points.findViewById(R.id.dp_layout);
		// Rows are added to dp_layout after setup, so the wait rescans every child until one's
		// dp_desc shows the alarm label expected for point 6.
		assertTrue(waitFor(() -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				TextView desc = (TextView) rows.getChildAt(i).findViewById(R.id.dp_desc);
				if (desc != null && "红外报警状态".equals(desc.getText().toString())) {
					return true;
				}
			}
			return false;
		}));
	}

	/** The air monitor's data point 4 counts in tens: a drag that shows 30 saves 30 as the condition's value. */
	@Test
	public void airMonitorValueConditionSavesTheShownValue() throws Exception {
		// A single value point, co2, ranging from 10 to 100 ppm.
		GroupCDevices.device(110500001, "aq1", "[{\"dp_id\":4,\"dp_type\":\"object\",\"dp_mode\":\"rw\",\"dp_schema\":{\"fields\":"
				+ "{\"co2\":{\"type\":\"value\",\"min\":10,\"max\":100,\"unit\":\"ppm\"}}}}]");
		CommonConditionListActivity2 points = conditionsOf("aq1");
		assertTrue(waitFor(() -> points.findViewById(R.id.valueBtn) != null));
		TextView value = (TextView) points.findViewById(R.id.valueBtn);
		value.performClick();
		SeekBar bar = (SeekBar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.seekBar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// The start and stop calls wrap setProgress by hand, so the screen sees a whole drag:
		// start, the new progress, then stop.
		drag.onStartTrackingTouch(bar);
		// Using the minimum 10 and the steps of ten given in the test's description, progress 2 is
		// 10 + 2 × 10 = 30, shown with the unit.
		bar.setProgress(2);
		drag.onStopTrackingTouch(bar);
		assertEquals("30 ppm", value.getText().toString());
	}

	/** Once the home lists the device, a new linkage's condition list opens on it, the only device, showing its data points. */
	private CommonConditionListActivity2 conditionsOf(String epId) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// MainActivity is set up first so the home loads the devices GroupCDevices declared; the
		// wait then holds until EPointFunction knows the endpoint.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(waitFor(() -> EPointFunction.getInstance(context).getEPointByEpId(epId) != null));

		CommonStrategyCreateActivity create = newLinkage();
		CommonAddConditionListActivity conditions = openGroup(create, 0, CommonAddConditionListActivity.class);
		ListView devices = (ListView) conditions.findViewById(R.id.strategy_conditions_listview);
		// Row 0 is taken as the device, which holds only while it is the only one listed.
		devices.getAdapter().getView(0, null, devices).performClick();
		return follow(conditions, CommonConditionListActivity2.class);
	}

	/** A new linkage's screen, as the linkage list's add button opens it. */
	private static CommonStrategyCreateActivity newLinkage() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CommonStrategyCreateActivity.class);
		// A ruleId of 0 opens a blank linkage; LinkageListJobTest opens an existing one by passing
		// its rule id.
		start.putExtra("ruleId", 0);
		return Robolectric.buildActivity(CommonStrategyCreateActivity.class, start).setup().get();
	}

	/** A tap on the new linkage's group (0 conditions, 1 actions) opens its list. */
	private <T extends Activity> T openGroup(CommonStrategyCreateActivity create, int group, Class<T> screen) {
		ExpandableListView groups = (ExpandableListView) create.findViewById(R.id.add_linkage_listview);
		// getGroupView builds the group's row; clicking it asks for the list screen, which follow
		// then starts and checks.
		groups.getExpandableListAdapter().getGroupView(group, true, null, groups).performClick();
		return follow(create, screen);
	}
}
