/*
 * Sends a change of the account's mobile number to user/update_mobile, using the new number, its
 * verification value, the password and the user token as the four form fields. check() requires
 * each of the four to be non-empty before sending. The request is its own request listener: on
 * success it calls the listener's onUpdateMobileSuccess without passing on the response body, so
 * callers learn only that the call succeeded.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class UpdateMobileRequest extends BaseRequest implements BridaTecPostRequestListener {
	private String user_mobile_num;
	private String user_mobile_checknum;
	private String password;
	private String user_token;

	private onUpdateMobileRequestListener listener;

	public UpdateMobileRequest() {
	}

	public UpdateMobileRequest(String user_mobile_num, String user_mobile_checknum, String password, String user_token) {
		// Leaves the listener null; set one with setOnUpdateMobileRequestListener or a success
		// goes unreported.
		this(user_mobile_num, user_mobile_checknum, password, user_token, null);
	}

	public UpdateMobileRequest(String user_mobile_num, String user_mobile_checknum, String password, String user_token, onUpdateMobileRequestListener listener) {
		this.user_mobile_num = user_mobile_num;
		this.user_mobile_checknum = user_mobile_checknum;
		this.password = password;
		this.user_token = user_token;
		this.listener = listener;
	}

	public UpdateMobileRequest setOnUpdateMobileRequestListener(onUpdateMobileRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return "user/update_mobile";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_mobile_num", user_mobile_num);
		txtParams.put("user_mobile_checknum", user_mobile_checknum);
		txtParams.put("password", password);
		txtParams.put("user_token", user_token);
		// Extra parameters held by the base class are merged after the four fields, so a
		// same-named key there overrides them.
		if (null != requestParams) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(user_mobile_num, "user_mobile_num");
		RequestCheckUtils.checkNotEmpty(user_mobile_checknum, "user_mobile_checknum");
		RequestCheckUtils.checkNotEmpty(password, "password");
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		if (listener != null)
			listener.onUpdateMobileSuccess();
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}

	/**
	 * Failures and exceptions arrive through the methods inherited from
	 * BridaTecBaseResponseListener; only the success callback is declared here.
	 */
	public interface onUpdateMobileRequestListener extends BridaTecBaseResponseListener {
		void onUpdateMobileSuccess();
	}

}
