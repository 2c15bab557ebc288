/*
 * Drives a screen that creates, changes or deletes a timed rule sending one command to a
 * fan-heater device. onCreate reads an optional existing TimeParamBean, the device, a linkage id
 * and a mode id from the launching intent. It then fills the hour and minute wheels and the
 * repetition and task labels. Bottom popups are built with this activity as their click listener,
 * so their choices arrive in onClick and update timeParamBean, weeks and the labels. Submit fills
 * in the run date and passes the action and time condition to CreateLinkageUtil, while the bottom
 * layout deletes the rule. Both success paths set result 1 and finish.
 */
package com.bridatec.vaneye2.funheater;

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
import com.bridatec.vaneye2.funheater.util.FunFeaterConstant;
import com.bridatec.vaneye2.funheater.util.FunFeaterUtil;
import com.bridatec.vaneye2.funheater.widget.FunHeaterRepetitionPopupWindow;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 新风主页面定时预约
 */
public class FunFeaterTimingReservationActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.repetition_layout)
	LinearLayout repetition_layout;
	@ViewInject(R.id.repetition_content)
	TextView repetition_content;
	@ViewInject(R.id.task_layout)
	LinearLayout task_layout;
	@ViewInject(R.id.task_content)
	TextView task_content;

	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout; // 底部删除布局
	@ViewInject(R.id.submit)
	TextView submit;

	@ViewInject(R.id.hour)
	CycleWheelView hour;
	@ViewInject(R.id.minute)
	CycleWheelView minute;

	/**
	 * Null from the intent means a new rule; init then replaces it with an empty bean and hides
	 * the delete layout.
	 */
	private TimeParamBean timeParamBean; // 定时参数bean
	private CommEpCtrl commEpCtrl; // 控制的设备信息
	/**
	 * Zero when none was passed in; create_or_modify_linkage turns this into its 0/1 argument.
	 */
	private int linkage_id; // 联动规则id
	private int mode_id; // 情景模式id

	CreateLinkageUtil createLinkageUtil; // 联动生成工具

	/**
	 * Working set of week numbers; repetition choices refill it, and showDRRepetitionPouupWidow
	 * swaps it for a copy of the bean's weeks before editing.
	 */
	private Set<Integer> weeks = new HashSet<Integer>(); // 定时星期
	FunHeaterRepetitionPopupWindow repetitionPopupWindow;

	AirCleanerTimeSetCancelPopupWindow airCleanerTimeSetCancelPopupWindow;
	AirCleanerDefineRepetitionPopupWindow drRepetitionPopupWindow;
	AirCleanerTaskPopupWindow taskPopupWindow;

	ListView task_listview;
	ACSelectTaskAdapter adapter;
	ACSelectTaskAdapter.ALSelectTaskCallBack taskCallBack;
	List<String> tasks = new ArrayList<String>();
	/**
	 * Holds the label shown in task_content, or the label just picked in the task popup, which
	 * confirm writes back to the screen.
	 */
	String task_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fun_feater_timing_reservation);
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

		// Both callbacks close the loading dialog that create_or_modify_linkage opened; success
		// returns result 1 to the caller and closes the screen, failure toasts the message and
		// stays.
		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {

					@Override
					public void onSuccessChangeComplete(int linkageId,
							String msg, String type) {
						dismissLoadingDialog();
						Intent intent = getIntent();
						setResult(1, intent);
						finish();
						System.out.println("success ------- > " + linkageId);
					}

					@Override
					public void onFailedComplete(int linkageId, String msg) {
						dismissLoadingDialog();
						toastShow(msg);
						System.out.println("failed ------- > " + linkageId);
					}
				}, this);

		timeParamBean = (TimeParamBean) getIntent().getSerializableExtra(
				"timeBean");
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		linkage_id = getIntent().getIntExtra("linkage_id", 0);
		mode_id = getIntent().getIntExtra("mode_id", 0);
		task_name = getIntent().getStringExtra("task_name");
		if (task_name != null && !"".equals(task_name)) {
			task_content.setText(task_name);
		}
		// The extra may be null or empty, so task_name is read back from the label to match
		// whatever it now shows.
		task_name = task_content.getText().toString().trim();

		// 读取当前时分，作为默认选中的时间
		String[] cur_hms = ConstructTimeConditionUtil.get_today_date("HH:mm")
				.split(":");
		// Wheels first select the current hour and minute; for an existing bean they are moved to
		// its stored start time further down.
		ConstructTimeConditionUtil.init_CycleWheelView(hour, 0);
		hour.setSelection(Integer.valueOf(cur_hms[0]));
		hour.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("hour-----" + label);
				// The wheel label is parsed as the hour and written straight into the bean; submit
				// reads it back from there.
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
			// Type 0 is the one-off case set by the repetition0 choice. Other types show a text
			// derived from the bean's weeks.
			if (timeParamBean.getResevationType() == 0) {
				// Built from the stored numbers without zero padding, and parsed back with the
				// same pattern so it can be compared with today.
				String ymd = new StringBuilder()
						.append(timeParamBean.getYear()).append("-")
						.append(timeParamBean.getMonth()).append("-")
						.append(timeParamBean.getDay()).toString();
				String today = ConstructTimeConditionUtil
						.get_today_date("yyyy-MM-dd");
				// If either date fails to parse, the difference stays 0 and the screen shows the
				// first repetition name.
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
				if (time_diff == 0) {
					repetition_content.setText(
							FunFeaterConstant.fun_feater_repetition_names[0]);
				} else {
					repetition_content.setText(ymd);
				}
			} else {
				repetition_content.setText(FunFeaterUtil
						.get_repetition_desc_by_week(timeParamBean
								.getWeeks()));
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
		// Deletes the rule under linkage_id; the layout is only visible when a bean was passed in.
		case R.id.bottom_layout:
			// 删除联动
			deleteLinkage(linkage_id);
			break;
		case R.id.cancel:
			dismissTaskPouupWidow();
			break;
		// Copies the task name picked in the list onto the label; cancel closes the popup without
		// doing so.
		case R.id.confirm:
			dismissTaskPouupWidow();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					task_content.setText(task_name);
				}
			});
			break;
		case R.id.back:
			// Back opens the cancel-timing popup instead of closing the screen.
			showTSCRepetitionPouupWidow();
			break;
		case R.id.repetition0:
			timeParamBean.setResevationType(0);
			weeks.clear();
			timeParamBean.setWeeks(weeks);
			repetition_content
					.setText(FunFeaterConstant.fun_feater_repetition_names[0]);
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition1:
			timeParamBean.setResevationType(1);
			weeks.clear();
			timeParamBean.setWeeks(weeks);
			// Puts week numbers 2 through 6 into the set, five values; repetition2 below puts in 1
			// through 7.
			for (int i = 2; i < 7; i++) {
				weeks.add(i);
			}
			repetition_content
					.setText(FunFeaterConstant.fun_feater_repetition_names[1]);
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition2:
			timeParamBean.setResevationType(1);
			weeks.clear();
			for (int i = 1; i < 8; i++) {
				weeks.add(i);
			}
			timeParamBean.setWeeks(weeks);
			repetition_content
					.setText(FunFeaterConstant.fun_feater_repetition_names[2]);
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition3:
			dismissRepetitionPouupWidow();
			showDRRepetitionPouupWidow();
			break;
		case R.id.dr_cancel:
			dismissdrRepetitionPopupWindow();
			break;
		case R.id.dr_confirm:
			dismissdrRepetitionPopupWindow();
			String content;
			// An empty custom selection falls back to the one-off type and its label instead of a
			// repeat with no days.
			if (weeks.size() == 0) {
				timeParamBean.setResevationType(0);
				content = FunFeaterConstant.fun_feater_repetition_names[0];
			} else {
				content = FunFeaterUtil.get_repetition_desc_by_week(weeks);
				timeParamBean.setResevationType(1);
			}
			repetition_content.setText(content);
			timeParamBean.setWeeks(weeks);
			break;
		case R.id.submit:
			String y_m_d = ConstructTimeConditionUtil
					.get_today_date("yyyy-MM-dd");
			String[] cts = ConstructTimeConditionUtil.get_today_date("HH:mm")
					.split(":");
			// For a one-off, time_compare is called with the current hour and minute against the
			// chosen start. When it returns false, the date is moved one day ahead.
			if ((FunFeaterConstant.fun_feater_repetition_names[0]
					.equals(repetition_content.getText().toString().trim())
					|| timeParamBean.getResevationType() == 0)
					&& !ConstructTimeConditionUtil.time_compare(
							Integer.valueOf(cts[0]), Integer.valueOf(cts[1]),
							timeParamBean.getStartHour(),
							timeParamBean.getStartMinute())) {
				try {
					y_m_d = ConstructTimeConditionUtil.get_pre_or_after_date(
							y_m_d, 1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// The date is stored for every repetition type, except a one-off that still shows its
			// own stored date on a later day, which keeps that date.
			y_m_d = ConstructTimeConditionUtil.stored_date(timeParamBean,
					FunFeaterConstant.fun_feater_repetition_names[0]
							.equals(repetition_content.getText().toString().trim()), y_m_d);
			// The date must stay in yyyy-MM-dd form so the three parts parse as year, month and
			// day.
			String[] ymds = y_m_d.split("-");
			timeParamBean.setYear(Integer.valueOf(ymds[0]));
			timeParamBean.setMonth(Integer.valueOf(ymds[1]));
			timeParamBean.setDay(Integer.valueOf(ymds[2]));
			create_or_modify_linkage(); // 创建或修改情景模式定时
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

	/**
	 * 创建或者修改情景模式
	 */
	private void create_or_modify_linkage() {
		System.out.println("-----------------");
		showLoadingDialog();
		String desc = "anonymity_mode_fun_heater";
		String mode_desc = "anonymity_mode";
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		Map<String, Object> cmd = new HashMap<String, Object>();
		// Task labels map to data point and command: label 0 is dp 2 with mode 2, label 1 is dp 1
		// with fan false, label 2 is dp 3 with venti true, label 3 is dp 3 with venti false. An
		// unmatched label keeps dp 2 with an empty command map.
		int dp_id = 2;
		if (FunFeaterConstant.fun_feater_task_names[0]
				.equals(task_content.getText().toString().trim())) {
			dp_id = 2;
			cmd.put("mode", 2);
		} else if (FunFeaterConstant.fun_feater_task_names[1]
				.equals(task_content.getText().toString().trim())) {
			dp_id = 1;
			cmd.put("fan", false);
		} else if (FunFeaterConstant.fun_feater_task_names[2]
				.equals(task_content.getText().toString().trim())) {
			dp_id = 3;
			cmd.put("venti", true);
		} else if (FunFeaterConstant.fun_feater_task_names[3]
				.equals(task_content.getText().toString().trim())) {
			dp_id = 3;
			cmd.put("venti", false);
		}
		ModeActionDest dest = new ModeActionDest(commEpCtrl.getAppId(),
				commEpCtrl.getSummary().getEpId(), dp_id);
		ModeAction modeAction = new ModeAction(dest,
				FastJsonTools.createJsonString(cmd), mode_desc);
		actionList.add(modeAction);
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();

		// Template id placed in the linkage flag; it follows the same four labels and defaults to
		// the first.
		String temp_id = "air_heating_open";
		if (FunFeaterConstant.fun_feater_task_names[0]
				.equals(task_content.getText().toString().trim())) {
			temp_id = "air_heating_open";
		} else if (FunFeaterConstant.fun_feater_task_names[1]
				.equals(task_content.getText().toString().trim())) {
			temp_id = "air_heating_close";
		} else if (FunFeaterConstant.fun_feater_task_names[2]
				.equals(task_content.getText().toString().trim())) {
			temp_id = "air_change_open";
		} else if (FunFeaterConstant.fun_feater_task_names[3]
				.equals(task_content.getText().toString().trim())) {
			temp_id = "air_change_close";
		}
		// Flag has the form anonymity_linkage:<epId>:<template id>#<time description>, so each
		// device, task and time gives its own text.
		String linkageFlag = "anonymity_linkage:"
				+ commEpCtrl.getSummary().getEpId() + ":" + temp_id + "#"
				+ ConstructTimeConditionUtil.construct_time_desc(timeParamBean);
		LinkageCondition timeCondition = ConstructTimeConditionUtil
				.construct_time_condition(this, timeParamBean);
		linkageConditions.add(timeCondition);

		// Conditions go through a JSON round trip, and the list is refilled with the parsed copies
		// before it is sent.
		String cons = FastJsonTools.createJsonString(linkageConditions);

		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons,
				LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		// Fifth argument is 0 when no linkage id came in and 1 otherwise; the id itself and
		// mode_id are passed along with it.
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
				linkage_id == 0 ? 0 : 1, mode_id,
				linkage_id, linkageFlag, linkageConditions, null);
	}

	/**
	 * 确认取消定时
	 */
	private void showTSCRepetitionPouupWidow() {
		// Popups are built once and reused until their dismiss method clears the field.
		if (airCleanerTimeSetCancelPopupWindow == null) {
			airCleanerTimeSetCancelPopupWindow = new AirCleanerTimeSetCancelPopupWindow(
					this, this);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				airCleanerTimeSetCancelPopupWindow.showAtLocation(
						bottom_layout, Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * 自定义重复定时
	 */
	private void showDRRepetitionPouupWidow() {
		// Copies the bean's weeks so checkbox toggles edit only this set until dr_confirm stores
		// it; cancel leaves the bean's set untouched.
		weeks = new HashSet<Integer>(timeParamBean.getWeeks());
		if (drRepetitionPopupWindow == null) {
			drRepetitionPopupWindow = new AirCleanerDefineRepetitionPopupWindow(
					this, this,
					new ACSelectDefineRepetitionAdapter.ALSelectDRCallBack() {

						@Override
						public void callBack(int position, boolean selected) {
							// Position is used directly as the week number added to or removed
							// from the set.
							if (selected) {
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

	/**
	 * 移除自定义重复选择
	 */
	private void dismissdrRepetitionPopupWindow() {
		// Clearing the field makes the next show build a fresh popup seeded with the current
		// weeks.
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
	 * 选择定时
	 */
	private void showRepetitionPouupWidow() {
		if (repetitionPopupWindow == null) {
			// The current label is passed in when the popup is built, so a later show after
			// dismiss reflects the latest choice.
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

	/**
	 * 移除定时选择
	 */
	private void dismissRepetitionPouupWidow() {
		if (repetitionPopupWindow != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Called from onClick on the UI thread, so runOnUiThread runs this at once and
					// the field is already null when onClick goes on.
					repetitionPopupWindow.dismiss();
					repetitionPopupWindow = null;
				}
			});
		}
	}

	/**
	 * 执行任务选择
	 */
	private void showTaskPouupWidow() {
		if (taskPopupWindow == null) {
			taskPopupWindow = new AirCleanerTaskPopupWindow(this, this);
			// The list view sits inside the popup's own view, and the callback is bound to it only
			// when the popup is first built.
			task_listview = (ListView) taskPopupWindow.getView().findViewById(
					R.id.task_listview);
			taskCallBack = new ACSelectTaskAdapter.ALSelectTaskCallBack() {

				@Override
				public void callBack(int position, boolean selected) {
					// Selecting an item picks its label by position, closes the popup and shows
					// the label right away, with no confirm needed.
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
		// Task names are refilled from the constants on each show, and the adapter gets the
		// current label so it can mark it as selected.
		tasks.clear();
		for (String str : FunFeaterConstant.fun_feater_task_names) {
			tasks.add(str);
		}
		adapter = new ACSelectTaskAdapter(this, tasks , task_content
				.getText().toString().trim(), taskCallBack);
		task_listview.setAdapter(adapter);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				taskPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * 移除任务选择
	 */
	private void dismissTaskPouupWidow() {
		// Nulling the field forces the list view, callback and popup to be rebuilt on the next
		// show.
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
	 * 删除定时
	 * 
	 * @param ruleId
	 */
	private void deleteLinkage(final int ruleId) {
		showLoadingDialog();
		// The delete request takes a list; here it has a single entry for the given rule.
		final List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
		linkageIdList.add(new LinkageId(ruleId));
		new LinkageListDeleteRequest(getToken(), linkageIdList,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						// Failure and exception both close the dialog and show the same retry
						// toast, and the screen stays open.
						System.out.println("defail ------- > ");
						dismissLoadingDialog();
						toastShow("删除失败，请重试");
					}

					@Override
					public void onRequestException(ApiException e) {
						dismissLoadingDialog();
						toastShow("删除失败，请重试");
						System.out.println("excepitioon ------- > ");
					}

					@Override
					public void onLinkageListDeleteSuccess() {
						dismissLoadingDialog();
						// The rule is also removed from the local LinkageUserconfig cache, then
						// result 1 is returned as on create success.
						LinkageUserconfig.getInstance().removeLinkage(ruleId);
						Intent intent = getIntent();
						setResult(1, intent);
						finish();
					}
				}).build();

	}
}
