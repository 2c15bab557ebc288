/*
 * Shows the live state of one gas alarm device and keeps its server-side alarm linkages in a known
 * set. onCreate installs the data listener, injects views, and runs init, which reads the device's
 * CommEpCtrl from the intent. It then fetches the linkage list: matching linkages are kept or
 * their ids recorded, mismatched ones are deleted, and missing warning, error and help linkages
 * are created. Data point updates come through notifyListener into updateView, which stores each
 * value in a field and redraws. Holding the bottom layout drives a Handler progress count to 100,
 * which sends a valve-close command on dp 5; cmdCB then marks the valve closed.
 */
package com.bridatec.vaneye2.gasalarmsy;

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
import com.bridatec.vaneye2.gasalarm.GasAlarmLinkagesActivity;
import com.bridatec.vaneye2.gasalarm.GasAlarmSetActivity;
import com.bridatec.vaneye2.gasalarm.SeismiWaveView;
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

public class GasAlarmSyMainActivity extends CommonControlActivity implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Data point ids whose last values are queried on every data change notification. updateView
	 * treats the last entry, 13, as the final update of a cycle when it stamps the UI completion
	 * time.
	 */
	private static final int[] DP_ID = new int[] { 1, 2, 3, 4, 6, 7, 9, 13 };

	@ViewInject(R.id.title)
	TextView title;

	String alias;

	@ViewInject(R.id.times_desc)
	TextView times_desc;
	@ViewInject(R.id.content_layout)
	View content_layout;
	@ViewInject(R.id.water_tem_value)
	TextView water_tem_value;

	@ViewInject(R.id.warn_name)
	TextView warn_name;

	@ViewInject(R.id.title_layout)
	View title_layout;
	@ViewInject(R.id.bottom_layout)
	View bottom_layout;
	@ViewInject(R.id.warn_layout)
	View warn_layout;
	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.alarm_view)
	SeismiWaveView alarm_view;

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.timing_layout)
	View timing_layout;
	@ViewInject(R.id.times_value)
	TextView times_value;
	ColorMatrix matrix;
	ColorMatrixColorFilter filter;
	/**
	 * Latest values parsed in updateView. times is a count of hours, ch4PPM a raw reading, and
	 * warning a level from 0 to 3 that picks the display in set_warning.
	 */
	int times = 0;
	int ch4PPM = 0;
	int warning = 0;
	boolean maintain = false;
	boolean swi = false;
	int seat_tem = -1;
	boolean isOnline = false;
	private CommEpCtrl commEpCtrl;
	@ViewInject(R.id.warn_text)
	TextView warn_text;
	@ViewInject(R.id.warning_btn)
	ToggleButton warning_btn;

	@ViewInject(R.id.error_layout)
	View error_layout;

	@ViewInject(R.id.ch4PPM_layout)
	View ch4PPM_layout;

	@ViewInject(R.id.progressBar)
	ProgressBar progressBar;
	/**
	 * createLinkageUtil builds the warning and help linkages. pushLinkageUtil builds the maintain
	 * and error push linkages, and a failure on it re-syncs the maintain switch.
	 */
	private CreateLinkageUtil createLinkageUtil, pushLinkageUtil;

	/**
	 * Warning linkages whose description matched exactly during reconciliation. Anything other
	 * than two entries triggers a full rebuild of the pair.
	 */
	private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();
	/**
	 * Rule ids of the matched maintain, error and help linkages; 0 means none is known.
	 * maintain_id is also set by the create callbacks and cleared when the switch is turned off.
	 */
	private int maintain_id = 0;
	private int error_id = 0;

	private Handler mHandler;
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();

	private int time_query = 1000 * 60;
	private int call_id = 0;
	String factorytime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener must be assigned before notifyDataChange runs below, or the first data
		// cycle would reach no handler.
		initDataChangeListener();
		setContentView(R.layout.gas_alarm);
		ViewUtils.inject(this);
		// init has to run before read_link_list, because the linkage callbacks and builders
		// dereference commEpCtrl and alias, which init sets.
		init();
		read_link_list();
		// Attaches the warning_btn change listener that display_warning_btn relies on to create
		// the maintain linkage when it checks the switch.
		add_listener();
		notifyDataChange();
		query_ep_status();

		// Sends the current time to dp 6 as a yyyyMMddHHmmss string.
		send_curtime();
	}

	/**
	 * 查询告警条件
	 */
	private void read_link_list() {
		// Fetches every linkage for the account token and reconciles the ones for this device by
		// exact description match. On a failure code, the loading dialog is dismissed only when
		// the token is not reported as expired.
		new LinkageListRequest(AccountSP.getInstance(this).getToken(),
				new LinkageListRequest.onLinkageListRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						boolean isTokenExpired = TokenExpired
								.isUserTokenExpired(
										GasAlarmSyMainActivity.this, code);
						if (!isTokenExpired) {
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
						linkageSummaries.clear();

						for (LinkageSummary linkageSummary : linkageList) {

							// The mobile is re-read for each linkage. A missing value, a failed
							// read, or a value containing "@" all become "", which is then the
							// mobile part of the expected descriptions.
							String mobile = "";
							try {
								UserMessage userMessage = AccountSP
										.getInstance(GasAlarmSyMainActivity.this)
										.get_user_msg(
												GasAlarmSyMainActivity.this);
								mobile = userMessage.getMobile();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (TextUtils.isEmpty(mobile)
									|| mobile.toString().contains("@")) {
								mobile = "";
							}

							String alias = commEpCtrl.getSummary()
									.getEpStatus().getAlias();
							// Falls back to the ep id when the alias is empty or null, as init
							// does.
							if (TextUtils.isEmpty(alias)) {
								alias = commEpCtrl.getSummary().getEpId();
							}
							// Expected description suffixes. Only the warning and help linkages
							// carry the mobile, for example
							// "anonymity_linkage:<epId>:LEVEL1_WARNING:<appId>:<mobile>:<alias>".
							// A changed alias or mobile therefore makes an old linkage mismatch,
							// and it is deleted.
							String after = ":" + commEpCtrl.getAppId() + ":"
									+ alias;
							String after1 = ":" + commEpCtrl.getAppId() + ":"
									+ mobile + ":" + alias;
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
							// 燃气泄漏联动
							if (linkageSummary.getDesc().contains(select_str1)
									| linkageSummary.getDesc().contains(
											select_str2)) {
								// 做判断 , 满足条件的 添加到集合中 , 不满足条件的删除
								if (linkageSummary.getDesc().equals(
										select_str1 + after1)
										| linkageSummary.getDesc().equals(
												select_str2 + after1)) {
									// Only a description equal to a prefix plus the full suffix is
									// kept. For example, "...:LEVEL1_WARNING:<appId>::<alias>"
									// built before a mobile was set no longer matches once the
									// user has a mobile, so it is deleted.
									linkageSummaries.add(linkageSummary);
								} else {
									CommonLinkageUtils
											.deleteLinkage(
													GasAlarmSyMainActivity.this,
													linkageSummary.getRule_id());
								}
							}
							// Maintain and error linkages are matched without the mobile part, so
							// only a change of app id or alias invalidates them.
							if (linkageSummary.getDesc().contains(select_str3)) {
								// 做判断 , 满足条件的 记录其 id , 不满足条件的删除
								if (linkageSummary.getDesc().equals(
										select_str3 + after)) {
									maintain_id = linkageSummary.getRule_id();
								} else {
									CommonLinkageUtils
											.deleteLinkage(
													GasAlarmSyMainActivity.this,
													linkageSummary.getRule_id());
								}
							}
							if (linkageSummary.getDesc().contains(select_str4)) {
								// 做判断 , 满足条件的 记录其 id , 不满足条件的删除
								if (linkageSummary.getDesc().equals(
										select_str4 + after)) {
									error_id = linkageSummary.getRule_id();
								} else {
									CommonLinkageUtils
											.deleteLinkage(
													GasAlarmSyMainActivity.this,
													linkageSummary.getRule_id());
								}
							}
							// Help linkages carry the mobile in their description, like the
							// warning pair, so they are matched against the same longer suffix.
							if (linkageSummary.getDesc().contains(select_str5)) {
								// 做判断 , 满足条件的 记录其 id , 不满足条件的删除
								if (linkageSummary.getDesc().equals(
										select_str5 + after1)) {
									call_id = linkageSummary.getRule_id();
								} else {
									CommonLinkageUtils
											.deleteLinkage(
													GasAlarmSyMainActivity.this,
													linkageSummary.getRule_id());
								}
							}
						}

						// 燃气泄漏联动不为两条时全部删除并重新创建
						if (!(linkageSummaries.size() == 2)) {
							// Whenever the number of kept warning linkages is not two, all kept
							// ones are deleted and both are recreated. With 0 kept, two are
							// created. With 1 kept, it is deleted and two are created. With 3
							// duplicates kept, all three are deleted and two are created.
							System.out.println("delete linkage ------- > ");
							for (LinkageSummary ls : linkageSummaries) {
								CommonLinkageUtils.deleteLinkage(
										GasAlarmSyMainActivity.this,
										ls.getRule_id());
							}
							// i = 0 creates the LEVEL1 linkage on warning "1", and i = 1 creates
							// the LEVEL2 linkage on warning "2".
							for (int i = 0; i <= 1; i++) {
								create_warning_linkage(i);
							}
						}
						// Runs after the loop so that maintain_id already reflects any matching
						// maintain linkage in the list.
						display_warning_btn();

						// error_id and call_id are not reset at the start of the callback, so a
						// nonzero id from an earlier run also suppresses creation.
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
	 * Checks the maintain switch when a maintain linkage exists. Otherwise it clears the switch
	 * and re-checks it only while the first-use flag is still set. Runs on the UI thread because
	 * it can be called from request callbacks.
	 */
	protected void display_warning_btn() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (maintain_id > 0) {
					warning_btn.setChecked(true);
				} else {
					warning_btn.setChecked(false);
					if (AccountSP
							.getInstance(GasAlarmSyMainActivity.this)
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
	 * Creates one gas leak linkage for level 0 or 1. It builds a push alert, adds an SMS action to
	 * the message endpoint only when a mobile exists, and sets a condition comparing this device's
	 * warning value with level + 1. The description flag it builds matches the form that
	 * read_link_list keeps.
	 */
	protected void create_warning_linkage(final int level) {
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		// Alert text uses the alias looked up by lower-cased ep id, and level 0 or 1 selects the
		// plain or severe leak wording.
		String content3 = new StringBuilder().append("您的")
				.append(UtilCollection.getEpAliasByID(
						getApplicationContext(),
						commEpCtrl.getSummary().getEpId().toLowerCase()))
				.append("检测到")
				.append(level == 0 ? "燃气泄漏" : "严重燃气泄漏").append("。").toString();
		ModeAlert alert = new ModeAlert(2, content3);
		alert.setSound("default");

		// Extras string in the form "appId/epId/epType", attached to the push alert.
		String epinfos = commEpCtrl.getAppId() + "/"
				+ commEpCtrl.getSummary().getEpId() + "/"
				+ commEpCtrl.getSummary().getEpType();
		ModeExtras extras = new ModeExtras(epinfos);
		alert.setExtras(extras);
		alerts.add(alert);
		String msg_appid = "";
		String msg_epid = "";
		// These defaults are kept only if reading the message CommEpCtrl throws. Otherwise they
		// are overwritten by its app id and ep id.
		msg_appid = "MESSAGE_APP_ID_PLACEHOLDER";
		msg_epid = "vanelifemsg01";
		try {
			CommEpCtrl commEpCtrl = AccountSP.getInstance(
					GasAlarmSyMainActivity.this).get_message_CommEpCtrl(
					GasAlarmSyMainActivity.this);
			msg_appid = commEpCtrl.getAppId();
			msg_epid = commEpCtrl.getSummary().getEpId();
			System.out.println("msg_appid ------- > " + msg_appid);
			System.out.println("msg_epid ------- > " + msg_epid);
		} catch (Exception e1) {
			System.out.println("取值异常 ------- > ");
			e1.printStackTrace();
		}
		Map<String, Object> cmd = new HashMap<String, Object>();
		ModeActionDest dest = new ModeActionDest(msg_appid, msg_epid, 1);
		String mode_desc = "anonymity_mode";

		String mobile = "";
		try {
			mobile = AccountSP.getInstance(GasAlarmSyMainActivity.this)
					.get_user_msg(GasAlarmSyMainActivity.this).getMobile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(mobile) || mobile.toString().contains("@")) {
			mobile = "";
		}
		cmd.put("mobile", mobile);
		cmd.put("template_id", "141243");

		if (level == 0) {
			cmd.put("content", "燃气报警器|燃气泄漏告警");
		} else {
			cmd.put("content", "燃气报警器|严重燃气泄漏告警");
		}

		ModeAction modeAction = new ModeAction(dest,
				FastJsonTools.createJsonString(cmd), mode_desc);

		// The push alert is always sent. The SMS action is dropped when the mobile is blank,
		// because the command would carry no recipient.
		if (!TextUtils.isEmpty(mobile)) {
			actionList.add(modeAction);
		}
		int operate = 0;
		int modeId = 0;
		int linkageId = 0;
		String linkageName = "燃气警报";
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		String method1 = "=";
		List<Object> conditionArgs1 = new ArrayList<Object>();

		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Stored as a string: level 0 gives "1" and level 1 gives "2", the same values set_warning
		// renders as a leak and a severe leak.
		dataMap.put("warning", "" + (level + 1));
		LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(
				dataMap);
		LinkageConditionElement element = new LinkageConditionElement(
				commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), 1);
		LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(
				element);
		conditionArgs1.add(self);
		conditionArgs1.add(data);

		String desc = "anonymity_mode";
		String s = "";
		if (level == 0) {
			s = "LEVEL1_WARNING";
		} else {
			s = "LEVEL2_WARNING";
		}
		// Same layout as prefix plus after1 in read_link_list, built from the alias field set in
		// init. The next reconciliation keeps this linkage only while the mobile and that alias
		// are unchanged.
		String linkageFlag = "anonymity_linkage:"
				+ commEpCtrl.getSummary().getEpId() + ":" + s + ":"
				+ commEpCtrl.getAppId() + ":" + mobile + ":" + alias;
		LinkageCondition condition = new LinkageCondition(method1, linkageName,
				conditionArgs1);
		linkageConditions.add(condition);

		// Serializes the condition list and parses it back, so the list handed to
		// createModifyModeLinkage holds LinkageCondition objects as FastJsonTools reads them, not
		// the instances built above.
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp;
		temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);

		linkageConditions.clear();
		linkageConditions.addAll(temp);

		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
				operate, modeId, linkageId, linkageFlag, linkageConditions, "");
	}

	/**
	 * Only position 0 plays the gas_alarm_scale animation on alarm_view; any other position does
	 * nothing.
	 */
	protected void start_anim(int position) {
		Animation circle_anim = AnimationUtils.loadAnimation(this,
				R.anim.gas_alarm_scale);
		if (circle_anim != null) {
			switch (position) {
			case 0:
				alarm_view.startAnimation(circle_anim);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Starts the wave view 200 ms later through mHandler, so init must have created the handler
	 * before any warning update arrives.
	 */
	private void start_anim() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				alarm_view.start();
			}
		}, 200);
	}

	protected void stop_anim() {
		alarm_view.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Message 0 drives the long-press progress ticks. Removing it stops a chain that would
		// otherwise keep re-posting itself after the activity is gone.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}

	private void query_ep_status() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 with data is handled. It carries the new name under "ep-name" from
		// GasAlarmSetActivity, started with request 2 in onClick. The alias field used in linkage
		// flags is not changed here.
		if (resultCode != 1) {
			if (resultCode == 2) {
				if (data != null) {
					String name = data.getStringExtra("ep-name");
					commEpCtrl.getSummary().getEpStatus().setAlias(name);
					title.setText(commEpCtrl.getSummary().getEpStatus()
							.getAlias());
				}
			}
		}
	}

	/**
	 * Routes the base activity's notifications. A data change refreshes the endpoint state and
	 * queries the last data of every DP_ID entry, and both update callbacks lead to updateView.
	 */
	private void initDataChangeListener() {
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
			public void onDownLoadDpFileDone(HistroyData item,
					String filePath2, String fileName2) {

			}
		};
	}

	/**
	 * Stamps the parse time once per data cycle, when the parse stamp is still older than the data
	 * stamp. It then stores the value for the dp id and redraws that part. A failed parse keeps
	 * the previous field value, and the redraw still runs. A null map only updates the timing
	 * stamps.
	 */
	protected void updateView(String epId, int dpId, Map<String, Object> map) {
		if ((timeLog.getData_parse_complete_time() - timeLog
				.getData_complete_time()) < 0) {
			timeLog.setData_parse_complete_time(System.currentTimeMillis());
		}
		System.out.println(dpId + "--co--" + map);
		if (map != null) {
			switch (dpId) {
			case 1:
				try {
					// For example, {"warning": "2"} sets warning to 2, and set_warning shows the
					// severe leak state.
					warning = Integer.valueOf(map.get("warning").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				set_warning();
				break;
			case 2:
				try {
					swi = (Boolean) map.get("switch");
				} catch (Exception e) {
					e.printStackTrace();
				}

				set_swi();
				break;
			case 3:
				try {
					maintain = (Boolean) map.get("maintain");
				} catch (Exception e) {
					e.printStackTrace();
				}

				set_maintain();
				break;
			case 4:
				try {
					times = Integer.valueOf(map.get("times").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				set_times();
				break;
			case 13:
				try {
					// The cast requires an Integer in the map. Any other type throws inside the
					// try, and the old reading is shown again.
					ch4PPM = (Integer) map.get("ch4PPM");
				} catch (Exception e) {
					e.printStackTrace();
				}

				set_ch4PPM();
				break;
			case 7:
				try {
					// An error value of "0" hides the error banner; any other value shows it. A
					// missing key throws and leaves the banner as it was.
					String error = map.get("error").toString();
					if ("0".equals(error)) {
						error_layout.setVisibility(View.GONE);
					} else {
						error_layout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
		// Marks the UI update as complete only when dp 13, the last DP_ID entry, arrives, and only
		// once per data cycle.
		if (dpId == DP_ID[DP_ID.length - 1]
				&& (timeLog.getUi_update_complete_time() - timeLog
						.getData_complete_time()) < 0) {
			timeLog.setUi_update_complete_time(System.currentTimeMillis());
		}
	}

	private void send_curtime() {
		String time = ConstructTimeConditionUtil.get_today_date("yyyyMMddHHmmss");
		// Reuses the shared cmd field, which the long-press handler also replaces before sending
		// dp 5.
		cmd = new HashMap<String, Object>();
		cmd.put("curtime", "" + time);
		sendCmd(6, cmd);
	}

	/**
	 * Level 0 stops the wave and shows blue. Level 1 shows a light wave (alpha 1, width 2). Levels
	 * 2 and 3 show a strong wave (5, 10) on orange, with 3 using the emergency-trigger text. The
	 * wave is stopped before each restart, so new parameters take effect. Any other level leaves
	 * the screen unchanged.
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

		default:
			break;
		}
	}

	private void set_maintain() {

	}

	private void set_swi() {

		// When the valve is open, long press is enabled. The closed text set in the else branch is
		// what onTouch compares against to ignore touches.
		if (swi) {
			bottom_layout.setEnabled(true);
			warn_text.setText("长按关闭燃气阀");
		} else {
			bottom_layout.setEnabled(false);
			warn_text.setText("燃气阀已关闭");
		}

	}

	private void set_times() {
		// For example, 50 hours shows as 2天2小时, while 23 hours stays 23小时.
		if (times >= 24) {
			times_value.setText(String.valueOf(times / 24) + "天"
					+ String.valueOf(times % 24) + "小时");
		} else {
			times_value.setText(String.valueOf(times) + "小时");
		}
	}

	private void set_ch4PPM() {
		// Converts ppm to %LEL by dividing by 50 and rounding. For example, 2500 ppm gives 50 and
		// 75 ppm gives 1.5, which rounds to 2.
		int LEL = Math.round((float)ch4PPM / 50);
		water_tem_value.setText(String.valueOf(LEL) + "%LEL");
	}

	/**
	 * Returns the time elapsed since a yyyyMMddHHmmss stamp, using whole hours. A difference of 26
	 * h gives day 1 and hour 2, formatted as "累积时长:1天2小时". A parse failure returns "".
	 */
	public String getTimeDifference(String starTime) {
		String timeString = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			Date parse = dateFormat.parse(starTime);
			Date now = new Date();
			long diff = now.getTime() - parse.getTime();
			long day = diff / (60 * 60 * 1000) / 24;
			long hour = (diff / (60 * 60 * 1000) % 24);
			if (day >= 1) {
				timeString = "累积时长:" + day + "天" + hour + "小时";
			} else {
				timeString = "累积时长:" + hour + "小时";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeString;
	}

	private void add_listener() {
		back.setOnClickListener(this);
		set.setOnClickListener(this);
		timing_layout.setOnClickListener(this);
		bottom_layout.setOnTouchListener(this);
		alarm_view.setOnClickListener(this);
		title.setOnClickListener(this);
		// Checking the switch creates a maintain linkage only when none is known. Unchecking
		// deletes the current one, zeroes the id, and clears the first-use flag, so
		// display_warning_btn will no longer re-check the switch on its own.
		warning_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (maintain_id == 0) {
						create_maintain_linkage();
					}
				} else {
					CommonLinkageUtils
							.deleteLinkage(GasAlarmSyMainActivity.this,
									maintain_id);
					maintain_id = 0;
					AccountSP.getInstance(GasAlarmSyMainActivity.this)
							.putFirstUseMaintainFlag(false);
				}
			}
		});

	}

	/**
	 * Builds the emergency help linkage in the same way as the warning pair. It uses a push alert,
	 * an SMS action only when a mobile exists, and a condition of help equal to "true" on element
	 * 8. Its HELP flag includes the mobile, so it matches the help suffix checked in
	 * read_link_list.
	 */
	private void create_hujiao_linkage() {

		String linkageName = "燃气报警器紧急报警提醒";
		String desc = "sy_co_anonymity_mode";
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		String content3 = "您的"
				+ UtilCollection.getEpAliasByID(getApplicationContext(),
						commEpCtrl.getSummary().getEpId().toLowerCase())
				+ "检测到燃气报警器被触发紧急报警，请及时查看";
		ModeAlert alert = new ModeAlert(2, content3);
		alert.setSound("default");

		String epinfos = commEpCtrl.getAppId() + "/"
				+ commEpCtrl.getSummary().getEpId() + "/"
				+ commEpCtrl.getSummary().getEpType();
		ModeExtras extras = new ModeExtras(epinfos);
		alert.setExtras(extras);
		alerts.add(alert);
		String msg_appid = "MESSAGE_APP_ID_PLACEHOLDER";
		String msg_epid = "vanelifemsg01";

		try {
			CommEpCtrl commEpCtrl = AccountSP.getInstance(
					GasAlarmSyMainActivity.this).get_message_CommEpCtrl(
					GasAlarmSyMainActivity.this);
			msg_appid = commEpCtrl.getAppId();
			msg_epid = commEpCtrl.getSummary().getEpId();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Map<String, Object> cmd = new HashMap<String, Object>();
		// Uses 8 as the third argument, where the warning linkage uses 1, matching the element
		// passed to this linkage's condition.
		ModeActionDest dest = new ModeActionDest(msg_appid, msg_epid, 8);
		String mode_desc = "anonymity_mode";
		String mobile = "";
		try {
			mobile = AccountSP.getInstance(GasAlarmSyMainActivity.this)
					.get_user_msg(GasAlarmSyMainActivity.this).getMobile();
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

		if (!TextUtils.isEmpty(mobile)) {
			actionList.add(modeAction);
		}
		int operate = 0;
		int modeId = 0;
		int linkageId = 0;
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		String method1 = "=";
		List<Object> conditionArgs1 = new ArrayList<Object>();

		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("help", "true");
		LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(
				dataMap);
		LinkageConditionElement element = new LinkageConditionElement(
				commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), 8);
		LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(
				element);
		conditionArgs1.add(self);
		conditionArgs1.add(data);

		String temp_id = "HELP";
		String linkageFlag = "anonymity_linkage:"
				+ commEpCtrl.getSummary().getEpId() + ":" + temp_id + ":"
				+ commEpCtrl.getAppId() + ":" + mobile + ":" + alias;
		LinkageCondition condition = new LinkageCondition(method1, linkageName,
				conditionArgs1);
		linkageConditions.add(condition);

		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp;
		temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);

		linkageConditions.clear();
		linkageConditions.addAll(temp);

		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
				operate, modeId, linkageId, linkageFlag, linkageConditions, "");

	}

	/**
	 * Each array is index-aligned and describes one condition: element 3, "maintain" equal to
	 * true, with its notice text. The device title becomes part of the push. pushLinkageUtil's
	 * success callback stores the id when it reports the type "maintain".
	 */
	protected void create_maintain_linkage() {

		String linkageName = "燃气警报维护提醒";
		String desc = "anonymity_mode";
		String[] linkagetip = new String[] { "MAINTAIN" };
		int[] link_Ids = new int[] { 3 };
		String[] methods = new String[] { "=" };
		Object[] methodcode = new Object[] { true };
		String[] dpstring = new String[] { "maintain" };
		String[] errorStrings = new String[] { "设备累积工作时间到阈值，接收维护提醒通知。" };
		CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip,
				"" + title.getText().toString(), link_Ids, methods, methodcode,
				dpstring, errorStrings, commEpCtrl, pushLinkageUtil);

	}

	/**
	 * Same structure as the maintain linkage, on element 7 with "error" equal to "1". It is
	 * created only when reconciliation found no matching ERROR linkage.
	 */
	protected void create_error_linkage() {

		String linkageName = "燃气警报故障提醒";
		String desc = "anonymity_mode";
		String[] linkagetip = new String[] { "ERROR" };
		int[] link_Ids = new int[] { 7 };
		String[] methods = new String[] { "=" };
		Object[] methodcode = new Object[] { "1" };
		String[] dpstring = new String[] { "error" };
		String[] errorStrings = new String[] { "发生故障，请及时检查。" };
		CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip,
				"" + title.getText().toString(), link_Ids, methods, methodcode,
				dpstring, errorStrings, commEpCtrl, pushLinkageUtil);

	}

	private void init() {
		times_desc.setVisibility(View.VISIBLE);
		ch4PPM_layout.setVisibility(View.VISIBLE);
		// Both linkage utils record maintain_id from a success whose type is "maintain". Only
		// pushLinkageUtil reacts to failure, by re-syncing the switch.
		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {

					@Override
					public void onSuccessChangeComplete(int linkageId,
							String msg, String type) {
						if ("maintain".equals(type)) {
							maintain_id = linkageId;
						}
					}

					@Override
					public void onFailedComplete(int linkageId, String msg) {
					}
				}, GasAlarmSyMainActivity.this);

		pushLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {

					@Override
					public void onSuccessChangeComplete(int linkageId,
							String msg, String type) {
						if ("maintain".equals(type)) {
							maintain_id = linkageId;
						}
					}

					@Override
					public void onFailedComplete(int linkageId, String msg) {
						runOnUiThread(new Runnable() {
							public void run() {
								// Re-syncs the switch with maintain_id. If the first-use flag is
								// still set, this checks the switch again, which starts another
								// creation attempt.
								display_warning_btn();
							}
						});
					}
				}, GasAlarmSyMainActivity.this);

		// 长按关阀：进度走满 100 后下发关阀指令
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Each tick adds 1 and re-posts itself after 10 ms, so a full hold takes about
					// 100 ticks, roughly one second. At 100 the chain stops, the count resets to
					// 0, and closeSW is sent on dp 5, once per full hold.
					if (pro < 100) {
						pro += 1;
						if (pro == 100) {
							mHandler.removeMessages(0);
							pro = 0;
							cmd = new HashMap<String, Object>();
							cmd.put("closeSW", "");
							sendCmd(5, cmd);
						} else {
							mHandler.sendEmptyMessageDelayed(0, 10);
						}
						progressBar.setProgress(pro);
					}
					break;

				default:
					break;
				}

			}
		};
		// A success on dp 5 confirms the valve closed. The label switches to the closed text,
		// which also makes onTouch ignore further presses.
		cmdCB = new BaseControlActivity.CmdCallBack() {

			@Override
			public void success(String epId, int dpId, Map<String, Object> map) {
				if (dpId == 5) {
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
		// Precondition: the starting intent must carry a CommEpCtrl under "commepctrl", because
		// every later step dereferences it.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		// An empty or null alias falls back to the ep id. This value is the one written into the
		// warning and help linkage flags.
		alias = TextUtils.isEmpty(alias) ? commEpCtrl.getSummary().getEpId()
				: alias;
		title.setText(alias);
		DeviceStatus status = GatewayFunction.getInstance(null).getStatus(
				commEpCtrl.getAppId());
		// Online only when both the endpoint and its gateway's status report online. A missing
		// gateway status counts as offline.
		isOnline = commEpCtrl.getSummary().getEpStatus().isOnline()
				&& status != null && status.isOnline();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.title:

			// Tapping the title shows the timing stamps that updateView records.
			UtilCollection.show_time_log(GasAlarmSyMainActivity.this, timeLog);

			break;
		case R.id.timing_layout:
			Intent intent2 = new Intent(GasAlarmSyMainActivity.this,
					GasAlarmLinkagesActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("commepctrl", commEpCtrl);
			intent2.putExtras(bundle1);
			startActivity(intent2);

			break;

		case R.id.set:
			Intent intent = new Intent(GasAlarmSyMainActivity.this,
					GasAlarmSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			// Request code 2. The settings screen can return result 2 with a new name, which
			// onActivityResult applies to the title.
			startActivityForResult(intent, 2);
			break;

		default:
			break;
		}
	}

	/** 执行心跳动画效果 */
	private void playHeartbeatAnimation(final View heartbeatView) {

		/** 放大动画 */
		AnimationSet swellAnimationSet = new AnimationSet(true);
		// Swells the view to 1.8 times its size around its center while fading to 0.3 over 500 ms.
		// setFillAfter keeps the enlarged frame until the shrink starts in the end listener.
		swellAnimationSet.addAnimation(new ScaleAnimation(1f, 1.8f, 1f, 1.8f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		swellAnimationSet.addAnimation(new AlphaAnimation(1.0f, 0.3f));
		swellAnimationSet.setDuration(500);
		swellAnimationSet.setInterpolator(new AccelerateInterpolator());
		swellAnimationSet.setFillAfter(true);

		/** 缩小动画监听器 */
		swellAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				/** 缩小动画 */
				AnimationSet shrinkAnimationSet = new AnimationSet(true);
				// The shrink reverses both changes over 1000 ms with deceleration. Fill-after is
				// off, so the view returns to normal afterwards; each call plays exactly one beat.
				shrinkAnimationSet.addAnimation(new ScaleAnimation(1.8f, 1f,
						1.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f));
				shrinkAnimationSet.addAnimation(new AlphaAnimation(0.3f, 1.0f));
				shrinkAnimationSet.setDuration(1000);
				shrinkAnimationSet.setInterpolator(new DecelerateInterpolator());
				shrinkAnimationSet.setFillAfter(false);

				heartbeatView.startAnimation(shrinkAnimationSet);
			}
		});

		heartbeatView.startAnimation(swellAnimationSet);
	}

	String device_off_line = "抱歉，设备离线";
	/**
	 * Command map shared by send_curtime and the long-press handler; each replaces it with a new
	 * map before sending.
	 */
	Map<String, Object> cmd = null;
	boolean isClickable = true;
	/**
	 * Progress of the current long press, from 0 to 100. It is 0 when no tick chain is running.
	 */
	private int pro = 0;

	/**
	 * While the valve is not shown as closed, a press starts the tick chain only when pro is 0, so
	 * repeated down events cannot start a second chain. Releasing resets the progress and removes
	 * pending ticks, so an early release sends nothing. Every event is consumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!"燃气阀已关闭".equals(warn_text.getText().toString())) {
			if (view.getId() == bottom_layout.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					System.out.println("按下 ------- >");
					if (pro == 0) {
						mHandler.sendEmptyMessage(0);
						isClickable = false;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					System.out.println("松开 ------- >");
					isClickable = true;
					pro = 0;
					progressBar.setProgress(pro);
					mHandler.removeMessages(0);
				}
			}

		}
		return true;
	}

	int anim_count=0;
}
