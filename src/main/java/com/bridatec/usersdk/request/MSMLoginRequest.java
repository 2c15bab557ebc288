/*
 * Builds the quick-login call that exchanges a phone number and SMS check code for a user token.
 * Callers fill the number and code through a constructor or the chained setters, and check tests
 * both with checkNotEmpty. getTextParams sends both values plus a JSON description of the app
 * taken from the Context. When the response arrives, onRequestSuccess parses it as a LoginResult
 * and hands only the token and its expiry to the registered onMSMLoginRequestListener.
 */
package com.bridatec.usersdk.request;

import android.content.Context;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.LoginResult;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.APPInfoUtil;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class MSMLoginRequest extends BaseRequest implements BridaTecPostRequestListener{
	/** 手机号 */
	private String user_mobile_num;
	/** 手机验证码 */
	private String user_mobile_checknum;

	private onMSMLoginRequestListener listener;
	
	/**
	 * Only used to build the app_info parameter. The no-argument constructor and the setters leave
	 * it null, so it has to be supplied through one of the Context constructors before parameters
	 * are built.
	 */
	private Context context;

	public MSMLoginRequest() {
	}

	public MSMLoginRequest(Context context,String user_mobile_num, String user_mobile_checknum) {
		this(context,user_mobile_num, user_mobile_checknum, null);
	}

	public MSMLoginRequest(Context context,String user_mobile_num, String user_mobile_checknum,
			onMSMLoginRequestListener listener) {
		this.user_mobile_num = user_mobile_num;
		this.user_mobile_checknum = user_mobile_checknum;
		this.listener = listener;
		this.context = context;
	}

	public String getPhoneNum() {
		return user_mobile_num;
	}

	public MSMLoginRequest setPhoneNum(String user_mobile_num) {
		this.user_mobile_num = user_mobile_num;
		return this;
	}

	public MSMLoginRequest setMsgAuthCode(String user_mobile_checknum) {
		this.user_mobile_checknum = user_mobile_checknum;
		return this;
	}

	public MSMLoginRequest setOnMSMLoginRequestListener(
			onMSMLoginRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return "user/quick_login";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_mobile_checknum",
				user_mobile_checknum);
		txtParams.put("user_mobile_num",
				user_mobile_num);
		// The app description is serialized to a JSON string, so the server receives it as one
		// text field.
		txtParams.put("app_info", FastJsonTools.createJsonString(APPInfoUtil
				.getAPPInfo(context)));
		// Extra parameters held in the inherited requestParams are merged in last, after the fixed
		// keys.
		if (requestParams != null)
			txtParams.putAll(requestParams);
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(user_mobile_num,
				"user_mobile_num");
		RequestCheckUtils.checkNotEmpty(user_mobile_checknum,
				"user_mobile_checknum");
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	@Override
	public void onRequestSuccess(String content) {
		// Without a listener the body is not parsed at all. With one, the token and expiry fields
		// of LoginResult become the two callback arguments.
		if(listener!=null){
			LoginResult loginResult = FastJsonTools.createJsonBean(
					content, LoginResult.class);
			listener.onMSMLoginSuccess(loginResult.getUser_token(),loginResult.getToken_expired());
		}
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}

	public interface onMSMLoginRequestListener extends
			BridaTecBaseResponseListener {
		void onMSMLoginSuccess(String userToken,long token_expired);
	}

	/**
	 * There are no file parts to upload with a login.
	 */
	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}
}
