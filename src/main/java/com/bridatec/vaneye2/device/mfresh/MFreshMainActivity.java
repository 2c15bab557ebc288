/*
 * Runs the control screen for one fresh-air purifier endpoint, taken from the launching Intent's
 * "commepctrl" extra. It shows power, mode, indoor PM2.5, filter life and outdoor PM2.5, and sends
 * power, mode and refresh commands through sendCmd. Data-point updates all reach updateView, which
 * stores the value and redraws the matching widgets. A Handler runs two loops: message 2 polls
 * online status every 60 s, and message 1 sends a refresh command while online, with an interval
 * that grows the longer the screen stays resumed. At start it reads the account's linkages and
 * recreates the filter-alert and sleep-schedule linkages when their count is wrong; the sleep
 * toggle drives their enable flags.
 */
package com.bridatec.vaneye2.device.mfresh;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DeviceStateResponse;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.BaseProperty;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageProperty;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeActionDest;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.request.LinkagePropertyModifyRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseCityActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.CreateETLinkageUtil;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerReplaceStrainerPopupWindow;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.device.mfresh.city.CitySelectorActivity;
import com.bridatec.vaneye2.device.mfresh.widget.MFreshFunDescView;
import com.bridatec.vaneye2.kaipule.wifisocket.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.robotsweeper.ZYRobotSweeperSettingsActivity;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.TimeBean;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.UtilCollection;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The overridden city callbacks near the end feed the outdoor PM2.5 panel, and onClick is the
 * single click handler for every view registered in add_listener.
 */
public class MFreshMainActivity extends BaseCityActivity implements
		View.OnClickListener {
	
	/**
	 * Data points re-read on each data-change notification; updateView handles exactly these: 1
	 * power, 2 indoor PM, 4 mode, 5 filter run value.
	 */
	private static final int[] DP_ID = new int[] {1, 2, 4, 5};
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.iv_title)
	TextView iv_title;
	@ViewInject(R.id.iv_more)
	ImageView iv_more;

	@ViewInject(R.id.ivSwitch)
	ImageView ivSwitch;

	@ViewInject(R.id.ivModeSleep)
	MFreshFunDescView ivModeSleep;
	@ViewInject(R.id.ivMode1)
	MFreshFunDescView ivMode1;
	@ViewInject(R.id.ivMode2)
	MFreshFunDescView ivMode2;
	@ViewInject(R.id.ivMode3)
	MFreshFunDescView ivMode3;
	@ViewInject(R.id.ivModeFast)
	MFreshFunDescView ivModeFast;
	@ViewInject(R.id.ivModeAuto)
	MFreshFunDescView ivModeAuto;
	
	@ViewInject(R.id.pm_inside_value)
	TextView pm_inside_value;
	@ViewInject(R.id.pm_inside_desc)
	TextView pm_inside_desc;
	@ViewInject(R.id.pm_level)
	ImageView pm_level;
	
	@ViewInject(R.id.mfresh_sleep_layout)
	RelativeLayout mfresh_sleep_layout;
	
	@ViewInject(R.id.mfresh_timing_layout)
	RelativeLayout mfresh_timing_layout;
	
	@ViewInject(R.id.strainer_life_layout)
	RelativeLayout strainer_life_layout;
	
	@ViewInject(R.id.purification_data_layout)
	RelativeLayout purification_data_layout;
	
	@ViewInject(R.id.ind_strainer_life)
	ImageView ind_strainer_life;
	
	@ViewInject(R.id.sleep_mode_icon)
	ImageView sleep_mode_icon;
	
	@ViewInject(R.id.sleep_mode_title)
	TextView sleep_mode_title;
	
	@ViewInject(R.id.sleep_mode_time)
	TextView sleep_mode_time;
	
	@ViewInject(R.id.pm_out_value)
	TextView pm_out_value;
	@ViewInject(R.id.pm_out_city)
	TextView pm_out_city;
	@ViewInject(R.id.pm_out_layout)
	LinearLayout pm_out_layout;
	
	
	/** 电源接通标记 */
	private boolean power = false;
	/** 模式编号，对应数据点4 */
	private int mode_id = -1;
	/** 在线标记 */
	private boolean isOnline = false;
	/** 睡眠模式标记 */
	private boolean is_sleep_mode_open = false;
	/** 室内空气质量 */
	private int pmInside;

	private final int DP_POWER_ID = 1;
	private final String CMD_POWER_KEY = "power";
	private final int DP_MODE_ID = 4;
	private final String CMD_MODE_KEY = "mode";
	/**
	 * Scratch map shared by every command sender; each sender clears it before filling it, so keys
	 * from an earlier command are not sent along.
	 */
	private Map<String, Object> sendCmdMap = new HashMap<String, Object>();

	/** 模式菜单 */
	private Map<Integer, MFreshFunDescView> modes = new HashMap<Integer, MFreshFunDescView>();

	/**
	 * Rebuilt on every call to showReplaceStrainerPouupWidow, after any previous instance has been
	 * dismissed.
	 */
	AirCleanerReplaceStrainerPopupWindow replaceStrainerPopupWindow;

	private CommEpCtrl commEpCtrl;

	/**
	 * Filled by read_link_list with this endpoint's sleep linkages; the sleep toggle and
	 * onActivityResult push enable flags to these rules.
	 */
	private List<LinkageSummary> sleepLinkageSummaries = new ArrayList<LinkageSummary>();
	/**
	 * Filter-alert linkages found by read_link_list; delete_alert_linkage removes exactly these
	 * rule ids before new alerts are created.
	 */
	private List<LinkageSummary> alertLinkageSummaries = new ArrayList<LinkageSummary>();
	
	private Handler mHandler;
	
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	/** 在线状态查询间隔：60s */
	private int time_query = 60000;
	/** 查询间隔：5s */
	private int query_delay_time = 5000;
	/**
	 * Start point for setDelayTime; reset in onResume, so the refresh interval starts again at 5 s
	 * each time the screen returns.
	 */
	private long resumeTime;
	/** Set in onDestroy so late status replies stop scheduling further queries. */
	private boolean destroyed = false;
	
	private CreateETLinkageUtil createETLinkageUtil;
	private CreateLinkageUtil createLinkageUtil;
	
	/**
	 * Raw "run" value of data point 5, kept as a string; it is empty until the first update, which
	 * disables the filter-life screen.
	 */
	private String run_time;
	/**
	 * Sleep and wake times as HH:mm, recovered from the time part of the linkage descriptions in
	 * read_link_list.
	 */
	private String sleep_time;
	private String wakeup_time;

	/**
	 * Located city from preferences; current_city prefers the first history city and falls back to
	 * it.
	 */
	private String local_city;
	private String current_city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mfresh_main);
		ViewUtils.inject(this);
		// The listener is installed before init and notifyDataChange, so it is in place before any
		// data-point callback can arrive.
		initDataChangeListener();
		
		// init must come before add_listener and query_ep_status: it creates mHandler and reads
		// commEpCtrl, and both are used by those calls.
		init();
		add_listener();
		notifyDataChange();
		query_ep_status();
		
		read_link_list();
		
		initOutPM();
	}

	/**
	 * Needs a non-empty current_city; when the name maps to no city code, only the city label is
	 * updated and no outdoor data is requested.
	 */
	private void initOutPM() {
		if (!TextUtils.isEmpty(current_city)) {
			pm_out_city.setText(current_city);
			String cityCode = queryCityByName(current_city);
			if (!TextUtils.isEmpty(cityCode)) {
				getVirtualDeviceInfo(cityCode);
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Resetting the timestamp makes setDelayTime choose the 5 s interval again for the
		// restarted loop.
		resumeTime = System.currentTimeMillis();
		if (isOnline) {
			// Each message 1 schedules the next, so pending ones are removed first; otherwise two
			// refresh loops would run side by side.
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, 0);
		}
		super.onResume();
	}
	
	
	
	@Override
	protected void onPause() {
		// Only the refresh loop stops while paused; the 60 s status poll (message 2) keeps being
		// scheduled.
		mHandler.removeMessages(1);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing all callbacks and messages ends both loops; the flag also covers status replies
		// still in flight.
		destroyed = true;
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		mHandler.removeCallbacksAndMessages(null);
	}
	
	
	
	/**
	 * Each successful or failed reply schedules the next poll 60 s later through message 2, so
	 * there is always at most one pending request chain started here.
	 */
	private void query_ep_status() {
		client.queryDeviceStatus(commEpCtrl.getAppId(),
				new VaneDataSdkListener.onDeviceStatusRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						// A failed status query is retried after the same 60 s interval, so
						// polling never stops after an error while the screen exists.
						if (!destroyed) {
							mHandler.sendEmptyMessageDelayed(2, time_query);
						}
					}

					@Override
					public void onDeviceStateRequestSuccess(
							DeviceStateResponse resp) {
						if (destroyed) {
							return;
						}
						boolean b = resp.getStatus().isOnline();
						// Widgets are redrawn only when online state changes; power and mode
						// highlights depend on it through isOnline && power.
						if (isOnline != b) {
							isOnline = b;
							set_power();
							set_mode(isOnline && power);
						}
						// The refresh loop is restarted after every status reply; when offline,
						// the message 1 handler does nothing and the loop ends.
						mHandler.removeMessages(1);
						mHandler.sendEmptyMessageDelayed(1, 0);
						mHandler.sendEmptyMessageDelayed(2, time_query);
					}
				});
	}
	
	/**
	 * Creates one alert per threshold, 220 and then 1, after deleting the alerts found earlier, so
	 * a rerun does not leave duplicates of the ones found.
	 */
	protected void create_strainer_alert_linkage() {
		delete_alert_linkage();
		//滤网提醒
		for (int i = 0; i < 2; i++) {
			create_alert_linkage(i==0?220:1);
		}
		
	}
	
	/** 创建睡眠模式联动 */
	protected void create_sleep_mode_linkage() {
		// Replaces the stored sleep rules with three daily rules: 21:00 power on, 22:00 mode 0,
		// 8:00 power off, all starting from today's date.
		delete_sleep_mode_linkage();
		
		String date_year = ConstructTimeConditionUtil.get_today_date("yyyy-MM-dd");
		// The "yyyy-MM-dd" string splits into year, month and day, parsed in that order.
		String[] ymds = date_year.split("-");
		TimeParamBean timeBean = new TimeParamBean();
		timeBean.setStartHour(21);
		timeBean.setStartMinute(0);
		timeBean.setYear(Integer.valueOf(ymds[0]));
		timeBean.setMonth(Integer.valueOf(ymds[1]));
		timeBean.setDay(Integer.valueOf(ymds[2]));
		// One bean is reused; only the hour changes between calls, and each call builds its flag
		// and JSON condition before returning here.
		create_or_modify_linkage("sleep_power_true", timeBean);
		timeBean.setStartHour(22);
		create_or_modify_linkage("sleep_mode_night", timeBean);
		timeBean.setStartHour(8);
		create_or_modify_linkage("sleep_power_false", timeBean);
	}
	
	/** 创建滤网耐久提醒联动 */
	protected void create_alert_linkage(int run) {
		/* 动作 */
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		
		/* 提醒 */
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		// Picks the wording from run: 1 gives the exhausted text, any other value gives the 5%
		// remaining text.
		ModeAlert alert = new ModeAlert(2, "您的"
				+ UtilCollection.getEpAliasByID(
						getApplicationContext(), commEpCtrl.getSummary()
								.getEpId().toLowerCase()) + "滤芯"+(run==1?"已耗尽":"寿命只剩5%")+"，请及时更换 ");
		alerts.add(alert);

		/* MODE ID */
		int operate = 0;
		// Zero operate, mode and linkage ids are passed unchanged to the create call.
		int modeId = 0;
		int linkageId = 0;
		String linkageName = "滤芯更换";

		/* 条件列表 */
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();

		// The condition fires when data point 5 of this endpoint compares "<" against the given
		// run; for run 220, a reading of 219 matches.
		String method = "<";
		List<LinkageConditionArgsTypeSelf> args_terms = new ArrayList<LinkageConditionArgsTypeSelf>();
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("run", run);
		LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(
				cmd);
		LinkageConditionElement info = new LinkageConditionElement(
				commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), 5);
		LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(
				info);
		// Argument order is the device value first, then the constant it is compared with.
		List<Object> conditionArgs = new ArrayList<Object>();
		conditionArgs.add(self);
		conditionArgs.add(data);

		String desc = "anonymity_mode";
		// read_link_list looks for this exact "anonymity_linkage:<epId>:5" substring to count
		// existing filter alerts.
		String linkageFlag = "anonymity_linkage:"
				+ commEpCtrl.getSummary().getEpId() + ":5";

		LinkageCondition condition = new LinkageCondition(method, linkageName,
				conditionArgs);
		linkageConditions.add(condition);
		// Serialises and re-parses the list, so what is passed on holds LinkageCondition objects
		// built by FastJson from the JSON form.
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons,
				LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		createETLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
				operate, modeId, linkageId, linkageFlag, linkageConditions, "");
	}
	
	/**
	 * The list is not cleared here; it is refilled by the next read_link_list.
	 */
	private void delete_alert_linkage() {
		for(LinkageSummary linkageSummary : alertLinkageSummaries) {
			CommonLinkageUtils.deleteLinkage(this, linkageSummary.getRule_id());
		}
	}
	
	private void delete_sleep_mode_linkage() {
		for(LinkageSummary linkageSummary : sleepLinkageSummaries) {
			CommonLinkageUtils.deleteLinkage(this, linkageSummary.getRule_id());
		}
	}

	/**
	 * Builds one weekly-repeating time rule; temp_id selects the data point and command, and
	 * is_modify stays false, so operate is always 0.
	 */
	private void create_or_modify_linkage(String temp_id, TimeParamBean timeParamBean) {
		Set<Integer> weeks = new HashSet<Integer>();
		// Days 1 to 7 are all added, so the rule repeats every day of the week.
		for(int i=1; i<8; i++) {
			weeks.add(i);
		}
		boolean is_modify = false;
		int mode_id = 0;
		int linkage_id = 0;
		
		timeParamBean.setWeeks(weeks);
		timeParamBean.setResevationType(1);
		String desc = "anonymity_mode_mfresh";
		String mode_desc = "anonymity_mode";
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		Map<String, Object> cmd = new HashMap<String, Object>();
		int dp_id = DP_POWER_ID;
		// "sleep_power_true" and "sleep_power_false" set data point 1 to true or false;
		// "sleep_mode_night" sets data point 4 to mode 0.
		if (temp_id == "sleep_power_true") {
			dp_id = DP_POWER_ID;
			cmd.put(CMD_POWER_KEY, true);
		} else if (temp_id == "sleep_power_false") {
			dp_id = DP_POWER_ID;
			cmd.put(CMD_POWER_KEY, false);
		} else if (temp_id == "sleep_mode_night") {
			dp_id = DP_MODE_ID;
			cmd.put(CMD_MODE_KEY, 0);
		}

		ModeActionDest dest = new ModeActionDest(commEpCtrl.getAppId(),
				commEpCtrl.getSummary().getEpId(), dp_id);
		ModeAction modeAction = new ModeAction(dest,
				FastJsonTools.createJsonString(cmd), mode_desc);
		actionList.add(modeAction);

		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		ModeAlert alert = new ModeAlert(2, "just for testing !!");
		alerts.add(alert);

		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		
		// The part after "#" is the time description; read_link_list splits on "#" and parses it
		// as a TimeBean to recover the shown sleep and wake times.
		String linkageFlag = "anonymity_linkage:"
				+ commEpCtrl.getSummary().getEpId() + ":" + temp_id+"#"+ConstructTimeConditionUtil.construct_time_desc(timeParamBean);

		/* 条件  */
		LinkageCondition timeCondition = ConstructTimeConditionUtil
				.construct_time_condition(this, timeParamBean);

				
		linkageConditions.add(timeCondition);

		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons,
				LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);

		
		// On success, the listener built in init pushes the current is_sleep_mode_open as the new
		// rule's enable flag.
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
				is_modify == true ? 1 : 0, mode_id, linkage_id, linkageFlag,
				linkageConditions, null);
			
	}
	
	private void initDataChangeListener() {
		// A general change re-reads endpoint state and the last value of each data point; both
		// per-point callbacks go through updateView.
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				getEpState();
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

			@Override
			public void onDpDateUpdate(String epId, int dpId,
					Map<String, Object> dataMap) {
				updateView(epId, dpId, dataMap);
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> dataMap) {
				updateView(epId, dpId, dataMap);
			}

			@Override
			public void onAnonymityLinkageUPdate() {
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item,
					String saveFileDirectory, String saveFileName) {
			}

		};
	}

	/**
	 * A null map is ignored. A failed parse leaves the previous value in place, but power, PM and
	 * mode are still redrawn.
	 */
	protected void updateView(String epId, int dpId, Map<String, Object> map) {
		if (map == null)
			return;
		switch (dpId) {
		case DP_POWER_ID:// 电源
			try {
				// A missing "power" key fails on unboxing; the exception is caught and power keeps
				// its old value.
				power = (boolean) map.get("power");
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_power();
			set_mode(isOnline && power);
			break;
		case 2:// 室内空气质量
			try {
				// A missing "pm" key becomes the string "null", which fails to parse and leaves
				// pmInside unchanged.
				pmInside = Integer.parseInt(map.get("pm") + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_pm25();
			break;
		case DP_MODE_ID:// 模式
			try {
				mode_id = Integer.parseInt(map.get("mode") + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_mode(isOnline && power);
			break;
		case 5:// 滤网寿命
			try {
				// A missing "run" key fails before set_strainer_life, so the indicator keeps its
				// previous state.
				run_time = map.get("run").toString();
				set_strainer_life();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	private void set_power() {
		// Highlighted only when both online and powered; a powered but offline device shows as
		// off.
		if (isOnline && power) {
			ivSwitch.setBackgroundResource(R.drawable.mfresh_open_h);
		} else {
			ivSwitch.setBackgroundResource(R.drawable.mfresh_open_n);
		}
	}
	
	private void set_sleep_mode() {
		if (is_sleep_mode_open) {
			sleep_mode_title.setTextColor(Color.parseColor("#14c9c0"));
			sleep_mode_time.setTextColor(Color.parseColor("#14c9c0"));
			sleep_mode_icon.setImageResource(R.drawable.mfresh_sleepmode_selected_h);
		} else {
			sleep_mode_title.setTextColor(Color.parseColor("#333333"));
			sleep_mode_time.setTextColor(Color.parseColor("#666666"));
			sleep_mode_icon.setImageResource(R.drawable.mfresh_sleepmode_selected_n);
		}
	}

	/**
	 * The bands are ≤50, 51–80, 81–149 and ≥150; for example, 80 is the second band and 150 the
	 * fourth.
	 */
	private void set_pm25() {
		pm_inside_value.setText(pmInside+"");
		if (pmInside <= 50) {
			pm_inside_value.setTextColor(Color.parseColor("#14C9C0"));
			pm_inside_desc.setText(res.getString(R.string.mfresh_air1_excellent));
			pm_level.setBackgroundResource(R.drawable.air_detector_pm_1);
		} else if (pmInside <= 80) {
			pm_inside_value.setTextColor(Color.parseColor("#A6E815"));
			pm_inside_desc.setText(res.getString(R.string.mfresh_air2_fine));
			pm_level.setBackgroundResource(R.drawable.air_detector_pm_2);
		} else if (pmInside < 150) {
			pm_inside_value.setTextColor(Color.parseColor("#FF8300"));
			pm_inside_desc.setText(res.getString(R.string.mfresh_air3_bad));
			pm_level.setBackgroundResource(R.drawable.air_detector_pm_3);
		} else {
			pm_inside_value.setTextColor(Color.parseColor("#9651D2"));
			pm_inside_desc.setText(res.getString(R.string.mfresh_air4_contaminated));
			pm_level.setBackgroundResource(R.drawable.air_detector_pm_4);
		}
	}

	/** 按开关状态高亮当前模式 */
	private void set_mode(boolean isOn) {
		// Fills the map on demand, so callers reaching this before init's putModes still find all
		// six views.
		if (modes.size() == 0) {
			putModes();
		}

		// When on, only the entry whose key equals mode_id is highlighted; the initial mode_id of
		// -1 highlights none.
		for (Map.Entry<Integer, MFreshFunDescView> entry : modes.entrySet()) {
			if (isOn) {// 开
				if (mode_id == entry.getKey()) {// 选中的模式
					entry.getValue().updateView(entry.getKey(), isOn);
				} else {
					entry.getValue().updateView(entry.getKey(), false);
				}
			} else {// 关
				entry.getValue().updateView(entry.getKey(), false);
			}
		}
	}
	
	private void set_strainer_life() {
		// A value below 219 shows the indicator: "218" shows it and "219" hides it. A non-numeric
		// value throws here, inside updateView's try.
		if (!TextUtils.isEmpty(run_time) && Integer.parseInt(run_time)<219) {
			ind_strainer_life.setVisibility(View.VISIBLE);
		} else {
			ind_strainer_life.setVisibility(View.GONE);
		}
	}
	
	private void add_listener() {
		iv_back.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		ivModeSleep.setOnClickListener(this);
		ivMode1.setOnClickListener(this);
		ivMode2.setOnClickListener(this);
		ivMode3.setOnClickListener(this);
		ivModeFast.setOnClickListener(this);
		ivModeAuto.setOnClickListener(this);
		
		ivSwitch.setOnClickListener(this);
		sleep_mode_icon.setOnClickListener(this);
		
		mfresh_timing_layout.setOnClickListener(this);
		strainer_life_layout.setOnClickListener(this);
		mfresh_sleep_layout.setOnClickListener(this);
		purification_data_layout.setOnClickListener(this);
		pm_out_layout.setOnClickListener(this);
	}

	private void init() {

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 0 expects the alert text in msg.obj.
				case 0: {// 滤网联动提示
					showReplaceStrainerPouupWidow(msg.obj.toString().trim());
				}
					break;
				case 1:// 定时刷新设备数据
					if (isOnline) {
						setDelayTime();
						sendCmdMap.clear();
						sendCmdMap.put("renovate", true);
						// The refresh command goes to data point 7 as {"renovate": true}, then the
						// message reschedules itself with the interval just chosen.
						sendCmd(7, sendCmdMap);

						mHandler.sendEmptyMessageDelayed(1, query_delay_time);
					}
					break;
				case 2:// 查询在线信息
					query_ep_status();
					break;
				default:
					break;
				}
			}

		};
		
		putModes();

		// Both flags are still false at this point, so every mode starts unhighlighted.
		set_mode(isOnline && power);
		
		local_city = SharedPreferencesUtils.getInstance(this).getString("location_city");
		current_city = SharedPreferencesUtils.getInstance(this).getString("history_city1");
		// The located city is used only when no history city is stored.
		if (TextUtils.isEmpty(current_city) && !TextUtils.isEmpty(local_city)) {
			current_city = local_city;
		}
		
		
		createETLinkageUtil = new CreateETLinkageUtil(
				new CreateETLinkageUtil.OnCreateOrDeleteListener() {

					@Override
					public void onSuccessChangeComplete(int linkageId,
							String msg, String type) {
						
					}

					@Override
					public void onFailedComplete(int linkageId, String msg) {
					
					}

				}, MFreshMainActivity.this);
		
		// The success callback wraps the new rule id in a fresh summary with an empty property, so
		// only the enable flag is sent for it.
		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {

					@Override
					public void onSuccessChangeComplete(int linkageId,
							String msg, String type) {
						
						LinkageSummary linkage_summary = new LinkageSummary();
						linkage_summary.setProperty(new BaseProperty());
						linkage_summary.setRule_id(linkageId);
						modifyLinkageProperty(linkage_summary);
					}

					@Override
					public void onFailedComplete(int linkageId, String msg) {
					
					}

				}, MFreshMainActivity.this);
		
		// The launching Intent must carry this extra; the title and every command use it.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		iv_title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
		
		DeviceStatus status = GatewayFunction.getInstance(null).getStatus(commEpCtrl.getAppId());
		// Counts as online only if both the endpoint summary and the gateway status say so; a null
		// gateway status means offline.
		isOnline = commEpCtrl.getSummary().getEpStatus().isOnline() && status != null && status.isOnline();
	}

	private void setDelayTime() {
		// More than 10 minutes since resume gives 60 s, more than 3 minutes gives 15 s, otherwise
		// 5 s; at 4 minutes the interval is 15 s.
		if (System.currentTimeMillis() - resumeTime > 600000) {
			query_delay_time = 60000;
		} else if (System.currentTimeMillis() - resumeTime > 180000) {
			query_delay_time = 15000;
		}else{
			query_delay_time = 5000;
		}
	}
	
	private void putModes() {
		// Keys are the mode numbers that sendMode writes to data point 4 and that updateView
		// compares with mode_id.
		modes.put(0, ivModeSleep);
		modes.put(1, ivMode1);
		modes.put(2, ivMode2);
		modes.put(3, ivMode3);
		modes.put(4, ivModeFast);
		modes.put(5, ivModeAuto);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_more:
			Intent intent = new Intent(this,ZYRobotSweeperSettingsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		case R.id.pm_out_layout:
			Intent intent_city = new Intent(this,CitySelectorActivity.class);
			Bundle bundle_city = new Bundle();
			startActivityForResult(intent_city, 3);
			break;
		case R.id.ivModeSleep:// 睡眠模式
			sendMode(0);
			break;
		case R.id.ivMode1:// 模式1
			sendMode(1);
			break;
		case R.id.ivMode2:// 模式2
			sendMode(2);
			break;
		case R.id.ivMode3:// 模式3
			sendMode(3);
			break;
		case R.id.ivModeFast:// 模式4 快速
			sendMode(4);
			break;
		case R.id.ivModeAuto:// 模式5 自动模式
			sendMode(5);
			break;
		case R.id.mfresh_sleep_layout:
			Intent intent_sleep = new Intent(this,MFreshSleepModeConfigActivity.class);
			Bundle bundle_sleep = new Bundle();
			bundle_sleep.putSerializable("commepctrl", commEpCtrl);
			intent_sleep.putExtras(bundle_sleep);
			startActivityForResult(intent_sleep, 1);
			break;
		case R.id.sleep_mode_icon:
			// Flips the flag, then pushes it as the enable flag of every sleep rule found by
			// read_link_list.
			is_sleep_mode_open = !is_sleep_mode_open?true:false;
			set_sleep_mode();
			for (int i=0; i <sleepLinkageSummaries.size(); i++) {
				modifyLinkageProperty(sleepLinkageSummaries.get(i));
			}
			break;
		case R.id.mfresh_timing_layout:
			Intent intent_timelist = new Intent(this,MFreshTimeListActivity.class);
			Bundle bundle_time = new Bundle();
			bundle_time.putSerializable("commepctrl", commEpCtrl);
			intent_timelist.putExtras(bundle_time);
			startActivity(intent_timelist);
			break;
		case R.id.strainer_life_layout:
			// The filter screen opens only after a run value has arrived from data point 5.
			if (!TextUtils.isEmpty(run_time)) {
				Intent intent_strainer = new Intent(this,MFreshStrainerLifeActivity.class);
				intent_strainer.putExtra("mfresh_run_time", run_time);
				startActivity(intent_strainer);
			}
			break;
		case R.id.purification_data_layout:
			Intent intent_share = new Intent(this,MFreshShareActivity.class);
			Bundle bundle_share = new Bundle();
			bundle_share.putSerializable("commepctrl", commEpCtrl);
			bundle_share.putInt("pm", pmInside);
			intent_share.putExtras(bundle_share);
			startActivity(intent_share);
			break;
		case R.id.ivSwitch:// 主开关
			sendSwitch();
			break;

		default:
			break;
		}
	}

	/**
	 * 发送模式
	 * 
	 * @param m_id
	 */
	private void sendMode(int m_id) {
		// a is 0 only when online and b is 0 only when powered, so c is 0 only when both hold;
		// online but off gives a=0, b=1, c=1 and nothing is sent.
		int a = isOnline ? 0 : 1;
		int b = power ? 0 : 1;
		int c = a | b;
		if (c != 0) {
			return;
		}
		// mode_id changes locally, but the highlight is redrawn only when a data point 4 update
		// comes back.
		mode_id = m_id;
		sendCmdMap.clear();
		sendCmdMap.put(CMD_MODE_KEY, mode_id);
		sendCmd(DP_MODE_ID, sendCmdMap);
	}

	/**
	 * 发送开关
	 */
	private void sendSwitch() {
		// Taps while offline are ignored; the flag flips before sending, and the switch image
		// waits for the power update.
		if (isOnline) {
			power = !power;
			sendCmdMap.clear();
			sendCmdMap.put(CMD_POWER_KEY, power);
			sendCmd(DP_POWER_ID, sendCmdMap);
		}
	}
	
	/**
	 * A null summary is replaced by one with an empty property and no rule id set; the enable flag
	 * always comes from is_sleep_mode_open, and the request's results are ignored.
	 */
	protected void modifyLinkageProperty(LinkageSummary linkage_summary) {
		if (linkage_summary == null) {
			linkage_summary = new LinkageSummary();
			linkage_summary.setProperty(new BaseProperty());
		}
		List<LinkageProperty> linkagePropertyList = new ArrayList<LinkageProperty>();
		LinkageProperty linkageProperty = new LinkageProperty();
		linkage_summary.getProperty().setEnable(is_sleep_mode_open);
		linkageProperty.setProperty(linkage_summary.getProperty());
		linkageProperty.setRule_id(String.valueOf(linkage_summary.getRule_id()));
		linkagePropertyList.add(linkageProperty);

		new LinkagePropertyModifyRequest(AccountSP.getInstance(this).getToken(),
				linkagePropertyList,
				new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String message) {
					}

					@Override
					public void onRequestException(ApiException exception) {
					}

					@Override
					public void onLinkagePropertyModifySuccess() {
					}

				}).build();
	}
	
	/**
	 * Reads every linkage of the account, keeps only those whose description contains this
	 * endpoint's id, then sorts them into sleep rules and filter alerts.
	 */
	private void read_link_list() {
		new LinkageListRequest(AccountSP.getInstance(this).getToken(),
				new LinkageListRequest.onLinkageListRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String message) {
						if (TokenExpired.isUserTokenExpired(
								MFreshMainActivity.this, code))
							return;
						dismissLoadingDialog();
					}

					@Override
					public void onRequestException(ApiException exception) {
						dismissLoadingDialog();
					}

					@Override
					public void onLinkageListSuccess(
							List<LinkageSummary> linkageList) {

						dismissLoadingDialog();
						sleepLinkageSummaries.clear();
						alertLinkageSummaries.clear();
						
						// Starts true and is ANDed with each sleep rule's enable flag, so sleep
						// mode shows as open only if every found rule is enabled.
						is_sleep_mode_open = true;
						for (LinkageSummary linkageSummary : linkageList) {
							String desc = linkageSummary.getDesc();
							String strainer_alert = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId()+":5";
							if (desc.contains(commEpCtrl.getSummary().getEpId())) {
								try {
									if (desc.contains("sleep_power_true")) {
										sleepLinkageSummaries.add(linkageSummary);
										is_sleep_mode_open = is_sleep_mode_open && linkageSummary.getProperty().isEnable();
									}
									
									if (desc.contains("sleep_power_false")) {
										 // The text after "#" is parsed as a TimeBean and
										 // formatted as HH:mm; a ParseException skips the
										 // remaining checks for that linkage only.
										 TimeBean timeBean = FastJsonTools.createJsonBean(desc.split("#")[1], TimeBean.class);
										 wakeup_time = ConstructTimeConditionUtil.get_format_date_str("HH:mm", timeBean.getHourSingle()+":"+timeBean.getMinuteSingle(), "HH:mm");
										 
										sleepLinkageSummaries.add(linkageSummary);
										is_sleep_mode_open = is_sleep_mode_open && linkageSummary.getProperty().isEnable();
									}
									
									if (desc.contains("sleep_mode_night")) {
										TimeBean timeBean = FastJsonTools.createJsonBean(desc.split("#")[1], TimeBean.class);
										sleep_time = ConstructTimeConditionUtil.get_format_date_str("HH:mm", timeBean.getHourSingle()+":"+timeBean.getMinuteSingle(), "HH:mm");
										
										sleepLinkageSummaries.add(linkageSummary);
										is_sleep_mode_open = is_sleep_mode_open && linkageSummary.getProperty().isEnable();
									}
									
									if (desc.contains(strainer_alert)) {						//滤网寿命提醒
										alertLinkageSummaries.add(linkageSummary);
									}

								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}
						
						// Anything other than exactly two alerts, including none or a duplicate,
						// deletes the ones found and creates both again.
						if (alertLinkageSummaries.size()!=2) {
							create_strainer_alert_linkage();
						}
						
						// Anything other than exactly three sleep rules recreates all three and
						// shows sleep mode as closed.
						if (sleepLinkageSummaries.size()!=3) {
							create_sleep_mode_linkage();
							is_sleep_mode_open = false;
						}
						
						display_listview();
					}

				}).build();
	}
	
	/**
	 * Falls back to the default 22:00 and 8:00 text when either time was not recovered.
	 */
	private void display_listview() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!TextUtils.isEmpty(sleep_time) && !TextUtils.isEmpty(wakeup_time)) {
					sleep_mode_time.setText("睡觉："+sleep_time+"  起床："+wakeup_time);
				} else {
					sleep_mode_time.setText("睡觉：22:00  起床：8:00");
				}
				set_sleep_mode();
			}
		});
	}

	private void showReplaceStrainerPouupWidow(String alert) {
		// Any open popup is dismissed before a new one is built with the given alert text.
		dismissReplaceStrainerPouupWidow();
		replaceStrainerPopupWindow = null;
		if (replaceStrainerPopupWindow == null) {
			replaceStrainerPopupWindow = new AirCleanerReplaceStrainerPopupWindow(
					MFreshMainActivity.this, this, alert);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	private void dismissReplaceStrainerPouupWidow() {
		if (replaceStrainerPopupWindow != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					replaceStrainerPopupWindow.dismiss();
				}
			});
		}
	}

	@Override
	protected void onCityLocation(String cityName, String cityCode) {
		super.onCityLocation(cityName, cityCode);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (TextUtils.isEmpty(current_city)) {
					current_city = cityName;
					initOutPM();
				}
			}
		});
	}

	@Override
	protected void onCityPM(final String pm2_5) {
		super.onCityPM(pm2_5);
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// An empty value shows "--".
				if (TextUtils.isEmpty(pm2_5)) {
					pm_out_value.setText("--");
				} else {
					pm_out_value.setText(pm2_5);
				}
			}
		});
	}

	@Override
	protected void onCityAppId(String appId) {
		super.onCityPM(appId);
		
		// An empty app id shows "--"; otherwise the id is sent to the device on data point 8 under
		// key "TData".
		if (TextUtils.isEmpty(appId)) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					pm_out_value.setText("--");
				}
			});
		} else {
			//将城市appId传给设备，用于获取PM2.5
			sendTDataToDevice(appId);
		}
	}

	private void sendTDataToDevice(String appId) {
		Log("发送appId 给设备 获取PM2.5用 dp:8 key:TData appId:"+appId);
		sendCmdMap.clear();
		sendCmdMap.put("TData", appId);
		sendCmd(8, sendCmdMap);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the sleep config screen returns, sleep mode is enabled if it was off, and the list
		// is re-read; the list callbacks dismiss the loading dialog, except when the token has
		// expired.
		if (requestCode==1) {	
			showLoadingDialog();
			if (!is_sleep_mode_open) {
				is_sleep_mode_open = true;
				for (int i=0; i <sleepLinkageSummaries.size(); i++) {
					modifyLinkageProperty(sleepLinkageSummaries.get(i));
				}
			}
			read_link_list();
		}
		
		// The settings screen may return a new name under "ep-name".
		if (requestCode==2 && data!=null) {
			iv_title.setText(data.getStringExtra("ep-name"));
		}
		
		// The city selector returns the chosen name under "cityName"; the outdoor PM panel is then
		// reloaded for it.
		if (requestCode==3 && data!=null) {
			current_city = data.getStringExtra("cityName");
			initOutPM();
		}
	}
}
