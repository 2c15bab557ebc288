/*
 * Saves a new scene mode on the server and returns the id it was given. The whole Mode object is
 * serialized to JSON and sent as mode_content, together with user_token, to "mode/build_mode". The
 * response is parsed as a ModeId, and its integer id is passed to onModeCreateSuccess. Because the
 * class implements the post-listener interface, it also supplies getFileParams, which has nothing
 * to send.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeId;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class ModeCreateRequest extends BaseRequest implements BridaTecPostRequestListener{
	/** 用户Token */
	private String userToken;
	/** 情景模式 */
	private Mode mode;
	
	private onModeCreateRequestListener listener;
	
	public ModeCreateRequest(){
		
	}
	public ModeCreateRequest(String userToken,Mode mode) {
		this(userToken,mode,null);
	}
	public ModeCreateRequest(String userToken,Mode mode,onModeCreateRequestListener listener) {
		this.userToken = userToken;
		this.mode = mode;
		this.listener = listener;
	}
	
	public String getUserToken() {
		return userToken;
	}
	
	public Mode getMode() {
		return mode;
	}
	
	public ModeCreateRequest setMode(Mode mode) {
		this.mode = mode;
		return this;
	}
	public ModeCreateRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}
	
	public ModeCreateRequest setOnModeCreateRequestListener(
			onModeCreateRequestListener listener) {
		this.listener = listener;
		return this;
	}
	
	@Override
	public String getApiMethodName() {
		return "mode/build_mode";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		// The Mode is flattened into a single JSON string parameter rather than separate fields.
		txtParams.put("mode_content", FastJsonTools.createJsonString(mode));
		if(requestParams != null)
			txtParams.putAll(requestParams);
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// Only the token is validated; a null mode is not rejected here.
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
	}

	@Override
	public void onRequestSuccess(String content) {
		// Parsing happens only when a listener is set. The new id comes from the mode_id field of
		// the ModeId bean.
		if(listener!=null){
			ModeId modeId = FastJsonTools.createJsonBean(content, ModeId.class);
			listener.onModeCreateSuccess(modeId.getMode_id());
		}
	}

	public interface onModeCreateRequestListener extends BridaTecBaseResponseListener{
		void onModeCreateSuccess(int modId);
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
	 * No files accompany the mode.
	 */
	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}
}
