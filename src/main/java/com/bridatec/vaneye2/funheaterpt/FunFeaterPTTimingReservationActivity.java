/*
 * Lets the user create, edit or delete one timed schedule that sets a device's mode attribute to a
 * chosen task. onCreate reads an optional TimeParamBean, the device control, linkage id, mode id
 * and task name from the launching Intent, then fills the hour and minute wheels, the repetition
 * label and the task label. A single onClick serves the activity's own views and the buttons of
 * the popups, which are each given this activity as their listener; those popups edit the shared
 * weeks set, task_name and timeParamBean. Submit settles the run date and calls
 * create_or_modify_linkage, which builds the command, flag and time condition for
 * CreateLinkageUtil. A successful save and a successful delete both return result 1 and finish.
 */
package com.bridatec.vaneye2.funheaterpt;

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
import com.bridatec.vaneye2.aircleaner.adapters.ACSelectDefineRepetitionAdapter;
import com.bridatec.vaneye2.aircleaner.adapters.ACSelectTaskAdapter;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerDefineRepetitionPopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerTaskPopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerTimeSetCancelPopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.funheater.widget.FunHeaterRepetitionPopupWindow;
import com.bridatec.vaneye2.funheaterpt.util.PTFunFeaterConstant;
import com.bridatec.vaneye2.funheaterpt.util.PTFunFeaterUtil;
import com.bridatec.vaneye2.funheaterpt.util.WeekComparator;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 定时预约
 */
public class FunFeaterPTTimingReservationActivity extends BaseActivity
		implements View.OnClickListener {
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	private TextView title;
	/**
	 * Delete bar, shown only when an existing timer is being edited.
	 */
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;

	@ViewInject(R.id.repetition_layout)
	LinearLayout repetition_layout;

	@ViewInject(R.id.repetition_content)
	TextView repetition_content;

	AirCleanerTimeSetCancelPopupWindow airCleanerTimeSetCancelPopupWindow;

	FunHeaterRepetitionPopupWindow repetitionPopupWindow;

	/** 自定义重复 **/
	AirCleanerDefineRepetitionPopupWindow drRepetitionPopupWindow;

	/**
	 * Repeat days being edited, ordered by WeekComparator. The code treats 1 as Sunday (see
	 * dr_confirm), and "every day" holds 1 through 7.
	 */
	private TreeSet<Integer> weeks = new TreeSet<Integer>(new WeekComparator());

	@ViewInject(R.id.hour)
	CycleWheelView hour;
	@ViewInject(R.id.minute)
	CycleWheelView minute;

	@ViewInject(R.id.submit)
	TextView submit;

	/**
	 * Null from the Intent means a new timer, and init then creates an empty bean. The wheel
	 * listeners write the start time into it, and submit writes the date.
	 */
	private TimeParamBean timeParamBean;

	private CommEpCtrl commEpCtrl;

	/**
	 * 0 when the Intent had no linkage_id; create_or_modify_linkage then passes 0 as its
	 * create-or-modify argument, otherwise 1.
	 */
	private int linkage_id;
	private int mode_id;

	CreateLinkageUtil createLinkageUtil;

	/** 模式动作信息 **/
	@ViewInject(R.id.task_layout)
	LinearLayout task_layout;
	@ViewInject(R.id.task_content)
	TextView task_content;

	ListView task_listview;
	AirCleanerTaskPopupWindow taskPopupWindow;
	ACSelectTaskAdapter.ALSelectTaskCallBack taskCallBack;
	ACSelectTaskAdapter adapter;
	/**
	 * Refilled from pt_fun_feater_task_names each time the task popup opens; the task callback
	 * reads it by list position.
	 */
	List<String> tasks = new ArrayList<String>();
	String task_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fun_feater_timing_reservation);
		// Fields marked @ViewInject stay null until this inject runs, so init and add_listener
		// must come after it.
		ViewUtils.inject(this);
		title.setText("定时预约");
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
		// Both callbacks close the loading dialog that create_or_modify_linkage opened. Success
		// returns result 1 with the launching Intent and finishes; failure only shows the message,
		// so the user can submit again.
		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {

					@Override
					public void onSuccessChangeComplete(int linkageId,
							String rule_id, String mode) {
						dismissLoadingDialog();
						Intent intent = getIntent();
						setResult(1, intent);
						FunFeaterPTTimingReservationActivity.this.finish();
						System.out.println("success ------- > " + linkageId);
					}

					@Override
					public void onFailedComplete(int linkageId, String msg) {
						dismissLoadingDialog();
						toastShow(msg);
						System.out.println("failed ------- > " + linkageId);
					}
				}, FunFeaterPTTimingReservationActivity.this);
		timeParamBean = (TimeParamBean) getIntent().getSerializableExtra(
				"timeBean");
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		linkage_id = getIntent().getIntExtra("linkage_id", 0);

		mode_id = getIntent().getIntExtra("mode_id", 0);

		task_name = getIntent().getStringExtra("task_name");
		if (task_name != null && !"".equals(task_name)) {
			task_content.setText(task_name);
		} else {
			task_content.setText("取暖");
		}
		// Read back from the label so task_name holds the trimmed text actually shown, either the
		// passed name or the default.
		task_name = task_content.getText().toString().trim();
		// 初始化 小时与分钟
		String cur_hms[] = ConstructTimeConditionUtil.get_today_date("HH:mm")
				.split(":");
		// The wheels start at the current time, so "08:05" splits into 8 and 5; an edited timer
		// overrides both at the end of init.
		ConstructTimeConditionUtil.init_CycleWheelView(hour, 0);

		hour.setSelection(Integer.valueOf(cur_hms[0]));

		hour.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("hour-----" + label);
				// Writes into timeParamBean, which init has made non-null by the time the user
				// turns the wheel.
				timeParamBean.setStartHour(Integer.valueOf(label));
			}
		});

		ConstructTimeConditionUtil.init_CycleWheelView(minute, 1);
		minute.setSelection(Integer.valueOf(cur_hms[1]));
		minute.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("minute-----" + label);
				timeParamBean.setStartMinute(Integer.valueOf(label));
			}
		});

		if (timeParamBean != null) {
			bottom_layout.setVisibility(View.VISIBLE);
			// Type 0 is a single run with a stored date; any other type repeats on the stored
			// weeks.
			if (timeParamBean.getResevationType() == 0) {
				String ymd = new StringBuilder().append(timeParamBean.getYear())
						.append("-").append(timeParamBean.getMonth()).append("-")
						.append(timeParamBean.getDay()).toString();
				String today = ConstructTimeConditionUtil
						.get_today_date("yyyy-MM-dd");
				// Stays 0 if either date fails to parse, and the label then falls back to the
				// single-run name.
				long time_diff = 0;
				try {
					time_diff = ConstructTimeConditionUtil.time_diff_day(
							ConstructTimeConditionUtil.get_format_date(
									"yyyy-MM-dd", today),
							ConstructTimeConditionUtil.get_format_date(
									"yyyy-MM-dd", ymd));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				System.out.println("time_diff --------- > " + time_diff);
				// A stored date equal to today shows the single-run name; any other day shows the
				// stored year-month-day, built without zero padding.
				if (time_diff == 0) {
					repetition_content
							.setText(PTFunFeaterConstant.fun_feater_repetition_names[0]);
				} else
					repetition_content.setText(ymd);
			} else {
				repetition_content.setText(PTFunFeaterUtil
						.get_repetition_desc_by_week(timeParamBean.getWeeks()));
			}

			hour.setSelection(timeParamBean.getStartHour());
			minute.setSelection(timeParamBean.getStartMinute());

		} else {
			// INVISIBLE hides the delete bar for a new timer but keeps its space in the layout.
			bottom_layout.setVisibility(View.INVISIBLE);
			timeParamBean = new TimeParamBean();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		/** 底部按钮：删除本条定时 */
		case R.id.bottom_layout:
			// Deletes the timer being edited, using the linkage_id from the Intent.
			deleteLinkage(linkage_id);
			break;
		/** 返回 */
		case R.id.back:
			// Back does not finish here; it opens the time-set-cancel popup instead.
			showTSCRepetitionPouupWidow();
			break;
		/** 切換到任務界面 */
		case R.id.task_layout:
			showTaskPouupWidow();
			break;
		/** 确定 */
		case R.id.confirm:
			// confirm and cancel are buttons of the task popup; confirm copies the last chosen
			// task_name into the label.
			dismissTaskPouupWidow();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					task_content.setText(task_name);
				}
			});

			break;
		/** 取消 */
		case R.id.cancel:
			dismissTaskPouupWidow();

			break;
		/** 重复 */
		case R.id.repetition_layout:
			showRepetitionPouupWidow();
			break;
		/** 單次執行 */
		case R.id.repetition0:
			// Single run: clears the repeat days and sets type 0; the date itself is fixed at
			// submit.
			timeParamBean.setResevationType(0);
			weeks.clear();
			timeParamBean.setWeeks(weeks);
			repetition_content
					.setText(PTFunFeaterConstant.fun_feater_repetition_names[0]);
			dismissRepetitionPouupWidow();
			break;
		/** 工作日 */
		case R.id.repetition1:
			timeParamBean.setResevationType(1);
			weeks.clear();
			timeParamBean.setWeeks(weeks);
			// Adds 2 to 6, five days.
			for (int i = 2; i < 7; i++) {
				weeks.add(i);
			}
			repetition_content
					.setText(PTFunFeaterConstant.fun_feater_repetition_names[1]);
			dismissRepetitionPouupWidow();
			break;
		/** 每天 */
		case R.id.repetition2:
			timeParamBean.setResevationType(1);
			weeks.clear();
			// Adds 2 to 7 and then 1, so all seven values are present.
			for (int i = 2; i < 8; i++) {
				weeks.add(i);
			}
			weeks.add(1);
			timeParamBean.setWeeks(weeks);
			repetition_content
					.setText(PTFunFeaterConstant.fun_feater_repetition_names[2]);
			dismissRepetitionPouupWidow();
			break;
		/** 自定义 */
		case R.id.repetition3:
			// Closes the preset list before opening the custom day dialog.
			dismissRepetitionPouupWidow();
			showDRRepetitionPouupWidow();
			break;
		/** 自定dr之取消 */
		case R.id.dr_cancel:
			// Only closes the dialog; only dr_confirm passes the edited days to setWeeks.
			dismissdrRepetitionPopupWindow();
			break;
		/** 自定dr之确定 */
		case R.id.dr_confirm:
			dismissdrRepetitionPopupWindow();
			// Sorts the days, moves 1 to the end and refills weeks from the list. For example,
			// {1,3,5} becomes [3,5,1] before the refill, which then goes through the set's
			// WeekComparator.
			List<Integer> list = new ArrayList<Integer>(weeks);
			Collections.sort(list);
			boolean isSunday = false;
			for (Integer x : list) {
				if (x.intValue() == 1) {
					isSunday = true;
				}
			}
			if (isSunday) {
				list.remove(Integer.valueOf(1));
				list.add(Integer.valueOf(1));
			}
			weeks.clear();
			for (Integer x : list) {
				weeks.add(x);
			}
			String content;
			// With no day ticked, the timer becomes a single run of type 0; otherwise it repeats
			// as type 1, labelled by get_repetition_desc_by_week.
			if (weeks.size() == 0) {
				timeParamBean.setResevationType(0);
				content = PTFunFeaterConstant.fun_feater_repetition_names[0];
			} else {
				content = PTFunFeaterUtil.get_repetition_desc_by_week(weeks);
				timeParamBean.setResevationType(1);
			}
			repetition_content.setText(content);
			timeParamBean.setWeeks(weeks);
			break;
		/** 提交 */
		case R.id.submit:
			// 首先对于单次执行的进行校验
			String y_m_d = ConstructTimeConditionUtil
					.get_today_date("yyyy-MM-dd");
			String cts[] = ConstructTimeConditionUtil.get_today_date("HH:mm")
					.split(":");
			// Checks the label or type 0 because an edited single-run timer on another day shows
			// its date, not the single-run name.
			if (PTFunFeaterConstant.fun_feater_repetition_names[0]
					.equals(repetition_content.getText().toString().trim())
					|| timeParamBean.getResevationType() == 0) {
				// When time_compare returns false for now against the chosen start, the date moves
				// one day forward. If that shift throws ParseException, today's date stays.
				if (!ConstructTimeConditionUtil.time_compare(
						Integer.valueOf(cts[0]), Integer.valueOf(cts[1]),
						timeParamBean.getStartHour(),
						timeParamBean.getStartMinute())) {
					try {
						y_m_d = ConstructTimeConditionUtil
								.get_pre_or_after_date(y_m_d, 1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			// The date string is "yyyy-MM-dd", so the three parts split on "-" are year, month and
			// day in that order.
			// A single-run timer that still shows its own stored date on a later day keeps that date.
			y_m_d = ConstructTimeConditionUtil.stored_date(timeParamBean,
					PTFunFeaterConstant.fun_feater_repetition_names[0]
							.equals(repetition_content.getText().toString().trim()), y_m_d);
			String ymds[] = y_m_d.split("-");
			timeParamBean.setYear(Integer.valueOf(ymds[0]));
			timeParamBean.setMonth(Integer.valueOf(ymds[1]));
			timeParamBean.setDay(Integer.valueOf(ymds[2]));

			// By now the bean holds date, time, type and weeks; the outcome arrives through the
			// CreateLinkageUtil listener set up in init.
			create_or_modify_linkage();

			break;

		}
	}

	/************************* 创建或修改模式联动 ****************************/
	private void create_or_modify_linkage() {
		System.out.println("-----------------");
		// Only the CreateLinkageUtil callbacks close this dialog.
		showLoadingDialog();
		String desc = "anonymity_mode_fun_heater";
		String mode_desc = "anonymity_mode";

		List<ModeAction> actionList = new ArrayList<ModeAction>();
		// Holds a single entry {"mode": n}, serialized to JSON for the action.
		Map<String, Object> cmd = new HashMap<String, Object>();
		String attr_name = "mode";

		int dp_id = 9;

		// Maps task index to mode value: 0→3, 1→4, 2→1, 3→0. A label that matches no task name
		// leaves cmd empty.
		if (PTFunFeaterConstant.pt_fun_feater_task_names[0].equals(task_content
				.getText().toString().trim())) {
			cmd.put(attr_name, 3);
		} else if (PTFunFeaterConstant.pt_fun_feater_task_names[1]
				.equals(task_content.getText().toString().trim())) {
			cmd.put(attr_name, 4);
		} else if (PTFunFeaterConstant.pt_fun_feater_task_names[2]
				.equals(task_content.getText().toString().trim())) {
			cmd.put(attr_name, 1);
		} else if (PTFunFeaterConstant.pt_fun_feater_task_names[3]
				.equals(task_content.getText().toString().trim())) {
			cmd.put(attr_name, 0);
		}
		// Targets the device from the Intent's CommEpCtrl at data point 9, so commEpCtrl must be
		// non-null here.
		ModeActionDest dest = new ModeActionDest(commEpCtrl.getAppId(),
				commEpCtrl.getSummary().getEpId(), dp_id);
		ModeAction modeAction = new ModeAction(dest, FastJsonTools
				.createJsonString(cmd), mode_desc);
		actionList.add(modeAction);

		List<ModeAlert> alerts = new ArrayList<ModeAlert>();

		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();

		// Default tag, kept when the label matches no task name.
		String temp_id = "TIMING_WARM";

		// 联动标志：联动协议 + 设备唯一标志 + 任务 + 时间
		if (PTFunFeaterConstant.pt_fun_feater_task_names[0].equals(task_content
				.getText().toString().trim())) {
			temp_id = "TIMING_WARM";
		} else if (PTFunFeaterConstant.pt_fun_feater_task_names[1]
				.equals(task_content.getText().toString().trim())) {
			temp_id = "TIMING_DRY";
		} else if (PTFunFeaterConstant.pt_fun_feater_task_names[2]
				.equals(task_content.getText().toString().trim())) {
			temp_id = "TIMING_AIR_CHANGE";
		} else if (PTFunFeaterConstant.pt_fun_feater_task_names[3]
				.equals(task_content.getText().toString().trim())) {
			temp_id = "TIMING_STANDBY";
		}
		// Format is "anonymity_linkage:<epId>:<tag>#<time desc>", so the same device, task and
		// time always give the same flag.
		String linkageFlag = "anonymity_linkage:"
				+ commEpCtrl.getSummary().getEpId() + ":" + temp_id + "#"
				+ ConstructTimeConditionUtil.construct_time_desc(timeParamBean);

		LinkageCondition timeCondition = ConstructTimeConditionUtil
				.construct_time_condition(this, timeParamBean);

		linkageConditions.add(timeCondition);
		// 这三步是重新归位的过程：序列化后再反序列化条件列表
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons,
				LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		// The fourth argument is 0 for a new timer and 1 when editing, followed by mode_id,
		// linkage_id and the flag.
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
				(linkage_id == 0) ? 0 : 1, mode_id, linkage_id, linkageFlag,
				linkageConditions, null);
	}

	private void showTSCRepetitionPouupWidow() {
		// Built once and then reused; the other popups are nulled on dismiss instead.
		if (airCleanerTimeSetCancelPopupWindow == null) {
			airCleanerTimeSetCancelPopupWindow = new AirCleanerTimeSetCancelPopupWindow(
					this, this);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				airCleanerTimeSetCancelPopupWindow.showAtLocation(
						bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void showDRRepetitionPouupWidow() {
		// A fresh set on each open, seeded from the bean, so the dialog starts from the saved
		// days.
		weeks = new TreeSet<Integer>(new WeekComparator());
		weeks.addAll(timeParamBean.getWeeks());
		// Dismiss nulls this field, so the popup is rebuilt on each open and receives the new set.
		// The callback reads the weeks field, so each tick or untick lands in the current set.
		if (drRepetitionPopupWindow == null) {
			drRepetitionPopupWindow = new AirCleanerDefineRepetitionPopupWindow(
					this, this, new ACSelectDefineRepetitionAdapter.ALSelectDRCallBack() {
						@Override
						public void callBack(int position, boolean flag) {
							if (flag) {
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
				drRepetitionPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void dismissdrRepetitionPopupWindow() {
		if (drRepetitionPopupWindow != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					drRepetitionPopupWindow.dismiss();
					// Cleared so the next open builds a new popup around the new weeks set.
					drRepetitionPopupWindow = null;
				}
			});

		}
	}

	private void showRepetitionPouupWidow() {
		if (repetitionPopupWindow == null) {
			// Receives the current label text at construction, which is why it is rebuilt on each
			// open.
			repetitionPopupWindow = new FunHeaterRepetitionPopupWindow(this,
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

	private void showTaskPouupWidow() {
		if (taskPopupWindow == null) {
			taskPopupWindow = new AirCleanerTaskPopupWindow(this, this);
			// The list view lives inside the popup's own view, so it is looked up once per new
			// popup.
			task_listview = (ListView) taskPopupWindow.getView().findViewById(
					R.id.task_listview);
			taskCallBack = new ACSelectTaskAdapter.ALSelectTaskCallBack() {

				@Override
				public void callBack(int position, boolean flag) {
					// Takes the task text by adapter position and closes the popup right away,
					// without waiting for confirm.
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
		for (String str : PTFunFeaterConstant.pt_fun_feater_task_names) {
			tasks.add(str);
		}
		// A new adapter on each open, given the current label text along with the refilled list.
		adapter = new ACSelectTaskAdapter(this, tasks, task_content.getText()
				.toString().trim(), taskCallBack);
		task_listview.setAdapter(adapter);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				taskPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void dismissTaskPouupWidow() {
		if (taskPopupWindow != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					taskPopupWindow.dismiss();
					// Cleared so the next showTaskPouupWidow builds a new popup and list view.
					taskPopupWindow = null;
				}
			});
		}
	}

	/************************* 该删除时间节点 ************************/
	private void deleteLinkage(final int ruleId) {
		// Each outcome closes this dialog except onRequestStart.
		showLoadingDialog();
		List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
		linkageIdList.add(new LinkageId(ruleId));

		new LinkageListDeleteRequest(getToken(), linkageIdList,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String errorCode, String errorMsg) {
						System.out.println("defail ------- > ");
						dismissLoadingDialog();
						// Failure and exception give the same toast and keep the activity open so
						// the user can retry.
						toastShow("删除失败，请重试");
					}

					@Override
					public void onRequestException(ApiException exception) {
						dismissLoadingDialog();
						toastShow("删除失败，请重试");
						System.out.println("excepitioon ------- > ");
					}

					@Override
					public void onLinkageListDeleteSuccess() {
						dismissLoadingDialog();
						// Drops the deleted id from the LinkageUserconfig cache before returning
						// result 1, the same code a successful save returns.
						LinkageUserconfig.getInstance().removeLinkage(ruleId);

						Intent intent = getIntent();
						setResult(1, intent);
						FunFeaterPTTimingReservationActivity.this.finish();
					}
				}).build();
	}
}
