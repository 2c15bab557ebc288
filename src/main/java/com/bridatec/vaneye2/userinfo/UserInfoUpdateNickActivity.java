/*
 * Edits the user's nickname: the field is prefilled from the profile in AccountSP, a text watcher
 * keeps the trimmed text to at most 11 characters, and Save sends only the nickname to the server.
 * On success it returns result code 3, so UserInfoActivity reloads the profile from the server;
 * leaving through the title bar returns no result.
 */
package com.bridatec.vaneye2.userinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.user.UserMessage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.UserMessageUpdateRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

public class UserInfoUpdateNickActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.user_info_title)
	RightIconTitleBar user_info_title;
	@ViewInject(R.id.input_nick)
	EditText input_nick;
	@ViewInject(R.id.save)
	TextView save;

	private UserMessage userMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_update_nick);
		ViewUtils.inject(this);
		init();
		add_listener();
	}

	/**
	 * 添加事件
	 */
	private void add_listener() {
		user_info_title.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {

			@Override
			public void onBack() {
				finish();
			}
		});

		save.setOnClickListener(this);
		input_nick.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The trimmed text is stored, so leading and trailing spaces do not count toward
				// the limit.
				temp = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				
				// For example, typing a 12th character gives length 12 > 11: a toast appears and
				// the character before the cursor is deleted.
				if (temp.toString().trim().length() > 11) {
					show_toast();
					selectionStart = input_nick.getSelectionStart();
		            selectionEnd = input_nick.getSelectionEnd();
		            // A cursor at position 0 or unset would make selectionStart-1 negative, so the
		            // deletion moves to the end of the text.
		            if (selectionStart < 1) {
		            	selectionStart = s.length();
		            	selectionEnd = s.length();
		            }
		            // Deletes the character just before the cursor up to the selection end; with
		            // the cursor at the start or unset, the last character is removed instead.
		            s.delete(selectionStart-1, selectionEnd);
					// setText passes the shortened text through this watcher again before the
					// cursor is moved to the end.
					input_nick.setText(s);
					input_nick.setSelection(input_nick.getText().toString().length());//光标 放到最后
				}
			
			}
		});
		
	}

	/**
	 * One Toast is reused so repeated overflows do not queue up new toasts; it is placed at the
	 * top, 580 pixels down.
	 */
	Toast t = null;
	
	protected void show_toast() {
		if(t == null){
			t =  Toast.makeText(UserInfoUpdateNickActivity.this, "昵称不能超过11个字符", Toast.LENGTH_SHORT);
		}
		t.setDuration(Toast.LENGTH_SHORT);
		t.setGravity(Gravity.TOP, 0, 580);
		t.show();
	}

	private void init() {
		user_info_title.setTitleMessage("昵称");
		user_info_title.setActionViewInvisible();
		try {
			userMessage = AccountSP.getInstance(this).get_user_msg(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		display_view();
	}

	private void display_view() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (userMessage != null) {
					// Only an exactly empty nickname falls back to the mobile here; a nickname of
					// spaces is shown as is.
					input_nick.setText("".equals(userMessage.getNick_name()) ? userMessage.getMobile() : userMessage.getNick_name());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// Only the trimmed nickname is sent; the other fields go as empty strings and the
			// avatar as null.
			update_user_message(input_nick.getText().toString().trim(), "", "", "", null);
			break;

		default:
			break;
		}

	}

	private void update_user_message(String nick_name, String mobile, String email, String sex, FileItem avatar) {
		new UserMessageUpdateRequest(getToken(), nick_name, mobile, email, sex, avatar, new UserMessageUpdateRequest.onUserMessageUpdateRequestListener() {

			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}

			@Override
			public void onRequestFailed(String code, String msg) {
				dismissLoadingDialog();
				toastShow(msg);
			}

			@Override
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();
				toastShow("修改失败，请重试");
			}

			@Override
			public void onUserMessageUpdateSuccess(String msg) {
				dismissLoadingDialog();
				toastShow("修改成功");
				// Result code 3 tells UserInfoActivity to reload from the server, and that reload
				// updates the stored profile, which this screen does not touch.
				setResult(3, getIntent());
				UserInfoUpdateNickActivity.this.finish();
			}
		}).build();
	}

}
