/*
 * Asks the server at "rule/del_rule_list" to delete several linkages at once for a user token. The
 * ids are held as a list of LinkageId objects and sent as one JSON string field, not as repeated
 * fields. check requires both the token and the list before getTextParams builds the form. As a
 * post request it reports no file parts, and a success only signals the listener because the
 * response body is not read.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.FileItem;
import com.bridatec.usersdk.domain.linkage.LinkageId;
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
 * 联动列表删除
 * <br>
 */
public class LinkageListDeleteRequest extends BaseRequest implements BridaTecPostRequestListener{

	//用户标记
	private String userToken;
	//联动列表
	private List<LinkageId> linkageIdList;
	
	//请求监听器
	private onLinkageListDeleteRequestListener  listener;
	
	
	
	
	public String getUserToken() {
		return userToken;
	}


	public List<LinkageId> getLinkageIdList() {
		return linkageIdList;
	}


	/**
	 * The list is kept by reference, so changes the caller makes to it before the parameters are
	 * built show up in the serialized ids.
	 */
	public  LinkageListDeleteRequest setLinkageIdList(List<LinkageId> linkageIdList) {
		this.linkageIdList = linkageIdList;
		return this;
	}


	public  LinkageListDeleteRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
		
	}


     public  LinkageListDeleteRequest setOnLinkageListDeleteRequestListener(onLinkageListDeleteRequestListener listener){
    	 this.listener = listener;
    	 return this;
     }
     
     
     public LinkageListDeleteRequest(){
    	 
     }
     
     public LinkageListDeleteRequest(String userToken,List<LinkageId> linkageIdList){
    	 this(userToken,linkageIdList,null);
     }
     public LinkageListDeleteRequest(String userToken,List<LinkageId> linkageIdList,onLinkageListDeleteRequestListener listener){
    	 this.userToken = userToken;
    	 this.linkageIdList = linkageIdList;
    	 this.listener = listener;
     }

	@Override
	public String getApiMethodName() {

		return "rule/del_rule_list";
	}

	@Override
	public Map<String, String> getTextParams() {
		
BridaTecHashMap txtParams = new BridaTecHashMap();
		
		//填充必选请求参数
		txtParams.put("user_token", userToken);
		// The whole list is serialized into a single JSON string under "rule_list" at the moment
		// the parameters are built.
		txtParams.put("rule_list", FastJsonTools.createJsonString(linkageIdList));
		//填充非必选值
		if(requestParams != null){
			// Optional extras are merged after the required keys, so with ordinary map behaviour a
			// duplicate "user_token" or "rule_list" here wins.
			txtParams.putAll(requestParams);
		}
			
		return txtParams;
		
	}

	@Override
	public void check() throws ApiRuleException {
		
	   RequestCheckUtils.checkNotEmpty(userToken, "userToken");	
	   RequestCheckUtils.checkNotEmpty(linkageIdList, "linkageIdList");
		
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		
		// Null means the request carries no file uploads.
		return null;
	}

	@Override
	public void onRequestSuccess(String result) {
		if(listener != null){
			// The callback takes no arguments, and the body in result is ignored.
			listener.onLinkageListDeleteSuccess();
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


    /**
     * Only the success case is declared here; failures use the onRequestFailed callback inherited
     * from BridaTecBaseResponseListener.
     */
    public interface onLinkageListDeleteRequestListener extends BridaTecBaseResponseListener{
        void onLinkageListDeleteSuccess();
    }

}
