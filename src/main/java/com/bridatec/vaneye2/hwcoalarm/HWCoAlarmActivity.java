/*
 * Shows and controls one CO alarm endpoint: it renders the alarm level, gas-valve state, fault
 * flag and running time from data-point updates, and lets a long press on the bottom bar close the
 * valve. At start it reads the user's linkage list and reconciles the rules tagged with this
 * endpoint. Stale rules are deleted, and the two warning-level, fault and help linkages are
 * created where none match. The maintenance linkage follows a toggle instead. The surviving rule
 * ids live in fields shared by the list callback, the creation listeners and the toggle.
 * Valve-close and clock commands go out through sendCmd, and the valve result comes back to cmdCB.
 */
package com.bridatec.vaneye2.hwcoalarm;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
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
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.UtilCollection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for navigation and touch for the long-press valve close; both listener roles are
 * registered in add_listener.
 */
public class HWCoAlarmActivity extends CommonControlActivity implements
		View.OnClickListener, View.OnTouchListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.timing_layout)
	View timing_layout;
	@ViewInject(R.id.alarm_view)
	SeismiWaveView alarm_view;

	@ViewInject(R.id.bottom_layout)
	View bottom_layout;
	@ViewInject(R.id.warn_layout)
	View warn_layout;

	@ViewInject(R.id.content_layout)
	View content_layout;

	@ViewInject(R.id.times_value)
	TextView times_value;

	@ViewInject(R.id.warn_name)
	TextView warn_name;
	@ViewInject(R.id.warn_text)
	TextView warn_text;
	@ViewInject(R.id.warning_btn)
	ToggleButton warning_btn;

	@ViewInject(R.id.progressBar)
	ProgressBar progressBar;
	@ViewInject(R.id.title_layout)
	View title_layout;
	@ViewInject(R.id.error_layout)
	View error_layout;
	

	/**
	 * Display name used in the title and in the warning and help linkage descs; falls back to the
	 * endpoint id when the stored alias is empty.
	 */
	String alias;
	ColorMatrix matrix;
	ColorMatrixColorFilter filter;
	/**
	 * Last values parsed from data points 4, 1, 3 and 2; a failed parse leaves the previous value
	 * in place.
	 */
	int times = 0;
	int warning = 0;
	boolean maintain = false;
	boolean swi = false;
	int seat_tem = -1;

	/**
	 * True only when the endpoint summary says online and the gateway status exists and is online
	 * too.
	 */
	boolean isOnline = false;

	private CommEpCtrl commEpCtrl;
	/**
	 * Warning and help linkages go through createLinkageUtil; maintain and error linkages go
	 * through pushLinkageUtil, whose failure callback re-syncs the toggle.
	 */
	private CreateLinkageUtil createLinkageUtil;
	private CreateLinkageUtil pushLinkageUtil;

	/**
	 * Warning linkages whose desc matched exactly on the last list read; exactly two are expected,
	 * one per level.
	 */
	private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();
	/**
	 * Rule ids found or created for the maintain, error and help linkages; 0 means none is known,
	 * which triggers creation (error, help) or leaves the toggle off (maintain).
	 */
	private int maintain_id = 0;
	private int error_id = 0;
	private int call_id = 0;

	/**
	 * Data points re-queried every time the base class reports a data change.
	 */
	private static final int[] DP_ID = new int[] { 1, 2, 3, 4, 6, 8 };

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is set before the layout is inflated so the base class has it before any
		// update can arrive; the views it touches exist only after inject.
		initDataChangeListener();
		setContentView(R.layout.gas_alarm);
		ViewUtils.inject(this);
		init();
		// Reading linkages needs commEpCtrl and alias from init, and the list callback needs the
		// views injected above.
		read_link_list();
		add_listener();
		notifyDataChange();

		// Pushes the phone's current clock to data point 7 once per screen start.
		send_curtime();
	}

	private void init() {
		// The intent must carry a CommEpCtrl under "commepctrl"; without it every following line
		// throws.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		// 标题
		alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		alias = TextUtils.isEmpty(alias) ? commEpCtrl.getSummary().getEpId()
				: alias;
		title.setText(alias);

		// 判断设备状态
		DeviceStatus status = GatewayFunction.getInstance(null).getStatus(
				commEpCtrl.getAppId());
		// Example: summary online but the gateway status is null gives false, as does a summary
		// marked offline whatever the gateway says.
		this.isOnline = commEpCtrl.getSummary().getEpStatus().isOnline() ? (status != null && status
				.isOnline())
				: false;

		// Its listener records maintain_id only when the name reported back is "maintain"; warning
		// and help creations need no id here, because the next list read finds them by desc.
		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {

					@Override
					public void onSuccessChangeComplete(int linkageId,
							String desc, String name) {
						if ("maintain".equals(name)) {
							maintain_id = linkageId;
						}
					}

					@Override
					public void onFailedComplete(int linkageId, String name) {

					}
				}, this);
		// On failure the toggle is redrawn from maintain_id on the UI thread, so a failed creation
		// turns the switch back off unless the first-use flag checks it again.
		pushLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {

					@Override
					public void onSuccessChangeComplete(int linkageId,
							String desc, String name) {
						if ("maintain".equals(name)) {
							maintain_id = linkageId;
						}
					}

					@Override
					public void onFailedComplete(int linkageId, String name) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								display_warning_btn();
							}
						});
					}
				}, this);

		// Message 0 drives the long-press progress: each tick adds 1 to pro and re-posts itself 10
		// ms later, so a full bar takes at least 100 ticks, about one second, before closeSW is
		// sent to data point 6.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 0:
					// 长按进度走满后关闭燃气阀
					if (pro < 100) {
						pro++;
						// On reaching 100 the loop stops, pro is reset so a new press can start,
						// and the bar is drawn back at 0 by the setProgress below.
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
		// Only data point 6, the valve close, gets a reaction: after success the bar is disabled,
		// which ends long presses, because a disabled view does not pass touches to its
		// OnTouchListener.
		cmdCB = new BaseControlActivity.CmdCallBack() {
			@Override
			public void success(String epId, int dpId, Map<String, Object> map) {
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

	}

	/**
	 * 读取联动
	 * */
	private void read_link_list() {
		// The token comes from the account store; on a token-expired error the dialog is left for
		// the expiry handling to deal with.
		new LinkageListRequest(AccountSP.getInstance(this).getToken(),
				new LinkageListRequest.onLinkageListRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String errorCode,
							String errorMsg) {
						if (!TokenExpired.isUserTokenExpired(
								HWCoAlarmActivity.this, errorCode)) {
							dismissLoadingDialog();
						}
					}

					@Override
					public void onRequestException(ApiException exception) {
						dismissLoadingDialog();
					}

					@Override
					public void onLinkageListSuccess(
							List<LinkageSummary> linkageList) {
						dismissLoadingDialog();
						linkageSummaries.clear();

						// A mobile that is empty, fails to load, or contains '@' is treated as "",
						// so the descs built here use the same rule as the creation methods and
						// match them.
						String mobile = "";
						try {
							UserMessage userMessage = AccountSP.getInstance(
									HWCoAlarmActivity.this).get_user_msg(
									HWCoAlarmActivity.this);
							mobile = userMessage.getMobile();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mobile = (TextUtils.isEmpty(mobile)||mobile.toString().contains("@")) ? ""
								: mobile;

						String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
						alias = TextUtils.isEmpty(alias)?commEpCtrl.getSummary().getEpId():alias;
						
						// Example: app id A, mobile M and alias Hall give after ":A:Hall" and
						// after1 ":A:M:Hall".
						String after = ":"
								+ commEpCtrl.getAppId() + ":" + alias;
						String after1 = ":"
								+ commEpCtrl.getAppId() + ":" + mobile + ":"
								+ alias;
						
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
						// Each linkage whose desc names this endpoint and a known kind is kept
						// only when its desc matches exactly what this screen would build now,
						// meaning the same app id, alias and, for warnings and help, the same mobile; any
						// other match is deleted on the server, so a rename or phone change
						// replaces old rules rather than piling them up.
						for (LinkageSummary linkageSummary : linkageList) {
							if (linkageSummary.getDesc().contains(select_str1)
									| linkageSummary.getDesc().contains(
											select_str2)) {
								// after1 carries the mobile and the warning and help linkages use
								// it; the other kinds are matched against after, which has no mobile.
								if (linkageSummary.getDesc().equals(select_str1+after1)
										| linkageSummary.getDesc().equals(select_str2+after1)) {
									linkageSummaries
									.add(linkageSummary);
								}else {
									CommonLinkageUtils.deleteLinkage(HWCoAlarmActivity.this, linkageSummary.getRule_id());
								}
							}
							if (linkageSummary.getDesc().contains(select_str3)) {
								if (linkageSummary.getDesc().equals(select_str3+after)) {
										maintain_id = linkageSummary.getRule_id();
								}else {
									CommonLinkageUtils.deleteLinkage(HWCoAlarmActivity.this, linkageSummary.getRule_id());
								}
							}
							if (linkageSummary.getDesc().contains(select_str4)) {
								if (linkageSummary.getDesc().equals(select_str4+after)) {
									error_id = linkageSummary.getRule_id();
								}else {
									CommonLinkageUtils.deleteLinkage(HWCoAlarmActivity.this, linkageSummary.getRule_id());
								}
							}
							if (linkageSummary.getDesc().contains(select_str5)) {
								if (linkageSummary.getDesc().equals(select_str5+after1)) {
									call_id = linkageSummary.getRule_id();
								}else {
									CommonLinkageUtils.deleteLinkage(HWCoAlarmActivity.this, linkageSummary.getRule_id());
								}
							}
						}
						
						// Any count but two (none, one level missing, or a duplicate) drops the
						// kept warning linkages and rebuilds both levels. For example, if only
						// LEVEL1 survived it is deleted, and levels 0 and 1 are created again.
						if (linkageSummaries.size()!=2) {
							System.out.println("delete linkage ------- > ");
							for (LinkageSummary s :linkageSummaries) {
								CommonLinkageUtils.deleteLinkage(HWCoAlarmActivity.this, s.getRule_id());
							}
							
							for (int i = 0; i <= 1; i++) {
								create_warning_linkage(i);
							}
						}
						
						// Runs after the loop has set maintain_id from any matching MAINTAIN
						// linkage, so the toggle reflects the server state.
						display_warning_btn();
						
						// Fault and help linkages are created only when the loop found no exact
						// match, which avoids duplicates on every screen open.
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
	 * 设置联动开关状态
	 * */
	protected void display_warning_btn(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A recorded maintenance linkage checks the switch; otherwise it stays off unless
				// the user has never turned it off, tracked by the first-use flag.
				if (maintain_id > 0) {
					warning_btn.setChecked(true);
				} else {
					warning_btn.setChecked(false);

					if (AccountSP.getInstance(HWCoAlarmActivity.this).getFirstUseMaintainFlag()) {
						// setChecked(true) fires the toggle listener, which calls
						// create_maintain_linkage.
						warning_btn.setChecked(true);
					}
				}
			}
		});
	}

	/**
	 * 只有告警联动
	 * */
	protected void create_warning_linkage(int flag){
		// flag 0 builds the level-1 (CO over limit) rule and flag 1 the level-2 (severe) rule; the
		// condition fires when data point 1 reports warning equal to flag+1.
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		
		// Push alert of type 2 with the default sound; extras carry "appId/epId/epType" of this
		// endpoint.
		ModeAlert alert = new ModeAlert(2, "您的"
				+ UtilCollection.getEpAliasByID(getApplicationContext(),
						commEpCtrl.getSummary().getEpId().toLowerCase()) + "检测到"+(flag == 0 ? "一氧化碳超标":"一氧化碳严重超标")+"。");
		alert.setSound("default");

		String epinfos = commEpCtrl.getAppId() + "/"
				+ commEpCtrl.getSummary().getEpId() + "/"
				+ commEpCtrl.getSummary().getEpType();
		ModeExtras extras = new ModeExtras(epinfos);

		alert.setExtras(extras);
		alerts.add(alert);
		// Defaults for the message device, kept if loading the account's message endpoint throws.
		String msg_appid = "YOUR_MSG_APP_ID";
		String msg_epid = "vanelifemsg01";
		// 获取消息设备
		try {
			CommEpCtrl commEpCtrl = AccountSP.getInstance(this)
					.get_message_CommEpCtrl(this);
			msg_appid = commEpCtrl.getAppId();
			msg_epid = commEpCtrl.getSummary().getEpId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, Object> cmd = new HashMap<String, Object>();
		// The SMS-style action targets data point 1 of the message device and is attached only
		// when a usable mobile exists; otherwise the linkage carries the push alert alone.
		ModeActionDest dest = new ModeActionDest(msg_appid, msg_epid, 1);
		String mode_desc = "anonymity_mode";
		String mobile = "";
		try {
			mobile = AccountSP.getInstance(this).get_user_msg(this)
					.getMobile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mobile = (TextUtils.isEmpty(mobile)||mobile.toString().contains("@")) ? ""
				: mobile;
		cmd.put("mobile", mobile);
		cmd.put("template_id", "141243");

		if (flag == 0) {
			cmd.put("content", "一氧化碳报警器|一氧化碳超标告警");
		}else {
			cmd.put("content", "一氧化碳报警器|一氧化碳严重超标告警");
		}
		
		ModeAction modeAction = new ModeAction(dest,
				FastJsonTools.createJsonString(cmd),
				mode_desc);
		if (!TextUtils.isEmpty(mobile)) {
			actionList.add(modeAction);
		}

		// ////////////////////// add linkage///////////////////////
		int operate = 0;
		int modeId = 0;
		int linkageId = 0;
		
		String linkageName = "一氧化碳超标警报";

		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		String method = "=";

		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("warning", "" + (flag + 1));
		LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(
				dataMap);
		LinkageConditionElement element = new LinkageConditionElement(
				commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(),
				1);
		LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(
				element);
		List<Object> conditionArgs = new ArrayList<Object>();
		conditionArgs.add(self);
		conditionArgs.add(data);

		String desc = "anonymity_mode";
		String s = "";
		if (flag == 0) {
			s = "LEVEL1_WARNING";
		}else {
			s = "LEVEL2_WARNING";
		}
		// Must equal select_str1 or select_str2 plus after1 in read_link_list, or the next list
		// read deletes and recreates this rule.
		String linkageFlag = "anonymity_linkage:"
				+ commEpCtrl.getSummary().getEpId() + ":" + s + ":"
				+ commEpCtrl.getAppId() + ":" + mobile + ":" + alias;
		LinkageCondition condition = new LinkageCondition(method, linkageName,
				conditionArgs);
		linkageConditions.add(condition);
		// The conditions are written to JSON and read back, and the list handed on holds the
		// deserialized LinkageCondition objects, not the ones built above.
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons,
				LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);

		// operate, modeId and linkageId of 0 are passed for every creation from this screen.
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
				operate, modeId, linkageId, linkageFlag, linkageConditions, "");
	}
	
	/**
	 * Only position 0 has an effect; a missing animation resource returns early.
	 */
	protected void start_anim(final int position){
			Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.gas_alarm_scale);
			if (circle_anim==null) {
				return;
			}
			switch (position) {
			case 0:
				alarm_view.startAnimation(circle_anim);
				break;
				

			default:
				break;
			}
	}
	/**
	 * Starts the wave view 200 ms later through mHandler, letting set_warning's stop_anim take
	 * effect first.
	 */
	private void start_anim(){
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
					alarm_view.start();
			}
		}, 200);
	}
	protected void stop_anim(){
		alarm_view.stop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only what 0, the long-press tick, is handled; removing pending messages keeps the tick
		// loop from running after the activity is gone.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 with data comes from the settings screen after a rename; the new name
		// replaces the stored alias and the title. The maintain and error linkages read that title
		// text when they are created.
		if (resultCode == 1) {
		} else if (resultCode == 2 && data != null) {
			commEpCtrl.getSummary().getEpStatus()
					.setAlias(data.getStringExtra("ep-name"));
			title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
		}
	}

	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {
			@Override
			public void onNotifyDataChange() {
				// Each change notice refreshes endpoint state and re-reads the last value of every
				// point in DP_ID.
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
				// Pushed updates and echoes after a successful HTTP change both go through
				// updateView, so the screen shows either source the same way.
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
			public void onDownLoadDpFileDone(HistroyData item, String eid,
					String fileName) {
			}
		};
	}

	/**
	 * 设置界面
	 * */
	protected void updateView(String epId, int dpId, Map<String, Object> map) {
		Logger.info("co", epId+"====cotcq====="+dpId+"----"+map);
		// A null map changes nothing; unknown data points are ignored.
		if (map != null) {
			switch (dpId) {
			case 1:
				// warning
				try {
					// A missing or non-numeric "warning" keeps the old level, and set_warning
					// still redraws with it.
					warning = Integer.valueOf(map.get("warning").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_warning();
				break;

			case 2:
				// switch
				try {
					// A missing "switch" unboxes null and throws, which is caught, so swi keeps
					// its old value.
					swi = Boolean.valueOf((Boolean)map.get("switch"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_swi();
				break;

			case 3:
				// maintain
				try {
					maintain = Boolean.valueOf((Boolean)map.get("maintain"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 4:
				// times
				try {
					times = Integer.valueOf(map.get("times").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 10:
				// date
				try {

					// factoryTim is expected as yyyyMMddHHmmss; set_times turns it into elapsed
					// days and hours.
					factorytime = map.get("factoryTim").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				set_times(factorytime);
				break;
			case 8:
				try {
					String error = map.get("error").toString();
					// Error "0" hides the fault banner; any other value, including non-numeric
					// text, shows it.
					if ("0".equals(error)) {
						error_layout.setVisibility(View.GONE);
					} else {
						error_layout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	String factorytime = "";
	int anim_count = 0;
	/**
	 * Reuses the shared cmd field; the value is the current time formatted yyyyMMddHHmmss.
	 */
	private void send_curtime(){
		String time = ConstructTimeConditionUtil.get_today_date("yyyyMMddHHmmss");
		cmd = new HashMap<String, Object>();
		cmd.put("curtime", ""+time);
		sendCmd(7, cmd);
	}
	private void set_warning(){
		// 0 is normal (blue), 1 exceeded, 2 severe and 3 emergency trigger (orange). Levels 2 and
		// 3 draw a stronger wave (alpha 5, width 10) than level 1 (1, 2). Any other value leaves
		// the screen as it was.
		switch (warning) {
		case 0:
			stop_anim();
			title_layout.setBackgroundColor(Color.parseColor("#4BADFF"));
			warn_layout.setBackgroundColor(Color.parseColor("#4BADFF"));
			warn_name.setText("尚未检测到一氧化碳超标");
			
				break;
		case 1:
			stop_anim();
			alarm_view.setAlpha_s(1);
			alarm_view.setWidth_s(2);
			start_anim();
			title_layout.setBackgroundColor(Color.parseColor("#FF6A20"));
			warn_layout.setBackgroundColor(Color.parseColor("#FF6A20"));
			warn_name.setText("检测到一氧化碳超标");
			
			break;
			
		case 2:
			stop_anim();
			alarm_view.setAlpha_s(5);
			alarm_view.setWidth_s(10);
			start_anim();
			title_layout.setBackgroundColor(Color.parseColor("#FF6A20"));
			warn_layout.setBackgroundColor(Color.parseColor("#FF6A20"));
			warn_name.setText("检测到一氧化碳严重超标");
			break;
			
		case 3:
			stop_anim();
			alarm_view.setAlpha_s(5);
			alarm_view.setWidth_s(10);
			start_anim();
			title_layout.setBackgroundColor(Color.parseColor("#FF6A20"));
			warn_layout.setBackgroundColor(Color.parseColor("#FF6A20"));
			warn_name.setText("检测到一氧化碳报警器被触发紧急报警");
			break;

		}
		
	}
	
	private void set_swi(){
		// The valve-close bar is usable only while data point 2 reports the switch on; with it
		// off, the bar is disabled and no long press can start.
		if (swi) {
			//启用关阀按钮
			bottom_layout.setEnabled(true);
			warn_text.setText("长按关闭燃气阀");
			
		}else {
			//禁用关阀按钮
			bottom_layout.setEnabled(false);
			warn_text.setText("燃气阀已关闭");
		}
	}
	
	private void set_times(String starTime){
		// An empty factory time leaves the previous text in place.
		if (!TextUtils.isEmpty(starTime)) {
			times_value.setText(getTimeDifference(starTime));
		}
	}
	
	public String getTimeDifference(String starTime) {
		
		String time_string = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			Date d1 = format.parse(starTime);
			java.util.Date d2 = new Date();
			long diff = d2.getTime() - d1.getTime();
			// Example: a difference of 50 hours gives days 2 and hours 50 % 24 = 2, shown as 2
			// days 2 hours; 5 hours gives days 0 and shows hours only.
			long days = diff / (1000 * 60 * 60) / 24;
			long hours = ((diff / (1000 * 60 * 60)) % 24);

			if (days>=1) {
				time_string = "累积时长:"+days + "天" + hours+"小时";
			}else {
				time_string = "累积时长:"+hours+"小时";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time_string;

	}
	
	private void add_listener(){
		back.setOnClickListener(this);
		set.setOnClickListener(this);
		timing_layout.setOnClickListener(this);
		// The bottom bar uses a touch listener rather than a click listener so both press and
		// release are seen for the long-press timer.
		bottom_layout.setOnTouchListener(this);
		
		alarm_view.setOnClickListener(this);
		
		warning_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checking creates the maintenance linkage when none is recorded; unchecking deletes
				// it by its stored id and also clears the first-use flag so it is not recreated on
				// the next load.
				if (arg1) {
					if (maintain_id == 0) {
						create_maintain_linkage();
					}
				}else {
					// 删除维护联动
					CommonLinkageUtils.deleteLinkage(HWCoAlarmActivity.this, maintain_id);
					maintain_id = 0;
					// 首次设置开关关闭
					AccountSP.getInstance(HWCoAlarmActivity.this)
							.putFirstUseMaintainFlag(false);
				}
			}
		});
	}
	
	/**
	 * Help rule: fires when data point 9 of this endpoint reports help "true"; the message action
	 * targets point 9 of the message device and is added only with a usable mobile.
	 */
	private void create_hujiao_linkage(){
		String linkageName = "一氧化碳紧急报警提醒";
		String desc = "hw_co_anonymity_mode";

		List<ModeAction> actionList = new ArrayList<ModeAction>();
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();

		ModeAlert alert = new ModeAlert(2, "您的"
				+ UtilCollection.getEpAliasByID(getApplicationContext(),
						commEpCtrl.getSummary().getEpId().toLowerCase()) + "检测到一氧化碳探测器被触发紧急报警，请及时查看");
		alert.setSound("default");

		String epinfos = commEpCtrl.getAppId() + "/"
				+ commEpCtrl.getSummary().getEpId() + "/"
				+ commEpCtrl.getSummary().getEpType();
		ModeExtras extras = new ModeExtras(epinfos);

		alert.setExtras(extras);
		alerts.add(alert);
		String msg_appid = "YOUR_MSG_APP_ID";
		String msg_epid = "vanelifemsg01";
		// 获取消息设备
		try {
			CommEpCtrl commEpCtrl = AccountSP.getInstance(this)
					.get_message_CommEpCtrl(this);
			msg_appid = commEpCtrl.getAppId();
			msg_epid = commEpCtrl.getSummary().getEpId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, Object> cmd = new HashMap<String, Object>();
		ModeActionDest dest = new ModeActionDest(msg_appid, msg_epid, 9);
		String mode_desc = "anonymity_mode";
		String mobile = "";
		try {
			mobile = AccountSP.getInstance(this).get_user_msg(this)
					.getMobile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mobile = (TextUtils.isEmpty(mobile)||mobile.toString().contains("@")) ? ""
				: mobile;
		cmd.put("mobile", mobile);
		cmd.put("template_id", "141243");
		cmd.put("content", "一氧化碳报警器|紧急报警");
		ModeAction modeAction = new ModeAction(dest,
				FastJsonTools.createJsonString(cmd),
				mode_desc);
		if (!TextUtils.isEmpty(mobile)) {
			actionList.add(modeAction);
		}

		// ////////////////////// add linkage///////////////////////
		int operate = 0;
		int modeId = 0;
		int linkageId = 0;
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		String method = "=";

		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("help", "true");
		LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(
				dataMap);
		LinkageConditionElement element = new LinkageConditionElement(
				commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(),
				9);
		LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(
				element);
		List<Object> conditionArgs = new ArrayList<Object>();
		conditionArgs.add(self);
		conditionArgs.add(data);

		String temp_id = "HELP";
		// The HELP desc carries the mobile, matching select_str5 plus after1 in read_link_list.
		String linkageFlag = "anonymity_linkage:"
				+ commEpCtrl.getSummary().getEpId() + ":" + temp_id + ":"
				+ commEpCtrl.getAppId() + ":" + mobile + ":" + alias;
		LinkageCondition condition = new LinkageCondition(method, linkageName,
				conditionArgs);
		linkageConditions.add(condition);
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons,
				LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);

		// Created through createLinkageUtil, whose listener stores nothing for this name; call_id
		// is set only on the next list read.
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
				operate, modeId, linkageId, linkageFlag, linkageConditions, "");
	}

	/**
	 * 设备维护联动
	 * */
	protected void create_maintain_linkage(){
		String linkageName = "一氧化碳警报维护提醒";
		String desc = "hw_co_anonymity_mode";
		String[] linkagetip = new String[] { "MAINTAIN" };

		int[] link_Ids = { 3 };
		String[] methods = { "=" };
		Object[] methodcode = { true };
		String[] dpstring = new String[] { "maintain" };
		String[] errorStrings = new String[] { "设备累积工作时间到阈值，接收维护提醒通知。" };

		// The parallel arrays hold one entry each: data point 3, method "=", value true, key
		// "maintain" and the notice text; the title text supplies the device name.
		CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip,
				title.getText().toString(), link_Ids, methods, methodcode,
				dpstring, errorStrings, commEpCtrl, pushLinkageUtil);
	}
	
	/**
	 * 故障联动创建
	 * */
	protected void create_error_linkage(){
		String linkageName = "一氧化碳警报故障提醒";
		String desc = "hw_co_anonymity_mode";
		String[] linkagetip = new String[] { "ERROR" };

		// Fault rule: data point 8 equal to "1", created through pushLinkageUtil like the
		// maintenance rule.
		int[] link_Ids = { 8 };
		String[] methods = { "=" };
		Object[] methodcode = { "1" };
		String[] dpstring = new String[] { "error" };
		String[] errorStrings = new String[] { "发生故障，请及时检查。" };

		CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip,
				title.getText().toString(), link_Ids, methods, methodcode,
				dpstring, errorStrings, commEpCtrl, pushLinkageUtil);
	}

	/**
	 * Long-press progress from 0 to 100; 0 also means no press is in progress, which onTouch
	 * checks before starting the timer.
	 */
	private int pro = 0;
	/**
	 * Shared command map, replaced before each sendCmd by the tick handler and send_curtime.
	 */
	Map<String, Object> cmd = null;
	boolean isClickable = true;
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();

			break;
		case R.id.timing_layout:
			Intent intent = new Intent(this, GasAlarmLinkagesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.set:
			Intent intent1 = new Intent(this, GasAlarmSetActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("commepctrl", commEpCtrl);
			intent1.putExtras(bundle1);
			// Request code 2 pairs with the rename result handled in onActivityResult.
			startActivityForResult(intent1, 2);

			break;

		}

	}

	String device_off_line = "抱歉，设备离线";
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		
		if (arg0.getId() == bottom_layout.getId()) {
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				System.out.println("按下 ------- >");
				// Starting only when pro is 0 keeps repeated DOWN events from launching a second
				// tick loop.
				if (pro == 0) {
					mHandler.sendEmptyMessage(0);
					isClickable = false;
				}
				
			} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
				System.out.println("松开 ------- >");
				// Releasing before the bar fills cancels pending ticks and resets progress, so the
				// valve command is sent only for a full uninterrupted press.
				isClickable = true;
				pro = 0;
				progressBar.setProgress(pro);
				mHandler.removeMessages(0);
			}

		}

		// Returning true consumes every touch on the bar, so its later events, ACTION_UP included,
		// keep coming to this listener.
		return true;
	}

}
