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
 * @ClassName: LinkageCreateRequest
 * @Description: 创建联动
 */
public class LinkageCreateRequest extends BaseRequest implements BridaTecPostRequestListener{
	/**
	 * userToken		登陆用户标识
	 */
	private String userToken;
	/**
	 * source_type		平台类型
	 */
	private String source_type = "1";
	/**
	 * listener			创建联动请求结果监听器
	 */
	private onLinkageCreateRequestListener listener;
	/**
	 * linkage			联动信息
	 */
	private Linkage linkage;
	
	/**
	 * Net:构造方法
	 */
	public LinkageCreateRequest() {}

	/**
	 * Net:构造方法
	 * @param userToken 登陆用户标识
	 * @param linkage 联动信息
	 * @param listener 创建联动请求结果监听器
	 */
	public LinkageCreateRequest(String userToken,Linkage linkage,onLinkageCreateRequestListener listener) {
		// source_type keeps its field default "1" unless setSource_type is called.
		this.userToken = userToken;
		this.linkage = linkage;
		this.listener = listener;
	}
	
	/**
	 * Net:构造方法
	 * @param userToken 登陆用户标识
	 * @param linkage 联动信息
	 */
	public LinkageCreateRequest(String userToken,Linkage linkage) {
		this(userToken, linkage, null);
	}
	
	/**
	 * Net:获取 登陆用户标识
	 * @return String 登陆用户标识
	 */
	public String getUserToken() {
		return userToken;
	}

	/**
	 * Net:获取 联动信息
	 * @return Linkage 联动信息
	 */
	public Linkage getLinkage() {
		return linkage;
	}

	/**
	 * Net:设置 联动信息
	 * @param linkage 联动信息
	 * @return LinkageCreateRequest
	 */
	public LinkageCreateRequest setLinkage(Linkage linkage) {
		this.linkage = linkage;
		return this;
	}
	
	/**
	 * Net:设置 登陆用户标识
	 * @param userToken 登陆用户标识
	 * @return LinkageCreateRequest
	 */
	public LinkageCreateRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}
	
	/**
	 * Net:获取 平台类型 
	 * @return String 平台类型
	 */
	public String getSource_type() {
		return source_type;
	}

	/**
	 * Net:设置 平台类型 
	 * @param source_type 平台类型
	 * @return LinkageCreateRequest
	 */
	public LinkageCreateRequest setSource_type(String source_type) {
		this.source_type = source_type;
		return this;
	}
	
	/**
	 * Net:设置 创建联动请求结果监听器
	 * @param listener onLinkageCreateRequestListener
	 * @return LinkageCreateRequest
	 */
	public LinkageCreateRequest setOnLinkageCreateRequestListener(onLinkageCreateRequestListener listener){
		this.listener = listener;
		return this;
	}
	
	@Override
	public String getApiMethodName() {
		return "rule/build_rule";
	}

	@Override
	public void check() throws ApiRuleException {
		// linkage is not checked; a null linkage is still serialized and sent as rule_content.
		RequestCheckUtils.checkNotEmpty(userToken,"userToken");
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		txtParams.put("source_type", source_type);
		// The whole Linkage object becomes the JSON rule_content field.
		txtParams.put("rule_content",FastJsonTools.createJsonString(linkage));
		// Serializes the linkage a second time just to print it to standard output.
		System.out.println("rule_content ------- > " + FastJsonTools.createJsonString(linkage));
		// requestParams can override user_token, source_type or rule_content.
		if(requestParams != null)
			txtParams.putAll(requestParams);
		return txtParams;
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return null;
	}

	/**
	 * Net:请求成功，回调此方法
	 */
	public void onRequestSuccess(String content) {
		// The response is parsed as a LinkageId and only its rule id reaches the listener; parsing
		// runs only when a listener is set.
		if(listener != null)
			listener.onLinkageCreateSuccess(FastJsonTools.createJsonBean(content, LinkageId.class).getRule_id());
	}

	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}

	/**
	 * Success delivers the new rule's int id; failures arrive through the inherited callbacks.
	 */
	public interface onLinkageCreateRequestListener extends BridaTecBaseResponseListener{
		void onLinkageCreateSuccess(int ruleId);
	}
}
