/*
 * Lets the user choose between wireless and wired setup for a camera or a VANE_NET_MINI_LQ host.
 * Both buttons reuse the launching intent, set AppConstants.HAS_LINE to the choice, and open
 * DeviceCheckPowerActivity for VANE_NET_MINI_LQ or CameraConfigGuideActivity for any other type.
 * The page stays open behind the next step. It is finished by a "boradcast_action_exit" broadcast,
 * by its back button, or through its static instance by the wired success page.
 */
package com.bridatec.vaneye2.vhostadd.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.utils.AppConstants;
import com.bridatec.vaneye2.vhostadd.DeviceCheckPowerActivity;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

public class WSDKCameraConfigTypeSelect extends ImageLoadBaseActivity {

	/**
	 * Set in onCreate so WSDKCameraHasLineConfigSuccess can finish this page from outside.
	 */
	public static WSDKCameraConfigTypeSelect mWSDKCameraConfigTypeSelect;
	private RightIconTitleBar tbarCameraConfigTypeSelect;
	private ImageButton ibNoLineSelect;
	private ImageButton ibLineSelect;
	private boolean isFirstGuide = true;
	private int epType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_config_type_select);
		ibNoLineSelect = (ImageButton) findViewById(R.id.ibNoLineSelect);
		ibLineSelect = (ImageButton) findViewById(R.id.ibLineSelect);
		isFirstGuide = this.getIntent().getBooleanExtra("isFirstGuide", true);
		epType = this.getIntent().getIntExtra("ep_type", 0);
		// VANE_NET_MINI_LQ gets its own button images and title; every other type keeps the layout
		// images and the camera title.
		if (epType == EpConstants.VANE_NET_MINI_LQ) {
			ibNoLineSelect.setImageResource(R.drawable.mini_lq_wifi);
			ibLineSelect.setImageResource(R.drawable.mini_lq_line);
		}
		mWSDKCameraConfigTypeSelect = this;
		tbarCameraConfigTypeSelect = (RightIconTitleBar) this
				.findViewById(R.id.tbarCameraConfigTypeSelect);
		tbarCameraConfigTypeSelect.setActionViewInvisible();
		if(epType == EpConstants.VANE_NET_MINI_LQ){
			tbarCameraConfigTypeSelect.setTitleMessage("智慧家居主机+添加");
		}else{
			tbarCameraConfigTypeSelect.setTitleMessage("智能摄像头添加");
		}
		
		tbarCameraConfigTypeSelect
				.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
					@Override
					public void onBack() {
						WSDKCameraConfigTypeSelect.this.finish();
					}
				});
		// 无线
		this.ibNoLineSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reusing the incoming intent keeps whatever extras this page received and adds
				// the choice on top; this page does not finish itself.
				Intent intent = WSDKCameraConfigTypeSelect.this.getIntent();
				intent.putExtra(AppConstants.HAS_LINE, false);
				intent.putExtra("isFirstGuide", isFirstGuide);
				intent.putExtra("ep_type", epType);
				if(epType == EpConstants.VANE_NET_MINI_LQ){
					intent.setClass(WSDKCameraConfigTypeSelect.this,
							DeviceCheckPowerActivity.class);
				}else{
					intent.setClass(WSDKCameraConfigTypeSelect.this,
							CameraConfigGuideActivity.class);
				}
				WSDKCameraConfigTypeSelect.this.startActivity(intent);
			}
		});
		//有线
		this.ibLineSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as the wireless branch except HAS_LINE is true.
				Intent intent = WSDKCameraConfigTypeSelect.this.getIntent();
				intent.putExtra(AppConstants.HAS_LINE, true);
				intent.putExtra("isFirstGuide", isFirstGuide);
				intent.putExtra("ep_type", epType);
				if(epType == EpConstants.VANE_NET_MINI_LQ){
					intent.setClass(WSDKCameraConfigTypeSelect.this,
							DeviceCheckPowerActivity.class);
				}else{
					intent.setClass(WSDKCameraConfigTypeSelect.this,
							CameraConfigGuideActivity.class);
				}
				WSDKCameraConfigTypeSelect.this.startActivity(intent);
			}
		});
		
     
        
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
		// the page.
		IntentFilter filter = new IntentFilter();
		filter.addAction("boradcast_action_exit");
		this.registerReceiver(this.mBoradcastReceiver, filter);

	}

	private BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any sender of this action closes the page.
			if (action.equals("boradcast_action_exit")) {
				WSDKCameraConfigTypeSelect.this.finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.mBoradcastReceiver);
	}
}
