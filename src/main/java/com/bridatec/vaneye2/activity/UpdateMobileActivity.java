/*
 * Screen for changing the account's mobile number. The user requests an SMS code for the new
 * number, then submits the number, the code and the password along with the current token. After a
 * code is sent, the SMS button is disabled for a 60-second countdown driven by a Timer. The send
 * time is kept in the app-wide VaneyeApp.msgStime, so reopening the screen within that window
 * resumes the countdown. A successful update clears the stored password and token and opens the
 * login screen for the current build.
 */
package com.bridatec.vaneye2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.MsgAuthRequest;
import com.bridatec.usersdk.request.UpdateMobileRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateMobileActivity extends BaseActivity {

	@ViewInject(R.id.tbarUpdateMobile)
	RightIconTitleBar tbarUpdateMobile;

	@ViewInject(R.id.etMobile)
	EditText etMobile;

	@ViewInject(R.id.etCheckcode)
	EditText etCheckcode;

	@ViewInject(R.id.etPassword)
	EditText etPassword;

	@ViewInject(R.id.btnSMS)
	Button btnSMS;

	@ViewInject(R.id.btnConfirm)
	Button btnConfirm;

	/**
	 * Set false when an SMS request starts, and back to true on failure, on exception, or when the
	 * countdown ends; it is written to the button via setClickable only at the end of the
	 * countdown.
	 */
	private boolean clickAble = true;

	/**
	 * Remaining countdown seconds, shared by onCreate, the timer task and its UI runnables; reset
	 * to 60 whenever a countdown ends or no countdown is running.
	 */
	private int seconds = 60;

	private Timer authTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_mobile);
		ViewUtils.inject(this);
		tbarUpdateMobile.setTitleMessage("更换新手机号");
		tbarUpdateMobile.setActionViewInvisible();
		tbarUpdateMobile
				.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {

					@Override
					public void onBack() {
						finish();
					}
				});

		// msgStime is an epoch time in seconds, so a code sent 15 s ago gives 60 - 15 = 45 and the
		// countdown resumes. When msgStime is 0 the difference is huge and seconds goes far below
		// 0. Any value outside 1..59 takes the else branch, which resets to 60 and clears
		// msgStime.
		seconds = 60 - (int) (System
				.currentTimeMillis() / 1000 - VaneyeApp.msgStime);
		if (seconds < 60 && seconds > 0) {
			showForbidenClickTime();
		} else {
			seconds = 60;
			VaneyeApp.msgStime = 0;
		}
	}

	@OnClick({ R.id.btnConfirm, R.id.btnSMS })
	private void onClick(View v) {
		String acountEmpty = "请输入手机号码！";
		String acountError = "手机号码输入有误！";
		// The pattern requires 11 digits: a 1, then one digit from 3 to 9, then nine more digits.
		// matches() tests the whole string, so 13812345678 passes while 12812345678 or a number
		// with a leading space fails.
		String acountReg = "[1][3456789]\\d{9}";
		switch (v.getId()) {
		case R.id.btnConfirm:
			// The number is checked for presence and format; the code and password are checked
			// only for emptiness. The first failing check shows its toast and the rest are
			// skipped.
			if (TextUtils.isEmpty(etMobile.getText().toString())) {
				toastShow(acountEmpty);
			} else if (!etMobile.getText().toString().matches(acountReg)) {
				toastShow(acountError);
			} else if (TextUtils.isEmpty(etCheckcode.getText().toString())) {
				toastShow("请输入验证码");
			} else if (TextUtils.isEmpty(etPassword.getText().toString())) {
				toastShow("请输入密码");
			} else {
				// Every result callback except onRequestStart dismisses this loading dialog.
				showLoadingDialog();
				new UpdateMobileRequest(etMobile.getText().toString().trim(),
						etCheckcode.getText().toString().trim(), etPassword
								.getText().toString().trim(), getToken(),
						new UpdateMobileRequest.onUpdateMobileRequestListener() {

							@Override
							public void onRequestStart() {

							}

							@Override
							public void onRequestFailed(String errorCode,
									String msg) {
								toastShow(msg);
								dismissLoadingDialog();
							}

							@Override
							public void onRequestException(ApiException e) {
								toastShow("操作失败");
								dismissLoadingDialog();
							}

							@Override
							public void onUpdateMobileSuccess() {
								toastShow("修改成功");
								dismissLoadingDialog();

								// 清除用户信息和退出
								saveExpiredTime(0); // 清空本地存储的密码和USERTOKEN
								savePwd("");
								saveToken("");
								Intent intent = new Intent();
								if (VaneyeApp.AppName
										.equals(VaneyeApp.app_KL)) {
									intent.setClass(UpdateMobileActivity.this,
											LogingKLActivity.class);
								} else {
									intent.setClass(UpdateMobileActivity.this,
											LogingActivity.class);
								}
								startActivity(intent);
								finish();
							}

						}).build();
			}
			break;
		case R.id.btnSMS:
			if (TextUtils.isEmpty(etMobile.getText().toString())) {
				toastShow(acountEmpty);
			} else if (!etMobile.getText().toString().matches(acountReg)) {
				toastShow(acountError);
			} else {
				// The soft keyboard is hidden using the focused view's window token before the
				// code request is sent.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				clickAble = false;
				showLoadingDialog();

				new MsgAuthRequest(etMobile.getText().toString().trim(),
						new MsgAuthRequest.onMsgAuthRequestListener() {

							@Override
							public void onRequestStart() {

							}

							@Override
							public void onRequestFailed(String errorCode,
									String msg) {
								toastShow(msg);
								clickAble = true;
								dismissLoadingDialog();
							}

							@Override
							public void onRequestException(ApiException e) {
								toastShow("操作失败");
								clickAble = true;
								dismissLoadingDialog();
							}

							@Override
							public void onMsgAuthSuccess() {
								dismissLoadingDialog();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The send time is stored in epoch seconds in the app-wide
										// field that onCreate reads to resume the countdown.
										VaneyeApp.msgStime = System
												.currentTimeMillis() / 1000;
										showForbidenClickTime();
									}
								});
							}

						}).build();
			}
			break;
		}

	}

	/**
	 * Disables the SMS button and ticks once a second, starting at once. Each tick with seconds
	 * above 0 shows the value and then decrements it on the UI thread, so a fresh run shows 60, 59
	 * … 1. At 0 the timer cancels itself and the button is re-enabled with the retry label.
	 */
	private void showForbidenClickTime() {
		btnSMS.setEnabled(false);
		authTimer = new Timer();
		authTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				if (seconds <= 0) {
					// The timer thread cancels itself before posting the reset; the reset runnable
					// then restores seconds to 60 for the next run.
					authTimer.cancel();
					authTimer = null;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							clickAble = true;
							btnSMS.setEnabled(true);
							seconds = 60;
							btnSMS.setClickable(clickAble);
							btnSMS.setText("重新获取");
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							btnSMS.setText("已发送" + seconds + "秒");
							seconds--;
						}
					});
				}
			}
		}, 0, 1 * 1000);
	}

}
