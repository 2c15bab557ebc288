/*
 * Drives a control screen for one device: it shows the device's sensor readings and switch states,
 * and sends commands keyed by data point id. Readings pushed by the data layer reach updateView,
 * which stores each value in a field and redraws that widget. Clicks flip the same fields, send
 * the new value through sendCmd and redraw. On start it loads the account's linkages, keeps the
 * ones tagged for this device and app, deletes the rest, and rebuilds the set when the kept count
 * is not one. A Handler shows or hides the cleaning-reset panel from data point 5 values.
 */
package com.bridatec.vaneye2.funheaterpt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeActionDest;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.aircleaner.AirCleanerSetActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.TokenExpired;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @describe 品太暖风机的ui
 */
public class FunHeaterPTMainActivity extends CommonControlActivity implements View.OnClickListener {
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.power_button)
	ImageView power_button;
	@ViewInject(R.id.person_status_image)
	ImageView person_status_image;
	@ViewInject(R.id.person_status_textView)
	TextView person_status_textView;
	@ViewInject(R.id.temp_textView)
	TextView temp_textView;
	@ViewInject(R.id.humidity_textView)
	TextView humidity_textView;
	@ViewInject(R.id.AQI_textView)
	TextView AQI_textView;
	@ViewInject(R.id.pt_exhaust_state)
	ImageView pt_exhaust_state;

	/**
	 * The four mode buttons do not map to mode values in order; set_mode and the click cases hold
	 * the mapping (mode0=3, mode1=4, mode2=1, mode3=2).
	 */
	@ViewInject(R.id.mode0)
	RadioButton mode0;
	@ViewInject(R.id.mode1)
	RadioButton mode1;
	@ViewInject(R.id.mode2)
	RadioButton mode2;
	@ViewInject(R.id.mode3)
	RadioButton mode3;
	@ViewInject(R.id.pt_lamp)
	Button pt_lamp;

	@ViewInject(R.id.mode_group)
	RadioGroup mode_group;

	@ViewInject(R.id.none_linkage_layout)
	View none_linkage_layout;

	@ViewInject(R.id.pt_zhaoming)
	Button pt_zhaoming;
	@ViewInject(R.id.reset)
	TextView reset;
	@ViewInject(R.id.reset_layout)
	View reset_layout;
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;

	/**
	 * Only read by set_power to choose the power icon; no command is built from it in this class.
	 */
	private boolean power = true;
	private boolean warm = false;
	private boolean exhaust_state = false;
	private boolean lamp = false;
	private int mode = 0;
	private int person_status = 0;
	/**
	 * Starts outside the shown range (-40..80), so the label reads "--" until a real reading
	 * arrives.
	 */
	private int temp = 100;
	/**
	 * Starts at 100, which set_humidity treats as out of range, so "--" shows until data arrives.
	 */
	private int humidity = 100;
	/**
	 * -1 sits below every AQI band in get_aqi_desc, so the label shows "--" at first.
	 */
	private int AQI = -1;
	boolean swLight = false;
	/**
	 * Computed once in init from both the endpoint and its gateway status; every command click
	 * checks it first.
	 */
	boolean isOnline = false;

	/**
	 * Passed in by the starting Intent under "commepctrl" and read in init; nearly every method
	 * dereferences it, so init must run before any of them.
	 */
	private CommEpCtrl commEpCtrl;
	/**
	 * Another endpoint on the same app with type PT_CHA_ZUO; its data points are the triggers for
	 * most rebuilt linkages, and it stays null when none is found.
	 */
	private EPointFunction.EPSummaryWithAppId switchEp;

	private CreateLinkageUtil createLinkageUtil;

	/**
	 * Order matters: init reads commEpCtrl and creates the Handler and linkage helper that
	 * read_link_list, the click handlers and queryDPLastData_clear use, and the views must be
	 * injected before init and add_listener touch them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataChangeListener();
		setContentView(R.layout.fun_heater_pt);
		ViewUtils.inject(this);
		init();
		read_link_list();
		add_listener();
		notifyDataChange();
		query_ep_status();
		queryDPLastData_clear(5);
	}

	/**
	 * Drops pending Handler messages so no queued show/hide or query runs after the screen is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}

	private void query_ep_status() {
	}

	/**
	 * Branches on resultCode, not requestCode: 1 reloads the linkage list behind a loading dialog,
	 * 2 carries a new device name in the "ep-name" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			showLoadingDialog();
			read_link_list();
		} else if (resultCode == 2 && data != null) {
			// 更新设备名称
			commEpCtrl.getSummary().getEpStatus().setAlias(data.getStringExtra("ep-name"));
			title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
		}
	}

	/**
	 * Fetches every linkage of the logged-in account, then filters by description tags built from
	 * this device's endpoint id and app id.
	 */
	private void read_link_list() {
		new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {

			@Override
			public void onRequestStart() {
			}

			// When TokenExpired reports an expired token the dialog is left to whatever that
			// helper does; otherwise it is closed here.
			@Override
			public void onRequestFailed(String code, String msg) {
				if(!TokenExpired.isUserTokenExpired(FunHeaterPTMainActivity.this, code)){
					dismissLoadingDialog();
				}
			}

			@Override
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();

			}

			@Override
			public void onLinkageListSuccess(List<LinkageSummary> linkageList) {
				dismissLoadingDialog();
				// Cleared on each successful load so the list reflects only the latest server
				// reply.
				linkageSummaries.clear();
				for (LinkageSummary linkageSummary : linkageList) {
					// For endpoint "E1" and app "A1", a description holding "E1:WARM" matches the
					// first test, and "E1:WARM:A1" then passes the second; "E1:WARM:A2" fails it
					// and is deleted.
					String select_str1 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":" + "WARN";
					String select_str2 = commEpCtrl.getSummary().getEpId() + ":" + "WARM";
					String select_str3 = commEpCtrl.getSummary().getEpId() + ":" + "DRY";
					String select_str4 = commEpCtrl.getSummary().getEpId() + ":" + "AIR_CHANGE";
					String select_str5 = commEpCtrl.getSummary().getEpId() + ":" + "STANDBY";
					String select_str6 = commEpCtrl.getSummary().getEpId() + ":" + "STATUS_QUERY";
					String select_str7 = commEpCtrl.getSummary().getEpId() + ":" + "AIR_CHANGE_24";
					String select_str8 = commEpCtrl.getSummary().getEpId() + ":" + "AIR_CHANGE_CLOSE";
					String select_str9 = commEpCtrl.getSummary().getEpId() + ":" + "SWITCH_ON";
					String select_str10 = commEpCtrl.getSummary().getEpId() + ":" + "SWITCH_OFF";
					String select_str11 = commEpCtrl.getSummary().getEpId() + ":" + "SWING_ON";
					String select_str12 = commEpCtrl.getSummary().getEpId() + ":" + "SWING_OFF";
					String select_str13 = commEpCtrl.getSummary().getEpId() + ":" + "AIR_CHANGE_NON24";
					
					// The non-short-circuit | runs every contains check but gives the same result
					// as ||; any one of the thirteen tags selects the linkage.
					if (linkageSummary.getDesc().contains(select_str1) | linkageSummary.getDesc().contains(select_str2) | linkageSummary.getDesc().contains(select_str3) | linkageSummary.getDesc().contains(select_str4) | linkageSummary.getDesc().contains(select_str5) | linkageSummary.getDesc().contains(select_str6) | linkageSummary.getDesc().contains(select_str7) | linkageSummary.getDesc().contains(select_str8)
							| linkageSummary.getDesc().contains(select_str9) | linkageSummary.getDesc().contains(select_str10) | linkageSummary.getDesc().contains(select_str11) | linkageSummary.getDesc().contains(select_str12) | linkageSummary.getDesc().contains(select_str13)) {
						// Same tags, now requiring the app id after them, so a linkage for this
						// endpoint but another app is told apart.
						if (linkageSummary.getDesc().contains(select_str1 + ":" + commEpCtrl.getAppId()) | linkageSummary.getDesc().contains(select_str2 + ":" + commEpCtrl.getAppId()) | linkageSummary.getDesc().contains(select_str3 + ":" + commEpCtrl.getAppId()) | linkageSummary.getDesc().contains(select_str4 + ":" + commEpCtrl.getAppId()) | linkageSummary.getDesc().contains(select_str5 + ":" + commEpCtrl.getAppId()) | linkageSummary.getDesc().contains(select_str6 + ":" + commEpCtrl.getAppId()) | linkageSummary.getDesc().contains(select_str7 + ":" + commEpCtrl.getAppId()) | linkageSummary.getDesc().contains(select_str8 + ":" + commEpCtrl.getAppId())
								| linkageSummary.getDesc().contains(select_str9 + ":" + commEpCtrl.getAppId()) | linkageSummary.getDesc().contains(select_str10 + ":" + commEpCtrl.getAppId()) | linkageSummary.getDesc().contains(select_str11 + ":" + commEpCtrl.getAppId()) | linkageSummary.getDesc().contains(select_str12 + ":" + commEpCtrl.getAppId()) | linkageSummary.getDesc().contains(select_str13 + ":" + commEpCtrl.getAppId())){
							linkageSummaries.add(linkageSummary);
						} else {
							// A tagged linkage whose app id does not match is removed from the
							// server rather than kept.
							CommonLinkageUtils.deleteLinkage(FunHeaterPTMainActivity.this, linkageSummary.getRule_id());
						}
					}
				}

				// Zero or several kept linkages both count as a mismatch; when switchEp exists all
				// kept ones are deleted and the set is built again, and with switchEp null the
				// list is left as found.
				if (linkageSummaries.size() != 1) {
					if (switchEp == null) {
					} else {
						System.out.println("delete linkage ------- > ");
						for (LinkageSummary ls : linkageSummaries) {
							CommonLinkageUtils.deleteLinkage(FunHeaterPTMainActivity.this, ls.getRule_id());
						}
						create_device_linkages();
					}
					
				}
				display_listview();
			}
		}).build();
	}

	/**
	 * Parallel tables indexed by the loop counter in create_device_linkages: actionDpIds gives the
	 * data point to command on this device, conditionsDpIds the data point watched on switchEp;
	 * index 0 uses actionDpIds for its trigger too.
	 */
	int[] actionDpIds = { 1, 9, 9, 7, 9, 10, 9, 7, 11, 11, 12, 12, 9 };
	int[] conditionsDpIds = { 1, 9, 9, 7, 9, 12, 9, 7, 10, 10, 13, 13, 9 };

	/**
	 * Each index i builds one linkage: a command on this device, an equality condition on the
	 * trigger endpoint, and a tag string in the same "<epId>:<TAG>:<appId>" shape read_link_list
	 * looks for. For i=1 the action sends mode 3 on data point 9, the condition waits for mode ==
	 * 3 on switchEp data point 9, and the tag is WARM.
	 */
	protected void create_device_linkages() {
		System.out.println("create linkage ------- > ");
		String desc = "anonymity_mode_pt_fun_heater";
		String mode_desc = "anonymity_mode";
		for (int i = 0;i<actionDpIds.length;i++) {
			// 1.1 actionList
			List<ModeAction> actionList = new ArrayList<ModeAction>();
			Map<String, Object> cmd = new HashMap<String, Object>();

			// The action always targets this device; only the data point changes with i.
			ModeActionDest dest = new ModeActionDest(commEpCtrl.getAppId(), 
					commEpCtrl.getSummary().getEpId(), actionDpIds[i]);

			switch (i) {
			case 0:
				cmd.put("switch", true);// 需要发送的命令（需要JSON格式的字符串）
				break;
			case 1:
				cmd.put("mode", 3);// 需要发送的命令（需要JSON格式的字符串）
				break;
			case 2:
				cmd.put("mode", 4);// 需要发送的命令（需要JSON格式的字符串）
				break;
			case 3:
				cmd.put("switch", true);// 需要发送的命令（需要JSON格式的字符串）
				break;
			case 4:
				cmd.put("mode", 0);// 需要发送的命令（需要JSON格式的字符串）
				break;
			case 5:
				cmd.put("status_query", true);// 需要发送的命令（需要JSON格式的字符串）
				break;
			case 6:
				cmd.put("mode", 1);// 需要发送的命令（需要JSON格式的字符串）
				break;
			case 7:
				cmd.put("switch", false);// 需要发送的命令（需要JSON格式的字符串）
				break;
			case 8:
				cmd.put("switch", true);// 需要发送的命令（需要JSON格式的字符串）
				break;
			case 9:
				cmd.put("switch", false);// 需要发送的命令（需要JSON格式的字符串）
				break;
			case 10:
				cmd.put("swing", true);// 需要发送的命令（需要JSON格式的字符串）
				break;
			case 11:
				cmd.put("swing", false);// 需要发送的命令（需要JSON格式的字符串）
				break;
			case 12:
				cmd.put("mode", 2);// 需要发送的命令（需要JSON格式的字符串）
				break;
			}
			
			ModeAction modeAction = new ModeAction(dest, FastJsonTools.createJsonString(cmd), mode_desc);
			// Index 0 carries no action; it raises an alert instead.
			if (i == 0) {
				
			} else {
				actionList.add(modeAction);
			}

			// 1.2 alertList
			List<ModeAlert> alerts = new ArrayList<ModeAlert>();
			// The alert type 2 pairs with the index-0 condition status == 2, the person status
			// that set_person_status shows as a fall.
			if (i == 0) {
				ModeAlert alert = new ModeAlert(2, "有人跌倒");
				alerts.add(alert);
			}

			// 1.3 创建代码联动的开关状态
			int operate = 0; // 0：暂时禁用；1：启用
			int modeId = 0; // 模式ID（如果是从选择模式跳转过来编辑联动）
			int linkageId = 0; // 联动ID（如果是编辑联动）

			// 2.1 创建条件
			String linkageName = "品太暖风机匿名联动";
			List<LinkageCondition> linkageConditions_temp = new ArrayList<LinkageCondition>();
			String method = "=";// 条件关系操作符
			// cmdArgs
			List<Object> conditionArgs = new ArrayList<Object>();
			Map<String, Object> dataMap = new HashMap<String, Object>();

			switch (i) {
			case 0:
				dataMap.put("status", 2);
				break;
			case 1:
				dataMap.put("mode", 3);
				break;
			case 2:
				dataMap.put("mode", 4);
				break;
			case 3:
				dataMap.put("switch", true);
				break;
			case 4:
				dataMap.put("mode", 0);
				break;
			case 5:
				dataMap.put("status_query", true);
				break;
			case 6:
				dataMap.put("mode", 1);
				break;
			case 7:
				dataMap.put("switch", false);
				break;
			case 8:
				dataMap.put("switch", true);
				break;
			case 9:
				dataMap.put("switch", false);
				break;
			case 10:
				dataMap.put("swing", true);
				break;
			case 11:
				dataMap.put("swing", false);
				break;
			case 12:
				dataMap.put("mode", 2);
				break;
			}

			// Serializing and parsing back leaves the condition data holding the map FastJsonTools
			// builds from JSON instead of the original HashMap.
			String json_cmd = FastJsonTools.createJsonString(dataMap);
			Map<String, Object> dataMap1 = FastJsonTools.createJsonBean(json_cmd,
					Map.class);

			LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(
					dataMap1);

			// triger
			LinkageConditionElement element;
			// Index 0 watches this device's own data point 1; every other index watches switchEp,
			// which must be non-null here, as read_link_list guarantees before calling.
			if (i == 0) {
				element = new LinkageConditionElement(commEpCtrl.getAppId(),
						commEpCtrl.getSummary().getEpId(), actionDpIds[i]);
			} else {
				element = new LinkageConditionElement(switchEp.mAppId,
						switchEp.mSummary.getEpId(), conditionsDpIds[i]);
			}

			LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(
					element);
			conditionArgs.add(self);
			conditionArgs.add(data);
			// add linkageConditions
			LinkageCondition condition;

			// Must stay in step with the select_str tags in read_link_list, or rebuilt linkages
			// would not be recognised and would be recreated on each load.
			String temp_id = "WARN";
			switch (i) {
			case 0:
				temp_id = "WARN";
				break;
			case 1:
				temp_id = "WARM";
				break;
			case 2:
				temp_id = "DRY";
				break;
			case 3:
				temp_id = "AIR_CHANGE";
				break;
			case 4:
				temp_id = "STANDBY";
				break;
			case 5:
				temp_id = "STATUS_QUERY";
				break;
			case 6:
				temp_id = "AIR_CHANGE_24";
				break;
			case 7:
				temp_id = "AIR_CHANGE_CLOSE";
				break;
			case 8:
				temp_id = "SWITCH_ON";
				break;
			case 9:
				temp_id = "SWITCH_OFF";
				break;
			case 10:
				temp_id = "SWING_ON";
				break;
			case 11:
				temp_id = "SWING_OFF";
				break;
			case 12:
				temp_id = "AIR_CHANGE_NON24";
				break;
			}
			// Index 0 uses the "anonymity_linkage" prefix that select_str1 checks; the rest use
			// "linkage_hide".
			final String linkageFlag;
			if (i == 0) {
				linkageFlag = "anonymity_linkage" + ":"
						+ commEpCtrl.getSummary().getEpId() + ":" + temp_id + ":"
						+ commEpCtrl.getAppId();
			} else {
				linkageFlag = "linkage_hide" + ":"
						+ commEpCtrl.getSummary().getEpId() + ":" + temp_id + ":"
						+ commEpCtrl.getAppId();
			}

			condition = new LinkageCondition(method, linkageName,
					conditionArgs);
			linkageConditions_temp.add(condition);

			// Round-trips the condition list through JSON so the list handed on holds beans parsed
			// by FastJsonTools.
			String cons = FastJsonTools
					.createJsonString(linkageConditions_temp);
			List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(
					cons, LinkageCondition.class);
			linkageConditions_temp.clear();
			linkageConditions_temp.addAll(temp);

			if (i == 0) {
				// Operate 0 and ids 0 describe a new linkage created disabled, per the field
				// comments above.
				createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
						operate, modeId, linkageId, linkageFlag,
						linkageConditions_temp, null);
			}
		}
	}

	protected void display_listview() {
	}

	/**
	 * Holds the linkages read_link_list kept for this device and app.
	 */
	private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();


	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	private int time_query = 60 * 1000;// 配置请求设备上报数据间隔ms
	/**
	 * The sensor data points (person status, temperature, humidity, AQI) re-queried on each
	 * data-change notice.
	 */
	private static final int[] DP_ID = { 1, 2, 3, 4 };

	/**
	 * Must run before the base class can deliver events; pushed values and post-command
	 * confirmations both flow into updateView.
	 */
	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				getEpState();
				// 请求各DP的最新数据
				for (int dp_id : DP_ID) {
					queryDPLastData(dp_id);
				}
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {

			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {

			}

			// Pushed data point values and HTTP-confirmed command results take the same path, so
			// the screen redraws identically for both.
			@Override
			public void onDpDateUpdate(String epId, int dpId,
					Map<String, Object> map) {
				updateView(epId, dpId, map);

			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> map) {
				updateView(epId, dpId, map); // 更新成功
			}

			@Override
			public void onAnonymityLinkageUPdate() {

			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath,
					String fileName) {

			}
		};
	}

	/**
	 * Each case reads one key, stores it in its field and redraws that widget; a null map is
	 * ignored.
	 */
	protected void updateView(String epId, int dpId, Map<String, Object> map) {
		System.out.println(dpId + "----" + map);

		if (null == map) {
			return;
		}
		switch (dpId) {
		case 1:
			// A missing key gives null, and unboxing it throws; a value of another type throws
			// ClassCastException. Both are caught, the field keeps its old value and the widget is
			// redrawn with it.
			try {
				person_status = Integer.class.cast(map.get("status"));// 设备状态
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_person_status();
			break;
		case 2:
			try {
				temp = Integer.class.cast(map.get("temp"));// 温度
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_temp();
			break;
		case 3:
			try {
				humidity = Integer.class.cast(map.get("humidity"));// 湿度
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_humidity();
			break;
		case 4:
			try {
				AQI = Integer.class.cast(map.get("AQI"));// 空气质量
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_AQI();
			break;
		// Data point 5 is not stored: true posts message 0 to show the reset panel, false posts 2
		// to hide it.
		case 5:
			try {
				boolean clear_switch = Boolean.class.cast(map.get("switch"));// 清洗告警
				if (clear_switch) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 7:
			try {
				exhaust_state = Boolean.class.cast(map.get("switch"));// 排风开关
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_exhaust_state();

			break;
		case 9:
			try {
				mode = Integer.class.cast(map.get("mode"));// 模式
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_mode();
			break;
		case 11:
			try {
				lamp = Boolean.class.cast(map.get("lamp"));// 补光灯
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_lamp();
			break;
		case 13:
			try {
				swLight = Boolean.class.cast(map.get("swLight"));// 照明
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_Zhaoming();
			break;
		}
	}


	/**
	 * Values 0, 1 and 2 pick an image and text; any other value leaves the widgets unchanged.
	 */
	private void set_person_status() {
		switch (person_status) {
		case 0:
			person_status_image.setImageResource(R.drawable.pt_person_out);
			person_status_textView.setText("已离开");
			break;
		case 1:
			person_status_image.setImageResource(R.drawable.pt_person_in);
			person_status_textView.setText("有人在内");
			break;
		case 2:
			person_status_image.setImageResource(R.drawable.pt_person_trip);
			person_status_textView.setText("有人摔倒");
			break;
		}
	}

	/**
	 * Shows readings from -40 to 80 inclusive; 100 or -41 show "--".
	 */
	private void set_temp() {
		if (temp > -41 && temp < 81) {
			temp_textView.setText("温度" + temp + "℃");
		} else {
			temp_textView.setText("温度--");
		}

	}

	/**
	 * Accepts 0 to 99 inclusive; 100, the initial value, shows "--".
	 */
	private void set_humidity() {
		if (humidity > -1 && humidity < 100) {
			humidity_textView.setText("湿度" + humidity + "%");
		} else {
			humidity_textView.setText("湿度--");
		}
	}

	private void set_AQI() {
		AQI_textView.setText("空气质量 " + get_aqi_desc());
	}

	private void set_exhaust_state() {
		if (exhaust_state) {
			pt_exhaust_state.setImageResource(R.drawable.pt_exhaust_on);
		} else {
			pt_exhaust_state.setImageResource(R.drawable.pt_exhaust_off);
		}
	}

	private void set_lamp() {
		if (lamp) {
			pt_lamp.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.pt_lamp_press), null,
					null);
		} else {
			pt_lamp.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.pt_lamp_relax), null,
					null);
		}
	}

	private void set_Zhaoming() {
		if (swLight) {
			pt_zhaoming.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.pt_lighting_open_img), null,
					null);
		} else {
			pt_zhaoming.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.pt_lighting_close_img), null,
					null);
		}
	}

	/**
	 * Bands of 25: 0-25, 26-50, 51-75, 76-100 each get a label; negatives such as the initial -1,
	 * and values above 100, keep "--". For AQI 60 the third branch matches.
	 */
	private String get_aqi_desc() {
		String desc = "--";
		if (AQI >= 0 && AQI <= 25) {
			desc = "优";
		} else if (AQI > 25 && AQI <= 50) {
			desc = "良";
		} else if (AQI > 50 && AQI <= 75) {
			desc = "中";
		} else if (AQI > 75 && AQI <= 100) {
			desc = "差";
		}

		return desc;
	}

	/**
	 * clearCheck first drops the group's selection, then the case picks the button: mode 3 checks
	 * mode0, 4 mode1, 1 mode2, 2 mode3, and 0 leaves all unchecked.
	 */
	private void set_mode() {
		mode_group.clearCheck();
		switch (mode) {
		case 0:
			mode0.setChecked(false);
			mode1.setChecked(false);
			mode2.setChecked(false);
			mode3.setChecked(false);
			break;
		case 1:
			mode0.setChecked(false);
			mode1.setChecked(false);
			mode2.setChecked(true);
			mode3.setChecked(false);
			break;
		case 2:
			mode0.setChecked(false);
			mode1.setChecked(false);
			mode2.setChecked(false);
			mode3.setChecked(true);
			break;
		case 3:
			mode0.setChecked(true);
			mode1.setChecked(false);
			mode2.setChecked(false);
			mode3.setChecked(false);
			break;
		case 4:
			mode0.setChecked(false);
			mode1.setChecked(true);
			mode2.setChecked(false);
			mode3.setChecked(false);
			break;
		}
	}

	/**
	 * An offline device always shows the off icon; online, power true shows pt_power0.
	 */
	private void set_power() {
		if (isOnline) {
			if (power) {
				power_button.setImageResource(R.drawable.pt_power0);
			} else {
				power_button.setImageResource(R.drawable.pt_power1);
			}
		} else {
			power_button.setImageResource(R.drawable.pt_power1);
		}
	}

	private void add_listener() {
		back.setOnClickListener(this);
		set.setOnClickListener(this);
		power_button.setOnClickListener(this);
		pt_exhaust_state.setOnClickListener(this);
		mode0.setOnClickListener(this);
		mode1.setOnClickListener(this);
		mode2.setOnClickListener(this);
		mode3.setOnClickListener(this);
		none_linkage_layout.setOnClickListener(this);
		pt_lamp.setOnClickListener(this);
		pt_zhaoming.setOnClickListener(this);
		reset.setOnClickListener(this);
	}

	/**
	 * Sets up the linkage helper and Handler before reading the device from the Intent, then draws
	 * the initial state from the default field values.
	 */
	private void init() {
		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {

					@Override
					public void onSuccessChangeComplete(int linkageId,
							String msg, String type) {

					}

					@Override
					public void onFailedComplete(int linkageId, String msg) {

					}
				}, FunHeaterPTMainActivity.this);
		// Message 0 shows the reset panel and 2 hides it; both come from updateView, the timer in
		// queryDPLastData_clear and the reset dialog, so view changes run on this Handler's
		// thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					reset_layout.setVisibility(View.VISIBLE);
					break;
				case 1:
					query_ep_status();
					break;
				case 2:
					reset_layout.setVisibility(View.GONE);
					break;
				}
			}
		};

		// Throws if the extra is missing, since the next lines dereference it.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(this).getEPointList();
		// Keeps the last matching endpoint if several match; if none match, switchEp stays null.
		for (EPointFunction.EPSummaryWithAppId ep : listEp) {
			if (ep.mAppId.equals(commEpCtrl.getAppId()) && ep.mSummary.getEpType() == EpConstants.PT_CHA_ZUO) {
				switchEp = ep;
				System.out.println("------- > " + ep.mSummary.getEpStatus().getAlias());
			}
		}
		String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		// An empty alias falls back to the endpoint id; a null alias is shown as is.
		title.setText("".equals(alias) ? commEpCtrl.getSummary().getEpId() : alias);
		DeviceStatus status = GatewayFunction.getInstance(null).getStatus(commEpCtrl.getAppId());
		// A null gateway status counts as offline.
		isOnline = commEpCtrl.getSummary().getEpStatus().isOnline() && null != status && status.isOnline();
		set_person_status();
		set_temp();
		set_humidity();
		set_mode();
		set_AQI();
		set_lamp();
		display_listview();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.back:
			finish();
			break;
		case R.id.power_button:
			if (isOnline) {
				power = !power;
				set_power();
			}
			break;
		case R.id.mode0:
			// Redrawing from the stored mode undoes the check the RadioButton set on its own when
			// tapped.
			if (!isOnline) {
				toastShow(device_off_line);
				set_mode();
				return;
			}
			Map<String, Object> cmd = new HashMap<String, Object>();
			// Tapping an already active mode sends 0: with mode 3, tapping mode0 sends 0 and
			// clears all buttons; with mode 1, it sends 3.
			mode = mode == 3 ? 0 : 3;
			cmd.put("mode", mode);
			sendCmd(9, cmd);
			set_mode();

			break;
		case R.id.mode1:
			if (!isOnline) {
				toastShow(device_off_line);
				set_mode();
				return;
			}
			cmd = new HashMap<String, Object>();
			mode = mode == 4 ? 0 : 4;
			cmd.put("mode", mode);
			sendCmd(9, cmd);
			set_mode();

			break;
		case R.id.mode2:
			if (!isOnline) {
				toastShow(device_off_line);
				set_mode();
				return;
			}
			cmd = new HashMap<String, Object>();
			mode = mode == 1 ? 0 : 1;
			cmd.put("mode", mode);
			sendCmd(9, cmd);
			set_mode();

			break;
		case R.id.pt_exhaust_state:
			if (!isOnline) {
				toastShow(device_off_line);
				return;
			}
			cmd = new HashMap<String, Object>();
			// The icon changes at once, before any reply; a later push on data point 7 redraws
			// from the device's value.
			exhaust_state = !exhaust_state;
			cmd.put("switch", exhaust_state);
			sendCmd(7, cmd);
			set_exhaust_state();

			break;
		case R.id.pt_lamp:
			if (!isOnline) {
				toastShow(device_off_line);
				set_lamp();
				return;
			}
			cmd = new HashMap<String, Object>();
			lamp = !lamp;
			cmd.put("lamp", lamp);
			sendCmd(11, cmd);
			set_lamp();

			break;
		case R.id.mode3:
			if (!isOnline) {
				toastShow(device_off_line);
				set_mode();
				return;
			}
			cmd = new HashMap<String, Object>();
			mode = mode == 2 ? 0 : 2;
			cmd.put("mode", mode);
			sendCmd(9, cmd);
			set_mode();

			break;
		case R.id.pt_zhaoming:
			if (!isOnline) {
				toastShow(device_off_line);
				set_lamp();
				return;
			}
			// No redraw here; the icon follows when updateView receives data point 13.
			cmd = new HashMap<String, Object>();
			swLight = !swLight;
			cmd.put("swLight", swLight);
			sendCmd(13, cmd);
			break;
		case R.id.none_linkage_layout:
			Intent intent = new Intent(FunHeaterPTMainActivity.this,
					FunHeaterPTLinkagesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			FunHeaterPTMainActivity.this.startActivity(intent);
			break;
		// Asks for confirmation before clearing the cleaning alert.
		case R.id.reset:
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder.setTitle("提示");
			alertDialogBuilder.setMessage("请确定风扇已经清洗");
			alertDialogBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Hides the panel locally, then sends switch true on data point 6.
							mHandler.sendEmptyMessage(2);
							Map<String, Object> cmd = new HashMap<String, Object>();
							cmd.put("switch", true);
							sendCmd(6, cmd);
						}
					});
			alertDialogBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							alertDialogBuilder.create().dismiss();
						}
					});
			alertDialogBuilder.create().show();

			break;
		// Opened with request code 2; a result code 2 from it carries the new name handled in
		// onActivityResult.
		case R.id.set:
			intent = new Intent(FunHeaterPTMainActivity.this,
					AirCleanerSetActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		}
	}
	
	/**
	 * Reads the last stored value of one data point once at start-up; onCreate passes 5, the
	 * cleaning alert.
	 */
	protected void queryDPLastData_clear(int dpId) {
		client.queryDPLastData(commEpCtrl.getAppId(),
				commEpCtrl.getSummary().getEpId(), dpId,
				new VaneDataSdkListener.onDPLastDataRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String msg) {
					}

					@Override
					public void onDPLastDataRequestSuccess(
							DPLastDataResponse resp) {
						// Non-map responses are ignored; a missing or non-boolean "switch" leaves
						// clear_switch false, so the panel stays hidden.
						if (resp.getRespData() instanceof Map) {

							@SuppressWarnings("unchecked")
							Map<String, Object> map = (Map<String, Object>) resp
							.getRespData();
							System.out.println("清洗告警-------- > "
									+ map.toString());
							boolean clear_switch = false;
							try {
								clear_switch = Boolean.class.cast(map.get("switch"));

							} catch (Exception e) {
								e.printStackTrace();
							}

							if (clear_switch) {
								// The TimerTask runs on the Timer's own thread, so it posts to
								// mHandler instead of touching the view directly.
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										mHandler.sendEmptyMessage(0);
									}
								}, 100);
							}
						}
					}
				});
	}

	/**
	 * Assigned in init; anything that posts to it must run after init.
	 */
	private Handler mHandler;
	/**
	 * Toast text shown when a command is tapped while isOnline is false.
	 */
	String device_off_line = "抱歉，设备离线";
}
