/*
 * Fetches the detail of one linkage order from orders/order_detail by detail id and user token,
 * and check() requires both. On a "0" reply, onRequestSuccess takes the result part, unwraps its
 * nested order_detail field and parses that into LinkageServiceOrderDetail for the listener. Other
 * codes go to onRequestFailed with the code and message.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceOrderDetail;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取联动专属订单详情
 * 接口功能:orders/order_detail
 */

public class LinkageServiceOrderDetailRequest extends BaseRequest implements
		BridaTecPostRequestListener {


	private String detail_id;
	private String userToken;
	
	private onLinkageServiceOrderDetailRequestListener listener;
	
	public LinkageServiceOrderDetailRequest() {

	}

	/**
	 * The detail id comes first and the token second, the reverse of the other requests in this
	 * package.
	 */
	public LinkageServiceOrderDetailRequest(String detail_id,String userToken) {
		this(detail_id,userToken,null);
	}

	
	public LinkageServiceOrderDetailRequest(String detail_id,String userToken,
			onLinkageServiceOrderDetailRequestListener listener) {
		this.detail_id = detail_id;
		this.userToken = userToken;
		this.listener = listener;
	}
	
	public String getDetailId() {
		return detail_id;
	}

	public LinkageServiceOrderDetailRequest setDetailId(String detail_id) {
		this.detail_id = detail_id;
		return this;
	}
	public String getUserToken() {
		return userToken;
	}

	public LinkageServiceOrderDetailRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}

	public LinkageServiceOrderDetailRequest setOnLinkageServiceOrderDetailRequestListener(
			onLinkageServiceOrderDetailRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return VaneConstant.VMALL_BASE_URL + "orders/order_detail";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		// The token field is named userToken, but it is sent under the key user_token.
		txtParams.put("detail_id", detail_id);
		txtParams.put("user_token", userToken);
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// Both values must be non-empty, or ApiRuleException is thrown.
		RequestCheckUtils.checkNotEmpty(detail_id, "detail_id");
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
	}
	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		if(listener!=null){
			if("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))){
				// The result is expected to be an object that wraps the detail, for example
				// {"order_detail":{...}}.
				String orderDetailString = FastJsonTools.get_code_or_msg_or_result(content, 2);
				// If the result is not JSON or lacks order_detail, the exception is only printed
				// and the unchanged result string is parsed instead, so the listener is still
				// called.
				try {
					JSONObject mainJsonObject = new JSONObject(orderDetailString);
					orderDetailString = mainJsonObject.getString("order_detail");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				listener.onLinkageServiceServiceOrderDetailSuccess(FastJsonTools.createJsonBean(orderDetailString, LinkageServiceOrderDetail.class));
			}else{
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
	 * 获取联动专属订单详情
	 * 返回值
	 * LinkageServiceOrderDetail
	 */
	public interface onLinkageServiceOrderDetailRequestListener extends BridaTecBaseResponseListener{
		public void onLinkageServiceServiceOrderDetailSuccess(LinkageServiceOrderDetail orderDetail);
	}




}
