/*
 * The login screen. It prefills the saved account and password, checks that both fields are filled
 * and sends a login request. On success it saves account, password, token and expiry, then queries
 * the user profile and saves it. The main screen opens and this screen closes whether or not the
 * profile query works. A failed login stays on this screen and shows a toast.
 */
package com.bridatec.vaneye2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridatec.usersdk.domain.user.UserMessage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LoginRequest;
import com.bridatec.usersdk.request.UserMessageQueryRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.CUtil;

/**
 * The launcher: signs the user in with account (mobile or e-mail) and password, keeps them in
 * AccountSP and opens the main screen.
 */
public class LogingActivity extends BaseActivity {

	private EditText etAccount, etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loging);
		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);

		// The last account (and its password, until a logout clears it) is filled in.
		if (!TextUtils.isEmpty(getAccount())) {
			etAccount.setText(getAccount());
			// Places the cursor after the prefilled text, so typing continues the account.
			CUtil.setCursorLast(etAccount);
		}
		etPassword.setText(getPwd());

		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.btnPasswordVisible).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CUtil.isPasswordVisible((ImageView) v, etPassword);
			}
		});
		findViewById(R.id.tvRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LogingActivity.this, RegisterActivity.class);
				i.putExtra("rountActivit", "register");
				startActivity(i);
			}
		});
		findViewById(R.id.tvForget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LogingActivity.this, ForgetPasswordActivity.class);
				i.putExtra("rountActivit", "forget");
				// Passes the trimmed account typed so far, which may be empty.
				i.putExtra("account", etAccount.getText().toString().trim());
				startActivity(i);
			}
		});
	}

	private void login() {
		final String account = etAccount.getText().toString().trim();
		// The account is trimmed but the password is not, so spaces in a password are kept.
		final String pwd = etPassword.getText().toString();
		if (TextUtils.isEmpty(account)) {
			toastShow("请输入账号！");
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			toastShow("请输入密码！");
			return;
		}
		// Every login callback below that ends the request dismisses this dialog, whether it
		// failed, threw or succeeded.
		showLoadingDialog();
		new LoginRequest(this, account, pwd, new LoginRequest.onLoginRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String errorCode, String msg) {
				dismissLoadingDialog();
				// Code -2000 is the network error, shown with the app's own text instead of the
				// server's message.
				if ("-2000".equals(errorCode)) {
					toastShow(res.getString(R.string.common_net_error));
				} else {
					toastShow(msg);
				}
			}

			@Override
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();
				// Any exception is shown as a network error, whatever its code.
				toastShow(res.getString(R.string.common_net_error));
			}

			@Override
			public void onLoginSuccess(String userToken, long expired) {
				dismissLoadingDialog();
				// Saved only after a successful login, so a failed attempt keeps the previously
				// saved credentials.
				saveAccount(account);
				savePwd(pwd);
				saveToken(userToken);
				saveExpiredTime(expired);
				// The screens read the account's nickname and points from the saved user message,
				// which a logout clears: it is fetched again before the main screen opens.
				new UserMessageQueryRequest(userToken, new UserMessageQueryRequest.onUserMessageQueryRequestListener() {
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						// A failed profile query still opens the main screen; only the saved
						// profile is left out.
						openMain();
					}

					@Override
					public void onRequestException(ApiException e) {
						openMain();
					}

					@Override
					public void onUserMessageQuerySuccess(UserMessage userMessage) {
						try {
							AccountSP.getInstance(LogingActivity.this).save_user_msg(LogingActivity.this, userMessage);
						} catch (Exception e) {
							e.printStackTrace();
						}
						openMain();
					}
				}).build();
			}
		}).build();
	}

	private void openMain() {
		// runOnUiThread makes the screen switch work whichever thread the request callback runs
		// on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(LogingActivity.this, MainActivity.class));
				// finish removes the login screen, so going back from the main screen does not
				// return here.
				finish();
			}
		});
	}
}
