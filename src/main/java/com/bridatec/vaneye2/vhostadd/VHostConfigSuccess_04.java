/*
 * Runs the last step of adding a gateway: it fills the alias and password fields from the intent
 * extras, checks the input on "next", then updates the gateway through the service and links it to
 * the user's access list. If the user already has an access id for this gateway, that id is
 * removed first, and the remove callback calls add_appid, so the add always follows the removal.
 * When the access-id add succeeds, the screen returns RESULT_OK and closes; in first-time guide
 * mode it also opens VHostAddSuccess_06. Both listeners registered in onCreate are unregistered in
 * onDestroy.
 */
package com.bridatec.vaneye2.vhostadd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.configsdk.Gateway;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.service.VaneServiceActivity;
import com.bridatec.vaneye2.service.VaneServiceCallback;
import com.bridatec.vaneye2.utils.CUtil;

/**
 * Implements both listener interfaces, but only the add-access-id and remove-access-id callbacks
 * do anything here.
 */
public class VHostConfigSuccess_04 extends VaneServiceActivity implements UserFunction.OnUserFunctionListener,EPointFunction.OnEPointFunctionListener {
	private EditText devName;
	private EditText devPsw;
	private EditText devPswAg;
	private UserFunction userFunction;
	/**
	 * Read from the "gw_id" extra; used to look up an existing access id and passed to
	 * updateGateway.
	 */
	private String currGwId = "";
	private String appId = "";

	private String gwAlias="";
	private String gwVersion="";
	/**
	 * Gateway password from the extras; it is the first argument to updateGateway, next to the new
	 * password typed in devPsw, and it also pre-fills both password fields.
	 */
	private String gwPwd = "";
	private boolean isFirstGuide=true;
	private TextView name;
	private ImageView pwdVisibleBtn;
	private ImageView pwdVisibleBtnAg;
	/**
	 * True means the field is masked; init sets both flags to false because it starts both fields
	 * unmasked.
	 */
	private boolean isPwdHidden=true;
	private boolean isPwdAgHidden=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.vhost_config_success);
		// Expects the launching intent to carry extras; getString returns null for any key that is
		// missing.
		Bundle bundle=getIntent().getExtras();
		currGwId = bundle.getString("gw_id");
		appId = bundle.getString("app_id");
		gwAlias=bundle.getString("gw_alias");
		gwVersion=bundle.getString("gw_version");
		gwPwd = bundle.getString("gw_pwd");
		isFirstGuide=bundle.getBoolean("isFirstGuide", true);
		// These registrations and the EPointFunction one below are undone in onDestroy.
		userFunction = UserFunction.getInstance(VHostConfigSuccess_04.this);
		userFunction.registOnUserFunctionListener(this);
		EPointFunction.getInstance(getApplicationContext()).registOnEPointFunctionListener(this);
		// init must run before onClick, because onClick dereferences pwdVisibleBtn,
		// pwdVisibleBtnAg and the EditTexts that init assigns.
		init();
		onClick();
		
	}
	@Override
	protected void onDestroy() {

		super.onDestroy();
		userFunction.unregistOnUserFunctionListener(this);
		EPointFunction.getInstance(getApplicationContext()).unregistOnEPointFunctionListener(this);
	}
	private void onClick(){
		// Tapping the background hides the keyboard for all three input fields.
		findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CUtil.dismissKeyboard(getApplicationContext(), devName);
				CUtil.dismissKeyboard(getApplicationContext(), devPsw);
				CUtil.dismissKeyboard(getApplicationContext(), devPswAg);
			}
		});
		pwdVisibleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches masking from the flag's current value and then flips the flag;
				// setCursorLast puts the caret back at the end after the input type changes.
				if(isPwdHidden){
					CUtil.setPasswordVisiable(devPsw, true);
					pwdVisibleBtn.setImageResource(R.drawable.pwd_visible);
				}else{
					CUtil.setPasswordVisiable(devPsw, false);
					pwdVisibleBtn.setImageResource(R.drawable.pwd_gone);
				}
				isPwdHidden=!isPwdHidden;
				devPsw.postInvalidate();
				CUtil.setCursorLast(devPsw);
			}
		});
		pwdVisibleBtnAg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isPwdAgHidden){
					CUtil.setPasswordVisiable(devPswAg, true);
					pwdVisibleBtnAg.setImageResource(R.drawable.pwd_visible);
				}else{
					CUtil.setPasswordVisiable(devPswAg, false);
					pwdVisibleBtnAg.setImageResource(R.drawable.pwd_gone);
				}
				isPwdAgHidden=!isPwdAgHidden;
				devPswAg.postInvalidate();
				CUtil.setCursorLast(devPswAg);
			}
		});
		
		findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty name or password, then length over 20 by
				// CUtil.getByteLength in either field, then equality. An empty confirm field is
				// caught by the equality check.
				if(TextUtils.isEmpty(devName.getText())||TextUtils.isEmpty(devPsw.getText())){
					showToast("名称和密码不允许为空");
				}else{
					if(CUtil.getByteLength(devPsw.getText().toString())>20||CUtil.getByteLength(devPswAg.getText().toString())>20){
						showToast(getResources().getString(R.string.vane_password_limited));
					}else{
						if(!devPsw.getText().toString().equals(devPswAg.getText().toString())){
							showToast("两次输入密码不一致");
						}else{
							// The 20 passed as the timeout; the dialog is dismissed in
							// onAddAccessIdListener or in the updateGateway onFailed callback.
							showProgressWithTimeout("请稍等", 20, false);
							//已有授权时先移除，移除回调中再重新添加
							String app_id=userFunction.getAccessId(currGwId);
							// onRemoveAccessIdListener calls add_appid whatever the result of the
							// removal.
							if(app_id!=null){
								userFunction.removeUserAccessId(app_id);
							}else{
								add_appid();
							}

						}
					}
				}
			}
		});
	}
	private void init() {
		devName = (EditText) findViewById(R.id.dev_name);
		devName.setText(gwAlias);
		devPsw = (EditText) findViewById(R.id.dev_psw);
		// A null or empty gwPwd leaves both password fields empty.
		if(!TextUtils.isEmpty(gwPwd)){
			devPsw.setText(gwPwd);
		}else{
			devPsw.setText("");
		}
		devPswAg = (EditText) findViewById(R.id.dev_psw_ag);
		if(!TextUtils.isEmpty(gwPwd)){
			devPswAg.setText(gwPwd);
		}else{
			devPswAg.setText("");
		}
		name=(TextView)findViewById(R.id.name);
		name.setText(gwAlias);
		pwdVisibleBtn=(ImageView)findViewById(R.id.pwdVisibleBtn);
		pwdVisibleBtnAg=(ImageView)findViewById(R.id.pwdVisibleBtnAg);
		TextView defaultPwd=(TextView)findViewById(R.id.defaultPwd);
		SpannableString defaultPwdStr = new SpannableString("主机默认管理密码为vanelife");
		// Index 9 is the length of the Chinese prefix, so only the password text after it is
		// colored rgb(0,170,238).
		defaultPwdStr.setSpan(new ForegroundColorSpan(Color.rgb(0, 170, 238)), 9, defaultPwdStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		defaultPwd.setText(defaultPwdStr);
		// Both fields start unmasked, with their flags set to false to match, so the first tap on
		// either icon masks the field.
		CUtil.setPasswordVisiable(devPsw, true);
		pwdVisibleBtn.setImageResource(R.drawable.pwd_visible);
		isPwdAgHidden=false;
		CUtil.setPasswordVisiable(devPswAg, true);
		pwdVisibleBtnAg.setImageResource(R.drawable.pwd_visible);
		isPwdHidden=false;
	}
	
	@Override
	public void onAddAccessIdListener(int result, String id) {
		dismissProgressDialog();
		// Stays on this screen only when the result is non-zero and an error message exists.
		// Otherwise it goes by id: for example, result 90103 with an empty message and a non-null
		// id still reaches toMainActivity.
		if(result!=0&&!TextUtils.isEmpty(userFunction.getErrorMsg())){
			toastShow(userFunction.getErrorMsg());
		}else{
			if(id==null){
				showToast("失败：添加主机到用户错误，请重试");
			}else{
				if(result==90103){
					toMainActivity(id);
				}else{
					toMainActivity(id);
				}
			}
		}
	}
	private void toMainActivity(String appId){
		// finish only schedules the close, so the startActivity after it still runs.
		setResult(RESULT_OK,getIntent());
		finish();

		if(isFirstGuide){
			Intent intent=new Intent(this,VHostAddSuccess_06.class);
			intent.putExtra("isFirstGuide", isFirstGuide);
			intent.putExtra("app_id", appId);
			startActivity(intent);
		}
	}

	//===========================注册，绑定主机
	public void add_appid(){
		//必须提前赋值devPsw和devName
		service.updateGateway(gwPwd, currGwId, devPsw.getText().toString(), devName.getText().toString(), new VaneServiceCallback() {
			
			@Override
			public void onWifiConfigSuccess(String currWifiSSID) {
			}
			@Override
			public void onSuccess(Gateway mGw) {
				userFunction.addUserAccessId(VHostConfigSuccess_04.this, mGw.getAppId(), mGw.getId(), mGw.getAlias());
			}
			@Override
			public void onFailed(int resultCode, String errorMessage) {
				dismissProgressDialog();
				// Maps known failure codes to messages; any other code only dismisses the progress
				// dialog, with no message.
				switch (resultCode) {
				case 1002:
					toastShow(getResources().getString(R.string.vane_not_exist));
					break;
				case 1003:
					toastShow(getResources().getString(R.string.vane_busy));
					break;
				case 9:
					toastShow("失败：更新主机失败");
					break;
				case 3:
					toastShow(getResources().getString(R.string.vane_connect_error));
					break;
				case 13:
					toastShow(getResources().getString(R.string.vane_password_error));
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onContinue(int witch, Gateway mGw, String currApId) {
			}
			
		});
	}

	@Override
	public void onRemoveAccessIdListener(int result, String id) {
		add_appid();
	}
	@Override
	public void onModifyAccessIdListener(int result, String id) {
	}
	
	/**
	 * The remaining callbacks of both listener interfaces have no effect on this screen.
	 */
	@Override
	public void onAddModeListener(int errorCode, int modeId) {
		
	}
	@Override
	public void onRemoveModeListener(int errorCode, int modeId) {
		
	}
	@Override
	public void onModifyModeListener(int errorCode, int modeId) {
		
	}
	@Override
	public void onAddLinkageListener(int errorCode, int linkageId) {
		
	}
	@Override
	public void onRemoveLinkageListener(int errorCode, int linkageId) {
		
	}
	@Override
	public void onModifyLinkageListener(int errorCode, int linkageId) {
		
	}
	@Override
	public void onModesChange(int errorCode) {
		
	}
	@Override
	public void onModeDetailChange(int errorCode, int modeId) {
		
	}
	@Override
	public void onLinkagesChange(int errorCode) {
		
	}
	@Override
	public void onLinkageDetailChange(int errorCode, int linkageId) {
		
	}
	@Override
	public void onAccessIdChange(int errorCode) {
		
	}
	@Override
	public void onEPointChange(String ePointId) {
		
	}
	@Override
	public void onEPointDetailChange(int errorCode, String ePointId) {
		
	}
}
