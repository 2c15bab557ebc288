/*
 * Runs a firmware-upgrade screen for one endpoint, identified by the app id and endpoint id passed
 * in the launching intent. Upgrade checks come from the base settings activity through
 * asynchronous callbacks and from a per-gateway cached upgrade list, and each reported status is
 * turned into a message code. A main-looper Handler applies that code to the views and records it
 * in currentState, which detail refreshes read so they only redraw idle states. Status 1 stores
 * the gateway id that the upgrade button needs, statuses 2 and 3 show a spinning indicator, and 4
 * or 0 mark completion and empty the gateway's cached upgrade list.
 */
package com.bridatec.vaneye2.shocksensor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatec.configsdk.UpgradeInfo;
import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseDeviceSettingsActivity;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.widget.RightIconTitleBar;
import com.bridatec.vaneye2.widget.UpgradeDialog;

import java.util.ArrayList;

/**
 * 震动传感器 - 固件升级
 * 
 */
public class ShockSensorUpgradeActivity extends BaseDeviceSettingsActivity
		implements EPointFunction.OnEPointFunctionListener {

	/**
	 * Message codes double as UI state values: each one posted to mHandler is also written to
	 * currentState once applied.
	 */
	private static final int MESSAGE_DEV_HAS_UPGRADE = 0x1001;
	private static final int MESSAGE_DEV_NO_UPGRADE = 0x1002;
	private static final int MESSAGE_DEV_SYNC = 0x1003;
	private static final int MESSAGE_DEV_UPGRADING = 0x1004;
	private static final int MESSAGE_DEV_UPGRADE_DONE = 0x1005;
	private static final int MESSAGE_DEV_VER_REFLASH = 0x1006;

	private String mAppId;
	private String mEpId;
	/**
	 * Version text shown in the prompt; stays empty until a status callback or the endpoint detail
	 * query fills it.
	 */
	private String mCurrVer = "";
	/**
	 * Starts as VER_REFLASH so that the first successful detail refresh redraws the version text.
	 */
	private int currentState = MESSAGE_DEV_VER_REFLASH;

	private RightIconTitleBar mRightIconTitleBar;
	private EPointFunction mEPointFunction;

	private ImageView shockUpgradeState;
	private TextView upgradePrompt;
	private ImageView iconShockPrompt;
	private ImageView iconShockPromptDone;
	private ImageView flashFlag;
	private ImageView btnUpgrade;
	private LinearLayout upgradePromptLayout;
	/**
	 * Empty until a status-1 result arrives; while empty, the upgrade button click does nothing.
	 */
	private String mGwId = "";
	/**
	 * Every UI change runs here on the main thread, so check callbacks may post from any thread;
	 * messages arriving once the activity is finishing are dropped.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (ShockSensorUpgradeActivity.this != null && !ShockSensorUpgradeActivity.this.isFinishing()) {
				switch (msg.what) {
				// Upgrade available: hides the prompt and shows the enabled upgrade button.
				case MESSAGE_DEV_HAS_UPGRADE:
					upgradePromptLayout.setVisibility(View.GONE);
					btnUpgrade.setVisibility(View.VISIBLE);
					btnUpgrade.setEnabled(true);
					shockUpgradeState.setEnabled(true);
					shockUpgradeState.setSelected(false);
					currentState = MESSAGE_DEV_HAS_UPGRADE;
					break;
				// No newer firmware: stops the spinner and shows the current version.
				case MESSAGE_DEV_NO_UPGRADE:
					stopFlash();
					upgradePromptLayout.setVisibility(View.VISIBLE);
					btnUpgrade.setVisibility(View.GONE);
					upgradePrompt.setText("固件版本：" + mCurrVer);
					shockUpgradeState.setEnabled(true);
					currentState = MESSAGE_DEV_NO_UPGRADE;
					break;
				// Firmware download in progress: spinner on, state image selected and still
				// enabled.
				case MESSAGE_DEV_SYNC:
					rotateFlash();
					upgradePromptLayout.setVisibility(View.VISIBLE);
					btnUpgrade.setVisibility(View.GONE);
					upgradePrompt.setText("正在下载固件，请耐心等待...");
					iconShockPrompt.setImageResource(R.drawable.icon_shock_sensor_upgrade);
					shockUpgradeState.setEnabled(true);
					shockUpgradeState.setSelected(true);
					currentState = MESSAGE_DEV_SYNC;
					break;
				// Same as download except the state image is disabled, since flashing is under
				// way.
				case MESSAGE_DEV_UPGRADING:
					rotateFlash();
					upgradePromptLayout.setVisibility(View.VISIBLE);
					btnUpgrade.setVisibility(View.GONE);
					upgradePrompt.setText("开始升级，请勿断电...");
					iconShockPrompt.setImageResource(R.drawable.icon_shock_sensor_upgrade);
					shockUpgradeState.setEnabled(false);
					shockUpgradeState.setSelected(true);
					currentState = MESSAGE_DEV_UPGRADING;
					break;
				// Finished: swaps the prompt icon for the done icon and stops scanning.
				case MESSAGE_DEV_UPGRADE_DONE:
					stopFlash();
					upgradePromptLayout.setVisibility(View.VISIBLE);
					btnUpgrade.setVisibility(View.GONE);
					upgradePrompt.setText("最新版本：" + mCurrVer);
					iconShockPrompt.setVisibility(View.GONE);
					iconShockPromptDone.setVisibility(View.VISIBLE);
					shockUpgradeState.setEnabled(false);
					shockUpgradeState.setSelected(false);
					currentState = MESSAGE_DEV_UPGRADE_DONE;
					ScanerFunction.getInstance(ShockSensorUpgradeActivity.this).stopScan();
					break;
				// Only rewrites the version text; visibility of the button and prompt is left as
				// it was.
				case MESSAGE_DEV_VER_REFLASH:
					upgradePrompt.setText("固件版本：" + mCurrVer);
					currentState = MESSAGE_DEV_VER_REFLASH;
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * Time of the last accepted upgrade click, used by isFastDoubleClick.
	 */
	private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mAppId = intent.getStringExtra("app_id");
		// ep_id must be present in the intent; it is lowercased here, and later comparisons use
		// equalsIgnoreCase anyway.
		mEpId = intent.getStringExtra("ep_id").toLowerCase();
		setContentView(R.layout.shock_sensor_upgrade);

		mEPointFunction = EPointFunction.getInstance(this);
		// Registered for endpoint detail callbacks; onDestroy unregisters it.
		mEPointFunction.registOnEPointFunctionListener(this);

		initView();
	}

	@Override
	public void onDestroy() {
		stopFlash();
		mEPointFunction.unregistOnEPointFunctionListener(this);
		super.onDestroy();
	}

	/**
	 * 旋转
	 */
	private void rotateFlash() {
		flashFlag.setVisibility(View.VISIBLE);
		// Drops any running rotation before starting a fresh one, so repeated SYNC or UPGRADING
		// messages restart the spin.
		flashFlag.clearAnimation();
		// Rotates about the view's centre, one full turn every 1800 ms, repeating forever at
		// constant speed.
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(1800);
		ra.setRepeatMode(RotateAnimation.RESTART);
		ra.setRepeatCount(RotateAnimation.INFINITE);
		LinearInterpolator lir = new LinearInterpolator();
		ra.setInterpolator(lir);
		flashFlag.startAnimation(ra);
	}

	/** 停止旋转 **/
	private void stopFlash() {
		// INVISIBLE rather than GONE keeps the indicator's layout space.
		flashFlag.setVisibility(View.INVISIBLE);
		flashFlag.clearAnimation();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		shockUpgradeState = (ImageView) findViewById(R.id.shock_upgrade_state);
		upgradePrompt = (TextView) findViewById(R.id.shock_upgrade_prompt);

		iconShockPrompt = (ImageView) findViewById(R.id.icon_shock_prompt);
		iconShockPromptDone = (ImageView) findViewById(R.id.icon_shock_prompt_done);

		flashFlag = (ImageView) findViewById(R.id.flashFlag);
		btnUpgrade = (ImageView) findViewById(R.id.btn_upgrade);
		btnUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores clicks within 500 ms of the last accepted one.
				if (isFastDoubleClick()) {
					return;
				}
				// The gateway id is only known after a status-1 result, so before that the button
				// does nothing.
				if (!TextUtils.isEmpty(mGwId) && !TextUtils.isEmpty(mEpId)) {
					upgradeDevice(mGwId, mEpId, new OnUpgradeDeviceListener() {
						@Override
						public void onUpgradeResult(String epId, String gwId, boolean result) {
							// Success for this endpoint moves to the download state; any other
							// outcome reverts to upgrade-available and offers a retry dialog.
							if (mEpId.equalsIgnoreCase(epId) && result) {
								Message msg = Message.obtain();
								msg.what = MESSAGE_DEV_SYNC;
								mHandler.sendMessage(msg);
							} else {
								Message msg = Message.obtain();
								msg.what = MESSAGE_DEV_HAS_UPGRADE;
								mHandler.sendMessage(msg);
								showUpgradeDialogWithIcon("升级失败，请按照步骤再试一次", "", R.drawable.icon_prompt,
										new UpgradeDialog.onConfirmClickLinerser() {
											@Override
											public void onOkClick() {
												cancelUpgradeDialog();
												// Retry re-runs the upgrade check; a status-1 answer
												// clicks the button again, starting another upgrade.
												checkDeviceUpgrade(mEpId, mAppId,
														new OnScanerDeviceUpgradeListener() {
															@Override
															public void onScanerResult(String epId, String gwId,
																	boolean hasUpgrade, String currVersion,
																	String newVersion, int versonType, boolean isDormant,
																	int upgradeStatus, boolean isError) {
																// Obtained before branching; cases that set nothing
																// leave what at 0, which the handler's default case
																// ignores.
																Message msg = Message.obtain();
																if (mEpId.equalsIgnoreCase(epId) && hasUpgrade) {
																	if (1 == upgradeStatus) {
																		mCurrVer = currVersion;
																		mGwId = gwId;
																		msg.what = MESSAGE_DEV_HAS_UPGRADE;
																		// callOnClick runs the listener at once, so this
																		// retry is also subject to the 500 ms click
																		// debounce; the HAS_UPGRADE message is posted
																		// afterwards.
																		btnUpgrade.callOnClick();
																	} else if (2 == upgradeStatus) {
																		mCurrVer = currVersion;
																		msg.what = MESSAGE_DEV_SYNC;
																	} else if (3 == upgradeStatus) {
																		if (!TextUtils.isEmpty(newVersion)) {
																			mCurrVer = newVersion;
																		}
																		msg.what = MESSAGE_DEV_UPGRADING;
																	} else if (4 == upgradeStatus) {
																		msg.what = MESSAGE_DEV_UPGRADE_DONE;
																		// Storing an empty list for the gateway makes later
																		// cached lookups fall through to VER_REFLASH instead
																		// of replaying an old status.
																		ArrayList<UpgradeInfo> checkVersionList = new ArrayList<UpgradeInfo>();
																		ScanerFunction.getInstance(
																				ShockSensorUpgradeActivity.this)
																				.putGwUpgradeList(gwId, checkVersionList);
																	} else if (upgradeStatus == 0) {
																		mCurrVer = currVersion;
																		msg.what = MESSAGE_DEV_UPGRADE_DONE;
																		ArrayList<UpgradeInfo> checkVersionList = new ArrayList<UpgradeInfo>();
																		ScanerFunction.getInstance(
																				ShockSensorUpgradeActivity.this)
																				.putGwUpgradeList(gwId, checkVersionList);
																	}
																} else {
																	// 没有新的固件
																	if (!isError) {
																		// On error nothing is set, so the UI keeps its
																		// current state.
																		msg.what = MESSAGE_DEV_NO_UPGRADE;
																	}
																}
																mHandler.sendMessage(msg);
															}
														});
											}

											@Override
											public void onCancelClick() {
												cancelUpgradeDialog();
											}
										}, true, R.drawable.selector_dialog_btn_retry);
							}
						}
					});
				}
			}
		});
		upgradePromptLayout = (LinearLayout) findViewById(R.id.upgrade_prompt_layout);

		mRightIconTitleBar = (RightIconTitleBar) findViewById(R.id.shock_upgrade_title_bar);
		mRightIconTitleBar.setActionViewInvisible();
		// Fully transparent title background.
		mRightIconTitleBar.setTitleBackgroundColor(Color.parseColor("#00000000"));
		mRightIconTitleBar.setTitleMessage("固件升级");
		mRightIconTitleBar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
			@Override
			public void onBack() {
				// Title-bar back tears down gateway connections, drops pending UI messages so
				// nothing redraws after finish, and stops scanning.
				stopAllGatewayConnect();
				mHandler.removeCallbacksAndMessages(null);
				ScanerFunction.getInstance(ShockSensorUpgradeActivity.this).stopScan();
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		});
	}

	/**
	 * 返回键监听
	 */
	@Override
	public void onBackPressed() {
		// System back only sets the result; scanning and pending messages are left to the normal
		// lifecycle.
		setResult(RESULT_CANCELED, getIntent());
		super.onBackPressed();
	}

	/**
	 * 返回键长按监听
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean result = false;
		// A long press on back finishes immediately with RESULT_CANCELED and consumes the event.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_CANCELED, getIntent());
			this.finish();
			result = true;
		} else {
			result = super.onKeyLongPress(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onScanerBroadcastChangeNotify() {
		checkDeviceUpgrade(mEpId, mAppId, new OnScanerDeviceUpgradeListener() {
			@Override
			public void onScanerResult(String epId, String gwId, boolean hasUpgrade, String currVersion,
					String newVersion, int versonType, boolean isDormant, int upgradeStatus, boolean isError) {
				Message msg = Message.obtain();
				// Only status 1 needs hasUpgrade here; statuses 2, 3, 4 and 0 are applied for this
				// endpoint whatever hasUpgrade says.
				if (mEpId.equalsIgnoreCase(epId) && hasUpgrade
						&& 1 == upgradeStatus) { // 有新版本
					mCurrVer = currVersion;
					msg.what = MESSAGE_DEV_HAS_UPGRADE;
					mGwId = gwId;
				} else if (mEpId.equalsIgnoreCase(epId)
						&& 2 == upgradeStatus) {
					mCurrVer = currVersion;
					msg.what = MESSAGE_DEV_SYNC;
				} else if (mEpId.equalsIgnoreCase(epId)
						&& 3 == upgradeStatus) {
					// During flashing the new version is shown when known, otherwise the previous
					// text stays.
					if (!TextUtils.isEmpty(newVersion)) {
						mCurrVer = newVersion;
					}
					msg.what = MESSAGE_DEV_UPGRADING;
				} else if (mEpId.equalsIgnoreCase(epId)
						&& 4 == upgradeStatus) {
					mCurrVer = currVersion;
					msg.what = MESSAGE_DEV_UPGRADE_DONE;
					ArrayList<UpgradeInfo> checkVersionList = new ArrayList<UpgradeInfo>();
					ScanerFunction.getInstance(ShockSensorUpgradeActivity.this).putGwUpgradeList(gwId,
							checkVersionList);
				} else if (mEpId.equalsIgnoreCase(epId)
						&& upgradeStatus == 0) {
					mCurrVer = currVersion;
					msg.what = MESSAGE_DEV_UPGRADE_DONE;
					ArrayList<UpgradeInfo> checkVersionList = new ArrayList<UpgradeInfo>();
					ScanerFunction.getInstance(ShockSensorUpgradeActivity.this).putGwUpgradeList(gwId,
							checkVersionList);
				} else {
					// Other endpoints, or status 1 without hasUpgrade, show no-upgrade unless the
					// check reported an error.
					if (!isError) {
						msg.what = MESSAGE_DEV_NO_UPGRADE;
					}
				}
				mHandler.sendMessage(msg);
			}
		});
		// Cached path: if the app has no gateway id, nothing more happens here.
		String scanerGwId = UserFunction.getInstance(this).getGatewayId(mAppId);
		if (!TextUtils.isEmpty(scanerGwId)) {
			ArrayList<UpgradeInfo> checkVersionList = ScanerFunction.getInstance(this).getGwUpgradeList(scanerGwId);
			if (checkVersionList != null && checkVersionList.size() > 0) {
				for (UpgradeInfo version : checkVersionList) {
					// Only entries with verType 2 for this endpoint count; the first match decides
					// the state, and cached statuses never change mCurrVer.
					if (version.getVerType() == 2 && version.getVerEpId() != null
							&& version.getVerEpId().equalsIgnoreCase(mEpId)) {
						Message msg = Message.obtain();
						if (1 == version.getUpgradeStatus()) {
							msg.what = MESSAGE_DEV_HAS_UPGRADE;
							mGwId = scanerGwId;
						} else if (2 == version.getUpgradeStatus()) {
							msg.what = MESSAGE_DEV_SYNC;
						} else if (3 == version.getUpgradeStatus()) {
							msg.what = MESSAGE_DEV_UPGRADING;
						} else if (4 == version.getUpgradeStatus()) {
							msg.what = MESSAGE_DEV_UPGRADE_DONE;
							ArrayList<UpgradeInfo> newCheckVersionList = new ArrayList<UpgradeInfo>();
							ScanerFunction.getInstance(this).putGwUpgradeList(scanerGwId, newCheckVersionList);
						} else if (version.getUpgradeStatus() == 0) {
							msg.what = MESSAGE_DEV_UPGRADE_DONE;
							ArrayList<UpgradeInfo> newCheckVersionList = new ArrayList<UpgradeInfo>();
							ScanerFunction.getInstance(this).putGwUpgradeList(scanerGwId, newCheckVersionList);
						}
						mHandler.sendMessage(msg);
						// Stops after the first matching entry; if no entry matches, no message is
						// posted.
						return;
					}
				}
			} else {
				// Null or empty cache means there is nothing to replay, so only the version text
				// is refreshed.
				Message msg = Message.obtain();
				msg.what = MESSAGE_DEV_VER_REFLASH;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onEPointChange(String appId) {
	}

	@Override
	public void onEPointDetailChange(int result, String epId) {
		// Result 0 is a successful query: the version is re-read, and the current state is
		// reposted only when it is idle (VER_REFLASH, NO_UPGRADE or DONE), so in-progress download
		// or flashing text is not overwritten.
		if (result == 0) { // 交互成功调用
			EPInfo epInfo = mEPointFunction.getEndpointDetailInfo(mEpId);
			if (epInfo != null) {
				mCurrVer = epInfo.getSwVersion();
			}
			if (MESSAGE_DEV_VER_REFLASH == currentState) {
				Message msg = Message.obtain();
				msg.what = MESSAGE_DEV_VER_REFLASH;
				mHandler.sendMessage(msg);
			} else if (MESSAGE_DEV_NO_UPGRADE == currentState) {
				Message msg = Message.obtain();
				msg.what = MESSAGE_DEV_NO_UPGRADE;
				mHandler.sendMessage(msg);
			} else if (MESSAGE_DEV_UPGRADE_DONE == currentState) {
				Message msg = Message.obtain();
				msg.what = MESSAGE_DEV_UPGRADE_DONE;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onVaneyeSerConnectedNotify() {
		checkDeviceUpgrade(mEpId, mAppId, new OnScanerDeviceUpgradeListener() {
			@Override
			public void onScanerResult(String epId, String gwId, boolean hasUpgrade, String currVersion,
					String newVersion, int versonType, boolean isDormant, int upgradeStatus, boolean isError) {
				Message msg = Message.obtain();
				// Unlike the broadcast handler, every status here requires hasUpgrade; without it
				// the result is treated as no new firmware.
				if (mEpId.equalsIgnoreCase(epId) && hasUpgrade) { // 有新版本
					if (1 == upgradeStatus) {
						mCurrVer = currVersion;
						msg.what = MESSAGE_DEV_HAS_UPGRADE;
						mGwId = gwId;
					} else if (2 == upgradeStatus) {
						mCurrVer = currVersion;
						msg.what = MESSAGE_DEV_SYNC;
					} else if (3 == upgradeStatus) {
						if (!TextUtils.isEmpty(newVersion)) {
							mCurrVer = newVersion;
						}
						msg.what = MESSAGE_DEV_UPGRADING;
					} else if (4 == upgradeStatus) {
						// Status 4 keeps the existing version text, while status 0 replaces it
						// with currVersion.
						msg.what = MESSAGE_DEV_UPGRADE_DONE;
						ArrayList<UpgradeInfo> checkVersionList = new ArrayList<UpgradeInfo>();
						ScanerFunction.getInstance(ShockSensorUpgradeActivity.this).putGwUpgradeList(gwId,
								checkVersionList);
					} else if (upgradeStatus == 0) {
						mCurrVer = currVersion;
						msg.what = MESSAGE_DEV_UPGRADE_DONE;
						ArrayList<UpgradeInfo> checkVersionList = new ArrayList<UpgradeInfo>();
						ScanerFunction.getInstance(ShockSensorUpgradeActivity.this).putGwUpgradeList(gwId,
								checkVersionList);
					}
				} else {
					// 没有新的固件
					if (!isError) {
						msg.what = MESSAGE_DEV_NO_UPGRADE;
					}
				}
				mHandler.sendMessage(msg);
			}
		});
		// Asks for fresh endpoint details so the displayed version can be updated by
		// onEPointDetailChange.
		mEPointFunction.queryEndpointDetailInfo(mAppId, mEpId);
		String scanerGwId = UserFunction.getInstance(this).getGatewayId(mAppId);
		if (!TextUtils.isEmpty(scanerGwId)) {
			ArrayList<UpgradeInfo> checkVersionList = ScanerFunction.getInstance(this).getGwUpgradeList(scanerGwId);
			if (checkVersionList != null && checkVersionList.size() > 0) {
				for (UpgradeInfo version : checkVersionList) {
					if (version.getVerType() == 2 && version.getVerEpId() != null
							&& version.getVerEpId().equalsIgnoreCase(mEpId)) {
						Message msg = Message.obtain();
						if (1 == version.getUpgradeStatus()) {
							msg.what = MESSAGE_DEV_HAS_UPGRADE;
							mGwId = scanerGwId;
						} else if (2 == version.getUpgradeStatus()) {
							msg.what = MESSAGE_DEV_SYNC;
						} else if (3 == version.getUpgradeStatus()) {
							msg.what = MESSAGE_DEV_UPGRADING;
						} else if (4 == version.getUpgradeStatus()) {
							msg.what = MESSAGE_DEV_UPGRADE_DONE;
							ArrayList<UpgradeInfo> newCheckVersionList = new ArrayList<UpgradeInfo>();
							ScanerFunction.getInstance(this).putGwUpgradeList(scanerGwId, newCheckVersionList);
						} else if (version.getUpgradeStatus() == 0) {
							msg.what = MESSAGE_DEV_UPGRADE_DONE;
							ArrayList<UpgradeInfo> newCheckVersionList = new ArrayList<UpgradeInfo>();
							ScanerFunction.getInstance(this).putGwUpgradeList(scanerGwId, newCheckVersionList);
						}
						mHandler.sendMessage(msg);
						return;
					}
				}
			} else {
				Message msg = Message.obtain();
				msg.what = MESSAGE_DEV_VER_REFLASH;
				mHandler.sendMessage(msg);
			}
		} else {
			// Without a gateway id the version text is still refreshed, unlike in the broadcast
			// handler.
			Message msg = Message.obtain();
			msg.what = MESSAGE_DEV_VER_REFLASH;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 
	 * @return true 重复点击
	 */
	public boolean isFastDoubleClick() {
		// Example: accepted click at 1000 ms, next at 1300 ms gives 300, which is rejected, and
		// lastClickTime stays 1000; a click at 1600 ms gives 600 and is accepted. The first click
		// compares against 0, so it is always accepted; a zero or negative gap is also accepted.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
