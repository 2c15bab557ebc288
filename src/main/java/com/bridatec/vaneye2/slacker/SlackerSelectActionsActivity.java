/*
 * Reuses its parent's device picker but offers every device except the tapped one, shows an on/off
 * box on each row, and saves one linkage instead of two. Its saveLinkages replaces the parent's
 * and then calls the parent's saveLinkage for the single flag.
 */
package com.bridatec.vaneye2.slacker;

import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeActionDest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.content.EPointFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks what the six-tap quick linkage (linkageFlagOpen, conditions "condition") does: each chosen
 * device is switched on or off (dp 1, "power"). Saving creates or changes the linkage and
 * returns result 1 with its id.
 */
public class SlackerSelectActionsActivity extends SlackerSelectDevicesActivity {

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// Set before super.onCreate, which builds the list, so the power boxes show from the
		// start.
		choosePower = true;
		super.onCreate(savedInstanceState);
	}

	/** every device but the tapped one */
	@Override
	protected boolean isChoosable(EPointFunction.EPSummaryWithAppId ep) {
		// Compared ignoring case; with no commepctrl extra, every device is offered.
		return commEpCtrl == null || !ep.mSummary.getEpId().equalsIgnoreCase(commEpCtrl.getSummary().getEpId());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void saveLinkages(List<LinkageSummary> linkageList) {
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		for (EPointFunction.EPSummaryWithAppId ep : devices) {
			String epId = ep.mSummary.getEpId().toLowerCase();
			if (selected.contains(epId)) {
				Map<String, Object> cmd = new HashMap<String, Object>();
				// A device with no stored choice counts as on; only an explicit false sends power
				// false.
				cmd.put("power", !Boolean.FALSE.equals(powers.get(epId)));
				actionList.add(new ModeAction(new ModeActionDest(ep.mAppId, ep.mSummary.getEpId(), 1),
						FastJsonTools.createJsonString(cmd), desc));
			}
		}
		// Only one linkage is saved here, so the parent's done finishes after one success instead
		// of two.
		setPending(1);
		saveLinkage(getIntent().getStringExtra("linkageFlagOpen"),
				(List<LinkageCondition>) getIntent().getSerializableExtra("condition"), actionList, linkageList);
	}
}
