/*
 * Builds the call that updates one saved mode for a signed-in user, sent under "mode/mode_modify"
 * with the user token, the numeric mode id and the whole Mode serialized to JSON as text fields.
 * Values come from either constructor or the chained setters, each of which returns this. check()
 * covers the token and id, and getTextParams() assembles the fields. The request is also its own
 * post-request listener, so the server reply arrives in onRequestSuccess(), which parses it into a
 * ModeId and passes that id to the caller's listener.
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

/**
 * 用户修改场景请求
 */
public class ModeModifyRequest extends BaseRequest implements BridaTecPostRequestListener {
	private String userToken;
	private int modeId;
	private Mode mode;
	/**
	 * Callback for the caller; it reports the mode id that the server reply names, which need not
	 * be read from this request's own modeId field.
	 */
	public interface onModeModifyRequestListener extends
			BridaTecBaseResponseListener {
		/**
		 * 返回修改成功的场景ID
		 */
		public void  onModeModifySuccess(int modeId);
	}
	/**
	 * May stay null (default or three-argument constructor); then a successful reply is not even
	 * parsed.
	 */
	private onModeModifyRequestListener listener;
	
	public ModeModifyRequest() {
    }
    
    public ModeModifyRequest(String userToken,int modeId,Mode mode) {
    	this(userToken,modeId,mode,null);
    }
    
    public ModeModifyRequest(String userToken,int modeId,Mode mode,onModeModifyRequestListener listener) {
    	this.userToken = userToken;
    	this.modeId = modeId;
        this.mode = mode;
        this.listener = listener;
    }
    
    public String getUserToken() {
        return userToken;
    }
    
    public int getModeId() {
        return modeId;
    }
    
    public Mode getMode() {
        return mode;
    }
    
    public ModeModifyRequest setMode(Mode mode) {
		this.mode = mode;
		return this;
	}
    
    public ModeModifyRequest setModeId(int modeId){
    	this.modeId = modeId;
		return this;
    }
    
    public ModeModifyRequest setUserToken(String userToken){
    	this.userToken = userToken;
		return this;
    }
    
    public ModeModifyRequest setOnModeModifyRequestListener(onModeModifyRequestListener listener){
        this.listener = listener;
		return this;
    }

	@Override
	public String getApiMethodName() {
		return "mode/mode_modify";
	}

	@Override
	public Map<String, String> getTextParams() {
		// Keys are the server's field names; the Mode object is not split into fields but goes as
		// one JSON string under mode_content.
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		txtParams.put("mode_id", modeId);
		txtParams.put("mode_content",FastJsonTools.createJsonString(mode));

		// requestParams is added last, so by the Map.putAll contract any of its entries with the
		// same key replaces user_token, mode_id or mode_content set above.
		if(requestParams != null){
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
		RequestCheckUtils.checkNotEmpty(modeId, "modeId");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		// This call sends text fields only, so there is no file map.
		return null;
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		// Returning this makes the request receive its own reply in onRequestSuccess below.
		return this;
	}

	@Override
	public void onRequestSuccess(String content) {
		if(listener != null){
            // Parsing happens only when someone is listening; the id handed on is taken from the
            // reply, not from the modeId field.
            ModeId result = FastJsonTools.createJsonBean(content, ModeId.class);
			listener.onModeModifySuccess(result.getMode_id());
		}
	}

}
