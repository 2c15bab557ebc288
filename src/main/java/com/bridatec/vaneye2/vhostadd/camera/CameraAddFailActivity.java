/*
 * Shows the failure screen after a device could not be added, filling two hint texts and two
 * images from WifiConnectUtil according to the ep_type extra. The retry button closes this screen
 * and starts the next setup step, chosen by device type, passing isFirstGuide and ep_type on. The
 * service number line can place a call and is hidden for two device types. Neither a press nor a
 * long press of the back key leaves this screen.
 */
package com.bridatec.vaneye2.vhostadd.camera;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.utils.AppConstants;
import com.bridatec.vaneye2.vhostadd.DeviceCheckPowerActivity;

public class CameraAddFailActivity extends ImageLoadBaseActivity{
	
	private TextView tel;

	/**
	 * Read from the launching intent and passed unchanged to whichever setup screen the retry
	 * button opens.
	 */
	private boolean isFirstGuide = true;
	
	private int epType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_add_fail);
		
		isFirstGuide = getIntent().getBooleanExtra("isFirstGuide", true);
		epType = getIntent().getIntExtra("ep_type", 0);
		
		findViewById(R.id.retryAddBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendExitBroadcast();
				setResult(RESULT_OK);
				// finish() only marks this activity to close, so the start calls in the switch
				// below still run after it.
				finish();
				// 根据设备类型回到对应的配网流程
				switch(epType){
					case EpConstants.AIR_CLEANER_EPTYPE:
					case EpConstants.AIR_STATION_EPTYPE:
					case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
					case EpConstants.WIFI_SOUND_EPTYPE:
					case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
					case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
						Intent intent = new Intent(CameraAddFailActivity.this, CameraConfigGuideActivity.class);
						// When the caller set HAS_LINE, the same intent is pointed at the
						// type-selection screen instead. CLEAR_TOP means that if that screen is
						// already in the task, the screens above it are removed rather than a new
						// copy being stacked.
						if(getIntent().getBooleanExtra(AppConstants.HAS_LINE, false)){
							intent.setClass(CameraAddFailActivity.this, WSDKCameraConfigTypeSelect.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						intent.putExtra("isFirstGuide", isFirstGuide);
						intent.putExtra("ep_type", epType);
						startActivityForResult(intent,1);
						break;
					// Appliance types in this group go to the power-check screen instead. A type
					// in neither group starts nothing, so the button then only closes this screen.
					case EpConstants.JMS_AIR_CLEANER_EPTYPE:
					case EpConstants.PT_AirCondition_EPTYPE:
					case EpConstants.DY_WaterHeater_EPTYPE:
					case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
					case EpConstants.DY_GasStove_EPTYPE:
						Intent intent1 = new Intent(CameraAddFailActivity.this, DeviceCheckPowerActivity.class);
						intent1.putExtra("isFirstGuide", isFirstGuide);
						intent1.putExtra("ep_type", epType);
						startActivityForResult(intent1,1);
						break;
				}
			}
		});
		
		tel=(TextView) findViewById(R.id.tel);
		
		TextView textone = (TextView)findViewById(R.id.faile_text_one);
		// Texts and images are looked up in WifiConnectUtil by epType, so one layout serves every
		// device type.
		textone.setText(WifiConnectUtil.getInstance().getFailTextOneDesc(epType));
		
		TextView texttwo = (TextView)findViewById(R.id.faile_text_two);
		texttwo.setText(WifiConnectUtil.getInstance().getFailTextTwoDesc(epType));
		
		ImageView imgone = (ImageView)findViewById(R.id.faile_img_one);
		imgone.setImageResource(WifiConnectUtil.getInstance().getDevicevNetworkIcon(epType));
		
		ImageView imgtwo = (ImageView)findViewById(R.id.faile_img_two);
		imgtwo.setImageResource(WifiConnectUtil.getInstance().getDevicevResetIcon(epType));
		
		// 这两种设备隐藏技术支持电话字样
		if (epType == EpConstants.ZY_ROBOT_SWEEPER_EPTYPE || epType == EpConstants.WIFI_SOUND_EPTYPE) {
			tel.setVisibility(View.GONE);
		}
		
		//提供内容可点击
		String str= res.getString(R.string.config_fail3);
		SpannableString MycameraConfigStr =  new SpannableString(str);
		// Colours characters 17 to 29 of the string, since the end index 30 is exclusive.
		// config_fail3 must be at least 30 characters long, or setSpan throws
		// IndexOutOfBoundsException.
		MycameraConfigStr.setSpan(new ForegroundColorSpan(Color.rgb(0, 170, 238)), 17, 30,
				SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		tel.setText(MycameraConfigStr);
		
		tel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL dials straight away with no confirmation step and requires the
				// CALL_PHONE permission.
				Intent intent=new Intent("android.intent.action.CALL", 
						Uri.parse("tel:"+res.getString(R.string.tel_customer_service)));
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Consumes a long press of back so that it does nothing, matching the empty onBackPressed
		// below.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			return true;
		}
		
		return super.onKeyLongPress(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		//返回键不可用
	}
}
