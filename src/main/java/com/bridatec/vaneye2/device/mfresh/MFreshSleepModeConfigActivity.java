/*
 * Lets the user pick a sleep time and a wake-up time for one device and saves them as three daily
 * scheduled linkages on the server. On start it loads the account's linkage list and keeps each
 * entry whose description holds this device's endpoint id and one of three tags. Those entries
 * fill the three TimeParamBean fields and the two display strings. Picks from the time popup
 * update the same fields, and picking a sleep time also moves the power-on time to one hour
 * earlier. Submit sends three create-or-modify calls through CreateLinkageUtil. A shared counter
 * then decides when the loading dialog closes and whether the activity finishes with result 1.
 */
package com.bridatec.vaneye2.device.mfresh;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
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
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.device.mfresh.widget.MFreshTimeSelectPopupWindow;
import com.bridatec.vaneye2.kaipule.wifisocket.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.TimeBean;
import com.bridatec.vaneye2.utils.TokenExpired;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MFreshSleepModeConfigActivity extends BaseActivity implements  View.OnClickListener {

	@ViewInject(R.id.sleep_mode_back)
	ImageView sleep_mode_back;
	@ViewInject(R.id.sleep_mode_submit)
	ImageView sleep_mode_submit;
	@ViewInject(R.id.wakeup_time_layout)
	RelativeLayout wakeup_time_layout;
	@ViewInject(R.id.wakeup_time_text)
	TextView wakeup_time_text;
	@ViewInject(R.id.sleep_time_layout)
	RelativeLayout  sleep_time_layout;
	@ViewInject(R.id.sleep_time_text)
	TextView sleep_time_text;
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;
	
	/**
	 * Datapoint ids and JSON command keys for the action sent to the device: both power commands
	 * go to datapoint 1 under "power", and the mode command goes to datapoint 4 under "mode".
	 */
	private final int DP_POWER_ID=1;
	private final String CMD_POWER_KEY="power";
	private final int DP_MODE_ID=4;
	private final String CMD_MODE_KEY="mode";
	
    /**
     * Formatted "HH:mm" strings shown on screen; they stay null until a matching linkage is loaded
     * or a time is picked, and display_listview then falls back to fixed defaults.
     */
    private String wakeup_time;
    private String sleep_time;
    
	/**
	 * earlyTimeBean schedules the "sleep_power_true" linkage (power on), sleepTimeBean schedules
	 * "sleep_mode_night" (mode 0), and wakeupTimeBean schedules "sleep_power_false" (power off).
	 */
	private TimeParamBean earlyTimeBean;
	private TimeParamBean wakeupTimeBean;
	private TimeParamBean sleepTimeBean;
	MFreshTimeSelectPopupWindow timeSelectPopupWindow;
	
	CreateLinkageUtil createLinkageUtil;
	private CommEpCtrl commEpCtrl;
	/**
	 * pendingSubmits is set to 3 on each submit and counted down by every callback; submitFailed
	 * stays true for the rest of the batch once any call fails.
	 */
	private int pendingSubmits;
	private boolean submitFailed;

	/**
	 * Synchronized on the activity, like the reset in onClick. It returns true only for the
	 * callback that brings the count to zero: with 3 pending, the calls leave 2, 1 and 0, so only
	 * the third returns true.
	 */
	private synchronized boolean submitDone(boolean failed) {
		if (failed) {
			submitFailed = true;
		}
		pendingSubmits--;
		return pendingSubmits == 0;
	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.mfresh_sleep_mode_activity);
		ViewUtils.inject(this);
		init();
		add_listener();
		read_link_list();
	}
	private void init(){
		// The caller must pass a serializable "commepctrl" extra; its endpoint id and app id are
		// read both when matching loaded linkages and when building every request.
		commEpCtrl=(CommEpCtrl)this.getIntent().getSerializableExtra("commepctrl");
		createLinkageUtil=new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {
			@Override
			public void onSuccessChangeComplete(int code, String key, String msg) {
				// Earlier successes return here so the loading dialog stays up until the last of
				// the three results arrives.
				if (!submitDone(false)) {
					return;
				}
				dismissLoadingDialog();
				// If any call in the batch failed, the activity stays open with its current values
				// instead of returning a result.
				if (submitFailed) {
					return;
				}
	     		Intent data=getIntent();
				setResult(1,data);
				finish();
			}
			@Override
			public void onFailedComplete(int code, String msg) {
				// Each failure toasts its own message and marks the batch as failed; the dialog is
				// dismissed only when this was the last pending result.
				if (submitDone(true)) {
					dismissLoadingDialog();
				}
				toastShow(msg);
			 
			}
		}, this);
		
		// Defaults used when no linkage exists yet: power on at 21:00, sleep mode at 22:00, power
		// off at 8:00. The 21:00 matches the one-hour-earlier rule applied in onTimeSelected.
		earlyTimeBean=new TimeParamBean();
		earlyTimeBean.setStartHour(21);
		earlyTimeBean.setStartMinute(0);
		
		wakeupTimeBean=new TimeParamBean();
		wakeupTimeBean.setStartHour(8);
		wakeupTimeBean.setStartMinute(0);
		
		sleepTimeBean=new TimeParamBean();
		sleepTimeBean.setStartHour(22);
		sleepTimeBean.setStartMinute(0);
	}
	private void add_listener(){
		sleep_mode_back.setOnClickListener(this);
		sleep_time_layout.setOnClickListener(this);
		wakeup_time_layout.setOnClickListener(this);
		sleep_mode_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final int view_id = v.getId();
		switch (view_id) {
		case R.id.sleep_mode_back:
			finish();
			break;
		case R.id.sleep_time_layout:
			// The type argument (0 for sleep, 1 for wake-up) is passed back by the popup and
			// selects which bean onTimeSelected updates.
			showTimePouupWidow(sleepTimeBean.getStartHour(),
					sleepTimeBean.getStartMinute(), 0);
			break;
		case R.id.wakeup_time_layout:
			showTimePouupWidow(wakeupTimeBean.getStartHour(),
					wakeupTimeBean.getStartMinute(), 1);
			break;
		case R.id.sleep_mode_submit:
			synchronized (this) {
				// The counter is reset before any request is sent, so callbacks from this batch
				// always count down from 3.
				pendingSubmits = 3;
				submitFailed = false;
			}
			// When a linkage with this tag was loaded, its rule id and first mode id are passed so
			// it gets modified; otherwise 0 and 0 cause a new one to be created.
			if (sleepSummariesMap.containsKey("sleep_power_true")) {
				LinkageSummary ls = sleepSummariesMap.get("sleep_power_true");
				// All three requests go out together and share one callback, so the screen closes
				// only once all three have completed and none has failed.
				create_or_modify_linkage("sleep_power_true", earlyTimeBean,
						ls.getRule_id(), ls.getModes().get(0).getMode_id());
			} else {
				create_or_modify_linkage("sleep_power_true", earlyTimeBean, 0,
						0);
			}
			if(sleepSummariesMap.containsKey("sleep_mode_night")){
				LinkageSummary ls = sleepSummariesMap.get("sleep_mode_night");
				create_or_modify_linkage("sleep_mode_night", sleepTimeBean,
						ls.getRule_id(), ls.getModes().get(0).getMode_id());
			}else{
				create_or_modify_linkage("sleep_mode_night", sleepTimeBean, 0,
						0);
			}
			if(sleepSummariesMap.containsKey("sleep_power_false")){
				LinkageSummary ls = sleepSummariesMap.get("sleep_power_false");
				create_or_modify_linkage("sleep_power_false", wakeupTimeBean,
						ls.getRule_id(), ls.getModes().get(0).getMode_id());
			}else{
				create_or_modify_linkage("sleep_power_false", wakeupTimeBean, 0,
						0);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Loaded linkages keyed by tag. The map is empty until the list request succeeds, so a submit
	 * before then creates all three as new.
	 */
	private Map<String,LinkageSummary> sleepSummariesMap=new HashMap<String,LinkageSummary>();
	private void read_link_list() {
		showLoadingDialog();
		new LinkageListRequest(
				AccountSP.getInstance(this).getToken(),
				new LinkageListRequest.onLinkageListRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String desc) {
						// The loading dialog is closed here only when the code is not reported as
						// an expired token.
						boolean is_expired= TokenExpired.isUserTokenExpired(MFreshSleepModeConfigActivity.this,code);
						if(!is_expired){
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
						// The map is cleared so a reload drops entries that no longer exist.
						sleepSummariesMap.clear();
						for (LinkageSummary linkageSummary : linkageList) {
							String desc = linkageSummary.getDesc();
							// Matching relies on the description format built in
							// create_or_modify_linkage, "anonymity_linkage:<epId>:<tag>#<time
							// desc>". The part after "#" is the time JSON that is parsed into
							// TimeBean below.
							if (desc.contains(commEpCtrl.getSummary().getEpId())){
								try {
									if (desc.contains("sleep_power_true")) {
										// Only the bean is taken for the power-on linkage; no
										// display string is set because the early time is not
										// shown.
										earlyTimeBean = ConstructTimeConditionUtil
												.get_time_param_bean_by_ls(linkageSummary);
										sleepSummariesMap.put("sleep_power_true", linkageSummary);
									}
									if (desc.contains("sleep_power_false")) {
										wakeupTimeBean = ConstructTimeConditionUtil
												.get_time_param_bean_by_ls(linkageSummary);
										TimeBean timeBean = FastJsonTools
												.createJsonBean(desc.split("#")[1],
														TimeBean.class);
										// The stored hour and minute are joined as "hour:minute"
										// and re-formatted with the "HH:mm" pattern for display.
										wakeup_time = ConstructTimeConditionUtil
												.get_format_date_str("HH:mm", timeBean
														.getHourSingle()
														+ ":"
														+ timeBean.getMinuteSingle(),
														"HH:mm");
										sleepSummariesMap.put("sleep_power_false", linkageSummary);
									}
									if (desc.contains("sleep_mode_night")) {
										sleepTimeBean = ConstructTimeConditionUtil
												.get_time_param_bean_by_ls(linkageSummary);
										TimeBean timeBean = FastJsonTools
												.createJsonBean(desc.split("#")[1],
														TimeBean.class);
										sleep_time = ConstructTimeConditionUtil
												.get_format_date_str("HH:mm", timeBean
														.getHourSingle()
														+ ":"
														+ timeBean.getMinuteSingle(),
														"HH:mm");
										sleepSummariesMap.put("sleep_mode_night", linkageSummary);
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}

						display_listview();
					}
				}).build();
	}

	private void display_listview() {
		// 保证在主线程
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no loaded or picked value, the screen shows the defaults 22:00 and 8:00.
				if(TextUtils.isEmpty(sleep_time)){
					sleep_time_text.setText("22:00");
				}else{
					sleep_time_text.setText(sleep_time);
				}
				if(TextUtils.isEmpty(wakeup_time)){
					wakeup_time_text.setText("8:00");
				}else{
					wakeup_time_text.setText(wakeup_time);
				}
			}
		});
	}
	


	private void create_or_modify_linkage(String temp_id,
			TimeParamBean timeParamBean, int linkage_id, int mode_id) {
		// Days 1 to 7 make the schedule repeat every day of the week; reservation type 1 is set on
		// the same bean before it is turned into a condition.
		Set<Integer> weeks = new HashSet<Integer>();
		for(int i=1;i<8;i++){
			weeks.add(i);
		}
		timeParamBean.setWeeks(weeks);
		timeParamBean.setResevationType(1);
        
		// The dialog is shown once for each of the three calls and closed once, by the last
		// callback.
		showLoadingDialog();
		String desc = "anonymity_mode_mfresh";
		String mode_desc = "anonymity_mode";
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		Map<String, Object> cmd = new HashMap<String, Object>();
		int dp_id=DP_POWER_ID;
		// The tag picks the datapoint and command. For example, "sleep_power_false" gives
		// datapoint 1 with {"power":false}, and "sleep_mode_night" gives datapoint 4 with
		// {"mode":0}.
		if(temp_id=="sleep_power_true"){
			dp_id=DP_POWER_ID;
			cmd.put(CMD_POWER_KEY, true);
		}else if(temp_id=="sleep_power_false"){
			dp_id=DP_POWER_ID;
			cmd.put(CMD_POWER_KEY, false);
		}else if(temp_id=="sleep_mode_night"){
			dp_id=DP_MODE_ID;
			cmd.put(CMD_MODE_KEY, 0);
		}
		ModeActionDest dest = new ModeActionDest(commEpCtrl.getAppId(),
				commEpCtrl.getSummary().getEpId(), dp_id);
		ModeAction modeAction = new ModeAction(dest,
				FastJsonTools.createJsonString(cmd), mode_desc);
		actionList.add(modeAction);
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		// For endpoint "E1" and tag "sleep_mode_night", this gives
		// "anonymity_linkage:E1:sleep_mode_night#" followed by the time description, the same
		// layout read_link_list searches for.
		String linkageFlag = "anonymity_linkage" + ":"
				+ commEpCtrl.getSummary().getEpId() + ":" + temp_id + "#"
				+ ConstructTimeConditionUtil.construct_time_desc(timeParamBean);
		LinkageCondition timeCondition = ConstructTimeConditionUtil
				.construct_time_condition(this, timeParamBean);
		linkageConditions.add(timeCondition);
		// The condition list is serialized to JSON and parsed back, and the parsed objects replace
		// the originals before they are sent.
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools
				.createJsonToListBean(cons, LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		// The flag after alerts is 0 for a new linkage (id 0) and 1 for modifying an existing one.
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts, (linkage_id==0?0:1),
				mode_id, linkage_id, linkageFlag, linkageConditions,null);
	}

	/**
	 * The popup is built once and reused; later opens only reset its start time and type.
	 */
	private void showTimePouupWidow(int sHour, int sMinute, final int type) {
		if (timeSelectPopupWindow == null) {
			timeSelectPopupWindow = new MFreshTimeSelectPopupWindow(this,
					sHour, sMinute, type, new MFreshTimeSelectPopupWindow.MFreshTimeSelectCallBack() {
						@Override
						public void onTimeSelected(int hour, int minute,
								int type) {
							// Today's date is split into year, month and day and stamped on the
							// beans along with the chosen time.
							String now = ConstructTimeConditionUtil
									.get_today_date("yyyy-MM-dd");
							String[] ymds = now.split("-");
							if (type == 0) {
								try {
									sleep_time = ConstructTimeConditionUtil
											.get_format_date_str("HH:mm", hour
													+ ":" + minute, "HH:mm");
								} catch (ParseException e) {
									e.printStackTrace();
								}
                                sleepTimeBean.setStartHour(hour);
                                sleepTimeBean.setStartMinute(minute);
                                sleepTimeBean.setYear(Integer.valueOf(ymds[0]));
                                sleepTimeBean.setMonth(Integer.valueOf(ymds[1]));
                                sleepTimeBean.setDay(Integer.valueOf(ymds[2]));

                                // Power on is set one hour before sleep, wrapping at midnight: a
                                // 0:30 sleep time gives 23:30, and 22:15 gives 21:15.
                                int i=(hour-1)<0?23:(hour-1);
								earlyTimeBean.setStartHour(i);
								earlyTimeBean.setStartMinute(minute);
								earlyTimeBean.setYear(Integer.valueOf(ymds[0]));
								earlyTimeBean.setMonth(Integer.valueOf(ymds[1]));
								earlyTimeBean.setDay(Integer.valueOf(ymds[2]));

							} else {
								try {
									wakeup_time = ConstructTimeConditionUtil
											.get_format_date_str("HH:mm", hour
													+ ":" + minute, "HH:mm");
								} catch (ParseException e) {
									e.printStackTrace();
								}
								wakeupTimeBean.setStartHour(hour);
								wakeupTimeBean.setStartMinute(minute);
								wakeupTimeBean.setYear(Integer.valueOf(ymds[0]));
								wakeupTimeBean.setMonth(Integer.valueOf(ymds[1]));
								wakeupTimeBean.setDay(Integer.valueOf(ymds[2]));
							}
							// Refreshes the two labels from the strings set above.
							display_listview();
						}
					});
		} else {
			timeSelectPopupWindow.setTime(sHour, sMinute, type);
		}
		// The popup is shown on the UI thread, anchored at the bottom centre of bottom_layout.
		runOnUiThread(new Runnable() {
			public void run() {
				timeSelectPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * Dismisses the popup and clears the field, so the next showTimePouupWidow builds a new one.
	 */
	private void dismissRepetitionPouupWidow() {
		if (timeSelectPopupWindow != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					timeSelectPopupWindow.dismiss();
					timeSelectPopupWindow = null;
				}
			});
		}
	}
}
