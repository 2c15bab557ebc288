/*
 * Shows and controls one air purifier endpoint. It reads the device's data points, shows them on
 * five function tiles, a PM2.5 gauge and a filter-life gauge, sends commands, and manages timed
 * linkages plus two filter-replacement alert linkages. Data-point maps arrive through the
 * inherited notify listener and go to updateView, which stores each value in a field and then
 * re-renders the widgets that depend on it. Separately, query_ep_status polls the online status
 * through mHandler message 1, once every time_query milliseconds. Every set_ renderer reads the
 * shared fields isOnline, power, mode, speed, anion and UV, so a field must be updated before its
 * renderer runs.
 */
package com.bridatec.vaneye2.aircleaner;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DeviceStateResponse;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.aircleaner.adapters.AirCleanerLinkageAdapter;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.aircleaner.util.CreateETLinkageUtil;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerFunDescView;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerGearsPopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerModePopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerReplaceStrainerPopupWindow;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.UtilCollection;
import com.bridatec.vaneye2.widget.swipe.SwipeMenu;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuCreator;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuItem;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AirCleanerMainActivity extends BaseControlActivity implements View.OnClickListener {
	/**
	 * Data point ids whose last values are queried on each data-change notification. updateView's
	 * switch handles the same ids: 1 power, 2 run mode, 3 fan speed, 4 anion, 5 UV, 6 PM2.5, 7
	 * remaining time, 8 filter life.
	 */
	private static final int[] DP_ID = {1, 2, 3, 4, 5, 6, 7, 8};
	private CreateLinkageUtil createLinkageUtil;
	/**
	 * Used by create_alert_linkage to register the filter alert linkages on the server.
	 */
	private CreateETLinkageUtil createETLinkageUtil;
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.share)
	ImageView share;

	@ViewInject(R.id.fun_power)
	AirCleanerFunDescView fun_power;
	@ViewInject(R.id.fun_mode)
	AirCleanerFunDescView fun_mode;
	@ViewInject(R.id.fun_gears)
	AirCleanerFunDescView fun_gears;
	@ViewInject(R.id.fun_ultraviolet)
	AirCleanerFunDescView fun_ultraviolet;
	@ViewInject(R.id.fun_anion)
	AirCleanerFunDescView fun_anion;

	@ViewInject(R.id.device_on_off_left)
	TextView device_on_off_left;
	@ViewInject(R.id.device_on_off)
	TextView device_on_off;
	@ViewInject(R.id.device_on_off_right)
	TextView device_on_off_right;

	@ViewInject(R.id.listView)
	SwipeMenuListView listView;
	@ViewInject(R.id.timing)
	ImageView timing;
	@ViewInject(R.id.none_linkage_image)
	ImageView none_linkage_image;

	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;

	@ViewInject(R.id.pm_circle)
	ImageView pm_circle;
	@ViewInject(R.id.pm_wrap)
	ImageView pm_wrap;
	@ViewInject(R.id.PM_textview)
	TextView PM_textview;
	@ViewInject(R.id.pm_desc)
	TextView pm_desc;

	@ViewInject(R.id.strainer_time)
	TextView strainer_time;
	@ViewInject(R.id.strainer_desc)
	TextView strainer_desc;
	@ViewInject(R.id.age_circle)
	ImageView age_circle;
	@ViewInject(R.id.air_cleaner_right_offline_wrap)
	ImageView air_cleaner_right_offline_wrap;
	@ViewInject(R.id.per_sign)
	TextView per_sign;

	/**
	 * Rebuilt by every display_listview call; onClick reads its count to enforce the
	 * timing-linkage limit, so it must exist before the timing button is tapped.
	 */
	private AirCleanerLinkageAdapter adapter = null;
	private CommEpCtrl commEpCtrl;
	/**
	 * Boxed so updateView can keep the previous value when a power map lacks the key; still false
	 * when init first renders the tiles.
	 */
	private Boolean power = false;
	/**
	 * Cached device state, holding these defaults until the first data-point maps arrive; onClick
	 * also flips UV, anion and power locally before sending them.
	 */
	String mode = "auto";
	int speed = 1;
	boolean anion = false;
	boolean UV = false;

	/**
	 * Last PM2.5 reading, shown by set_pm25 and passed to the share screen.
	 */
	int pm25 = 1;

	/**
	 * Filter usage from data point 8; set_age turns it into a remaining percentage out of 2000.
	 */
	int age = 1;
	/**
	 * Remaining time from data point 7, rendered by set_time_left_close.
	 */
	int minute = 0;
	int hour = 0;
	/**
	 * Set in init from both endpoint and gateway status, then replaced by poll results and toggled
	 * by online-state notifications.
	 */
	Boolean isOnline = false;

	TextView mode0;
	TextView mode1;
	TextView mode2;
	/**
	 * Created on first use and reused afterwards.
	 */
	AirCleanerModePopupWindow modePopupWindow;

	TextView gears0;
	TextView gears1;
	TextView gears2;
	TextView gears3;
	TextView gears4;
	AirCleanerGearsPopupWindow gearsPopupWindow;

	/**
	 * Replaced by a fresh instance each time it is shown, so the message text can change.
	 */
	AirCleanerReplaceStrainerPopupWindow replaceStrainerPopupWindow;

	/**
	 * Created in init on the main thread; what 0 shows the filter popup with msg.obj as its text,
	 * and what 1 runs another status poll.
	 */
	private Handler mHandler;
	/**
	 * Set in onDestroy so that poll callbacks still in flight do not schedule another poll.
	 */
	private boolean destroyed = false;
	/**
	 * Timing linkages shown in the swipe list; the adapter, item clicks and swipe deletes all
	 * index into this same list.
	 */
	private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();
	/**
	 * Filter alert linkages found on the server; read_link_list expects exactly two.
	 */
	private List<LinkageSummary> alertLinkageSummaries = new ArrayList<LinkageSummary>();

	/**
	 * Preference file name for the alert flags, and also the middle part of every flag key.
	 */
	private String preference_name = "strainer";

	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	/**
	 * Poll interval in milliseconds between online-status queries.
	 */
	private int time_query = 60000;
	/**
	 * Written by set_age on the UI thread and read by the Timer thread when it builds the popup
	 * message.
	 */
	String alert_content = "滤网寿命不足5%，建议及时更换";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener must be assigned before notifyDataChange below invokes it.
		initDataChangeListener();
		setContentView(R.layout.air_cleaner);
		// Views must be injected before init, because init writes to them and reads commEpCtrl
		// from the intent.
		ViewUtils.inject(this);
		init();
		// Needs commEpCtrl, which init sets, to build the linkage markers for this endpoint.
		read_link_list();
		add_listener();
		notifyDataChange();
		query_ep_status();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Drops a queued poll; the destroyed flag stops callbacks that are already running from
		// queuing a new one.
		mHandler.removeMessages(1);
	}

	private void query_ep_status() {
		// Each outcome reschedules this same method through mHandler message 1, forming the
		// polling loop that continues until the activity is destroyed.
		client.queryDeviceStatus(commEpCtrl.getAppId(),
				new VaneDataSdkListener.onDeviceStatusRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String error_string,
							String msg) {
						// On failure, retries after the normal interval without changing any
						// state.
						if (!destroyed) {
							mHandler.sendEmptyMessageDelayed(1, time_query);
						}
					}

					@Override
					public void onDeviceStateRequestSuccess(
							DeviceStateResponse resp) {
						System.out.println("device is online ------- > "
								+ resp.getStatus().isOnline());
						// Re-renders only when the online flag actually changes. Each tile
						// receives online && power, and anion and UV also need their own flag.
						if (isOnline != resp.getStatus().isOnline()) {
							isOnline = resp.getStatus().isOnline();
							set_power();
							set_mode(isOnline && power);
							set_speed(isOnline && power);
							set_anion(isOnline && anion && power);
							set_UV(isOnline && UV && power);
							set_pm25();
							set_age();
							set_time_left_close();
						}

						// Rescheduled whether or not the state changed.
						if (!destroyed) {
							mHandler.sendEmptyMessageDelayed(1, time_query);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 means the timing linkages may have changed, so they are reloaded behind a
		// loading dialog.
		if (resultCode == 1) {
			showLoadingDialog();
			read_link_list();
		} else if (resultCode == 2) {
			// Result code 2 carries the new alias in the ep-name extra; it is stored on the
			// summary and shown as the title.
			if (data != null) {
				commEpCtrl.getSummary().getEpStatus()
						.setAlias(data.getStringExtra("ep-name"));
				title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
			}
		}
	}

	private void read_link_list() {
		new LinkageListRequest(AccountSP.getInstance(this).getToken(),
				new LinkageListRequest.onLinkageListRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String errorCode, String msg) {
						// When the token is reported expired, the loading dialog is not dismissed
						// here.
						if (TokenExpired.isUserTokenExpired(
								AirCleanerMainActivity.this, errorCode)) {
						} else {
							dismissLoadingDialog();
						}
					}

					@Override
					public void onRequestException(ApiException e) {
						dismissLoadingDialog();
					}

					@Override
					public void onLinkageListSuccess(
							List<LinkageSummary> linkageList) {
						dismissLoadingDialog();
						// Both lists are cleared before refilling, so a reload replaces rather
						// than appends.
						linkageSummaries.clear();
						alertLinkageSummaries.clear();
						for (LinkageSummary linkageSummary : linkageList) {
							// Markers are built from this endpoint's id; for example, with id ab
							// the first one is anonymity_linkage:ab:powertrue.
							String select_str2 = "anonymity_linkage:"
									+ commEpCtrl.getSummary().getEpId() + ":"
									+ "power" + true;
							String select_str3 = "anonymity_linkage:"
									+ commEpCtrl.getSummary().getEpId() + ":"
									+ "mode" + "auto";
							String select_str4 = "anonymity_linkage:"
									+ commEpCtrl.getSummary().getEpId() + ":"
									+ "mode" + "sleep";
							String select_str6 = "anonymity_linkage:"
									+ commEpCtrl.getSummary().getEpId() + ":"
									+ "power" + false;
							String strainer_alert = "anonymity_linkage:"
									+ commEpCtrl.getSummary().getEpId() + ":"
									+ 8;
							// Any of the four power or mode markers classes a linkage as timing;
							// otherwise the marker ending in :8 classes it as a filter alert, and
							// all other linkages are ignored.
							if (linkageSummary.getDesc().contains(select_str2)
									| linkageSummary.getDesc().contains(
											select_str3)
									| linkageSummary.getDesc().contains(
											select_str4)
									| linkageSummary.getDesc().contains(
											select_str6)) {
								linkageSummaries.add(linkageSummary);
							} else if (linkageSummary.getDesc().contains(
									strainer_alert)) {
								alertLinkageSummaries.add(linkageSummary);
							}
						}
						display_listview();
						// Any count other than two (none, one or three) causes all found alert
						// linkages to be deleted and both to be recreated.
						if (alertLinkageSummaries.size() != 2) {
							create_strainer_alert_linkage();
						}
					}
				}).build();
	}

	protected void create_strainer_alert_linkage() {
		// Deletes the existing alert linkages first, so that the two created below are the only
		// ones.
		delete_alert_linkage();
		// Creates two linkages, the first with threshold 1999 and the second with 1899.
		for (int i = 0; i < 2; i++) {
			int age = 1999;
			if (i == 0) {
				age = 1999;
			} else {
				age = 1899;
			}
			create_alert_linkage(age);
		}
	}

	protected void create_alert_linkage(int age) {
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		// create alert
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		// Alert of type 2 whose message includes the endpoint alias; the 1999 threshold gets one
		// wording and every other threshold gets the other.
		ModeAlert alert = new ModeAlert(
				2,
				"您的"
						+ UtilCollection.getEpAliasByID(getApplicationContext(),
								commEpCtrl.getSummary().getEpId().toLowerCase())
						+ "滤网" + (age == 1999 ? "已耗尽" : "寿命只剩5%") + "，请及时更换 ");
		alerts.add(alert);
		// Operate, mode id and linkage id are passed as zero to createModifyModeLinkage.
		int operate = 0;
		int modeId = 0;
		int linkageId = 0;
		String linkageName = "滤网更换";
		// create linkage
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		// The condition compares data point 8 of this endpoint (the self element) against the age
		// value in the data map, using the > operator.
		String str = ">";
		List<Object> conditionArgs = new ArrayList<Object>();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("age", age);
		LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(
				dataMap);
		LinkageConditionElement element = new LinkageConditionElement(
				commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), 8);
		LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(element);

		conditionArgs.add(self);
		conditionArgs.add(data);

		String desc = "anonymity_mode";
		// This flag contains the anonymity_linkage:<epId>:8 marker that read_link_list searches
		// for to recognise alert linkages.
		String flag = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId()
				+ ":" + 8;
		LinkageCondition condition = new LinkageCondition(str, linkageName,
				conditionArgs);
		linkageConditions.add(condition);

		// The conditions are serialized to JSON and parsed back, so the list passed on holds
		// objects rebuilt by FastJson.
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons,
				LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);

		createETLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
				operate, modeId, linkageId, flag, linkageConditions, "");
	}

	private void delete_alert_linkage() {
		// Deletes each linkage by rule id; the list itself is left as is until the next
		// read_link_list refills it.
		for (LinkageSummary linkageSummary : alertLinkageSummaries) {
			CommonLinkageUtils.deleteLinkage(this, linkageSummary.getRule_id());
		}
	}

	protected void display_listview() {
		// Wrapped in runOnUiThread because network callbacks call this method; on the UI thread it
		// runs at once.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An empty list shows the placeholder image; INVISIBLE rather than GONE keeps its
				// space in the layout.
				if (linkageSummaries.size() == 0) {
					none_linkage_image.setVisibility(View.VISIBLE);
				} else {
					none_linkage_image.setVisibility(View.INVISIBLE);
				}
				// A fresh adapter over the shared list replaces any earlier one.
				adapter = new AirCleanerLinkageAdapter(
						AirCleanerMainActivity.this, linkageSummaries);
				listView.setAdapter(adapter);
			}
		});

	}

	private void initDataChangeListener() {
		// Assigns the inherited notifyListener. onNotifyDataChange requests the endpoint state and
		// the last value of every id in DP_ID, and both data callbacks feed their maps into
		// updateView.
		notifyListener = new onNotifyDataChangeListener() {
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
					Map<String, Object> map) {
				updateView(epId, dpId, map);
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> map) {
				updateView(epId, dpId, map);
			}

			@Override
			public void onAnonymityLinkageUPdate() {

			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String fileDir,
					String fileName) {

			}
		};
	}

	protected void updateView(String epId, int dpId, Map<String, Object> map) {
		// A null map is ignored entirely. Each case catches its own parse or cast failure and
		// keeps the previous field value, then re-renders.
		System.out.println(dpId + "----" + map);
		if (map != null) {
			switch (dpId) {
			case -1:// 在线状态
				// Only a notification for this endpoint flips isOnline and refreshes the endpoint
				// list; every widget is re-rendered either way.
				if (epId.toLowerCase().equalsIgnoreCase(
						commEpCtrl.getSummary().getEpId())) {
					isOnline = !isOnline;
					EPointFunction
							.getInstance(AirCleanerMainActivity.this)
							.queryEPointList(commEpCtrl.getAppId());
				}
				set_power();
				set_mode(isOnline && power);
				set_speed(isOnline && power);
				set_anion(isOnline && anion && power);
				set_UV(isOnline && UV && power);
				set_pm25();
				set_age();
				set_time_left_close();
				break;
			case 1:// 电源
				try {
					// A missing key keeps the current power; a non-Boolean value throws
					// ClassCastException, which is caught.
					power = map.get("power") != null ? (Boolean) map.get("power") : power;
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_power();
				set_mode(isOnline && power);
				set_speed(isOnline && power);
				set_anion(isOnline && anion && power);
				set_UV(isOnline && UV && power);
				set_pm25();
				set_age();
				break;
			case 2:// 运行模式
				try {
					// A map without mode sets the field to null; set_mode then matches no branch
					// and leaves the tile as it was.
					mode = (String) map.get("mode");
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_mode(isOnline && power);
				break;
			case 3:// 风速
				try {
					// A missing key throws NullPointerException from toString and a non-number
					// throws NumberFormatException; both are caught and the old speed stays.
					speed = Integer.parseInt(map.get("fanspeed").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_speed(isOnline && power);
				break;
			case 4:// 负氧离子
				try {
					anion = (Boolean) map.get("anion");
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_anion(isOnline && anion && power);
				break;
			case 5:// 紫外线灭菌
				try {
					// parseBoolean gives true only for "true", ignoring case; any other text gives
					// false.
					UV = Boolean.parseBoolean(map.get("UV").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_UV(isOnline && UV && power);
				break;
			case 6:// PM25
				try {
					pm25 = Integer.parseInt(map.get("PM25").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_pm25();
				break;
			case 7:// 剩余时间
				try {
					// Minutes and hours are parsed separately, so one bad key does not discard the
					// other.
					minute = Integer.parseInt(map.get("min").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					hour = Integer.parseInt(map.get("hour").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_time_left_close();
				break;
			case 8:// 寿命
				try {
					// For example, age 1900 becomes 5 percent of filter life in set_age.
					age = Integer.parseInt(map.get("age").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_age();
				break;
			default:
				break;
			}
		}
	}

	private void set_time_left_close() {
		// Offline shows only the middle text, set to the offline label; online with no time left
		// hides all three views.
		if (isOnline) {
			if (hour <= 0 && minute <= 0) {
				device_on_off_left.setVisibility(View.INVISIBLE);
				device_on_off.setVisibility(View.INVISIBLE);
				device_on_off_right.setVisibility(View.INVISIBLE);
			} else {
				device_on_off_left.setVisibility(View.VISIBLE);
				device_on_off.setVisibility(View.VISIBLE);
				device_on_off_right.setVisibility(View.VISIBLE);
				// Examples: hour 2 and minute 15 shows both units; hour 1 and minute 0 shows 60
				// minutes; hour 3 and minute 0 shows 3 hours; hour 0 and minute 40 shows 40
				// minutes.
				if (hour > 0) {
					if (minute > 0) {
						device_on_off.setText(hour + "小时" + minute + "分钟");
					} else {
						if (hour == 1) {
							device_on_off.setText("60分钟");
						} else {
							device_on_off.setText(hour + "小时");
						}
					}
				} else {
					device_on_off.setText(minute + "分钟");
				}
			}
		} else {
			device_on_off_left.setVisibility(View.INVISIBLE);
			device_on_off.setVisibility(View.VISIBLE);
			device_on_off_right.setVisibility(View.INVISIBLE);
			device_on_off.setText("设备离线");
		}

	}

	private void set_power() {
		// Three looks for tile 0: online and on, online but off (power_normal), and offline.
		if (isOnline) {
			if (power) {
				fun_power.on_line(0, -1, -1);
			} else {
				fun_power.power_normal();
			}
		} else {
			fun_power.off_line(0, -1, -1);
		}
	}
	
	

	private void set_age() {
		// A zero age stores both alert flags as true, so each alert can be shown again once life
		// drops later.
		if (age == 0) {
			String alert_flag_100 = commEpCtrl.getSummary().getEpId()
					+ preference_name + "0";
			String alert_flag_5 = commEpCtrl.getSummary().getEpId()
					+ preference_name + "5";
			SlackerUtil
					.putPushValue(this, preference_name, alert_flag_100, true);
			SlackerUtil.putPushValue(this, preference_name, alert_flag_5, true);
		}

		float total_time = 2000f;
		// Float arithmetic truncated to int. For example, age 500 gives 1500*100/2000 = 75; age
		// 1950 gives 2.5, shown as 2; age 2100 gives -5, clamped to 0 below.
		int per = (int) ((total_time - age) * 100 / total_time);
		per = per < 0 ? 0 : per;

		if (isOnline && power) {
			age_circle.setImageResource(R.drawable.air_cleaner_circle_online);
			air_cleaner_right_offline_wrap.setVisibility(View.INVISIBLE);
			strainer_time.setVisibility(View.VISIBLE);
			strainer_time.setText(per + "");
			per_sign.setTextColor(Color.WHITE);

			// Above 10 percent the gauge shows normal white text. From 10 percent down, the
			// warning text and orange value are shown, but a popup is considered only below 6.
			if (per > 10) {
				strainer_desc.setText("滤网寿命");
				strainer_desc.setTextColor(Color.WHITE);
				strainer_time.setTextColor(Color.WHITE);
			} else {
				// Both flags default to true, and only the branch matching per reads a stored
				// flag. For example, per 3 reads the 5-percent flag, while per 8 reads neither and
				// fails the per < 6 test.
				boolean alert_flag_is_true_100 = true;
				boolean alert_flag_is_true_5 = true;
				String alert_flag = commEpCtrl.getSummary().getEpId()
						+ preference_name + "0";
				if (per == 0) {
					String alert_flag_100 = commEpCtrl.getSummary().getEpId()
							+ preference_name + "0";
					alert_flag = alert_flag_100;
					alert_content = "滤网寿命已为0%，建议及时更换";
					alert_flag_is_true_100 = SlackerUtil.getPushFlag(this,
							preference_name, alert_flag_100);
				} else if (per > 0 && per < 6) {
					String alert_flag_5 = commEpCtrl.getSummary().getEpId()
							+ preference_name + "5";
					alert_flag_is_true_5 = SlackerUtil.getPushFlag(this,
							preference_name, alert_flag_5);
					alert_flag = alert_flag_5;
					alert_content = "滤网寿命不足5%，建议及时更换";
				}

				// Shows the popup once per flag: the message goes through a Timer thread to
				// mHandler what 0 after 100 ms, and the flag is then stored as false until age
				// returns to 0.
				if ((alert_flag_is_true_100 && alert_flag_is_true_5) && per < 6) {
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							Message msg = mHandler.obtainMessage(0,
									alert_content);
							mHandler.sendMessage(msg);
						}
					}, 100);

					SlackerUtil.putPushValue(this, preference_name, alert_flag,
							false);
				}
				strainer_desc.setText("建议更换滤网");
				strainer_desc.setTextColor(Color.WHITE);
				strainer_time.setTextColor(Color.parseColor("#ff905e"));
			}
		} else {
			// Offline or powered off: the value is hidden and the gauge switches to the stroke
			// image and blue text.
			strainer_desc.setText("滤网寿命");
			per_sign.setTextColor(Color.parseColor("#0085ba"));
			strainer_desc.setTextColor(Color.parseColor("#0085ba"));
			age_circle.setImageResource(R.drawable.air_cleaner_circle_stroke);
			air_cleaner_right_offline_wrap.setVisibility(View.VISIBLE);
			strainer_time.setVisibility(View.INVISIBLE);
		}
	}

	private void set_pm25() {
		// Same online-and-powered rule as the filter gauge; otherwise the number is hidden behind
		// pm_wrap.
		if (isOnline && power) {
			pm_circle.setImageResource(R.drawable.air_cleaner_circle_online);
			pm_wrap.setVisibility(View.INVISIBLE);
			PM_textview.setVisibility(View.VISIBLE);
			PM_textview.setText(pm25 + "");

			PM_textview.setTextColor(Color.WHITE);
			pm_desc.setTextColor(Color.WHITE);
		} else {
			pm_desc.setTextColor(Color.parseColor("#0085ba"));
			pm_circle.setImageResource(R.drawable.air_cleaner_circle_stroke);
			pm_wrap.setVisibility(View.VISIBLE);
			PM_textview.setVisibility(View.INVISIBLE);
		}

	}

	private void set_UV(boolean isOn) {
		// Tile index 3; the caller passes the combined online, power and UV flag.
		if (isOn) {
			fun_ultraviolet.on_line(3, -1, -1);
		} else {
			fun_ultraviolet.off_line(3, -1, -1);
		}
	}
	
	private void set_anion(boolean isOn) {
		// Tile index 4; the caller passes the combined online, power and anion flag.
		if (isOn) {
			fun_anion.on_line(4, -1, -1);
		} else {
			fun_anion.off_line(4, -1, -1);
		}
	}

	private void set_speed(boolean isOn) {
		if (isOn) {
			// Fan speeds 1 to 5 map to gear indexes 0 to 4; any other value, such as 0 or 7, is
			// shown as gear 0.
			switch (speed) {
			case 1:
				fun_gears.on_line(2, -1, 0);
				break;
			case 2:
				fun_gears.on_line(2, -1, 1);
				break;
			case 3:
				fun_gears.on_line(2, -1, 2);
				break;
			case 4:
				fun_gears.on_line(2, -1, 3);
				break;
			case 5:
				fun_gears.on_line(2, -1, 4);
				break;
			default:
				fun_gears.on_line(2, -1, 0);
				break;
			}
		} else {
			switch (speed) {
			case 1:
				fun_gears.off_line(2, -1, 0);
				break;
			case 2:
				fun_gears.off_line(2, -1, 1);
				break;
			case 3:
				fun_gears.off_line(2, -1, 2);
				break;
			case 4:
				fun_gears.off_line(2, -1, 3);
				break;
			case 5:
				fun_gears.off_line(2, -1, 4);
				break;
			default:
				fun_gears.off_line(2, -1, 0);
				break;
			}
		}
	}

	private void set_mode(boolean isOn) {
		if (isOn) {
			// auto, manual and sleep map to indexes 0, 1 and 2; any other value, including null,
			// leaves the tile untouched.
			if ("auto".equals(mode)) {
				fun_mode.on_line(1, 0, -1);
			} else if ("manual".equals(mode)) {
				fun_mode.on_line(1, 1, -1);

			} else if ("sleep".equals(mode)) {
				fun_mode.on_line(1, 2, -1);
			}

		} else {
			if ("auto".equals(mode)) {
				fun_mode.off_line(1, 0, -1);
			} else if ("manual".equals(mode)) {
				fun_mode.off_line(1, 1, -1);
			} else if ("sleep".equals(mode)) {
				fun_mode.off_line(1, 2, -1);
			}
		}
	}

	private void add_listener() {
		back.setOnClickListener(this);
		set.setOnClickListener(this);
		timing.setOnClickListener(this);
		share.setOnClickListener(this);

		fun_power.setOnClickListener(this);
		fun_mode.setOnClickListener(this);
		fun_gears.setOnClickListener(this);
		fun_ultraviolet.setOnClickListener(this);
		fun_anion.setOnClickListener(this);

		// Tapping a timing linkage opens the reservation screen pre-filled with that linkage,
		// using request code 1.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LinkageSummary ls = linkageSummaries.get(position);
				TimeParamBean timeParamBean = ConstructTimeConditionUtil
						.get_time_param_bean_by_ls(ls);
				String desc = ls.getDesc();
				System.out.println("desc ------- > " + desc);
				// Keeps the part before #, then splits on colons; for example,
				// anonymity_linkage:ab:powertrue gives powertrue at index 2 as the task flag.
				desc = desc.split("#")[0];
				String[] task_array = desc.split(":");

				Intent intent = new Intent(AirCleanerMainActivity.this,
						AirCleanerTimingReservationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("commepctrl", commEpCtrl);
				bundle.putSerializable("timeBean", timeParamBean);
				bundle.putInt("linkage_id", ls.getRule_id());
				try {
					// Uses the first mode's id; an empty or missing mode list is caught and 0 is
					// sent instead.
					bundle.putInt("mode_id", ls.getModes().get(0).getMode_id());
				} catch (Exception e) {
					bundle.putInt("mode_id", 0);
					e.printStackTrace();
				}
				bundle.putString("task_name", ConstructTimeConditionUtil
						.get_task_name_by_flag(task_array[2]));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
	}

	private void init() {
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/DroidSansThai.ttf");
		strainer_time.setTypeface(typeFace);
		PM_textview.setTypeface(typeFace);

		// Built on the main thread, so messages sent from the Timer thread in set_age are handled
		// on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					showReplaceStrainerPouupWidow(msg.obj.toString().trim());
					break;
				case 1:
					query_ep_status();
					break;
				default:
					break;
				}
			}
		};

		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {
					@Override
					public void onSuccessChangeComplete(int linkageId,
							String linkageName, String linkageFlag) {
					}

					@Override
					public void onFailedComplete(int flag, String comment) {
					}
				}, AirCleanerMainActivity.this);

		createETLinkageUtil = new CreateETLinkageUtil(
				new CreateETLinkageUtil.OnCreateOrDeleteListener() {
					@Override
					public void onSuccessChangeComplete(int linkageId,
							String linkageName, String linkageFlag) {
					}

					@Override
					public void onFailedComplete(int flag, String comment) {
					}
				}, AirCleanerMainActivity.this);

		// A required extra: a missing commEpCtrl makes the next line throw, and every other method
		// dereferences it.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		// An empty alias falls back to the raw endpoint id as the title.
		title.setText("".equals(alias) ? commEpCtrl.getSummary().getEpId() : alias);

		DeviceStatus status = GatewayFunction.getInstance(null).getStatus(
				commEpCtrl.getAppId());
		// Online only if the endpoint reports online and the gateway status exists and is online;
		// a null gateway status counts as offline.
		isOnline = commEpCtrl.getSummary().getEpStatus().isOnline()
				&& (status != null && status.isOnline());

		// power is still its default false here, so an online device starts with the powered-off
		// tile set until data arrives.
		if (isOnline) {// 设备在线
			device_on_off.setVisibility(View.INVISIBLE);
			if (power) {
				fun_power.on_line(0, -1, -1);
				fun_mode.on_line(1, 0, -1);
				fun_gears.on_line(2, -1, 0);
				fun_ultraviolet.on_line(3, -1, -1);
				fun_anion.on_line(4, -1, -1);
			} else {
				fun_power.power_normal();
				fun_mode.off_line(1, 0, -1);
				fun_gears.off_line(2, -1, 0);
				fun_ultraviolet.off_line(3, -1, -1);
				fun_anion.off_line(4, -1, -1);
			}
		} else {// 设备离线
			device_on_off.setVisibility(View.VISIBLE);
			device_on_off.setText("设备离线");
			fun_power.off_line(0, -1, -1);
			fun_mode.off_line(1, 0, -1);
			fun_gears.off_line(2, -1, 0);
			fun_ultraviolet.off_line(3, -1, -1);
			fun_anion.off_line(4, -1, -1);
		}

		// The swipe menu is set up before the first adapter is attached.
		createDeleteView();
		display_listview();
	}

	private void createDeleteView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// One delete item per row, which is why the click handler only checks index 0.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(R.drawable.btn_score_delete_selector);
				deleteItem.setWidth(CUtil.dp2px(AirCleanerMainActivity.this, 60));
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					// Deletes on the server and removes the row locally without waiting for the
					// result, then rebuilds the list.
					CommonLinkageUtils.deleteLinkage(AirCleanerMainActivity.this,
							linkageSummaries.get(position).getRule_id());
					linkageSummaries.remove(position);
					display_listview();
					break;
				}
				return false;
			}
		});

		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share:
			Intent intent2 = new Intent(AirCleanerMainActivity.this,
					AirCleanerShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			bundle.putInt("pm", pm25);
			intent2.putExtras(bundle);
			startActivity(intent2);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.timing:
			// At most five timing linkages; the count comes from the current adapter.
			if (adapter.getCount() >= 5) {
				toastShow(getResources()
						.getString(R.string.time_linkage_count_limit));
				return;
			}
			Intent intent1 = new Intent(AirCleanerMainActivity.this,
					AirCleanerTimingReservationActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("commepctrl", commEpCtrl);
			intent1.putExtras(bundle1);
			startActivityForResult(intent1, 1);
			break;
		case R.id.fun_power:
			// Ignored while offline. Otherwise flips power locally, sends data point 1 and updates
			// only the power tile.
			if (isOnline) {
				power = !power;
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put("power", power);
				sendCmd(1, cmd);
				if (power) {
					fun_power.on_line(0, -1, -1);
				} else {
					fun_power.off_line(0, -1, -1);
				}
			}
			break;
		case R.id.fun_mode:
			// Mode and gear popups open only while the device is online and powered.
			if (isOnline && power) {
				showModePouupWidow();
			}
			break;
		case R.id.fun_gears:
			if (isOnline && power) {
				showGearsPouupWidow();
			}
			break;
		case R.id.fun_ultraviolet:
			if (isOnline && power) {
				// Flips UV, sends data point 5 and renders the tile from the new value.
				UV = !UV;
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put("UV", UV);
				sendCmd(5, cmd);
				set_UV(UV);
			}
			break;
		case R.id.fun_anion:
			if (isOnline && power) {
				anion = !anion;
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put("anion", anion);
				sendCmd(4, cmd);
				set_anion(anion);
			}
			break;
		// The gear buttons live in the gears popup, which receives this activity as its click
		// listener; gears0 to gears4 send fan speeds 1 to 5 to data point 3.
		case R.id.gears0:
			if (isOnline) {
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put("fanspeed", 1);
				sendCmd(3, cmd);
				fun_gears.on_line(2, -1, 0);
				dismissGearsPouupWidow();
			}
			break;
		case R.id.gears1:
			if (isOnline) {
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put("fanspeed", 2);
				sendCmd(3, cmd);
				fun_gears.on_line(2, -1, 1);
				dismissGearsPouupWidow();
			}
			break;
		case R.id.gears2:
			if (isOnline) {
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put("fanspeed", 3);
				sendCmd(3, cmd);
				fun_gears.on_line(2, -1, 2);
				dismissGearsPouupWidow();
			}
			break;
		case R.id.gears3:
			if (isOnline) {
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put("fanspeed", 4);
				sendCmd(3, cmd);
				fun_gears.on_line(2, -1, 3);
				dismissGearsPouupWidow();
			}
			break;
		case R.id.gears4:
			if (isOnline) {
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put("fanspeed", 5);
				sendCmd(3, cmd);
				fun_gears.on_line(2, -1, 4);
				dismissGearsPouupWidow();
			}
			break;
		// The mode buttons in the mode popup send auto, manual or sleep to data point 2 and set
		// tile indexes 0 to 2.
		case R.id.mode0:
			if (isOnline) {
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put("mode", "auto");
				sendCmd(2, cmd);
				fun_mode.on_line(1, 0, -1);
				dismissModePouupWidow();
			}
			break;
		case R.id.mode1:
			if (isOnline) {
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put("mode", "manual");
				sendCmd(2, cmd);
				fun_mode.on_line(1, 1, -1);
				dismissModePouupWidow();
			}
			break;
		case R.id.mode2:
			if (isOnline) {
				Map<String, Object> cmd = new HashMap<String, Object>();
				cmd.put("mode", "sleep");
				sendCmd(2, cmd);
				fun_mode.on_line(1, 2, -1);
				dismissModePouupWidow();
			}
			break;
		case R.id.set:
			Intent intent = new Intent(AirCleanerMainActivity.this,
					AirCleanerSetActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle2);
			// Request code 2; the settings screen can return result code 2 with a new alias.
			startActivityForResult(intent, 2);
			break;
		}
	}

	/**
	 * 打开模式选择弹窗
	 */
	private void showModePouupWidow() {
		// Created once with this activity as its click listener, then reused for later shows.
		if (modePopupWindow == null) {
			modePopupWindow = new AirCleanerModePopupWindow(
					AirCleanerMainActivity.this, this);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				modePopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

	}

	/**
	 * 关闭模式弹窗
	 */
	private void dismissModePouupWidow() {
		if (modePopupWindow != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					modePopupWindow.dismiss();
				}
			});
		}
	}

	/**
	 * 打开更换滤网弹窗
	 */
	private void showReplaceStrainerPouupWidow(String msg) {
		// Any shown popup is dismissed, then a new instance is always built so msg becomes its
		// text.
		dismissReplaceStrainerPouupWidow();
		replaceStrainerPopupWindow = null;
		if (replaceStrainerPopupWindow == null) {
			replaceStrainerPopupWindow = new AirCleanerReplaceStrainerPopupWindow(
					AirCleanerMainActivity.this, this, msg);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				replaceStrainerPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

	}

	/**
	 * 关闭滤网弹窗
	 */
	private void dismissReplaceStrainerPouupWidow() {
		// Does nothing if no filter popup has been created yet.
		if (replaceStrainerPopupWindow != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					replaceStrainerPopupWindow.dismiss();
				}
			});
		}
	}

	/**
	 * 打开风速模式选择弹窗
	 */
	private void showGearsPouupWidow() {
		// Created once and reused, like the mode popup.
		if (gearsPopupWindow == null) {
			gearsPopupWindow = new AirCleanerGearsPopupWindow(
					AirCleanerMainActivity.this, this);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				gearsPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

	}

	/**
	 * 关闭风速弹窗
	 */
	private void dismissGearsPouupWidow() {
		// Dismisses the gears popup on the UI thread after a gear is chosen; does nothing if it
		// was never created.
		if (gearsPopupWindow != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gearsPopupWindow.dismiss();
				}
			});
		}
	}

}
