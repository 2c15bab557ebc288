/*
 * Provides the screen for creating, editing or deleting a timed reservation that makes an air
 * cleaner run one chosen task at a chosen hour and minute, either once on a given day or on
 * repeating weekdays. onCreate injects the views, then init reads the intent extras, fills the
 * hour and minute wheels and writes the repetition label. Clicks from this layout and from the
 * popup windows, which are built with this activity passed in, all go through onClick. onClick
 * updates the shared timeParamBean, the weeks set and the label texts. On submit, the label text
 * decides the date, and create_or_modify_linkage turns the task label and time into a linkage
 * request for CreateLinkageUtil. A successful save or delete returns result code 1 and finishes
 * the activity.
 */
package com.bridatec.vaneye2.aircleaner;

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
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerRepetitionSecondPopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerTaskPopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerTimeSetCancelPopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AirCleanerTimingReservationActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.back)
	ImageView back;

	@ViewInject(R.id.hour)
	CycleWheelView hour;

	@ViewInject(R.id.minute)
	CycleWheelView minute;

	@ViewInject(R.id.repetition_content)
	TextView repetition_content;

	@ViewInject(R.id.repetition_layout)
	LinearLayout repetition_layout;

	@ViewInject(R.id.task_layout)
	LinearLayout task_layout;

	@ViewInject(R.id.task_content)
	TextView task_content;

	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;

	@ViewInject(R.id.submit)
	TextView submit;

	/**
	 * Holds the hour, minute, date, reservation type and weekdays being edited. Type 0 means a
	 * one-off run on the stored date, and type 1 means a weekly run on the weekdays in the set.
	 * The bean comes from the "timeBean" extra when editing; otherwise init ends by creating an
	 * empty one.
	 */
	private TimeParamBean timeParamBean;
	/**
	 * Supplies the app id and the endpoint id (getSummary().getEpId()) for the action destination
	 * and the linkage flag; create_or_modify_linkage needs it to be non-null.
	 */
	private CommEpCtrl commEpCtrl;

	/**
	 * Defaults to 0 when the extra is absent. A value of 0 makes create_or_modify_linkage send
	 * operation 0 (create), and any other value sends 1 (modify) and is also the id passed to
	 * deleteLinkage.
	 */
	private int linkage_id;
	private int mode_id;

	/**
	 * Weekday positions ticked in the define-repetition popup. The one-off choices clear this set,
	 * and it is stored into timeParamBean when the choice is confirmed.
	 */
	private Set<Integer> weeks = new HashSet<Integer>();

	/**
	 * Each of the first three popups is built when it is first shown and set back to null when
	 * dismissed, so every later show builds a fresh one. The time-set-cancel popup is built once
	 * and then kept.
	 */
	AirCleanerDefineRepetitionPopupWindow drRepetitionPopupWindow;
	AirCleanerRepetitionSecondPopupWindow repetitionPopupWindow;
	AirCleanerTaskPopupWindow taskPopupWindow;
	AirCleanerTimeSetCancelPopupWindow airCleanerTimeSetCancelPopupWindow;

	/**
	 * Rebuilt with the four task labels on every task popup show; the adapter callback's position
	 * indexes into this list.
	 */
	List<String> tasks = new ArrayList<String>();

	ListView task_listview;

	// 工具类 用于创建 or 修改 or 删除 模式联动
	CreateLinkageUtil createLinkageUtil;

	/**
	 * setContentView must run before ViewUtils.inject, and inject must run before init and
	 * add_listener, because both of those use the injected views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.air_cleaner_timing_reservation);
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

		createLinkageUtil = new CreateLinkageUtil(
				new CreateLinkageUtil.OnCreateOrDeleteListener() {

					@Override
					public void onSuccessChangeComplete(int flag, String monde,
							String mode_desc) {

						// On a successful create or modify, the caller gets result code 1 with the
						// original intent.
						dismissLoadingDialog();
						Intent intent = getIntent();
						setResult(1, intent);
						finish();
						System.out.println("success ------- > " + flag);
					}

					@Override
					public void onFailedComplete(int flag, String msg) {

						dismissLoadingDialog();
						toastShow(msg);
						System.out.println("failed ------- > " + flag);
					}
				}, this);

		// A missing "timeBean" extra leaves this null, and that null is what selects create mode
		// further down.
		timeParamBean = (TimeParamBean) getIntent().getSerializableExtra(
				"timeBean");

		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		linkage_id = getIntent().getIntExtra("linkage_id", 0);
		mode_id = getIntent().getIntExtra("mode_id", 0);

		// A non-empty "task_name" extra replaces the label text; the next read then copies the
		// label back, so task_name matches the layout's default text when no extra was given.
		task_name = getIntent().getStringExtra("task_name");
		if (task_name != null && !"".equals(task_name)) {
			task_content.setText(task_name);
		}

		task_name = task_content.getText().toString().trim();

		// 初始化时间
		String[] cur_hms = ConstructTimeConditionUtil.get_today_date(
				"HH:mm").split(":");

		// 初始化小时
		ConstructTimeConditionUtil.init_CycleWheelView(hour, 0);
		// The current time "HH:mm" is split into two parts, so "08:05" selects 8 here and 5 on the
		// minute wheel, giving a new reservation the current time.
		hour.setSelection(Integer.valueOf(cur_hms[0]));
		hour.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("hour-----" + label);
				// The wheel label is parsed as an int and written straight into the bean, so the
				// bean always follows what the wheel shows.
				timeParamBean.setStartHour(Integer.valueOf(label));
			}
		});

		// 初始化分钟
		ConstructTimeConditionUtil.init_CycleWheelView(minute, 1);
		minute.setSelection(Integer.valueOf(cur_hms[1]));
		minute.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("minute-----" + label);
				timeParamBean.setStartMinute(Integer.valueOf(label));
			}
		});

		// 编辑模式
		if (timeParamBean != null) {
			// Edit mode shows the bottom area, whose click deletes the current linkage.
			bottom_layout.setVisibility(View.VISIBLE);

			// 表示仅执行一次
			if (timeParamBean.getResevationType() == 0) {
				String ymd = new StringBuilder().append(
						timeParamBean.getYear()).append("-")
						.append(timeParamBean.getMonth()).append("-")
						.append(timeParamBean.getDay()).toString();

				String today = ConstructTimeConditionUtil.get_today_date(
						"yyyy-MM-dd");

				long time_diff = 0;
				try {
					time_diff = ConstructTimeConditionUtil.time_diff_day(
							ConstructTimeConditionUtil.get_format_date("yyyy-MM-dd", today),
							ConstructTimeConditionUtil.get_format_date("yyyy-MM-dd", ymd));
				} catch (ParseException e) {

					e.printStackTrace();
				}
				System.out.println("time_diff --------- > " + time_diff);
				// A difference of 0, 1 or 2 days maps to the same three labels that the submit
				// branch later matches. Other differences show the formatted date, or the raw
				// year-month-day string if formatting throws.
				if (time_diff == 0) {
					repetition_content.setText("今天一次");
				} else if (time_diff == 1) {
					repetition_content.setText("明天一次");
				} else if (time_diff == 2) {
					repetition_content.setText("后天一次");
				} else {
					try {
						repetition_content.setText(
								ConstructTimeConditionUtil.get_format_date_str(
										"yyyy年MM月dd日", ymd, "yyyy-MM-dd"));
					} catch (Exception e) {

						e.printStackTrace();
						repetition_content.setText(ymd);
					}
				}
			} else {

				// Weekly reservations are labelled from their weekday set instead of a date.
				repetition_content.setText(ConstructTimeConditionUtil.get_content_by_weeks(
						timeParamBean.getWeeks()));
			}

			hour.setSelection(timeParamBean.getStartHour());
			minute.setSelection(timeParamBean.getStartMinute());

		} else {
			// INVISIBLE keeps the area's space in the layout while hiding the delete action for a
			// new reservation.
			bottom_layout.setVisibility(View.INVISIBLE);

			timeParamBean = new TimeParamBean();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:

			// The back button opens the time-set-cancel popup instead of finishing the activity
			// directly.
			showTSCRepetitionPouupWidow();
			break;
		case R.id.repetition_layout:

			showRepetitionPouupWidow();
			break;

		case R.id.task_layout:

			showTaskPouupWidow();
			break;
		// "repetition0" closes the single-choice popup and opens the weekday picker in its place.
		case R.id.repetition0:

			dismissRepetitionPouupWidow();

			showDRRepetitionPouupWidow();

			break;
		case R.id.repetition1:

			// The one-off choices only set type 0, empty the weekdays and change the label; the
			// actual date is worked out at submit time from that label text.
			timeParamBean.setResevationType(0);
			weeks.clear();
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("今天一次");
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition2:

			timeParamBean.setResevationType(0);
			weeks.clear();
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("明天一次");
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition3:

			timeParamBean.setResevationType(0);
			weeks.clear();
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("后天一次");
			dismissRepetitionPouupWidow();

			break;
		case R.id.dr_cancel:

			dismissdrRepetitionPopupWindow();
			break;
		case R.id.dr_confirm:

			dismissdrRepetitionPopupWindow();
			String content;
			// Confirming with no weekday ticked falls back to a one-off run today, so a weekly
			// type never carries an empty set.
			if (weeks.size() == 0) {
				timeParamBean.setResevationType(0);
				content = "今天一次";
			} else {
				content = ConstructTimeConditionUtil.get_content_by_weeks(weeks);
				timeParamBean.setResevationType(1);
			}
			repetition_content.setText(content);
			timeParamBean.setWeeks(weeks);

			break;
		case R.id.submit:

			String y_m_d = ConstructTimeConditionUtil.get_today_date("yyyy-MM-dd");
			String[] cts = ConstructTimeConditionUtil.get_today_date("HH:mm")
					.split(":");
			if ("今天一次".equals(repetition_content.getText().toString().trim())) {

				// 当前时分与设定时分比较，不满足则顺延一天
				if (!ConstructTimeConditionUtil.time_compare(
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
			} else if ("明天一次".equals(repetition_content.getText().toString().trim())) {
				try {
					y_m_d = ConstructTimeConditionUtil.get_pre_or_after_date(y_m_d, 1);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if ("后天一次".equals(repetition_content.getText().toString().trim())) {
				try {
					y_m_d = ConstructTimeConditionUtil.get_pre_or_after_date(y_m_d, 2);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// For labels other than the three one-off ones, such as a weekly label, y_m_d stays
			// today's date. If shifting the date throws, the unshifted date is kept. The result is
			// split on "-" into year, month and day.
			String[] ymds = y_m_d.split("-");

			timeParamBean.setYear(Integer.valueOf(ymds[0]));
			timeParamBean.setMonth(Integer.valueOf(ymds[1]));
			timeParamBean.setDay(Integer.valueOf(ymds[2]));

			create_or_modify_linkage();

			break;
		case R.id.confirm:

			dismissTaskPouupWidow();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// task_name here is the value last set by init or by the task adapter
					// callback.
					task_content.setText(task_name);
				}
			});

			break;
		case R.id.cancel:

			dismissTaskPouupWidow();
			break;
		case R.id.bottom_layout:

			// Deletes the linkage this screen was opened with, using linkage_id from the intent.
			deleteLinkage(linkage_id);

			break;
		default:
			break;
		}

	}

	private void create_or_modify_linkage() {
		System.out.println("-----------------");

		showLoadingDialog();

		// 描述
		String desc = "anonymity_mode_air_cleaner";
		String mode_desc = "anonymity_mode";

		// 联动action列表
		List<ModeAction> actionList = new ArrayList<ModeAction>();

		// 联动action map
		Map<String, Object> cmd = new HashMap<String, Object>();

		// Power tasks target dp 1 with a boolean "power" value, and mode tasks target dp 2 with a
		// "mode" string. A label matching none of the four leaves dp 1 and an empty command map.
		int dp_id = 1;
		if ("开机".equals(task_content.getText().toString().trim())) {
			dp_id = 1;
			cmd.put("power", true);
		} else if ("开机自动模式".equals(task_content.getText().toString().trim())) {
			dp_id = 2;
			cmd.put("mode", "auto");
		} else if ("开机睡眠模式".equals(task_content.getText().toString().trim())) {
			dp_id = 2;
			cmd.put("mode", "sleep");
		} else if ("关机".equals(task_content.getText().toString().trim())) {
			dp_id = 1;
			cmd.put("power", false);
		}

		ModeActionDest dest = new ModeActionDest(commEpCtrl.getAppId(),
				commEpCtrl.getSummary().getEpId(), dp_id);

		// 将map装换成json格式的字符串 作为Command
		ModeAction modeAction = new ModeAction(dest,
				FastJsonTools.createJsonString(cmd), mode_desc);

		// Exactly one action is sent: the command map serialized as a JSON string, aimed at this
		// endpoint and dp.
		actionList.add(modeAction);

		// 链接预警
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();

		// 联动条件列表
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();

		// 匿名的联动标志
		String temp_id = "powertrue";
		// This picks the same four labels as the command branch; here each one chooses the tag
		// embedded in the linkage flag.
		if ("开机".equals(task_content.getText().toString().trim())) {
			temp_id = "powertrue";
		} else if ("开机自动模式".equals(task_content.getText().toString().trim())) {
			temp_id = "modeauto";
		} else if ("开机睡眠模式".equals(task_content.getText().toString().trim())) {
			temp_id = "modesleep";
		} else if ("关机".equals(task_content.getText().toString().trim())) {
			temp_id = "powerfalse";
		}
	
		// Gives a flag of the form "anonymity_linkage:<epId>:<tag>#<time description>", so
		// endpoint 5 with the power-off task yields "anonymity_linkage:5:powerfalse#" followed by
		// the time text.
		String linkageFlag = "anonymity_linkage:"
				+ commEpCtrl.getSummary().getEpId() + ":" + temp_id+"#"
				+ ConstructTimeConditionUtil.construct_time_desc(timeParamBean);

		// 构造 联动时间条件
		LinkageCondition timeCondition = ConstructTimeConditionUtil.construct_time_condition(
				this, timeParamBean);

		// 将联动时间条件加入到 条件列表 中去
		linkageConditions.add(timeCondition);

		// 条件列表先转成JSON字符串，再转回JavaBean列表
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons,
				LinkageCondition.class);
		// The parsed beans replace the contents of the same list object that is then passed on.
		linkageConditions.clear();
		linkageConditions.addAll(temp);

		// 创建 or 编辑 模式联动
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts,
				linkage_id == 0 ? 0 : 1, mode_id, linkage_id, linkageFlag,
				linkageConditions, null);

	}

	private void showTSCRepetitionPouupWidow() {

		// Unlike the other popups, this one is never set back to null, so one instance is reused.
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

	// 定义重复
	private void showDRRepetitionPouupWidow() {

		// The copy is taken here because the adapter callback below adds and removes days on
		// this set.
		weeks = new HashSet<Integer>(timeParamBean.getWeeks());

		// The popup is handed the weeks set and a callback that edits that same set, so ticks are
		// recorded straight into weeks until confirm.
		if (drRepetitionPopupWindow == null) {
			drRepetitionPopupWindow = new AirCleanerDefineRepetitionPopupWindow(
					this, this, new ACSelectDefineRepetitionAdapter.ALSelectDRCallBack() {

						@Override
						public void callBack(int position, boolean ischecked) {
							if (ischecked) {
								weeks.add(position);
							} else {
								if (weeks.contains(position)) {
									// Set.remove takes an Object, so the int position is boxed and
									// removed as a value, not as an index.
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
					// Setting the field to null makes the next show build a new popup over the
					// freshly copied weeks set. runOnUiThread runs this at once when already on
					// the UI thread.
					drRepetitionPopupWindow = null;
				}
			});
		}
	}

	// 选择重复
	private void showRepetitionPouupWidow() {

		if (repetitionPopupWindow == null) {
			// Built with the current label text, and because dismissal resets the field, each show
			// receives the label as it stands then.
			repetitionPopupWindow = new AirCleanerRepetitionSecondPopupWindow(
					this, this, repetition_content.getText().toString().trim());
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
			task_listview = (ListView) taskPopupWindow.getView().findViewById(
					R.id.task_listview);

			// The callback is created together with the popup, which is reset on each dismiss, so
			// both are rebuilt on every show.
			taskCallBack = new ACSelectTaskAdapter.ALSelectTaskCallBack() {

				@Override
				public void callBack(int position, boolean ischecked) {
					// position indexes the tasks list filled just below before the adapter is set.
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
		tasks.add("开机");
		tasks.add("开机自动模式");
		tasks.add("开机睡眠模式");
		tasks.add("关机");

		// A new adapter is built on each show with the current label, so the list reflects the
		// task currently displayed.
		adapter = new ACSelectTaskAdapter(this, tasks,
				task_content.getText().toString().trim(), taskCallBack);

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

	ACSelectTaskAdapter adapter;
	ACSelectTaskAdapter.ALSelectTaskCallBack taskCallBack;

	/**
	 * Starts as an empty string and is overwritten in init and by the task callback; confirm
	 * copies it into the label.
	 */
	String task_name = "";

	// 删除联动，返回为成功，失败到onFailed里面提示
	private void deleteLinkage(final int ruleId) {
		// Sends a list holding only ruleId. Both failure paths close the dialog and show the same
		// retry toast.
		showLoadingDialog();

		List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
		linkageIdList.add(new LinkageId(ruleId));
		new LinkageListDeleteRequest(getToken(), linkageIdList,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String msg) {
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
						// 移除该联动
						LinkageUserconfig.getInstance().removeLinkage(ruleId);
						Intent intent = getIntent();

						setResult(1, intent);
						finish();
					}
				}).build();

	}

}
