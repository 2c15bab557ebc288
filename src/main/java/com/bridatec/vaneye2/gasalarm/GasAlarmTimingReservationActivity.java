/*
 * Edits one timed rule that sends a "closeSW" command to a gas alarm endpoint at a chosen hour and
 * minute, either once or on chosen weekdays. init reads an existing TimeParamBean, rule id and
 * mode id from the Intent to edit, or creates a blank bean for a new rule. The hour and minute
 * wheels, the repetition popups and the custom weekday popup all write into that bean, with the
 * shared weeks set holding weekday choices. Submit fills in the date and passes the bean to
 * CreateLinkageUtil to create or modify the rule. The delete button sends a
 * LinkageListDeleteRequest. Both paths finish with result code 1 on success.
 */
package com.bridatec.vaneye2.gasalarm;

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

public class GasAlarmTimingReservationActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.back)
	ImageView back;
	
	@ViewInject(R.id.submit)
	TextView submit;
	
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;
	
	@ViewInject(R.id.hour)
	CycleWheelView hour;

	@ViewInject(R.id.minute)
	CycleWheelView minute;
	
	@ViewInject(R.id.repetition_layout)
	LinearLayout repetition_layout;
	
	@ViewInject(R.id.repetition_content)
	TextView repetition_content;
	/**
	 * Custom weekday picker; it is set to null on every dismissal, so each opening builds a new
	 * one bound to the current weeks set.
	 */
	AirCleanerDefineRepetitionPopupWindow drRepetitionPopupWindow;
	
	FunHeaterRepetitionPopupWindow repetitionPopupWindow;
	
	AirCleanerTaskPopupWindow taskPopupWindow;
	ListView task_listview;
	ACSelectTaskAdapter adapter;
	ACSelectTaskAdapter.ALSelectTaskCallBack taskCallBack;

	/**
	 * Both ids come from the Intent and default to 0; linkage_id 0 means a new rule, so the delete
	 * button stays hidden.
	 */
	private int linkage_id, mode_id;
	CreateLinkageUtil createLinkageUtil;
	private TimeParamBean timeParamBean;
	private CommEpCtrl commEpCtrl;
	/**
	 * Working weekday selection, ordered by WeekComparator; showDRRepetitionPouupWidow replaces it
	 * with a new set each time the custom picker opens.
	 */
	private TreeSet<Integer> weeks = new TreeSet<Integer>(new WeekComparator());
	List<String> tasks = new ArrayList<String>();
	String task_name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_alarm_timing_reservation);
		ViewUtils.inject(this);
		title.setText("定时预约");
		
		init();
		add_listener();
	}
	
	private void add_listener() {
		back.setOnClickListener(this);
		repetition_layout.setOnClickListener(this);
		bottom_layout.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	private void init() {
		// Callbacks for the create or modify request: success closes the screen with result 1,
		// failure keeps it open and shows the returned type text.
		createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {
			
			@Override
			public void onSuccessChangeComplete(int ruleId, String alias, String type) {
				dismissLoadingDialog();
				Intent intent=getIntent();
		        setResult(1, intent);
				finish();
				System.out.println("success ------- > " + ruleId);
			}
			
			@Override
			public void onFailedComplete(int ruleId, String type) {
				dismissLoadingDialog();
				toastShow(type);
				System.out.println("failed ------- > " + ruleId);
			}
		} , this);
		
		timeParamBean = (TimeParamBean) getIntent().getSerializableExtra("timeBean");
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		linkage_id = getIntent().getIntExtra("linkage_id", 0);
		mode_id = getIntent().getIntExtra("mode_id", 0);
		task_name = getIntent().getStringExtra("task_name");

		// Both wheels start at the current time, for example "09:05" selects 9 and 5; edit mode
		// then moves them to the stored time.
		String[] cur_hms = ConstructTimeConditionUtil.get_today_date("HH:mm").split(":");
		//小时
		ConstructTimeConditionUtil.init_CycleWheelView(hour, 0);
		hour.setSelection(Integer.valueOf(cur_hms[0]));
		hour.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("hour-----" + label);
				// The wheel labels are parsed as numbers, so the bean always holds the last
				// selected hour and minute.
				timeParamBean.setStartHour(Integer.valueOf(label));
			}
		});
		//分钟
		ConstructTimeConditionUtil.init_CycleWheelView(minute, 1);
		minute.setSelection(Integer.valueOf(cur_hms[1]));
		minute.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("minute-----" + label);
				timeParamBean.setStartMinute(Integer.valueOf(label));
			}
		});
		
		// A bean in the Intent means edit mode: the delete button is shown and the repetition text
		// and wheels are restored from the bean.
		if(timeParamBean != null) {
			//编辑
			bottom_layout.setVisibility(RelativeLayout.VISIBLE);
			// Type 0 is a one-shot rule. Its stored year, month and day are joined without zero
			// padding, parsed, and compared with today.
			if(timeParamBean.getResevationType() == 0) {
				String ymd = timeParamBean.getYear() + "-" + timeParamBean.getMonth() + "-" + timeParamBean.getDay();
				
				String today = ConstructTimeConditionUtil.get_today_date("yyyy-MM-dd");
				long time_diff = 0;
				try {
					time_diff = ConstructTimeConditionUtil.time_diff_day(ConstructTimeConditionUtil.get_format_date("yyyy-MM-dd", today), ConstructTimeConditionUtil.get_format_date("yyyy-MM-dd", ymd));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				System.out.println("time_diff --------- > " + time_diff);
				// A difference of 0 days shows the first repetition name; any other difference
				// shows the stored date itself.
				if(time_diff == 0) {
					//今天，不重复
					repetition_content.setText(PTFunFeaterConstant.fun_feater_repetition_names[0]);
				} else {
					//非今天，不重复
					repetition_content.setText(ymd);
				}
			} else {
				// Any other type is a weekly rule and is shown as a description of its weekdays.
				repetition_content.setText(PTFunFeaterUtil.get_repetition_desc_by_week(timeParamBean.getWeeks()));
			}
			
			hour.setSelection(timeParamBean.getStartHour());
			minute.setSelection(timeParamBean.getStartMinute());
		} else {
			//新建
			bottom_layout.setVisibility(RelativeLayout.INVISIBLE);
			timeParamBean = new TimeParamBean();
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			// The delete button is visible only in edit mode, so linkage_id here is the rule
			// passed in.
			case R.id.bottom_layout:
				deleteLinkage(linkage_id);
				break;
			case R.id.back:
				// The back icon opens the time-set cancel popup instead of closing at once; the
				// popup routes its buttons back to this listener.
				showTSCRepetitionPouupWidow();
				break;
			case R.id.repetition0:
				//不重复
				timeParamBean.setResevationType(0);
				weeks.clear();
				timeParamBean.setWeeks(weeks);
				repetition_content.setText(PTFunFeaterConstant.fun_feater_repetition_names[0]);
				dismissRepetitionPouupWidow();
				break;
			case R.id.repetition1:
				//周一至周五
				timeParamBean.setResevationType(1);
				weeks.clear();
				timeParamBean.setWeeks(weeks);
				// Adds 2 to 6 into the same set object that was just handed to the bean.
				for (int i = 2; i < 7; i++) {
					weeks.add(i);
				}
				repetition_content.setText(PTFunFeaterConstant.fun_feater_repetition_names[1]);
				dismissRepetitionPouupWidow();
				break;
			case R.id.repetition2:
				//每天
				timeParamBean.setResevationType(1);
				weeks.clear();
				// Adds 2 to 7 and then 1, so all seven values are present.
				for (int i = 2; i < 8; i++) {
					weeks.add(i);
				}
				weeks.add(1);
				timeParamBean.setWeeks(weeks);
				repetition_content.setText(PTFunFeaterConstant.fun_feater_repetition_names[2]);
				dismissRepetitionPouupWidow();
				break;
			case R.id.repetition3:
				//自定义
				dismissRepetitionPouupWidow();
				showDRRepetitionPouupWidow();
				break;
			case R.id.dr_cancel:
				dismissdrRepetitionPopupWindow();
				break;
			case R.id.dr_confirm:
				dismissdrRepetitionPopupWindow();
				
				// Sorts the selection ascending and moves 1 to the end, so {1, 3, 5} becomes [3,
				// 5, 1] before it is copied back into weeks.
				List<Integer> list = new ArrayList<Integer>(weeks);
				Collections.sort(list);
				
				boolean isSunday = false;
				for (Integer x : list) {
					if(x == 1)
						isSunday = true;
				}
				if(isSunday) {
					// Integer.valueOf forces removal by value; list.remove(1) would remove the
					// element at index 1.
					list.remove(Integer.valueOf(1));
					list.add(1);
				}
				
				weeks.clear();
				for (Integer x : list) {
					weeks.add(x);
				}
				String content;
				// Clearing every weekday turns the rule back into a one-shot rule with the first
				// repetition name.
				if(weeks.size() == 0) {
					// 不重复
					timeParamBean.setResevationType(0);
					content = PTFunFeaterConstant.fun_feater_repetition_names[0];
				} else {
					content = PTFunFeaterUtil.get_repetition_desc_by_week(weeks);
					timeParamBean.setResevationType(1);
				}
				repetition_content.setText(content);
				timeParamBean.setWeeks(weeks);
				break;
			case R.id.submit:
				String y_m_d = ConstructTimeConditionUtil.get_today_date("yyyy-MM-dd");
				
				//是否是当天  是否是不重复
				String[] cts = ConstructTimeConditionUtil.get_today_date("HH:mm").split(":");
				// A rule counts as one-shot if either the shown text is the first repetition name
				// or the bean's type is 0.
				if(PTFunFeaterConstant.fun_feater_repetition_names[0].equals(repetition_content.getText().toString().trim()) || timeParamBean.getResevationType() == 0) {
					// When time_compare fails for the current time against the chosen time, the
					// date moves one day ahead so a one-shot rule does not fall on a time that has
					// already passed today.
					if(!ConstructTimeConditionUtil.time_compare(Integer.valueOf(cts[0]), Integer.valueOf(cts[1]), timeParamBean.getStartHour(), timeParamBean.getStartMinute())) {
						//不重复的情况下 并且 比较时间，如果添加的时间小于当前时间的话，那么时间需要将日期就放过后一天。
						try {
							y_m_d = ConstructTimeConditionUtil.get_pre_or_after_date(y_m_d, 1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				// A one-shot rule on a later day keeps its stored date.
				y_m_d = ConstructTimeConditionUtil.stored_date(timeParamBean, PTFunFeaterConstant.fun_feater_repetition_names[0].equals(repetition_content.getText().toString().trim()), y_m_d);
				
				// The date is in "yyyy-MM-dd" form, so the three parts are year, month and day;
				// Integer.valueOf drops zero padding, turning "05" into 5.
				String[] ymds = y_m_d.split("-");
				timeParamBean.setYear(Integer.valueOf(ymds[0]));
				timeParamBean.setMonth(Integer.valueOf(ymds[1]));
				timeParamBean.setDay(Integer.valueOf(ymds[2]));
				
				create_or_modify_linkage();
				break;
			case R.id.repetition_layout:
				showRepetitionPouupWidow();
				break;
		}
	}
	
	/**
	 * Builds one action, the "closeSW" command with an empty value sent to data point 6 of this
	 * endpoint, plus one time condition taken from timeParamBean, with no alerts.
	 */
	private void create_or_modify_linkage() {
		//创建或修改联动，linkage_id 为 0 时创建
		System.out.println("-----------------");
		showLoadingDialog();
		
		String desc = "anonymity_mode_fun_heater";
		String mode_desc = "anonymity_mode";
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		Map<String, Object> cmd = new HashMap<String, Object>();
		int dp_id = 6;
		cmd.put("closeSW", "");
		ModeActionDest dest = new ModeActionDest(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId() , dp_id);
		ModeAction modeAction = new ModeAction(dest , FastJsonTools.createJsonString(cmd) , mode_desc);
		actionList.add(modeAction);
		
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		
		String temp_id = "time";
		// The flag joins the endpoint id and the time description, for example
		// "anonymity_linkage:E1:time#" followed by construct_time_desc's text for endpoint "E1".
		String linkageFlag = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":" + temp_id + "#" + ConstructTimeConditionUtil.construct_time_desc(timeParamBean);
		LinkageCondition timeCondition = ConstructTimeConditionUtil.construct_time_condition(this, timeParamBean);
		linkageConditions.add(timeCondition);
		
		// Replaces the built condition with a copy parsed back from its JSON form, so the list
		// sent holds only what survives serialization.
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		// The fourth argument is 0 for a new rule and 1 for a change to linkage_id, with the mode
		// id from the Intent.
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts, (linkage_id == 0) ? 0 : 1, mode_id, linkage_id, linkageFlag, linkageConditions, null);
	}
	
	/**
	 * 删除联动
	 */
	private void deleteLinkage(final int ruleId) {
		// Every callback except onRequestStart closes the loading dialog, so it never stays open
		// after a reply.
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
						// The deleted rule is also dropped from the local LinkageUserconfig cache
						// before the screen closes with result 1.
						LinkageUserconfig.getInstance().removeLinkage(ruleId);
						Intent intent=getIntent();
				        setResult(1, intent);
				        finish();
					}
		}).build();
	}
	
	AirCleanerTimeSetCancelPopupWindow airCleanerTimeSetCancelPopupWindow;
	private void showTSCRepetitionPouupWidow() {
		// Built once and reused; this activity receives its button clicks through onClick.
		if(airCleanerTimeSetCancelPopupWindow == null)
			airCleanerTimeSetCancelPopupWindow = new AirCleanerTimeSetCancelPopupWindow(this, this);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				airCleanerTimeSetCancelPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	private void showDRRepetitionPouupWidow() {
		// Starts the custom choice from the bean's saved weekdays, so cancelling the picker leaves
		// the bean's own set unchanged.
		weeks = new TreeSet<Integer>(new WeekComparator());
		weeks.addAll(timeParamBean.getWeeks());
		if(drRepetitionPopupWindow == null)
			drRepetitionPopupWindow = new AirCleanerDefineRepetitionPopupWindow(this, this , new ACSelectDefineRepetitionAdapter.ALSelectDRCallBack() {
				
				@Override
				public void callBack(int position, boolean selected) {
					// Each toggle in the picker adds or removes that position in weeks; the bean
					// only receives the set when the confirm button is pressed.
					if(selected) {
						weeks.add(position);
					} else {
						if(weeks.contains(position))
							weeks.remove(position);
					}
				}
			} , weeks);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				drRepetitionPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	private void dismissdrRepetitionPopupWindow() {
		if(drRepetitionPopupWindow != null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					drRepetitionPopupWindow.dismiss();
					// Nulling the field makes the next showDRRepetitionPouupWidow create a fresh
					// popup around the new weeks set.
					drRepetitionPopupWindow = null;
				}
			});
		}
	}
	
	private void showRepetitionPouupWidow() {
		if(repetitionPopupWindow == null)
			repetitionPopupWindow = new FunHeaterRepetitionPopupWindow(this, this, repetition_content.getText().toString().trim());
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				repetitionPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	private void dismissRepetitionPouupWidow() {
		if(repetitionPopupWindow != null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					repetitionPopupWindow.dismiss();
					// Cleared here so the next opening builds a new popup with the updated
					// repetition text.
					repetitionPopupWindow = null;
				}
			});
		}
	}
}
