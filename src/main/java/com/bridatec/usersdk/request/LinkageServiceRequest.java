/*
 * Builds the request for a paged, filterable list of linkage services and turns its reply into a
 * LinkageServiceList. Callers set page, fields, sort and filter through the constructors or the
 * chained setters. check() enforces the one required value before sending, getTextParams()
 * supplies the form fields and getApiMethodName() supplies the endpoint. The reply comes back
 * through onRequestSuccess, which splits it with FastJsonTools and calls either the success method
 * or the failure method on the registered listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.VaneConstant;
import com.bridatec.usersdk.domain.linkage.LinkageServiceList;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 获取联动服务集合
 * @see LinkageServiceList
 */
public class LinkageServiceRequest extends BaseRequest implements BridaTecPostRequestListener{

	private String page;
	private String fields;
	private String sort;
	private String filter;
	
	
	/**
	 * Optional receiver of parsed results; while it is null, onRequestSuccess discards the reply.
	 */
	private onLinkageServiceRequestListener listener;

	
	public LinkageServiceRequest() {
		super();
	}
	
	
	/**
	 * Leaves the listener null; attach one later with setOnLinkageServiceRequestListener, or no
	 * result is delivered.
	 */
	public LinkageServiceRequest(String page, String fields, String sort, String filter) {
		this(page,fields,sort,filter,null);
	}
	
	public LinkageServiceRequest(String page, String fields, String sort, String filter,
			onLinkageServiceRequestListener listener) {
		super();
		this.page = page;
		this.fields = fields;
		this.sort = sort;
		this.filter = filter;
		this.listener = listener;
	}


	public String getPage() {
		return page;
	}

	public LinkageServiceRequest setPage(String page) {
		this.page = page;
		return this;
	}

	public String getFields() {
		return fields;
	}

	public LinkageServiceRequest setFields(String fields) {
		this.fields = fields;
		return this;
	}

	public String getSort() {
		return sort;
	}

	public LinkageServiceRequest setSort(String sort) {
		this.sort = sort;
		return this;
	}

	public String getFilter() {
		return filter;
	}

	public LinkageServiceRequest setFilter(String filter) {
		this.filter = filter;
		return this;
	}

	public LinkageServiceRequest setOnLinkageServiceRequestListener(onLinkageServiceRequestListener listener) {
		this.listener = listener;
		return this;
	}

	
	@Override
	public String getApiMethodName() {
		// The endpoint is the shared base URL from VaneConstant with the goods/list_goods path
		// appended.
		return new StringBuilder().append(VaneConstant.VMALL_BASE_URL).append("goods/list_goods").toString();
	}

	@Override
	public Map<String, String> getTextParams() {
		// The fixed keys go in first and requestParams from BaseRequest is merged after them, so
		// any extra parameters travel with the call.
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("page", page);
		txtParams.put("fields", fields);
		txtParams.put("sort", sort);
		txtParams.put("filter", filter);
		if(requestParams != null){
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		// Only page is mandatory; fields, sort and filter may stay null or empty.
		RequestCheckUtils.checkNotEmpty(page, "page");
	}
	
	@Override
	public Map<String, FileItem> getFileParams() {
		// This call uploads no files, and it signals that with null rather than an empty map, so
		// callers must handle null.
		return null;
	}

	@Override
	public void onRequestSuccess(String content) {
		if(listener != null){
			// The value at index 0 decides the branch: exactly the string "0" means success, and
			// anything else, including null, goes to onRequestFailed.
			String  code = FastJsonTools.get_code_or_msg_or_result(content, 0);
			if("0".equals(code)){
				// On success the value at index 2 is converted into a LinkageServiceList bean.
				listener.onLinkageServiceListSuccess(
						FastJsonTools.createJsonBean(
								FastJsonTools.get_code_or_msg_or_result(content,2),LinkageServiceList.class));
			}else{
				// A failure passes the values at indexes 0 and 1 through unchanged;
				// onRequestFailed is inherited from BridaTecBaseResponseListener.
				listener.onRequestFailed(
						FastJsonTools.get_code_or_msg_or_result(content,0), 
						FastJsonTools.get_code_or_msg_or_result(content,1));
			}
		}
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}
	
	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		// The request object serves as its own request listener, since it implements
		// onRequestSuccess.
		return this;
	}
	
	/**
	 * Only the success callback is declared here; onRequestFailed comes from the base listener
	 * interface.
	 */
	public interface onLinkageServiceRequestListener extends BridaTecBaseResponseListener{
		void onLinkageServiceListSuccess(LinkageServiceList linkageServiceList);
	}

}
