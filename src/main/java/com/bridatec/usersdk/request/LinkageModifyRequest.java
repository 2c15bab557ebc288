/*
 * Sends an updated linkage to "rule/update_rule". The full Linkage is serialized to JSON as
 * "rule_content", next to the target id and the user token. The id can only be set through the
 * constructors, while the token, the linkage and the listener also have chained setters. On
 * success the reply is parsed for a rule id, which is passed to the listener as an int.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecPostRequestListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 修改联动
 * <br>
 */
public class LinkageModifyRequest extends BaseRequest implements BridaTecPostRequestListener{

	//用户标记
	private String userToken;
	//联动信息
	private Linkage linkage;
	/**
	 * Id of the linkage to update; with the no-argument constructor it stays 0.
	 */
	private int linkageId;
	//请求监听器
	private onLinkageModifyRequestListener listener;
	
	
	
	
	public String getUserToken() {
		return userToken;
	}


	public Linkage getLinkage() {
		return linkage;
	}


	public  LinkageModifyRequest setLinkage(Linkage linkage) {
		this.linkage = linkage;
		return this;
	}


	public  LinkageModifyRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
		
	}
	

     public  LinkageModifyRequest setOnLinkageModifyRequestListener(onLinkageModifyRequestListener listener){
    	 this.listener = listener;
    	 return this;
     }
     
     public LinkageModifyRequest(){
    	 
     }
     
     /**
      * The linkage is kept by reference and serialized only when getTextParams runs, so edits made
      * to it before then are what get sent.
      */
     public LinkageModifyRequest(String userToken,Linkage linkage,int linkageId){
    	 this(userToken,linkage,linkageId,null); 
     }
     public LinkageModifyRequest(String userToken, Linkage linkage, int linkageId,
			onLinkageModifyRequestListener listener) {
		this.userToken = userToken;
		this.linkage = linkage;
		this.linkageId = linkageId;
		this.listener = listener;
	}


	@Override
	public String getApiMethodName() {
		
		return "rule/update_rule";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		
		//填充必选请求参数
		txtParams.put("user_token", userToken);
		txtParams.put("rule_id", linkageId);
		// The whole Linkage becomes one JSON string field rather than separate form fields.
		txtParams.put("rule_content", FastJsonTools.createJsonString(linkage));
		
		//填充非必选值
		if(requestParams != null){
			// Extras from requestParams are merged last, so with ordinary map behaviour a
			// duplicate key there replaces the fixed value above.
			txtParams.putAll(requestParams);
		}
			
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
		RequestCheckUtils.checkNotEmpty(linkageId, "linkageId");
		
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		
		// Null means no file parts are sent with this post request.
		return null;
	}

	@Override
	public void onRequestSuccess(String result) {
		if(listener != null){
			// The body is read as a LinkageId and only its rule_id is passed on, so the listener
			// gets the id reported by the server rather than the linkageId field.
			listener.onLinkageModifySuccess(FastJsonTools.createJsonBean(result, LinkageId.class).getRule_id());	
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


    public interface onLinkageModifyRequestListener extends BridaTecBaseResponseListener{
        void onLinkageModifySuccess(int modifyedRuleId);
    }

}
