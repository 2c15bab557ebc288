/*
 * Drives the control screen for one gas alarm device, whose controller arrives in the intent extra
 * "commepctrl". On creation it builds the linkage helpers and the hold-to-close handler, then
 * loads the user's linkage list. It keeps the anonymous linkages whose desc exactly matches this
 * device and user, deletes near matches, and creates any that are missing. Data point updates from
 * the base class callbacks are turned into UI state: alarm level, valve switch, error flag and run
 * time. Holding the bottom panel fills a progress bar and then sends a valve close command. The
 * rule ids maintain_id, error_id and call_id are shared between the list callback, the linkage
 * creators and the maintain toggle.
 */
package com.bridatec.vaneye2.gasalarm;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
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
import com.bridatec.usersdk.domain.mode.ModeExtras;
import com.bridatec.usersdk.domain.user.UserMessage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.UtilCollection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherited members such as sendCmd, queryDPLastData, getEpState, timeLog, notifyListener and
 * cmdCB come from the base activity; this class only assigns the listener fields and calls the
 * methods.
 */
public class GasAlarmMainActivity extends CommonControlActivity implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Creates the two warning linkages and the help linkage; its success callback records a rule
	 * id only when the type is "maintain".
	 */
	private CreateLinkageUtil createLinkageUtil;
	/**
	 * Creates the maintain and error push linkages through CommonLinkageUtils; on failure it
	 * redraws the maintain toggle from maintain_id.
	 */
	private CreateLinkageUtil pushLinkageUtil;
	@ViewInject(R.id.content_layout)
	View content_layout;
	@ViewInject(R.id.title_layout)
	View title_layout;
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.set)
	ImageView set;

	@ViewInject(R.id.bottom_layout)
	View bottom_layout;
	@ViewInject(R.id.timing_layout)
	View timing_layout;
	@ViewInject(R.id.times_value)
	TextView times_value;
	int times = 0;

	@ViewInject(R.id.warn_layout)
	View warn_layout;

	@ViewInject(R.id.warn_text)
	TextView warn_text;

	@ViewInject(R.id.warn_name)
	TextView warn_name;

	@ViewInject(R.id.warning_btn)
	ToggleButton warning_btn;

	@ViewInject(R.id.progressBar)
	ProgressBar progressBar;

	@ViewInject(R.id.alarm_view)
	SeismiWaveView alarm_view;

	@ViewInject(R.id.error_layout)
	View error_layout;

	ColorMatrixColorFilter filter;
	ColorMatrix matrix;

	/**
	 * Last "warning" value of data point 1; set_warning acts on 0 to 3 and leaves the view
	 * unchanged for any other value.
	 */
	int warning = 0;
	boolean maintain = false;
	/**
	 * "switch" value of data point 2; true means the valve is open and the hold-to-close panel is
	 * enabled.
	 */
	boolean swi = false;
	int seat_tem = -1;
	/**
	 * True only when both the device and its gateway report online; computed once in init and not
	 * refreshed afterwards.
	 */
	boolean isOnline = false;

	/**
	 * Warning linkages from the list that exactly match this device and user; read_link_list
	 * expects exactly two, one for each level.
	 */
	private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();

	/**
	 * Rule ids of the maintain, error and help linkages, found or created; 0 means none is known,
	 * which triggers creation or enables the toggle path.
	 */
	private int maintain_id = 0;
	private int error_id = 0;
	private int call_id = 0;

	private CommEpCtrl commEpCtrl;

	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	private Handler mHandler;
	private int time_query = 1000 * 60;
	/**
	 * Factory time string in yyyyMMddHHmmss form from data point 10; used to show the accumulated
	 * run time.
	 */
	String factorytime = "";
	/**
	 * Data points queried on each data change; the last entry, 8, also marks the moment the UI
	 * update time is logged.
	 */
	private static final int DP_ID[] = new int[] { 1, 2, 3, 4, 6, 8, };
	/**
	 * Scratch command map, replaced before each sendCmd call.
	 */
	Map<String, Object> cmd = null;
	/**
	 * Device display name, or the epId when no alias is set; appended to the linkage flags built
	 * here.
	 */
	String alias;
	boolean isClickable = true;
	/**
	 * Hold-to-close progress from 0 to 100; one step every 10 ms, so a full hold lasts about 100 ×
	 * 10 ms = 1 s.
	 */
	private int pro = 0;
	int anim_count = 0;
	String device_off_line = "抱歉，设备离线";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener must be assigned before notifyDataChange runs further down, or the first
		// data callbacks would have nowhere to go.
		initDataChangeListener();
		setContentView(R.layout.gas_alarm);
		ViewUtils.inject(this);
		// init must precede read_link_list, because the list callback reads commEpCtrl and uses
		// both linkage helpers created here.
		init();
		read_link_list();
		add_listener();
		notifyDataChange();
		query_ep_status();
		send_curtime();
	}

	// 发送当前时间到设备
	private void send_curtime() {
		// Builds a 14-digit yyyyMMddHHmmss timestamp and sends it under the key "curtime" to data
		// point 7.
		String time = ConstructTimeConditionUtil
				.get_today_date("yyyyMMddHHmmss");
		cmd = new HashMap<String, Object>();
		cmd.put("curtime", "" + time);
		sendCmd(7, cmd);
	}

	// 读取联动列表
	private void read_link_list() {
		// Fetches every linkage for the user's token. The success callback sorts each summary by
		// its desc, keeps exact matches for this device and user, deletes the others that carry
		// this device's prefix, then creates whatever is still missing.
		new LinkageListRequest(AccountSP.getInstance(this).getToken(),
				new LinkageListRequest.onLinkageListRequestListener() {
					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String msg) {
						// When the token has expired, TokenExpired handles the code and the
						// loading dialog is left alone; otherwise the dialog is dismissed.
						if (!TokenExpired.isUserTokenExpired(
								GasAlarmMainActivity.this, code))
							dismissLoadingDialog();
					}

					@Override
					public void onRequestException(ApiException e) {
						dismissLoadingDialog();
					}

					@Override
					public void onLinkageListSuccess(List<LinkageSummary> list) {
						dismissLoadingDialog();
						linkageSummaries.clear();
						for (LinkageSummary sum : list) {
							// The mobile number is read again for each summary; any exception or a
							// value containing "@" leaves it empty.
							String mobile = "";
							try {
								UserMessage msg = AccountSP.getInstance(
										GasAlarmMainActivity.this)
										.get_user_msg(GasAlarmMainActivity.this);
								mobile = msg.getMobile();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (TextUtils.isEmpty(mobile)
									|| mobile.toString().contains("@")) {
								mobile = "";
							}
							// 查询别名
							String lei = commEpCtrl.getSummary().getEpStatus()
									.getAlias();
							if (TextUtils.isEmpty(lei)) {
								lei = commEpCtrl.getSummary().getEpId();
							}
							// q is ":appId:name" and qxx is ":appId:mobile:name". For example,
							// appId A, mobile m1 and name Kitchen give ":A:Kitchen" and
							// ":A:m1:Kitchen".
							String q = new StringBuilder(":")
									.append(commEpCtrl.getAppId()).append(":")
									.append(lei).toString();
							String qxx = new StringBuilder(":")
									.append(commEpCtrl.getAppId()).append(":")
									.append(mobile).append(":").append(lei)
									.toString();

							// 常用匿名联动或者户外联动
							String select_str1 = "anonymity_linkage:"
									+ commEpCtrl.getSummary().getEpId()
									+ ":LEVEL1_WARNING";
							String select_str2 = "anonymity_linkage:"
									+ commEpCtrl.getSummary().getEpId()
									+ ":LEVEL2_WARNING";

							String select_str3 = "anonymity_linkage:"
									+ commEpCtrl.getSummary().getEpId()
									+ ":MAINTAIN";

							String select_str4 = "anonymity_linkage:"
									+ commEpCtrl.getSummary().getEpId()
									+ ":ERROR";

							String select_str5 = "anonymity_linkage:"
									+ commEpCtrl.getSummary().getEpId()
									+ ":HELP";

							// The non-short-circuit | evaluates both checks; a desc of either
							// warning level goes into linkageSummaries instead of setting an id.
							if (sum.getDesc().contains(select_str1)
									| sum.getDesc().contains(select_str2)) {
								if (sum.getDesc().equals(select_str1 + qxx)
										| sum.getDesc().equals(
												select_str2 + qxx)) {
									linkageSummaries.add(sum);
								} else {
									CommonLinkageUtils.deleteLinkage(
											GasAlarmMainActivity.this,
											sum.getRule_id());
								}
							}

							if (sum.getDesc().contains(select_str3)) {
								// Maintain and error linkages match on ":appId:alias" without
								// the mobile, unlike the warning pair and the help linkage.
								if (sum.getDesc().equals(select_str3 + q)) {
									maintain_id = sum.getRule_id();
								} else {
									CommonLinkageUtils.deleteLinkage(
											GasAlarmMainActivity.this,
											sum.getRule_id());
								}
							}

							// Error linkages are matched with q, without the mobile, like the
							// maintain linkage.
							if (sum.getDesc().contains(select_str4)) {
								if (sum.getDesc().equals(select_str4 + q)) {
									error_id = sum.getRule_id();
								} else {
									CommonLinkageUtils.deleteLinkage(
											GasAlarmMainActivity.this,
											sum.getRule_id());
								}
							}

							// Help linkages are matched with qxx, so a change of mobile number
							// leads to deletion and recreation.
							if (sum.getDesc().contains(select_str5)) {
								if (sum.getDesc().equals(select_str5 + qxx)) {
									call_id = sum.getRule_id();
								} else {
									CommonLinkageUtils.deleteLinkage(
											GasAlarmMainActivity.this,
											sum.getRule_id());
								}
							}
						}

						// 户外联动中没有常用匿名联动，进行创建
						if (linkageSummaries.size() != 2) {
							// Unless exactly two warning linkages survived, the survivors are
							// deleted and both levels are created again, so one survivor ends up
							// as a fresh pair.
							System.out.println("delete linkage ------- > ");
							for (LinkageSummary ls : linkageSummaries) {
								CommonLinkageUtils.deleteLinkage(
										GasAlarmMainActivity.this,
										ls.getRule_id());
							}
							for (int i = 0; i <= 1; i++) {
								create_warning_linkage(i);
							}
						}

						// Runs after the loop so the toggle reflects the maintain_id found in this
						// list.
						display_warning_btn();

						// Error and help linkages are created here only when none matched; the
						// maintain linkage is created only through the toggle.
						if (error_id == 0) {
							create_error_linkage();
						}

						if (call_id == 0) {
							create_hujiao_linkage();
						}
					}
				}).build();
	}

	/**
	 * Called from request callbacks, so the toggle is updated on the UI thread. A known maintain
	 * id checks the toggle; otherwise the first-use flag decides whether it is checked
	 * automatically.
	 */
	protected void display_warning_btn() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (maintain_id > 0) {
					warning_btn.setChecked(true);
				} else {
					warning_btn.setChecked(false);
					if (AccountSP.getInstance(GasAlarmMainActivity.this)
							.getFirstUseMaintainFlag()) {
						// setChecked(true) fires the change listener, which calls
						// create_maintain_linkage.
						warning_btn.setChecked(true);
					}
				}
			}
		});
	}

	/**
	 * Builds a linkage that fires when data point 1's "warning" equals level + 1, so level 0 gives
	 * "1" and level 1 gives "2". A push alert is always attached; the SMS action is attached only
	 * when a mobile number is known.
	 */
	protected void create_warning_linkage(int level) {

		List<ModeAction> actionList = new ArrayList<ModeAction>();
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		ModeAlert alert = new ModeAlert(
				2,
				"您的"
						+ UtilCollection.getEpAliasByID(
								getApplicationContext(), commEpCtrl
										.getSummary().getEpId().toLowerCase())
						+ "检测到"
						+ (level == 0 ? "燃气泄漏" : "严重燃气泄漏")
						+ "。");
		alert.setSound("default");
		// Extras string in the form "appId/epId/epType", for example "A/E1/T", attached to the
		// push alert.
		String epinfos = new StringBuilder(String.valueOf(commEpCtrl.getAppId()))
				.append("/").append(commEpCtrl.getSummary().getEpId()).append("/")
				.append(commEpCtrl.getSummary().getEpType()).toString();
		ModeExtras extras = new ModeExtras(epinfos);
		alert.setExtras(extras);
		alerts.add(alert);

		// 获取短信推送的appid和epid
		String msg_appid = "YOUR_MSG_APP_ID";
		String msg_epid = "vanelifemsg01";
		try {
			CommEpCtrl ctr = AccountSP.getInstance(this)
					.get_message_CommEpCtrl(this);
			msg_appid = ctr.getAppId();
			msg_epid = ctr.getSummary().getEpId();
			System.out.println("msg_appid ------- > " + msg_appid);
			System.out.println("msg_epid ------- > " + msg_epid);
		} catch (Exception e) {
			System.out.println("取值异常 ------- > ");
			e.printStackTrace();
		}
		Map<String, Object> cmd = new HashMap<String, Object>();
		ModeActionDest dest = new ModeActionDest(msg_appid, msg_epid, 1);
		String mode_desc = "anonymity_mode";
		String mobile = "";
		try {
			UserMessage msg = AccountSP.getInstance(this).get_user_msg(this);
			mobile = msg.getMobile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(mobile) || mobile.toString().contains("@")) {
			mobile = "";
		}
		cmd.put("mobile", mobile);
		cmd.put("template_id", "141243");// 短信模板ID
		if (level == 0) {
			cmd.put("content", "燃气报警器|燃气泄漏告警");
		} else {
			cmd.put("content", "燃气报警器|严重燃气泄漏告警");
		}

		ModeAction modeAction = new ModeAction(dest,
				FastJsonTools.createJsonString(cmd), mode_desc);
		if (!TextUtils.isEmpty(mobile))
			actionList.add(modeAction);

		String linkageName = "燃气报警";
		String linkageFlag = "";
		String desc = "anonymity_mode";
		int linkageId = 0;
		int modeId = 0;
		int operate = 0;

		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		String method = "=";
		List<Object> values = new ArrayList<Object>();
		Map<String, Object> map = new HashMap<String, Object>();
		// The condition value is stored as a string, so "1" or "2", not an integer.
		map.put("warning", "" + (level + 1));
		Object args = new LinkageConditionArgsTypeData(map);

		// The element points at this device's data point 1; paired with the data args it forms the
		// condition "warning = level + 1".
		LinkageConditionElement element = new LinkageConditionElement(
				commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), 1);

		Object self = new LinkageConditionArgsTypeSelf(element);
		List<Object> condition_args = new ArrayList<Object>();
		condition_args.add(self);
		condition_args.add(args);

		desc = "anonymity_mode";
		String temp_id = level == 0 ? "LEVEL1_WARNING" : "LEVEL2_WARNING";
		// Example flag: "anonymity_linkage:E1:LEVEL1_WARNING:A:m1:Kitchen". On the next load
		// read_link_list keeps it only if it equals select_str plus qxx built from the current
		// name and mobile.
		linkageFlag = "anonymity_linkage" + ":"
				+ commEpCtrl.getSummary().getEpId() + ":" + temp_id + ":"
				+ commEpCtrl.getAppId() + ":" + mobile + ":" + alias;
		LinkageCondition linkageCondition = new LinkageCondition(method,
				linkageName, condition_args);
		linkageConditions.add(linkageCondition);

		// Serialises the conditions to JSON and parses them back, so the list holds objects
		// exactly as FastJson rebuilds them.
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons,
				LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
				operate, modeId, linkageId, linkageFlag, linkageConditions, "");
	}

	// 开始动画
	protected void start_anim(final int position) {
		// Loads the scale animation; only position 0 starts it, on the alarm view.
		Animation circle_anim = AnimationUtils.loadAnimation(this,
				R.anim.gas_alarm_scale);
		if (circle_anim != null) {
			switch (position) {
			case 0:
				alarm_view.startAnimation(circle_anim);
				break;
			}

		}
	}

	// 设备连接失败
	private void device_lack() {
		// Shows the device popup anchored to bottom_layout, posted through mHandler with a 200 ms
		// delay.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UtilCollection.showAlertPopupWindow(GasAlarmMainActivity.this,
						bottom_layout, commEpCtrl.getSummary().getEpId());
			}
		}, 200);
	}

	// 开始绘制
	private void start_anim() {
		// Starts the wave 200 ms later; set_warning always calls stop_anim first, so a restart
		// picks up the newly set alpha and width.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				alarm_view.start();
			}
		}, 200);
	}

	// 停止绘制
	protected void stop_anim() {
		alarm_view.stop();
	}

	// 退出删除消息
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Message 0 drives the hold-to-close loop; removing it stops a pending tick from sending
		// closeSW after the screen closes.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}

	private void query_ep_status() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 with an "ep-name" extra renames the device locally and updates the title;
		// a null intent changes nothing.
		if (resultCode == 2) {
			if (data != null) {
				commEpCtrl.getSummary().getEpStatus()
						.setAlias(data.getStringExtra("ep-name"));
				title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
			}
		}
	}

	// 初始数据变化监听器
	private void initDataChangeListener() {
		// On each data change the device state is refreshed and the last values of DP_ID are
		// queried; pushed updates and HTTP-confirmed changes both go through updateView.
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {

				getEpState();
				queryDPLastData(DP_ID);
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {

			}

			@Override
			public void onDpInfoUpdate(DPInfo dPInfo) {

			}

			@Override
			public void onDpDateUpdate(String epId, int dpId,
					Map<String, Object> data) {

				updateView(epId, dpId, data);
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> data) {

				updateView(epId, dpId, data);
			}

			@Override
			public void onAnonymityLinkageUPdate() {

			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath,
					String fileId) {

			}
		};
	}

	protected void updateView(String epId, int dpId, Map<String, Object> data) {
		// 当数据解析完成的时间小于数据获取完成的时间，则解析完成的时间为此时
		if (timeLog.getData_parse_complete_time()
				- timeLog.getData_complete_time() < 0)
			timeLog.setData_parse_complete_time(System.currentTimeMillis());
		System.out.println(dpId + "--co--" + data);
		if (data != null) {
			switch (dpId) {
			case 1:

				try {
					// A missing or non-numeric value throws and is caught; the previous warning
					// stays, but set_warning still repaints from it.
					warning = Integer.valueOf(data.get("warning").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				set_warning();
				break;

			case 2:

				try {
					// A missing key gives null, and unboxing it into the boolean throws; the catch
					// keeps the old value.
					swi = (Boolean) data.get("switch");
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_swi();
				break;
			case 3:
				try {
					maintain = (Boolean) data.get("maintain");
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_maintain();
				break;
			case 8:
				try {
					// "0" hides the error layout and any other value shows it; a missing key
					// throws and leaves the visibility unchanged.
					String error = data.get("error").toString();
					if ("0".equals(error)) {
						error_layout.setVisibility(View.GONE);
					} else {
						error_layout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 10:
				try {
					factorytime = data.get("factoryTim").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_times(factorytime);
				break;
			}
		}
		// The UI update time is logged only after data for the last DP_ID entry arrives, and only
		// if it has not been logged since data completed.
		if (data != null && dpId == DP_ID[DP_ID.length - 1])
			if (timeLog.getUi_update_complete_time()
					- timeLog.getData_complete_time() < 0)
				timeLog.setUi_update_complete_time(System.currentTimeMillis());
	}

	/**
	 * Level 0 stops the wave and turns the header blue. Levels 1 to 3 restart it in orange: level
	 * 1 with alpha 1 and width 2, levels 2 and 3 with alpha 5 and width 10. Each level has its own
	 * message.
	 */
	private void set_warning() {
		switch (warning) {
		case 0:
			stop_anim();
			title_layout.setBackgroundColor(Color.parseColor("#4BADFF"));
			warn_layout.setBackgroundColor(Color.parseColor("#4BADFF"));
			warn_name.setText("尚未检测到燃气泄漏");
			break;
		case 1:
			stop_anim();
			alarm_view.setAlpha_s(1);
			alarm_view.setWidth_s(2);
			start_anim();
			title_layout.setBackgroundColor(Color.parseColor("#FF6A20"));
			warn_layout.setBackgroundColor(Color.parseColor("#FF6A20"));
			warn_name.setText("检测到燃气泄漏");
			break;
		case 2:
			stop_anim();
			alarm_view.setAlpha_s(5);
			alarm_view.setWidth_s(10);
			start_anim();
			title_layout.setBackgroundColor(Color.parseColor("#FF6A20"));
			warn_layout.setBackgroundColor(Color.parseColor("#FF6A20"));
			warn_name.setText("检测到严重燃气泄漏");
			break;
		case 3:
			stop_anim();
			alarm_view.setAlpha_s(5);
			alarm_view.setWidth_s(10);
			start_anim();
			title_layout.setBackgroundColor(Color.parseColor("#FF6A20"));
			warn_layout.setBackgroundColor(Color.parseColor("#FF6A20"));
			warn_name.setText("检测到燃气报警器被触发紧急报警");
			break;

		}
	}

	private void set_maintain() {
	}

	private void set_swi() {
		// The text set here also gates onTouch, which ignores touches while the closed-valve text
		// is shown.
		if (swi) {
			bottom_layout.setEnabled(true);
			warn_text.setText("长按关闭燃气阀");
		} else {
			bottom_layout.setEnabled(false);
			warn_text.setText("燃气阀已关闭");
		}
	}

	private void set_times(String factorytime) {
		if (!TextUtils.isEmpty(factorytime)) {
			times_value.setText(getTimeDifference(factorytime));
		}
	}

	// 计算开机日期与当前日期的间隔天数
	public String getTimeDifference(String starTime) {
		String time = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

		try {
			Date startDate = dateFormat.parse(starTime);
			Date now = new Date();

			long diff = now.getTime() - startDate.getTime();
			long dayss = diff / (1000 * 60 * 60);
			long day = dayss / 24;
			long hour = (diff / (1000 * 60 * 60) % 24);
			if (day >= 1) {
				time = "累积时长:" + day + "天" + hour + "小时";
			} else {
				time = "累积时长:" + hour + "小时";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * bottom_layout gets a touch listener for the hold gesture; the other views use onClick.
	 */
	private void add_listener() {
		back.setOnClickListener(this);
		title.setOnClickListener(this);
		set.setOnClickListener(this);
		timing_layout.setOnClickListener(this);
		bottom_layout.setOnTouchListener(this);

		alarm_view.setOnClickListener(this);

		warning_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean ischeck) {
						// Checking creates a maintain linkage only when none is known. Unchecking
						// deletes the current one, resets the id and clears the first-use flag, so
						// display_warning_btn will not check the toggle again.
						if (ischeck) {
							if (maintain_id == 0) {
								create_maintain_linkage();
							}
						} else {
							CommonLinkageUtils.deleteLinkage(
									GasAlarmMainActivity.this, maintain_id);
							maintain_id = 0;
							AccountSP.getInstance(GasAlarmMainActivity.this)
									.putFirstUseMaintainFlag(false);
						}
					}
				});
	}

	/**
	 * Same structure as create_warning_linkage, but the condition is data point 9's "help" equal
	 * to "true", the tag is HELP and the mode desc differs.
	 */
	private void create_hujiao_linkage() {
		String linkageName = "燃气报警器紧急报警提醒";
		String desc = "hw_co_anonymity_mode";
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		ModeAlert alert = new ModeAlert(
				2,
				"您的"
						+ UtilCollection.getEpAliasByID(
								getApplicationContext(), commEpCtrl
										.getSummary().getEpId().toLowerCase())
						+ "检测到燃气报警器被触发紧急报警，请及时查看");
		alert.setSound("default");
		String epinfos = new StringBuilder(String.valueOf(commEpCtrl.getAppId()))
				.append("/").append(commEpCtrl.getSummary().getEpId()).append("/")
				.append(commEpCtrl.getSummary().getEpType()).toString();
		ModeExtras extras = new ModeExtras(epinfos);
		alert.setExtras(extras);
		alerts.add(alert);

		// 获取短信推送的appid和epid
		String msg_appid = "YOUR_MSG_APP_ID";
		String msg_epid = "vanelifemsg01";
		try {
			CommEpCtrl ctr = AccountSP.getInstance(this)
					.get_message_CommEpCtrl(this);
			msg_appid = ctr.getAppId();
			msg_epid = ctr.getSummary().getEpId();

		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, Object> cmd = new HashMap<String, Object>();
		// The destination and the condition element both refer to data point 9 here, where the
		// warning linkage uses 1.
		ModeActionDest dest = new ModeActionDest(msg_appid, msg_epid,
				9);
		String mode_desc = "anonymity_mode";
		String mobile = "";
		try {
			UserMessage msg = AccountSP.getInstance(this).get_user_msg(this);
			mobile = msg.getMobile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(mobile) || mobile.toString().contains("@")) {
			mobile = "";
		}
		cmd.put("mobile", mobile);
		cmd.put("template_id", "141243");
		cmd.put("content", "燃气报警器|紧急报警");
		ModeAction modeAction = new ModeAction(dest,
				FastJsonTools.createJsonString(cmd), mode_desc);
		if (!TextUtils.isEmpty(mobile))
			actionList.add(modeAction);

		String linkageFlag = "";
		int linkageId = 0;
		int modeId = 0;
		int operate = 0;

		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		String method = "=";
		List<Object> values = new ArrayList<Object>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("help", "true");
		Object args = new LinkageConditionArgsTypeData(map);

		LinkageConditionElement element = new LinkageConditionElement(
				commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(),
				9);

		Object self = new LinkageConditionArgsTypeSelf(element);
		List<Object> condition_args = new ArrayList<Object>();
		condition_args.add(self);
		condition_args.add(args);

		String temp_id = "HELP";
		linkageFlag = "anonymity_linkage" + ":"
				+ commEpCtrl.getSummary().getEpId() + ":" + temp_id + ":"
				+ commEpCtrl.getAppId() + ":" + mobile + ":" + alias;
		LinkageCondition linkageCondition = new LinkageCondition(method,
				linkageName, condition_args);
		linkageConditions.add(linkageCondition);

		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons,
				LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
				operate, modeId, linkageId, linkageFlag, linkageConditions, "");
	}

	/**
	 * The parallel one-element arrays describe a single condition: data point 3 "maintain" equals
	 * true, tagged MAINTAIN and named after the current title. The result arrives through
	 * pushLinkageUtil, whose callback stores maintain_id.
	 */
	protected void create_maintain_linkage() {
		String linkageName = "燃气警报维护提醒";
		String desc = "anonymity_mode";
		String[] linkagetip = { "MAINTAIN" };
		int[] link_Ids = new int[] { 3 };
		String[] methods = new String[] { "=" };
		Object[] methodcode = new Object[] { true };
		String[] dpstring = new String[] { "maintain" };
		String[] errorStrings = new String[] { "设备累积工作时间到阈值，接收维护提醒通知。" };// 通知准备
		CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip,
				title.getText().toString(), link_Ids, methods, methodcode,
				dpstring, errorStrings, commEpCtrl, pushLinkageUtil);
	}

	/**
	 * Same helper as the maintain linkage, but the condition is data point 8 "error" equal to the
	 * string "1", tagged ERROR.
	 */
	protected void create_error_linkage() {
		String linkageName = "燃气警报故障提醒";
		String desc = "anonymity_mode";
		String[] linkagetip = { "ERROR" };
		int[] link_Ids = new int[] { 8 };
		String[] methods = new String[] { "=" };
		Object[] methodcode = new Object[] { "1", };
		String[] dpstring = new String[] { "error" };
		String[] errorStrings = new String[] { "发生故障，请及时检查。" };// 通知准备
		CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip,
				title.getText().toString(), link_Ids, methods, methodcode,
				dpstring, errorStrings, commEpCtrl, pushLinkageUtil);
	}

	private void init() {
		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {
					@Override
					public void onSuccessChangeComplete(int linkageId,
							String linkageFlag, String type) {
						if ("maintain".equals(type)) {
							maintain_id = linkageId;
						}
					}

					@Override
					public void onFailedComplete(int linkageId, String failFlag) {

					}
				}, this);
		pushLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {
					@Override
					public void onSuccessChangeComplete(int linkageId,
							String linkageFlag, String type) {
						if ("maintain".equals(type)) {
							maintain_id = linkageId;
						}

					}

					@Override
					public void onFailedComplete(int linkageId, String failFlag) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								display_warning_btn();
							}
						});
					}
				}, this);
		// Message 0 is the hold loop. Each tick adds one and reschedules itself after 10 ms; at
		// 100 it stops, resets pro to 0 and sends closeSW to data point 6. Releasing the panel
		// earlier cancels the loop.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if (pro < 100) {
						pro++;
						if (pro == 100) {
							mHandler.removeMessages(0);
							pro = 0;
							cmd = new HashMap<String, Object>();
							cmd.put("closeSW", "");
							sendCmd(6, cmd);
						} else {
							mHandler.sendEmptyMessageDelayed(0, 10);
						}
						progressBar.setProgress(pro);
					}
					break;
				}

			}
		};
		// Success on data point 6 means the valve closed. The UI change runs on the UI thread and
		// also makes onTouch ignore further touches.
		cmdCB = new BaseControlActivity.CmdCallBack() {
			@Override
			public void success(String epId, int dpId, Map<String, Object> data) {
				if (dpId == 6) {
					toastShow("操作成功");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							warn_text.setText("燃气阀已关闭");
							bottom_layout.setEnabled(false);
						}
					});

				}
			}

			@Override
			public void defail() {

			}
		};
		// The extra must be present; commEpCtrl is dereferenced here and in later methods without
		// null checks.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra(
				"commepctrl");
		alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		alias = TextUtils.isEmpty(alias) ? commEpCtrl.getSummary().getEpId()
				: alias;
		title.setText(alias);

		DeviceStatus status = GatewayFunction.getInstance(null).getStatus(
				commEpCtrl.getAppId());
		// A null gateway status counts as offline.
		isOnline = commEpCtrl.getSummary().getEpStatus().isOnline()
				&& status != null && status.isOnline();
	}

	@Override
	public void onClick(View v) {
		// The title shows the timing log, timing_layout opens the linkage screen, and set opens
		// settings with request code 2, whose result onActivityResult reads. alarm_view is
		// registered for clicks but has no case.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.title:
			UtilCollection.show_time_log(GasAlarmMainActivity.this, timeLog);
			break;
		case R.id.timing_layout:
			Intent timing_layout_intent = new Intent(this,
					GasAlarmLinkagesActivity.class);
			Bundle timing_layout_bundle = new Bundle();
			timing_layout_bundle.putSerializable("commepctrl",
					commEpCtrl);
			timing_layout_intent.putExtras(timing_layout_bundle);
			startActivity(timing_layout_intent);
			break;
		case R.id.set:
			Intent details_intent = new Intent(this,
					GasAlarmSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			details_intent.putExtras(bundle);
			startActivityForResult(details_intent, 2);
			break;
		}
	}

	/**
	 * 播放心跳动画（放大后渐小）
	 * 
	 * @param iv
	 */
	private void playHeartbeatAnimation(final View iv) {
		/* 放大动画 */
		AnimationSet aniSet = new AnimationSet(true);
		// The first stage scales from 1 to 1.8 about the centre and fades to 0.3 over 500 ms with
		// acceleration. Fill-after holds that state until the second stage starts.
		ScaleAnimation scaleAnim = new ScaleAnimation(1, 1.8f, 1, 1.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0.3f);
		aniSet.addAnimation(scaleAnim);
		aniSet.addAnimation(alphaAnim);
		aniSet.setDuration(500);
		aniSet.setInterpolator(new AccelerateInterpolator());
		aniSet.setFillAfter(true);
		aniSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 播放缩小渐现动画
				AnimationSet aniSet = new AnimationSet(true);
				// The second stage reverses this over 1000 ms with deceleration; fill-after is
				// off, so the view returns to its own state afterwards.
				ScaleAnimation scaleAnim = new ScaleAnimation(1.8f, 1, 1.8f, 1,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1f);
				aniSet.addAnimation(scaleAnim);
				aniSet.addAnimation(alphaAnim);
				aniSet.setDuration(1000);
				aniSet.setInterpolator(new DecelerateInterpolator());
				aniSet.setFillAfter(false);
				iv.startAnimation(aniSet);
			}
		});
		iv.startAnimation(aniSet);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Once the valve is shown as closed, touches are consumed and nothing else happens.
		if("燃气阀已关闭".equals(warn_text.getText().toString())){
			return true;
		}
		switch (v.getId()) {
		case R.id.bottom_layout:
			// 按下时
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				System.out.println("按下 ------- >");
				// The pro == 0 guard keeps a repeated down event from starting a second loop while
				// one is running.
				if (pro == 0) {
					mHandler.sendEmptyMessage(0);
					isClickable = false;
				}
			}
			// 松开时
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				System.out.println("松开 ------- >");
				// Releasing at any point resets the bar and cancels pending ticks; if 100 was
				// already reached, the close command has been sent and pro is already 0.
				isClickable = true;
				pro = 0;
				progressBar.setProgress(pro);
				mHandler.removeMessages(0);
			}
			break;
		}

		return true;
	}
}
