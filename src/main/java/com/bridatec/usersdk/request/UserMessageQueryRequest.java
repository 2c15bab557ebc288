/*
 * Fetches the current user's profile from user/user_query_expansion, sending only the user token,
 * which check() requires to be non-empty. The success body is read with
 * FastJsonTools.get_code_or_msg_or_result: when the value at index 0 equals "0", the value at
 * index 2 is parsed into a UserMessage for the listener; otherwise the values at indexes 0 and 1
 * are passed to onRequestFailed.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.user.UserMessage;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * description:  查询个人信息
 */
public class UserMessageQueryRequest extends BaseRequest implements BridaTecPostRequestListener {
	private String user_token;

	private onUserMessageQueryRequestListener listener;

	public UserMessageQueryRequest() {
	}

	public UserMessageQueryRequest(String user_token) {
		this(user_token, null);
	}

	/**
	 * Either argument may be null here; the token is only validated when check() runs, and the
	 * listener can be supplied later with setListener.
	 */
	public UserMessageQueryRequest(String user_token, onUserMessageQueryRequestListener listener) {
		this.user_token = user_token;
		this.listener = listener;
	}

	public String getUser_token() {
		return user_token;
	}

	public UserMessageQueryRequest setUser_token(String user_token) {
		this.user_token = user_token;
		return this;
	}

	public UserMessageQueryRequest setListener(onUserMessageQueryRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return "user/user_query_expansion";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", user_token);
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		if (listener != null) {
			// The comparison is written as "0".equals, so a null value at index 0 falls to the
			// failure branch rather than throwing.
			if ("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))) {
				// The body string is passed to the extractor anew for every index used.
				listener.onUserMessageQuerySuccess(FastJsonTools.createJsonBean(FastJsonTools.get_code_or_msg_or_result(content, 2),
						UserMessage.class));
			} else {
				listener.onRequestFailed(FastJsonTools.get_code_or_msg_or_result(content, 0), FastJsonTools.get_code_or_msg_or_result(content, 1));
			}
		}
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
	 * Only the parsed profile is delivered on success; error codes arrive through the inherited
	 * onRequestFailed.
	 */
	public interface onUserMessageQueryRequestListener extends BridaTecBaseResponseListener {
		void onUserMessageQuerySuccess(UserMessage userMessage);
	}
}
