package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.AppId;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.List;
import java.util.Map;

/**
 * GatawayListDeleteRequest 批量删除网关
 * @className  GatawayListDeleteRequest
 */
public class GatawayListDeleteRequest extends BaseRequest implements BridaTecPostRequestListener{
	/**
	 * userToken       登陆用户标识
	 */
	private String userToken;
	/**
	 * appIdList       Gw编号数组
	 */
	private List<AppId> appIdList;
	/**
	 * Net:批量删除网关请求结果监听器
	 */
	private onGatawayListDeleteRequestListener listener;
	
	/**
	 * Net:构造方法
	 */
	public GatawayListDeleteRequest() {}
 
	/**
	 * Net:构造方法
	 * @param userToken 登陆用户标识
	 * @param appIdList Gw编号数组
	 */
	public GatawayListDeleteRequest(String userToken,List<AppId> appIdList) {
		// Chains to the full constructor with no listener, so success is silently dropped until
		// setOnGatawayListDeleteRequestListener is called.
		this(userToken, appIdList, null);
	}
	
	/**
	 * Net:构造方法
	 * @param userToken 登陆用户标识
	 * @param appIdList Gw编号数组
	 * @param listener 	批量删除网关请求结果监听
	 */
	public GatawayListDeleteRequest(String userToken,List<AppId> appIdList,onGatawayListDeleteRequestListener listener) {
		this.userToken = userToken;
		this.appIdList = appIdList;
		this.listener = listener;
	}

	/**
	 * Net:获取 用户令牌
	 * @return String 用户令牌
	 */
	public String getUserToken() {
		return userToken;
	}

	/**
	 * Net:获取 网关编号 数组
	 * @return List<AppId>
	 */
	public List<AppId> getAppIdList() {
		return appIdList;
	}

	/**
	 * Net:设置 网关编号 数组
	 * @param appIdList 网关编号 数组
	 * @return GatawayListDeleteRequest
	 */
	public GatawayListDeleteRequest setAppIdList(List<AppId> appIdList) {
		this.appIdList = appIdList;
		return this;
	}
	
	/**
	 * Net:设置 用户令牌
	 * @param userToken 用户令牌
	 * @return GatawayListDeleteRequest
	 */
	public GatawayListDeleteRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}
	
	/**
	 * Net:设置 批量删除网关请求结果监听器
	 * @param listener onGatawayListDeleteRequestListener
	 * @return GatawayListDeleteRequest
	 */
	public GatawayListDeleteRequest setOnGatawayListDeleteRequestListener(onGatawayListDeleteRequestListener listener){
		this.listener = listener;
		return this;
	}
	
	@Override
	public String getApiMethodName() {
		// Relative method path, unlike GatawayListThirdAddRequest which prefixes
		// VaneConstant.THIRD_DEVICE_BASE_URL.
		return "gw/del_gw_list";
	}

	@Override
	public void check() throws ApiRuleException {
		// Both fields must be non-empty before sending; check() rejects a missing token or a
		// missing gateway list.
		RequestCheckUtils.checkNotEmpty(userToken,"userToken");
		RequestCheckUtils.checkNotEmpty(appIdList,"appIdList");
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		// The whole AppId list travels as one JSON string under app_id_list, not as repeated form
		// fields.
		txtParams.put("app_id_list",FastJsonTools.createJsonString(appIdList));
		// Caller-supplied requestParams are merged last, so they overwrite user_token or
		// app_id_list if they reuse those keys.
		if(requestParams != null)
			txtParams.putAll(requestParams);
		return txtParams;
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		// Null means this POST carries no file parts.
		return null;
	}

	/**
	 * Net:请求成功，回调此方法
	 */
	public void onRequestSuccess(String content) {
		// The response body is ignored; the listener only learns that the delete succeeded.
		if(listener != null)
			listener.onGatawayListDeleteSuccess();
	}

	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	/**
	 * The request object is its own request listener, so the success callback runs on this
	 * instance.
	 */
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}

	/**
     * @ClassName: onGatawayListDeleteRequestListener
     * @Description: 批量删除网关请求结果监听器
     */
	public interface onGatawayListDeleteRequestListener extends BridaTecBaseResponseListener{
		/**
		 * Net :请求成功时回调此接口
		 */
		void onGatawayListDeleteSuccess();
	}
}
