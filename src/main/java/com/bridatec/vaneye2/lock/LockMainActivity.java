/*
 * Shows one smart-lock device and keeps its three alert linkages on the server in step with the
 * signed-in account. onCreate installs the data-change listener first, then injects the views,
 * reads the CommEpCtrl extra in init, and only then starts read_link_list, so the linkage
 * callbacks find commEpCtrl, alias and createLinkageUtil set. read_link_list matches linkages by
 * description strings built from ep id, event name, app id, mobile and alias. It deletes
 * mismatched linkages and creates missing ones through create_warning_linkage and
 * create_hujiao_linkage. Data-point updates from the base class reach updateView, which stamps the
 * shared timeLog used by the title click.
 */
package com.bridatec.vaneye2.lock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.gasalarm.GasAlarmSetActivity;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.UtilCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能锁
 * 
 */
public class LockMainActivity extends CommonControlActivity implements View.OnClickListener, View.OnTouchListener {

	@ViewInject(R.id.back)
	ImageView back;

	@ViewInject(R.id.set)
	ImageView set;

	@ViewInject(R.id.listView)
	PullToRefreshListView listView;

	@ViewInject(R.id.title_layout)
	View title_layout;

	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.content_layout)
	View content_layout;

	@ViewInject(R.id.warn_layout)
	View warn_layout;


	@ViewInject(R.id.times_value)
	TextView times_value;

	@ViewInject(R.id.progressBar)
	ProgressBar progressBar;

	@ViewInject(R.id.timing_layout)
	View timing_layout;

	@ViewInject(R.id.warning_btn)
	ToggleButton warning_btn;


	@ViewInject(R.id.lock_history_layout)
	View lock_history_layout;

	@ViewInject(R.id.warn_history_layout)
	View warn_history_layout;

	@ViewInject(R.id.lock_history_image)
	ImageView lock_history_image;

	@ViewInject(R.id.warn_history_image)
	ImageView warn_history_image;

	@ViewInject(R.id.bottom_layout)
	View bottom_layout;
	
	@ViewInject(R.id.warn_text)
	TextView warn_text;
	
	@ViewInject(R.id.warn_name)
	TextView warn_name;
	
	int times = 0;
	int warning = 0;
	boolean maintain = false;
	boolean swi = false;

	int seat_tem = -1;
	/**
	 * True only when the endpoint and its gateway both report online. A gateway with no known
	 * status counts as offline. It is computed once in init.
	 */
	boolean isOnline = false;

	/**
	 * Door-open and low-battery linkages whose description exactly matches this device and
	 * account. The list is cleared at the start of each successful list response.
	 */
	private List<LinkageSummary> linkageSummaries = new ArrayList<>();
	/**
	 * Rule id of the exactly matching shackle-alarm linkage. The value 0 means none was found, and
	 * create_hujiao_linkage then runs.
	 */
	private int call_id = 0;
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	private LockMessageAdapter adapter;
	private int time_query = 60 * 1000;

	private CreateLinkageUtil createLinkageUtil;
	private CommEpCtrl commEpCtrl;
	private Handler mHandler;
	/**
	 * Display name set in init, falling back to the ep id when empty. It is also the last segment
	 * of every linkage flag built by the create methods.
	 */
	String alias;
	String factorytime = "";
	Map<String, Object> cmd = null;
	int anim_count = 0;
	String device_off_line = "抱歉，设备离线";

	 /**
	  * The order matters: notifyListener must exist before anything can notify it, views must be
	  * injected before init sets the title and adapter, and init must fill commEpCtrl before the
	  * linkage request and its callbacks use it.
	  */
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 initDataChangeListener();
	 setContentView(R.layout.lock);
	 ViewUtils.inject(this);
	 init();
	 read_link_list();
	 add_listener();
	 notifyDataChange();
	 query_ep_status();
	 }

	/**
	 * Fetches all linkages for the account token; build() sends the request. On a failure code,
	 * the loading dialog is dismissed only when TokenExpired does not treat the code as an expired
	 * token.
	 */
	private void read_link_list() {
		new LinkageListRequest(AccountSP.getInstance(this).getToken(), new LinkageListRequest.onLinkageListRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				if (!TokenExpired.isUserTokenExpired(LockMainActivity.this, code)) {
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
				linkageSummaries.clear();
				for (LinkageSummary linkageSummary : linkageList) {
					// 判断设备的联动的id是否是一样的,获取后面的联动id
					String mobile = "";
					try {
						UserMessage userMessage = AccountSP.getInstance(LockMainActivity.this).get_user_msg(LockMainActivity.this);
						mobile = userMessage.getMobile();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (TextUtils.isEmpty(mobile) || mobile.toString().contains("@")) {
						mobile = "";
					}
					// This local alias shadows the field. An empty or null alias falls back to the
					// ep id here, as in init.
					String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
					if (TextUtils.isEmpty(alias)) {
						alias = commEpCtrl.getSummary().getEpId();
					}

					// Example: app id A1, ep id E1, empty mobile, alias Door gives the expected
					// door-open description "anonymity_linkage:E1:DOOR_OPEN:A1::Door". A
					// description with that prefix but any other suffix, such as an old alias or
					// another account's mobile, is deleted.
					String after = ":" + commEpCtrl.getAppId() + ":" + mobile + ":" + alias;
					String select_str1 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":DOOR_OPEN";
					String select_str2 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":LOW_BATTERY";
					String select_str3 = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":SHACKLE_ALARM";

					// The single | evaluates both sides, but the boolean result is the same as
					// with ||.
					if (linkageSummary.getDesc().contains(select_str1) | linkageSummary.getDesc().contains(select_str2)) {
						if (linkageSummary.getDesc().equals(select_str1 + after) | linkageSummary.getDesc().equals(select_str2 + after)) {
							linkageSummaries.add(linkageSummary);
						} else {
							// 需要删除的
							CommonLinkageUtils.deleteLinkage(LockMainActivity.this, linkageSummary.getRule_id());
						}
					}
					if (linkageSummary.getDesc().contains(select_str3)) {
						if (linkageSummary.getDesc().equals(select_str3 + after)) {
							call_id = linkageSummary.getRule_id();
						} else {
							// 需要删除的
							CommonLinkageUtils.deleteLinkage(LockMainActivity.this, linkageSummary.getRule_id());
						}
					}
				}

				// Unless exactly two linkages were kept, every kept one is deleted and both are
				// created again with levels 0 and 1. Example: only door-open matched, so the size
				// is 1; it is deleted, then door-open and low-battery are created.
				if (linkageSummaries.size() != 2) {
					// 删除
					System.out.println("delete linkage ------- > ");
					for (LinkageSummary linkageSummary : linkageSummaries) {
						CommonLinkageUtils.deleteLinkage(LockMainActivity.this, linkageSummary.getRule_id());
					}
					// 添加
					for (int i = 0; i <= 1; i++) {
						create_warning_linkage(i);
					}
				}

				// 添加
				if (call_id == 0) {
					create_hujiao_linkage();
				}
			}
		}).build();
	}

	/**
	 * Level 0 builds the door-open linkage on data point 1 with key DoorOpen. Level 1 builds the
	 * low-battery linkage on data point 3 with key LowBattery. The action list stays empty, so the
	 * linkage only raises the push alert.
	 */
	protected void create_warning_linkage(int level) {
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();

		// The alert text names the device by the alias UtilCollection finds for the lower-cased ep
		// id. It then says "门开了" for level 0 and "低电量" for any other level.
		ModeAlert alert = new ModeAlert(2, "您的" + UtilCollection.getEpAliasByID(getApplicationContext(), commEpCtrl.getSummary().getEpId().toLowerCase()) + "检测到" + (level == 0 ? "门开了" : "低电量") + "。");
		alert.setSound("default");
		// Extras take the form "appId/epId/epType", for example "A1/E1/lockType".
		String epinfos = commEpCtrl.getAppId() + "/" + commEpCtrl.getSummary().getEpId() + "/" + commEpCtrl.getSummary().getEpType();
		ModeExtras extras = new ModeExtras(epinfos);
		alert.setExtras(extras);
		alerts.add(alert);

		Map<String, Object> cmd = new HashMap<String, Object>();

		String mobile = "";
		try {
			UserMessage userMessage = AccountSP.getInstance(LockMainActivity.this).get_user_msg(LockMainActivity.this);
			mobile = userMessage.getMobile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(mobile) || mobile.toString().contains("@")) {
			mobile = "";
		}
		
		int operate = 0;
		int modeId = 0;
		int linkageId = 0;
		String name = "智能锁";
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		String method = "=";
		List<ModeAction> actions = new ArrayList<ModeAction>();

		LinkageConditionArgsTypeData data;
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (level == 0) {
			dataMap.put("DoorOpen", "");
		} else if (level == 1) {
			dataMap.put("LowBattery", "");
		}
		data = new LinkageConditionArgsTypeData(dataMap);

		int dp = 1;
		if (level == 0) {
			dp = 1;
		} else if (level == 1) {
			dp = 3;
		}
		LinkageConditionElement element = new LinkageConditionElement(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), dp);
		LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(element);

		// The condition pairs a self element, which selects this device's data point, with a data
		// map holding the key to compare, under the "=" method.
		List<Object> conditionArgs = new ArrayList<Object>();
		conditionArgs.add(self);
		conditionArgs.add(data);

		String desc = "anonymity_mode";
		String s = "";
		if (level == 0) {
			s = "DOOR_OPEN";
		} else {
			s = "LOW_BATTERY";
		}
		// This must equal the string read_link_list compares against; if the format changes, every
		// later list response deletes and recreates these linkages.
		String linkageFlag = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":" + s + ":" + commEpCtrl.getAppId() + ":" + mobile + ":" + alias;

		LinkageCondition condition = new LinkageCondition(method, name, conditionArgs);
		linkageConditions.add(condition);

		// Serialising the conditions to JSON and parsing them back replaces the built objects with
		// freshly parsed LinkageCondition beans before they are passed on.
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);

		// Operate, modeId and linkageId are all 0 here. The outcome goes to the listener set in
		// init, whose callbacks do nothing.
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts, operate, modeId, linkageId, linkageFlag, linkageConditions, "");
	}

	protected void start_anim(int position) {
		Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.gas_alarm_scale);
		if (circle_anim != null) {
			switch (position) {
			case 0:

				break;

			default:
				break;
			}

		}
	}

	private void device_lack() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// 离线
				UtilCollection.showAlertPopupWindow(LockMainActivity.this, bottom_layout, commEpCtrl.getSummary().getEpId());
			}
		}, 200);
	}

	private void start_anim() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 200);
	}

	protected void stop_anim() {
	}

	/**
	 * Removes any queued handler messages with what 0, 1 or 2 once the activity is gone.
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
	 * This switches on resultCode, not requestCode. Result 2 carrying an "ep-name" extra renames
	 * the device in the shared summary and the title. The field alias used in linkage flags is
	 * left unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			break;

		case 2:
			if (data != null) {
				commEpCtrl.getSummary().getEpStatus().setAlias(data.getStringExtra("ep-name"));
				title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Data points 1 to 3 are queried on each data-change notification. The last entry, 3, is the
	 * point whose update stamps the UI-update time in updateView.
	 */
	private static final int[] DP_ID = new int[] { 1, 2, 3 };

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
			public void onDpDateUpdate(String epId, int dpId, Map<String, Object> map) {
				updateView(epId, dpId, map);
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> map) {
				updateView(epId, dpId, map);
			}

			@Override
			public void onAnonymityLinkageUPdate() {
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {
			}
		};
	}

	/**
	 * Each timestamp is set only when it is older than the data-complete time, so it is stamped
	 * once per data arrival. Example: data complete at 1000 and parse at 900 gives -100, so the
	 * parse time becomes now; a second update sees a positive difference and leaves it.
	 */
	protected void updateView(String epId, int dpId, Map<String, Object> map) {
		if (timeLog.getData_parse_complete_time() - timeLog.getData_complete_time() < 0) {
			timeLog.setData_parse_complete_time(System.currentTimeMillis());
		}
		System.out.println(dpId + "----" + map);
		if (map != null) {
			switch (dpId) {
			}
		}

		if (map != null && dpId == (DP_ID[DP_ID.length - 1]) && (timeLog.getUi_update_complete_time() - timeLog.getData_complete_time() < 0)) {
			timeLog.setUi_update_complete_time(System.currentTimeMillis());
		}
	}

	private void add_listener() {
		back.setOnClickListener(this);
		title.setOnClickListener(this);
		set.setOnClickListener(this);
		lock_history_layout.setOnClickListener(this);
		warn_history_layout.setOnClickListener(this);
	}

	/**
	 * Builds the shackle-alarm linkage on data point 2 with key ShackleAlarm. It has the same push
	 * alert shape as the warning linkages plus a message action aimed at the account's message
	 * endpoint. Its flag uses SHACKLE_ALARM, matching select_str3 in read_link_list.
	 */
	private void create_hujiao_linkage() {
		String linkageName = "撬锁警报";
		String desc = "lock_anonymity_mode";
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();

		ModeAlert alert = new ModeAlert(2, "您的" + UtilCollection.getEpAliasByID(getApplicationContext(), commEpCtrl.getSummary().getEpId().toLowerCase()) + "检测到撬锁警报，请及时查看");
		alert.setSound("default");
		String epinfos = commEpCtrl.getAppId() + "/" + commEpCtrl.getSummary().getEpId() + "/" + commEpCtrl.getSummary().getEpType();
		ModeExtras extras = new ModeExtras(epinfos);
		alert.setExtras(extras);
		alerts.add(alert);

		// 需要发短信的
		String msg_appid = "YOUR_MSG_APP_ID";
		String msg_epid = "YOUR_MSG_EP_ID";
		try {
			// This local commEpCtrl shadows the field only inside the try block; the condition
			// element below uses the lock's own field again.
			CommEpCtrl commEpCtrl = AccountSP.getInstance(this).get_message_CommEpCtrl(this);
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
			mobile = AccountSP.getInstance(this).get_user_msg(this).getMobile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(mobile) || mobile.toString().contains("@")) {
			mobile = "";
		}
		// 添加手机号
		cmd.put("mobile", mobile);
		cmd.put("template_id", "141243");
		cmd.put("content", "智能锁|" + "撬锁警报");
		ModeAction modeAction = new ModeAction(dest, FastJsonTools.createJsonString(cmd), mode_desc);

		// Without a mobile the action is dropped, so the linkage still gets created but only sends
		// the push alert.
		if(!TextUtils.isEmpty(mobile)){
			actionList.add(modeAction);
		}

		int operate = 0;
		int modeId = 0;
		int linkageId = 0;
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		String method = "=";
		List<ModeAction> actions = new ArrayList<ModeAction>();

		LinkageConditionArgsTypeData data;
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("ShackleAlarm", "");
		data = new LinkageConditionArgsTypeData(dataMap);

		LinkageConditionElement element = new LinkageConditionElement(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), 2);
		LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(element);

		List<Object> conditionArgs = new ArrayList<Object>();
		conditionArgs.add(self);
		conditionArgs.add(data);

		String temp_id = "SHACKLE_ALARM";
		String linkageFlag = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":" + temp_id + ":" + commEpCtrl.getAppId() + ":" + mobile + ":" + alias;

		LinkageCondition condition = new LinkageCondition(method, linkageName, conditionArgs);
		linkageConditions.add(condition);

		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts, operate, modeId, linkageId, linkageFlag, linkageConditions, "");
	}

	/**
	 * Sets up the linkage helper, the handler and the command callback, then reads the device from
	 * the "commepctrl" intent extra. That extra must be present, since its summary is dereferenced
	 * right away.
	 */
	private void init() {
		createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {

			@Override
			public void onSuccessChangeComplete(int linkageId, String msg, String ruid) {
			}

			@Override
			public void onFailedComplete(int linkageId, String msg) {

			}
		}, this);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				default:
					break;
				}
			}
		};

		// A successful command on data point 6 shows a toast. runOnUiThread then posts the text
		// change and the disabling of bottom_layout to the main thread, whichever thread calls
		// success.
		cmdCB = new BaseControlActivity.CmdCallBack() {

			@Override
			public void success(String epId, int dpId, Map<String, Object> map) {
				switch (dpId) {
				case 6:
					toastShow("操作成功");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							warn_text.setText("燃气阀已关闭");
							bottom_layout.setEnabled(false);
						}
					});
					break;

				default:
					break;
				}
			}

			@Override
			public void defail() {

			}
		};

		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		alias= commEpCtrl.getSummary().getEpStatus().getAlias();
		alias =TextUtils.isEmpty(alias)?commEpCtrl.getSummary().getEpId():alias;
		title.setText(alias);

		// getInstance(null) fetches the gateway helper; a null status leaves isOnline false.
		DeviceStatus status = GatewayFunction.getInstance(null).getStatus(commEpCtrl.getAppId());
		isOnline = commEpCtrl.getSummary().getEpStatus().isOnline() && (status != null && status.isOnline());
		adapter = new LockMessageAdapter(this);
		listView.setAdapter(adapter);
	}

	private void setPullToRefreshLable() {
		ILoadingLayout startLoading = listView.getLoadingLayoutProxy(true, false);
		// 下拉刷新
		startLoading.setPullLabel("下拉刷新");
		// 正在刷新
		startLoading.setRefreshingLabel("正在刷新中...");
		// 释放可刷新
		startLoading.setReleaseLabel("释放即可刷新");

		// 拼命加载
		ILoadingLayout endLoading = listView.getLoadingLayoutProxy(false, true);
		// 上拉加载更多
		endLoading.setPullLabel("上拉加载更多");
		// 拼命加载中
		endLoading.setRefreshingLabel("拼命加载中...");
		// 释放可加载更多
		endLoading.setReleaseLabel("释放即可加载更多");
	}

	/**
	 * The title opens the timing log that updateView fills. Settings starts GasAlarmSetActivity
	 * with request code 2 and this device. The two history tabs toggle which indicator image is
	 * visible.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.title:
			UtilCollection.show_time_log(this, timeLog);
			break;
		case R.id.set:
			Intent intent = new Intent(this, GasAlarmSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		case R.id.lock_history_layout:
			lock_history_image.setVisibility(View.VISIBLE);
			warn_history_image.setVisibility(View.INVISIBLE);
			break;
		case R.id.warn_history_layout:
			lock_history_image.setVisibility(View.INVISIBLE);
			warn_history_image.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true, so any touch event delivered here is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
