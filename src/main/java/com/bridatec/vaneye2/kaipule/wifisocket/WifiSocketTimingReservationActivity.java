/*
 * Schedules a switch on or off command for one socket endpoint, either at a chosen clock time with
 * optional weekday repetition or after a countdown, and saves it as a linkage. init reads the
 * endpoint, any existing schedule and linkage and mode ids from the intent, then fills the two
 * wheels. onClick takes clicks from the activity's own views and from the popups, which are built
 * with this activity passed in. Shared state is the weeks set, the TimeParamBean, the wheel values
 * and the timing/countdown flag. Each of save and delete ends with result code 3 and finish once
 * the server call succeeds.
 */
package com.bridatec.vaneye2.kaipule.wifisocket;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeActionDest;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.kaipule.wifisocket.adapters.ACSelectDefineRepetitionAdapter;
import com.bridatec.vaneye2.kaipule.wifisocket.adapters.ACSelectTaskAdapter;
import com.bridatec.vaneye2.kaipule.wifisocket.widget.WifiSocketDefineRepetitionPopupWindow;
import com.bridatec.vaneye2.kaipule.wifisocket.widget.WifiSocketRepetitionPopupWindow;
import com.bridatec.vaneye2.kaipule.wifisocket.widget.WifiSocketTaskPopupWindow;
import com.bridatec.vaneye2.kaipule.wifisocket.widget.WifiSocketTimeSetCancelPopupWindow;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.strategy.TimerLinkageUtils_old;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * wifi插座定时预约
 */
public class WifiSocketTimingReservationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Endpoint from the "commepctrl" extra; create_or_modify_linkage reads its app id, endpoint id
	 * and endpoint type.
	 */
	private CommEpCtrl commEpCtrl;
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.submit)
	TextView submit;

	@ViewInject(R.id.repetition_layout)
	LinearLayout repetition_layout;
	@ViewInject(R.id.repetition_content)
	TextView repetition_content;
	WifiSocketRepetitionPopupWindow repetitionPopupWindow;
	WifiSocketDefineRepetitionPopupWindow drRepetitionPopupWindow;
	/**
	 * Days picked for repetition. Days 2 to 6 count as the workday set, and days 1 and 7 are left
	 * out of it.
	 */
	private Set<Integer> weeks = new HashSet<Integer>();
	/**
	 * Last values reported by the hour and minute wheels; onClick reads them on submit and when
	 * switching modes.
	 */
	private int label_hour;
	private int label_min;
	/**
	 * Schedule being edited. It comes from the "timeBean" extra when editing, or is a new bean
	 * otherwise, and submit fills its date and time.
	 */
	private TimeParamBean timeParamBean;

	@ViewInject(R.id.task_layout)
	LinearLayout task_layout;
	@ViewInject(R.id.task_content)
	TextView task_content;
	WifiSocketTaskPopupWindow taskPopupWindow;
	ListView task_listview;

	@ViewInject(R.id.wifi_socket_statue)
	ImageView wifi_socket_statue;
	@ViewInject(R.id.timing_btn)
	RadioButton timing_btn;
	@ViewInject(R.id.count_down_btn)
	RadioButton count_down_btn;

	@ViewInject(R.id.hour)
	CycleWheelView hour;
	@ViewInject(R.id.minute)
	CycleWheelView minute;
	@ViewInject(R.id.hour_txt)
	TextView hour_txt;

	WifiSocketTimeSetCancelPopupWindow wifiSocketTimeSetCancelPopupWindow;
	ACSelectTaskAdapter adapter;
	ACSelectTaskAdapter.ALSelectTaskCallBack taskCallBack;

	CreateLinkageUtil createLinkageUtil;

	/**
	 * Both default to 0 when the intent lacks them; a linkage_id of 0 selects the create path in
	 * create_or_modify_linkage.
	 */
	private int mode_id;
	private int linkage_id;

	/**
	 * Datapoint id placed in the ModeActionDest of the switch command.
	 */
	private final int DP_SWITCH_ID = 1;
	/**
	 * Command key for most endpoints; the CHAZUO_STEVE_WIFI_EPTYPE type uses "sw" instead.
	 */
	private final String CMD_SWITCH_KEY = "Relay_Switch";

	/**
	 * Wheel values kept for the mode that is not shown, so each mode keeps its own pick when
	 * toggled. The countdown starts at 0 hours 1 minute, and the timing pair starts at 0 until the
	 * first switch.
	 */
	private int count_down_hour = 0;
	private int count_down_min = 1;
	private int timing_hour;
	private int timing_min;

	/**
	 * True for clock-time scheduling, false for countdown; it selects the submit branch and the
	 * ":timing" or ":delayTime" flag suffix.
	 */
	private boolean is_timming_checked = true;

	/**
	 * Choices for the task popup, refilled with the two entries each time it opens; the adapter
	 * callback indexes into it.
	 */
	List<String> tasks = new ArrayList<String>();

	/**
	 * Label of the chosen task; create_or_modify_linkage compares the task text against these
	 * labels.
	 */
	String task_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_socket_timing_reservation);
		// Views must be injected before init, since init and add_listener use the annotated
		// fields.
		ViewUtils.inject(this);
		init();
		add_listener();
	}

	private void add_listener() {
		back.setOnClickListener(this);
		repetition_layout.setOnClickListener(this);
		bottom_layout.setOnClickListener(this);
		task_layout.setOnClickListener(this);
		submit.setOnClickListener(this);
		timing_btn.setOnClickListener(this);
		count_down_btn.setOnClickListener(this);
	}

	/**
	 * The order here matters: the wheels are first set to the current time, and then, when
	 * editing, set again to the stored schedule. The selection listeners keep label_hour and
	 * label_min in step with the wheels.
	 */
	private void init() {
		createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {

			@Override
			public void onSuccessChangeComplete(int linkageId, String msg, String type) {
				// On success the screen returns result code 3 to its caller; on failure it stays
				// open and shows the message.
				dismissLoadingDialog();
				Intent intent = getIntent();
				setResult(3, intent);
				finish();
			}

			@Override
			public void onFailedComplete(int linkageId, String msg) {
				dismissLoadingDialog();
				toastShow(msg);
			}
		}, this);
		timing_btn.setChecked(true);

		timeParamBean = (TimeParamBean) getIntent().getSerializableExtra("timeBean");
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		linkage_id = getIntent().getIntExtra("linkage_id", 0);
		mode_id = getIntent().getIntExtra("mode_id", 0);

		task_name = getIntent().getStringExtra("task_name");
		// A non-blank task_name extra overrides the layout text, and task_name is then re-read
		// from the view either way.
		if (task_name != null && !"".equals(task_name)) {
			task_content.setText(task_name);
		}
		task_name = task_content.getText().toString().trim();
		String cur = ConstructTimeConditionUtil.get_today_date("HH:mm");
		// "HH:mm" splits into hour and minute, so cur_hms[0] and cur_hms[1] start the wheels at
		// the current time.
		String[] cur_hms = cur.split(":");
		ConstructTimeConditionUtil.init_CycleWheelView(hour, 0);
		hour.setSelection(Integer.valueOf(cur_hms[0]));
		hour.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {
				label_hour = Integer.valueOf(label);
			}
		});

		ConstructTimeConditionUtil.init_CycleWheelView(minute, 1);
		minute.setSelection(Integer.valueOf(cur_hms[1]));
		minute.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {
				label_min = Integer.valueOf(label);
			}
		});

		// A passed-in schedule means editing, so the delete area is shown; without one it is
		// hidden and a blank bean is used.
		if (timeParamBean != null) {//设置
			bottom_layout.setVisibility(View.VISIBLE);
			weeks = new HashSet<Integer>(timeParamBean.getWeeks());
			// Reservation type 0 is "only once". Otherwise the label is "workday" for exactly days
			// 2 to 6, "every day" for all 7, and a list of days from get_content_by_weeks in any
			// other case.
			if (timeParamBean.getResevationType() == 0) {
				repetition_content.setText("只执行一次");
			} else {
				if (weeks.size() == 5 && !weeks.contains(1) && !weeks.contains(7)) {
					repetition_content.setText("工作日");
				} else if (weeks.size() == 7) {
					repetition_content.setText("每天");
				} else
					repetition_content.setText(ConstructTimeConditionUtil.get_content_by_weeks(timeParamBean.getWeeks()));
			}
			// is_timming_checked is still at its initial true here, so the stored start hour and
			// minute are shown.
			if (is_timming_checked) {
				timing_btn.setChecked(true);
				hour.setSelection(timeParamBean.getStartHour());
				minute.setSelection(timeParamBean.getStartMinute());
			} else {
				count_down_btn.setChecked(true);
				hour.setSelection(TimerLinkageUtils_old.getHours(timeParamBean.getDelayTime()));
				minute.setSelection(TimerLinkageUtils_old.getMinutes(timeParamBean.getDelayTime()));
			}
		} else { // 预约
			bottom_layout.setVisibility(View.INVISIBLE);
			timeParamBean = new TimeParamBean();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bottom_layout:
				deleteLinkage(linkage_id);
				break;
			case R.id.back:
				// Back opens the time-set cancel popup instead of finishing at once.
				showTSCRepetitionPouupWidow();
				break;
			// The repetition0 to repetition3 and dr_* ids belong to the popups, which deliver
			// their clicks to this method.
			case R.id.repetition0:
				timeParamBean.setResevationType(0);
				weeks.clear();
				timeParamBean.setWeeks(weeks);
				repetition_content.setText("只执行一次");
				dismissRepetitionPouupWidow();
				break;
			case R.id.repetition1:
				timeParamBean.setResevationType(1);
				weeks.clear();
				// Adds 2 through 6, the same five-day set that the workday check in init and
				// dr_confirm recognises.
				for (int i = 2; i < 7; i++) {
					weeks.add(i);
				}
				timeParamBean.setWeeks(weeks);
				repetition_content.setText("工作日");
				dismissRepetitionPouupWidow();
				break;
			case R.id.repetition2:
				timeParamBean.setResevationType(1);
				// Adding 1 to 7 into a set fills it to all seven days whatever it held before.
				for (int i = 1; i < 8; i++) {
					weeks.add(i);
				}
				timeParamBean.setWeeks(weeks);
				repetition_content.setText("每天");
				dismissRepetitionPouupWidow();
				break;
			case R.id.repetition3:
				// The custom choice closes the preset popup and opens the day-picker popup.
				dismissRepetitionPouupWidow();
				showDRRepetitionPouupWidow();
				break;
			case R.id.dr_cancel:
				dismissdrRepetitionPopupWindow();
				break;
			// Applies the day picker's edits. An empty set falls back to type 0 and "only once";
			// any other set gets type 1 and the same labels that init uses.
			case R.id.dr_confirm:
				dismissdrRepetitionPopupWindow();
				String content;
				if (weeks.size() == 0) {
					timeParamBean.setResevationType(0);
					content = "只执行一次";
				} else {
					if (weeks.size() == 5 && !weeks.contains(1) && !weeks.contains(7)) { //工作日
						content = "工作日";
						timeParamBean.setResevationType(1);
					} else if (weeks.size() == 7) {//每天
						content = "每天";
						timeParamBean.setResevationType(1);
					} else {
						content = ConstructTimeConditionUtil.get_content_by_weeks(weeks);
						timeParamBean.setResevationType(1);
					}
				}
				repetition_content.setText(content);
				timeParamBean.setWeeks(weeks);
				break;
			case R.id.submit:
				// Captures today's date and the current time once, so the whole schedule is built
				// from a single moment.
				String cur_ = ConstructTimeConditionUtil.get_today_date("HH:mm");
				String[] cts = cur_.split(":");
				String y_m_d = ConstructTimeConditionUtil.get_today_date("yyyy-MM-dd");
				if (is_timming_checked) {//定时
					// label_hour and label_min are set by the wheel selection callbacks, which
					// also report each setSelection, so they hold what the wheels show.
					timeParamBean.setStartHour(label_hour);
					timeParamBean.setStartMinute(label_min);
					// Only a one-shot schedule gets a specific date. When time_compare returns
					// false for the current time against the start, the date moves one day
					// forward. A ParseException leaves today's date in place.
					if ("只执行一次".equals(repetition_content.getText().toString().trim())) {
						if (!ConstructTimeConditionUtil.time_compare(Integer.valueOf(cts[0]), Integer.valueOf(cts[1]), timeParamBean.getStartHour(), timeParamBean.getStartMinute())) {
							try {
								y_m_d = ConstructTimeConditionUtil.get_pre_or_after_date(y_m_d, 1);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				} else { //倒计时
					// The countdown is added to the current time with carry. For example, at 23:50
					// with 0 h 15 min, min becomes 65, so it is set to 5 and hour to 24; hour then
					// wraps to 0 and the date moves to the next day, giving 00:05.
					int hour = Integer.valueOf(cts[0]) + label_hour;
					int min = Integer.valueOf(cts[1]) + label_min;
					if (min > 59) {
						min = min - 60;
						hour = hour + 1;
					}
					if (hour > 23) {
						hour = hour - 24;
						try {
							y_m_d = ConstructTimeConditionUtil.get_pre_or_after_date(y_m_d, 1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					timeParamBean.setStartHour(hour);
					timeParamBean.setStartMinute(min);

					// The delay is stored in seconds, computed from the resulting hour and minute.
					timeParamBean.setDelayTime(hour * 60 * 60 + min * 60);
				}
				// "yyyy-MM-dd" splits into year, month and day in that order.
				String[] ymds = y_m_d.split("-");
				timeParamBean.setYear(Integer.valueOf(ymds[0]));
				timeParamBean.setMonth(Integer.valueOf(ymds[1]));
				timeParamBean.setDay(Integer.valueOf(ymds[2]));
				create_or_modify_linkage();
				break;
			case R.id.repetition_layout:
				showRepetitionPouupWidow();
				break;
			case R.id.task_layout:
				showTaskPouupWidow();
				break;
			case R.id.timing_btn:
				repetition_layout.setVisibility(View.VISIBLE);
				wifi_socket_statue.setImageResource(R.drawable.wifi_socket_timing);
				// Toggling to timing saves the current wheel values as the countdown pair and
				// restores the saved timing pair. The guard keeps a repeated tap on the same
				// button from overwriting the saved values.
				if (!is_timming_checked) {
					is_timming_checked = true;
					count_down_hour = label_hour;
					count_down_min = label_min;
					hour.setSelection(timing_hour);
					minute.setSelection(timing_min);
					hour_txt.setText("时");
				}
				break;
			case R.id.count_down_btn:
				// Repetition applies only to timing, so its row is hidden in countdown mode.
				repetition_layout.setVisibility(View.GONE);
				wifi_socket_statue.setImageResource(R.drawable.wifi_socket_count_down);
				if (is_timming_checked) {
					is_timming_checked = false;
					timing_hour = label_hour;
					timing_min = label_min;
					hour.setSelection(count_down_hour);
					minute.setSelection(count_down_min);
					hour_txt.setText("小时");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Builds one switch action and one time condition and hands them to CreateLinkageUtil; the
	 * reply arrives in the listener set up in init.
	 */
	private void create_or_modify_linkage() {

		showLoadingDialog();

		String desc = "anonymity_mode_wifi_socket";
		String mode_desc = "anonymity_mode";
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		Map<String, Object> cmd = new HashMap<String, Object>();
		String cmd_key = CMD_SWITCH_KEY;
		if (commEpCtrl.getSummary().getEpType() == EpConstants.CHAZUO_STEVE_WIFI_EPTYPE) {
			cmd_key = "sw";
		}
		// When the task text matches neither label, cmd stays empty and the action carries an
		// empty JSON object.
		if ("打开".equals(task_content.getText().toString().trim())) {
			cmd.put(cmd_key, true);
		} else if ("关闭".equals(task_content.getText().toString().trim())) {
			cmd.put(cmd_key, false);
		}
		ModeActionDest dest = new ModeActionDest(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), DP_SWITCH_ID);
		ModeAction modeAction = new ModeAction(dest, FastJsonTools.createJsonString(cmd), mode_desc);
		actionList.add(modeAction);
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();

		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();

		String temp_id = "powertrue";
		if ("打开".equals(task_content.getText().toString().trim())) {
			temp_id = "powertrue";
		} else if ("关闭".equals(task_content.getText().toString().trim())) {
			temp_id = "powerfalse";
		}
		if (is_timming_checked) {
			temp_id += ":timing";
		} else {
			temp_id += ":delayTime";
		}
		// The flag has the form "anonymity_linkage:<epId>:powertrue:timing#<time desc>", with
		// powerfalse for off and delayTime for countdown.
		String linkageFlag = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":" + temp_id + "#"
				+ ConstructTimeConditionUtil.construct_time_desc(timeParamBean);
		LinkageCondition timeCondition = ConstructTimeConditionUtil.construct_time_condition(this, timeParamBean);
		linkageConditions.add(timeCondition);
		// The JSON round trip replaces the list's contents with freshly parsed LinkageCondition
		// objects.
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		// The fourth argument is 0 when no linkage id came with the intent and 1 otherwise.
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts, linkage_id == 0 ? 0 : 1, mode_id, linkage_id, linkageFlag, linkageConditions, null);
	}

	/**
	 * Built once and then reused, because nothing clears this popup field.
	 */
	private void showTSCRepetitionPouupWidow() {
		if (null == wifiSocketTimeSetCancelPopupWindow) {
			wifiSocketTimeSetCancelPopupWindow = new WifiSocketTimeSetCancelPopupWindow(this, this);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				wifiSocketTimeSetCancelPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void showDRRepetitionPouupWidow() {
		// The picker works on a copy of the bean's days, and dr_confirm later writes that copy
		// back. The callback adds or removes the tapped position through the weeks field.
		weeks = new HashSet<Integer>(timeParamBean.getWeeks());
		if (null == drRepetitionPopupWindow) {
			drRepetitionPopupWindow = new WifiSocketDefineRepetitionPopupWindow(this, this, new ACSelectDefineRepetitionAdapter.ALSelectDRCallBack() {
				@Override
				public void callBack(int position, boolean isCheck) {
					if (isCheck) {
						weeks.add(position);
					} else {
						if (weeks.contains(position)) {
							weeks.remove(position);
						}
					}
				}
			}, weeks);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				drRepetitionPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * Clearing the field means the next show builds a new picker bound to the current weeks set.
	 */
	private void dismissdrRepetitionPopupWindow() {
		if (drRepetitionPopupWindow != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					drRepetitionPopupWindow.dismiss();
					drRepetitionPopupWindow = null;
				}
			});

		}
	}

	/**
	 * The popup receives the current repetition label when it is built. Since dismissal clears the
	 * field, each opening is built with the label of that moment.
	 */
	private void showRepetitionPouupWidow() {
		if (null == repetitionPopupWindow) {
			repetitionPopupWindow = new WifiSocketRepetitionPopupWindow(this, this, repetition_content.getText().toString().trim());
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				repetitionPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void dismissRepetitionPouupWidow() {
		if (repetitionPopupWindow != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					repetitionPopupWindow.dismiss();
					repetitionPopupWindow = null;
				}
			});

		}
	}

	/**
	 * The popup and its callback are rebuilt after every dismissal; the list and adapter are
	 * refilled on each call so the current task is passed in.
	 */
	private void showTaskPouupWidow() {
		if (null == taskPopupWindow) {
			taskPopupWindow = new WifiSocketTaskPopupWindow(this, this);
			task_listview = (ListView) taskPopupWindow.getView().findViewById(R.id.task_listview);
			taskCallBack = new ACSelectTaskAdapter.ALSelectTaskCallBack() {
				@Override
				public void callBack(int position, boolean isCheck) {
					// The position indexes tasks, so 0 is on and 1 is off; the text is set on the
					// UI thread after the popup closes.
					task_name = tasks.get(position).toString().trim();
					dismissTaskPouupWidow();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							task_content.setText(task_name);
						}
					});
				}
			};
		}
		tasks.clear();
		tasks.add("打开");
		tasks.add("关闭");
		adapter = new ACSelectTaskAdapter(this, tasks, task_content.getText().toString().trim(), taskCallBack);
		task_listview.setAdapter(adapter);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				taskPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void dismissTaskPouupWidow() {
		if (taskPopupWindow != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					taskPopupWindow.dismiss();
					taskPopupWindow = null;
				}
			});

		}
	}

	/**
	 * Deletes the linkage with the given id on the server using the session token. Both failure
	 * paths show the same retry message.
	 */
	private void deleteLinkage(final int ruleId) {
		showLoadingDialog();
		List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
		linkageIdList.add(new LinkageId(ruleId));
		new LinkageListDeleteRequest(getToken(), linkageIdList, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String status, String msg) {
				dismissLoadingDialog();
				toastShow("删除失败，请重试");
			}

			@Override
			public void onRequestException(ApiException exception) {
				dismissLoadingDialog();
				toastShow("删除失败，请重试");
			}

			@Override
			public void onLinkageListDeleteSuccess() {
				dismissLoadingDialog();
				// The deleted id is also dropped from the local LinkageUserconfig store before the
				// screen returns result code 3.
				LinkageUserconfig.getInstance().removeLinkage(ruleId);
				Intent intent = getIntent();
				setResult(3, intent);
				finish();
			}
		}).build();
	}
}
