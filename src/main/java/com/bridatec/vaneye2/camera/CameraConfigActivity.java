/*
 * Lets the user push the phone's current Wi-Fi credentials to cameras through the bound
 * VaneyeService, and shows a timed progress popup while the push runs. onCreate binds the service,
 * reads the connected SSID and fills the form. The scan button checks Wi-Fi, the bound service and
 * the password length, then builds the popup and starts the config with a callback that counts
 * successes. A self-reposting Handler ticks once a second, advancing the elapsed-time label and
 * the bar until time drops below zero. The popup closes on timeout, the close button, Back or the
 * service's stop callback, and closing it stops the config; if any camera succeeded, CameraCheck
 * opens.
 */
package com.bridatec.vaneye2.camera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.service.WifiConfigCallback;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.vhostadd.camera.CameraCheck;
import com.bridatec.vaneye2.widget.AnimSlideDown;
import com.bridatec.vaneye2.widget.BackActionTitleBar;

public class CameraConfigActivity extends BaseActivity implements
		ScanerFunction.OnScanerFunctionListener {
	/**
	 * Countdown for the popup: createWindow sets it to MAX_TIME, each Handler tick lowers it by
	 * one, and -1 means stopped.
	 */
	private int time = 31;
	private EditText camera_ssid_input;
	private EditText camera_code_input;
	private ImageView camera_seek;
	private CheckBox displayPwd;
	private TextView timeView;
	private TextView cameraCount;
	private final int MAX_TIME = 31;
	private String mCurrSsid = "";
	private final ScanerFunction scanerFunction = ScanerFunction
			.getInstance(this);
	private BackActionTitleBar mBackActionTitleBar;
	/**
	 * Non-null only while a config popup exists; every close path checks it and isShowing before
	 * acting, and onDismiss clears it.
	 */
	private PopupWindow mPopupWindow = null;
	private View popupRootView;
	// 成功配置的摄像头个数
	private int sucCount = 0;
	/**
	 * Set by the success callback and read at timeout and in onWifiConfigStop to decide whether to
	 * open CameraCheck.
	 */
	private boolean mCfgSuccess = false;

	private RelativeLayout popup_layout;
	/**
	 * Null until onServiceConnected runs, because binding is asynchronous; startWifiConfig does
	 * nothing while it is null.
	 */
	private VaneyeService vaneSer;
	private ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) service;
			vaneSer = binder.getVaneService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			vaneSer = null;
		}
	};
	// 匹配的进度条
	private FrameLayout seek_lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_camera_config);

		Intent serviceIntent = new Intent(this, VaneyeService.class);
		bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);

		scanerFunction.registOnScanerFunctionListener(this);

		// Read before initView, which copies mCurrSsid into the SSID field; later changes arrive
		// through onScanerWifiChange.
		mCurrSsid = scanerFunction.getConnectedWifiSSID();
		scanerFunction.startWifiScan();

		initView();
		onClick();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so the Handler loop cannot touch the popup views after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		// Dismissing here also runs onDismiss, which stops a config still running on the service.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		unbindService(serviceConn);
		scanerFunction.unregistOnScanerFunctionListener(this);
		super.onDestroy();
	}

	private void onClick() {
		mBackActionTitleBar
				.setOnBackLinistener(new BackActionTitleBar.TitleBarBackListener() {

					@Override
					public void onBack() {
						finish();
					}
				});
		findViewById(R.id.camera_scan).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startWifiConfig();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back while the popup is showing closes the popup instead of the activity; the count is
		// cleared in both cases.
		sucCount = 0;

		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			stopAnim(popupRootView, popup_layout.getMeasuredHeight());
			dissDialog();
		} else
			super.onBackPressed();
	}

	private PopupWindow createWindow() {
		// Reset so the pre-draw listener below plays the slide-in once for this new popup.
		startAnim = false;
		popupRootView = LayoutInflater.from(this).inflate(
				R.layout.ep_camera_config_dialog, null);
		mPopupWindow = new PopupWindow(this);
		
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Ends the tick loop: the next Handler run sees -1 and, with mPopupWindow now
				// null, neither reschedules nor opens CameraCheck.
				time = -1;
				mPopupWindow = null;
				
				if (vaneSer != null) {
					vaneSer.getConfigService().wifiConfigStop();
				}
			}
		});

		popup_layout = (RelativeLayout) popupRootView
				.findViewById(R.id.popup_layout);
		timeView = (TextView) popupRootView
				.findViewById(R.id.camera_connect_time);

		cameraCount = (TextView) popupRootView.findViewById(R.id.camera_count);

		camera_seek = (ImageView) popupRootView.findViewById(R.id.camera_seek);
		seek_lay = (FrameLayout) popupRootView.findViewById(R.id.seek_lay);

		ViewTreeObserver strategy = seek_lay.getViewTreeObserver();
		strategy.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				maxLength = seek_lay.getWidth();
				return true;
			}
		});

		// The label starts at 31 seconds and the bar at 31 px; the first tick, sent just below,
		// resets them to 0 seconds elapsed and width 0.
		time = MAX_TIME;
		timeView.setText(String.valueOf(time) + "秒");
		cameraCount.setText(" " + sucCount + " ");
		
		int width = MAX_TIME;
		setSeekLength(width);

		popupRootView.findViewById(R.id.camera_scan_close).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sucCount = 0;
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							stopAnim(popupRootView, popup_layout.getMeasuredHeight());
							dissDialog();
						}
					}
				});

		mPopupWindow.setContentView(popupRootView);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		// Not focusable, so key events stay with the activity and Back reaches onBackPressed,
		// which closes the popup.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);

		maxLength = seek_lay.getWidth();
		// Starts the once-a-second tick loop, which keeps rescheduling itself while time is above
		// -1.
		mHandler.sendMessage(mHandler.obtainMessage());

		ViewTreeObserver scanStategy = popup_layout.getViewTreeObserver();
		scanStategy
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Pre-draw fires on every frame; the flag limits the slide-in to the first
						// frame, when popup_layout has a measured height to slide by.
						if (!startAnim) {
							startAnim(popupRootView,
									popup_layout.getMeasuredHeight());
							startAnim = true;
						}
						return true;
					}
				});

		mPopupWindow
				.showAtLocation(
						(View) findViewById(R.id.camera_config_rootview),
						Gravity.BOTTOM, 0, 0);// 在底部显示

		return mPopupWindow;
	}

	private void startAnim(View v, float translationYVal) {
		AnimSlideDown animator = new AnimSlideDown(translationYVal);
		animator.startAnim(v);
	}

	private void stopAnim(View v, float translationYVal) {
		AnimSlideDown animator = new AnimSlideDown(translationYVal);
		animator.stopAnim(v);
	}

	private void dissDialog() {
		// Dismissal comes 200 ms after stopAnim starts the slide-out; the null and isShowing
		// checks mean a second call from another close path finds nothing to dismiss.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
			}
		}, 200);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// While the countdown runs, the label shows elapsed seconds and the bar grows by whole
			// steps: with maxLength 330, (330 - 10) / 31 is 10 in integer division, so at time 26
			// the width is 10 * 5 = 50 px.
			if (time > -1) {
				timeView.setText(String.valueOf(MAX_TIME - time) + "秒");
				cameraCount.setText(" "+sucCount+" ");
				mHandler.sendMessageDelayed(mHandler.obtainMessage(), 1000);
				
				// The 10 subtracted matches the 10 px left margin that setSeekLength applies; the
				// division runs first, so the step per second is rounded down before it is
				// multiplied.
				int width = (maxLength - 10) / MAX_TIME
						* (MAX_TIME - time);
				Log.d("", "widht :" + width);
				setSeekLength(width);

				time--;
			} else if (mPopupWindow != null && mPopupWindow.isShowing()) {
				stopAnim(popupRootView, popup_layout.getMeasuredHeight());
				dissDialog();
				
				if (mCfgSuccess) {
					// 如果添加过程中有添加成功的摄像头，则进入摄像头检查
					Intent i = new Intent(CameraConfigActivity.this,
							CameraCheck.class);
					i.putExtra("isCamera", true);
					i.putExtra("ep_type", 10090000);
					startActivity(i);
				}
			}
		};
	};
	/**
	 * Width of the progress track in pixels; the pre-draw listener in createWindow overwrites this
	 * starting value.
	 */
	private int maxLength = 300 + 30;

	private boolean startAnim = false;

	private void setSeekLength(int width) {
		// camera_seek
		FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layParams.width = width;
		layParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layParams.gravity = Gravity.CENTER_VERTICAL;
		layParams.leftMargin = 10;
		camera_seek.setLayoutParams(layParams);
	}

	private void initView() {
		Intent intent = getIntent();
		// getExtras must be non-null, so the launching intent has to carry extras; TITLE_NAME
		// becomes the title bar text.
		String title = intent.getExtras().getString("TITLE_NAME");

		mBackActionTitleBar = (BackActionTitleBar) findViewById(R.id.camera_config_titlebar);
		mBackActionTitleBar.setTitleMessage(title);
		mBackActionTitleBar.setActionMessage("");

		camera_ssid_input = (EditText) findViewById(R.id.camera_ssid_input);
		camera_ssid_input.setText(mCurrSsid);

		camera_code_input = (EditText) findViewById(R.id.camera_code_input);
		displayPwd = (CheckBox) findViewById(R.id.camera_show_code);
		displayPwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						displayPwdCheck();
					}
				});
		// Applies the checkbox's initial state so the password field's visibility matches it
		// before any toggle.
		displayPwdCheck();
	}

	private void displayPwdCheck() {
		if (displayPwd.isChecked())
			CUtil.setPasswordVisiable(camera_code_input, true);
		else
			CUtil.setPasswordVisiable(camera_code_input, false);
	}

	private void startWifiConfig() {
		// With Wi-Fi off, only a toast appears; with Wi-Fi on but the service not yet bound, the
		// button does nothing.
		if (!scanerFunction.isWfiEnable()) {
			toastShow(getText(R.string.no_connected_wifi).toString());
		} else {
			// Cleared before each run so successes from an earlier run cannot open CameraCheck.
			sucCount = 0;
			mCfgSuccess = false;

			// An empty field becomes an empty string, which fails the 8-character check unless the
			// auth mode skips that check.
			String pwd = TextUtils.isEmpty(camera_code_input.getText()) ? ""
					: camera_code_input.getText().toString();
			// The auth mode is looked up for mCurrSsid, the connected network, and the same SSID
			// is sent, not the text in camera_ssid_input.
			final int wifiAuth = ScanerFunction.getInstance(null)
					.getWifiAuthModeBySSID(mCurrSsid);

			if (vaneSer != null) {
				// 认证模式 6 不需要密码长度校验
				if (6 == wifiAuth || pwd.length() >= 8) {
					// The popup is built before the config starts, so popupRootView and
					// popup_layout exist when the callbacks below use them.
					createWindow();
					vaneSer.wifiConfig(mCurrSsid, pwd, wifiAuth,
							new WifiConfigCallback() {

								@Override
								public void onWifiConfigSuccess() {
									// Adds one per report, so several cameras in one run raise the
									// count past one; the next tick displays it.
									sucCount++;
									mCfgSuccess = true;
								}

								@Override
								public void onWifiConfigStop() {
									// Closes the popup when the service ends the config; a toast
									// shows only if no camera reported success, otherwise the camera check opens.
									boolean showing = mPopupWindow != null && mPopupWindow.isShowing();
									stopAnim(popupRootView, popup_layout.getMeasuredHeight());
									dissDialog();
									
									// 无添加任何摄像头则提示失败
									if (sucCount == 0) {
										toastShow("配置摄像头失败，请确认摄像头已插上网线后再重试");
									} else if (showing && mCfgSuccess) {
										// Cleared so the Handler's timeout branch does not start
										// CameraCheck again for this run.
										mCfgSuccess = false;
										Intent i = new Intent(CameraConfigActivity.this,
												CameraCheck.class);
										i.putExtra("isCamera", true);
										i.putExtra("ep_type", 10090000);
										startActivity(i);
									}
								}

								@Override
								public void onWifiConfigBussy() {
								}

								@Override
								public void onWifiConfigFailed() {
								}
							});
				} else {
					// 长度需要至少8位
					toastShow("请输入至少8位密码");
					// Focus returns to the password field, and no popup or config is started.
					camera_code_input.requestFocus();
				}
			}
		}
	}

	@Override
	public void onScanerWifiChange() {
		// Only the stored SSID changes; the text in camera_ssid_input stays as it was.
		mCurrSsid = scanerFunction.getConnectedWifiSSID();
	}

	@Override
	public void onScanerBroadcastChange() {
	}
}
