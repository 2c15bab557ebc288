/*
 * Carries the parameters for fetching a user's linkage order list and turns the server's reply
 * into a LinkageServiceMyOrdersList. Callers supply the token and page, optionally fields, sort
 * and filter, and attach a listener. check() requires only token and page. getTextParams()
 * flattens all five values plus any requestParams into the map sent to orders/list_orders.
 * onRequestSuccess() reads the reply's code, message and result parts: a code of "0" delivers the
 * parsed list to the listener, and any other code goes to onRequestFailed with the code and
 * message. The request acts as its own request listener, so the raw reply comes back to
 * onRequestSuccess.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceMyOrdersList;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 获取联动专属订单列表 
 * 接口功能:orders/list_orders
 */
public class LinkageServiceMyOrdersRequest extends BaseRequest implements
		BridaTecPostRequestListener {

	/**
	 * Receives the parsed result; while it is null, onRequestSuccess drops the reply without any
	 * callback.
	 */
	private onLinkageServiceMyOrdersRequestListener listener;
	private String user_token;
	private String page;
	private String fields;
	private String sort;
	private String filter;
	
	public LinkageServiceMyOrdersRequest() {
	}

	/**
	 * Builds a request with no listener. One must be attached with
	 * setOnLinkageServiceMyOrdersRequestListener before the response arrives, or the result is ignored.
	 */
	public LinkageServiceMyOrdersRequest(String user_token,String page,String fields,String sort,String filter) {
		this(user_token,page,fields,sort,filter,null);
	}

	/**
	 * Stores the values exactly as given; nothing is validated until check() runs.
	 */
	public LinkageServiceMyOrdersRequest(String user_token,String page,String fields,String sort,String filter,
			onLinkageServiceMyOrdersRequestListener listener) {
		this.user_token = user_token;
		this.page = page;
		this.fields = fields;
		this.sort = sort;
		this.filter = filter;
		this.listener = listener;
	}

	
	public String getUser_token() {
		return user_token;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}

	public String getPage() {
		return page;
	}

	/**
	 * This setter and those for fields, sort and filter return this so calls can be chained;
	 * setUser_token returns void and cannot be chained.
	 */
	public LinkageServiceMyOrdersRequest setPage(String page) {
		this.page = page;
		return this;
	}

	public String getFields() {
		return fields;
	}

	public LinkageServiceMyOrdersRequest setFields(String fields) {
		this.fields = fields;
		return this;
	}

	public String getSort() {
		return sort;
	}

	public LinkageServiceMyOrdersRequest setSort(String sort) {
		this.sort = sort;
		return this;
	}

	public String getFilter() {
		return filter;
	}

	public LinkageServiceMyOrdersRequest setFilter(String filter) {
		this.filter = filter;
		return this;
	}

	public LinkageServiceMyOrdersRequest setOnLinkageServiceMyOrdersRequestListener(
			onLinkageServiceMyOrdersRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return VaneConstant.VMALL_BASE_URL + "orders/list_orders";
	}

	@Override
	public Map<String, String> getTextParams() {
		// fields, sort and filter are put even when they were never set, so they may go in as
		// null; how null values are handled is up to BridaTecHashMap.
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", user_token);
		txtParams.put("page", page);
		txtParams.put("fields", fields);
		txtParams.put("sort", sort);
		txtParams.put("filter", filter);
		// requestParams is merged last, so an entry there with the same key, for example "page",
		// replaces the field's value.
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	

	@Override
	public void check() throws ApiRuleException {
		// Only token and page are mandatory; fields, sort and filter may stay empty.
		RequestCheckUtils.checkNotEmpty(user_token, "user_token");
		RequestCheckUtils.checkNotEmpty(page, "page");
	}
	@Override
	public Map<String, FileItem> getFileParams() {
		// No file upload belongs to this call, so there is no file map.
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		if(listener!=null){
			// In the three reads here, index 0 is the status code, 1 the message and 2 the result
			// payload; only the exact string "0" counts as success.
			if("0".equals(FastJsonTools.get_code_or_msg_or_result(content, 0))){
				// The result part is parsed straight into LinkageServiceMyOrdersList with no
				// unwrapping.
				listener.onLinkageServiceMyOrdersSuccess(FastJsonTools.createJsonBean(FastJsonTools.get_code_or_msg_or_result(content, 2), LinkageServiceMyOrdersList.class));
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
	 * 获取联动专属订单列表 
	 * 返回值
	 * 		LinkageServiceMyOrdersList
	 */
	public interface onLinkageServiceMyOrdersRequestListener extends BridaTecBaseResponseListener{
		public void onLinkageServiceMyOrdersSuccess(LinkageServiceMyOrdersList linkageServiceMyOrdersList);
	}



}
