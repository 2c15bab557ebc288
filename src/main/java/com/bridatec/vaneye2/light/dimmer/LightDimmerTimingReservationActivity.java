/*
 * Lets the user schedule a dimmer light action (off, or on at 30%, 60% or 100% brightness) at a
 * chosen hour and minute, either once or on repeating weekdays, and saves it as a linkage. init
 * reads the passed-in TimeParamBean, CommEpCtrl and ids from the intent and fills the wheels and
 * labels. The wheels, popups and onClick keep the shared timeParamBean and weeks set up to date.
 * On submit, create_or_modify_linkage builds the action, a flag string and a time condition and
 * hands them to CreateLinkageUtil. A non-zero linkage_id also enables the bottom delete area,
 * which calls deleteLinkage.
 */
package com.bridatec.vaneye2.light.dimmer;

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

public class LightDimmerTimingReservationActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.hour)
	CycleWheelView hour;
	@ViewInject(R.id.hour_txt)
	TextView hour_txt;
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
	 * The repeat, custom-repeat and task popup fields are set back to null when dismissed, so each
	 * show builds a fresh window from the current label or weeks.
	 */
	WifiSocketRepetitionPopupWindow repetitionPopupWindow;// 重复窗口
	WifiSocketDefineRepetitionPopupWindow drRepetitionPopupWindow;// 自定义重复窗口
	WifiSocketTaskPopupWindow taskPopupWindow;// 任务窗口
	WifiSocketTimeSetCancelPopupWindow wifiSocketTimeSetCancelPopupWindow;// 弹出设置取消窗口
	/**
	 * Reports the outcome of the create or modify request; built in init.
	 */
	CreateLinkageUtil createLinkageUtil;
	ACSelectTaskAdapter.ALSelectTaskCallBack taskCallBack;
	private int linkage_id;
	private int mode_id;
	/**
	 * Holds the schedule being edited. It comes from the "timeBean" extra when an existing
	 * reservation is opened, and is a new bean otherwise.
	 */
	private TimeParamBean timeParamBean;
	/**
	 * Selected weekdays numbered 1 to 7. Values 2 to 6 are the workday set, and 1 and 7 are the
	 * days excluded from it.
	 */
	private Set<Integer> weeks = new HashSet<>();
	ListView task_listview;
	ACSelectTaskAdapter adapter;

	// 24C 灯光和开关指令发送Key和值：
	private final int DP_LIGHT_ID = 1;// 灯光指令集ID

	private final String CMD_LIGHT_KEY = "light";// 发送控制灯光取值为键 参数为 0-255

	private final int DP_POWER_ID = 2;// 开关指指令集ID

	private final String CMD_POWER_KEY = "sw";// 发送控制开关取值为键参数为 bool

	/**
	 * Target device from the "commepctrl" extra; its app id and endpoint id address the action and
	 * appear in the linkage flag.
	 */
	private CommEpCtrl commEpCtrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_dimmer_timing_reservation);
		// Injection must run before init, which reads and writes the annotated views.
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
		/**
		 * 用于执行创建联动的请求，以及添加联动成功/失败之后的监听
		 */
		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {
					@Override
					public void onSuccessChangeComplete(int operation,
							String str_info, String linkageCount) {
						dismissLoadingDialog();
						Intent intent = getIntent();
						setResult(2, intent);
						finish();
					}

					@Override
					public void onFailedComplete(int opreation, String str_info) {
						dismissLoadingDialog();
						toastShow(str_info);
					}
				}, this);
		timeParamBean = (TimeParamBean) getIntent().getSerializableExtra(
				"timeBean");
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		linkage_id = getIntent().getIntExtra("linkage_id", 0);
		mode_id = getIntent().getIntExtra("mode_id", 0);
		// A non-empty task name from the intent replaces the layout text. task_name is then read
		// back from the view, so it holds the layout default when no name was passed.
		task_name = getIntent().getStringExtra("task_name");
		if (task_name != null && !"".equals(task_name)) {
			task_content.setText(task_name);
		}
		task_name = task_content.getText().toString().trim();
		// The wheels start at the current time, for example "08:05" gives hour 8 and minute 5. A
		// passed-in bean overrides this further down.
		String[] cur_hms = ConstructTimeConditionUtil.get_today_date("HH:mm")
				.split(":");
		ConstructTimeConditionUtil.init_CycleWheelView(hour, 0);
		hour.setSelection(Integer.valueOf(cur_hms[0]));
		hour.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {
				// The listener writes into timeParamBean when the wheel moves; the bean is
				// guaranteed to exist only after the null check below.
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

		if (timeParamBean != null) {
			bottom_layout.setVisibility(View.VISIBLE);
			weeks = new HashSet<>(timeParamBean.getWeeks());
			// Type 0 means run once. Otherwise the label is chosen from the weeks set: five days
			// without 1 and 7 is a workday, all seven is every day, and any other set is described
			// day by day.
			if (timeParamBean.getResevationType() == 0) {
				repetition_content.setText("只执行一次");
			} else {
				if (weeks.size() == 5 && !weeks.contains(1)
						&& !weeks.contains(7)) {
					repetition_content.setText("工作日");
				} else if (weeks.size() == 7) {
					repetition_content.setText("每天");
				} else {
					repetition_content.setText(ConstructTimeConditionUtil
							.get_content_by_weeks(timeParamBean.getWeeks()));
				}
			}

			hour.setSelection(timeParamBean.getStartHour());
			minute.setSelection(timeParamBean.getStartMinute());
		} else {
			// The delete area is hidden for a new reservation because there is no stored linkage
			// to remove.
			bottom_layout.setVisibility(View.INVISIBLE);
			timeParamBean = new TimeParamBean();
		}
	}

	@Override
	public void onClick(View view) {
		// Handles both the activity's own views and the ids from the popup windows. Those ids are
		// not registered in add_listener; the popups are built with this activity as an argument.
		switch (view.getId()) {
		case R.id.bottom_layout:
			deleteLinkage(linkage_id);
			break;
		case R.id.back:
			// The back button does not finish the activity; it opens the set-or-cancel popup.
			showTSCRepetitionPouupWidow();
			break;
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
			// Adds 2 through 6, which is the five-day set the label checks treat as a workday.
			for (int i = 2; i < 7; i++)
				weeks.add(i);
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("工作日");
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition2:
			timeParamBean.setResevationType(1);
			// Adding 1 to 7 gives the full set of seven, because a set ignores days that are
			// already present.
			for (int i = 1; i < 8; i++)
				weeks.add(i);
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("每天");
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition3:
			dismissRepetitionPouupWidow();
			// The custom popup copies its weeks from timeParamBean when it opens, so edits dropped
			// with dr_cancel do not carry over.
			showDRRepetitionPouupWidow();
			break;
		case R.id.dr_cancel:
			dismissdrRepetitionPopupWindow();
			break;
		case R.id.dr_confirm:
			dismissdrRepetitionPopupWindow();
			String content;
			// Picks the label and reservation type from the final set. For example, {2,3,4,5,6}
			// gives a workday with type 1, and an empty set falls back to run once with type 0.
			if (weeks.size() == 0) {
				timeParamBean.setResevationType(0);
				content = "只执行一次";
			} else if (weeks.size() == 5 && !weeks.contains(1)
					&& !weeks.contains(7)) {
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
			repetition_content.setText(content);
			timeParamBean.setWeeks(weeks);
			break;
		case R.id.submit:
			// Only a one-time run changes the date. When time_compare returns false for the
			// current time against the chosen start, the date moves one day ahead; if parsing
			// fails, today is kept.
			String y_m_d = ConstructTimeConditionUtil.get_today_date("yyyy-MM-dd");
			String[] cts = ConstructTimeConditionUtil.get_today_date("HH:mm").split(":");
			if ("只执行一次".equals(repetition_content.getText().toString().trim())
					&& !ConstructTimeConditionUtil.time_compare(Integer.valueOf(cts[0]), Integer.valueOf(cts[1]),
							timeParamBean.getStartHour(), timeParamBean.getStartMinute())) {
				try {
					y_m_d = ConstructTimeConditionUtil.get_pre_or_after_date(y_m_d, 1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// The yyyy-MM-dd string is split into year, month and day on the bean, for example
			// "2024-03-09" gives 2024, 3 and 9.
			String ymds[] = y_m_d.split("-");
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
		String desc = "anonymity_mode_robot_sweeper";
		String mode_desc = "anonymity_mode";
		List<ModeAction> actionList = new ArrayList<>();
		Map<String, Object> cmd = new HashMap<>();
		int dpId = 0;
		// The task label picks the data point and payload. Off sends sw=false on point 2.
		// Brightness goes to light on point 1 as a share of 255: 30% gives 77 (76.5 rounded up),
		// 60% gives 153 and 100% gives 255. If the label matches none of them, dpId stays 0 and
		// the command stays empty.
		if ("关灯".equals(task_content.getText().toString().trim())) {
			dpId = DP_POWER_ID;
			cmd.put(CMD_POWER_KEY, false);
		} else if ("开灯亮度30%".equals(task_content.getText().toString().trim())) {
			dpId = DP_LIGHT_ID;
			cmd.put(CMD_LIGHT_KEY, 77);
		} else if ("开灯亮度60%".equals(task_content.getText().toString().trim())) {
			dpId = DP_LIGHT_ID;
			cmd.put(CMD_LIGHT_KEY, 153);
		} else if ("开灯亮度100%".equals(task_content.getText().toString().trim())) {
			dpId = DP_LIGHT_ID;
			cmd.put(CMD_LIGHT_KEY, 255);
		}
		ModeActionDest dest = new ModeActionDest(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), dpId);
		ModeAction modeAction = new ModeAction(dest, FastJsonTools.createJsonString(cmd), mode_desc);
		actionList.add(modeAction);
		List<ModeAlert> alerts = new ArrayList<>();
		List<LinkageCondition> linkageConditions = new ArrayList<>();

		// linkageFlag 取法：temp_id,这里的temp_id没定好常量
		String temp_id = "powerfalse";
		// The same label picks the flag suffix, which defaults to "powerfalse".
		if ("关灯".equals(task_content.getText().toString().trim())) {
			temp_id = "powerfalse";
		} else if ("开灯亮度30%".equals(task_content.getText().toString().trim())) {
			temp_id = "powertrue30";
		} else if ("开灯亮度60%".equals(task_content.getText().toString().trim())) {
			temp_id = "powertrue60";
		} else if ("开灯亮度100%".equals(task_content.getText().toString().trim())) {
			temp_id = "powertrue100";
		}
		// For example, endpoint E with 60% gives "anonymity_linkage:E:powertrue60#" followed by
		// the time description from construct_time_desc.
		String linkageFlag = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":" + temp_id + "#"
				+ ConstructTimeConditionUtil.construct_time_desc(timeParamBean);

		LinkageCondition timeCondition = ConstructTimeConditionUtil.construct_time_condition(this, timeParamBean);

		linkageConditions.add(timeCondition);

		// 发送联动请求
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		// The operation argument is 0 when no linkage id was passed in and 1 otherwise. mode_id
		// and linkage_id come from the intent extras.
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts, linkage_id == 0 ? 0 : 1, mode_id,
				linkage_id, linkageFlag, linkageConditions, null);
	}

	private void showTSCRepetitionPouupWidow() {
		if (wifiSocketTimeSetCancelPopupWindow == null) {
			// Built once with this activity, and never set back to null in this class, so the same
			// window is shown again each time.
			wifiSocketTimeSetCancelPopupWindow = new WifiSocketTimeSetCancelPopupWindow(this, this);
		}
		runOnUiThread(new Runnable() {
			public void run() {
				wifiSocketTimeSetCancelPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void showDRRepetitionPouupWidow() {
		// The weeks field is replaced with a copy of the bean's days before the window is built.
		// The callback changes this field, and dr_confirm later stores it back in the bean.
		weeks = new HashSet<>(timeParamBean.getWeeks());
		if (drRepetitionPopupWindow == null) {
			drRepetitionPopupWindow = new WifiSocketDefineRepetitionPopupWindow(this, this,
					new ACSelectDefineRepetitionAdapter.ALSelectDRCallBack() {
						@Override
						public void callBack(int position, boolean isSelect) {
							if (isSelect) {
								// The adapter position is used directly as the day number.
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
			public void run() {
				drRepetitionPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void dismissdrRepetitionPopupWindow() {
		if (drRepetitionPopupWindow != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					drRepetitionPopupWindow.dismiss();
					// Clearing the field means the next open builds a new window from the current
					// weeks.
					drRepetitionPopupWindow = null;
				}
			});
		}
	}

	private void showRepetitionPouupWidow() {
		if (repetitionPopupWindow == null) {
			// The current label is passed in when the window is built, so the window is rebuilt
			// after each dismiss to show the latest choice.
			repetitionPopupWindow = new WifiSocketRepetitionPopupWindow(this, this,
					repetition_content.getText().toString().trim());
		}
		runOnUiThread(new Runnable() {
			public void run() {
				repetitionPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void dismissRepetitionPouupWidow() {
		if (repetitionPopupWindow != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					repetitionPopupWindow.dismiss();
					repetitionPopupWindow = null;
				}
			});
		}
	}

	/**
	 * Task labels offered in the popup. They must match the strings compared in
	 * create_or_modify_linkage exactly.
	 */
	List<String> tasks = new ArrayList<>();
	String task_name = "";

	private void showTaskPouupWidow() {
		if (taskPopupWindow == null) {
			taskPopupWindow = new WifiSocketTaskPopupWindow(this, this);
			taskPopupWindow.setTitle("开关");
			// The list view and the callback are created together with the window. Because the
			// window is set back to null on dismiss, both are recreated on the next open.
			task_listview = (ListView) taskPopupWindow.getView().findViewById(R.id.task_listview);
			taskCallBack = new ACSelectTaskAdapter.ALSelectTaskCallBack() {

				@Override
				public void callBack(int position, boolean isSelect) {
					// The chosen label becomes both task_name and the visible text, and the
					// visible text is what submit reads.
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
		tasks.add("关灯");
		tasks.add("开灯亮度30%");
		tasks.add("开灯亮度60%");
		tasks.add("开灯亮度100%");
		// A new adapter is built on every open, with the current label passed in as the selected
		// entry.
		adapter = new ACSelectTaskAdapter(this, tasks, task_content.getText().toString().trim(), taskCallBack);
		task_listview.setAdapter(adapter);
		runOnUiThread(new Runnable() {
			public void run() {
				taskPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void dismissTaskPouupWidow() {
		if (taskPopupWindow != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					taskPopupWindow.dismiss();
					taskPopupWindow = null;
				}
			});
		}

	}

	/**
	 * 删除指定ID的联动
	 */
	private void deleteLinkage(final int ruleId) {
		showLoadingDialog();
		List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
		linkageIdList.add(new LinkageId(ruleId));
		// A single-item list holds ruleId. Both failure paths show the same retry toast and leave
		// the activity open.
		new LinkageListDeleteRequest(getToken(), linkageIdList,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String msg_key, String msg_info) {
				dismissLoadingDialog();
				toastShow("删除失败，请重试");
			}

			@Override
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();
				toastShow("删除失败，请重试");
			}

			@Override
			public void onLinkageListDeleteSuccess() {
				dismissLoadingDialog();
				// The local copy is updated only after the server confirms. Result code 2 with the
				// original intent matches the create and modify success path.
				LinkageUserconfig.getInstance().removeLinkage(ruleId);
				Intent intent = getIntent();
				setResult(2, intent);
				finish();
			}
		}).build();
	}

}
