/*
 * Screen for creating, editing or deleting a timed push-alert linkage for one camera device,
 * driven by intent extras (device control object, time bean, linkage and mode ids, name). Hour and
 * minute wheels and repetition popups write into a shared TimeParamBean, and the field weeks holds
 * the day set being edited. On submit the name is checked, the date is filled in, and
 * create_or_modify_linkage builds an alert and a time condition for CreateLinkageUtil. The delete
 * button sends a LinkageListDeleteRequest. Both success paths set RESULT_OK and finish.
 */
package com.bridatec.vaneye2.camera.timing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.domain.mode.ModeExtrasVedio;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.aircleaner.adapters.ACSelectDefineRepetitionAdapter;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerDefineRepetitionPopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerRepetitionPopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerTimeSetCancelPopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.utils.CUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraTimingReservationActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.submit)
	TextView submit;
	@ViewInject(R.id.hour)
	CycleWheelView hour;
	@ViewInject(R.id.minute)
	CycleWheelView minute;
	@ViewInject(R.id.name_content)
	EditText name_content;
	@ViewInject(R.id.modify_layout)
	LinearLayout modify_layout;
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;
	
	@ViewInject(R.id.repetition_layout)
	LinearLayout repetition_layout;
	@ViewInject(R.id.repetition_content)
	TextView repetition_content;
	
	
	CreateLinkageUtil createLinkageUtil;
	AirCleanerTimeSetCancelPopupWindow airCleanerTimeSetCancelPopupWindow;
	AirCleanerRepetitionPopupWindow repetitionPopupWindow;
	AirCleanerDefineRepetitionPopupWindow drRepetitionPopupWindow;
	/**
	 * Working set of selected day values; the custom-repetition popup edits a copy of the bean's
	 * weeks here, which reaches the bean only on dr_confirm.
	 */
	private Set<Integer> weeks =new HashSet<Integer>();
	private CommEpCtrl commEpCtrl;
	/**
	 * 0 when no linkage id extra is passed; create_or_modify_linkage then sends flag 0 instead of
	 * 1.
	 */
	private int linkage_id;
	private int mode_id;
	
	/**
	 * Holds the selected start time, repetition type, days and date; it is created empty in init
	 * when no "timeBean" extra is given.
	 */
	private TimeParamBean timeParamBean;
	private String name="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_timing_reservation);
		// Injection must run before any @ViewInject field is used, so it comes before the title is
		// set and before init.
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.wsdk_time_push));
		init();
		add_listener();
	}

	private void add_listener() {
		back.setOnClickListener(this);
		repetition_layout.setOnClickListener(this);
		bottom_layout.setOnClickListener(this);
		submit.setOnClickListener(this);
		// Keeps the title mirroring the trimmed name as it is typed.
		name_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				title.setText(s.toString().trim());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	private void init() {
		// Both outcomes close the loading dialog opened in create_or_modify_linkage; on success
		// the launching intent is returned with RESULT_OK.
		createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {

			@Override
			public void onSuccessChangeComplete(int linkageId, String linkageName, String msg) {
				dismissLoadingDialog();
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
				System.out.println("success ------- > " + linkageId);
			}

			@Override
			public void onFailedComplete(int epId, String msg) {
				dismissLoadingDialog();
				System.out.println("failed ------- > " + epId);
				toastShow(msg);
			}
		}, this);
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		timeParamBean=(TimeParamBean) getIntent().getSerializableExtra("timeBean");
		linkage_id=getIntent().getIntExtra("linkage_id", 0);
		mode_id = getIntent().getIntExtra("mode_id", 0);
		// A non-empty name overrides the title set in onCreate and pre-fills the name field.
		name=getIntent().getStringExtra("name");
		if (name != null && !"".equals(name)) {
			title.setText(name);
			name_content.setText(name);
		}
		
		// For example "09:05" splits into ["09","05"], and Integer.valueOf gives 9 and 5 as the
		// initial wheel positions.
		String[] cur_hms=ConstructTimeConditionUtil.get_today_date("HH:mm").split(":");
		ConstructTimeConditionUtil.init_CycleWheelView(hour,0);
		hour.setSelection(Integer.valueOf(cur_hms[0]));
		hour.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener(){
			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("hour-----"+label);
				// The listener reads the timeParamBean field when it fires, so it also writes to
				// the bean created later in this method.
				timeParamBean.setStartHour(Integer.valueOf(label));
			}
		});
		
		ConstructTimeConditionUtil.init_CycleWheelView(minute,1);
		minute.setSelection(Integer.valueOf(cur_hms[1]));
		minute.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener(){
			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("minute-----"+label);
				timeParamBean.setStartMinute(Integer.valueOf(label));
			}
		});
		
		// A passed bean means an existing linkage: the delete area is shown and the wheels move
		// from the current time to the stored start time.
		if (timeParamBean != null) {
			bottom_layout.setVisibility(View.VISIBLE);
			// Type 0 shows the one-time label, and any other type shows the text built from the
			// stored weeks.
			if (timeParamBean.getResevationType() == 0) {
				repetition_content.setText("只执行一次");
			} else {
				repetition_content.setText(ConstructTimeConditionUtil.get_content_by_weeks(timeParamBean.getWeeks()));
			}
			hour.setSelection(timeParamBean.getStartHour());
			minute.setSelection(timeParamBean.getStartMinute());
		} else {
			bottom_layout.setVisibility(View.INVISIBLE);
			timeParamBean = new TimeParamBean();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Ids such as repetition0 and dr_confirm are not registered in add_listener; the popups
		// are built with this activity as an argument.
		switch (v.getId()) {
		case R.id.bottom_layout:
			deleteLinkage(linkage_id);
			break;
		case R.id.back:
			// Back does not finish directly; it shows the time-set-cancel popup and hides the
			// keyboard.
			showTSCRepetitionPouupWidow();
			CUtil.dismissKeyboard(getApplicationContext(), name_content);
			break;
		case R.id.repetition0:
			timeParamBean.setResevationType(0);
			// Choosing one-time empties the day set, so a later custom popup starts with no days
			// selected.
			weeks.clear();
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("只执行一次");
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition1:
			timeParamBean.setResevationType(1);
			weeks.clear();
			// Adds the values 2 through 6, five entries in all, as the preset shown with the "工作日"
			// label.
			for(int i=2;i<7;i++){
				weeks.add(i);
			}
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("工作日");
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition2:
			dismissRepetitionPouupWidow();
			showDRRepetitionPouupWidow();
			// Replaces weeks with a fresh copy of the bean's days after the popup is shown, so
			// toggles change only this copy until confirm.
			weeks=new HashSet<Integer>(timeParamBean.getWeeks());
			break;
		case R.id.dr_cancel:
			dismissdrRepetitionPopupWindow();
			break;
		case R.id.dr_confirm:{
			dismissdrRepetitionPopupWindow();
			String content="";
			// Confirming with no days selected falls back to type 0 and the one-time label rather
			// than keeping type 1 with an empty set.
			if(weeks.size()==0){
				timeParamBean.setResevationType(0);
				content="只执行一次";
				
			}else{
				content=ConstructTimeConditionUtil.get_content_by_weeks(weeks);
				timeParamBean.setResevationType(1);
			}
			repetition_content.setText(content);
			timeParamBean.setWeeks(weeks);
			break;
		}
		case R.id.submit:{
			// The trimmed name is stored in the field because create_or_modify_linkage reads it
			// from there.
			name = name_content.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				toastShow("请输入名称");
				return;
			}
			try {
				// The limit is counted in GBK bytes, where ASCII characters take one byte and
				// Chinese characters two, so 7 Chinese characters (14 bytes) pass and 8 (16 bytes)
				// are rejected.
				if(name.getBytes("gbk").length > 14) {
					toastShow(res.getString(R.string.device_add_toast_name_limit14));
					return;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			String y_m_d = ConstructTimeConditionUtil.get_today_date("yyyy-MM-dd");
			String[] cts = ConstructTimeConditionUtil.get_today_date("HH:mm").split(":");
			// Only for a one-time, interval-type-0 schedule, when time_compare returns false for
			// the current time against the chosen start, is the date replaced by
			// get_pre_or_after_date with offset 1.
			if (timeParamBean.getResevationType() == 0 
					&& timeParamBean.getIntervalType() == 0 
					&& !ConstructTimeConditionUtil.time_compare(Integer.valueOf(cts[0]), Integer.valueOf(cts[1]), timeParamBean.getStartHour(), timeParamBean.getStartMinute())) {
					try {
						y_m_d = ConstructTimeConditionUtil.get_pre_or_after_date(y_m_d, 1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
			}
			
			// For example "2024-03-09" gives year 2024, month 3 and day 9 on the bean.
			String[] ymds = y_m_d.split("-");
			timeParamBean.setYear(Integer.valueOf(ymds[0]));
			timeParamBean.setMonth(Integer.valueOf(ymds[1]));
			timeParamBean.setDay(Integer.valueOf(ymds[2]));
			
			// The dialog shown here stays open until a CreateLinkageUtil callback dismisses it.
			create_or_modify_linkage();
			
			break;
		}
		case R.id.repetition_layout:
			showRepetitionPouupWidow();
			break;
		default:
			break;
		}
	}
	private void create_or_modify_linkage() {
		showLoadingDialog();
		
		// 1. mode desc
		String desc = "anonymity_mode_camera";
		
		// 2. mode actions
		List<ModeAction> actionList = new ArrayList<ModeAction>();
		
		// 3. mode alerts
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		// The device's app id, endpoint id and type are packed into a JSON string that becomes the
		// alert's video extras.
		JSONObject object = new JSONObject();
		try {
			object.put("appId", commEpCtrl.getAppId());
			object.put("epId", commEpCtrl.getSummary().getEpId());
			object.put("epType", commEpCtrl.getSummary().getEpType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String timeInfo = object.toString();
		ModeExtrasVedio extras = new ModeExtrasVedio(timeInfo);
		// Guards against a null name so the string concatenations below do not insert "null".
		name=name==null?"":name;
		// 请传设备名
		String cameraName = commEpCtrl.getSummary().getEpStatus().getAlias();
		if(TextUtils.isEmpty(cameraName)) {
			cameraName = "摄像头";
		}
		// Alert type 2 carries a message made of the camera alias, or "摄像头" when it is empty, plus
		// the entered name and a fixed suffix.
		ModeAlert alert = new ModeAlert(2, cameraName+name+"定时推送", extras);
		alerts.add(alert);
		
		// 4. linkage 
		// 4.1 准备好联动附加信息
		List<LinkageCondition> linkageConditions = new ArrayList<LinkageCondition>();
		// The flag joins the endpoint id, the name and the bean's time description, so it changes
		// when any of them changes.
		String linkageFlag = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":time:" + name+"#"+ConstructTimeConditionUtil.construct_time_desc(timeParamBean);
		LinkageCondition timeCondition=ConstructTimeConditionUtil.construct_time_condition(this, timeParamBean);
		linkageConditions.add(timeCondition);
		// round-trip the conditions through JSON before passing them on
		String cons = FastJsonTools.createJsonString(linkageConditions);
		List<LinkageCondition> temp = FastJsonTools.createJsonToListBean(cons,LinkageCondition.class);
		// The list is cleared and refilled in place, so the same list object is passed on with the
		// reparsed conditions.
		linkageConditions.clear();
		linkageConditions.addAll(temp);
		
		// Linkage id 0 sends flag 0 and any other id sends 1, together with the mode and linkage
		// ids from the intent.
		createLinkageUtil.createModifyModeLinkage(
				desc, 
				actionList, 
				alerts, 
				linkage_id == 0 ? 0 : 1, 
				mode_id,
				linkage_id, 
				linkageFlag,
				linkageConditions, null);
	}
	private void showTSCRepetitionPouupWidow() {
		// The popup is built once and reused; the activity is passed to it twice.
		if(airCleanerTimeSetCancelPopupWindow==null){
			airCleanerTimeSetCancelPopupWindow=new AirCleanerTimeSetCancelPopupWindow(this,this);
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				airCleanerTimeSetCancelPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	private void showDRRepetitionPouupWidow() {
		// Copies the bean's days each time, so cancelling the popup leaves the bean's set as it
		// was.
		weeks=new HashSet<Integer>(timeParamBean.getWeeks());
		if(drRepetitionPopupWindow==null){
			drRepetitionPopupWindow=new AirCleanerDefineRepetitionPopupWindow(this,this, new ACSelectDefineRepetitionAdapter.ALSelectDRCallBack() {
				
				@Override
				public void callBack(int position, boolean is_selected) {
					// Toggles write into the current weeks field, which dr_confirm later saves to
					// the bean.
					if(is_selected){
						weeks.add(position);
					}else if(weeks.contains(position)){
						weeks.remove(position);
					}
				}
			},weeks);
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				drRepetitionPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	private void dismissdrRepetitionPopupWindow() {
		if(drRepetitionPopupWindow!=null){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					drRepetitionPopupWindow.dismiss();
					// Dropping the reference makes the next show build a new popup from the
					// current weeks.
					drRepetitionPopupWindow=null;
				}
			});
		}
		
	}
	
	
	private void showRepetitionPouupWidow() {
		if(repetitionPopupWindow==null){
			// The popup receives the current repetition text; it is rebuilt after each dismiss, so
			// the text is always up to date.
			repetitionPopupWindow=new AirCleanerRepetitionPopupWindow(this, this,repetition_content.getText().toString().trim());
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				repetitionPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	private void dismissRepetitionPouupWidow() {
		if(repetitionPopupWindow!=null){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					repetitionPopupWindow.dismiss();
					repetitionPopupWindow=null;
				}
			});
		}
		
	}
	
	private void deleteLinkage(int ruleId) {
		showLoadingDialog();
		List<LinkageId> linkageIdList = new ArrayList<LinkageId>();
		linkageIdList.add(new LinkageId(ruleId));
		// Deletes only the given rule id; failures keep the screen open with a retry toast.
		new LinkageListDeleteRequest(getToken(), linkageIdList, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {
			
			@Override
			public void onRequestStart() {
			}
			
			@Override
			public void onRequestFailed(String s, String errorMesg) {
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
				// The local linkage cache is updated only after the server confirms the deletion.
				LinkageUserconfig.getInstance().removeLinkage(ruleId);
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}).build();
	}
	/**
	 * 点击空白区域 隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down, the keyboard is hidden when the focused view is an EditText and the
		// touch lands outside its bounds; the event is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			// Bounds are in window coordinates; for a view at left 100 and width 200, right is
			// 300.
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge, such as x equal to 300,
			// counts as outside and hides the keyboard.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		// Returns false for a null or non-EditText focus, so the keyboard is left alone.
		return false;
	}
}
