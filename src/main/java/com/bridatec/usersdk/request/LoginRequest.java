/*
 * Logs a user in with an email or mobile number and a password, posting to the relative path
 * user/login. The constructor places the account string in user_email or phoneNum using
 * StringUtils.isEmail. getTextParams() and check() repeat that test on user_email to choose which
 * field is sent and validated. onRequestSuccess deserializes the whole reply as a LoginResult and
 * passes its token and expiry to the listener.
 */
package com.bridatec.usersdk.request;

import android.content.Context;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.LoginResult;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.StringUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class LoginRequest extends BaseRequest implements BridaTecPostRequestListener{

	private String user_email;
	private String phoneNum;
	private String password;
	private onLoginRequestListener listener;
	private Context context;

	public LoginRequest(){}

	/**
	 * 登录请求类 用于实现登录（邮箱和手机）
	 * @param context 当前Activity
	 * @param acount 邮箱或手机号
	 * @param password 登录密码
	 */	
	public LoginRequest(Context context, String acount, String password){
		this(context, acount, password, null);
	}

	public LoginRequest(Context context, String acount, String password, onLoginRequestListener listener){
		// Exactly one of user_email and phoneNum is set here; the other stays null.
		if(StringUtils.isEmail(acount)){
			this.user_email = acount;
		}else
			this.phoneNum = acount;
		
		this.password = password;
		this.listener = listener;
		this.context = context;
	}
	public String getPhoneNum() {
		return phoneNum;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Does not clear user_email, so after an email-based constructor the email is still the one
	 * sent.
	 */
	public LoginRequest setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
		return this;
	}

	public LoginRequest setPassword(String password) {
		this.password = password;
		return this;
	}

	public LoginRequest setOnLoginRequestListener(onLoginRequestListener listener){
		this.listener = listener;
		return this;
	}
	
	
	@Override
	public String getApiMethodName() {
		// Unlike the linkage requests, no VMALL_BASE_URL prefix is added here.
		return "user/login";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		// The email field is sent whenever it holds a valid address; otherwise user_mobile_num is
		// sent, even if phoneNum is null.
		if(StringUtils.isEmail(user_email)){
			txtParams.put("user_email", this.user_email);
		}else	
			txtParams.put("user_mobile_num", this.phoneNum);
		txtParams.put("user_passwd", this.password);
		if (this.requestParams != null) {
			txtParams.putAll(this.requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		if(StringUtils.isEmail(user_email)){
			RequestCheckUtils.checkNotEmpty(user_email, "user_email");
		}else	
			RequestCheckUtils.checkNotEmpty(phoneNum, "phoneNum");
		// The password is required in both cases.
		RequestCheckUtils.checkNotEmpty(password, "password");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		if(this.listener != null){
			// The whole reply, not a result part, is mapped to LoginResult, and no status code is
			// tested before onLoginSuccess is called.
			LoginResult result = FastJsonTools.createJsonBean(content, LoginResult.class);
			this.listener.onLoginSuccess(result.getUser_token(), result.getToken_expired());
		}

	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return this.listener;
	}
	
	public interface onLoginRequestListener extends BridaTecBaseResponseListener{
		void onLoginSuccess(String userToken, long token_expired);
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}
}
