/*
 * Checks the phone's current Wi-Fi before gateway setup and, when a usable network is found, lets
 * the user go on to VHostFengjiCheck_03. checkNet reads the network name and signal strength and
 * may show the Next button. For no network or a weak signal it queues a message to mHandler, which
 * opens MyAddVHostDialog with that message type, and the dialog's reCheck runs checkNet again.
 */
package com.bridatec.vaneye2.vhostadd;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.utils.Logger;
import com.bridatec.vaneye2.widget.MyAddVHostDialog;

public class VHostNetCheck_02 extends BaseActivity{
	/*************
	 * 私有变量
	 *************/
	private static final String NO_WIFI = "无WiFi信号";

	private static final String TAG = VHostNetCheck_02.class.getName();

	private TextView wifiName;
	private Button nextBtn;
	private WifiManager mWifiManager;
	private boolean isFirstGuide = true;

	/**
	 * msg.what becomes the dialog type: checkNet sends 1 when no network name is available and 2
	 * when the signal is weak. Each message builds a new dialog anchored on nextBtn.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
		   Logger.info(TAG, "type " + msg.what);
		   new MyAddVHostDialog(getApplicationContext(), nextBtn, msg.what,
				 new MyAddVHostDialog.onCheckNetListener() {
					@Override
					public void reCheck() {
						checkNet();
					}
			 });
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vhost_net_check);
		isFirstGuide = getIntent().getBooleanExtra("isFirstGuide", true);

		init();
		onClick();
		checkNet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clearing the handler stops checkNet from queuing new dialog messages after the screen is
		// destroyed.
		mHandler = null;
	}

	private void checkNet() {
		String wifi = getConnectedWifiSSID();
	 	if(wifi==null){
	 		wifiName.setText(NO_WIFI);
	 		if(mHandler!=null){
				mHandler.sendEmptyMessageDelayed(1, 300);
	 		}
	 	}else{
	 		// A blank name or "<unknown ssid>" goes straight to -1000 without reading the RSSI.
	 		int wifiLevel = (wifi.trim().length()==0||wifi.contains("<unknown ssid>")) ? -1000 : getWifiLevel();
	 		// -1000 means no Wi-Fi: no network name, or no connection info from getWifiLevel. Next
	 		// starts hidden; above -70 dBm the signal counts as good, for example -55 shows Next with
	 		// no dialog.
	 		if(wifiLevel>-70&&wifiLevel!=-1000){
	 			nextBtn.setVisibility(View.VISIBLE);
	 		}
	 		// Weak but present signal, for example -80: Next is shown and a type-2 dialog follows
	 		// 300 ms later. Readings of -200 or below are treated like no signal here.
	 		if(wifiLevel<=-70&&wifiLevel!=-1000&&wifiLevel>-200){
	 			if(mHandler!=null){
	 				mHandler.sendEmptyMessageDelayed(2, 300);
	 			}
	 			nextBtn.setVisibility(View.VISIBLE);
	 		}
	 		wifiName.setVisibility(View.VISIBLE);
	 		// With no usable name, for example "<unknown ssid>", the level is -1000, so Next stays
	 		// as it was and a type-1 dialog is queued.
	 		if(wifi==null||wifi.trim().length()==0||wifi.contains("<unknown ssid>")){
	 			wifiName.setText(NO_WIFI);
				if (mHandler != null) {
					mHandler.sendEmptyMessageDelayed(1, 300);
				}
	 		}else{
	 			wifiName.setText(wifi);
	 		}
	 	}
	}

	private void rotateFlash() {
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1800);//设置播放时长
		ra.setRepeatMode(Animation.RESTART);//设置重复模式
		ra.setRepeatCount(Animation.INFINITE);//设置重复次数
		LinearInterpolator lir = new LinearInterpolator();//匀速运动
		ra.setInterpolator(lir);
	}

	/**************
	 * 单击事件
	 **************/
	private void onClick() {
		nextBtn.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        	Intent intent = new Intent(getApplicationContext(),VHostFengjiCheck_03.class);
	        	intent.putExtra("isFirstGuide", isFirstGuide);
	        	VHostNetCheck_02.this.startActivity(intent);
                finish();
	        }
        });
	}

	/************
	 * 初始化
	 ************/
	private void init() {
		wifiName = (TextView) findViewById(R.id.wifiName);
		nextBtn = (Button)findViewById(R.id.nextBtn);

		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
	}

	/**
	 * 获取已连接的Wifi名称
	 */
	private String getConnectedWifiSSID() {
		String result = "";
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

		if (wifiInfo != null && wifiInfo.getSSID() != null) {
			String wifiSSID = wifiInfo.getSSID().toString();
			if (!TextUtils.isEmpty(wifiSSID) && wifiSSID.startsWith("\"") && wifiSSID.endsWith("\"")) {
				wifiSSID = String.copyValueOf(wifiSSID.toCharArray(), 1, wifiSSID.length() - 2);
			}
			if (!TextUtils.isEmpty(wifiSSID)) {
				result = wifiSSID;
			}
		}

		return result;
	}

	/**
	 * 获取已连接的Wifi信号强度
	 */
	private int getWifiLevel() {
		int result = -1000;
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

		if (wifiInfo != null && wifiInfo.getSSID() != null) {
			result = wifiInfo.getRssi();
		}

		return result;
	}
}
