/*
 * Builds the gateway-list query sent to "gw/search_gw". The request carries only the user token,
 * which check() tests and getTextParams() sends as user_token. When the call succeeds, the
 * response body is parsed as a JSON array of Gataway and handed to the optional listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.List;
import java.util.Map;

/** 
 * GatawayListRequest 获取网关列表
 */
public class GatawayListRequest extends BaseRequest implements BridaTecBaseRequestListener{
	/**
	 * userToken       登陆用户标识
	 */
	private String userToken;
	/**
	 * listener        获取网关列表请求结果监听器
	 */
	private onGataWayListRequestListener listener;

	/**
	 * Net:构造方法
	 */
	public GatawayListRequest() {}
	
	/**
	 * Net:构造方法
	 * @param userToken 登陆用户标识
	 */
	public GatawayListRequest(String userToken) {
		// Delegates with a null listener, so the request can still run, but onRequestSuccess
		// discards the result unless a listener is set later.
		this(userToken, null);
	}
	
	/**
	 * Net:构造方法
	 * @param userToken 登陆用户标识
	 * @param listener 获取网关列表请求结果监听器
	 */
	public GatawayListRequest(String userToken,onGataWayListRequestListener listener) {
		this.userToken = userToken;
		this.listener = listener;
	}

	/**
	 * Net:获取用户标识
	 * @return String 用户标识
	 */
	public String getUserToken() {
		return userToken;
	}

	/**
	 * Net:设置用户标识
	 * @param userToken 用户标识
	 * @return GatawayListRequest
	 */
	public GatawayListRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}

	/**
	 * Net:设置 获取网关列表请求结果监听器
	 * @param listener GatawayListRequest
	 * @return GatawayListRequest
	 */
	public GatawayListRequest setOnGataWayListRequestListener(onGataWayListRequestListener listener){
		// Returns this so the listener can be attached in a chain after construction; whichever
		// listener is set when the success callback runs is the one called.
		this.listener = listener;
		return this;
	}
	
	@Override
	public String getApiMethodName() {
		return "gw/search_gw";
	}

	@Override
	public void check() throws ApiRuleException {
		// The token is the only field checked; RequestCheckUtils decides what counts as empty.
		RequestCheckUtils.checkNotEmpty(userToken,"userToken");
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		// Inherited requestParams, when present, are merged after user_token, so their keys are
		// put last.
		if(requestParams != null)
			txtParams.putAll(requestParams);
		return txtParams;
	}
	
	/**
	 * Net:请求成功，回调此方法
	 */
	public void onRequestSuccess(String content) {
		// The body is parsed only when a listener is set; FastJsonTools turns the JSON array into
		// a List<Gataway> before the callback.
		if(listener != null)
			listener.onGataWayListSuccess(FastJsonTools.createJsonToListBean(content, Gataway.class));
	}

	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	/**
	 * The request object is its own request listener, so the raw content arrives in
	 * onRequestSuccess above before being passed on in typed form.
	 */
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}

	/**
     * @ClassName: onGataWayListRequestListener
     * @Description: 获取网关列表请求结果监听器
     */
	public interface onGataWayListRequestListener extends BridaTecBaseResponseListener{
		/**
		 * Net :请求成功时回调此接口
		 * @param gataWayList List<GataWay> 网关列表
		 */
		void onGataWayListSuccess(List<Gataway> gataWayList);
	}
}
