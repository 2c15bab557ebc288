/*
 * Runs the linkage list end to end against rules saved for the account. Two time linkages are
 * saved through CreateLinkageUtil and the IntelligentStrategy list loads. One row is then opened
 * in CommonStrategyCreateActivity and renamed there, switched off with its toggle, and deleted.
 * Each step is checked on the screen and by reading rule_list or rule_query back over HTTP.
 */
package com.bridatec.vaneye2.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** The linkage list: shown, opened and changed, switched off and deleted. */
@RunWith(RobolectricTestRunner.class)
public class LinkageListJobTest {

	/**
	 * Saves one linkage with no actions or alerts and a single time condition starting at hour 7,
	 * then blocks until a callback arrives. It returns the new id, or -1 on failure; 0 means no
	 * answer yet, which is what the await polls against.
	 */
	private int save(Context context, String name) throws Exception {
		final int[] id = {0};
		TimeParamBean plan = new TimeParamBean();
		plan.setStartHour(7);
		LinkageCondition time = ConstructTimeConditionUtil.construct_time_condition(context, plan);
		// The condition list is passed through JSON and back, as the other tests do, so its args
		// have the shape the server sends.
		new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {
			@Override
			public void onSuccessChangeComplete(int linkageId, String srcData, String type) {
				id[0] = linkageId;
			}

			@Override
			public void onFailedComplete(int linkageId, String errorMessage) {
				id[0] = -1;
			}
		}, context).createModifyModeLinkage("anonymity_mode", new ArrayList<ModeAction>(), new ArrayList<ModeAlert>(), 0, 0, 0,
				name, JSON.parseArray(JSON.toJSONString(Arrays.asList(time)), LinkageCondition.class), null);
		CloudSession.await(() -> id[0] != 0);
		return id[0];
	}

	@Test
	public void listOpenChangeSwitchOffAndDelete() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String token = CloudSession.signIn(context);
		int mine = save(context, "回家开灯");
		// Its desc follows the anonymity_linkage: pattern; the list below shows only one row, so
		// this rule stays off the list while remaining stored on the server.
		save(context, "anonymity_linkage:ep1:1:3:1");

		ActivityController<IntelligentStrategy> controller = Robolectric.buildActivity(IntelligentStrategy.class).setup();
		IntelligentStrategy activity = controller.get();
		final ListView list = (ListView) activity.findViewById(R.id.listView);
		// Waits for the list request to answer before counting rows.
		CloudSession.await(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("回家开灯", ((TextView) row.findViewById(R.id.name)).getText().toString());

		row.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonStrategyCreateActivity.class.getName(), open.getComponent().getClassName());
		// The row opens the edit screen with the rule's id in the "ruleId" extra.
		assertEquals(mine, open.getIntExtra("ruleId", 0));

		// changed on the screen it opens
		CommonStrategyCreateActivity change = Robolectric.buildActivity(CommonStrategyCreateActivity.class, open).setup().get();
		final EditText name = (EditText) change.findViewById(R.id.strategy_create_name_input);
		// The saved name arrives after setup, so the test waits for it before typing over it.
		CloudSession.await(() -> "回家开灯".equals(name.getText().toString()));
		name.setText("回家开灯2");
		change.findViewById(R.id.strategy_add_confirm).performClick();
		// The save is confirmed on the server, not on the screen, by reading the rule's desc back.
		CloudSession.await(() -> JSON.parseObject(CloudSession.get("rule/rule_query?user_token=" + token + "&rule_id=" + mine))
				.getString("desc").equals("回家开灯2"));

		((com.zcw.togglebutton.ToggleButton) row.findViewById(R.id.toggle_button)).performClick();
		// The toggle's effect is read from the enable flag under the property of the first rule
		// that rule_list returns.
		CloudSession.await(() -> !JSON.parseArray(CloudSession.get("rule/rule_list?user_token=" + token)).getJSONObject(0)
				.getJSONObject("property").getBooleanValue("enable"));

		row.findViewById(R.id.delete).performClick();
		// After the row's delete, the adapter is empty, and the server still holds exactly one
		// rule, the hidden one, not the deleted id.
		CloudSession.await(() -> list.getAdapter().getCount() == 0);
		JSONArray left = JSON.parseArray(CloudSession.get("rule/rule_list?user_token=" + token));
		assertEquals(1, left.size());
		assertFalse(left.getJSONObject(0).getIntValue("rule_id") == mine);
	}
}
