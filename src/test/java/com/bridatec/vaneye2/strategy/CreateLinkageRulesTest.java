/*
 * Exercises CreateLinkageUtil.createModifyModeLinkage for a signed-in account, then reads the
 * saved rule and mode back over HTTP. A shared listener stores either the linkage id or the error
 * message in one-element arrays, which the tests poll with CloudSession.await. The cases are a new
 * mode with its linkage, changing both in place, a condition saved with level triggering, and a
 * change that names a mode id no call created.
 */
package com.bridatec.vaneye2.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeActionDest;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Saving a mode and the linkage that runs it, as the device screens do through CreateLinkageUtil. */
@RunWith(RobolectricTestRunner.class)
public class CreateLinkageRulesTest {

	private Context context;
	private String token;
	/**
	 * These are arrays so the anonymous listener can write to them; -1 and null mean no callback
	 * yet, which every await condition relies on.
	 */
	private final int[] saved = {-1};
	private final String[] failed = {null};
	private CreateLinkageUtil util;

	/**
	 * Runs before each test; signIn uses a new mobile number each time, so each test starts on a
	 * fresh account.
	 */
	@Before
	public void signIn() throws Exception {
		context = RuntimeEnvironment.getApplication();
		token = CloudSession.signIn(context);
		// The listener only records what it receives; the success id and the failure message are
		// kept apart so a test can tell which callback came.
		util = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {
			@Override
			public void onSuccessChangeComplete(int id, String srcData, String type) {
				saved[0] = id;
			}

			@Override
			public void onFailedComplete(int id, String errorMessage) {
				failed[0] = errorMessage;
			}
		}, context);
	}

	/**
	 * One action: the command {"power":true} sent to endpoint epId under gateway "gw1", with 1 as
	 * the dest's third argument, labelled with its display text.
	 */
	private static List<ModeAction> switchOn(String epId) {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("power", true);
		return new ArrayList<ModeAction>(Arrays.asList(
				new ModeAction(new ModeActionDest("gw1", epId, 1), JSON.toJSONString(cmd), "开")));
	}

	/**
	 * args[0] names the watched data point (gateway, endpoint, dp id); args[1] holds the value it
	 * is compared against with "=".
	 */
	private static List<LinkageCondition> deviceCondition(String epId, int dpId, String key, Object value) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(key, value);
		List<Object> args = new ArrayList<Object>();
		args.add(new LinkageConditionArgsTypeSelf(new LinkageConditionElement("gw1", epId, dpId)));
		args.add(new LinkageConditionArgsTypeData(data));
		// as the screens do: through JSON and back, so the args are what the server would send
		return JSON.parseArray(JSON.toJSONString(Arrays.asList(new LinkageCondition("=", "cond", args))), LinkageCondition.class);
	}

	/**
	 * Registers one endpoint under "gw1" with the given type, an online status and its own id as
	 * the name, through EPointFunction.setEPointList.
	 */
	private static void endpoint(Context context, String epId, int type) {
		EPSummary s = new EPSummary();
		s.setEpId(epId);
		s.setEpType(type);
		s.setEpStatus(new EPStatus(100, 100, true, epId, 0));
		Map<String, List<EPSummary>> map = new HashMap<String, List<EPSummary>>();
		map.put("gw1", new ArrayList<EPSummary>(Arrays.asList(s)));
		EPointFunction.getInstance(context).setEPointList(map, "gw1");
	}

	/**
	 * Reads one rule by id with the session token and returns the server's JSON, parsed.
	 */
	private JSONObject rule(int id) throws Exception {
		return JSON.parseObject(CloudSession.get("rule/rule_query?user_token=" + token + "&rule_id=" + id));
	}

	@Test
	public void createSavesTheModeThenALinkageThatRunsIt() throws Exception {
		endpoint(context, "ep-light", 10030000);
		// The flags 0, 0, 0 ask for a new mode and a new linkage; the later call passes 1, the
		// mode id and the linkage id to change both.
		util.createModifyModeLinkage("anonymity_mode", switchOn("ep-light"), new ArrayList<ModeAlert>(), 0, 0, 0,
				"anonymity_linkage:ep-light:timing", deviceCondition("ep-light", 2, "power", true), "timing");
		// Either callback ends the wait; the next line then fails with the message if it was a
		// failure.
		CloudSession.await(() -> saved[0] > 0 || failed[0] != null);
		assertEquals(null, failed[0]);

		JSONObject linkage = rule(saved[0]);
		assertEquals("anonymity_linkage:ep-light:timing", linkage.getString("desc"));
		// This power=true condition on this endpoint is saved with edge triggering, "ET".
		assertEquals("ET", linkage.getString("trigger_mode"));
		int modeId = linkage.getJSONArray("modes").getJSONObject(0).getIntValue("mode_id");
		JSONObject mode = JSON.parseObject(CloudSession.get("mode/query_mode?user_token=" + token + "&mode_id=" + modeId));
		JSONArray actions = mode.getJSONArray("actions");
		assertEquals(1, actions.size());
		assertEquals("ep-light", actions.getJSONObject(0).getJSONObject("dest").getString("ep_id"));

		// changing keeps the same linkage and mode
		int first = saved[0];
		// Reset, so the wait below ends only on the second call's callback.
		saved[0] = -1;
		util.createModifyModeLinkage("anonymity_mode", switchOn("ep-other"), new ArrayList<ModeAlert>(), 1, modeId, first,
				"anonymity_linkage:ep-light:timing2", deviceCondition("ep-light", 2, "power", false), "timing");
		CloudSession.await(() -> saved[0] > 0 || failed[0] != null);
		// Getting the same id back shows the change updated the linkage rather than creating
		// another one.
		assertEquals(first, saved[0]);
		assertEquals("anonymity_linkage:ep-light:timing2", rule(first).getString("desc"));
		mode = JSON.parseObject(CloudSession.get("mode/query_mode?user_token=" + token + "&mode_id=" + modeId));
		assertEquals("ep-other", mode.getJSONArray("actions").getJSONObject(0).getJSONObject("dest").getString("ep_id"));
	}

	@Test
	public void aShockOrTapConditionTriggersOnLevelNotEdge() throws Exception {
		endpoint(context, "ep-shock", 10180000);
		util.createModifyModeLinkage("anonymity_mode", switchOn("ep-light"), new ArrayList<ModeAlert>(), 0, 0, 0,
				"shock", deviceCondition("ep-shock", 1, "shock", 1), null);
		CloudSession.await(() -> saved[0] > 0 || failed[0] != null);
		// Same call shape as the first test, but with a different endpoint type and condition key;
		// this rule is saved with level triggering, "LT".
		assertEquals("LT", rule(saved[0]).getString("trigger_mode"));
	}

	@Test
	public void aChangeWhoseModeIsGoneFailsAndLeavesTheLinkage() throws Exception {
		util.createModifyModeLinkage("anonymity_mode", switchOn("ep-light"), new ArrayList<ModeAlert>(), 0, 0, 0,
				"kept", deviceCondition("ep-light", 2, "power", true), null);
		CloudSession.await(() -> saved[0] > 0 || failed[0] != null);
		int id = saved[0];
		saved[0] = -1;
		// 987654 is a mode id that no call created, so the change must fail; the last line checks
		// that the linkage keeps its old desc.
		util.createModifyModeLinkage("anonymity_mode", switchOn("ep-other"), new ArrayList<ModeAlert>(), 1, 987654, id,
				"changed", deviceCondition("ep-light", 2, "power", false), null);
		CloudSession.await(() -> saved[0] > 0 || failed[0] != null);
		assertNotNull(failed[0]);
		// No success callback arrived after the reset.
		assertEquals(-1, saved[0]);
		assertEquals("kept", rule(id).getString("desc"));
	}
}
