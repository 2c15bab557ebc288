/*
 * Checks the three-tap button's quick linkages against the cloud. A tapper and two curtains are
 * put in EPointFunction under one gateway, and ThirdTapFragment is hosted in a bare
 * FragmentActivity. Once the tab is shown visible, two rules for the tapper must appear, an open
 * rule aimed at the first curtain and a close rule. The user then swaps the curtain through
 * SlackerSelectDevicesActivity, and the open rule's mode must point at the second curtain while
 * the rule count stays two.
 */
package com.bridatec.vaneye2.slacker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.slacker.fragment.ThirdTapFragment;
import com.bridatec.vaneye2.strategy.CloudSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The three-tap quick linkages: a tap button opens and closes the home's curtains. */
@RunWith(RobolectricTestRunner.class)
public class QuickLinkageJobTest {

	/**
	 * Builds an endpoint with the given id and type and a fixed status, so the fragment and the
	 * device picker can list it.
	 */
	private static EPSummary ep(String id, int type) {
		EPSummary s = new EPSummary();
		s.setEpId(id);
		s.setEpType(type);
		s.setEpStatus(new EPStatus(100, 100, true, id, 0));
		return s;
	}

	/**
	 * Fetches the mode behind a rule: the rule's first mode id is queried through mode/query_mode.
	 */
	private JSONObject mode(String token, JSONObject rule) throws Exception {
		int modeId = rule.getJSONArray("modes").getJSONObject(0).getIntValue("mode_id");
		return JSON.parseObject(CloudSession.get("mode/query_mode?user_token=" + token + "&mode_id=" + modeId));
	}

	@Test
	public void threeTapsOpenAndCloseTheCurtainsAndTheCurtainsCanBeChanged() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The token signs every rule and mode query below.
		final String token = CloudSession.signIn(context);
		EPSummary tapper = ep("tap01", 10190000);
		Map<String, List<EPSummary>> eps = new HashMap<String, List<EPSummary>>();
		// All three endpoints sit under gateway gw1, the app id the control object names.
		eps.put("gw1", new ArrayList<EPSummary>(Arrays.asList(tapper, ep("curtain1", 10040000), ep("curtain2", 10060000))));
		EPointFunction.getInstance(context).setEPointList(eps, "gw1");
		CommEpCtrl ctrl = new CommEpCtrl();
		ctrl.setAppId("gw1");
		ctrl.setSummary(tapper);

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ThirdTapFragment tab = ThirdTapFragment.newInstance("", ctrl);
		// executePendingTransactions makes the fragment's view exist before it is shown and
		// clicked.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		tab.setUserVisibleHint(true);

		// The two rules are created asynchronously after the tab is shown, so the test waits for
		// the cloud to hold exactly two.
		CloudSession.await(() -> JSON.parseArray(CloudSession.get("rule/rule_list?user_token=" + token)).size() == 2);
		JSONArray rules = JSON.parseArray(CloudSession.get("rule/rule_list?user_token=" + token));
		JSONObject open = null, close = null;
		for (int i = 0; i < rules.size(); i++) {
			JSONObject r = rules.getJSONObject(i);
			// The descs differ only in the last field: 1 for the open rule and 0 for the close
			// rule.
			if (r.getString("desc").equals("anonymity_linkage:tap01:1:3:1")) open = r;
			if (r.getString("desc").equals("anonymity_linkage:tap01:1:3:0")) close = r;
		}
		assertTrue(open != null && close != null);
		JSONObject openMode = mode(token, open);
		assertEquals("curtain1", openMode.getJSONArray("actions").getJSONObject(0).getJSONObject("dest").getString("ep_id"));
		// The open mode sends control 1 to curtain1, and the close mode sends control 2.
		assertEquals(1, JSON.parseObject(openMode.getJSONArray("actions").getJSONObject(0).getString("cmd")).getIntValue("control"));
		assertEquals(2, JSON.parseObject(mode(token, close).getJSONArray("actions").getJSONObject(0).getString("cmd")).getIntValue("control"));
		final JSONObject openRule = open;
		// The fragment must hold both mode ids before the curtain is changed, since the change
		// works on those modes.
		CloudSession.await(() -> LinkageParam.modeIds.size() == 2);

		// the user picks the other curtain instead
		tab.getView().findViewById(R.id.diy_set).performClick();
		// diy_set starts the device picker for a result, and its intent is replayed here.
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		SlackerSelectDevicesActivity select = Robolectric.buildActivity(SlackerSelectDevicesActivity.class, pick).setup().get();
		ListView list = (ListView) select.findViewById(R.id.listView);
		// Only the two curtains are listed. The tapper itself is not offered.
		assertEquals(2, list.getAdapter().getCount());
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.status)).setChecked(false);
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.status)).setChecked(true);
		// Submitting with curtain2 checked and curtain1 unchecked finishes the picker with result
		// code 1.
		select.findViewById(R.id.submit).performClick();
		CloudSession.await(() -> select.isFinishing());
		assertEquals(1, shadowOf(select).getResultCode());

		JSONArray after = JSON.parseArray(CloudSession.get("rule/rule_list?user_token=" + token));
		// Still two rules, so the change edited the existing modes rather than adding rules.
		assertEquals(2, after.size());
		JSONObject changed = mode(token, openRule);
		assertEquals(1, changed.getJSONArray("actions").size());
		// The open rule's mode now has a single action, aimed at curtain2.
		assertEquals("curtain2", changed.getJSONArray("actions").getJSONObject(0).getJSONObject("dest").getString("ep_id"));
	}
}
