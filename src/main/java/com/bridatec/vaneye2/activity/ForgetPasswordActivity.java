/*
 * Starts password recovery for an account that is either a mobile number or an email address. The
 * field is prefilled from getAccount(), and an "account" intent extra overrides it. A phone number
 * forwards the same intent, now carrying the account, to RegisterActivity. An email address sends
 * a PasswordResetByEmailRequest while a loading dialog is shown, and the request's callbacks
 * dismiss it and report the result.
 */
package com.bridatec.vaneye2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.PasswordResetByEmailRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

public class ForgetPasswordActivity extends ImageLoadBaseActivity {

	@ViewInject(R.id.etAccount)
	EditText etAccount;

	@ViewInject(R.id.btnNext)
	Button btnNext;

	@ViewInject(R.id.tbarForgetPassword)
	RightIconTitleBar tbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		ViewUtils.inject(this);

		if (!TextUtils.isEmpty(getAccount())) {
			etAccount.setText(getAccount());
			CUtil.setCursorLast(etAccount);
		}
		// This runs after the getAccount() prefill, so a non-empty extra replaces that value.
		String account = getIntent().getExtras().getString("account", "");
		if (!TextUtils.isEmpty(account)) {
			etAccount.setText(account);
			CUtil.setCursorLast(etAccount);
		}

		tbar.setTitleMessage("找回密码");
		tbar.setActionViewInvisible();
		tbar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
			@Override
			public void onBack() {
				finish();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = etAccount.getText().toString();
				// The pattern matches 11 digits with a leading 1 and a second digit from 3 to 9.
				// For example, 13812345678 matches, but 12812345678 and the 10-digit 1381234567 do
				// not.
				if (account.matches("[1][3456789]\\d{9}")) {// 手机
					// The launching intent is reused, so its existing extras travel to
					// RegisterActivity along with the updated account.
					Intent i = getIntent();
					i.putExtra("account", account);
					i.setClass(ForgetPasswordActivity.this,
							RegisterActivity.class);
					startActivity(i);
				} else if (account.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
					// 邮箱
					showLoadingDialog();
					// The request is only sent once build() is called at the end of the
					// expression.
					new PasswordResetByEmailRequest(account,
							new PasswordResetByEmailRequest.onPasswordResetByEmailRequestListener() {
								@Override
								public void onRequestStart() {

								}

								@Override
								public void onRequestFailed(String errorCode,
										String errorMessage) {
									// Failure paths dismiss the loading dialog and show a toast:
									// the server's errorMessage for a failed request, or a generic
									// message for an ApiException.
									dismissLoadingDialog();
									toastShow(errorMessage);
								}

								@Override
								public void onRequestException(ApiException e) {
									dismissLoadingDialog();
									toastShow("操作失败");
								}

								@Override
								public void onPasswordResetSuccess() {
									dismissLoadingDialog();
									// The dialog is built inside runOnUiThread so that it is
									// created on the main thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													ForgetPasswordActivity.this,
													AlertDialog.THEME_HOLO_LIGHT);
											builder.setTitle("请求已发送");
											builder.setMessage("密码修改链接已发送至您的邮箱，点击邮件中的修改链接进修改密码页面。");
											builder.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													finish();
												}
											});
											AlertDialog dialog = builder.create();
											// Touching outside the dialog does not close it. Only
											// the button closes it, and that also finishes the
											// activity, ending the flow after a reset link is
											// sent.
											dialog.setCanceledOnTouchOutside(false);
											dialog.show();
										}
									});
								}
							}).build();
				} else {
					toastShow("账号输入有误");
				}
			}
		});
	}
}
