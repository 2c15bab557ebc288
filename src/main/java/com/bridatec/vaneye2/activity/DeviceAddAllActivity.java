/*
 * Adds every device a gateway finds in one batch, while showing a rotating tip carousel and a
 * countdown bar. The gateway id comes from the "gwID" extra, and addEndpoint starts the batch once
 * connectSuccess reports a connected service. One Handler drives three messages: 0 turns the
 * carousel every play_last ms, 1 steps the countdown bar down every delay ms, and 2 shows a bottom
 * popup with the number of devices added. Service callbacks count each added device. On failure
 * they handle a password denial through a dialog and refresh the endpoint list. The popup's
 * buttons either close the screen with result 1 or start another round.
 */
package com.bridatec.vaneye2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.configsdk.Gateway;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.deviceadd.BottomPopupWindow;
import com.bridatec.vaneye2.deviceadd.DeviceAddListActivity;
import com.bridatec.vaneye2.deviceadd.adapters.TipPageAdapter;
import com.bridatec.vaneye2.service.VaneServiceActivity;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.service.VaneServiceError;
import com.bridatec.vaneye2.slacker.widget.XCircleIndicator;
import com.bridatec.vaneye2.sp.GatewayPwdSP;
import com.bridatec.vaneye2.widget.InputPswDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceAddAllActivity extends VaneServiceActivity implements
		ScanerFunction.OnScanerFunctionListener, View.OnClickListener {

	/**
	 * Shared failure path: resets the per-round count and the bar, stops the countdown, and shows
	 * the summary popup 500 ms later through message 2.
	 */
	protected void add_failed() {
		addNumPer = 0;
		progressBar.setProgress(0);
		handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(2, 500);
	}

	private ProgressBar progressBar;

	private ScanerFunction mScaner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_all_endpoint);
		mScaner = ScanerFunction.getInstance(this);
		mScaner.registOnScanerFunctionListener(this);

		init();
		add_listener();

	}

	private void add_listener() {
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Stores the page after the one selected, wrapping to 0 after the last, so
						// the next tick moves on from a manual swipe. With three pages, selecting
						// page 2 gives 0. The timer restarts so a swipe gets a full play_last
						// before the next automatic turn.
						if (position < views.size() - 1) {
							image_positon = position + 1;
						} else {
							image_positon = 0;
						}
						handler.removeMessages(0);
						handler.sendEmptyMessageDelayed(0, play_last);
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
		finish.setOnClickListener(this);
	}

	private int image_positon = 0;
	/**
	 * Carousel interval in ms.
	 */
	private int play_last = 5000;

	private ViewPager viewPager;
	private XCircleIndicator xCircleIndicator;

	private TipPageAdapter tipPageAdapter;
	private int device_amount = 0;
	private TextView finish;
	private TextView amount;
	/**
	 * Countdown tick interval in ms.
	 */
	private int delay = 1000;
	private float time = 200f;
	/**
	 * Countdown value, from 100 down to 0; continue_add resets it to 100.
	 */
	private int progress = 100;
	private Handler handler;
	private String mGwId;
	private String mGwAlias;

	/**
	 * Number of endpoints already known for this gateway when the screen opens; together with
	 * device_amount it is checked against the 32-device cap.
	 */
	private int hasEpNum = 0;

	@Override
	protected void connectSuccess() {
		super.connectSuccess();
		// Only an empty id blocks the start; a missing extra leaves mGwId null, which is not equal
		// to "", so addEndpoint still runs.
		if (!"".equals(mGwId)) {
			addEndpoint();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the batch on the gateway and removes the carousel and countdown messages; a
		// pending message 2 is caught by the isFinishing check in showPouupWidow.
		service.endpointAddAllStop(mGwId);
		mScaner.unregistOnScanerFunctionListener(this);
		handler.removeMessages(0);
		handler.removeMessages(1);
	}

	private void init() {
		Intent intent = getIntent();
		mGwId = intent.getStringExtra("gwID");
		// Counted once here and not refreshed while the screen is open.
		hasEpNum = EPointFunction.getInstance(this).getEPointListByAppId(
				UserFunction.getInstance(this).getAccessId(mGwId)).size();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 0 is the carousel tick: shows image_positon, advances it with
				// wrap-around, and re-posts itself every play_last ms until removed, unless the
				// page-selected listener has already done so.
				case 0:
					int target = image_positon;
					viewPager.setCurrentItem(target);
					if (image_positon != target) {
						break;
					}
					if (image_positon < views.size() - 1) {
						image_positon = image_positon + 1;
					} else {
						image_positon = 0;
					}
					handler.sendEmptyMessageDelayed(0, play_last);
					break;
				case 1:
					// Each tick subtracts 100/200 = 0.5 and then truncates, so the value actually
					// falls by one: 100 → 99.5 → 99, then 98.5 → 98. At 1 it becomes 0.5 → 0 and
					// ticks once more; the next step gives -0.5, which stops the loop.
					float temp = progress - (100 / time);
					progress = (int) temp;
					if (temp > 0) {
						progressBar.setProgress(progress);
						handler.sendEmptyMessageDelayed(1, delay);
					} else {
						handler.removeMessages(1);
						progressBar.setProgress(0);
					}
					break;
				case 2:
					showPouupWidow();
					break;
				default:
					break;
				}

			}
		};

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		xCircleIndicator = (XCircleIndicator) findViewById(R.id.xCircleIndicator);

		finish = (TextView) findViewById(R.id.finish);

		amount = (TextView) findViewById(R.id.amount);

		amount.setText("" + device_amount);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View page0 = layoutInflater.inflate(R.layout.tip0, null);
		views.add(page0);
		View page1 = layoutInflater.inflate(R.layout.tip1, null);
		views.add(page1);

		// tip2 is inflated but never added, so the pager holds three pages: tip0, tip1 and tip3.
		layoutInflater.inflate(R.layout.tip2, null);

		View page3 = layoutInflater.inflate(R.layout.tip3, null);
		views.add(page3);
		tipPageAdapter = new TipPageAdapter(views);
		viewPager.setAdapter(tipPageAdapter);
		viewPager.setCurrentItem(0);
		xCircleIndicator.initData(tipPageAdapter.getCount(), 0);
		xCircleIndicator.setCurrentPage(image_positon);

		// Page 0 is already showing, so the first tick moves to page 1.
		image_positon += 1;
		handler.sendEmptyMessageDelayed(0, play_last);
	}

	@Override
	public void onBackPressed() {
		// Back returns result code 0 with the launching intent.
		this.setResult(0, getIntent());
		super.onBackPressed();
	}

	private void addEndpoint() {

		// Without a bound service the failure path runs, so the popup still appears and reports
		// the devices counted so far.
		if (service == null) {
			this.add_failed();
			Toast.makeText(this, "失败：未绑定服务", Toast.LENGTH_SHORT).show();
			return;
		}

		// Password saved for this gateway id; if the gateway rejects it, onFailed opens the
		// password dialog.
		String gw_psw = GatewayPwdSP.getInstance(this).getPwd(mGwId);

		// The countdown starts before the request, so the bar moves while the service works.
		handler.sendEmptyMessageDelayed(1, delay);

		service.endpointAddAllStart(gw_psw, mGwId,

		new VaneServiceCallback() {

			@Override
			public void onWifiConfigSuccess(String ssId) {

			}

			@Override
			public void onSuccess(Gateway gw) {

				progressBar.setProgress(0);
				// Success marks the result OK and sets the list screen's static flag. It queries
				// the endpoint list 3 s later when the gateway has an app id, then shows the
				// summary popup.
				setResult(Activity.RESULT_OK);
				DeviceAddListActivity.isAddEPointSuccess = true;
				// 增加3秒延迟
				if (gw != null && !TextUtils.isEmpty(gw.getAppId())) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							EPointFunction.getInstance(
									DeviceAddAllActivity.this).queryEPointList(
									gw.getAppId());
						}
					}, 3000);
				}

				toSuccessView();

			}

			@Override
			public void onContinue(int reason, Gateway gw, String epId) {
				Log.i("", "--------> " + epId);
				// Only reason 36 counts as an added device; other continue reasons are only
				// logged.
				if (36 == reason) {

					toastShow("添加设备成功, 设备ID: " + epId);
					device_amount += 1;
					addNumPer += 1;
					Log.i("", "--------> " + device_amount + ", " + addNumPer);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							amount.setText("" + device_amount);
						}
					});
				}
			}

			@Override
			public void onFailed(int reason, String gwId) {
				// Cap check: 30 known devices plus 2 added here gives 32, which shows the toast
				// and closes the screen instead of taking the failure path.
				if (hasEpNum + device_amount >= 32) {
					toastShow("一台风机最多添加32个设备");
					finish();
				} else {
					// GATEWAY_DENY opens the password prompt. The two stop reasons schedule a list
					// refresh 5 s later. The refresh after the switch runs for every reason, so
					// those two stop reasons query twice.
					add_failed();
					switch (reason) {
					case VaneServiceError.GATEWAY_DENY:
						dialogInputPsw();
						break;
					case VaneServiceError.ENDPOINT_ADDALL_STOP_FAILED:
						final String appid = UserFunction.getInstance(
								DeviceAddAllActivity.this).getAccessId(gwId);
						if (!TextUtils.isEmpty(appid)) {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									EPointFunction.getInstance(
											DeviceAddAllActivity.this)
											.queryEPointList(appid);
								}
							}, 5000);
						}
						break;
					case VaneServiceError.ENDPOINT_ADDALL_STOP_NOTIFY:
						final String appid1 = UserFunction
								.getInstance(DeviceAddAllActivity.this)
								.getAccessId(gwId);
						if (!TextUtils.isEmpty(appid1)) {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									EPointFunction.getInstance(
											DeviceAddAllActivity.this)
											.queryEPointList(appid1);
								}
							}, 5000);
						}
						break;
					}

					final String appid = UserFunction.getInstance(
							DeviceAddAllActivity.this).getAccessId(gwId);
					if (!TextUtils.isEmpty(appid)) {
						EPointFunction.getInstance(DeviceAddAllActivity.this)
								.queryEPointList(appid);
					}
				}

			}

		});

	}

	/**
	 * Popup text view, reassigned each time showPouupWidow rebuilds the popup.
	 */
	TextView num;

	/**
	 * Same as add_failed apart from the progress reset; it shows the popup after 500 ms.
	 */
	private void toSuccessView() {
		addNumPer = 0;
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(2, 500);

	}

	private List<View> views = new ArrayList<View>();

	/**
	 * Devices added in the current round; reset on success or failure, while device_amount keeps
	 * the running total.
	 */
	private int addNumPer = 0;

	private void dialogInputPsw() {
		// Asks for the gateway password and retries the batch with it through a new callback. The
		// typed password is stored only when that retry succeeds.
		final InputPswDialog inputPswDialog = new InputPswDialog(this, 1);
		inputPswDialog
				.setGwTitle(mGwAlias)
				.show(new InputPswDialog.onPwdOkClickLinerser() {
					@Override
					public void onOkClick(final String password) {

						VaneServiceCallback callback = new VaneServiceCallback() {

							@Override
							public void onWifiConfigSuccess(String ssId) {

							}

							@Override
							public void onSuccess(Gateway gw) {

								GatewayPwdSP.getInstance(
										DeviceAddAllActivity.this).setPwd(
										gw.getId(), password);
								dismissProgressDialog();
								setResult(Activity.RESULT_OK);
								// 增加3秒延迟
								if (gw != null
										&& !TextUtils.isEmpty(gw.getAppId())) {
									new Handler().postDelayed(new Runnable() {
										public void run() {
											EPointFunction.getInstance(
													DeviceAddAllActivity.this)
													.queryEPointList(
															gw.getAppId());
										}
									}, 3000);
								}
								// Unlike the first callback, success here closes the screen
								// directly instead of showing the summary popup.
								finish();
							}

							@Override
							public void onFailed(int reason, String gwId) {
								dismissProgressDialog();

								if (hasEpNum + device_amount >= 32) {
									toastShow("一台风机最多添加32个设备");
									finish();
								} else {
									// This callback has no GATEWAY_DENY case, so a second denial
									// only dismisses the progress dialog. It also skips
									// add_failed, so no popup appears.
									switch (reason) {
									case VaneServiceError.ENDPOINT_ADDALL_STOP_FAILED:
										final String appid = UserFunction
												.getInstance(
														DeviceAddAllActivity.this)
												.getAccessId(gwId);
										if (!TextUtils.isEmpty(appid)) {
											new Handler().postDelayed(
													new Runnable() {
														public void run() {
															EPointFunction
																	.getInstance(
																			DeviceAddAllActivity.this)
																	.queryEPointList(
																			appid);
														}
													}, 5000);
										}
										break;
									case VaneServiceError.ENDPOINT_ADDALL_STOP_NOTIFY:
										final String appid1 = UserFunction
												.getInstance(
														DeviceAddAllActivity.this)
												.getAccessId(gwId);
										if (!TextUtils.isEmpty(appid1)) {
											new Handler().postDelayed(
													new Runnable() {
														public void run() {
															EPointFunction
																	.getInstance(
																			DeviceAddAllActivity.this)
																	.queryEPointList(
																			appid1);
														}
													}, 5000);
										}
										break;
									}
								}
							}

							@Override
							public void onContinue(int reason, Gateway gw,
									String epId) {
								Log.i("", "--------> " + epId);
								if (36 == reason) {

									toastShow("添加设备成功, 设备ID: " + epId);
									device_amount += 1;
									addNumPer += 1;
									Log.i("", "--------> " + device_amount
											+ ", " + addNumPer);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {

											amount.setText("" + device_amount);
										}
									});

								}
							}
						};

						// Blocking progress dialog with timeout 120 that Back cannot close, while
						// the retry runs.
						showProgressWithTimeout("正在一键添加设备中，请稍候...", 120,
								false);

						service.endpointAddAllStart(password, mGwId, callback);
					}

					@Override
					public void onCancelClick() {

					}
				});
	}

	@Override
	public void onScanerWifiChange() {

	}

	@Override
	public void onScanerBroadcastChange() {

	}

	BottomPopupWindow bottomPopupWindow;
	TextView finish_add;
	TextView continue_add;

	private void showPouupWidow() {
		// Guard needed because this runs from a delayed handler message that may arrive after the
		// screen started finishing.
		if (this == null || isFinishing()) {
			return;
		}
		// Any earlier popup is dismissed and discarded, so a fresh one is built with its own views
		// each time.
		if (bottomPopupWindow != null) {
			if (bottomPopupWindow.isShowing()) {
				bottomPopupWindow.dismiss();
			}
			bottomPopupWindow = null;
		}
		if (bottomPopupWindow == null) {
			bottomPopupWindow = new BottomPopupWindow(this,
					R.layout.add_all_endpoint_finish);
			View view = bottomPopupWindow.getView();
			num = (TextView) view.findViewById(R.id.num);
			finish_add = (TextView) view.findViewById(R.id.finish_add);
			continue_add = (TextView) view.findViewById(R.id.continue_add);
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Shows device_amount, the total across all rounds, not addNumPer.
				num.setText("一键添加已结束，成功添加" + device_amount + "个设备");
				finish_add.setOnClickListener(DeviceAddAllActivity.this);
				continue_add.setOnClickListener(DeviceAddAllActivity.this);
				// Anchored to the finish view, at the bottom centre of the window.
				bottomPopupWindow.showAtLocation(finish,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

	}

	private void dismissPouupWidow() {
		// Dismisses but keeps the reference; the next showPouupWidow replaces it.
		if (bottomPopupWindow != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bottomPopupWindow.dismiss();
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			// Stops the batch on the gateway and shows the summary at once, without waiting for a
			// service callback.
			service.endpointAddAllStop(mGwId);
			showPouupWidow();
			break;
		case R.id.finish_add:
			dismissPouupWidow();
			service.endpointAddAllStop(mGwId);
			Intent intent = new Intent(this, DeviceAddListActivity.class);
			// The extra is set only when at least one device was added; the screen closes with
			// result code 1.
			if (device_amount > 0)
				intent.putExtra("fromAddAll", true);
			this.setResult(1, intent);
			finish();
			break;
		case R.id.continue_add:
			dismissPouupWidow();

			// Starts another round: the bar is refilled and addEndpoint runs again, while
			// device_amount keeps counting from the earlier rounds.
			progress = 100;
			progressBar.setProgress(progress);
			addEndpoint();
			break;
		}

	}

}
