/*
 * Lets the user pick a time, a repetition and one device command, then saves them as a timed
 * linkage for the endpoint passed in the intent, or deletes an existing one. The hour and minute
 * wheels and the repetition and task popups all write into one shared TimeParamBean and the weeks
 * set. When submit is clicked, onClick fills in the calendar date and calls
 * create_or_modify_linkage, which turns the selected task text into a command. That method then
 * hands the command, a time condition and a flag string to CreateLinkageUtil. Both a successful
 * save and a successful delete end the activity with result code 1.
 */
package com.bridatec.vaneye2.device.mfresh;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MFreshTimingReservationActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.hour)
	CycleWheelView hour;
	@ViewInject(R.id.minute)
	CycleWheelView minute;

	@ViewInject(R.id.repetition_layout)
	LinearLayout repetition_layout;
	@ViewInject(R.id.repetition_content)
	TextView repetition_content;
	@ViewInject(R.id.task_layout)
	LinearLayout task_layout;

	@ViewInject(R.id.task_content)
	TextView task_content;
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;

	@ViewInject(R.id.submit)
	TextView submit;

	/**
	 * Holds the schedule being edited; it comes from the "timeBean" extra when editing and is
	 * created empty otherwise. The wheel listeners and the repetition handlers all write into it.
	 */
	private TimeParamBean timeParamBean;

	WifiSocketTimeSetCancelPopupWindow wifiSocketTimeSetCancelPopupWindow;
	WifiSocketRepetitionPopupWindow repetitionPopupWindow;
	WifiSocketDefineRepetitionPopupWindow drRepetitionPopupWindow;
	WifiSocketTaskPopupWindow taskPopupWindow;
	ListView task_listview;
	ACSelectTaskAdapter adapter;
	ACSelectTaskAdapter.ALSelectTaskCallBack taskCallBack;

	/**
	 * Day numbers 1 to 7 chosen for repeating. This set is handed to timeParamBean with setWeeks,
	 * and the custom-repetition popup callback edits it. A set of size 5 without 1 and 7 is
	 * treated as the workday preset.
	 */
	private Set<Integer> weeks = new HashSet<Integer>();

	CreateLinkageUtil createLinkageUtil;

	private CommEpCtrl commEpCtrl;
	/**
	 * Zero when no "linkage_id" extra is given. A zero value makes create_or_modify_linkage pass 0
	 * as its operation flag instead of 1, and it is the id sent when deleting.
	 */
	private int linkage_id;
	private int mode_id;

    private final int DP_POWER_ID = 1; // 电源
    private final String CMD_POWER_KEY = "power";

	private final int DP_MODE_ID = 4; // 模式
	private final String CMD_MODE_KEY = "mode";

	/**
	 * The order of these entries matters: create_or_modify_linkage maps index 0 and index 7 to the
	 * power data point. It maps indexes 1 to 6 to mode values 5, 4, 0, 1, 2 and 3.
	 */
	private String[] taskNames = { "打开电源", "智能模式", "喷射模式", "夜间模式", "一档", "二档",
			"三档", "关闭电源" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mfresh_timing_reservation);
		// Injection must run before init, because init reads the @ViewInject fields such as
		// task_content and hour.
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

	}

	private void init() {
		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {
					@Override
					public void onSuccessChangeComplete(int mode_id,
							String module, String type) {

						dismissLoadingDialog();

						Intent intent = getIntent();
						setResult(1, intent);

						finish();

					}

					@Override
					public void onFailedComplete(int mode_id, String msg) {
						dismissLoadingDialog();
						toastShow(msg);
					}

				}, this);

		timeParamBean = (TimeParamBean) getIntent().getSerializableExtra(
				"timeBean");
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		linkage_id = getIntent().getIntExtra("linkage_id", 0);
		mode_id = getIntent().getIntExtra("mode_id", 0);
		// A non-empty extra replaces the task label. Otherwise task_name falls back to whatever
		// text the layout already shows.
		task_name = getIntent().getStringExtra("task_name");

		if (task_name != null && !"".equals(task_name)) {
			task_content.setText(task_name);
		}
		task_name = task_content.getText().toString().trim();

		// The wheels are first set to the current time. When an existing schedule is passed in,
		// the block below then moves them to its saved hour and minute.
		String[] cur_hms = ConstructTimeConditionUtil.get_today_date("HH:mm")
				.split(":");

		ConstructTimeConditionUtil.init_CycleWheelView(hour, 0);
		hour.setSelection((Integer.valueOf(cur_hms[0])));
		hour.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String label) {
				// The listener reads the timeParamBean field each time it fires. It therefore
				// writes into the new bean created below when no "timeBean" extra is given.
				timeParamBean.setStartHour(Integer.valueOf(label));
			}
		});

		ConstructTimeConditionUtil.init_CycleWheelView(minute, 1);
		minute.setSelection(Integer.valueOf(cur_hms[1]));
		minute.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String label) {
				timeParamBean.setStartMinute(Integer.valueOf(label));
			}
		});

		// A non-null bean means an existing reservation. Only then is the delete area shown, and
		// the repetition label is rebuilt from the saved type and weeks.
		if (timeParamBean != null) {
			bottom_layout.setVisibility(View.VISIBLE);
			weeks = new HashSet<Integer>(timeParamBean.getWeeks());
			if (timeParamBean.getResevationType() == 0) {
				repetition_content.setText("只执行一次");
			} else {
				// With five days and neither 1 nor 7, the set must be exactly {2,3,4,5,6}, so the
				// workday label is shown.
				if (weeks.size() == 5 && !(weeks.contains(1))
						&& !(weeks.contains(7))) {
					repetition_content.setText("工作日");
				} else if (weeks.size() == 7) {
					repetition_content.setText("每天");
				} else {
					repetition_content
							.setText(ConstructTimeConditionUtil
									.get_content_by_weeks(timeParamBean
											.getWeeks()));
				}
			}
			hour.setSelection(timeParamBean.getStartHour());
			minute.setSelection(timeParamBean.getStartMinute());
		} else {
			bottom_layout.setVisibility(View.INVISIBLE);
			timeParamBean = new TimeParamBean();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.bottom_layout:
			// The bottom layout is the delete control. It is visible only when editing, and it
			// removes linkage_id on the server.
			deleteLinkage(linkage_id);
			break;
		case R.id.back:
			showTSCRepetitionPouupWidow();
			break;
		case R.id.repetition0:
			timeParamBean.setResevationType(0);
			// Run-once is stored as type 0 with an empty weeks set.
			weeks.clear();
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("只执行一次");
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition1:
			timeParamBean.setResevationType(1);
			weeks.clear();
			// The loop runs i = 2 to 6, which is the five-day set that the workday check above
			// recognizes.
			for (int i = 2; i < 7; i++) {
				weeks.add(i);
			}
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("工作日");
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition2:
			timeParamBean.setResevationType(1);
			// Adding 1 to 7 to a set fills it completely whatever it held before, so the every-day
			// state is always all seven days.
			for (int i = 1; i < 8; i++) {
				weeks.add(i);
			}
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("每天");
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition3:
			dismissRepetitionPouupWidow();
			// The custom popup is built from timeParamBean's weeks, so ticks that were not
			// confirmed are dropped the next time it opens.
			showDRRepetitionPouupWidow();
			break;
		case R.id.dr_cancel:
			dismissdrRepetitionPopupWindow();
			break;
		case R.id.dr_confirm:
			dismissdrRepetitionPopupWindow();
			String content = "";
			// Confirming with no day ticked falls back to run-once (type 0). Every other case is
			// stored as repeating (type 1), and the label is picked with the same rules init uses.
			if (weeks.size() == 0) {
				timeParamBean.setResevationType(0);
				content = "只执行一次";
			} else {
				if (weeks.size() == 5 && !(weeks.contains(1))
						&& !(weeks.contains(7))) {
					content = "工作日";
					timeParamBean.setResevationType(1);
				} else if (weeks.size() == 7) {
					content = "每天";
					timeParamBean.setResevationType(1);
				} else {
					content = ConstructTimeConditionUtil
							.get_content_by_weeks(weeks);
					timeParamBean.setResevationType(1);
				}
			}
			repetition_content.setText(content);
			timeParamBean.setWeeks(weeks);
			break;
		case R.id.submit:
			String y_m_d = ConstructTimeConditionUtil.get_today_date("yyyy-MM-dd");
			String[] cts = ConstructTimeConditionUtil
					.get_today_date("HH:mm").split(":");

			// a one-time task whose time has already passed today runs tomorrow
			if ("只执行一次".equals(repetition_content.getText().toString()
					.trim())) {
				if (!ConstructTimeConditionUtil.time_compare(
						Integer.valueOf(cts[0]), Integer.valueOf(cts[1]),
						timeParamBean.getStartHour(),
						timeParamBean.getStartMinute())) {
					try {
						y_m_d = ConstructTimeConditionUtil
								.get_pre_or_after_date(y_m_d, 1);
					} catch (ParseException e) {
						// If the date cannot be parsed, y_m_d keeps today's date and the save
						// still goes ahead.
						e.printStackTrace();
					}
				}
			}

			// The "yyyy-MM-dd" text splits into three parts, which become year, month and day on
			// the bean. Repeating schedules get today's date as well.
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
		default:
			break;
		}
	}

	private void create_or_modify_linkage() {
		showLoadingDialog();

		String desc = "anonymity_mode_mfresh";
		String mode_desc = "anonymity_mode";
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		Map<String, Object> cmd = new HashMap<String, Object>();

		// The task label chooses the data point and command. If the text matches no entry in
		// taskNames, the defaults stay: the power data point, an empty command map and
		// "timing_power_true".
		String task = task_content.getText().toString().trim();
		int dp_id = DP_POWER_ID;
		String temp_id = "timing_power_true";
		if(taskNames[0].equals(task)){
            dp_id = DP_POWER_ID;
			cmd.put(CMD_POWER_KEY, true);
			temp_id = "timing_power_true";
        }else if(taskNames[7].equals(task)){
            dp_id = DP_POWER_ID;
			cmd.put(CMD_POWER_KEY, false);
            temp_id = "timing_power_false";
        }else if(taskNames[1].equals(task)){
            dp_id = DP_MODE_ID;
			cmd.put(CMD_MODE_KEY, 5);
            temp_id = "timing_mode_auto";
		}else if(taskNames[2].equals(task)){
            dp_id = DP_MODE_ID;
			cmd.put(CMD_MODE_KEY, 4);
			temp_id = "timing_mode_push";
		}else if(taskNames[3].equals(task)){
            dp_id = DP_MODE_ID;
			cmd.put(CMD_MODE_KEY, 0);
			temp_id = "timing_mode_night";
		}else if(taskNames[4].equals(task)){
            dp_id = DP_MODE_ID;
			cmd.put(CMD_MODE_KEY, 1);
			temp_id = "timing_mode1";
		}else if(taskNames[5].equals(task)){
            dp_id = DP_MODE_ID;
			cmd.put(CMD_MODE_KEY, 2);
			temp_id = "timing_mode2";
		}else if(taskNames[6].equals(task)){
            dp_id = DP_MODE_ID;
			cmd.put(CMD_MODE_KEY, 3);
			temp_id = "timing_mode3";
		}

		// The action targets the endpoint from the "commepctrl" extra, using the data point chosen
		// above.
		ModeActionDest dest = new ModeActionDest(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), dp_id); 
		ModeAction modeAction = new ModeAction(dest, FastJsonTools.createJsonString(cmd), mode_desc);
		actionList.add(modeAction);

		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();

		// The flag joins the endpoint id, the task tag and the schedule's time text, for example
		// "anonymity_linkage:<epId>:timing_mode2#<time desc>".
		String linkageFlag = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":"
				+ temp_id + "#"
				+ ConstructTimeConditionUtil.construct_time_desc(timeParamBean);
		LinkageCondition timeCondition = ConstructTimeConditionUtil
				.construct_time_condition(this, timeParamBean);
		linkageConditions.add(timeCondition);
		// The conditions are written to JSON and read back, so the list passed on holds objects
		// parsed from that JSON rather than the ones just built.
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons,
				LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);

		// The result comes back through the listener set up in init. Success finishes with result
		// 1, and failure shows the message in a toast.
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
				(linkage_id == 0) ? 0 : 1, mode_id, linkage_id, linkageFlag, linkageConditions,
				null);

	}

	private void showTSCRepetitionPouupWidow() {
		if (null == wifiSocketTimeSetCancelPopupWindow) {
			// The activity serves as the click listener for this popup, so the popup's buttons are
			// handled in onClick.
			wifiSocketTimeSetCancelPopupWindow = new WifiSocketTimeSetCancelPopupWindow(
					this, this);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				wifiSocketTimeSetCancelPopupWindow.showAtLocation(
						bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

	}

	private void showDRRepetitionPouupWidow() {
		// A fresh copy is taken before the popup is built. The callback then edits the weeks
		// field, and the popup receives that same copy as its initial selection.
		weeks = new HashSet<Integer>(timeParamBean.getWeeks());
		if (null == drRepetitionPopupWindow) {
			drRepetitionPopupWindow = new WifiSocketDefineRepetitionPopupWindow(
					this,
					this,
					new ACSelectDefineRepetitionAdapter.ALSelectDRCallBack() {
						@Override
						public void callBack(int position, boolean isChecked) {
							if (isChecked) {
								weeks.add(position);
							} else {
								if (weeks.contains(position)) {
									// weeks holds Integer, so the int position is passed to
									// Set.remove(Object) and removes that day number.
									weeks.remove(position);
								}
							}
						}
					}, weeks);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				drRepetitionPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

	}

	private void dismissdrRepetitionPopupWindow() {
		if (null != drRepetitionPopupWindow) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					drRepetitionPopupWindow.dismiss();
					// Setting the reference to null makes the next show build a new popup with the
					// current weeks.
					drRepetitionPopupWindow = null;
				}
			});
		}
	}

	private void showRepetitionPouupWidow() {

		if (null == repetitionPopupWindow) {
			// The popup receives the current label when it is built. Since the dismiss method
			// nulls it, each opening shows the current repetition.
			repetitionPopupWindow = new WifiSocketRepetitionPopupWindow(this,
					this, repetition_content.getText().toString().trim());
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				repetitionPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

	}

	private void dismissRepetitionPouupWidow() {
		if (null != repetitionPopupWindow) {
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
	 * The task list is rebuilt from taskNames every time the task popup opens. The callback reads
	 * labels from it by position.
	 */
	List<String> tasks = new ArrayList<String>();
	String task_name = "";

	private void showTaskPouupWidow() {
		if (null == taskPopupWindow) {
			taskPopupWindow = new WifiSocketTaskPopupWindow(this, this);

			taskPopupWindow.setTitle("模式");
			task_listview = (ListView) taskPopupWindow.getView().findViewById(
					R.id.task_listview);
			taskCallBack = new ACSelectTaskAdapter.ALSelectTaskCallBack() {
				@Override
				public void callBack(int position, boolean isChecked) {
					// The chosen label is stored in task_name and written to task_content.
					// create_or_modify_linkage later reads it back from task_content.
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
		for (int i = 0; i < taskNames.length; i++) {
			tasks.add(taskNames[i]);
		}

		// A new adapter is made on each opening, and the current label is passed so that entry
		// shows as selected.
		adapter = new ACSelectTaskAdapter(MFreshTimingReservationActivity.this,
				tasks, task_content.getText().toString().trim(), taskCallBack);
		task_listview.setAdapter(adapter);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				taskPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void dismissTaskPouupWidow() {
		if (null != taskPopupWindow) {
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
	 * Deletes the single linkage with the given id. On success it also removes the id from
	 * LinkageUserconfig before returning result 1. Either failure path only hides the loading
	 * dialog and shows a fixed retry message, leaving the activity open.
	 */
	private void deleteLinkage(final int ruleId) {
		showLoadingDialog();
		final List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
		linkageIdList.add(new LinkageId(ruleId));

		new LinkageListDeleteRequest(getToken(), linkageIdList,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String responseCode,
							String responseContent) {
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
						LinkageUserconfig.getInstance().removeLinkage(ruleId);

						Intent intent = getIntent();
						setResult(1, intent);
						finish();
					}
				}).build();
	}

}
