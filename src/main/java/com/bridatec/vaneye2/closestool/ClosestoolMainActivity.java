/*
 * An Android screen that shows and controls one device endpoint through numbered data points.
 * Device reports reach updateView through the listener installed by initDataChangeListener.
 * updateView parses each point into a field of this class and calls the matching set_ method to
 * repaint its widgets. A user click in onClick checks isOnline and power, changes the same field,
 * sends it with a send_ method, and repaints at once without waiting for a reply. Setup order
 * matters: the listener must exist before the layout is injected and init runs, and init needs the
 * injected views and the intent extra before anything else reads commEpCtrl.
 */
package com.bridatec.vaneye2.closestool;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.activity.CommonControlActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.HistroyData;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Every field marked with ViewInject stays null until ViewUtils.inject runs in onCreate, so no
 * view method here may be called before that point.
 */
public class ClosestoolMainActivity extends CommonControlActivity implements View.OnClickListener {
	@ViewInject(R.id.back)
	ImageView back;

	@ViewInject(R.id.set)
	ImageView set;

	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.anim_image)
	ImageView anim_image;

	@ViewInject(R.id.temp_txt_seted)
	TextView temp_txt_seted;

	@ViewInject(R.id.closestool_status_icon)
	ImageView closestool_status_icon;

	private Handler mHandler;
	@ViewInject(R.id.closestool_group)
	RadioGroup closestool_group;

	/**
	 * The four mode buttons stand for the MacState values 6, 7, 8 and 12 that onClick sends and
	 * that set_mode renders.
	 */
	@ViewInject(R.id.closestool_mode6)
	RadioButton closestool_mode6;
	@ViewInject(R.id.closestool_mode7)
	RadioButton closestool_mode7;
	@ViewInject(R.id.closestool_mode8)
	RadioButton closestool_mode8;
	@ViewInject(R.id.closestool_mode12)
	RadioButton closestool_mode12;

	@ViewInject(R.id.power_button)
	Button power_button;
	@ViewInject(R.id.stop_button)
	Button stop_button;

	/**
	 * A single button rather than a group: each click advances SeatPstn through 0, 1, 2 and back
	 * to 0.
	 */
	@ViewInject(R.id.SeatPstn_btn)
	RadioButton SeatPstn_btn;

	/**
	 * Each click moves WaterLev through levels 0 to 3. The same applies to SeatTmpLev for the seat
	 * button below.
	 */
	@ViewInject(R.id.water_tem_set_button)
	Button water_tem_set_button;
	@ViewInject(R.id.seat_tem_set_button)
	Button seat_tem_set_button;

	@ViewInject(R.id.water_tem_value)
	TextView water_tem_value;
	@ViewInject(R.id.seat_tem_value)
	TextView seat_tem_value;
	
	/**
	 * Its background drawable and its visibility depend on the current mode, as set_mode decides.
	 */
	@ViewInject(R.id.mode_expand)
	View mode_expand;
	
	@ViewInject(R.id.one_layout)
	View one_layout;

	/**
	 * These three are independent on/off toggles bound to MoveLog, BubbleLOG and MassgLog, not a
	 * mutually exclusive group.
	 */
	@ViewInject(R.id.MoveLog_button)
	RadioButton MoveLog_button;
	@ViewInject(R.id.BubbleLOG_button)
	RadioButton BubbleLOG_button;
	@ViewInject(R.id.MassgLog_button)
	RadioButton MassgLog_button;

	@ViewInject(R.id.two_desc)
	View two_desc;
	@ViewInject(R.id.RinseSth_group)
	RadioGroup RinseSth_group;
	/**
	 * The suffixes match the RinseSth values 1, 3 and 5 sent to the device. Any other value leaves
	 * all three unchecked.
	 */
	@ViewInject(R.id.RinseSth_1)
	RadioButton RinseSth_1;
	@ViewInject(R.id.RinseSth_3)
	RadioButton RinseSth_3;
	@ViewInject(R.id.RinseSth_5)
	RadioButton RinseSth_5;
	
	@ViewInject(R.id.three_desc)
	View three_desc;
	@ViewInject(R.id.NozPosition_group)
	RadioGroup NozPosition_group;
	/**
	 * The suffixes match the NozPosition values 1, 3 and 5. The section is visible only in modes 7
	 * and 8, or while offline or powered off.
	 */
	@ViewInject(R.id.NozPosition_1)
	RadioButton NozPosition_1;
	@ViewInject(R.id.NozPosition_3)
	RadioButton NozPosition_3;
	@ViewInject(R.id.NozPosition_5)
	RadioButton NozPosition_5;
	
	@ViewInject(R.id.four_desc)
	View four_desc;
	@ViewInject(R.id.WindLev_group)
	RadioGroup WindLev_group;
	/**
	 * The suffixes match WindLev 0, 1, 3 and 5. Unlike the rinse and nozzle groups, 0 is a
	 * selectable level, and the section is visible only in mode 6.
	 */
	@ViewInject(R.id.WindLev_0)
	RadioButton WindLev_0;
	@ViewInject(R.id.WindLev_1)
	RadioButton WindLev_1;
	@ViewInject(R.id.WindLev_3)
	RadioButton WindLev_3;
	@ViewInject(R.id.WindLev_5)
	RadioButton WindLev_5;

	/**
	 * These four are independent switches bound to DdoratStu, InNightStu, OutNightStu and BeepStu.
	 */
	@ViewInject(R.id.DdoratStu_button)
	RadioButton DdoratStu_button;
	@ViewInject(R.id.InNightStu_button)
	RadioButton InNightStu_button;
	@ViewInject(R.id.OutNightStu_button)
	RadioButton OutNightStu_button;
	@ViewInject(R.id.BeepStu_button)
	RadioButton BeepStu_button;
	
	@ViewInject(R.id.content_layout)
	View content_layout;

	/**
	 * Read from the "commepctrl" intent extra in init. onActivityResult and the settings click use
	 * it later, so it must not be null once onCreate finishes.
	 */
	private CommEpCtrl commEpCtrl;

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The order is required: the listener is assigned before anything can trigger it, inject fills
	 * the views, and init then uses title and builds mHandler, which the delayed post on the next
	 * line needs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataChangeListener();
		setContentView(R.layout.closestool);
		ViewUtils.inject(this);
		init();
		// Starts the spinning status image half a second after creation, on mHandler's thread.
		mHandler.postDelayed(new Runnable() {
            public void run() {     
            	start_anim();
            }
            },500);
		// setOnClickListener marks a view clickable again, so set_btn_clickable must run after
		// add_listener for its setClickable(false) calls to hold. back, set and SeatPstn_btn are
		// left out of that list and stay clickable.
		add_listener();
		set_btn_clickable();
		notifyDataChange();
		query_ep_status();
	}

	/**
	 * Turns off clickability for each control except back, set and the seat button, and tints each
	 * one's compound drawables grey through set_btn_fun.
	 */
	private void set_btn_clickable() {
		set_btn_fun(stop_button, false);
		set_btn_fun(power_button, false);
		set_btn_fun(closestool_mode6, false);
		set_btn_fun(closestool_mode7, false);
		set_btn_fun(closestool_mode8, false);
		set_btn_fun(closestool_mode12, false);
		set_btn_fun(water_tem_set_button, false);
		set_btn_fun(seat_tem_set_button, false);
		set_btn_fun(MoveLog_button, false);
		set_btn_fun(BubbleLOG_button, false);
		set_btn_fun(MassgLog_button, false);
		set_btn_fun(RinseSth_1, false);
		set_btn_fun(RinseSth_3, false);
		set_btn_fun(RinseSth_5, false);
		set_btn_fun(NozPosition_1, false);
		set_btn_fun(NozPosition_3, false);
		set_btn_fun(NozPosition_5, false);
		set_btn_fun(WindLev_0, false);
		set_btn_fun(WindLev_1, false);
		set_btn_fun(WindLev_3, false);
		set_btn_fun(WindLev_5, false);
		set_btn_fun(DdoratStu_button, false);
		set_btn_fun(InNightStu_button, false);
		set_btn_fun(OutNightStu_button, false);
		set_btn_fun(BeepStu_button, false);
	}

	/**
	 * Sets clickability, then multiplies the button's existing compound drawables by grey.
	 */
	private void set_btn_fun(Button btn, boolean isClick){
		btn.setClickable(isClick);
		set_color_filter(btn);
	}
	
	/**
	 * Loads the rotation animation and gives it a linear interpolator for constant speed. onCreate
	 * calls it after the delay, and set_status_icon calls it on every mode report, restarting the
	 * spin each time.
	 */
	protected void start_anim() {
		Animation circle_anim = AnimationUtils.loadAnimation(this,R.anim.sound_rotate_anim); 
		LinearInterpolator interpolator = new LinearInterpolator();  
		circle_anim.setInterpolator(interpolator);  
		if (circle_anim != null) {
			anim_image.startAnimation(circle_anim); 
		} 
	}
	
	/**
	 * Halts the spin. set_status_icon calls it for mode 3, and the stop button calls it.
	 */
	protected void stop_anim() {	 
		anim_image.clearAnimation(); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued messages with what codes 0, 1 and 2 so the handler does not act after
		// the activity is gone.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}

	private void query_ep_status() {

	}

	/**
	 * The settings screen is started with request code 2. A result code of 2 carrying "ep-name"
	 * renames the endpoint, both in the shared commEpCtrl status and in the title. Result code 1
	 * does nothing here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {

		} else if (resultCode == 2 && data != null) {
			commEpCtrl.getSummary().getEpStatus().setAlias(data.getStringExtra("ep-name"));
			title.setText(commEpCtrl.getSummary().getEpStatus().getAlias());
		}
	}

	protected void display_listview() {
	}

	/**
	 * Entry i holds i + 1, so DP_ID[k] is data point k + 1. For example, DP_ID[17] is 18, the stop
	 * point, and DP_ID[0] is 1, the MacState point. The whole array is queried on each data-change
	 * notice.
	 */
	private static final int[] DP_ID = { 1, 2, 3, 4, 5, 6, 7,8,9,10,11,12,13,14,15,16,17,18};

	/**
	 * Installs the inherited notifyListener. Pushed point values and values echoed after a
	 * successful HTTP change both go to updateView. History, file and linkage callbacks are
	 * ignored.
	 */
	private void initDataChangeListener() {
		notifyListener = new onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				// Refreshes the endpoint state, then asks for the latest value of all 18 points.
				// Each answer comes back through the callbacks below.
				getEpState();
				queryDPLastData(DP_ID);
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {
			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
			}

			@Override
			public void onDpDateUpdate(String epId, int dpId, Map<String, Object> dpData) {
				updateView(epId, dpId, dpData);
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> dpData) {
				updateView(epId, dpId, dpData);
			}

			@Override
			public void onAnonymityLinkageUPdate() {

			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {

			}
		};
	}

	/**
	 * Each case reads one key from dpData, parses it into its field, then repaints. A missing key
	 * makes toString throw NullPointerException, and a non-numeric string throws
	 * NumberFormatException. Both are caught and printed, the field keeps its old value, and the
	 * repaint still runs. Points 8 and 18 fall to default and change nothing. Example: dpId 4 with
	 * {"WindLev":"3"} sets WindLev to 3, and set_WindLev checks WindLev_3 when online and powered.
	 */
	protected void updateView(String epId, int dpId, Map<String, Object> dpData) {
		System.out.println(dpId + "----" + dpData);
		if (null == dpData)
			return;

		switch (dpId) {
		case 1: {
			try {
				// MacState drives three widgets, so one report repaints the mode buttons, the
				// power icon and the status text and icon.
				mode = Integer.valueOf(dpData.get("MacState").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_mode();
			set_power();
			set_status_icon();
			break;
		}
		case 2: {
			try {
				NozPosition = Integer.valueOf(dpData.get("NozPosition").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_NozPosition();
			break;
		}
		case 3: {
			try {
				RinseSth = Integer.valueOf(dpData.get("RinseSth").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_RinseSth();
			break;
		}
		case 4: {
			try {
				WindLev = Integer.valueOf(dpData.get("WindLev").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_WindLev();
			break;
		}
		case 5: {
			try {
				WaterLev = Integer.valueOf(dpData.get("WaterLev").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_water_tem_status();
			break;
		}
		case 6: {
			try {
				SeatTmpLev = Integer.valueOf(dpData.get("SeatTmpLev").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_seat_tem_status();
			break;
		}
		case 7: {
			try {
				SeatPstn = Integer.valueOf(dpData.get("SeatPstn").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_SeatPstn();
			break;
		}
		case 9: {
			try {
				water_tem = Integer.valueOf(dpData.get("WaterTmp").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_water_tem();
			break;
		}
		case 10: {
			try {
				seat_tem = Integer.valueOf(dpData.get("SeatTmp").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			set_seat_tem();
			break;
		}
		case 11: {
			try {
				// The value must already be a Boolean. A String such as "true" throws
				// ClassCastException, and a missing key throws NullPointerException on unboxing.
				// Both are caught, leaving DdoratStu unchanged. The same holds for the other
				// boolean points below.
				DdoratStu = (Boolean) dpData.get("DdoratStu");
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_DdoratStu();
			break;
		}
		case 12: {
			try {
				InNightStu = (Boolean) dpData.get("InNightStu");
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_InNightStu();
			break;
		}
		case 13: {
			try {
				OutNightStu = (Boolean) dpData.get("OutNightStu");
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_OutNightStu();
			break;
		}
		case 14: {
			try {
				BeepStu = (Boolean) dpData.get("BeepStu");
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_BeepStu();
			break;
		}
		case 15: {
			try {
				BubbleLOG = (Boolean) dpData.get("BubbleLOG");
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_BubbleLOG();
			break;
		}
		case 16: {
			try {
				MassgLog = (Boolean) dpData.get("MassgLog");
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_MassgLog();
			break;
		}
		case 17: {
			try {
				MoveLog = (Boolean) dpData.get("MoveLog");
			} catch (Exception e) {
				e.printStackTrace();
			}
			set_MoveLog();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Built in init. success shows a toast only for data point 18, the stop command. Failures are
	 * ignored.
	 */
	CmdCallBack cmdCB;
	/**
	 * Replaced by a fresh map in every send_ method, so each command carries exactly one key.
	 */
	Map<String, Object> cmd = null;

	// 通用：
	int water_tem = -1;//（） 水温
	int seat_tem = -1;//（） 坐便器温度
	int SeatPstn = 0;//(0-2) 座圈位置
	int WaterLev = 0;//(0:off,1:low、2:middle、3:high ) 水温(冲洗和妇洗的温度)
	int SeatTmpLev = 0;//(0-3) 坐圈控温
	
	// 冲洗：
	int RinseSth = 0;//(0、1、3、5) 自动冲洗

	// 喷嘴水冲控制：
	int NozPosition = 0;//(1、3、5) 喷嘴水冲

	// 暖风控制：
	int WindLev = 0;//(0、1、3、5) 风量

	boolean MoveLog = false;//（）排序策略 移动
	boolean BubbleLOG = false;//（）排序策略 气泡
	boolean MassgLog = false;//（）排序策略 按摩

	// 通用：
	boolean DdoratStu = false;//（） 除臭
	boolean InNightStu = false;//（） 内部灯光（夜灯）
	boolean OutNightStu = false;//（） 外部灯光（夜灯）
	boolean BeepStu = false;//（） 提示音

	/**
	 * Gates every control. When false, the click handlers return without sending, and the set_
	 * methods draw the unchecked, greyed state.
	 */
	private boolean power = true;
	/**
	 * Computed once in init from both the endpoint status and the gateway status. While false,
	 * clicks only show the offline toast and repaint.
	 */
	boolean isOnline = false;
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	/**
	 * 1*60*1000 is 60000 milliseconds, one minute.
	 */
	private int time_query = 1*60*1000;
	boolean isTouch = false;
	String device_off_line = "抱歉，设备离线";

	// 工作模式 (MacState)
	int mode = 6;

	

	/**
	 * Numeric fields go out as strings through the +"" concatenation, while boolean fields go out
	 * as Boolean objects. The DP_ID index is always the data point number minus one, matching the
	 * cases in updateView.
	 */
	private void send_mode(){
		cmd = new HashMap<String, Object>();
		cmd.put("MacState", mode+"");
		sendCmd(DP_ID[0], cmd);
	}

	private void send_RinseSth(){
		cmd = new HashMap<String, Object>();
		cmd.put("RinseSth", RinseSth+"");//自动清洗
		sendCmd(DP_ID[2], cmd);
	}

	/**
	 * Index 1 is data point 2, the NozPosition case in updateView, even though this method sits
	 * after the rinse sender, which uses index 2 for point 3.
	 */
	private void send_NozPosition(){
		cmd = new HashMap<String, Object>();
		cmd.put("NozPosition", NozPosition+"");//喷嘴水冲
		sendCmd(DP_ID[1], cmd);
	}

	private void send_WindLev(){
		cmd = new HashMap<String, Object>();
		cmd.put("WindLev", WindLev+"");//暖风控制
		sendCmd(DP_ID[3], cmd);
	}

	private void send_DdoratStu(){
		cmd = new HashMap<String, Object>();
		cmd.put("DdoratStu", DdoratStu);//除臭开关
		sendCmd(DP_ID[10], cmd);
	}

	private void send_InNightStu(){
		cmd = new HashMap<String, Object>();
		cmd.put("InNightStu", InNightStu);//内部灯光开关（夜灯）
		sendCmd(DP_ID[11], cmd);
	}

	private void send_OutNightStu(){
		cmd = new HashMap<String, Object>();
		cmd.put("OutNightStu", OutNightStu);//外部灯光开关（夜灯）
		sendCmd(DP_ID[12], cmd);
	}

	private void send_BeepStu(){
		cmd = new HashMap<String, Object>();
		cmd.put("BeepStu", BeepStu);//提示音开关
		sendCmd(DP_ID[13], cmd);
	}

	private void send_SeatPstn(){
		cmd = new HashMap<String, Object>();
		cmd.put("SeatPstn", SeatPstn+"");//座圈位置
		sendCmd(DP_ID[6], cmd);
	}

	/**
	 * Sends the chosen level, not a temperature, to point 5. The measured water temperature
	 * arrives separately on point 9.
	 */
	private void send_water_tem() {
		cmd = new HashMap<String, Object>();
		cmd.put("WaterLev", WaterLev+"");//水温
		sendCmd(DP_ID[4], cmd);
	}

	private void send_seat_tem() {
		cmd = new HashMap<String, Object>();
		cmd.put("SeatTmpLev", SeatTmpLev+"");//座圈温度
		sendCmd(DP_ID[5], cmd);
	}

	private void send_BubbleLOG(){
		cmd = new HashMap<String, Object>();
		cmd.put("BubbleLOG", BubbleLOG);//排序策略 气泡
		sendCmd(DP_ID[14], cmd);
	}

	private void send_MassgLog(){
		cmd = new HashMap<String, Object>();
		cmd.put("MassgLog", MassgLog);//排序策略 按摩
		sendCmd(DP_ID[15], cmd);
	}

	private void send_MoveLog(){
		cmd = new HashMap<String, Object>();
		cmd.put("MoveLog", MoveLog);//排序策略 移动
		sendCmd(DP_ID[16], cmd);
	}

	private void send_power(){
	}

	/**
	 * HashMap accepts a null value, so the command carries only the "Stop" key with no payload,
	 * sent to point 18, whose success triggers the toast in cmdCB.
	 */
	private void send_stop(){
		cmd = new HashMap<String, Object>();
		cmd.put("Stop", null);//停止
		sendCmd(DP_ID[17], cmd);
	}

	
	/**
	 * clearCheck resets the group first, then each button is set explicitly. Offline or powered
	 * off, it unchecks all four, draws the _off icons, and shows the same sections as mode 7.
	 * Online, mode 6 shows only the wind section, modes 7 and 8 show the rinse and nozzle sections
	 * with different backgrounds, mode 12 hides mode_expand and every section, and any other value
	 * also hides everything with no button checked.
	 */
	private void set_mode() {
		closestool_group.clearCheck();
		if (!isOnline | !power) {			
			closestool_mode6.setChecked(false);
			closestool_mode7.setChecked(false);
			closestool_mode8.setChecked(false);
			closestool_mode12.setChecked(false);
			
			mode_expand.setBackgroundResource(R.drawable.closestool_mode_expand_01);
			one_layout.setVisibility(View.VISIBLE);
			MoveLog_button.setVisibility(View.VISIBLE);
			two_desc.setVisibility(View.VISIBLE);
			RinseSth_group.setVisibility(View.VISIBLE);
			three_desc.setVisibility(View.VISIBLE);
			NozPosition_group.setVisibility(View.VISIBLE);
			four_desc.setVisibility(View.GONE);
			WindLev_group.setVisibility(View.GONE);
			
			closestool_mode6.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_mode6_off),null, null);
			closestool_mode7.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_mode7_off),null, null);
			closestool_mode8.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_mode8_off),null, null);
			closestool_mode12.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_mode12_off),null, null);
			
			set_color_filter(closestool_mode6);
			set_color_filter(closestool_mode7);
			set_color_filter(closestool_mode8);
			set_color_filter(closestool_mode12);
		} else {
			closestool_mode6.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_mode6),null, null);
			closestool_mode7.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_mode7),null, null);
			closestool_mode8.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_mode8),null, null);
			closestool_mode12.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_mode12),null, null);
			
			set_color_filter(closestool_mode6);
			set_color_filter(closestool_mode7);
			set_color_filter(closestool_mode8);
			set_color_filter(closestool_mode12);
			
			if (mode == 6){
				mode_expand.setBackgroundResource(R.drawable.closestool_mode_expand_03);
				mode_expand.setVisibility(View.VISIBLE);
				closestool_mode6.setChecked(true);
				closestool_mode7.setChecked(false);
				closestool_mode8.setChecked(false);
				closestool_mode12.setChecked(false);
				one_layout.setVisibility(View.GONE);
				MoveLog_button.setVisibility(View.GONE);
				two_desc.setVisibility(View.GONE);
				RinseSth_group.setVisibility(View.GONE);
				three_desc.setVisibility(View.GONE);
				NozPosition_group.setVisibility(View.GONE);
				four_desc.setVisibility(View.VISIBLE);
				WindLev_group.setVisibility(View.VISIBLE);
			} else if (mode == 7){
				mode_expand.setBackgroundResource(R.drawable.closestool_mode_expand_01);
				mode_expand.setVisibility(View.VISIBLE);
				closestool_mode6.setChecked(false);
				closestool_mode7.setChecked(true);
				closestool_mode8.setChecked(false);
				closestool_mode12.setChecked(false);
				one_layout.setVisibility(View.VISIBLE);
				MoveLog_button.setVisibility(View.VISIBLE);
				two_desc.setVisibility(View.VISIBLE);
				RinseSth_group.setVisibility(View.VISIBLE);
				three_desc.setVisibility(View.VISIBLE);
				NozPosition_group.setVisibility(View.VISIBLE);
				four_desc.setVisibility(View.GONE);
				WindLev_group.setVisibility(View.GONE);
			} else if (mode == 8){
				mode_expand.setBackgroundResource(R.drawable.closestool_mode_expand_02);
				mode_expand.setVisibility(View.VISIBLE);
				closestool_mode6.setChecked(false);
				closestool_mode7.setChecked(false);
				closestool_mode8.setChecked(true);
				closestool_mode12.setChecked(false);
				one_layout.setVisibility(View.VISIBLE);
				MoveLog_button.setVisibility(View.VISIBLE);
				two_desc.setVisibility(View.VISIBLE);
				RinseSth_group.setVisibility(View.VISIBLE);
				three_desc.setVisibility(View.VISIBLE);
				NozPosition_group.setVisibility(View.VISIBLE);
				four_desc.setVisibility(View.GONE);
				WindLev_group.setVisibility(View.GONE);
			} else if (mode == 12){
				mode_expand.setBackgroundResource(R.drawable.closestool_mode_expand_04);
				mode_expand.setVisibility(View.GONE);
				closestool_mode6.setChecked(false);
				closestool_mode7.setChecked(false);
				closestool_mode8.setChecked(false);
				closestool_mode12.setChecked(true);
				one_layout.setVisibility(View.GONE);
				MoveLog_button.setVisibility(View.GONE);
				two_desc.setVisibility(View.GONE);
				RinseSth_group.setVisibility(View.GONE);
				three_desc.setVisibility(View.GONE);
				NozPosition_group.setVisibility(View.GONE);
				four_desc.setVisibility(View.GONE);
				WindLev_group.setVisibility(View.GONE);
			} else {
				mode_expand.setBackgroundResource(R.drawable.closestool_mode_expand_01);
				mode_expand.setVisibility(View.GONE);
				closestool_mode6.setChecked(false);
				closestool_mode7.setChecked(false);
				closestool_mode8.setChecked(false);
				closestool_mode12.setChecked(false);
				one_layout.setVisibility(View.GONE);
				MoveLog_button.setVisibility(View.GONE);
				two_desc.setVisibility(View.GONE);
				RinseSth_group.setVisibility(View.GONE);
				three_desc.setVisibility(View.GONE);
				NozPosition_group.setVisibility(View.GONE);
				four_desc.setVisibility(View.GONE);
				WindLev_group.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Restarts the spin first, so the status image rotates for every mode except 3, which stops
	 * it. Modes without a case, such as 2 or 9, keep the previous text and icon but still spin.
	 */
	private void set_status_icon() {
		start_anim();
		switch (mode){
		case 0:			
			temp_txt_seted.setText("上电初始化");
			closestool_status_icon.setImageResource(R.drawable.closestool_status_mode0);
			break;
		case 1:
			temp_txt_seted.setText("喷嘴清洁");
			closestool_status_icon.setImageResource(R.drawable.closestool_status_mode1);
			break;
		case 3:
			stop_anim();
			temp_txt_seted.setText("无人");
			closestool_status_icon.setImageResource(R.drawable.closestool_status_mode3);
			break;
		case 5:			
			temp_txt_seted.setText("有人落座");
			closestool_status_icon.setImageResource(R.drawable.closestool_status_mode5);
			break;
		case 6:
			temp_txt_seted.setText("暖风");
			closestool_status_icon.setImageResource(R.drawable.closestool_status_mode6);
			break;
		case 7:
			temp_txt_seted.setText("臀部冲洗");
			closestool_status_icon.setImageResource(R.drawable.closestool_status_mode7);
			break;
		case 8:			
			temp_txt_seted.setText("女性冲洗");
			closestool_status_icon.setImageResource(R.drawable.closestool_status_mode8);
			break;
		case 11:	
			temp_txt_seted.setText("休眠");
			closestool_status_icon.setImageResource(R.drawable.closestool_status_mode11);
			break;
		case 12:	
			temp_txt_seted.setText("自动");
			closestool_status_icon.setImageResource(R.drawable.closestool_status_mode12);
			break;
		}
	}
	
	/**
	 * Same pattern as set_NozPosition and set_WindLev: clear the group, check the one button
	 * matching the field when online and powered, and grey all buttons in every path.
	 */
	private void set_RinseSth() {
		RinseSth_group.clearCheck();
		if (!isOnline | !power) {			
			RinseSth_1.setChecked(false);
			RinseSth_3.setChecked(false);
			RinseSth_5.setChecked(false);
			set_color_filter(RinseSth_1);
			set_color_filter(RinseSth_3);
			set_color_filter(RinseSth_5);
		} else {
			if (RinseSth == 1) {
				RinseSth_1.setChecked(true);
				RinseSth_3.setChecked(false);
				RinseSth_5.setChecked(false);
			} else if (RinseSth == 3) {
				RinseSth_1.setChecked(false);
				RinseSth_3.setChecked(true);
				RinseSth_5.setChecked(false);
			} else if (RinseSth == 5) {
				RinseSth_1.setChecked(false);
				RinseSth_3.setChecked(false);
				RinseSth_5.setChecked(true);
			} else {
				RinseSth_1.setChecked(false);
				RinseSth_3.setChecked(false);
				RinseSth_5.setChecked(false);
			}
			set_color_filter(RinseSth_1);
			set_color_filter(RinseSth_3);
			set_color_filter(RinseSth_5);
		}
	}
	
	private void set_NozPosition() {
		NozPosition_group.clearCheck();
		if (!isOnline | !power) {			
			NozPosition_1.setChecked(false);
			NozPosition_3.setChecked(false);
			NozPosition_5.setChecked(false);
			set_color_filter(NozPosition_1);
			set_color_filter(NozPosition_3);
			set_color_filter(NozPosition_5);
		} else {
			if (NozPosition == 1) {
				NozPosition_1.setChecked(true);
				NozPosition_3.setChecked(false);
				NozPosition_5.setChecked(false);
			} else if (NozPosition == 3) {
				NozPosition_1.setChecked(false);
				NozPosition_3.setChecked(true);
				NozPosition_5.setChecked(false);
			} else if (NozPosition == 5) {
				NozPosition_1.setChecked(false);
				NozPosition_3.setChecked(false);
				NozPosition_5.setChecked(true);
			} else {
				NozPosition_1.setChecked(false);
				NozPosition_3.setChecked(false);
				NozPosition_5.setChecked(false);
			}
			set_color_filter(NozPosition_1);
			set_color_filter(NozPosition_3);
			set_color_filter(NozPosition_5);
		}
	}
	
	private void set_WindLev() {
		WindLev_group.clearCheck();
		if (!isOnline | !power) {			
			WindLev_0.setChecked(false);
			WindLev_1.setChecked(false);
			WindLev_3.setChecked(false);
			WindLev_5.setChecked(false);
			set_color_filter(WindLev_0);
			set_color_filter(WindLev_1);
			set_color_filter(WindLev_3);
			set_color_filter(WindLev_5);
		} else {
			if (WindLev == 0) {
				WindLev_0.setChecked(true);
				WindLev_1.setChecked(false);
				WindLev_3.setChecked(false);
				WindLev_5.setChecked(false);
			} else if (WindLev == 1) {
				WindLev_0.setChecked(false);
				WindLev_1.setChecked(true);
				WindLev_3.setChecked(false);
				WindLev_5.setChecked(false);
			} else if (WindLev == 3) {
				WindLev_0.setChecked(false);
				WindLev_1.setChecked(false);
				WindLev_3.setChecked(true);
				WindLev_5.setChecked(false);
			} else if (WindLev == 5) {
				WindLev_0.setChecked(false);
				WindLev_1.setChecked(false);
				WindLev_3.setChecked(false);
				WindLev_5.setChecked(true);
			} else {
				WindLev_0.setChecked(false);
				WindLev_1.setChecked(false);
				WindLev_3.setChecked(false);
				WindLev_5.setChecked(false);
			}
			set_color_filter(WindLev_0);
			set_color_filter(WindLev_1);
			set_color_filter(WindLev_3);
			set_color_filter(WindLev_5);
		}
	}
	
	/**
	 * Uses the mode rather than the power field: MacState 11 shows the off icon, and every other
	 * mode shows the on icon. The new drawable is tinted grey before it is attached.
	 */
	private void set_power() {
		Drawable power_drawable ;			
		if (mode == 11){
			power_drawable = getResources().getDrawable(R.drawable.closestool_power_off);
		} else {
			power_drawable = getResources().getDrawable(R.drawable.closestool_power_on);
		}
		if (power_drawable != null) {
			power_drawable.setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		}
		power_button.setCompoundDrawablesWithIntrinsicBounds(null, power_drawable, null, null);
	}

	/**
	 * getCompoundDrawables returns four slots, left, top, right and bottom, and the empty ones are
	 * null, so the check skips them. Multiplying by grey darkens the icon's colours.
	 */
	private void set_color_filter(Button button) {
		Drawable[] drawables = button.getCompoundDrawables();
		for (Drawable drawable : drawables) {
			if(drawable != null){
				drawable.setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		    }
		}
	}
	
	/**
	 * Device values are tenths of a degree. For example, 253 shows "25.3", while -1 or 430 shows
	 * "--".
	 */
	private void set_water_tem() {
		water_tem_value.setText(get_tem_desc(water_tem, 0, 429));
	}

	private void set_seat_tem() {
		seat_tem_value.setText(get_tem_desc(seat_tem, 0, 429));
	}
	
	private void set_MoveLog(){
		set_color_filter(MoveLog_button);
		MoveLog_button.setChecked(MoveLog);
	}
	
	private void set_MassgLog(){
		set_color_filter(MassgLog_button);
		MassgLog_button.setChecked(MassgLog);
	}
	
	private void set_BubbleLOG(){
		set_color_filter(BubbleLOG_button);
		BubbleLOG_button.setChecked(BubbleLOG);
	}
	
	private void set_DdoratStu(){
		DdoratStu_button.setChecked(DdoratStu);
	}
	
	private void set_InNightStu(){
		InNightStu_button.setChecked(InNightStu);
	}
	
	private void set_OutNightStu(){
		OutNightStu_button.setChecked(OutNightStu);
	}
	
	private void set_BeepStu(){
		BeepStu_button.setChecked(BeepStu);
	}

	/**
	 * Marks the button checked regardless of input, then picks the icon from the position and
	 * isOnline. Positions other than 0, 1 and 2 keep the current icon. Unlike the group renderers,
	 * this one ignores power.
	 */
	private void set_SeatPstn(){
		SeatPstn_btn.setChecked(true);
		switch (SeatPstn){
			case 0:
				if (isOnline) {
					SeatPstn_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_seatpstn0),null, null);
				} else {
					SeatPstn_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_seatpstn0_off),null, null);
				}
				break;
			case 1:
				if (isOnline) {
					SeatPstn_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_seatpstn1),null, null);
				} else {
					SeatPstn_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_seatpstn1_off),null, null);
				}
				break;
			case 2:
				if (isOnline) {
					SeatPstn_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_seatpstn2),null, null);
				} else {
					SeatPstn_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_seatpstn2_off),null, null);
				}
				break;
		}
	}
	
	/**
	 * Maps level 0 to 3 onto an icon. Other values keep the previous icon, which is then greyed
	 * like the rest.
	 */
	private void set_water_tem_status() {
		switch (WaterLev) {
		case 0:
			water_tem_set_button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_water_temp_off),null, null);
			break;
		case 1:
			water_tem_set_button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_water_temp_low),null, null);
			break;
		case 2:
			water_tem_set_button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_water_temp_middle),null, null);
			break;
		case 3:
			water_tem_set_button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_water_temp_high),null, null);
			break;

		default:
			break;
		}
		set_color_filter(water_tem_set_button);
	}
	
	private void set_seat_tem_status() {
		switch (SeatTmpLev) {
		case 0:
			seat_tem_set_button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_seat_temp_off),null, null);
			break;
		case 1:
			seat_tem_set_button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_seat_temp_low),null, null);
			break;
		case 2:
			seat_tem_set_button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_seat_temp_middle),null, null);
			break;
		case 3:
			seat_tem_set_button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.closestool_seat_temp_high),null, null);
			break;

		default:
			break;
		}
		set_color_filter(seat_tem_set_button);
	}
	
	/**
	 * The range is inclusive at both ends. Otherwise the value is divided by 10 and formatted with
	 * one decimal. For example, 429 gives "42.9", 0 gives "0.0" and 430 gives "--".
	 */
	private  String get_tem_desc(int tem, int min, int max) {
		String tem_text;
		if (tem > max | tem < min) {
			tem_text = "--";
		} else {
			tem_text = new DecimalFormat("0.0").format((float) tem / 10);
		}
		return tem_text;
	}

	/**
	 * Every control routes its clicks to onClick, which tells them apart by view id.
	 */
	private void add_listener() {
		back.setOnClickListener(this);
		set.setOnClickListener(this);
		closestool_mode6.setOnClickListener(this);
		closestool_mode7.setOnClickListener(this);
		closestool_mode8.setOnClickListener(this);
		closestool_mode12.setOnClickListener(this);
		power_button.setOnClickListener(this);
		stop_button.setOnClickListener(this);
		SeatPstn_btn.setOnClickListener(this);
		water_tem_set_button.setOnClickListener(this);
		seat_tem_set_button.setOnClickListener(this);
		MoveLog_button.setOnClickListener(this);
		BubbleLOG_button.setOnClickListener(this);
		MassgLog_button.setOnClickListener(this);
		RinseSth_1.setOnClickListener(this);
		RinseSth_3.setOnClickListener(this);
		RinseSth_5.setOnClickListener(this);
		NozPosition_1.setOnClickListener(this);
		NozPosition_3.setOnClickListener(this);
		NozPosition_5.setOnClickListener(this);
		WindLev_0.setOnClickListener(this);
		WindLev_1.setOnClickListener(this);
		WindLev_3.setOnClickListener(this);
		WindLev_5.setOnClickListener(this);
		DdoratStu_button.setOnClickListener(this);
		InNightStu_button.setOnClickListener(this);
		OutNightStu_button.setOnClickListener(this);
		BeepStu_button.setOnClickListener(this);
	}

	private void init() {

		// Created on the UI thread during onCreate, so it runs on the main looper. It is also what
		// the delayed start_anim post in onCreate runs on.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: {
					break;
				}
				case 1: {
					break;
				}
				case 2: {
					break;
				}
				case 3: {
					break;
				}
				case 4: {
					break;
				}
				case 6: {
					break;
				}
				default:
					break;
				}
			}
		};

		cmdCB = new CmdCallBack() {

			@Override
			public void success(String epId, int dpId, Map<String, Object> dpData) {
				if (dpId == DP_ID[17]) {
					toastShow("操作成功");
				}
			}

			@Override
			public void defail() {
			}
		};

		// Precondition: the launching intent must carry a serialized CommEpCtrl under
		// "commepctrl", or the next line throws NullPointerException.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		// An empty alias falls back to the endpoint id as the title.
		title.setText(("".equals(alias) ? commEpCtrl.getSummary().getEpId() : alias));

		// Online requires three things: the endpoint reports online, the gateway status for this
		// app id exists, and that gateway status also reports online.
		DeviceStatus ds = GatewayFunction.getInstance(null).getStatus(commEpCtrl.getAppId());
		isOnline = commEpCtrl.getSummary().getEpStatus().isOnline() && (null != ds && ds.isOnline());
	}
	ColorMatrix matrix;
	ColorMatrixColorFilter filter;
	/**
	 * Most cases follow one pattern. If offline, show a toast and repaint the stored state, which
	 * undoes the check change the button made on its own click. If power is false, do nothing.
	 * Otherwise update the field, send it, and repaint right away before the device confirms.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			finish();
			break;
		}
		// Repaints the power icon from the current mode after sending.
		case R.id.power_button: {
			if (isOnline == false) {
				toastShow(device_off_line);
				break;
			}
			send_power();
			set_power();
			break;
		}
		// The spin stops and the pulse plays before the online check, so both happen even when the
		// device is offline.
		case R.id.stop_button: {
			stop_anim();
			playHeartbeatAnimation(stop_button);
			if (isOnline == false) {
				toastShow(device_off_line);
				break;
			}
			send_stop();
			break;
		}
		case R.id.SeatPstn_btn: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_SeatPstn();
				break;
			}
			// The seat position is also locked while MacState is 11.
			if (!power | mode == 11){
				break;
			}
			// Cycles through positions, for example 2 becomes (2 + 1) % 3 = 0.
			SeatPstn = (SeatPstn+1)%3;
			send_SeatPstn();
			set_SeatPstn();
			break;
		}
		case R.id.water_tem_set_button: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_water_tem_status();
				break;
			}
			if (!power) {
				break;
			}
			// Cycles through levels, for example 3 becomes (3 + 1) % 4 = 0, the off icon.
			WaterLev = (WaterLev + 1)%4;
			send_water_tem();
			set_water_tem_status();
			break;
		}
		case R.id.seat_tem_set_button: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_seat_tem_status();
				break;
			}
			if (!power) {
				break;
			}
			SeatTmpLev = (SeatTmpLev + 1)%4;
			send_seat_tem();
			set_seat_tem_status();
			break;
		}
		case R.id.closestool_mode6: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_mode();
				break;
			}
			if (!power) {
				break;
			}
			mode = 6;
			send_mode();
			set_mode();
			break;
		}
		case R.id.closestool_mode7: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_mode();
				break;
			}
			if (!power) {
				break;
			}
			mode = 7;
			send_mode();
			set_mode();
			break;
		}
		case R.id.closestool_mode8: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_mode();
				break;
			}
			if (!power) {
				break;
			}
			mode = 8;
			send_mode();
			set_mode();
			break;
		}
		case R.id.closestool_mode12: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_mode();
				break;
			}
			if (!power) {
				break;
			}
			mode = 12;
			send_mode();
			set_mode();
			break;
		}
		case R.id.MoveLog_button: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_MoveLog();
				break;
			}
			if (!power) {
				break;
			}
			// Flips the flag. The button's checked state is then reset from the flag, not left to
			// the click.
			MoveLog = !MoveLog ? true: false;
			send_MoveLog();
			set_MoveLog();
			break;
		}
		case R.id.BubbleLOG_button: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_BubbleLOG();
				break;
			}
			if (!power) {
				break;
			}
			BubbleLOG = !BubbleLOG ? true: false;
			send_BubbleLOG();
			set_BubbleLOG();
			break;
		}
		case R.id.MassgLog_button: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_MassgLog();
				break;
			}
			if (!power) {
				break;
			}
			MassgLog = !MassgLog ? true: false;
			send_MassgLog();
			set_MassgLog();
			break;
		}
		case R.id.RinseSth_1: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_RinseSth();
				break;
			}
			if (!power) {
				break;
			}
			RinseSth = 1;
			send_RinseSth();
			set_RinseSth();
			break;
		}
		case R.id.RinseSth_3: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_RinseSth();
				break;
			}
			if (!power) {
				break;
			}
			RinseSth = 3;
			send_RinseSth();
			set_RinseSth();
			break;
		}
		case R.id.RinseSth_5: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_RinseSth();
				break;
			}
			if (!power) {
				break;
			}
			RinseSth = 5;
			send_RinseSth();
			set_RinseSth();
			break;
		}
		// The case order 5, 3, 1 has no effect; each case sets the value named by its id.
		case R.id.NozPosition_5: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_NozPosition();
				break;
			}
			if (!power) {
				break;
			}
			NozPosition = 5;
			send_NozPosition();
			set_NozPosition();
			break;
		}
		case R.id.NozPosition_3: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_NozPosition();
				break;
			}
			if (!power) {
				break;
			}
			NozPosition = 3;
			send_NozPosition();
			set_NozPosition();
			break;
		}
		case R.id.NozPosition_1: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_NozPosition();
				break;
			}
			if (!power) {
				break;
			}
			NozPosition = 1;
			send_NozPosition();
			set_NozPosition();
			break;
		}
		case R.id.WindLev_0: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_WindLev();
				break;
			}
			if (!power) {
				break;
			}
			WindLev = 0;
			send_WindLev();
			set_WindLev();
			break;
		}
		case R.id.WindLev_1: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_WindLev();
				break;
			}
			if (!power) {
				break;
			}
			WindLev = 1;
			send_WindLev();
			set_WindLev();
			break;
		}
		case R.id.WindLev_3: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_WindLev();
				break;
			}
			if (!power) {
				break;
			}
			WindLev = 3;
			send_WindLev();
			set_WindLev();
			break;
		}
		case R.id.WindLev_5: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_WindLev();
				break;
			}
			if (!power) {
				break;
			}
			WindLev = 5;
			send_WindLev();
			set_WindLev();
			break;
		}
		case R.id.DdoratStu_button: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_DdoratStu();
				break;
			}
			if (!power) {
				break;
			}
			DdoratStu = !DdoratStu ? true: false;
			send_DdoratStu();
			set_DdoratStu();
			break;
		}
		case R.id.InNightStu_button: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_InNightStu();
				break;
			}
			if (!power) {
				break;
			}
			InNightStu = !InNightStu ? true: false;
			send_InNightStu();
			set_InNightStu();
			break;
		}
		case R.id.OutNightStu_button: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_OutNightStu();
				break;
			}
			if (!power) {
				break;
			}
			OutNightStu = !OutNightStu ? true: false;
			send_OutNightStu();
			set_OutNightStu();
			break;
		}
		case R.id.BeepStu_button: {
			if (isOnline == false) {
				toastShow(device_off_line);
				set_BeepStu();
				break;
			}
			if (!power) {
				break;
			}
			BeepStu = !BeepStu ? true: false;
			send_BeepStu();
			set_BeepStu();
			break;
		}
		// Passes the same commEpCtrl to the settings screen with request code 2. A rename comes
		// back through onActivityResult.
		case R.id.set: {
			Intent intent_control = new Intent(this, ClosestoolSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent_control.putExtras(bundle);
			startActivityForResult(intent_control, 2);
			break;
		}
		default:
			break;
		}
	}
	
	/**
     * 心跳动画：先放大淡出，再缩回恢复
     */
    private void playHeartbeatAnimation(final View view) {
        // The first phase lasts 500 ms with acceleration. It scales the view from 1.0 to 1.8 about
        // its centre and fades it from 1.0 to 0.3 alpha.
        AnimationSet bigAnimationSet = new AnimationSet(true);
        ScaleAnimation bigAnimation = new ScaleAnimation(
                1.0f, 1.8f, 1.0f, 1.8f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.3f);

        bigAnimationSet.addAnimation(bigAnimation);
        bigAnimationSet.addAnimation(fadeAnimation);
        bigAnimationSet.setDuration(500);
        bigAnimationSet.setInterpolator(new AccelerateInterpolator());
        // fillAfter holds the enlarged, faded frame until the second phase starts, so the view
        // does not jump back in between.
        bigAnimationSet.setFillAfter(true);
        bigAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The second phase reverses the first over 1000 ms with deceleration. Because
            // fillAfter is false here, the view ends at its normal size and alpha, so the full
            // pulse lasts about 1.5 seconds.
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet smallAnimationSet = new AnimationSet(true);
                ScaleAnimation smallAnimation = new ScaleAnimation(
                        1.8f, 1.0f, 1.8f, 1.0f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation fadeAnimation = new AlphaAnimation(0.3f, 1.0f);
                smallAnimationSet.addAnimation(smallAnimation);
                smallAnimationSet.addAnimation(fadeAnimation);
                smallAnimationSet.setDuration(1000);
                smallAnimationSet.setInterpolator(new DecelerateInterpolator());
                smallAnimationSet.setFillAfter(false);
                view.startAnimation(smallAnimationSet);
            }
        });

        view.startAnimation(bigAnimationSet);
    }
}
