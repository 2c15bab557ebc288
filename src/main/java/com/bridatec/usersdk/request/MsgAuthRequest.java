/*
 * Asks the server, via "user/get_mobile_checknum", to text a verification code to one mobile
 * number. The number is the only field it sends besides any requestParams, and check() requires it
 * to be non-empty. The request serves as its own request listener and reports success to the
 * caller's listener without reading anything from the reply body.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 向手机发送验证码请求
 */
public class MsgAuthRequest extends BaseRequest implements BridaTecBaseRequestListener{
	private String phoneNum;
	public interface onMsgAuthRequestListener extends
			BridaTecBaseResponseListener {
		/**
		 * 向手机发送验证码成功
		 */
		public void onMsgAuthSuccess();
	}
	/**
	 * Null when the one-argument or default constructor is used; success is then dropped silently.
	 */
	private onMsgAuthRequestListener listener;
	
	public MsgAuthRequest() {
    	
    }
    
    public MsgAuthRequest(String phoneNum) {
    	this(phoneNum,null);
    }
    
    public MsgAuthRequest(String phoneNum,onMsgAuthRequestListener  listener) {
        this.phoneNum = phoneNum;
        this.listener = listener;
    }
    
    public String getPhoneNum() {
        return phoneNum;
    }
    
    public MsgAuthRequest setPhoneNum(String phoneNum) {
 		this.phoneNum = phoneNum;
 		return this;
 	}

    
    public MsgAuthRequest setonMsgAuthRequestListener(onMsgAuthRequestListener  listener){
        this.listener = listener;
		return this;
    }

	@Override
	public String getApiMethodName() {
		return "user/get_mobile_checknum";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_mobile_num", phoneNum);
		// Extra requestParams go in after user_mobile_num, so an entry with that key would replace
		// the number set above.
		if(requestParams != null){
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(phoneNum, "phoneNum");
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}

	@Override
	public void onRequestSuccess(String content) {
		// The reply content is ignored; success carries no data.
		if(listener != null){
			listener.onMsgAuthSuccess();
		}
	}


}
