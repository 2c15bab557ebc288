/*
 * Builds the screen for editing one scene mode's device actions: the mode's stored actions are
 * loaded from UserFunction, each listed endpoint's actions are decoded from their JSON command
 * into simple cmd maps, and an expandable list shows one row per controllable endpoint with a tick
 * box and a text summary. Tapping a row opens ModeCommonDpActivity with that endpoint's cmd maps.
 * onActivityResult takes the edited maps back, drops the endpoint's old actions and rebuilds
 * ModeAction JSON from the maps via addModeActionByEp. modeActionList, actionCmdsMap and
 * SelectedEpSet are the shared state. getModeActionList hands out only the actions of ticked
 * endpoints.
 */
package com.bridatec.vaneye2.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.datasdk.utils.JsonHelper;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeActionDest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.airquality.AirQualityEp;
import com.bridatec.vaneye2.camera.wsdk.WSDKCameraEp;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.curtain.CurtainEp;
import com.bridatec.vaneye2.curtain.ZhengshangCurtainEp;
import com.bridatec.vaneye2.curtain.jialimei.JialimeiCurtainEp;
import com.bridatec.vaneye2.device.airdetector.AirDetectorEp;
import com.bridatec.vaneye2.device.steve.SteveWifiSocketEp;
import com.bridatec.vaneye2.doordetector.DoorDetectorEp;
import com.bridatec.vaneye2.fragment.BaseCenterFragment;
import com.bridatec.vaneye2.gas.GasSensorEp;
import com.bridatec.vaneye2.kaipule.KaiPuleIrEp;
import com.bridatec.vaneye2.kaipule.KaiPuleSocketEp;
import com.bridatec.vaneye2.kaipule.wifisocket.KaiPuleWifiSocketEp;
import com.bridatec.vaneye2.light.LightEp;
import com.bridatec.vaneye2.light.colouredlamp.LampionControlEp;
import com.bridatec.vaneye2.music.MusicEp;
import com.bridatec.vaneye2.shocksensor.ShockSensorEp;
import com.bridatec.vaneye2.socket.zhengshang.ZhengShangSocketEp;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.switcher.zhengshang.ZhengShangSwitcherEp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建模式页面
 */
public class ModeModifyFragment extends BaseCenterFragment implements UserFunction.OnUserFunctionListener {
	private ExpandableListView mListView;
	private MyAdapter mMyAdapter;
	private RadioButton roomSort;
	private RadioButton typeSort;
	/**
	 * Rows of the list's single group, in the order EPointFunction returned the endpoints; rebuilt
	 * only by flashEndpointListView.
	 */
	private List<ModeEP> epListForView = new ArrayList<ModeEP>();

	/**
	 * Working copy of the mode's actions. It is refilled from the stored mode only when first is
	 * true, and is then edited in place by onActivityResult and addModeActionByEp.
	 */
	private List<ModeAction> modeActionList = new ArrayList<ModeAction>();

	/**
	 * Mode id read from the fragment arguments and used to look up the stored mode.
	 */
	private int modeId = 0;

	/**
	 * Stored mode looked up by modeId; null when no mode has that id, which leaves the action list
	 * empty.
	 */
	private UserFunction.UserMode modeDetail;

	/**
	 * Endpoint ids, in their original case, whose tick box is on. flashEndpointListView seeds it
	 * with every endpoint that already has an action, the tick boxes and row clicks change it, and
	 * getModeActionList filters by it with exact-case matching.
	 */
	private Set<String> SelectedEpSet = new HashSet<String>();

	/**
	 * Request code passed to the editor activity; onActivityResult ignores results carrying any
	 * other code.
	 */
	private final int TO_MODE_ACTION_EDIT = 2;

	/**
	 * Argument flag. When false, the action list is not reloaded from the mode and the endpoint
	 * rows are not rebuilt in onCreateView.
	 */
	private boolean first = true;

	/**
	 * Editor cmd maps per endpoint, keyed by the lower-cased endpoint id. Each map holds appid,
	 * epid and dpid as strings plus one value key out of dpBool, dpVal, dpTri or dpFac, and for
	 * generic devices a filedkey. An endpoint with no action gets an empty list.
	 */
	private Map<String, List<Map<String, Object>>> actionCmdsMap = new HashMap<String, List<Map<String, Object>>>();

	/**
	 * Labels for datapoint ids 1 to 4, prefixed to channel descriptions such as "一路开" for
	 * multi-channel switches and curtains; any other id yields null, which string concatenation
	 * prints as "null".
	 */
	private static Map<Integer, String> dpIdDescMap = new HashMap<Integer, String>();
	static {
		dpIdDescMap.put(1, "一");
		dpIdDescMap.put(2, "二");
		dpIdDescMap.put(3, "三");
		dpIdDescMap.put(4, "四");
	}

	public ModeModifyFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Both arguments are read without a null check, so the fragment must be created with an
		// arguments bundle holding "modeId" and "first".
		View view = inflater.inflate(R.layout.mode_create_fragment, null);

		modeId = getArguments().getInt("modeId");
		first = getArguments().getBoolean("first");

		modeDetail = UserFunction.getInstance(getActivity()).getUserModeByModeId(modeId);
		// The reload happens only on a first show, so a re-created view keeps whatever edits
		// modeActionList already holds.
		if (first) {
			modeActionList.clear();
			if (modeDetail != null) {
				List<ModeAction> actions = modeDetail.getMode().getActions();

				// A null or empty action list leaves modeActionList empty, so every endpoint row
				// starts unticked with no description.
				if (actions != null && actions.size() > 0) {
					modeActionList.addAll(modeDetail.getMode().getActions());
				}
			}
		}

		for (ModeAction action : modeActionList) {
		}

		initView(view);
		// The adapter must exist before flashEndpointListView runs, because that method ends by
		// calling notifyDataSetChanged on it.
		mMyAdapter = new MyAdapter(getActivity());
		mListView.setAdapter(mMyAdapter);

		if (first) {
			flashEndpointListView();
		}

		// The adapter always reports a single group, so this expands that one group and shows
		// every endpoint row at once.
		for (int i = 0; i < mMyAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}

		return view;

	}

	/**
	 * Registration in onAttach is paired with removal in onDetach, so the shared UserFunction
	 * instance holds this fragment only while it is attached.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		UserFunction.getInstance(getActivity()).registOnUserFunctionListener(this);
	}

	@Override
	public void onDetach() {
		UserFunction.getInstance(getActivity()).unregistOnUserFunctionListener(this);
		super.onDetach();
	}

	/**
	 * 按钮的点击事件
	 */
	private void onClick() {
		roomSort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				roomSort.setChecked(isChecked);
			}
		});
		typeSort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				typeSort.setChecked(isChecked);
			}
		});
	}

	/**
	 * The list and both sort buttons must be bound before onClick installs their listeners, so
	 * onClick is called last.
	 */
	private void initView(View view) {
		mListView = (ExpandableListView) view.findViewById(R.id.mode_create_listview);
		roomSort = (RadioButton) view.findViewById(R.id.room_sort);
		typeSort = (RadioButton) view.findViewById(R.id.type_sort);
		onClick();
	}

	/**
	 * Rebuilds the rows and actionCmdsMap from the current endpoint list, translating each
	 * existing action into cmd maps. An action belongs to an endpoint when both its access id and
	 * its endpoint id equal the endpoint's, compared case-sensitively.
	 */
	private void flashEndpointListView() {
		epListForView.clear();
		actionCmdsMap.clear();

		List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(getActivity())
				.getEPointList();

		for (EPointFunction.EPSummaryWithAppId ep : epList) {
			CommEpCtrl epCtrl = null;

			epCtrl = EpControlFactory.getInstance(getActivity()).getEpBean(ep.mSummary.getEpType());

			// Door, air-quality, air-detector, IR and shock-sensor endpoints get no row at all, so
			// they can never receive a mode action from this screen.
			if (epCtrl instanceof DoorDetectorEp
					|| epCtrl instanceof AirQualityEp
					|| epCtrl instanceof AirDetectorEp
					|| epCtrl instanceof KaiPuleIrEp
					|| epCtrl instanceof ShockSensorEp
					|| ep.mSummary.getEpType() == EpConstants.SHOCK_SENSOR_EPTYPE_V2) {
				continue;
			}
			// The controller returned by the factory receives this endpoint's app id and summary
			// before it is stored in the row.
			epCtrl.setAppId(ep.mAppId);
			epCtrl.setSummary(ep.mSummary);

			ModeEP modeEP = new ModeEP();
			modeEP.setBaseEP(epCtrl);
			modeEP.setActionDesc("");

			// Turns true when at least one action matched this endpoint. It decides whether an
			// empty cmd list is stored for the endpoint and whether the endpoint is pre-ticked.
			boolean has = false;
			for (ModeAction action : modeActionList) {

				// A fresh map is made for each action. The epid written here is overwritten with
				// the string form by fillActionCmdsMap.
				Map<String, Object> cmd = new HashMap<String, Object>();

				cmd.put("epid", action.getDest().getEp_id());

				if (action.getDest().getAccess_id().equals(epCtrl.getAppId())
						&& action.getDest().getEp_id().equals(epCtrl.getSummary().getEpId())) {
					has = true;
					// Camera actions become trigger-only cmds (dpTri ""), but only for datapoint 2
					// with "video_control" or datapoint 4 with "picture_control" in the command
					// text. Any other datapoint adds no cmd.
					if (epCtrl instanceof WSDKCameraEp) {
						switch (action.getDest().getDp_id()) {
						case 2:
							if (action.getCmd().contains("video_control")) {
								cmd.put("dpTri", "");

								fillActionCmdsMap(cmd, action, modeEP, ep);
							}
							break;
						case 4:
							if (action.getCmd().contains("picture_control")) {
								cmd.put("dpTri", "");

								fillActionCmdsMap(cmd, action, modeEP, ep);
							}
							break;
						}
					} else if (epCtrl instanceof GasSensorEp) {
						// For gas sensors, datapoint 1 is parsed as JSON and its valve flag
						// becomes dpBool. Datapoints 2 and 3 become triggers when their command
						// text names self-detect or status-detect.
						switch (action.getDest().getDp_id()) {
						case 1:
							Map<String, Object> dataMap = null;
							// A malformed JSON command only prints the stack trace, leaves dataMap
							// null, and the action adds no cmd.
							try {
								dataMap = JsonHelper.json2Map(new JSONObject(action.getCmd()));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (dataMap != null) {
								if (dataMap.containsKey("valve")) {
									if ((Boolean) dataMap.get("valve")) {
										cmd.put("dpBool", true);
									} else {
										cmd.put("dpBool", false);
									}
									fillActionCmdsMap(cmd, action, modeEP, ep);
								}
							}
							break;
						case 2:
							if (action.getCmd().contains("selfdetect")) {
								cmd.put("dpTri", "");

								fillActionCmdsMap(cmd, action, modeEP, ep);
							}
							break;
						case 3:
							if (action.getCmd().contains("status_detect")) {
								cmd.put("dpTri", "");

								fillActionCmdsMap(cmd, action, modeEP, ep);
							}
							break;
						}

					} else if (epCtrl instanceof ZhengShangSwitcherEp) {
						// The switcher state is taken from a substring test on the raw command
						// text; for example {"sw":true} contains "true" and gives dpBool true, and
						// anything else gives false.
						if (action.getCmd().contains("true")) {
							cmd.put("dpBool", true);
						} else {
							cmd.put("dpBool", false);
						}

						fillActionCmdsMap(cmd, action, modeEP, ep);
					} else if (epCtrl instanceof ZhengShangSocketEp
							|| epCtrl instanceof KaiPuleSocketEp
							|| epCtrl instanceof KaiPuleWifiSocketEp
							|| epCtrl instanceof SteveWifiSocketEp) {

						if (action.getCmd().contains("true")) {
							cmd.put("dpBool", true);
						} else {
							cmd.put("dpBool", false);
						}

						fillActionCmdsMap(cmd, action, modeEP, ep);
					} else if (epCtrl instanceof CurtainEp
							|| epCtrl instanceof ZhengshangCurtainEp) {
						// The curtain value is picked by substring tests in order: {"control":1}
						// gives dpVal 1, {"control":2} gives 2, and text with neither digit, such
						// as {"control":0}, gives 0.
						if (action.getCmd().contains("1")) {
							cmd.put("dpVal", 1);
						} else if (action.getCmd().contains("2")) {
							cmd.put("dpVal", 2);
						} else {
							cmd.put("dpVal", 0);
						}

						fillActionCmdsMap(cmd, action, modeEP, ep);
					} else if (epCtrl instanceof LampionControlEp) {
						// The same substring tests for the coloured lamp: text containing 1, 2 or
						// 3 gives that value, and any other text, for example one holding 5 or 6,
						// falls through to dpVal 4.
						if (action.getCmd().contains("1")) {
							cmd.put("dpVal", 1);
						} else if (action.getCmd().contains("2")) {
							cmd.put("dpVal", 2);
						} else if (action.getCmd().contains("3")) {
							cmd.put("dpVal", 3);
						} else {
							cmd.put("dpVal", 4);
						}
						fillActionCmdsMap(cmd, action, modeEP, ep);

					} else if (epCtrl instanceof JialimeiCurtainEp) {

						// A "control" key gives dpVal for the open/close/pause datapoint and a
						// "setloc" key gives the opening percentage. A null value becomes 0, and a
						// command with neither key adds no cmd.
						try {
							Map<String, Object> dataMap = JsonHelper.json2Map(new JSONObject(action
									.getCmd()));
							if (dataMap.containsKey("control")) {
								int controlVal = 0;
								if (dataMap.get("control") != null) {
									controlVal = Integer.valueOf(dataMap.get("control").toString());
								}
								cmd.put("dpVal", controlVal);
								fillActionCmdsMap(cmd, action, modeEP, ep);
							} else if (dataMap.containsKey("setloc")) {
								int locVal = 0;
								if (dataMap.get("setloc") != null) {
									locVal = Integer.valueOf(dataMap.get("setloc").toString());
								}
								cmd.put("dpVal", locVal);
								fillActionCmdsMap(cmd, action, modeEP, ep);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else if (epCtrl instanceof LightEp) {
						// The light's "sw" flag becomes dpBool and its "light" level becomes
						// dpVal, so one action yields one cmd depending on which key its JSON
						// holds.
						try {
							Map<String, Object> dataMap = JsonHelper.json2Map(new JSONObject(action
									.getCmd()));
							if (dataMap.containsKey("sw")) {
								if ((Boolean) dataMap.get("sw")) {
									cmd.put("dpBool", true);
								} else {
									cmd.put("dpBool", false);
								}
								fillActionCmdsMap(cmd, action, modeEP, ep);
							} else if (dataMap.containsKey("light")) {
								int lightVal = 0;
								if (dataMap.get("light") != null) {
									lightVal = Integer.valueOf(dataMap.get("light").toString());
								}
								cmd.put("dpVal", lightVal);
								fillActionCmdsMap(cmd, action, modeEP, ep);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else if (modeEP.getBaseEP() instanceof MusicEp) {
						try {
							Map<String, Object> dataMap = JsonHelper.json2Map(new JSONObject(action
									.getCmd()));
							// Play commands are kept as dpFac strings; any "cmd" value other than
							// the four named ones is stored as "pause/play". A "seek" key gives
							// dpVal.
							if (dataMap.containsKey("cmd")) {
								if (dataMap.get("cmd").equals("pause")) {
									cmd.put("dpFac", "pause");
								} else if (dataMap.get("cmd").equals("prev")) {
									cmd.put("dpFac", "prev");
								} else if (dataMap.get("cmd").equals("next")) {
									cmd.put("dpFac", "next");
								} else if (dataMap.get("cmd").equals("start")) {
									cmd.put("dpFac", "start");
								} else {
									cmd.put("dpFac", "pause/play");
								}
								fillActionCmdsMap(cmd, action, modeEP, ep);
							} else if (dataMap.containsKey("seek")) {
								int volumeVal = 0;
								if (dataMap.get("seek") != null) {
									volumeVal = Integer.valueOf(dataMap.get("seek").toString());
								}
								cmd.put("dpVal", volumeVal);
								fillActionCmdsMap(cmd, action, modeEP, ep);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							Map<String, Object> dataMap = JsonHelper.json2Map(new JSONObject(action
									.getCmd()));

							// Every key of the command becomes its own cmd entry, each in its own map.
							Set<String> keys = dataMap.keySet();
							// Each value is typed by its class: Boolean goes to dpBool, Integer to
							// dpVal, an empty String to dpTri and a non-empty String to dpFac. Any
							// other type, such as a Double, sets hasCmd false and is skipped; for
							// example {"on":true,"lvl":3} yields two cmd maps.
							if (keys != null) {
								Iterator<String> iterator = keys.iterator();
								while (iterator.hasNext()) {
									boolean hasCmd = false;
									String key = iterator.next();
									Object value = dataMap.get(key);
									cmd = new HashMap<String, Object>();
									cmd.put("filedkey", key);

									if (value instanceof Boolean) {
										cmd.put("dpBool", (Boolean) value);
										hasCmd = true;
									}
									if (value instanceof Integer) {
										cmd.put("dpVal", (Integer) value);
										hasCmd = true;
									}
									if (value instanceof String) {
										if (value.equals("")) {
											cmd.put("dpTri", "");
											hasCmd = true;
										}
										if (!TextUtils.isEmpty(value.toString())) {
											cmd.put("dpFac", value);
											hasCmd = true;
										}
									}

									if (hasCmd) {
										fillActionCmdsMap(cmd, action, modeEP, ep);
									}

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// An endpoint with a matching action starts ticked even when none of its
					// actions could be decoded into a cmd.
					SelectedEpSet.add(modeEP.getBaseEP().getSummary().getEpId());
				}
			}

			// An empty list stands in for endpoints with no action, so the editor receives an
			// empty list for them rather than nothing.
			if (!has) {
				actionCmdsMap.put(ep.mSummary.getEpId().toLowerCase(), new ArrayList<Map<String, Object>>());
			}

			epListForView.add(modeEP);
		}

		mMyAdapter.notifyDataSetChanged();
	}

	/**
	 * Completes a decoded cmd with the action's access id, endpoint id and datapoint id as
	 * strings. It then appends the cmd to the endpoint's list in actionCmdsMap, creating that list
	 * on first use. The action's own description is appended to the row text with a single space
	 * between entries, so "一路开" followed by "二路关" reads "一路开 二路关".
	 */
	private void fillActionCmdsMap(Map<String, Object> cmd, ModeAction action, ModeEP modeEP,
			EPointFunction.EPSummaryWithAppId ep) {
		cmd.put("appid", action.getDest().getAccess_id());
		cmd.put("epid", String.valueOf(action.getDest().getEp_id()));
		cmd.put("dpid", String.valueOf(action.getDest().getDp_id()));

		// 判断cmdList是否为空
		if (actionCmdsMap.get(ep.mSummary.getEpId().toLowerCase()) == null) {
			List<Map<String, Object>> actionCmds = new ArrayList<Map<String, Object>>();
			actionCmds.add(cmd);
			actionCmdsMap.put(ep.mSummary.getEpId().toLowerCase(), actionCmds);
		} else {
			actionCmdsMap.get(ep.mSummary.getEpId().toLowerCase()).add(cmd);
		}

		// 设置描述
		if (TextUtils.isEmpty(modeEP.getActionDesc())) {
			modeEP.setActionDesc(action.getDesc());
		} else {
			modeEP.setActionDesc(modeEP.getActionDesc() + " " + action.getDesc());
		}
	}

	/**
	 * Returns a new list holding only the actions whose endpoint is ticked. Actions of an unticked
	 * endpoint stay in modeActionList, so ticking that endpoint again brings them back.
	 */
	public List<ModeAction> getModeActionList() {
		List<ModeAction> newModeActionList = new ArrayList<ModeAction>();
		for (ModeAction modeAction : modeActionList) {
			if (SelectedEpSet.contains(modeAction.getDest().getEp_id())) {
				newModeActionList.add(modeAction);
			}
		}

		return newModeActionList;
	}

	/**
	 * One list row: the endpoint's controller paired with the text summary of its actions, which
	 * is blank when it has none.
	 */
	class ModeEP {

		private CommEpCtrl BaseEP;

		private String actionDesc = "";

		public CommEpCtrl getBaseEP() {
			return BaseEP;
		}

		public void setBaseEP(CommEpCtrl baseEP) {
			BaseEP = baseEP;
		}

		public String getActionDesc() {
			return actionDesc;
		}

		public void setActionDesc(String actionDesc) {
			this.actionDesc = actionDesc;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The editor hands back its cmd maps under the "cmd" extra. A non-null result with this
		// request code is applied, and getExtras must then hold that list.
		if (requestCode == TO_MODE_ACTION_EDIT && data != null) {
			String epId;
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> actionCmds = (List<Map<String, Object>>) data.getExtras().get("cmd");

			// The endpoint id is taken from the first returned cmd. When the list is empty it
			// comes from the "epid" string extra, which must be present because it is lower-cased
			// next.
			if (actionCmds.size() > 0) {
				epId = actionCmds.get(0).get("epid").toString();
			} else {
				epId = data.getStringExtra("epid");
			}
			// 吧结果赋值给cmdsMap
			actionCmdsMap.put(epId.toLowerCase(), actionCmds);

			// Every action of the edited endpoint is removed, comparing ids case-insensitively,
			// and that row's description is cleared. addModeActionByEp then rebuilds both from the
			// returned cmds. The same action may be collected once per row, which removeAll
			// handles.
			List<ModeAction> deleteModeActionList = new ArrayList<ModeAction>();
			for (ModeEP modeEP : epListForView) {
				for (ModeAction modeAct : modeActionList) {
					if (modeAct.getDest().getEp_id().equalsIgnoreCase(epId)) {
						deleteModeActionList.add(modeAct);
						// Clears the description of the edited endpoint only; addModeActionByEp
						// rebuilds it.
						if (modeEP.getBaseEP().getSummary().getEpId().equalsIgnoreCase(epId)) {
							modeEP.setActionDesc("");
						}
					}
				}

			}

			modeActionList.removeAll(deleteModeActionList);

			// Each row is passed in, but addModeActionByEp acts only on the row whose endpoint id
			// equals epId, ignoring case.
			for (ModeEP modeEP : epListForView) {
				addModeActionByEp(modeEP, actionCmds, epId);
			}
			mMyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Converts the edited cmd maps for one endpoint back into ModeActions whose command is a JSON
	 * object built from dataMap, rebuilding the row's description on the way. The branch is chosen
	 * by the controller's class in order, so a type tested earlier wins. Each new action replaces
	 * an existing one with the same endpoint id and datapoint id, so at most one action per
	 * datapoint remains and a later cmd for the same datapoint overrides an earlier one.
	 */
	private void addModeActionByEp(ModeEP modeEP, List<Map<String, Object>> actionCmds, String epId) {
		if (modeEP.getBaseEP() instanceof WSDKCameraEp) {
			if (modeEP.getBaseEP().getSummary().getEpId().equalsIgnoreCase(epId)) {
				for (int i = 0; i < actionCmds.size(); i++) {
					int dpId = Integer.valueOf(actionCmds.get(i).get("dpid").toString());
					Map<String, Object> dataMap = new HashMap<String, Object>();
					String actionDesc = "";
					// Only a cmd with dpTri "" on datapoint 2 or 4 fills dataMap. Any other cmd
					// still produces an action, with command {} and an empty description.
					switch (dpId) {
					case 2:
						if ((actionCmds.get(i).get("dpTri") != null)
								&& ("".equals(actionCmds.get(i).get("dpTri")))) {
							dataMap.put("video_control", "");
							actionDesc = "录像";
							break;
						}
						break;
					case 4:
						if ((actionCmds.get(i).get("dpTri") != null)
								&& ("".equals(actionCmds.get(i).get("dpTri")))) {
							dataMap.put("picture_control", "");
							actionDesc = "拍照";
							break;
						}
						break;

					default:
						break;
					}

					// The first cmd clears the row text and later cmds append to it with a space,
					// so the description always reflects this result alone.
					if (i == 0) {
						modeEP.setActionDesc("");
					}

					if (TextUtils.isEmpty(modeEP.getActionDesc())) {
						modeEP.setActionDesc(actionDesc);
					} else {
						modeEP.setActionDesc(modeEP.getActionDesc() + " " + actionDesc);
					}

					ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP
							.getBaseEP().getSummary().getEpId(), dpId);

					ModeAction modeAction = new ModeAction(dest, FastJsonTools.createJsonString(dataMap),
							actionDesc);

					ModeAction oldModeAction = null;

					// The endpoint id is compared case-sensitively and only the first match is
					// removed.
					for (ModeAction modeAct : modeActionList) {
						if (modeAct.getDest().getEp_id().equals(modeAction.getDest().getEp_id())
								&& modeAct.getDest().getDp_id() == modeAction.getDest().getDp_id()) {
							oldModeAction = modeAct;
							break;
						}
					}

					if (oldModeAction != null) {
						modeActionList.remove(oldModeAction);
					}
					modeActionList.add(modeAction);
				}
				// An empty result leaves the row with no description and no actions for the
				// endpoint.
				if (actionCmds.size() <= 0) {
					modeEP.setActionDesc("");
					List<ModeAction> deleteModeActionList = new ArrayList<ModeAction>();
					for (ModeAction modeAct : modeActionList) {
						if (modeAct.getDest().getEp_id()
								.equalsIgnoreCase(modeEP.getBaseEP().getSummary().getEpId())) {
							deleteModeActionList.add(modeAct);
						}
					}
					modeActionList.removeAll(deleteModeActionList);
				}

			}
		} else if (modeEP.getBaseEP() instanceof GasSensorEp) {
			if (modeEP.getBaseEP().getSummary().getEpId().equalsIgnoreCase(epId)) {
				for (int i = 0; i < actionCmds.size(); i++) {
					int dpId = Integer.valueOf(actionCmds.get(i).get("dpid").toString());

					Map<String, Object> dataMap = new HashMap<String, Object>();
					String actionDesc = "";
					// dpBool takes precedence. Without it, datapoint 2 means self-detect and any
					// other datapoint means status-detect, both sent with an empty string value.
					if (actionCmds.get(i).containsKey("dpBool")) {
						if ((Boolean) actionCmds.get(i).get("dpBool")) {
							dataMap.put("valve", true);
							actionDesc = "阀门开";
						} else {
							dataMap.put("valve", false);
							actionDesc = "阀门关";
						}
					} else if (dpId == 2) {
						dataMap.put("selfdetect", "");// 自检
						actionDesc = "自检开";
					} else {
						dataMap.put("status_detect", "");// 状态检测
						actionDesc = "状态检查";
					}

					if (i == 0) {
						modeEP.setActionDesc("");
					}

					if (TextUtils.isEmpty(modeEP.getActionDesc())) {
						modeEP.setActionDesc(actionDesc);
					} else {
						modeEP.setActionDesc(modeEP.getActionDesc() + " " + actionDesc);
					}

					ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP
							.getBaseEP().getSummary().getEpId(), dpId);

					ModeAction modeAction = new ModeAction(dest, FastJsonTools.createJsonString(dataMap),
							actionDesc);

					ModeAction oldModeAction = null;

					for (ModeAction modeAct : modeActionList) {
						if (modeAct.getDest().getEp_id().equals(modeAction.getDest().getEp_id())
								&& modeAct.getDest().getDp_id() == modeAction.getDest().getDp_id()) {
							oldModeAction = modeAct;
							break;
						}
					}

					if (oldModeAction != null) {
						modeActionList.remove(oldModeAction);
					}
					modeActionList.add(modeAction);
				}

				if (actionCmds.size() <= 0) {
					modeEP.setActionDesc("");
					List<ModeAction> deleteModeActionList = new ArrayList<ModeAction>();
					for (ModeAction modeAct : modeActionList) {
						if (modeAct.getDest().getEp_id()
								.equalsIgnoreCase(modeEP.getBaseEP().getSummary().getEpId())) {
							deleteModeActionList.add(modeAct);
						}
					}
					modeActionList.removeAll(deleteModeActionList);
				}
			}
		} else {
			if (modeEP.getBaseEP().getSummary().getEpId().equalsIgnoreCase(epId)) {
				for (int i = 0; i < actionCmds.size(); i++) {
					int dpId = Integer.valueOf(actionCmds.get(i).get("dpid").toString());
					Map<String, Object> dataMap = new HashMap<String, Object>();
					String actionDesc = "";
					if (modeEP.getBaseEP() instanceof ZhengShangSwitcherEp) {

						// For a switcher, dpid picks the channel: dpid 2 with dpBool false gives
						// {"sw":false} and the description "二路关". dpBool must be present, since it
						// is cast and unboxed directly.
						if ((Boolean) actionCmds.get(i).get("dpBool")) {
							dataMap.put("sw", true);
							actionDesc = dpIdDescMap.get(dpId) + "路开";
						} else {
							dataMap.put("sw", false);
							actionDesc = dpIdDescMap.get(dpId) + "路关";
						}
					} else if (modeEP.getBaseEP() instanceof ZhengShangSocketEp) {
						if ((Boolean) actionCmds.get(i).get("dpBool")) {
							dataMap.put("sw", true);
							actionDesc = "智能插座开";
						} else {
							dataMap.put("sw", false);
							actionDesc = "智能插座关";
						}
					} else if (modeEP.getBaseEP() instanceof KaiPuleSocketEp) {
						if ((Boolean) actionCmds.get(i).get("dpBool")) {
							dataMap.put("bool", true);
							actionDesc = "智能移动插座开";
						} else {
							dataMap.put("bool", false);
							actionDesc = "智能移动插座关";
						}
					} else if (modeEP.getBaseEP() instanceof KaiPuleWifiSocketEp) {
						if ((Boolean) actionCmds.get(i).get("dpBool")) {
							dataMap.put("Relay_Switch", true);
							actionDesc = "智能移动插座开";
						} else {
							dataMap.put("Relay_Switch", false);
							actionDesc = "智能移动插座关";
						}
					} else if (modeEP.getBaseEP() instanceof SteveWifiSocketEp) {
						if ((Boolean) actionCmds.get(i).get("dpBool")) {
							dataMap.put("sw", true);
							actionDesc = "智能移动插座开";
						} else {
							dataMap.put("sw", false);
							actionDesc = "智能移动插座关";
						}
					} else if (modeEP.getBaseEP() instanceof ZhengshangCurtainEp) {
						if (1 == Integer.valueOf(actionCmds.get(i).get("dpVal").toString())) {
							dataMap.put("control", 1);
							actionDesc = dpIdDescMap.get(dpId) + "路窗帘开";
						} else if (2 == Integer.valueOf(actionCmds.get(i).get("dpVal").toString())) {
							dataMap.put("control", 2);
							actionDesc = dpIdDescMap.get(dpId) + "路窗帘关";
						} else {
							dataMap.put("control", 0);
							actionDesc = dpIdDescMap.get(dpId) + "路窗帘暂停";
						}
					} else if (modeEP.getBaseEP() instanceof LampionControlEp) {
						// dpVal 1 to 5 map to the same Scene number and any other value to Scene
						// 6, each with its own label.
						if (1 == Integer.valueOf(actionCmds.get(i).get("dpVal").toString())) {
							dataMap.put("Scene", 1);
							actionDesc = "模式1";
						} else if (2 == Integer.valueOf(actionCmds.get(i).get("dpVal").toString())) {
							dataMap.put("Scene", 2);
							actionDesc = "模式2";
						} else if (3 == Integer.valueOf(actionCmds.get(i).get("dpVal").toString())) {
							dataMap.put("Scene", 3);
							actionDesc = "白色";
						} else if (4 == Integer.valueOf(actionCmds.get(i).get("dpVal").toString())) {
							dataMap.put("Scene", 4);
							actionDesc = "蓝色";
						} else if (5 == Integer.valueOf(actionCmds.get(i).get("dpVal").toString())) {
							dataMap.put("Scene", 5);
							actionDesc = "红色";
						} else {
							dataMap.put("Scene", 6);
							actionDesc = "橙色";
						}
					} else if (modeEP.getBaseEP() instanceof CurtainEp) {
						if (1 == Integer.valueOf(actionCmds.get(i).get("dpVal").toString())) {
							dataMap.put("control", 1);
							actionDesc = "开窗器打开";
						} else if (2 == Integer.valueOf(actionCmds.get(i).get("dpVal").toString())) {
							dataMap.put("control", 2);
							actionDesc = "开窗器关闭";
						} else {
							dataMap.put("control", 0);
							actionDesc = "开窗器暂停";
						}
					} else if (modeEP.getBaseEP() instanceof JialimeiCurtainEp) {
						// Datapoint 1 carries open, close or pause as control 1, 2 or 0. Datapoint
						// 3 carries the opening percentage, so dpVal 40 gives {"setloc":40} and
						// "窗帘开度 40%". Any other datapoint leaves dataMap empty.
						if (1 == dpId) {
							if (1 == Integer.valueOf(actionCmds.get(i).get("dpVal").toString())) {
								dataMap.put("control", 1);
								actionDesc = "打开窗帘";
							} else if (2 == Integer.valueOf(actionCmds.get(i).get("dpVal").toString())) {
								dataMap.put("control", 2);
								actionDesc = "关闭窗帘";
							} else {
								dataMap.put("control", 0);
								actionDesc = "暂停窗帘";
							}
						} else if (3 == dpId) {
							int locVal = Integer.valueOf(actionCmds.get(i).get("dpVal").toString());
							dataMap.put("setloc", locVal);
							actionDesc = "窗帘开度 " + locVal + "%";
						}
					} else if (modeEP.getBaseEP() instanceof LightEp) {
						// dpBool switches the light on or off. Otherwise dpVal sets the level, so
						// dpVal 60 gives {"light":60} and "亮度60".
						if (actionCmds.get(i).containsKey("dpBool")) {
							if ((Boolean) actionCmds.get(i).get("dpBool")) {
								dataMap.put("sw", true);
								actionDesc = "调光灯打开";
							} else {
								dataMap.put("sw", false);
								actionDesc = "调光灯关闭";
							}
						} else if (actionCmds.get(i).containsKey("dpVal")) {
							int lightVal = Integer.valueOf(actionCmds.get(i).get("dpVal").toString());
							dataMap.put("light", lightVal);
							actionDesc = "亮度" + lightVal;
						}
					} else if (modeEP.getBaseEP() instanceof MusicEp) {
						// dpFac selects a playback command, and an unknown value becomes
						// "pause/play". dpVal becomes a "seek" value described as a volume, so
						// dpVal 5 gives {"seek":5} and "音量5".
						if (actionCmds.get(i).containsKey("dpFac")) {
							if (actionCmds.get(i).get("dpFac").equals("pause")) {
								dataMap.put("cmd", "pause");
								actionDesc = "暂停";
							} else if (actionCmds.get(i).get("dpFac").equals("prev")) {
								dataMap.put("cmd", "prev");
								actionDesc = "前一首";
							} else if (actionCmds.get(i).get("dpFac").equals("next")) {
								dataMap.put("cmd", "next");
								actionDesc = "后一首";
							} else if (actionCmds.get(i).get("dpFac").equals("start")) {
								dataMap.put("cmd", "start");
								actionDesc = "播放";
							} else {
								dataMap.put("cmd", "pause/play");
								actionDesc = "播放/暂停";
							}
						} else if (actionCmds.get(i).containsKey("dpVal")) {
							int volumeVal = Integer.valueOf(actionCmds.get(i).get("dpVal").toString());
							dataMap.put("seek", volumeVal);
							actionDesc = "音量" + volumeVal;
						}
					} else {
						// Generic devices write the value under the cmd's filedkey and label it
						// with its fileddesc. flashEndpointListView never sets fileddesc, so it
						// must come with the editor's result. When a cmd holds several value keys,
						// the later checks overwrite both the value and the description; for
						// example filedkey "mode", fileddesc "Mode" and dpVal 3 give {"mode":3}
						// and "Mode: 3".
						if (actionCmds.get(i).containsKey("dpBool")) {
							dataMap.put(actionCmds.get(i).get("filedkey").toString(), (Boolean) actionCmds
									.get(i).get("dpBool"));
							actionDesc = actionCmds.get(i).get("fileddesc").toString()
									+ ": "
									+ ((Boolean) actionCmds.get(i).get("dpBool") ? "打开" : "关闭");
						}

						if (actionCmds.get(i).containsKey("dpVal")) {

							dataMap.put(actionCmds.get(i).get("filedkey").toString(), Integer
									.valueOf(actionCmds.get(i).get("dpVal").toString()));
							actionDesc = actionCmds.get(i).get("fileddesc").toString() + ": "
									+ dataMap.get(actionCmds.get(i).get("filedkey").toString());
						}

						if (actionCmds.get(i).containsKey("dpFac")) {
							dataMap.put(actionCmds.get(i).get("filedkey").toString(), actionCmds.get(i).get(
									"dpFac").toString());
							actionDesc = actionCmds.get(i).get("fileddesc").toString() + ": "
									+ dataMap.get(actionCmds.get(i).get("filedkey").toString());
						}

						if ((actionCmds.get(i).containsKey("dpTri"))) {
							if ((actionCmds.get(i).get("dpTri") != null)
									&& ("".equals(actionCmds.get(i).get("dpTri")))) {
								dataMap.put(actionCmds.get(i).get("filedkey").toString(), "");
								actionDesc = actionCmds.get(i).get("fileddesc").toString();
							}
						}
					}

					if (i == 0) {
						modeEP.setActionDesc("");
					}

					if (TextUtils.isEmpty(modeEP.getActionDesc())) {
						modeEP.setActionDesc(actionDesc);
					} else {
						modeEP.setActionDesc(modeEP.getActionDesc() + " " + actionDesc);
					}

					ModeActionDest dest = new ModeActionDest(modeEP.getBaseEP().getAppId(), modeEP
							.getBaseEP().getSummary().getEpId(), dpId);

					ModeAction modeAction = new ModeAction(dest, FastJsonTools.createJsonString(dataMap),
							actionDesc);

					ModeAction oldModeAction = null;

					for (ModeAction modeAct : modeActionList) {
						if (modeAct.getDest().getEp_id().equals(modeAction.getDest().getEp_id())
								&& modeAct.getDest().getDp_id() == modeAction.getDest().getDp_id()) {
							oldModeAction = modeAct;
							break;
						}
					}

					if (oldModeAction != null) {
						modeActionList.remove(oldModeAction);
					}
					modeActionList.add(modeAction);
				}
				if (actionCmds.size() <= 0) {
					modeEP.setActionDesc("");
					List<ModeAction> deleteModeActionList = new ArrayList<ModeAction>();
					for (ModeAction modeAct : modeActionList) {
						if (modeAct.getDest().getEp_id()
								.equalsIgnoreCase(modeEP.getBaseEP().getSummary().getEpId())) {
							deleteModeActionList.add(modeAct);
						}
					}
					modeActionList.removeAll(deleteModeActionList);
				}

			}
		}
	}

	/**
	 * Child row widgets. The power toggle is declared but getChildView never binds it.
	 */
	class ViewHolder {
		public CheckBox check;
		public ImageView icon;
		public TextView name;
		public TextView desc;
		public ToggleButton power;
	}

	/**
	 * Shows one fixed header group whose children are all entries of epListForView. Row state is
	 * read from epListForView and SelectedEpSet each time a row is built.
	 */
	class MyAdapter extends BaseExpandableListAdapter {
		LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return epListForView.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Rows are built in getChildView from epListForView by child position, not from this
			// method's result.
			return epListForView.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * 获取第一层group
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = null;
			// Inflates a fresh header each call and ignores convertView.
			view = inflater.inflate(R.layout.mode_create_group_item, null);
			return view;
		}

		/**
		 * 获取第二层children
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
				ViewGroup parent) {
			// Inflates a fresh row on every call, so listeners and tick state never carry over
			// from a recycled view.
			view = inflater.inflate(R.layout.mode_create_child_item, null);

			final ViewHolder holder = new ViewHolder();

			holder.check = (CheckBox) view.findViewById(R.id.mode_ep_checked);
			holder.name = (TextView) view.findViewById(R.id.mode_create_name);
			holder.desc = (TextView) view.findViewById(R.id.mode_create_desc);
			holder.icon = (ImageView) view.findViewById(R.id.mode_create_icon);

			final ModeEP baseEp = epListForView.get(childPosition);

			// Online endpoints get the normal icon for their type and offline ones the offline
			// variant.
			if (baseEp.getBaseEP().getSummary().getEpStatus().isOnline()) {
				holder.icon.setImageResource(VaneyeApp.getDeviceBlackIconResource(baseEp.getBaseEP()
						.getSummary().getEpType()));
			} else {
				holder.icon.setImageResource(VaneyeApp.getDeviceBlackIconResource_unline(baseEp.getBaseEP()
						.getSummary().getEpType()));
			}

			String name = baseEp.getBaseEP().getSummary().getEpStatus().getAlias();
			if (TextUtils.isEmpty(name)) {
				name = baseEp.getBaseEP().getSummary().getEpId();
			}
			// Names longer than 15 characters keep only their last 16, so a 20-character id is
			// shown from its fifth character on.
			if (name.length() > 15) {
				name = name.substring(name.length() - 16, name.length());
			}

			holder.name.setText(name);

			// A blank or whitespace-only summary hides the description line, so rows with no
			// actions show just the name.
			if (baseEp.getActionDesc().trim().length() == 0) {
				holder.desc.setVisibility(View.GONE);
			} else {
				holder.desc.setText(baseEp.getActionDesc());
				holder.desc.setVisibility(View.VISIBLE);
			}

			if (SelectedEpSet.contains(baseEp.getBaseEP().getSummary().getEpId())) {
				holder.check.setChecked(true);
			} else {
				holder.check.setChecked(false);
			}

			// Ticking adds the endpoint and opens the editor. Unticking only removes it from
			// SelectedEpSet: its actions stay in modeActionList, but getModeActionList leaves them
			// out.
			holder.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (holder.check.isChecked()) {
						SelectedEpSet.add(baseEp.getBaseEP().getSummary().getEpId());
						startActivityForResult(baseEp);
					} else {
						if (SelectedEpSet.contains(baseEp.getBaseEP().getSummary().getEpId())) {
							SelectedEpSet.remove(baseEp.getBaseEP().getSummary().getEpId());
						}
					}
				}
			});

			view.setTag(holder);

			// Tapping anywhere on the row always ticks it and opens the editor, even when it is
			// already ticked.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					holder.check.setChecked(true);
					SelectedEpSet.add(baseEp.getBaseEP().getSummary().getEpId());
					startActivityForResult(baseEp);
					notifyDataSetChanged();
				}
			});

			return view;
		}

	}

	/**
	 * Opens the action editor for one endpoint with its ids and type as extras. The current cmd
	 * list goes in as "cmds" under the lower-cased id; that list is null when
	 * flashEndpointListView has not stored one. Every branch below starts ModeCommonDpActivity
	 * with the same request code, so the result always returns to onActivityResult.
	 */
	private void startActivityForResult(ModeEP baseEp) {
		Intent intent = new Intent();
		intent.putExtra("selectMode", true);
		intent.putExtra("gw_id", "");
		intent.putExtra("app_id", baseEp.getBaseEP().getAppId());
		intent.putExtra("ep_id", baseEp.getBaseEP().getSummary().getEpId());
		intent.putExtra("ep_type", baseEp.getBaseEP().getSummary().getEpType());

		Bundle bundle = new Bundle();

		bundle.putSerializable("cmds", (Serializable) actionCmdsMap.get(baseEp.getBaseEP().getSummary()
				.getEpId().toLowerCase()));

		intent.putExtras(bundle);

		if (baseEp.getBaseEP() instanceof ZhengShangSwitcherEp) {
			intent.setClass(getActivity(), ModeCommonDpActivity.class);
			startActivityForResult(intent, TO_MODE_ACTION_EDIT);
		} else if (baseEp.getBaseEP() instanceof CurtainEp
				|| baseEp.getBaseEP() instanceof ZhengshangCurtainEp
				|| baseEp.getBaseEP() instanceof LampionControlEp
				|| baseEp.getBaseEP() instanceof JialimeiCurtainEp) {
			intent.setClass(getActivity(), ModeCommonDpActivity.class);
			startActivityForResult(intent, TO_MODE_ACTION_EDIT);
		} else if (baseEp.getBaseEP() instanceof ZhengShangSocketEp
				|| baseEp.getBaseEP() instanceof KaiPuleSocketEp
				|| baseEp.getBaseEP() instanceof KaiPuleWifiSocketEp
				|| baseEp.getBaseEP() instanceof SteveWifiSocketEp) {
			intent.setClass(getActivity(), ModeCommonDpActivity.class);
			startActivityForResult(intent, TO_MODE_ACTION_EDIT);
		} else if (baseEp.getBaseEP() instanceof LightEp) {
			intent.setClass(getActivity(), ModeCommonDpActivity.class);
			startActivityForResult(intent, TO_MODE_ACTION_EDIT);
		} else if (baseEp.getBaseEP() instanceof MusicEp) {
			intent.setClass(getActivity(), ModeCommonDpActivity.class);
			startActivityForResult(intent, TO_MODE_ACTION_EDIT);
		} else if (baseEp.getBaseEP() instanceof GasSensorEp) {
			intent.setClass(getActivity(), ModeCommonDpActivity.class);
			startActivityForResult(intent, TO_MODE_ACTION_EDIT);
		} else if (baseEp.getBaseEP() instanceof WSDKCameraEp) {
			intent.setClass(getActivity(), ModeCommonDpActivity.class);
			startActivityForResult(intent, TO_MODE_ACTION_EDIT);
		} else {
			// 其他设备，通用处理
			intent.setClass(getActivity(), ModeCommonDpActivity.class);
			startActivityForResult(intent, TO_MODE_ACTION_EDIT);
		}
	}

	/**
	 * The fragment registers for UserFunction events in onAttach, but every callback here is
	 * empty, so mode and linkage changes elsewhere do not refresh this screen.
	 */
	@Override
	public void onAddAccessIdListener(int result, String accessId) {
	}

	@Override
	public void onRemoveAccessIdListener(int result, String accessId) {
	}

	@Override
	public void onModifyAccessIdListener(int result, String accessId) {
	}

	@Override
	public void onAddModeListener(int result, int modeId) {
	}

	@Override
	public void onRemoveModeListener(int result, int modeId) {
	}

	@Override
	public void onModifyModeListener(int result, int modeId) {
	}

	@Override
	public void onAddLinkageListener(int result, int linkageId) {
	}

	@Override
	public void onRemoveLinkageListener(int result, int linkageId) {
	}

	@Override
	public void onModifyLinkageListener(int result, int linkageId) {
	}

	@Override
	public void onModesChange(int result) {
	}

	@Override
	public void onModeDetailChange(int result, int modeId) {
	}

	@Override
	public void onLinkagesChange(int result) {
	}

	@Override
	public void onLinkageDetailChange(int result, int linkageId) {
	}

	@Override
	public void onAccessIdChange(int result) {
	}

}
