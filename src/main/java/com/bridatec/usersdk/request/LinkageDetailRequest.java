/*
 * Builds the query for one linkage's details, identified by a user token and a numeric linkage id,
 * and turns the server's reply into a Linkage for the caller. Values arrive through the
 * constructors or the chained setters. check validates them, and getTextParams turns them into the
 * form fields sent to "rule/rule_query". The request object handles the raw response itself in
 * onRequestSuccess and passes the typed result to the nested listener interface.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

/**
 * 查询联动详情
 *<br>
 */
public class LinkageDetailRequest extends BaseRequest implements BridaTecBaseRequestListener{

	
	//用户标记
	private String userToken;
	//联动id
	private int linkageId;
	
	//请求监听器
	private onLinkageDetailRequestListener listener; 
	
	
	
	public String getUserToken() {
		return userToken;
	}

	public int getLinkageId() {
		return linkageId;
	}


	public  LinkageDetailRequest setLinkageId(int linkageId) {
		this.linkageId = linkageId;
		return this;
	}

	public  LinkageDetailRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}

    public  LinkageDetailRequest setOnLinkageDetailRequestListenerListener(onLinkageDetailRequestListener listener){
    	this.listener = listener;
    	return this;
    }
    
   
    public LinkageDetailRequest(){
    	
    }
    
    /**
     * Leaves the listener null. One can be attached later with the chained setter; without one,
     * onRequestSuccess parses nothing.
     */
    public LinkageDetailRequest(String userToken,int linkageId){
    	this(userToken,linkageId,null);
    }
    public LinkageDetailRequest(String userToken,int linkageId,onLinkageDetailRequestListener listener){
    	this.userToken = userToken;
    	this.linkageId = linkageId;
    	this.listener = listener;
    }
   

    @Override
	public String getApiMethodName() {
		
		return "rule/rule_query";
	}



	@Override
	public Map<String, String> getTextParams() {
		// Fixed fields go in first and any optional entries from requestParams follow, so with
		// ordinary map behaviour a clashing key in requestParams replaces the fixed value.
		BridaTecHashMap txtParams = new BridaTecHashMap();
		
		//填充请求参数
		txtParams.put("user_token", userToken);
		// The int id is handed to the map as is; how it becomes a string is left to
		// BridaTecHashMap.
		txtParams.put("rule_id", linkageId);
		
		//填充非必选值
		if(requestParams != null){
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
	public void onRequestSuccess(String result) {
		if(listener != null){
			// The whole response body is parsed as a single Linkage object; when no listener is
			// set the body is not parsed at all.
			listener.onLinkageDetailSuccess(FastJsonTools.createJsonBean(result, Linkage.class));
		}
		
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		
		// Returns null when no listener was supplied.
		return this.listener;
	}
	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		
		// Returns this object, so the raw success body is handled by onRequestSuccess, which
		// forwards the parsed result to the typed listener.
		return this;
	}


    public interface onLinkageDetailRequestListener extends BridaTecBaseResponseListener{
        void onLinkageDetailSuccess(Linkage linkage);
    }

}
