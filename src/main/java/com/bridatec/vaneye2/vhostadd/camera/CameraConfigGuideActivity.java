/*
 * Guides the user through sending the current Wi-Fi name and password to a new device, then
 * finding that device on the network and binding it to the user. The SSID and auth mode come from
 * the connected network. Starting configuration picks one of several provisioning libraries by
 * epType, while a Handler countdown ticks once a second and rotates eight progress dots. The bound
 * VaneyeService and ScanerFunction report gateway broadcasts, which are filtered into cameraBcList
 * and handed to toNextActivity. toNextActivity shows a failure screen, requests a single gateway
 * with its stored password, or opens a picker for several gateways.
 */
package com.bridatec.vaneye2.vhostadd.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mediatek.elian.ElianNative;
import com.seltalin.omnicfgprivatelib.contants.OmniSetting;
import com.seltalin.omnicfgprivatelib.interfaces.IWifiSenderCallback;
import com.seltalin.omnicfglib.system.DebugMessage;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgReceiver;
import com.seltalin.omnicfgprivatelib.utils.OmniCfgSender;
import com.bridatec.configsdk.Gateway;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.AppConstants;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.EspWifiAdminSimple;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;
import com.bridatec.vaneye2.vhostadd.VHostAddSuccess_06;
import com.bridatec.vaneye2.vhostadd.VHostConfigFail_05;
import com.bridatec.vaneye2.widget.InputPswDialog;
import com.bridatec.vaneye2.widget.ResizeLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mediatek.android.IoTManager.IoTManagerNative;

/**
 * 摄像头配置提示界面
 * 
 */
public class CameraConfigGuideActivity extends ImageLoadBaseActivity implements
		ScanerFunction.OnScanerFunctionListener,UserFunction.OnUserFunctionListener, ResizeLinearLayout.OnKeyBoardStateListener ,IWifiSenderCallback{
	/**
	 * Filled by ViewUtils.inject in onCreate, so title and back_img stay null until that call.
	 */
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back)
	private ImageView back_img;

	/**
	 * These views are looked up in initView with findViewById rather than injected.
	 */
	private Button scanAndAddBtn;
	private TextView wifi_config_title;
	private ImageView wifi_config_img;
	private EditText wifi_name;
	private EditText wifi_pwd;
	private TextView progress_txt;
	private View progress_bar_view;
	private ImageView pwdVisibleBtn;
	/**
	 * The eight dots form a ring: each MSG_LOOP tick shifts every drawable one place.
	 * stopWifiConfig and onActivityResult restore the original order.
	 */
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private ImageView dot4;
	private ImageView dot5;
	private ImageView dot6;
	private ImageView dot7;
	private ImageView dot8;
	private ImageView config_desc_image;

	/**
	 * Set by getConnectedWifiInfo from the matching scan result. The byte default 0 equals
	 * AuthModeOpen, so if no scan result matches, the add button skips the password check.
	 */
	private byte mAuthMode;
	/**
	 * Byte codes passed as the auth mode argument of IoTManagerNative and ElianNative
	 * StartSmartConnection, chosen in getConnectedWifiInfo.
	 */
	private byte AuthModeOpen = 0;
	private byte AuthModeWPA = 3;
	private byte AuthModeWPAPSK = 4;
	private byte AuthModeWPA2 = 6;
	private byte AuthModeWPA2PSK = 7;
	private byte AuthModeWPA1WPA2 = 8;
	private byte AuthModeWPA1PSKWPA2PSK = 9;

	/**
	 * Seconds left in the current countdown, decremented once per MSG_LOOP. stopWifiConfigTimer
	 * writes 180 back as the idle value, and handlerSet treats 0 or 180 as "not running".
	 */
	private int wifiConfigTimeout = 180;
	/**
	 * Screen width in pixels, read in onResume and used as the full progress bar length.
	 */
	private int screeanWith = 0;
	/**
	 * Toggled by the eye button. It starts true because initView hides the password at first.
	 */
	private boolean isPwdHidden = true;

	// 系统参数
	private boolean isFirstGuide = true;
	/**
	 * epType selects the provisioning library, the countdown length, the broadcast filter and the
	 * next screen. epDif only changes the title and the OmniCfg solution for the air cleaner.
	 */
	private int epType = 0;
	private int epDif = 0;
	/**
	 * Full length of the running countdown and the divisor for the bar length. It is only ever set
	 * to 90, 120 or 180, so the division never sees zero.
	 */
	private int mTimeout = 180;

	private UserFunction userFunction = UserFunction.getInstance(this);
	/**
	 * From the intent. When true, configuration starts directly from onCreate, and cancel or back
	 * leave the activity instead of returning to the input form.
	 */
	private boolean hasLine;	//已经联网在添加过程中是否用WIFI网络
	/**
	 * Last values sent. handlerSet reads them again on each ElianNative restart, and for the three
	 * camera types they hold the URL-encoded forms.
	 */
	private String ssid,code;
	/**
	 * Milliseconds ElianNative runs before a stop (timeOne) and stays stopped before a restart
	 * (timeTwo). The sweeper type raises timeOne to 1000 for the rest of the activity's life.
	 */
	private int timeOne=200,timeTwo=1000;	
	
	/**
	 * Broadcasts are ignored unless this is true. The timer sets it, config8266 sets it, and it is
	 * cleared when the timer stops or a gateway request begins.
	 */
	private boolean isWifiConfiging = false;// 标识是否发送命令
	/**
	 * Null until the service connects; onScanerBroadcastChange waits for it before collecting
	 * gateways.
	 */
	private VaneyeService vaneSer;
	private final ScanerFunction scanerFunction = ScanerFunction.getInstance(this);
	/**
	 * Candidate gateways, rebuilt from scratch on every broadcast change and cleared on any
	 * activity result.
	 */
	private List<GatewayBroadcast> cameraBcList = new ArrayList<GatewayBroadcast>();

	//WIFI权限申请
	private static final int REQUEST_ACCESS_LOCATION = 0x01;
	private static final int REQUEST_WRITE_STORAGE = 0x02;
	
	/**
	 * Holds the GPS prompt built in askToEnableGPS.
	 */
	private AlertDialog gpsDialog;

	/**
	 * The first three codes drive the countdown handler; NETWORK_TO_STOP and NETWORK_TO_START
	 * drive handlerSet.
	 */
	private final static int MSG_START = 0;
	private final static int MSG_LOOP = 1;
	private final static int MSG_DONE = 2;
	private final static int NETWORK_TO_STOP = 3;
	private final static int NETWORK_TO_START = 4;
	
	/**
	 * Countdown state machine on the main thread. MSG_START draws the first state, MSG_LOOP
	 * decrements, and MSG_DONE ends configuration. Each step clears all pending messages before
	 * scheduling the next, so only one tick is ever queued even if the timer is started twice.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_START){
				wifi_config_title.setText("努力配置中...");
				progress_txt.setText(wifiConfigTimeout + "秒");
				//进度条长度
				setProgressBarLength(screeanWith/mTimeout * wifiConfigTimeout);
				removeHandlerAllMessages();
				// Negative values are clamped so that the zero test below still ends the
				// countdown.
				if (wifiConfigTimeout < 0) {
					wifiConfigTimeout = 0;
				}
				if (wifiConfigTimeout == 0) {
					handler.sendMessage(handler.obtainMessage(MSG_DONE));
				} else {
					handler.sendMessageDelayed(handler.obtainMessage(MSG_LOOP), 1000);
				}
			} else if(msg.what == MSG_DONE){
				//退出
				hideProgressView();
				removeHandlerAllMessages();
				isWifiConfiging = false;
				// Keeps the configuring layout in view while toNextActivity switches screens.
				findViewById(R.id.camera_config_input_layout).setVisibility(View.GONE);
				findViewById(R.id.camera_configing_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.camera_configing_result_layout).setVisibility(View.GONE);
				//页面跳转
				toNextActivity(cameraBcList);
			} else if(msg.what == MSG_LOOP){
				wifiConfigTimeout--;
				progress_txt.setText(wifiConfigTimeout + "秒");
				// With 70 seconds left, the OmniCfg sender is stopped and released; the remaining
				// time only waits for broadcasts. Nulling it lets initDefaultSettings build a
				// fresh sender next time and makes onDestroy skip it.
				if(wifiConfigTimeout == 70) {
					if(mOmniCfgSender != null) {
						mOmniCfgSender.stopProbing(false);
						mOmniCfgSender.clearNetworkId();
						mOmniCfgSender.unRegister(CameraConfigGuideActivity.this);
						mOmniCfgSender = null;
					}
				}
				//进度条长度
				setProgressBarLength(screeanWith/mTimeout * wifiConfigTimeout);
				removeHandlerAllMessages();
				if (wifiConfigTimeout < 0) {
					wifiConfigTimeout = 0;
				}
				if (wifiConfigTimeout == 0) {
					//退出
					handler.sendMessage(handler.obtainMessage(MSG_DONE));
				} else {
					handler.sendMessageDelayed(handler.obtainMessage(MSG_LOOP), 1000);
				}
				
				// 进度点依次轮转
				Drawable dot8 = CameraConfigGuideActivity.this.dot8.getDrawable();
				CameraConfigGuideActivity.this.dot8.setImageDrawable(CameraConfigGuideActivity.this.dot7.getDrawable());
				CameraConfigGuideActivity.this.dot7.setImageDrawable(CameraConfigGuideActivity.this.dot6.getDrawable());
				CameraConfigGuideActivity.this.dot6.setImageDrawable(CameraConfigGuideActivity.this.dot5.getDrawable());
				CameraConfigGuideActivity.this.dot5.setImageDrawable(CameraConfigGuideActivity.this.dot4.getDrawable());
				CameraConfigGuideActivity.this.dot4.setImageDrawable(CameraConfigGuideActivity.this.dot3.getDrawable());
				CameraConfigGuideActivity.this.dot3.setImageDrawable(CameraConfigGuideActivity.this.dot2.getDrawable());
				CameraConfigGuideActivity.this.dot2.setImageDrawable(CameraConfigGuideActivity.this.dot1.getDrawable());
				CameraConfigGuideActivity.this.dot1.setImageDrawable(dot8);
			}
		}
	};

	/**
	 * Pulses ElianNative on and off. STOP halts it and schedules START after timeTwo; START
	 * restarts it and schedules STOP after timeOne. With the defaults that is 200 ms on and 1000
	 * ms off, repeated.
	 */
	private Handler handlerSet= new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==NETWORK_TO_STOP){
				handlerSet.sendEmptyMessageDelayed(NETWORK_TO_START, timeTwo);
				ElianNative.StopSmartConnection();
			}else if(msg.what==NETWORK_TO_START){
				// The cycle ends at the next START once the count is 0 or back at the idle 180.
				// The first restart comes after the first one-second tick, so a fresh 180-second
				// run is already at 179.
				if(wifiConfigTimeout!=0&&wifiConfigTimeout!=180){
					handlerSet.sendEmptyMessageDelayed(NETWORK_TO_STOP, timeOne);
					ElianNative.InitSmartConnection(null, 1, 0);
					ElianNative.StartSmartConnection(ssid, code, "",mAuthMode);
				}
			}
		}
	};

	/**
	 * On connect, stores the service, drops old broadcasts and restarts the scan with 5 * 1000. On
	 * disconnect the scan stops and vaneSer goes back to null.
	 */
	private ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {		
			VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) service;
			vaneSer = binder.getVaneService();
			scanerFunction.clearBroadcast();
			scanerFunction.startScan(5 * 1000);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {			
			vaneSer = null;
			scanerFunction.stopScan();
		}
	};

	/**
	 * Order matters: inject and initView must run before anything touches views, and
	 * getConnectedWifiInfo fills wifi_name and wifi_pwd created there. Listeners are registered
	 * before cameraHasLineConfig, which may start configuration at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_config_guide);
		ViewUtils.inject(this);
		// 获取参数
		isFirstGuide = getIntent().getBooleanExtra("isFirstGuide", true);
		epType = getIntent().getIntExtra("ep_type", 0);
		// The heater uses a 120-second countdown, matching startWifiConfig and
		// stopWifiConfigTimer.
		if (epType == EpConstants.PT_FUN_HEATER) {
			mTimeout = 120;
		}
		epDif = getIntent().getIntExtra("ep_dif", 0);
		hasLine = getIntent().getBooleanExtra(AppConstants.HAS_LINE, false);
		initView();
		// 绑定服务
		getConnectedWifiInfo();
		// BIND_AUTO_CREATE creates the service if needed; onDestroy unbinds it.
		bindService(new Intent(this, VaneyeService.class), serviceConn,
				Context.BIND_AUTO_CREATE);
		// 注册扫描监听
		scanerFunction.registOnScanerFunctionListener(this);
		//添加网关绑定
		userFunction = UserFunction.getInstance(this);
		userFunction.registOnUserFunctionListener(this);
		userFunction.setToken(getToken());
		// Loads the user's access ids, which is_allow_add and the success path look up through
		// getAccessId.
		userFunction.queryUserAccessId();
		//已联网标识
		cameraHasLineConfig();
		//权限申请
		if(needPermisson()){
			initPermissions();
		}
	}

	/**
	 * Checks ACCESS_COARSE_LOCATION for this process and uid. If denied it calls
	 * askToAccessLocation; otherwise only the GPS state is checked and logged.
	 */
	private void initPermissions() {
		//判断Android 版本,添加权限
		DebugMessage.getInstance().debug("Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT,1);
		int permission = checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid());	
		Log("permission: " + permission);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			Log("askToAccessLocation");
			askToAccessLocation();
		} else {
			if(!isGpsEnabled()) {
				Log("askToEnableGPS");
			}
		}
	}
	
	private void askToAccessLocation() {
		DebugMessage.getInstance().debug("askToAccessLocation()",1);
	}
	
	private void askToWriteExternalStorage() {
		DebugMessage.getInstance().debug("askToWriteExternalStorage()",1);
	}
	
	/**
	 * Shows a non-cancelable dialog. Confirming re-checks GPS and finishes the activity if it is
	 * still off.
	 */
	private void askToEnableGPS() {
		DebugMessage.getInstance().debug("askToEnableGPS()",1);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.warning));
		dialog.setMessage("请打开GPS定位功能");
		dialog.setCancelable(false);
		dialog.setNeutralButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if(!isGpsEnabled()) {
							finish();
						}
					}
				});
		gpsDialog = dialog.create();
		gpsDialog.show();
	}
			
	/**
	 * Above API 22 it reads the secure location_mode setting: 0, or a missing setting (the default
	 * stays 0), counts as off. On API 22 and below it always returns true.
	 */
	private boolean isGpsEnabled() {
		boolean enabled = true;
		if (Build.VERSION.SDK_INT > 22) {
			int locationMode = 0;
			try {
				locationMode = Settings.Secure.getInt(getContentResolver(), "location_mode");
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			if (locationMode == 0) {
				enabled = false;
			}
		}
		return enabled;
	}
	
	/**
	 * True only for the five ep types listed.
	 */
	private boolean needPermisson() {
		return epType == EpConstants.AIR_CLEANER_EPTYPE 
				|| epType == EpConstants.WIFI_SOUND_EPTYPE
				|| epType == EpConstants.VANE_NET_MINI_LQ
				|| epType == EpConstants.PT_FUN_HEATER
				|| epType == EpConstants.KPL_ALARM_HOST;
	}
	
	/**
	 * 是否走已经联网的流程
	 */
	private void cameraHasLineConfig(){
		// Reads HAS_LINE from the intent again, the same source as the hasLine field.
		Intent i_get = getIntent();
		boolean hasLine = i_get.getBooleanExtra(AppConstants.HAS_LINE, false);
		if (hasLine)
			startWifiConfig();
	}

	/**
	 * Stops provisioning and the timer, then clears handlerSet so ElianNative is not restarted
	 * after the activity is gone. Listeners are unregistered so the singleton functions stop
	 * calling back into it.
	 */
	@Override
	protected void onDestroy() {
		stopWifiConfig();
		handlerSet.removeMessages(NETWORK_TO_STOP);
		handlerSet.removeMessages(NETWORK_TO_START);
		handlerSet.removeCallbacksAndMessages(null);
		scanerFunction.unregistOnScanerFunctionListener(this);
		userFunction.unregistOnUserFunctionListener(this);

		unbindService(serviceConn);
		// Only a sender that was not already released at the 70-second mark is stopped here.
		if(mOmniCfgSender != null) {
			Log("onDestroy mOmniCfgSender clear!!!");
			mOmniCfgSender.stopProbing(false);
			mOmniCfgSender.clearNetworkId();
			mOmniCfgSender.unRegister(this);
		}
		recycleCache();
		super.onDestroy();
	}
	
	/**
	 * Recycles each dot's drawing cache when one exists and is not already recycled.
	 */
	private void recycleCache() {
		if (dot1.getDrawingCache() != null && !dot1.getDrawingCache().isRecycled())
			dot1.getDrawingCache().recycle();
		if (dot2.getDrawingCache() != null && !dot2.getDrawingCache().isRecycled())
			dot2.getDrawingCache().recycle();
		if (dot3.getDrawingCache() != null && !dot3.getDrawingCache().isRecycled())
			dot3.getDrawingCache().recycle();
		if (dot4.getDrawingCache() != null && !dot4.getDrawingCache().isRecycled())
			dot4.getDrawingCache().recycle();
		if (dot5.getDrawingCache() != null && !dot5.getDrawingCache().isRecycled())
			dot5.getDrawingCache().recycle();
		if (dot6.getDrawingCache() != null && !dot6.getDrawingCache().isRecycled())
			dot6.getDrawingCache().recycle();
		if (dot7.getDrawingCache() != null && !dot7.getDrawingCache().isRecycled())
			dot7.getDrawingCache().recycle();
		if (dot8.getDrawingCache() != null && !dot8.getDrawingCache().isRecycled())
			dot8.getDrawingCache().recycle();
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long back press is swallowed while the input form is hidden, that is, during
		// configuration.
		if(KeyEvent.KEYCODE_BACK==keyCode&&!findViewById(R.id.camera_config_input_layout).isShown())
			return true;
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Without hasLine, back does nothing during configuration; the cancel buttons are the way
		// out of that state.
		if (hasLine) {
			super.onBackPressed();
		} else {
			if (findViewById(R.id.camera_config_input_layout).isShown())
				super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// 获取屏幕宽度
		screeanWith = dm.widthPixels;
		// 弹出键盘
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				CUtil.displayKeyboard(CameraConfigGuideActivity.this, wifi_pwd);
				super.handleMessage(msg);
			};
		}.sendEmptyMessageDelayed(0, 500);

		wifi_config_title.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the activity becomes visible. Wi-Fi scan changes come back through
		// onScanerWifiChange, which refreshes the SSID and auth mode.
		scanerFunction.startScan(5*1000);
		scanerFunction.startWifiScan();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initView() {

		wifi_config_title = (TextView) findViewById(R.id.wifi_config_title);
		wifi_config_img = (ImageView) findViewById(R.id.wifi_config_img);

		wifi_name = (EditText) findViewById(R.id.wifi_name);

		wifi_pwd = (EditText) findViewById(R.id.wifi_psw);
		scanAndAddBtn = (Button) findViewById(R.id.scanAndAddBtn);
		pwdVisibleBtn = (ImageView) findViewById(R.id.pwdImg);
		// The password starts hidden, matching isPwdHidden = true and the pwd_gone icon.
		CUtil.setPasswordVisiable(wifi_pwd,false);
		pwdVisibleBtn.setImageResource(R.drawable.pwd_gone);
		wifi_pwd.requestFocus();
		config_desc_image = (ImageView) findViewById(R.id.config_desc_image);

		title.setText(EpConstants.getDesc(epType) + "添加");
		// For the air cleaner, epDif 0 gets a different title text.
		if (epDif == 0 && epType == EpConstants.AIR_CLEANER_EPTYPE)
			title.setText(EpConstants.getDesc(epType) + "+添加");
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		pwdVisibleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isPwdHidden){
					CUtil.setPasswordVisiable(wifi_pwd,true);
					pwdVisibleBtn.setImageResource(R.drawable.pwd_visible);
				}else{
					CUtil.setPasswordVisiable(wifi_pwd,false);
					pwdVisibleBtn.setImageResource(R.drawable.pwd_gone);
				}
				// The flag flips after the view is updated, so the next click does the opposite.
				isPwdHidden = !isPwdHidden;
				wifi_pwd.postInvalidate();
				//切换后将EditText光标置于末尾  
			    CUtil.setCursorLast(wifi_pwd);

			}
		});
		progress_txt = (TextView) findViewById(R.id.progress_txt);
		progress_bar_view = findViewById(R.id.progress_bar_view);

		findViewById(R.id.config_cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With hasLine the activity closes; otherwise stopWifiConfig returns to
						// the input form.
						if (hasLine) {
							finish();
						} else {
							stopWifiConfig();
						}
					}
				});
		
		scanAndAddBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// A password is required unless the auth mode is open. getConnectedWifiInfo also
				// maps WEP networks to open, so those accept an empty password.
				if(mAuthMode != AuthModeOpen){
					if(wifi_pwd.getText() != null && wifi_pwd.getText().toString().length() > 0){
						startWifiConfig();
					}else{
						Toast.makeText(CameraConfigGuideActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
					}
				}else{
					startWifiConfig();
				}
			}
		});

		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(hasLine){
							finish();
						}else{
							stopWifiConfig();
						}						
					}
				});

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							
					}
				});
		
		// Tapping the background hides the keyboard for both fields.
		findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CUtil.dismissKeyboard(getApplicationContext(), wifi_name);
						CUtil.dismissKeyboard(getApplicationContext(), wifi_pwd);
					}
				});
		dot1 = (ImageView) findViewById(R.id.progress_dot1_img);
		dot2 = (ImageView) findViewById(R.id.progress_dot2_img);
		dot3 = (ImageView) findViewById(R.id.progress_dot3_img);
		dot4 = (ImageView) findViewById(R.id.progress_dot4_img);
		dot5 = (ImageView) findViewById(R.id.progress_dot5_img);
		dot6 = (ImageView) findViewById(R.id.progress_dot6_img);
		dot7 = (ImageView)  findViewById(R.id.progress_dot7_img);
		dot8 = (ImageView) findViewById(R.id.progress_dot8_img);
		
		//VaneMiniConfig
		if(epType == EpConstants.VANE_NET_MINI_LQ || epType == EpConstants.KPL_ALARM_HOST){
			updateHostAddingView();
		}
	}
	
	/**
	 * Swaps the image, prompt and button text for host devices. The waiting text depends on
	 * hasLine, and the alarm host gets its own description image.
	 */
	public void updateHostAddingView(){
		//更换配属界面
		wifi_config_img.setImageResource(R.drawable.vane_mini_config);
		((TextView)findViewById(R.id.name)).setText("请先确认局域网环境\n并输入当前网络的WIFI密码");
		scanAndAddBtn.setText("下一步");
		scanAndAddBtn.setTextColor(Color.parseColor("#00aaee"));
		
		if(hasLine){
			((TextView)findViewById(R.id.config_desc2)).setText("亲，请耐心等一会儿哦～\n确保设备处于通电状态，并且网络正常");
		}else{
			((TextView)findViewById(R.id.config_desc2)).setText("亲，请耐心等一会儿哦～\n确保设备处于通电状态，并且WIFI密码正确");
		}
		
		findViewById(R.id.config_desc_layout).setVisibility(View.GONE);
		//换图片
		config_desc_image.setVisibility(View.VISIBLE);
		if(epType == EpConstants.KPL_ALARM_HOST){
			config_desc_image.setImageResource(R.drawable.icon_vane_kplhost_config);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning screen clears the candidates, so stale broadcasts are never reused.
		cameraBcList.clear();
		// Request 1 returning without OK: with hasLine the activity closes; otherwise the input
		// form and dot order are restored so the user can retry. Any other outcome passes
		// RESULT_OK back with this activity's intent and finishes.
		if(1 == requestCode && Activity.RESULT_OK != resultCode){
			if(hasLine){
				finish();
			}else{
				wifi_config_title.setText("无线连接");
				findViewById(R.id.camera_config_input_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.camera_configing_layout).setVisibility(View.GONE);
				findViewById(R.id.camera_configing_result_layout).setVisibility(View.GONE);
				wifi_config_img.setVisibility(View.VISIBLE);
				dot1.setImageResource(R.drawable.progress_dot1);
				dot2.setImageResource(R.drawable.progress_dot2);
				dot3.setImageResource(R.drawable.progress_dot3);
				dot4.setImageResource(R.drawable.progress_dot4);
				dot5.setImageResource(R.drawable.progress_dot5);
				dot6.setImageResource(R.drawable.progress_dot6);
				dot7.setImageResource(R.drawable.progress_dot7);
				dot8.setImageResource(R.drawable.progress_dot8);
			}
		}else{
			setResult(Activity.RESULT_OK, getIntent());
			finish();
		}
	}

	// 启动配置
	IEsptouchTask mEsptouchTask;
	/**
	 * Reads the trimmed SSID and password, rejects Chinese characters, switches to the configuring
	 * layout, starts the library chosen by epType, then starts the countdown. Returning early
	 * leaves the input form and timer untouched.
	 */
	private void startWifiConfig() {
		try {
			ssid = wifi_name.getText().toString().trim();
			code = wifi_pwd.getText().toString().trim();
			if (isContainsChinese(ssid)) { //如果含有中文,不发送
				toastShow("设备暂不支持中文，请修改wifi账号");
				return;
			}

			if (isContainsChinese(code)) { //如果含有中文,不发送
				toastShow("设备暂不支持中文，请修改wifi密码");
				return;
			}
			
			findViewById(R.id.camera_config_input_layout).setVisibility(View.GONE);
			findViewById(R.id.camera_configing_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.camera_configing_result_layout).setVisibility(View.GONE);
			
			wifi_config_title.setText("努力配置中...");
			wifi_config_img.setVisibility(View.GONE);
			progress_txt.setVisibility(View.VISIBLE);
			progress_bar_view.setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.camera_config_img))
					.setImageResource(WifiConnectUtil.getInstance().getDeviceConfigIcon(epType));
			
			switch (epType) {
			case EpConstants.WSDK_CAMERA_EPTYPE:
			case EpConstants.WSDK_CAMERA_EPTYPE2:
			case EpConstants.GATEWAY_CAMERA_EPTYPE:
				// The three camera types URL-encode both values as UTF-8, so "my wifi" is sent as
				// "my+wifi". This is the only place the UnsupportedEncodingException can come
				// from.
				ssid = URLEncoder.encode(wifi_name.getText().toString().trim(),"UTF-8");
				code = URLEncoder.encode(wifi_pwd.getText().toString().trim(),"UTF-8");
				IoTManagerNative.StartSmartConnection(ssid, code, mAuthMode);
				break;
			case EpConstants.AIR_STATION_EPTYPE:
			case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
			case EpConstants.JMS_AIR_CLEANER_EPTYPE:
			case EpConstants.AIR_DETECTOR_EPTYPE:
			case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
			case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
				// ElianNative starts here, and the first STOP in handlerSet follows after timeOne,
				// beginning the on/off cycle.
				ElianNative.InitSmartConnection(null, 1, 0);
				ElianNative.StartSmartConnection(ssid, code, "", mAuthMode);
				if(epType==EpConstants.ZY_ROBOT_SWEEPER_EPTYPE){
					timeOne=1000;
				}
				handlerSet.sendEmptyMessageDelayed(NETWORK_TO_STOP, timeOne);
				break;

			case EpConstants.PT_FUN_HEATER:
			case EpConstants.AIR_CLEANER_EPTYPE:
			case EpConstants.WIFI_SOUND_EPTYPE:
			case EpConstants.GASALARM_SY:
				// OmniCfg types send the raw, unencoded values.
				initDefaultSettings(ssid, code);
				break;
			case EpConstants.VANE_NET_MINI_LQ:
			case EpConstants.KPL_ALARM_HOST:
				initDefaultSettings(ssid, code);
				updateHostAddingView();
				break;
				
			case EpConstants.TEST_8266:
			case EpConstants.PT_AirCondition_EPTYPE:
			case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
				// ESPTouch needs the BSSID of the connected access point, and asks for one result.
				String apBssid = new EspWifiAdminSimple(this).getWifiConnectedBssid();
				config8266(ssid, apBssid, code, 1);
				break;
			// Other types start no sender; only the countdown and broadcast scanning run.
			default:
				break;
			}

			 // VANE_NET_MINI_LQ counts 90 seconds, the heater 120, and every other type, including
			 // KPL_ALARM_HOST, 180.
			 if(epType == EpConstants.VANE_NET_MINI_LQ){
			 startWifiConfigTimer(90);
			 }else if(epType == EpConstants.PT_FUN_HEATER){
				 startWifiConfigTimer(120);
			 }else{
				 startWifiConfigTimer(180); 
			 }
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * executeForResults blocks until results arrive or the task is interrupted, so it runs on its
	 * own thread. The results are only printed; the device is still detected through gateway
	 * broadcasts.
	 */
	private void config8266(final String apSsid, final String apBssid, final String apPassword,final int taskResultCount) {
		isWifiConfiging = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isPwdHidden, CameraConfigGuideActivity.this);
				List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
				for (IEsptouchResult result : resultList) {
					System.out.println("test ------- > " + result.getBssid() + "," + result.getInetAddress());
				}
			}
		 }).start();
	}

	/**
	 * Returns true if any character lies in the CJK range U+4E00 to U+9FA5, so "家wifi" is
	 * rejected. An empty string returns false.
	 */
	public boolean isContainsChinese(String content) {  
        String regEx = "[\u4e00-\u9fa5]"; // 匹配任一汉字
        Pattern pat = Pattern.compile(regEx);  
        Matcher matcher = pat.matcher(content);  
        boolean flg = false;  
        if (matcher.find()) flg = true;  
        return flg;  
    } 
		
	// 终止配置
	private void stopWifiConfig() {
		wifi_config_title.setText("无线连接");
		findViewById(R.id.camera_config_input_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.camera_configing_layout).setVisibility(View.GONE);
		findViewById(R.id.camera_configing_result_layout).setVisibility(View.GONE);
		progress_txt.setVisibility(View.GONE);
		progress_bar_view.setVisibility(View.GONE);
		wifi_config_img.setVisibility(View.VISIBLE);
		dot1.setImageResource(R.drawable.progress_dot1);
		dot2.setImageResource(R.drawable.progress_dot2);
		dot3.setImageResource(R.drawable.progress_dot3);
		dot4.setImageResource(R.drawable.progress_dot4);
		dot5.setImageResource(R.drawable.progress_dot5);
		dot6.setImageResource(R.drawable.progress_dot6);
		dot7.setImageResource(R.drawable.progress_dot7);
		dot8.setImageResource(R.drawable.progress_dot8);
		stopWifiConfigTimer();
		// 终止网关配置
		switch (epType) {
		case EpConstants.WSDK_CAMERA_EPTYPE:
		case EpConstants.WSDK_CAMERA_EPTYPE2:
		case EpConstants.GATEWAY_CAMERA_EPTYPE:
			IoTManagerNative.StopSmartConnection();
			break;
		case EpConstants.AIR_STATION_EPTYPE:
		case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
		case EpConstants.JMS_AIR_CLEANER_EPTYPE:
		case EpConstants.AIR_DETECTOR_EPTYPE:
		case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
		case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
			ElianNative.StopSmartConnection();
			break;
		case EpConstants.TEST_8266:
		case EpConstants.PT_AirCondition_EPTYPE:
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
			if(mEsptouchTask != null){
				mEsptouchTask.interrupt();
			}
			break;
		default:
			break;
		}

	}

	// 设置进度条长度
	private void setProgressBarLength(int length) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// 注意：必须指定宽度
		params.width = length;
		params.height = 2;
		params.gravity = Gravity.CENTER_VERTICAL;
		progress_bar_view.setLayoutParams(params);
	}
	
	// 隐藏进度条视图
	private void hideProgressView() {
		// INVISIBLE keeps the views' space, unlike the GONE set in stopWifiConfig.
		progress_txt.setVisibility(View.INVISIBLE);
		progress_bar_view.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Clears pending ticks, sets both counters so the bar starts full, raises isWifiConfiging and
	 * posts MSG_START at once.
	 */
	private void startWifiConfigTimer(int timeout) {
		
		removeHandlerAllMessages();
		mTimeout=timeout;
		wifiConfigTimeout = timeout;
		isWifiConfiging = true;
		handler.sendMessage(handler.obtainMessage(MSG_START));
	}

	/**
	 * Returns to the idle state: count 180, and mTimeout at the per-type default set in onCreate
	 * (120 for the heater, 180 otherwise).
	 */
	private void stopWifiConfigTimer() {

		removeHandlerAllMessages();
		isWifiConfiging = false;
		wifiConfigTimeout = 180;
		if(epType == EpConstants.PT_FUN_HEATER) {
			mTimeout=120;
		}else {
			mTimeout=180;
		}
		hideProgressView();

	}
	
	/**
	 * Empties the countdown handler; removeCallbacksAndMessages(null) also drops any posted
	 * runnables. handlerSet is not touched.
	 */
	private void removeHandlerAllMessages(){
		handler.removeMessages(MSG_START);
		handler.removeMessages(MSG_LOOP);
		handler.removeMessages(MSG_DONE);
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * The SSID last shown. When the connected SSID changes, the password field is cleared so a
	 * password is not carried over to another network.
	 */
	private String currentWifiSsid="";
	/**
	 * When Wi-Fi is on, shows the connected SSID and finds the first scan result with the same
	 * SSID to set mAuthMode. The order is WEP first (open), then PSK combinations, then EAP
	 * combinations, otherwise open. If no result matches, mAuthMode keeps its previous value; when
	 * Wi-Fi is off, only a toast is shown.
	 */
	private void getConnectedWifiInfo() {
		// 初始化WiFi系统服务
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// 判断Wifi当前的状态 开启或关闭
		if (mWifiManager.isWifiEnabled()) {
			// 获取当前的链接信息
			WifiInfo WifiInfo = mWifiManager.getConnectionInfo();
			// 获取SSID
			String mConnectedSsid = WifiInfo.getSSID().toString();
			
			// 去掉SSID两端的引号
			if (!TextUtils.isEmpty(mConnectedSsid) && mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {  
				// Strips the quotes Android puts round SSIDs, so "\"Home\"" becomes Home.
				mConnectedSsid = String.copyValueOf(mConnectedSsid.toCharArray(),1, mConnectedSsid.length() - 2);  
			}

			if(!currentWifiSsid.equals(mConnectedSsid)){
				wifi_pwd.setText("");
			}

			wifi_name.setText(mConnectedSsid);
			currentWifiSsid = mConnectedSsid;
			// 获取所有被扫描到的WiFi热点，并放入ScanResult集合中
			List<ScanResult> ScanResultlist = mWifiManager.getScanResults();
			// 遍历该集合
			int len = ScanResultlist.size();
			for (int i = 0; i < len; i++) {
				// 获取相应索引的ScanResult对象
				ScanResult AccessPoint = ScanResultlist.get(i);
				// 与已连接wifi的SSID相同，则获取它的scanResult对象
				if (AccessPoint.SSID.equals(mConnectedSsid)) {
					// Example: "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" contains both PSK markers,
					// giving AuthModeWPA1PSKWPA2PSK. The break ends the whole scan.
					boolean WpaPsk = AccessPoint.capabilities.contains("WPA-PSK");
					boolean Wpa2Psk = AccessPoint.capabilities.contains("WPA2-PSK");
					boolean Wpa = AccessPoint.capabilities.contains("WPA-EAP");
					boolean Wpa2 = AccessPoint.capabilities.contains("WPA2-EAP");
					if (AccessPoint.capabilities.contains("WEP")) {
						mAuthMode = AuthModeOpen;
						break;
					}
					if (WpaPsk && Wpa2Psk) {
						mAuthMode = AuthModeWPA1PSKWPA2PSK;
						break;
					} else if (Wpa2Psk) {
						mAuthMode = AuthModeWPA2PSK;
						break;
					} else if (WpaPsk) {
						mAuthMode = AuthModeWPAPSK;
						break;
					}
					if (Wpa && Wpa2) {
						mAuthMode = AuthModeWPA1WPA2;
						break;
					} else if (Wpa2) {
						mAuthMode = AuthModeWPA2;
						break;
					} else if (Wpa) {
						mAuthMode = AuthModeWPA;
						break;
					}
					// A matching open network sets the mode without a break, so a later entry with
					// the same SSID can still replace it.
					mAuthMode = AuthModeOpen;
				}
			}
		} else {
			Toast.makeText(CameraConfigGuideActivity.this,
					getText(R.string.no_connected_wifi).toString(),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onScanerWifiChange() {
		// Ignored while the activity is finishing.
		if (this == null || this.isFinishing())
			return;
		getConnectedWifiInfo();
	}

	@Override
	public void onScanerBroadcastChange() {
		System.out.println("camera test1 ------- > " );
		if (this == null || this.isFinishing())
			return;
		System.out.println("camera test2 ------- > " );
		// The list is emptied before any early return, so a broadcast arriving outside
		// configuration leaves it empty.
		cameraBcList.clear();
		// Broadcasts are skipped until the count drops below 160; a 180-second run needs 21 ticks,
		// while 90- and 120-second runs accept them at once.
		if (!isWifiConfiging || wifiConfigTimeout >= 160 || vaneSer == null)
			return;
		System.out.println("camera test3 ------- > " );
		List<String> gwIds = scanerFunction.getGatewayBroadcast();
		for (int i = 0; i < gwIds.size(); i++) {
			System.out.println("camera test4 ------- > " );
			GatewayBroadcast gatewayBroadcast = scanerFunction.getGatewayBroadcast(gwIds.get(i));
			System.out.println ("------- > " + (gatewayBroadcast == null));
			System.out.println ("------- > " + (userFunction.getAccessId(gwIds.get(i))==null));
			String app_id = userFunction.getAccessId(gwIds.get(i));
			// Only gateways that are unbound or not online are accepted.
			boolean is_allow_add = is_allow_add(app_id);
			if (is_allow_add && gatewayBroadcast != null) {
				System.out.println("camera test5 ------- > " );
				// Ability filter: host types need bit 0 set; GATEWAY_CAMERA_EPTYPE and the heater
				// need both bits of 0x09 (0x0B passes, 0x08 fails); all other types need bit 0
				// clear.
				if(epType != EpConstants.GATEWAY_CAMERA_EPTYPE && epType != EpConstants.PT_FUN_HEATER){
					if(epType == EpConstants.VANE_NET_MINI_LQ || epType == EpConstants.KPL_ALARM_HOST){
						System.out.println("camera test6 ------- > " );
						if((gatewayBroadcast.getAbility() & 1) == 1){
							System.out.println("camera test7 ------- > " );
							cameraBcList.add(gatewayBroadcast);
						}
					}else if((gatewayBroadcast.getAbility() & 1) > 0){
						// 最低位为1的不加入
					}else{
						System.out.println("camera test8 ------- > " );
						cameraBcList.add(gatewayBroadcast);
					}
				}else{
					if((gatewayBroadcast.getAbility() & 0x09) == 0x09){
						cameraBcList.add(gatewayBroadcast);
					}
				}
			}
		}

		// 过滤掉已配置过的摄像头
		if(CUtil.getAppVersion(getApplicationContext()) == 1) {
			SharedPreferencesUtils shared = SharedPreferencesUtils.getInstance(getApplicationContext());
			Iterator<GatewayBroadcast> it = cameraBcList.iterator();
			while (it.hasNext()) {
				GatewayBroadcast gb = it.next();
				boolean containsFlg = shared.getBoolean(gb.getId(),false);
				if(containsFlg) {
					it.remove();
				}
			}
		}

		// The first non-empty list moves on at once, without waiting for the countdown.
		if (cameraBcList.size() > 0){
			System.out.println("camera test9 ------- > " );
			// 收到广播包，跳转界面
			toNextActivity(cameraBcList);
		}
		
	}
	
	/*
	 * 判断摄像头绑定状态
	 */
	private boolean is_allow_add(String app_id){
		boolean flag = false;
		if(app_id == null){
			flag = true;
		} else {
			//判断网关无状态不给添加
			DeviceStatus status = GatewayFunction.getInstance(null).getStatus(app_id);
			if(null == status){
				 flag = true;
			} else if(!status.isOnline()){
				flag = true;
			}
		}
		return flag;
	}
	

	@Override
	public void onKeyBoardStateChange(int state) {
		if (this == null || this.isFinishing())
			return;
	}

	/**
	 * Stops the provisioning library first (OmniCfg excepted). An empty list stops the timer,
	 * opens the failure screen and finishes; one gateway is requested directly; several open the
	 * picker. It is called from MSG_DONE, from broadcasts and, with a fresh empty list, from
	 * onFailed.
	 */
	private void toNextActivity(List<GatewayBroadcast> cameraBcList) {
		switch(epType){
		case EpConstants.WSDK_CAMERA_EPTYPE:
		case EpConstants.WSDK_CAMERA_EPTYPE2:
		case EpConstants.GATEWAY_CAMERA_EPTYPE:
			IoTManagerNative.StopSmartConnection();
			break;
		case EpConstants.AIR_STATION_EPTYPE:
		case EpConstants.ZY_ROBOT_SWEEPER_EPTYPE:
		case EpConstants.JMS_AIR_CLEANER_EPTYPE:
		case EpConstants.AIR_DETECTOR_EPTYPE:
		case EpConstants.CHAZUO_KPL_WIFI_EPTYPE:
		case EpConstants.CHAZUO_VANE_WIFI_EPTYPE:
			ElianNative.StopSmartConnection();
			break;
		case EpConstants.TEST_8266:
		case EpConstants.PT_AirCondition_EPTYPE:
		case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
			if(mEsptouchTask != null){
				mEsptouchTask.interrupt();
			}
			break;
		}
		if (cameraBcList.size() <= 0) {
			stopWifiConfigTimer();
			Intent intent = new Intent();
			intent.putExtra("isFirstGuide", isFirstGuide);
			// Host types go to VHostConfigFail_05. Others go to CameraAddFailActivity, which also
			// gets hasLine.
			if(epType == EpConstants.VANE_NET_MINI_LQ || epType == EpConstants.KPL_ALARM_HOST){
				intent.setClass(this, VHostConfigFail_05.class);
			}else{
				intent.putExtra(AppConstants.HAS_LINE, hasLine);
				intent.setClass(this, CameraAddFailActivity.class);
			}
			intent.putExtra("ep_type", epType);
			startActivityForResult(intent, 1);
			finish();
		} else if (cameraBcList.size() == 1) {
			requestGatewayWithPassword(cameraBcList.get(0));
		} else if (cameraBcList.size() > 1) {
			toMutiGwActivity();					
		}
	}

	/**
	 * Reuses and retargets this activity's own intent, so its original extras travel with it. The
	 * picker's result returns to onActivityResult as request 1, and this activity stays open.
	 */
	private void toMutiGwActivity() {
		stopWifiConfigTimer();
		Intent intent = getIntent();
		if(epType == EpConstants.VANE_NET_MINI_LQ || epType == EpConstants.KPL_ALARM_HOST){
			intent.setClass(this, VaneMiniCheck.class);
		}else{
			intent.setClass(this, CameraCheck.class);
		}
		intent.putExtra("isFirstGuide", isFirstGuide);
		intent.putExtra("ep_type", epType);
		startActivityForResult(intent, 1);
	}

	/**
	 * Clears isWifiConfiging so later broadcasts are ignored while the request runs. It uses the
	 * password stored for the gateway id and writes it back unchanged before calling the service.
	 */
	protected void requestGatewayWithPassword(final GatewayBroadcast broadcast) {
		System.out.println("ip ------- > " + broadcast.getIp());
		if (broadcast == null) {
			stopWifiConfigTimer();
			return;
		}
		isWifiConfiging = false;
		// 读取存储的密码
		final String gw_psw = GatewayPwdSP.getInstance(this).getPwd(broadcast.getId());
		GatewayPwdSP.getInstance(this).setPwd(broadcast.getId(), gw_psw);
		vaneSer.requestGateway(gw_psw, broadcast.getId(), new VaneServiceCallback() {
					@Override 
					public void onSuccess(Gateway gw) {
						dismissProgressDialog();
						stopWifiConfigTimer();
						//判断是否为静态网关 如是添加静态网关 如不是 跳转修改界面
						if(epType == EpConstants.VANE_NET_MINI_LQ || epType == EpConstants.KPL_ALARM_HOST){
							String app_id = userFunction.getAccessId(gw.getId());
							currGwId = gw.getId();
							gwPwd = gw_psw;
							appId = gw.getAppId();
							gwAlias = gw.getAlias();
							if ( app_id != null) {  
								userFunction.removeUserAccessId( app_id);
							}else{
								ok_click_result();
							}
						}else{
							// Other types open CameraInfoModify with the gateway details; its
							// result comes back as request 1.
							Intent intent = new Intent(CameraConfigGuideActivity.this,CameraInfoModify.class);
							intent.putExtra("app_id", gw.getAppId());
							intent.putExtra("gw_id", gw.getId());
							intent.putExtra("gw_alias", gw.getAlias());
							intent.putExtra("gw_version", gw.getVersion());
							intent.putExtra("gw_pwd", gw_psw);
							intent.putExtra("isFirstGuide", isFirstGuide);
							intent.putExtra("ep_type", epType);
							startActivityForResult(intent, 1);
						}
					}

					@Override 
					public void onFailed(int result, String gwId) {
						dismissProgressDialog();
						System.out.println("test10--------连接失败");
						switch (result) {
						// Codes 3, 1002 and 1003 stop the timer, show the text WifiConnectUtil
						// gives for the code, and open the picker.
						case 3:
						case 1002:
						case 1003:
							stopWifiConfigTimer();
							toastShow(WifiConnectUtil.getInstance().getVaneServiceErrorDesc(epType, result));
							toMutiGwActivity();
							break;
						// Codes 5 and 13 ask for a new password; the entered value is saved and
						// the request repeats with it. Cancelling does nothing, so the countdown
						// keeps running.
						case 5:
						case 13:
							toastShow(getResources().getString(R.string.vane_password_error));
							new InputPswDialog(CameraConfigGuideActivity.this,1)
									.setGwTitle(broadcast.getAlias())
									.show(new InputPswDialog.onPwdOkClickLinerser() {
										@Override
										public void onOkClick(String content) {
											GatewayPwdSP.getInstance(CameraConfigGuideActivity.this).setPwd(broadcast.getId(),content);
											showProgressWithTimeout(WifiConnectUtil.getInstance().getVaneServiceErrorDesc(epType,13));
											requestGatewayWithPassword(broadcast);
										}

										@Override
										public void onCancelClick() {
										}
									});
							break;
						// Code 1001 and every other code lead to the failure screen through an
						// empty list.
						case 1001:
							toNextActivity(new ArrayList<GatewayBroadcast>());
							break;
						default:
							toNextActivity(new ArrayList<GatewayBroadcast>());
							break;
						}
					}

					@Override 
					public void onWifiConfigSuccess(String ssId) {						
						
					}

					@Override 
					public void onContinue(int result, Gateway gw, String epId) {						
						
					}
				});
		
	}

	@Override
	public void onAddAccessIdListener(int result, String appId) {
		dismissProgressDialog();
		// An error toast is shown only if the service gave a message. A nonzero result with no
		// message but a non-empty appId still goes on to toMainActivity.
		if (result != 0
				&& !TextUtils.isEmpty(userFunction.getErrorMsg())) {
			toastShow(userFunction.getErrorMsg());
		} else if (TextUtils.isEmpty(appId)) {
			String epName = EpConstants.getDesc(epType);
			toastShow("失败：添加" + epName + "到用户错误，请重试");
		} else {
			toMainActivity(appId);
		}
	}
	
	/**
	 * Camera types with hasLine go to WSDKCameraHasLineConfigSuccess, host types to
	 * VHostAddSuccess_06; both pass RESULT_OK and finish. Any other type stays here.
	 */
	private void toMainActivity(String appId) {
		if(hasLine && (epType == EpConstants.WSDK_CAMERA_EPTYPE || epType == EpConstants.WSDK_CAMERA_EPTYPE2 || epType == EpConstants.GATEWAY_CAMERA_EPTYPE)) {
			Intent intent = new Intent(this,WSDKCameraHasLineConfigSuccess.class);
			intent.putExtra("isFirstGuide", isFirstGuide);
			intent.putExtra("ep_type", epType);
			intent.putExtra("app_id", appId);
			startActivity(intent);
			setResult(Activity.RESULT_OK, getIntent());
			finish();
		} else if(epType == EpConstants.VANE_NET_MINI_LQ || epType == EpConstants.KPL_ALARM_HOST){
			Intent intent = new Intent(this,VHostAddSuccess_06.class);
			intent.putExtra("isFirstGuide", isFirstGuide);
			intent.putExtra("ep_type", epType);
			intent.putExtra("app_id", appId);
			startActivity(intent);
			setResult(Activity.RESULT_OK, getIntent());
			finish();
		}
	}

	/**
	 * Runs after an old binding is removed in the host path and re-adds the gateway, whatever the
	 * result.
	 */
	@Override
	public void onRemoveAccessIdListener(int result, String appId) {
		//添加网关到用户
		ok_click_result();
	}

	@Override
	public void onModifyAccessIdListener(int result, String appId) {
		
	}

	@Override
	public void onAddModeListener(int result, int modeId) {
		
	}

	@Override
	public void onRemoveModeListener(int result, int modeId) {
		

	}

	@Override
	public void onModifyModeListener(int result, int modeId) {
		

	}

	@Override
	public void onAddLinkageListener(int result, int linkageId) {
		
	}

	@Override
	public void onRemoveLinkageListener(int result, int linkageId) {
		
	}

	@Override
	public void onModifyLinkageListener(int result, int linkageId) {
		
	}

	@Override
	public void onModesChange(int result) {
		
	}

	@Override
	public void onModeDetailChange(int result, int modeId) {
		
	}

	@Override
	public void onLinkagesChange(int result) {
		
	}

	@Override
	public void onLinkageDetailChange(int result, int linkageId) {
		
	}

	@Override
	public void onAccessIdChange(int result) {
		
	}

	/*
	 * OmniCfg 一键配置初始化,IWifiSenderCallback
	 */
	private OmniCfgSender mOmniCfgSender;
	/**
	 * Writes static OmniSetting values before each send, so they apply to every OmniSetting user
	 * in the process. Solution 0 is chosen only for the air cleaner with epDif 1, and solution 1
	 * otherwise.
	 */
	private void initDefaultSettings(String ssid,String password) {
		OmniSetting.setDefaultPass("vane");
		OmniSetting.setLoginName("vane");
		OmniSetting.setDeviceMode(0x09);
		if(epType == EpConstants.AIR_CLEANER_EPTYPE && epDif == 1){
			OmniSetting.setSelectedSolution(0);
		}else{
			OmniSetting.setSelectedSolution(1);
		}
		if(mOmniCfgSender == null) {
			mOmniCfgSender = new OmniCfgSender(this,this);
		}
		OmniSetting.IS_NEED_LEAVE_SNIFFER = true;
		mOmniCfgSender.oneKeyConfiguration(ssid, password);
	}

	/**
	 * The sender callbacks below do nothing; progress for OmniCfg devices is followed only through
	 * gateway broadcasts and the countdown.
	 */
	@Override
	public void onUpdateProbeInfo(ArrayList<OmniCfgReceiver> list) {

	}

	@Override
	public void onSetNonceSuccess(int nonceType, boolean bNeedAuthPass) {

	}

	@Override
	public void onSetWifiInfoSuccess() {

	}

	@Override
	public void onApplyWifiConfigSuccess() {

	}

	@Override
	public void onApplyWifiConfigFailed() {

	}

	@Override
	public void onAuthDevicePassFailed(boolean isSuccess) {

	}

	@Override
	public void onAuthDevicePassSuccess() {

	}

	@Override
	public void onChangeDevicePassFailed() {

	}

	@Override
	public void onChangeDevicePassSuccess() {

	}

	@Override
	public void onGetDeviceAddressFailed() {

	}

	@Override
	public void onGetDeviceAddressSuccess(String address) {

	}

	@Override
	public void onGetDeviceStatusFailed() {

	}

	@Override
	public void onGetDeviceStatusSuccess(String status) {

	}

	@Override
	public void onGetProbeInfoFailed() {

	}

	@Override
	public void onGetProbeInfoSuccess(ArrayList<OmniCfgReceiver> list) {

	}

	@Override
	public void onSetChangePassSuccess() {

	}

	@Override
	public void onSetDevicePassSuccess() {

	}

	@Override
	public void onShowApplyFailMessage(int errorCode, String message) {

	}

	@Override
	public void onConfigAllDevicesSuccess() {

	}

	@Override
	public void onConfigDeviceSuccess(OmniCfgReceiver device) {

	}

	@Override
	public void onConfigAllDevicesFailed(String message) {
	}



	/**
	 * Set in requestGatewayWithPassword's onSuccess for host types and read later by
	 * ok_click_result, possibly after the remove callback.
	 */
	String currGwId;
	String gwPwd;
	String appId;
	String gwAlias;
	/**
	 * Runs on the UI thread whichever thread calls it. It saves the gateway password and adds the
	 * access id; the outcome arrives in onAddAccessIdListener.
	 */
	public void ok_click_result() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GatewayPwdSP.getInstance(CameraConfigGuideActivity.this).setPwd(currGwId, gwPwd);
				userFunction.addUserAccessId(CameraConfigGuideActivity.this, appId, currGwId, gwAlias);
			}
		});

	}
}
