/*
 * Creates, modifies or deletes a timed rule that sends an on or off command to the robot sweeper's
 * data point at a chosen hour and minute, either once or on selected week days. init reads the
 * TimeParamBean, CommEpCtrl, linkage and mode ids and the task name from the intent. The wheels
 * and popups then write into timeParamBean and the weeks set. Submit fills in the run date and
 * create_or_modify_linkage turns everything into an action, a time condition and a flag string for
 * CreateLinkageUtil. The displayed texts of repetition_content and task_content act as shared
 * state: later steps read them back to pick the once-only branch and the on/off command. A
 * successful save or delete returns result code 1 and closes the screen.
 */
package com.bridatec.vaneye2.robotsweeper;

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

/**定时预约
 * @Package com.bridatec.vaneye2.robotsweeper
 */
public class ZYRobotSweeperTimingReservationActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.hour)
	CycleWheelView hour;
	@ViewInject(R.id.minute)
	CycleWheelView minute;

	@ViewInject(R.id.repetition_layout)
	LinearLayout repetition_layout;

	@ViewInject(R.id.task_layout)
	LinearLayout task_layout;

	@ViewInject(R.id.repetition_content)
	TextView repetition_content;

	@ViewInject(R.id.task_content)
	TextView task_content;

	@ViewInject(R.id.submit)
	TextView submit;
	@ViewInject(R.id.hour_txt)
	TextView hour_txt;

	private CommEpCtrl commEpCtrl;
	private TimeParamBean timeParamBean;
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;
	/**
	 * The value is 0 when the intent has no "linkage_id". Zero makes create_or_modify_linkage pass
	 * flag 0 (create); any other value passes 1 and also names the rule that deleteLinkage
	 * removes.
	 */
	private int linkage_id;
	private int mode_id ;
	CreateLinkageUtil createLinkageUtil;
	/**
	 * 重复
	 */
	WifiSocketRepetitionPopupWindow repetitionPopupWindow;
	WifiSocketTaskPopupWindow taskPopupWindow;
	ACSelectTaskAdapter adapter;
	ACSelectTaskAdapter.ALSelectTaskCallBack taskCallBack;
	ListView task_listview;
	/**
	 * Holds the chosen day numbers in the range 1..7. The workday choice is 2..6, so 1 and 7 are
	 * the days it leaves out. The field is replaced by a copy of timeParamBean's weeks in init and
	 * each time the custom popup opens.
	 */
	private Set<Integer> weeks = new HashSet<Integer>();
	WifiSocketDefineRepetitionPopupWindow drRepetitionPopupWindow;
	/**
	 * 取消
	 */
	WifiSocketTimeSetCancelPopupWindow wifiSocketTimeSetCancelPopupWindow;
	/**
	 * This is the data point id the scheduled action is addressed to. CMD_SWITCH_KEY is the key of
	 * its command map.
	 */
	private final int DP_SWITCH_ID= 9;
	private final String CMD_SWITCH_KEY = "play_pause";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.robot_sweeper_timing_reservation);
		// Injection must follow setContentView and precede init, because init and add_listener use
		// the injected views.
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
		
		// On success the screen returns result 1 with its launching intent and closes. On failure
		// it shows the message and stays open so the user can retry.
		createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {
			@Override
			public void onSuccessChangeComplete(int linkageId, String msg,String type) {
				dismissLoadingDialog();
				Intent intent = getIntent();
				setResult(1, intent);
				finish();
			}

			@Override
			public void onFailedComplete(int linkageId, String msg) {
				dismissLoadingDialog();
				toastShow(msg);
			}
		}, this);
		
		timeParamBean = (TimeParamBean) getIntent().getSerializableExtra("timeBean");
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		linkage_id = getIntent().getIntExtra("linkage_id", 0);
		mode_id = getIntent().getIntExtra("mode_id", 0);
		
		// A non-empty task name from the intent replaces the layout's text. task_name is then
		// re-read from the view, so it holds either the passed name or the layout's default.
		task_name = getIntent().getStringExtra("task_name");
		if(task_name != null && !"".equals(task_name)) task_content.setText(task_name);
		task_name = task_content.getText().toString().trim();
		
		// The wheels start at the current time: at 14:05 the hour wheel selects 14 and the minute
		// wheel selects 5. An existing schedule overrides both below.
		String[] cur_hms = ConstructTimeConditionUtil.get_today_date("HH:mm").split(":");
		ConstructTimeConditionUtil.init_CycleWheelView(hour, 0);
		hour.setSelection(Integer.valueOf(cur_hms[0]));
		hour.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String label) {
				// The label is parsed as an integer and stored as the start hour. The minute wheel
				// does the same for the start minute.
				timeParamBean.setStartHour(Integer.valueOf(label));
			}
		});
		/** 分钟 **/
		ConstructTimeConditionUtil.init_CycleWheelView(minute, 1);
		minute.setSelection(Integer.valueOf(cur_hms[1]));
		minute.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String label) {
				timeParamBean.setStartMinute(Integer.valueOf(label));
			}
		});
		
		// An existing schedule shows the delete area and picks its label. Type 0 shows the
		// once-only label. Five days without 1 and 7 (for example {2,3,4,5,6}) shows workdays, and
		// seven days shows every day. Any other set gets text from get_content_by_weeks.
		if(timeParamBean != null){
			bottom_layout.setVisibility(View.VISIBLE);
			weeks = new HashSet<Integer>(timeParamBean.getWeeks());
			if(timeParamBean.getResevationType() == 0){
				repetition_content.setText("只执行一次");
			}else{
				if(weeks.size() == 5 && !weeks.contains(1) && !weeks.contains(7) ){
	 				repetition_content.setText("工作日");
				}else if(weeks.size() == 7) {
					repetition_content.setText("每天");
				}else{
					repetition_content.setText(ConstructTimeConditionUtil.get_content_by_weeks(timeParamBean.getWeeks()));
				}
			}
			
			hour.setSelection(timeParamBean.getStartHour());
			minute.setSelection(timeParamBean.getStartMinute());
		}else{
			// A new schedule hides the delete area and starts from an empty bean.
			bottom_layout.setVisibility(View.INVISIBLE);
			timeParamBean = new TimeParamBean();
		}
	}
	String task_name = "";
	/**
	 * Refilled with the open and close entries each time the task popup opens; the task callback
	 * indexes into it by position.
	 */
	List<String> tasks  = new ArrayList<String>();
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.bottom_layout://清除任务
				deleteLinkage(linkage_id);
				break;
			case R.id.back:
				// The back button opens the cancel popup instead of closing the screen directly.
				showTSCRepetitionPouupWidow();
				break;
			case R.id.repetition0://只执行1次
				timeParamBean.setResevationType(0);
				weeks.clear();
				timeParamBean.setWeeks(weeks);
				repetition_content.setText("只执行一次");
				dismissRepetitionPouupWidow();
				break;
			case R.id.repetition1://工作日
				timeParamBean.setResevationType(1);
				weeks.clear();
				// i runs from 2 to 6, so exactly five days are added.
				for(int i = 2; i < 7; i ++){
					weeks.add(i);
				}
				timeParamBean.setWeeks(weeks);
				repetition_content.setText("工作日");
				dismissRepetitionPouupWidow();
				break;
			case R.id.repetition2://每天
				timeParamBean.setResevationType(1);
				// The set is not cleared first, but adding 1..7 to a set always leaves all seven
				// days.
				for(int i = 1; i < 8; i ++){
					weeks.add(i);
				}
				timeParamBean.setWeeks(weeks);
				repetition_content.setText("每天");
				dismissRepetitionPouupWidow();
				break;
			case R.id.repetition3://自定义
				dismissRepetitionPouupWidow();
				showDRRepetitionPouupWidow();
				break;
			case R.id.dr_cancel:
				dismissdrRepetitionPopupWindow();
				break;
			// The custom selection is classified in the same way as in init. An empty set becomes
			// once-only with type 0. {2,3,4,5,6} becomes workdays, all seven becomes every day,
			// and {2,4} gets text from get_content_by_weeks.
			case R.id.dr_confirm:
				dismissdrRepetitionPopupWindow();
				String content = "";
				if(weeks.size() == 0){
					timeParamBean.setResevationType(0);
					content = "只执行一次";
				}else if(weeks.size() == 5 && !weeks.contains(1) && !weeks.contains(7) ){
	 				content = "工作日";
	 				timeParamBean.setResevationType(1);
				}else if(weeks.size() == 7){
					content = "每天";
					timeParamBean.setResevationType(1);
				}else{
					content = ConstructTimeConditionUtil.get_content_by_weeks(weeks);
					timeParamBean.setResevationType(1);
				}
				repetition_content.setText(content);
 				timeParamBean.setWeeks(weeks);
				break;
			case R.id.submit:
				String y_m_d = ConstructTimeConditionUtil.get_today_date("yyyy-MM-dd");
				String [] cts = ConstructTimeConditionUtil.get_today_date("HH:mm").split(":");
				// Only the once-only label leads to a date shift. If time_compare returns false
				// for the current and chosen times, the run date moves one day ahead. A
				// ParseException leaves today's date in place.
				boolean clock = "只执行一次".equals(repetition_content.getText().toString().trim());
				if(clock){
					if(!ConstructTimeConditionUtil.time_compare(Integer.valueOf(cts[0]), Integer.valueOf(cts[1]), timeParamBean.getStartHour(),timeParamBean.getStartMinute())){
						try {
							y_m_d = ConstructTimeConditionUtil.get_pre_or_after_date(y_m_d, 1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				// The yyyy-MM-dd string is split into its year, month and day, which are stored in
				// the bean for the time condition.
				String ymds [] = y_m_d.split("-");
				timeParamBean.setYear(Integer.valueOf(ymds[0]));
				timeParamBean.setMonth(Integer.valueOf(ymds[1]));
				timeParamBean.setDay(Integer.valueOf(ymds[2]));
				create_or_modify_linkage();
				break;
			case R.id.repetition_layout://重复
				showRepetitionPouupWidow();
				break; 
			case R.id.task_layout://执行任务
				showTaskPouupWidow();
				break;
		}
	}
	
	private void create_or_modify_linkage() {

		showLoadingDialog();

		String desc 				= 	"anonymity_mode_robot_sweeper";	//默认的ModeDesc
		String mode_desc			=	"anonymity_mode";					//默认的ActionDesc

		List<ModeAction> actionList 	= 	new ArrayList<ModeAction>();
		Map<String, Object> cmd	= 	new HashMap<String, Object>();
		
		// The open label sends true and the close label sends false. Any other label leaves the
		// command map empty.
		if("打开".equals(task_content.getText().toString().trim())){
			cmd.put(CMD_SWITCH_KEY, true);
		}else if("关闭".equals(task_content.getText().toString().trim())){
			cmd.put(CMD_SWITCH_KEY, false);
		}
		
		ModeActionDest dest = new ModeActionDest(commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), DP_SWITCH_ID);

		ModeAction modeAction = new ModeAction(dest,FastJsonTools.createJsonString(cmd),mode_desc);
		actionList.add(modeAction);
		List<ModeAlert>  alerts = new ArrayList<ModeAlert>();		//警报

		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		
		// The flag defaults to powertrue when the label is neither open nor close.
		String temp_id = "powertrue";
		if("打开".equals(task_content.getText().toString().trim())){
			temp_id = "powertrue";
		}else if("关闭".equals(task_content.getText().toString().trim())){
			temp_id = "powerfalse";
		}
		
		//联动标志
		String week_desc = ConstructTimeConditionUtil.construct_time_desc(timeParamBean);
		// The flag has the form anonymity_linkage:<epId>:powertrue#<week description>.
		String linkageFlag = "anonymity_linkage" + ":" + commEpCtrl.getSummary().getEpId() + ":" + temp_id + "#" + week_desc;
		
		//条件判断
		LinkageCondition timeCondition = ConstructTimeConditionUtil.construct_time_condition(this, timeParamBean); 

		linkageConditions.add(timeCondition);
		// 经 JSON 序列化再反序列化，重建条件列表
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons, LinkageCondition.class);
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		
		// linkage_id 0 selects create (0) and anything else selects modify (1). The alert list is
		// always empty, and the outcome arrives in the listener built in init.
		createLinkageUtil.createModifyModeLinkage(desc, actionList, alerts, linkage_id == 0 ? 0 : 1, mode_id, linkage_id, linkageFlag, linkageConditions, null);
	}
	//定时取消弹窗
	private void showTSCRepetitionPouupWidow() {
		// The popup is created lazily and reused until it is dismissed.
		if (wifiSocketTimeSetCancelPopupWindow == null) {
			wifiSocketTimeSetCancelPopupWindow = new WifiSocketTimeSetCancelPopupWindow(this,this);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				wifiSocketTimeSetCancelPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	private void showDRRepetitionPouupWidow() {
		 // Toggles go into this fresh copy. Only dr_confirm writes it back into timeParamBean, so
		 // cancelling and reopening starts again from the bean.
		 weeks = new HashSet<Integer>(timeParamBean.getWeeks());
		if(drRepetitionPopupWindow == null){
			drRepetitionPopupWindow = new WifiSocketDefineRepetitionPopupWindow(this, this, new ACSelectDefineRepetitionAdapter.ALSelectDRCallBack() {
				
				@Override
				public void callBack(int position, boolean snooze) {
					// position is used directly as the day number: true adds that day and false
					// removes it.
					if(snooze)weeks.add(position);
					else{
						if(weeks.contains(position))weeks.remove(position);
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
	 * Setting the field to null makes the next show build a new popup around the current weeks
	 * copy.
	 */
	private void dismissdrRepetitionPopupWindow(){
		if(drRepetitionPopupWindow != null){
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
	 * 重复
	 */
	private void showRepetitionPouupWidow() {
		// The popup is given the current repetition label at construction. Because dismissal nulls
		// it, each opening sees the latest label.
		if (repetitionPopupWindow == null) {
			repetitionPopupWindow = new WifiSocketRepetitionPopupWindow(this, this,repetition_content.getText().toString().trim());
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
	 * 执行任务
	 */
	private void showTaskPouupWidow() {
		if (taskPopupWindow == null) {
			taskPopupWindow = new WifiSocketTaskPopupWindow(this, this);
			taskPopupWindow.setTitle("开关");
			task_listview = (ListView) taskPopupWindow.getView().findViewById(R.id.task_listview);
			taskCallBack = new ACSelectTaskAdapter.ALSelectTaskCallBack() {
				@Override
				public void callBack(int position,boolean ko) {
					// position 0 picks open and 1 picks close. The label set here is what
					// create_or_modify_linkage reads to choose the command.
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
		// A new adapter is built on each opening with the current task label and the shared
		// callback.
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

	// 删除定时
	private void deleteLinkage(final int ruleId) {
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
						LinkageUserconfig.getInstance().removeLinkage(ruleId);
						Intent intent = getIntent();
						setResult(1, intent);
						finish();
					}
				}).build();
	}

}
