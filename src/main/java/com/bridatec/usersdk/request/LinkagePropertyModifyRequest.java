/*
 * Changes properties of several linkages in one call to "rule/rule_property_modify". The
 * LinkageProperty list is serialized into a single JSON string field, "rule_property", next to the
 * user token, and check requires both values. It is a post request with no file parts. A success
 * only notifies the listener, because the reply body is not read.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.linkage.LinkageProperty;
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
 * 修改联动属性
 * <br>
 */
public class LinkagePropertyModifyRequest extends BaseRequest implements BridaTecPostRequestListener{

	
	//用户标记
	private String userToken;
	//连动属性列表
	private List<LinkageProperty> linkagePropertyList;
	
	//请求监听器
	private onLinkagePropertyModifyRequestListener listener;
	
	
	
	
	public String getUserToken() {
		return userToken;
	}


	public List<LinkageProperty> getLinkagePropertyList() {
		return linkagePropertyList;
	}


	/**
	 * The list is stored by reference, and its contents are serialized only when getTextParams
	 * runs.
	 */
	public  LinkagePropertyModifyRequest setLinkagePropertyList(List<LinkageProperty> linkagePropertyList) {
		this.linkagePropertyList = linkagePropertyList;
		return this;
	}


	public  LinkagePropertyModifyRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}


     public  LinkagePropertyModifyRequest setOnLinkagePropertyModifyRequestListener(onLinkagePropertyModifyRequestListener listener){
    	 this.listener = listener;
    	 return this;
     }
     
     public LinkagePropertyModifyRequest(){
    	 
     }
     
     /**
      * The listener stays null, so success goes unreported unless one is attached with
      * setOnLinkagePropertyModifyRequestListener.
      */
     public LinkagePropertyModifyRequest(String userToken,List<LinkageProperty>linkagePropertyList){
    	 this(userToken,linkagePropertyList,null);
     }
     public LinkagePropertyModifyRequest(String userToken, List<LinkageProperty> linkagePropertyList,
			onLinkagePropertyModifyRequestListener listener) {
		this.userToken = userToken;
		this.linkagePropertyList = linkagePropertyList;
		this.listener = listener;
	}


	@Override
	public String getApiMethodName() {
		
		return "rule/rule_property_modify";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		
		//填充请求参数
		txtParams.put("user_token", userToken);
		// The list becomes one JSON string, not one form field per property.
		txtParams.put("rule_property", FastJsonTools.createJsonString(linkagePropertyList));
		
		//填充非必选值
		if(requestParams != null){
			// Entries from requestParams are added after the fixed fields, so with ordinary map
			// behaviour a duplicate "user_token" or "rule_property" there wins.
			txtParams.putAll(requestParams);
		}
			
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
		RequestCheckUtils.checkNotEmpty(linkagePropertyList, "linkagePropertyList");
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		
		// Null tells the sender there are no file uploads.
		return null;
	}

	@Override
	public void onRequestSuccess(String result) {
		if(listener != null){
			// No payload is passed on, and the result body is ignored.
			listener.onLinkagePropertyModifySuccess();	
		}
		
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		
		return this.listener;
	}
	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		
		return this;
	}



    public interface onLinkagePropertyModifyRequestListener extends BridaTecBaseResponseListener{
        void onLinkagePropertyModifySuccess();
    }

}
