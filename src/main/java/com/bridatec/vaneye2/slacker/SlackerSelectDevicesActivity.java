/*
 * Lists the home's curtains with a check box each, preselected from the "mode_action" extra, and
 * on submit turns the choice into linkages. save fetches the account's linkage list, saveLinkages
 * builds one action list per flag, and saveLinkage finds the existing rule by its flag and creates
 * or changes it through CreateLinkageUtil. Each success records its id in LinkageParam and counts
 * pending down; when pending reaches 0 the screen returns result 1 with the last id. Subclasses
 * change which devices are offered, and what is saved, by overriding isChoosable and saveLinkages.
 */
package com.bridatec.vaneye2.slacker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeActionDest;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.strategy.EpConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Picks the curtains that the three-tap quick linkages drive: the "open" linkage
 * (linkageFlagOpen, conditions "condition") sends control 1, the "close" one (linkageFlagClose,
 * "condition_close") control 2. Saving creates or changes both and returns result 1.
 */
public class SlackerSelectDevicesActivity extends BaseActivity implements View.OnClickListener {

	/** the endpoint types that a three-tap linkage can drive (curtains) */
	static final int[] CURTAIN_TYPES = {EpConstants.CURTAIN_KE_EPTYPE, EpConstants.CURTAIN_ZS_EPTYPE, EpConstants.CURTAIN_JLM_EPTYPE, EpConstants.CURTAIN_JLM_V2_EPTYPE};

	/**
	 * The tapped device, from the "commepctrl" extra; null when that extra is absent.
	 */
	protected CommEpCtrl commEpCtrl;
	/**
	 * Passed into every action and as the first argument of createModifyModeLinkage.
	 */
	protected String desc;
	protected List<EPointFunction.EPSummaryWithAppId> devices = new ArrayList<EPointFunction.EPSummaryWithAppId>();
	/**
	 * Lower-cased endpoint ids, so that matches do not depend on the case of an id.
	 */
	protected Set<String> selected = new HashSet<String>();
	/** the on (true) or off (false) choice of each device, where the screen offers one */
	protected Map<String, Boolean> powers = new HashMap<String, Boolean>();
	protected boolean choosePower = false;
	protected ListView listView;
	/**
	 * Saves still waiting for success; done finishes the screen when this reaches 0.
	 */
	private int pending;
	/**
	 * Id from the most recent success; with two saves it is whichever one succeeded last.
	 */
	private int lastLinkageId;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slacker_select_devices);
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		desc = getIntent().getStringExtra("desc");
		List<ModeAction> actions = (List<ModeAction>) getIntent().getSerializableExtra("mode_action");
		if (actions != null) {
			for (ModeAction action : actions) {
				// Lower-cased like every lookup into selected and powers.
				selected.add(action.getDest().getEp_id().toLowerCase());
				Map<String, Object> cmd = FastJsonTools.createJsonBean(action.getCmd(), Map.class);
				// A cmd without a Boolean "power" (e.g. a curtain's "control") leaves no entry,
				// which the rows read as on.
				if (cmd != null && cmd.get("power") instanceof Boolean) {
					powers.put(action.getDest().getEp_id().toLowerCase(), (Boolean) cmd.get("power"));
				}
			}
		}
		for (EPointFunction.EPSummaryWithAppId ep : EPointFunction.getInstance(this).getEPointList()) {
			// Calls the overridable isChoosable, so a subclass's filter applies here too.
			if (isChoosable(ep)) {
				devices.add(ep);
			}
		}
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new DeviceAdapter());
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	protected boolean isChoosable(EPointFunction.EPSummaryWithAppId ep) {
		for (int type : CURTAIN_TYPES) {
			if (ep.mSummary.getEpType() == type) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			save();
			break;
		default:
			break;
		}
	}

	/** Finds the rule ids of this device's quick linkages by their flags, then saves each. */
	protected void save() {
		// Saving starts only once the list arrives; on a failure the error is shown as a toast and
		// nothing is saved.
		new LinkageListRequest(getToken(), new LinkageListRequest.onLinkageListRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String errorCode, String errorInfo) {
				toastShow(errorInfo);
			}

			@Override
			public void onRequestException(ApiException e) {
				toastShow(e.getErrorCode());
			}

			@Override
			public void onLinkageListSuccess(List<LinkageSummary> linkageList) {
				saveLinkages(linkageList);
			}
		}).build();
	}

	@SuppressWarnings("unchecked")
	protected void saveLinkages(List<LinkageSummary> linkageList) {
		String[] flags = {getIntent().getStringExtra("linkageFlagOpen"), getIntent().getStringExtra("linkageFlagClose")};
		String[] conditionKeys = {"condition", "condition_close"};
		// Set to 2 before either save starts, so the first success cannot finish the screen early.
		pending = flags.length;
		for (int i = 0; i < flags.length; i++) {
			List<ModeAction> actionList = new ArrayList<ModeAction>();
			for (EPointFunction.EPSummaryWithAppId ep : devices) {
				if (selected.contains(ep.mSummary.getEpId().toLowerCase())) {
					Map<String, Object> cmd = new HashMap<String, Object>();
					// Index 0 is the open flag, which sends control 1; index 1 is the close flag,
					// which sends control 2.
					cmd.put("control", i == 0 ? 1 : 2);
					actionList.add(new ModeAction(new ModeActionDest(ep.mAppId, ep.mSummary.getEpId(), 1),
							FastJsonTools.createJsonString(cmd), desc));
				}
			}
			// A missing extra becomes an empty condition list in saveLinkage.
			List<LinkageCondition> conditions = (List<LinkageCondition>) getIntent().getSerializableExtra(conditionKeys[i]);
			saveLinkage(flags[i], conditions, actionList, linkageList);
		}
	}

	/** Creates the linkage of this flag, or changes it (and its mode) when the list holds it. */
	protected void saveLinkage(String flag, List<LinkageCondition> conditions, List<ModeAction> actionList,
			List<LinkageSummary> linkageList) {
		// 0 means no existing linkage. Each later matching summary overwrites an earlier one, so
		// the last match in the list wins.
		int ruleId = 0;
		for (LinkageSummary summary : linkageList) {
			// Matched by substring of desc, not by equality.
			if (summary.getDesc() != null && summary.getDesc().contains(flag)) {
				ruleId = summary.getRule_id();
			}
		}
		Integer modeId = LinkageParam.modeIds.get(ruleId);
		// A change (1) only when both a rule and its mode id are known. E.g. rule 12 with modeIds
		// {12=5} changes rule 12 and mode 5; without an entry for 12 it is a create (0) with mode
		// 0.
		int operate = ruleId != 0 && modeId != null ? 1 : 0;
		new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {
			@Override
			public void onSuccessChangeComplete(int linkageId, String msg, String type) {
				lastLinkageId = linkageId;
				LinkageParam.addLinkageID(linkageId);
				done();
			}

			@Override
			public void onFailedComplete(int linkageId, String msg) {
				// A failure does not count pending down, so the screen stays open.
				toastShow(msg);
			}
		}, this).createModifyModeLinkage(desc, actionList, new ArrayList<ModeAlert>(), operate,
				operate == 1 ? modeId : 0, ruleId, flag, conditions == null ? new ArrayList<LinkageCondition>() : conditions, null);
	}

	private void done() {
		// Returns early until every pending save has succeeded.
		if (--pending > 0) {
			return;
		}
		// Posted to the UI thread, so the result is set there whichever thread the callback runs
		// on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("linkage_id", lastLinkageId);
				setResult(1, data);
				finish();
			}
		});
	}

	protected void setPending(int pending) {
		this.pending = pending;
	}

	private class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SlackerSelectDevicesActivity.this).inflate(R.layout.slacker_select_device_item, parent, false);
			}
			final EPointFunction.EPSummaryWithAppId ep = devices.get(position);
			final String epId = ep.mSummary.getEpId().toLowerCase();
			// The name falls back to the endpoint id when the alias is null or empty.
			String alias = ep.mSummary.getEpStatus().getAlias();
			((TextView) convertView.findViewById(R.id.name)).setText(alias == null || alias.length() == 0 ? ep.mSummary.getEpId() : alias);
			CheckBox status = (CheckBox) convertView.findViewById(R.id.status);
			// Cleared before setChecked: a recycled row still holds the previous device's
			// listener, which would otherwise change that device's selection.
			status.setOnCheckedChangeListener(null);
			status.setChecked(selected.contains(epId));
			status.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						selected.add(epId);
					} else {
						selected.remove(epId);
					}
				}
			});
			CheckBox power = (CheckBox) convertView.findViewById(R.id.power);
			// Hidden unless a subclass has turned choosePower on.
			power.setVisibility(choosePower ? View.VISIBLE : View.GONE);
			power.setOnCheckedChangeListener(null);
			// Checked unless this device holds an explicit false.
			power.setChecked(!Boolean.FALSE.equals(powers.get(epId)));
			power.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
					powers.put(epId, isChecked);
				}
			});
			return convertView;
		}
	}
}
