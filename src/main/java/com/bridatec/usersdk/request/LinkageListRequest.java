/*
 * Fetches the list of linkage summaries for a user token from "rule/rule_list", filtered by a
 * creation source. The source type defaults to the user-created value and can be changed with
 * setSourceType, and both values are sent as form fields. On success the raw body is normalised
 * with a key rename and parsed into a list of LinkageSummary objects for the listener.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.List;
import java.util.Map;

/**
 * 联动列表查询
 * <br>
 */
public class LinkageListRequest extends BaseRequest implements BridaTecBaseRequestListener{

    /**
     * Values for sourceType, sent as the "source_type" field.
     */
    public static final int CREATE_BY_APP = 1;
    public static final int CREATE_BY_USER = 2;
    public static final int CREATE_BY_VMALL = 3;

	//用户标记
	private String userToken;
	/**
	 * Defaults to CREATE_BY_USER, so a request that never calls setSourceType sends source type 2.
	 */
	private int sourceType = CREATE_BY_USER;

	//请求监听器
	private onLinkageListRequestListener listener;
	
	
	
	
	public String getUserToken() {
		return userToken;
	}

    public LinkageListRequest setUserToken(String userToken){
    	this.userToken = userToken;
    	return this;
    }


    public  LinkageListRequest setOnLinkageListRequestListener(onLinkageListRequestListener listener){
    	this.listener = listener;
    	return this;
    }
    
    
   public LinkageListRequest(){
	   
   }
   public LinkageListRequest(String userToken){
	   this(userToken, null);
   }
   public LinkageListRequest(String userToken,onLinkageListRequestListener listener){
	   this.userToken = userToken;
	   this.listener = listener;
   }

	@Override
	public String getApiMethodName() {

		return "rule/rule_list";
	}


    /**
     * Any int is accepted; nothing here limits it to the three constants above.
     */
    public LinkageListRequest setSourceType(int sourceType){
        this.sourceType = sourceType;
        return this;
    }

	@Override
	public Map<String, String> getTextParams() {
		
		BridaTecHashMap txtParams = new BridaTecHashMap();
		
		//填充请求参数
		txtParams.put("user_token", userToken);

        // The int source type is placed in the map directly and converted by BridaTecHashMap.
        txtParams.put("source_type", sourceType);
			
		//填充非必选值
		if(requestParams != null){
			txtParams.putAll(requestParams);
		}
			
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
	  	
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
	}

	@Override
	public void onRequestSuccess(String result) {
		// The body is rewritten before parsing so the key reads mode_id. replaceAll changes every
		// occurrence in the text, values included, so {"modeid":3} becomes {"mode_id":3}. The
		// rewrite runs even when no listener is set.
		if(result.contains("modeid")){
            result = result.replaceAll("modeid","mode_id");
        }
		if(listener != null){
			// The rewritten body is parsed as a JSON list of LinkageSummary objects.
			listener.onLinkageListSuccess(FastJsonTools.createJsonToListBean(result,LinkageSummary.class));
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

    public interface onLinkageListRequestListener extends BridaTecBaseResponseListener{
        void onLinkageListSuccess(List<LinkageSummary> linkageSummaryList);
    }

}
