/*
 * Builds the third-party login call to user/tplogin: the constructor stores the code, type, mobile
 * number and check code, check() requires all four to be non-empty, and getTextParams() turns them
 * into form fields together with a JSON snapshot of the app info read through the stored Context.
 * The request acts as its own request listener, so a success body comes back into
 * onRequestSuccess, which forwards it unparsed to the login listener if one is set.
 */
package com.bridatec.usersdk.request;

import android.content.Context;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.APPInfoUtil;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class TPLoginRequest extends BaseRequest implements BridaTecPostRequestListener {
	/**
	 * Held only to build the app_info field in getTextParams; no other method here reads it.
	 */
	private Context context;
	private String code;
	private String type;
	private String mobile;
	private String check_code;

	private onTPLoginRequestListener listener;

	public TPLoginRequest() {
	}

	/**
	 * mobile	true	string	手机号
	 * check_code	true	string	验证码
	 * code	true	string	code
	 * type	true	string	类型 （QQ ，微信）
	 */
	public TPLoginRequest(Context context, String code, String type, String mobile, String check_code) {
		// The listener starts as null here, so a success is dropped until
		// setOnTPLoginRequestListener supplies one.
		this(context, code, type, mobile, check_code, null);
	}

	public TPLoginRequest(Context context, String code, String type, String mobile, String check_code, onTPLoginRequestListener listener) {
		this.code = code;
		this.type = type;
		this.mobile = mobile;
		this.check_code = check_code;
		this.listener = listener;
		this.context = context;
	}

	public TPLoginRequest setOnTPLoginRequestListener(onTPLoginRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return "user/tplogin";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("code", code);
		txtParams.put("type", type);
		txtParams.put("mobile", mobile);
		txtParams.put("check_code", check_code);
		// app_info is serialized to a JSON string from APPInfoUtil at the moment the parameters
		// are built, not when the request is constructed.
		txtParams.put("app_info", FastJsonTools.createJsonString(APPInfoUtil.getAPPInfo(context)));
		// Extra parameters from the base class are merged last, so any entry with the same key as
		// a field above replaces it.
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(code, "code");
		RequestCheckUtils.checkNotEmpty(type, "type");
		RequestCheckUtils.checkNotEmpty(mobile, "mobile");
		RequestCheckUtils.checkNotEmpty(check_code, "check_code");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		if (listener != null)
			listener.onTPLoginSuccess(content);
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}

	public interface onTPLoginRequestListener extends BridaTecBaseResponseListener {
		void onTPLoginSuccess(String content);
	}
}
