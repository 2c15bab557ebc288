/*
 * Password change screen: the user enters the old password, a new one and a repeat, and can switch
 * each field between masked and plain text. Pressing done runs local checks in order. Only when
 * every check passes does it send a PasswordModifyRequest, using an account from getAccount, or
 * else the cached user's mobile, or else their email. On success it stores the returned expiry,
 * blanks the stored password and token, broadcasts an exit action, opens the login screen for the
 * current build, and finishes.
 */
package com.bridatec.vaneye2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.usersdk.domain.user.UserMessage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.PasswordModifyRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

public class PwdModfiyActivity extends BaseActivity{
	private final static String TAG = "PwdModfiyActivity";
	private TextView done;
	private EditText oldEditText, newEditText, repeatEditText;
	private RightIconTitleBar tbarResetPwd;
	private ImageView oldPwdVisibleBtn,new1PwdVisibleBtn,new2PwdVisibleBtn;
	/**
	 * Each flag starts false. A click applies the branch matching the current flag and then flips
	 * it, so the first click on a field runs the false branch and the second runs the true branch.
	 */
	private boolean isOldPwdVisible,isNew1PwdVisible,isNew2PwdVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_modify);
		// init must run first, because clickAndCheck attaches listeners to the views that init
		// looks up; reversing the order would leave those fields null.
		init();
		clickAndCheck();
	}

	/**
	 * 进行控件的初始化,UI渲染
	 */
	private void init() {
		done = (TextView) findViewById(R.id.done);
		tbarResetPwd = (RightIconTitleBar) findViewById(R.id.tbarResetPwd);
		oldEditText = (EditText) findViewById(R.id.old);
		newEditText = (EditText) findViewById(R.id.new1);
		repeatEditText = (EditText) findViewById(R.id.new2);
		oldPwdVisibleBtn = (ImageView) findViewById(R.id.oldPwdVisibleBtn);
		new1PwdVisibleBtn = (ImageView) findViewById(R.id.new1PwdVisibleBtn);
		new2PwdVisibleBtn = (ImageView) findViewById(R.id.new2PwdVisibleBtn);
		//设置明文的按钮图标
		if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
			oldPwdVisibleBtn.setImageResource(R.drawable.kl_pwd_gone_img);
			new1PwdVisibleBtn.setImageResource(R.drawable.kl_pwd_gone_img);
			new2PwdVisibleBtn.setImageResource(R.drawable.kl_pwd_gone_img);
		}
	}
	
	/**
	 * 点击事件和粗俗逻辑处理及数据验证
	 */
	private void clickAndCheck() {
		// The title bar shows a fixed title, hides its action view, and its back callback only
		// finishes this screen.
		tbarResetPwd.setTitleMessage((String) getText(R.string.title_pwd_modify));
		tbarResetPwd.setActionViewInvisible();
		tbarResetPwd.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
			
			@Override
			public void onBack() {
				finish();
			}
		});
		
		// One watcher instance is shared by both new-password fields, so temp always holds the
		// trimmed text of whichever field changed last. Going over 20 characters only shows a
		// toast and the text is left as typed: 21 characters warns, 20 does not.
		TextWatcher watcher = new TextWatcher() {
			private CharSequence temp;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimming here means leading and trailing spaces do not count toward the
				// 20-character limit.
				temp = s.toString().trim();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (temp.length() > 20) {
					toastShow(res.getString(R.string.user_pwd_maxlength_desc));
				}
			}
		};
		newEditText.addTextChangedListener(watcher);
		repeatEditText.addTextChangedListener(watcher);
		
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String oldPwd = oldEditText.getText().toString();
				String newPwd1 = newEditText.getText().toString();
				String repeatPwd = repeatEditText.getText().toString();
				
				// The checks stop at the first failure, so at most one toast appears. An old
				// password equal to the new one is rejected before the repeat is compared: old
				// "abc", new "abc", repeat "abd" reports "same as old" rather than "mismatch".
				if (TextUtils.isEmpty(newPwd1)) {
					toastShow(res.getString(R.string.user_pwd_newpwd_null));
				} else if (TextUtils.isEmpty(repeatPwd)) {
					toastShow(res.getString(R.string.user_pwd_repeatpwd_null));
				} else if (oldPwd.equals(newPwd1)) {
					toastShow(res.getString(R.string.user_pwd_old_new_pwd_same));
				} else if (!newPwd1.equals(repeatPwd)) {
					toastShow(res.getString(R.string.user_pwd_new_repeat_pwd_not_same));
				} else {
					pwdModify(oldPwd, newPwd1);
				}
			}
		});
		
		//旧密码可见性
		oldPwdVisibleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is true, the visible icon is shown and the field is made visible;
                // otherwise the hidden icon is shown and the field is masked. The KL build uses
                // its own icon pair in both branches.
                if(isOldPwdVisible) {
                	if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
                		oldPwdVisibleBtn.setImageResource(R.drawable.kl_pwd_visible_img);
                	}else{
                		oldPwdVisibleBtn.setImageResource(R.drawable.pwd_visible);
                	}
                    CUtil.setPasswordVisiable(oldEditText,true);
                }else{
                	if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
                		oldPwdVisibleBtn.setImageResource(R.drawable.kl_pwd_gone_img);
                	}else{
                		oldPwdVisibleBtn.setImageResource(R.drawable.pwd_gone);
                	}
                    CUtil.setPasswordVisiable(oldEditText,false);
                }
                // Flipping after applying the branch makes each click alternate between the two
                // states.
                isOldPwdVisible = isOldPwdVisible ? false : true;
                // postInvalidate asks for a redraw after the input mode change, and the cursor is
                // then moved to the end of the text.
                oldEditText.postInvalidate();
                CUtil.setCursorLast(oldEditText);
            }
        });
		
	  //新密码可见性
		new1PwdVisibleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNew1PwdVisible) {
                	if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
                		new1PwdVisibleBtn.setImageResource(R.drawable.kl_pwd_visible_img);
                	}else{
                		new1PwdVisibleBtn.setImageResource(R.drawable.pwd_visible);
                	}
                    CUtil.setPasswordVisiable(newEditText,true);
                }else{
                	if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
                		new1PwdVisibleBtn.setImageResource(R.drawable.kl_pwd_gone_img);
                	}else{
                		new1PwdVisibleBtn.setImageResource(R.drawable.pwd_gone);
                	}
                    CUtil.setPasswordVisiable(newEditText,false);
                }
                isNew1PwdVisible = isNew1PwdVisible ? false : true;
                newEditText.postInvalidate();
                CUtil.setCursorLast(newEditText);
            }
        });
		
	  //重复密码可见性
		findViewById(R.id.new2PwdVisibleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNew2PwdVisible) {
                	if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
                		new2PwdVisibleBtn.setImageResource(R.drawable.kl_pwd_visible_img);
                	}else{
                		new2PwdVisibleBtn.setImageResource(R.drawable.pwd_visible);
                	}
                    CUtil.setPasswordVisiable(repeatEditText,true);
                }else{
                	if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
                		new2PwdVisibleBtn.setImageResource(R.drawable.kl_pwd_gone_img);
                	}else{
                		new2PwdVisibleBtn.setImageResource(R.drawable.pwd_gone);
                	}
                    CUtil.setPasswordVisiable(repeatEditText,false);
                }
                isNew2PwdVisible = isNew2PwdVisible ? false : true;
                repeatEditText.postInvalidate();
                CUtil.setCursorLast(repeatEditText);
            }
        });
	}

	/**
	 * 根据账号和旧新密码设置新的密码
	 * @param oldPwd
	 * @param newPwd
	 */
	private void pwdModify(String oldPwd, String newPwd) {
		// Reading the cached UserMessage is wrapped in try/catch, so a read failure only prints a
		// stack trace and leaves userMessage null.
		UserMessage userMessage = null ;
		try {
			userMessage = AccountSP.getInstance(PwdModfiyActivity.this).get_user_msg(PwdModfiyActivity.this) ;
		} catch (Exception e) {
			e.printStackTrace() ;
		}
		
		// The account falls back in order: getAccount, then the cached mobile, then the cached
		// email. Each fallback is taken only when the previous value is empty.
		String account = getAccount() ;
		if (TextUtils.isEmpty(account)) {
			account = userMessage.getMobile() ;
		}
		if (TextUtils.isEmpty(account)) {
			account = userMessage.getEmail() ;
		}
		
		PasswordModifyRequest request = new PasswordModifyRequest(account, oldPwd, newPwd, new PasswordModifyRequest.onPasswordModifyRequestListener() {

			@Override
			public void onRequestStart() {
				
			}

			@Override
			public void onRequestFailed(String errorCode, String msg) {
				// Error code -2000 is shown as the common network error text; any other code shows
				// the message passed to the callback unchanged.
				if(Integer.valueOf(errorCode)==-2000){
					toastShow(res.getString(R.string.common_net_error));
				} else {
					toastShow(msg) ;
				}
			}

			@Override
			public void onRequestException(ApiException e) {
				// Exceptions use the same mapping as failures, read from the code and message
				// carried by the ApiException.
				if(Integer.valueOf(e.getErrorCode())==-2000){
					toastShow(res.getString(R.string.common_net_error));
				} else {
					toastShow(e.getMsg()) ;
				}
			}

			@Override
			public void onPasswordModifySuccess(final String userToken, final long expiredTime) {
				// The success callback moves to the UI thread before showing the toast, starting
				// an activity and finishing this one.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						toastShow(res.getString(R.string.user_pwd_reset_success)) ;
						
						// 清除用户信息和退出
						saveExpiredTime(expiredTime) ;// 清空本地存储的密码和USERTOKEN
						savePwd("") ;
						saveToken("") ;
		                
		                Intent main_exit_intent = new Intent();
		                // Any receiver registered for this action gets the broadcast before the
		                // login screen is started.
		                main_exit_intent.setAction("boradcast_action_main_exit");
		                sendBroadcast(main_exit_intent);
		                
		                
		                
		                Intent intent = new Intent();
		                if(VaneyeApp.AppName.equals(VaneyeApp.app_KL)){
		                	intent.setClass(PwdModfiyActivity.this, LogingKLActivity.class);
		                }else{
		                	intent.setClass(PwdModfiyActivity.this, LogingActivity.class);
		                }
		                startActivity(intent);
		                // Finishing removes this screen from the back stack, so pressing back on
		                // the login screen does not return here.
		                finish();
					}
				}) ;
			}
		}) ;
		request.build() ;
	}

}
