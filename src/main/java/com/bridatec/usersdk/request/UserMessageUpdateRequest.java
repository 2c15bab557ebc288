/*
 * Submits profile changes to user/extended_user_modify: the token, nickname, mobile, email and sex
 * travel as text fields, and the avatar, when present, travels as a file field named avatar.
 * check() requires only the user token, so the other text fields may be null and are still put
 * into the map. The request is its own listener; the body's index-0 value decides success, in
 * which case the index-1 value is handed on as a message, and otherwise both go to
 * onRequestFailed.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.HashMap;
import java.util.Map;

/**
 * description:   修改個人信息
 */
public class UserMessageUpdateRequest extends BaseRequest implements BridaTecPostRequestListener {
	private String user_token;
	private String nick_name;
	private String mobile;
	private String email;
	private String sex;
	/**
	 * Kept out of getTextParams; it is sent only through getFileParams.
	 */
	private FileItem avatar;

	private onUserMessageUpdateRequestListener listener;

	/**
	 * Every field starts null; the setters below each return this so values can be chained onto it
	 * before sending.
	 */
	public UserMessageUpdateRequest() {
	}

	public UserMessageUpdateRequest(String user_token, String nick_name, String mobile, String email, String sex, FileItem avatar) {
		this(user_token, nick_name, mobile, email, sex, avatar, null);
	}

	public UserMessageUpdateRequest(String user_token, String nick_name, String mobile, String email, String sex, FileItem avatar, onUserMessageUpdateRequestListener listener) {
		this.user_token = user_token;
		this.nick_name = nick_name;
		this.mobile = mobile;
		this.email = email;
		this.sex = sex;
		this.avatar = avatar;
		this.listener = listener;
	}

	public String getUser_token() {
		return user_token;
	}

	public UserMessageUpdateRequest setUser_token(String user_token) {
		this.user_token = user_token;
		return this;
	}

	public String getNick_name() {
		return nick_name;
	}

	public UserMessageUpdateRequest setNick_name(String nick_name) {
		this.nick_name = nick_name;
		return this;
	}

	public String getMobile() {
		return mobile;
	}

	public UserMessageUpdateRequest setMobile(String mobile) {
		this.mobile = mobile;
		return this;
	}

	public String getEmail() {
		return email;
	}

	public UserMessageUpdateRequest setEmail(String email) {
		this.email = email;
		return this;
	}

	public String getSex() {
		return sex;
	}

	public UserMessageUpdateRequest setSex(String sex) {
		this.sex = sex;
		return this;
	}

	public FileItem getAvatar() {
		return avatar;
	}

	public UserMessageUpdateRequest setAvatar(FileItem avatar) {
		this.avatar = avatar;
		return this;
	}

	public UserMessageUpdateRequest setListener(onUserMessageUpdateRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return "user/extended_user_modify";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", user_token);
		txtParams.put("nick_name", nick_name);
		txtParams.put("mobile", mobile);
		txtParams.put("email", email);
		txtParams.put("sex", sex);
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// Partial updates are allowed: only user_token must be non-empty.
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		// Returns an empty map rather than null when there is no avatar, unlike the other requests
		// here, so callers get a map either way.
		Map<String, FileItem> params = new HashMap<String, FileItem>();
		if (avatar != null) {
			params.put("avatar", avatar);
		}
		return params;
	}

	@Override
	public void onRequestSuccess(String content) {
		// Writes the raw response to standard output before any dispatch, even when no listener is
		// set.
		System.out.println("---- > " + content);
		if (listener != null) {
			// Example: if index 0 yields "0" and index 1 yields a text, that text reaches
			// onUserMessageUpdateSuccess; if index 0 yields "1", the same two values go to
			// onRequestFailed as code and message.
			if ("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))) {
				listener.onUserMessageUpdateSuccess(FastJsonTools.get_code_or_msg_or_result(content, 1));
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

	public interface onUserMessageUpdateRequestListener extends BridaTecBaseResponseListener {
		void onUserMessageUpdateSuccess(String message);
	}
}
