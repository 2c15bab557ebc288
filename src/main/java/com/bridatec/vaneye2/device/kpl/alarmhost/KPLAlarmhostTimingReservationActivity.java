/*
 * Lets the user create, edit or delete a timed linkage that switches an alarm host device to one
 * of three modes at a chosen hour and minute, once or on repeating week days. onCreate reads an
 * optional TimeParamBean, the device control object, linkage_id, mode_id and task name from the
 * Intent. The hour and minute wheels, the repetition popups and the day-picker callback all write
 * into the shared timeParamBean and weeks fields. Submit turns that state into a mode action, a
 * time condition and a linkage flag and passes them to CreateLinkageUtil, while the bottom area
 * deletes the linkage through LinkageListDeleteRequest. Both success paths set result code 1 and
 * finish.
 */
package com.bridatec.vaneye2.device.kpl.alarmhost;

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

/**
 * alarmhost 定时预约
 * 
 */
public class KPLAlarmhostTimingReservationActivity extends BaseActivity
		implements View.OnClickListener {

	/**
	 * Mode flags, one per task name. create_or_modify_linkage writes one of them into the linkage
	 * flag string, and get_task_name_by_flag maps a flag back to its display name.
	 */
	public static final String TIMING_ALARMHOST_MODE_OUT = "TIMING_ALARMHOST_MODE_OUT";
	public static final String TIMING_ALARMHOST_MODE_IN = "TIMING_ALARMHOST_MODE_IN";
	public static final String TIMING_ALARMHOST_MODE_CHEFANG = "TIMING_ALARMHOST_MODE_CHEFANG";

	@ViewInject(R.id.back)
	ImageView back;

	@ViewInject(R.id.submit)
	TextView submit;

	@ViewInject(R.id.repetition_layout)
	LinearLayout repetition_layout;

	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;

	@ViewInject(R.id.repetition_content)
	TextView repetition_content;
	/**
	 * Created lazily and set back to null when dismissed, so each later show builds a new popup
	 * from the current label text.
	 */
	WifiSocketRepetitionPopupWindow repetitionPopupWindow;

	@ViewInject(R.id.task_layout)
	LinearLayout task_layout;
	@ViewInject(R.id.task_content)
	TextView task_content;
	WifiSocketTaskPopupWindow taskPopupWindow;
	ListView task_listview;
	ACSelectTaskAdapter adapter;
	/**
	 * The index order matches the mode command values 1, 2 and 3 and the flags OUT, IN and CHEFANG
	 * in create_or_modify_linkage. The array is static so get_task_name_by_flag can use it without
	 * an instance.
	 */
	private static String[] taskNames = { "外出设防", "在家设防", "撤防" };
	List<String> tasks = new ArrayList<String>();
	String task_name = "";
	/* 主机当前模式 */
	private final int DP_MODE = 0x03;
	/**
	 * Key of the single entry in the JSON command map sent to data point DP_MODE.
	 */
	private final String CMD_MODE_KEY = "mode";

	CreateLinkageUtil createLinkageUtil;
	private CommEpCtrl commEpCtrl;
	private TimeParamBean timeParamBean;

	/**
	 * 0 (the Intent default) means a new linkage. Any other value means an existing one, which
	 * submit modifies and the bottom area deletes.
	 */
	private int linkage_id;

	@ViewInject(R.id.hour)
	CycleWheelView hour;
	@ViewInject(R.id.minute)
	CycleWheelView minute;

	/**
	 * A null or unrecognised flag falls through every branch and returns the first task name,
	 * because equals is called on the constant.
	 */
	public static String get_task_name_by_flag(String flag) {

		String _task_name = taskNames[0];
		if (TIMING_ALARMHOST_MODE_OUT.equals(flag)) {
			_task_name = taskNames[0];
		} else if (TIMING_ALARMHOST_MODE_IN.equals(flag)) {
			_task_name = taskNames[1];
		} else if (TIMING_ALARMHOST_MODE_CHEFANG.equals(flag)) {
			_task_name = taskNames[2];
		}
		return _task_name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout must be set before ViewUtils.inject fills the @ViewInject fields. init and
		// add_listener dereference those fields, so they must run after it.
		setContentView(R.layout.mfresh_timing_reservation);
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
					public void onSuccessChangeComplete(int linkage_id,
							String desc, String linkFlag) {

						dismissLoadingDialog();
						Intent i = getIntent();
						setResult(1, i);
						finish();
					}

					@Override
					public void onFailedComplete(int linkage_id, String desc) {
						dismissLoadingDialog();
						toastShow(desc);
					}
				}, this);
		timeParamBean = (TimeParamBean) getIntent().getSerializableExtra(
				"timeBean");
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		linkage_id = getIntent().getIntExtra("linkage_id", 0);
		mode_id = getIntent().getIntExtra("mode_id", 0);
		task_name = getIntent().getStringExtra("task_name");
		// A missing or empty task name falls back to the first label. task_name is then re-read,
		// trimmed, from the view so it always matches what is shown.
		if(task_name!=null && !"".equals(task_name)){
			task_content.setText(task_name);
		}else{
			task_content.setText("外出设防");
		}
		task_name = task_content.getText().toString().trim();
		// Both wheels start at the current time, for example "08:05" gives hour 8 and minute 5,
		// because Integer.valueOf drops the leading zero.
		String cur_date = ConstructTimeConditionUtil
				.get_today_date("HH:mm");
		String[] cur_hms = cur_date.split(":");
		ConstructTimeConditionUtil.init_CycleWheelView(hour, 0);
		hour.setSelection(Integer.valueOf(cur_hms[0]));
		hour.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String label) {
				// Every wheel selection goes straight into timeParamBean, so submit uses whatever
				// hour and minute the wheels last reported.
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

		// A bean in the Intent means an existing reservation. The delete area is shown, weeks is
		// copied from it, and the label is chosen in order: type 0 gives once-only; five days
		// without 1 and 7, for example {2,3,4,5,6}, gives workdays; seven days gives every day;
		// anything else is formatted from the set.
		if (timeParamBean != null) {
			bottom_layout.setVisibility(View.VISIBLE);
			weeks = new HashSet<Integer>(timeParamBean.getWeeks());
			if (timeParamBean.getResevationType() == 0) {
				repetition_content.setText("只执行一次");
			} else if (weeks.size() == 5 && !weeks.contains(1)
					&& !weeks.contains(7)) {
				repetition_content.setText("工作日");
			} else if (weeks.size() == 7) {
				repetition_content.setText("每天");
			} else {
				repetition_content
						.setText(ConstructTimeConditionUtil
								.get_content_by_weeks(timeParamBean.getWeeks()));
			}
			// Moves the wheels to the stored time, overriding the current-time positions set
			// above.
			hour.setSelection(timeParamBean.getStartHour());
			minute.setSelection(timeParamBean.getStartMinute());
		} else {
			// New reservation: the delete area is hidden but keeps its space, and a fresh bean
			// receives the wheel values.
			bottom_layout.setVisibility(View.INVISIBLE);
			timeParamBean = new TimeParamBean();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_layout: {
			deleteLinkage(linkage_id);
			break;
		}
		case R.id.back: {
			showTSCRepetitionPouupWidow();
			break;
		}
		case R.id.repetition0: // 只执行一次
		{
			// Once-only is stored as type 0 with an empty day set.
			timeParamBean.setResevationType(0);
			weeks.clear();
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("只执行一次");
			dismissRepetitionPouupWidow();
			break;
		}
		case R.id.repetition1: // 工作日
		{
			timeParamBean.setResevationType(1);
			weeks.clear();
			// Adds days 2 to 6, five days, which is the set the workday test accepts because it
			// excludes 1 and 7.
			for (int i = 2; i < 7; i++) {
				weeks.add(i);
			}
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("工作日");
			dismissRepetitionPouupWidow();
			break;
		}
		case R.id.repetition2: // 每天
		{
			timeParamBean.setResevationType(1);
			// Adds days 1 to 7 without clearing first, so the set ends with all seven days and the
			// every-day test (size 7) matches.
			for (int i = 1; i < 8; i++) {
				weeks.add(i);
			}
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("每天");
			dismissRepetitionPouupWidow();
			break;
		}
		case R.id.repetition3: // 自定义
		{
			// The list popup is closed before the custom day picker opens over the same anchor.
			dismissRepetitionPouupWidow();
			showDRRepetitionPouupWidow();
			break;
		}
		case R.id.dr_cancel: // 取消
		{
			dismissdrRepetitionPopupWindow();
			break;
		}
		case R.id.dr_confirm: // 确定
		{
			// Type and label are recomputed from the picked set. An empty set becomes once-only
			// (type 0); for example {1,7} matches neither workdays nor every day, so it gets
			// formatted text and type 1.
			dismissdrRepetitionPopupWindow();
			String content;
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
		}
		case R.id.submit: // 提交定时预约
		{
			// 如果是只执行一次，并且执行时间不晚于现在，那么日期推后一天
			String cur_date = ConstructTimeConditionUtil
					.get_today_date("yyyy-MM-dd");
			String cur_time = ConstructTimeConditionUtil
					.get_today_date("HH:mm");
			String[] cts = cur_time.split(":");
			// The label text, not resevationType, decides this case, so repeating reservations
			// always keep today's date.
			if ("只执行一次"
					.equals(repetition_content.getText().toString().trim())) {
				// When time_compare returns false for (current hour, current minute, start hour,
				// start minute), the date moves forward one day. A ParseException is only logged,
				// and today's date is kept.
				if (!ConstructTimeConditionUtil.time_compare(
						Integer.valueOf(cts[0]), Integer.valueOf(cts[1]),
						timeParamBean.getStartHour(),
						timeParamBean.getStartMinute())) {
					try {
						cur_date = ConstructTimeConditionUtil
								.get_pre_or_after_date(cur_date, 1);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}
			}
			// The "yyyy-MM-dd" string splits into three parts parsed as ints, so "03" is stored as
			// 3.
			String[] ymds = cur_date.split("-");
			timeParamBean.setYear(Integer.valueOf(ymds[0]));
			timeParamBean.setMonth(Integer.valueOf(ymds[1]));
			timeParamBean.setDay(Integer.valueOf(ymds[2]));
			create_or_modify_linkage();
			break;
		}
		case R.id.repetition_layout: {
			showRepetitionPouupWidow();
			break;
		}
		case R.id.task_layout: {
			showTaskPouupWidow();
			break;
		}
		default:
			break;

		}
	}

	private void create_or_modify_linkage() {

		showLoadingDialog();

		String desc = "anonymity_mode_alarmhost";

		String mode_desc = "anonymity_mode";
		List<ModeAction> actionList = new ArrayList<ModeAction>();// 触发动作
		Map<String, Object> cmd = new HashMap<String, Object>();

		// The mode is chosen by the label text. If it matches no task name, cmd stays empty and
		// temp_id keeps the OUT flag.
		String task = task_content.getText().toString().trim();
		String temp_id="TIMING_ALARMHOST_MODE_OUT";
		if (taskNames[0].equals(task)) {
			cmd.put(CMD_MODE_KEY, 1);
			temp_id=TIMING_ALARMHOST_MODE_OUT;
		} else if (taskNames[1].equals(task)) {
			cmd.put(CMD_MODE_KEY, 2);
			temp_id=TIMING_ALARMHOST_MODE_IN;
		} else if (taskNames[2].equals(task)) {
			cmd.put(CMD_MODE_KEY, 3);
			temp_id=TIMING_ALARMHOST_MODE_CHEFANG;
		}

		// The action targets the device's app id and endpoint id at data point DP_MODE, and its
		// payload is cmd as JSON, for example {"mode":2} for the second task.
		ModeActionDest dest = new ModeActionDest(
				commEpCtrl.getAppId(), commEpCtrl
						.getSummary().getEpId(),
				DP_MODE);
		ModeAction modeAction = new ModeAction(
				dest, FastJsonTools
						.createJsonString(cmd),
				mode_desc);
		actionList.add(modeAction);
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		// Flag format is "anonymity_linkage:<epId>:<mode flag>#<time description>", which ties the
		// linkage to this device and mode.
		String linkageFlag = "anonymity_linkage:"
				+ commEpCtrl.getSummary().getEpId() + ":" + temp_id+"#"
				+ ConstructTimeConditionUtil
						.construct_time_desc(timeParamBean);

		LinkageCondition timeCondition = ConstructTimeConditionUtil
				.construct_time_condition(this, timeParamBean);
		linkageConditions.add(timeCondition);
		// 条件列表经 JSON 序列化后重新解析
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(
				cons, LinkageCondition.class);
		// The list now holds the objects parsed from JSON instead of those built by
		// construct_time_condition.
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		// The fourth argument is 0 to create when linkage_id is 0, and 1 to modify otherwise.
		// Alerts are empty, and the outcome arrives through the listener set in init.
		createLinkageUtil.createModifyModeLinkage(desc, actionList,
				alerts, linkage_id == 0 ? 0 : 1, mode_id,
				linkage_id, linkageFlag, linkageConditions, null);
	}

	WifiSocketTimeSetCancelPopupWindow wifiSocketTimeSetCancelPopupWindow;

	/**
	 * Opened by the back button. The popup is reused once built and shown at the bottom of the
	 * screen.
	 */
	private void showTSCRepetitionPouupWidow() {
		if (wifiSocketTimeSetCancelPopupWindow == null) {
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

	/**
	 * 自定义重复
	 */
	WifiSocketDefineRepetitionPopupWindow drRepetitionPopupWindow;
	/**
	 * Working set of selected day numbers, shared by init, the repetition cases in onClick and the
	 * custom picker callback.
	 */
	private Set<Integer> weeks = new HashSet<Integer>();

	private void showDRRepetitionPouupWidow() {
		// Reloaded from timeParamBean each time the picker opens, so changes dismissed with cancel
		// are dropped, because only confirm calls setWeeks.
		weeks = new HashSet<Integer>(timeParamBean.getWeeks());
		if (drRepetitionPopupWindow == null) {
			drRepetitionPopupWindow = new WifiSocketDefineRepetitionPopupWindow(
					this,
					this,
					new ACSelectDefineRepetitionAdapter.ALSelectDRCallBack() {
						@Override
						public void callBack(int position, boolean isShow) {
							// The adapter position is used directly as the day number, added when
							// checked and removed when unchecked.
							if (isShow) {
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
	 * Dismisses on the UI thread and clears the field, so the next show builds a picker with the
	 * current weeks.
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

	private void showRepetitionPouupWidow() {
		if (repetitionPopupWindow == null) {
			// The popup is given the current label text when it is built.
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
	 * The popup, list view and callback are built once. The task list and adapter are rebuilt on
	 * every show from taskNames and the current label.
	 */
	private void showTaskPouupWidow() {
		if (taskPopupWindow == null) {
			taskPopupWindow = new WifiSocketTaskPopupWindow(this, this);
			taskPopupWindow.setTitle("模式");

			task_listview = (ListView) taskPopupWindow.getView()
					.findViewById(R.id.task_listview);
			taskCallBack = new ACSelectTaskAdapter.ALSelectTaskCallBack() {
				@Override
				public void callBack(int position, boolean isShow) {

					// Stores the picked name, closes the popup and updates the label that
					// create_or_modify_linkage later reads.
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
					taskPopupWindow = null;

				}
			});
		}
	}

	ACSelectTaskAdapter.ALSelectTaskCallBack taskCallBack;

	/**
	 * Read from the Intent with default 0 and passed unchanged to createModifyModeLinkage.
	 */
	private int mode_id;

	/**
	 * Sends a one-element delete list for ruleId, and build() issues the request. On success the
	 * linkage is removed from the LinkageUserconfig cache and the screen returns result 1, as a
	 * save does; on failure or exception a toast is shown and the screen stays open.
	 */
	private void deleteLinkage(final int ruleId) {
		showLoadingDialog();
		List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
		LinkageId linkageId = new LinkageId(ruleId);
		linkageIdList.add(linkageId);
		new LinkageListDeleteRequest(
				getToken(),
				linkageIdList,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String statusCode,
							String errorMessage) {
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
						LinkageUserconfig.getInstance()
								.removeLinkage(ruleId);

						Intent i = getIntent();
						setResult(1, i);
						finish();
					}
				}).build();
	}
}
