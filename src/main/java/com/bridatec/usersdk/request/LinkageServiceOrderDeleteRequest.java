/*
 * Builds an authenticated POST call that deletes service orders for a user. The constructors or
 * setters fill userToken and orders, check() rejects either when empty, and getTextParams() sends
 * them as user_token and orders to the delete_orders endpoint. onRequestSuccess() reads the
 * response code and routes the outcome to the caller's optional listener. The request object also
 * acts as its own request listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class LinkageServiceOrderDeleteRequest extends BaseRequest implements BridaTecPostRequestListener {

	private String userToken;
	private String orders;
	private onLinkageServiceOrderDeleteRequestListener listener;

	public LinkageServiceOrderDeleteRequest() {

	}

	/**
	 * 如果需要回调接口 应该实现{@link LinkageServiceOrderDeleteRequest.onLinkageServiceOrderDeleteRequestListener}
	 * @param orders 服务语句
	 */
	public LinkageServiceOrderDeleteRequest(String userToken,String orders) {
		// Delegates with a null listener, so a response is parsed but nobody is told unless
		// setListener is called later.
		this(userToken,orders, null);
	}

	/**
	 * @param orders 服务语句
	 * @param requestListener 回调监听器
	 */
	public LinkageServiceOrderDeleteRequest(String userToken,String orders, onLinkageServiceOrderDeleteRequestListener requestListener) {

		this.orders = orders;
		this.listener = requestListener;
		this.userToken=userToken;
	}

	public String getOrders() {
		return orders;
	}

	public void setOrders(String orders) {
		this.orders = orders;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public LinkageServiceOrderDeleteRequest setListener(onLinkageServiceOrderDeleteRequestListener listener) {
		this.listener = listener;
		// Returns this instance so the call can be chained, as in new
		// LinkageServiceOrderDeleteRequest(token, orders).setListener(l).
		return LinkageServiceOrderDeleteRequest.this;
	}

	@Override
	public String getApiMethodName() {
		return VaneConstant.VMALL_BASE_URL + "orders/delete_orders";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", this.userToken);
		txtParams.put("orders", this.orders);

		// Extra parameters are merged last, so a key such as orders in requestParams replaces the
		// value set above.
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// Rejects an empty token or orders string with ApiRuleException, passing the field name
		// for the message.
		RequestCheckUtils.checkNotEmpty(getUserToken(),"userToken");
		RequestCheckUtils.checkNotEmpty(getOrders(),"orders");
	}


	@Override
	public Map<String, FileItem> getFileParams() {
		// No file parts: the delete call carries only text parameters.
		return null;

	}

	@Override
	public void onRequestSuccess(String result) {
		// Without a listener the response is ignored. Index 0 of the parsed response is the code
		// and index 1 the message. Only the code "0" counts as success; any other value goes to
		// onRequestFailed with that code and message.
		if (null != listener) {
			String code=FastJsonTools.get_code_or_msg_or_result(result,0);
			if ("0".equals(code)) {
				listener.onLinkageServiceOrderDeleteSuccess();
			} else {
				listener.onRequestFailed(FastJsonTools.get_code_or_msg_or_result(result,0), FastJsonTools.get_code_or_msg_or_result(result,1));
			}
		}
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return this.listener;
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		// Returns itself, so the raw result comes back to onRequestSuccess above, which then
		// notifies the caller's listener.
		return this;
	}

	/**
	 * 类描述: 删除服务指令的回调接口
	 */
	public interface onLinkageServiceOrderDeleteRequestListener extends BridaTecBaseResponseListener{

		/**
		 * 返回成功
		 *
		 */
		void onLinkageServiceOrderDeleteSuccess();

	}



}
