/*
 * Shows the "check the power" step of adding a device. It reads the device type (ep_type), the
 * variant (ep_dif), the first-guide flag and the wired flag from the launching intent. From the
 * type it picks an illustration, a top margin and the instruction text. Most instruction lines
 * come from WifiConnectUtil, keyed by ep_type. Pressing next opens the QR scanner for a fixed set
 * of types, and for every other type forwards the same intent to CameraConfigGuideActivity for a
 * result. Whatever that guide returns, this screen reports RESULT_OK to its own caller and closes.
 */
package com.bridatec.vaneye2.vhostadd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Android.ZBar4Android.ZBarScanActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.AppConstants;
import com.bridatec.vaneye2.vhostadd.camera.CameraConfigGuideActivity;
import com.bridatec.vaneye2.vhostadd.camera.WifiConnectUtil;

/** 提醒检查电源开启是否正常 */
public class DeviceCheckPowerActivity extends BaseActivity {

	/**
	 * Filled by ViewUtils.inject in onCreate and null until then, so init must run after
	 * injection.
	 */
	@ViewInject(R.id.title)
	private TextView title;// 标题;
	@ViewInject(R.id.set)
	private ImageView set_img;
	@ViewInject(R.id.back)
	private ImageView back_img; // 返回按钮
	@ViewInject(R.id.device_nextBtn)
	Button device_nextBtn;

	/**
	 * Defaults to true when the extra is missing. It is only passed on to the guide screen,
	 * unchanged.
	 */
	private boolean isFirstGuide = true; // 是否第一次引导

	/**
	 * Defaults to 0 when the extra is missing. Unless a constant equals 0, no case below matches,
	 * and the layout keeps its own image and text.
	 */
	private int epType = 0;
	
	/**
	 * Used only to pick the air-cleaner title, and forwarded to the guide.
	 */
	private int epDif = 0;
	
    /**
     * Changes text only for VANE_NET_MINI_LQ; for every other type it is just forwarded.
     */
    boolean has_line = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_check_power_ok);
		// Must come after setContentView so the views exist, and before init, which uses title,
		// device_nextBtn and back_img.
		ViewUtils.inject(this);
		init();
	}

	private void init() {

		isFirstGuide = getIntent().getBooleanExtra("isFirstGuide", true);

		epType = getIntent().getIntExtra("ep_type", 0);
		
		has_line = getIntent().getBooleanExtra(AppConstants.HAS_LINE, false);

		epDif = getIntent().getIntExtra("ep_dif", 0);
		
		// 初始化标题
		title.setText(EpConstants.getDesc(epType) + "添加");		
		// For the air cleaner with epDif 0, the title just set is overwritten with a "+" before
		// "添加". Any other epDif keeps the plain title.
		if(epDif==0 && epType==EpConstants.AIR_CLEANER_EPTYPE){
			title.setText(EpConstants.getDesc(epType) + "+添加");
		}
		// Each case swaps the image in prepare_network_img and shows or hides reset_text_layout.
		// Types that reach default keep whatever the layout file defines.
		switch (epType) {
		case EpConstants.VANE_NET_MINI_LQ:
			// These params replace the view's existing ones with wrap-content size and a 100-pixel
			// top margin, because setMargins takes pixels. Most cases below repeat this pattern.
			LinearLayout.LayoutParams mini_lq_parms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mini_lq_parms.setMargins(0, 100, 0, 0);
			findViewById(R.id.prepare_network_img).setLayoutParams(mini_lq_parms);
			((ImageView) findViewById(R.id.prepare_network_img))
					.setImageResource(R.drawable.mini_lq_ready);

			findViewById(R.id.reset_text_layout).setVisibility(View.VISIBLE);
			// Wired setup asks for both the power and network cables and the same network as the
			// phone. Otherwise it asks only for power.
			if (has_line) {
				((TextView) findViewById(R.id.reset_text_one)).setText("将您的智慧家庭主机连接上电源线及网线，");
				((TextView) findViewById(R.id.reset_text_two)).setText("并保证您的手机和智慧家庭主机在同一网络下面。");
			} else {
				((TextView) findViewById(R.id.reset_text_one)).setText("欢迎使用智慧家庭主机，先把智慧家庭主机连接上");
				((TextView) findViewById(R.id.reset_text_two)).setText("电源线，让我们开始吧！");
			}
			break;
		case EpConstants.PT_AirCondition_EPTYPE:
			LinearLayout.LayoutParams ptwparms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ptwparms.setMargins(0, 100, 0, 0);
			findViewById(R.id.prepare_network_img).setLayoutParams(ptwparms);
			((ImageView) findViewById(R.id.prepare_network_img))
					.setImageResource(R.drawable.pt_ac_joinnet_big_img);

			// The instruction lines are looked up by epType instead of being hard-coded as in the
			// case above.
			findViewById(R.id.reset_text_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.reset_text_one)).setText(WifiConnectUtil.getInstance().getResetTextOneDesc(epType));
			((TextView) findViewById(R.id.reset_text_two)).setText(WifiConnectUtil.getInstance().getResetTextTwoDesc(epType));
			break;
		case EpConstants.AIR_CLEANER_EPTYPE:
		// The air cleaner and the heater share this branch. The heater then overrides the image.
		// Both hide the instruction text and keep the image's original layout params.
		case EpConstants.PT_FUN_HEATER:
			((ImageView) findViewById(R.id.prepare_network_img))
			.setImageResource(R.drawable.device_need_power_wait_flag);
			if(epType==EpConstants.PT_FUN_HEATER){
				((ImageView) findViewById(R.id.prepare_network_img))
				.setImageResource(R.drawable.pt_device_need_power_wait_flag);				
			}

			findViewById(R.id.reset_text_layout).setVisibility(View.GONE);
			break;
		case EpConstants.JMS_AIR_CLEANER_EPTYPE:
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			parms.setMargins(0, 100, 0, 0);
			findViewById(R.id.prepare_network_img).setLayoutParams(parms);
			((ImageView) findViewById(R.id.prepare_network_img))
					.setImageResource(R.drawable.mfresh_prepare_network);

			findViewById(R.id.reset_text_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.reset_text_one)).setText(WifiConnectUtil.getInstance().getResetTextOneDesc(epType));
			((TextView) findViewById(R.id.reset_text_two)).setText(WifiConnectUtil.getInstance().getResetTextTwoDesc(epType));
			break;
		case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
		// Both socket types show the text layout without setting its lines, so the text from the
		// layout file appears.
		case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
			((ImageView) findViewById(R.id.prepare_network_img))
					.setImageResource(R.drawable.vhost_socket_reset);

			findViewById(R.id.reset_text_layout).setVisibility(View.VISIBLE);
			break;
		case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			para.setMargins(0, 100, 0, 0);
			findViewById(R.id.prepare_network_img)
					.setLayoutParams(para);
			((ImageView) findViewById(R.id.prepare_network_img))
					.setImageResource(R.drawable.vhost_robot_sweeper_reset);

			findViewById(R.id.reset_text_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.reset_text_one)).setText(WifiConnectUtil.getInstance().getResetTextOneDesc(epType));
			((TextView) findViewById(R.id.reset_text_two)).setText(WifiConnectUtil.getInstance().getResetTextTwoDesc(epType));
			break;
		case EpConstants.DY_GasStove_EPTYPE:
			LinearLayout.LayoutParams dyparms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dyparms.setMargins(0, 100, 0, 0);
			findViewById(R.id.prepare_network_img)
					.setLayoutParams(dyparms);
			((ImageView) findViewById(R.id.prepare_network_img))
					.setImageResource(R.drawable.dy_joinnet_big_img);

			findViewById(R.id.reset_text_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.reset_text_one)).setText(WifiConnectUtil.getInstance().getResetTextOneDesc(epType));
			((TextView) findViewById(R.id.reset_text_two)).setText(WifiConnectUtil.getInstance().getResetTextTwoDesc(epType));
			break;
		case EpConstants.PT_CLOSESTOOL:
			LinearLayout.LayoutParams ptmtparms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ptmtparms.setMargins(0, 100, 0, 0);
			findViewById(R.id.prepare_network_img)
					.setLayoutParams(ptmtparms);
			((ImageView) findViewById(R.id.prepare_network_img))
					.setImageResource(R.drawable.ptmtg_joinnet_big_img);

			findViewById(R.id.reset_text_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.reset_text_one)).setText(WifiConnectUtil.getInstance().getResetTextOneDesc(epType));
			((TextView) findViewById(R.id.reset_text_two)).setText(WifiConnectUtil.getInstance().getResetTextTwoDesc(epType));
			break;
		case EpConstants.DY_WaterHeater_EPTYPE:
			LinearLayout.LayoutParams dywparms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dywparms.setMargins(0, 100, 0, 0);
			findViewById(R.id.prepare_network_img)
					.setLayoutParams(dywparms);
			((ImageView) findViewById(R.id.prepare_network_img))
					.setImageResource(R.drawable.dyw_joinnet_big_img);

			findViewById(R.id.reset_text_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.reset_text_one)).setText(WifiConnectUtil.getInstance().getResetTextOneDesc(epType));
			((TextView) findViewById(R.id.reset_text_two)).setText(WifiConnectUtil.getInstance().getResetTextTwoDesc(epType));
			break;
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
			LinearLayout.LayoutParams sltparms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			sltparms.setMargins(0, 100, 0, 0);
			findViewById(R.id.prepare_network_img)
					.setLayoutParams(sltparms);
			((ImageView) findViewById(R.id.prepare_network_img))
					.setImageResource(R.drawable.slt_joinnet_big_img);

			findViewById(R.id.reset_text_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.reset_text_one)).setText(WifiConnectUtil.getInstance().getResetTextOneDesc(epType));
			((TextView) findViewById(R.id.reset_text_two)).setText(WifiConnectUtil.getInstance().getResetTextTwoDesc(epType));
			break;
		case EpConstants.GASALARM:
		// The two alarm types share one image and the same lookup of text by type.
		case EpConstants.HW_COALARM_EPTYPE:
			LinearLayout.LayoutParams ga_parms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ga_parms.setMargins(0, 100, 0, 0);
			findViewById(R.id.prepare_network_img)
					.setLayoutParams(ga_parms);
			((ImageView) findViewById(R.id.prepare_network_img))
					.setImageResource(R.drawable.gas_alarm_ready);

			findViewById(R.id.reset_text_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.reset_text_one)).setText(WifiConnectUtil.getInstance().getResetTextOneDesc(epType));
			((TextView) findViewById(R.id.reset_text_two)).setText(WifiConnectUtil.getInstance().getResetTextTwoDesc(epType));

			break;
		case EpConstants.WIFI_SOUND_EPTYPE:
			LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paras.setMargins(0, 100, 0, 0);
			findViewById(R.id.prepare_network_img).setLayoutParams(paras);
			((ImageView) findViewById(R.id.prepare_network_img))
					.setImageResource(R.drawable.vhost_sound_reset);
			
			// Only this type uses three lines. All three are shrunk to size 13, which
			// TextView.setTextSize reads as sp, and the third line, otherwise untouched, is made
			// visible.
			findViewById(R.id.reset_text_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.reset_text_one)).setTextSize(13);
			((TextView) findViewById(R.id.reset_text_two)).setTextSize(13);
			((TextView) findViewById(R.id.reset_text_three)).setTextSize(13);
			((TextView) findViewById(R.id.reset_text_one)).setText(WifiConnectUtil.getInstance().getResetTextOneDesc(epType));
			((TextView) findViewById(R.id.reset_text_two)).setText(WifiConnectUtil.getInstance().getResetTextTwoDesc(epType));
			findViewById(R.id.reset_text_three).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.reset_text_three)).setText(WifiConnectUtil.getInstance().getResetTextThreeDesc(epType));
			break;
		case EpConstants.AIR_DETECTOR_EPTYPE:
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 100, 0, 0);
			findViewById(R.id.prepare_network_img)
					.setLayoutParams(params);
			((ImageView) findViewById(R.id.prepare_network_img))
					.setImageResource(R.drawable.air_detector_prepare_network);

			findViewById(R.id.reset_text_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.reset_text_one)).setText(WifiConnectUtil.getInstance().getResetTextOneDesc(epType));
			((TextView) findViewById(R.id.reset_text_two)).setText(WifiConnectUtil.getInstance().getResetTextTwoDesc(epType));
			break;
		// A literal type code with no constant. The click handler tests the same literal, so both
		// must change together.
		case 111100015: // 美的电饭煲
			LinearLayout.LayoutParams rh_parms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rh_parms.setMargins(0, 100, 0, 0);
			findViewById(R.id.prepare_network_img)
					.setLayoutParams(rh_parms);
			((ImageView) findViewById(R.id.prepare_network_img))
					.setImageResource(R.drawable.midea_guide);

			findViewById(R.id.reset_text_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.reset_text_one)).setText(WifiConnectUtil.getInstance().getResetTextOneDesc(epType));
			((TextView) findViewById(R.id.reset_text_two)).setText(WifiConnectUtil.getInstance().getResetTextTwoDesc(epType));
			break;
		default:
			break;
		}

		// Routing depends only on epType, which was read once in init.
		device_nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 这些设备直接扫码添加，其余设备进入配网引导
				if(epType==EpConstants.DY_GasStove_EPTYPE 
					|| epType==EpConstants.DY_WaterHeater_EPTYPE 
					|| epType==EpConstants.GASALARM 
					|| epType==EpConstants.HW_COALARM_EPTYPE
					|| epType==111100015 // 美的电饭煲 
					|| epType==EpConstants.PT_CLOSESTOOL){
					// For scanned types only ep_type is forwarded, and first-guide, ep_dif and
					// has_line are dropped. This screen finishes at once, so onActivityResult
					// never runs for these types.
					Intent intent = new Intent(DeviceCheckPowerActivity.this,ZBarScanActivity.class);
					intent.putExtra("ep_type", epType);
					startActivity(intent);
					finish();

				}else{
					// Reuses the launching intent, so every extra it carried also reaches the
					// guide. The puts below only store the values init already read.
					Intent it_at = getIntent();

					it_at.putExtra("isFirstGuide", isFirstGuide);
					// Reads the same extra as epType, so the value does not change.
					it_at.putExtra("ep_type", getIntent().getIntExtra("ep_type",
							0));
					it_at.putExtra("ep_dif", epDif);
					it_at.putExtra(AppConstants.HAS_LINE, has_line);

					it_at.setClass(DeviceCheckPowerActivity.this,
							CameraConfigGuideActivity.class);
					// onActivityResult does not check request code 1.
					startActivityForResult(it_at, 1);
				}

			}
		});
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller gets the default cancelled result.
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the guide, whatever its code, becomes RESULT_OK here before this screen
		// closes.
		setResult(RESULT_OK);
		finish();
	}
}
