/*
 * Fetches the user's linkage rules in two stages. "rule/rule_list" returns summaries, and
 * onRequestSuccess then starts one LinkageDetailRequest per summary to load each rule's Linkage.
 * Each successful detail is merged with its summary's rule id and property into a LinkageDetail.
 * The anonymous callbacks share three lists captured from onRequestSuccess: the collected details,
 * the rule ids already answered and a one-element success flag. The result goes out once the
 * answered count equals the summary count, or at once as an empty list when there are no
 * summaries.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageDetail;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: LinkageDetailListRequest
 * @Description: 查询联动列表
 */
public class LinkageDetailListRequest extends BaseRequest implements BridaTecBaseRequestListener{
	/**
	 * userToken		登陆用户标识
	 */
	private String userToken;
	
	private onLinkageDetailListRequestListener listener;
	
	/**
	 * Net:构造方法
	 */
	public LinkageDetailListRequest() {}

	/**
	 * Net:构造方法
	 * @param userToken 登陆用户标识
	 */
	public LinkageDetailListRequest(String userToken) {
		this(userToken, null);
	}
	
	/**
	 * Net:构造方法
	 * @param userToken 登陆用户标识
	 * @param listener 查询联动列表请求结果监听器
	 */
	public LinkageDetailListRequest(String userToken,onLinkageDetailListRequestListener listener) {
		this.userToken = userToken;
		this.listener = listener;
	}
	
	/**
	 * Net:获取 登陆用户标识
	 * @return String 登陆用户标识
	 */
	public String getUserToken() {
		return userToken;
	}
	
	/**
	 * Net:设置 登陆用户标识
	 * @param userToken 登陆用户标识
	 * @return LinkageDetailListRequest
	 */
	public LinkageDetailListRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}

	/**
	 * Net:设置 查询联动列表请求结果监听器
	 * @param listener onLinkageListRequestListener
	 * @return LinkageDetailListRequest
	 */
	public LinkageDetailListRequest setOnLinkageDetailListRequestListener(onLinkageDetailListRequestListener listener){
		this.listener = listener;
		return this;
	}
	
	@Override
	public String getApiMethodName() {
		return "rule/rule_list";
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(userToken,"userToken");
	}
	
	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		if(requestParams != null)
			txtParams.putAll(requestParams);
		return txtParams;
	}
	
	/**
	 * Net:请求成功，回调此方法
	 */
	public void onRequestSuccess(String content) {
		// Each summary supplies the rule id to query and the property copied into the result.
		final List<LinkageSummary> linkageSummaryList = FastJsonTools.createJsonToListBean(content,LinkageSummary.class);
		final List<LinkageDetail> linkageDetailList = new ArrayList<LinkageDetail>();
		if(linkageSummaryList.size() > 0){
			// Holds the rule ids whose detail request has ended, in any way; its size, not its
			// content, shows when every reply is in.
			final List<Integer> linkageQueryedList = new ArrayList<Integer>();
			// A one-element list works as a mutable boolean the anonymous callbacks can change,
			// since captured locals must be final; it becomes true after the first successful
			// detail.
			final List<Boolean> successFlag = new ArrayList<Boolean>();
			successFlag.clear();
			successFlag.add(false);
			// linkageDetailList is filled in the order replies arrive, which need not match the
			// summary order.
			for(int i = 0;i < linkageSummaryList.size();i++){
				final LinkageSummary linkageSummary = linkageSummaryList.get(i);
				/**
				 * 根据rule id 查询rule details
				 */
				new LinkageDetailRequest(userToken, linkageSummary.getRule_id(),new LinkageDetailRequest.onLinkageDetailRequestListener() {
					@Override
					public void onRequestStart() {}
					@Override
					public void onRequestException(ApiException e) {
						// A failed request still counts as answered, so one bad rule cannot stop
						// completion; the count grows even with no listener.
						linkageQueryedList.add(linkageSummary.getRule_id());
						if(listener != null){
							listener.onRequestException(e);
							// Delivers only if an earlier reply succeeded: with 3 summaries where
							// rules 1 and 2 succeed and rule 3 fails last, the count reaches 3
							// here and the two details are sent. If all fail, only the failure
							// callbacks reach the listener.
							if(successFlag.get(0) && linkageQueryedList.size() == linkageSummaryList.size())
								listener.onLinkageDetailListSuccess(linkageDetailList);
						}
					}
					@Override
					public void onRequestFailed(String code, String msg) {
						// Same counting as for exceptions, with the server's code and message
						// forwarded first.
						linkageQueryedList.add(linkageSummary.getRule_id());
						if(listener != null){
							listener.onRequestFailed(code, msg);
							if(successFlag.get(0) && linkageQueryedList.size() == linkageSummaryList.size())
								listener.onLinkageDetailListSuccess(linkageDetailList);
						}
					}
					@Override
					public void onLinkageDetailSuccess(Linkage linkage) {
						// Counted before the completion test below, so whichever reply arrives
						// last sees the full count.
						linkageQueryedList.add(linkageSummary.getRule_id());
						successFlag.clear();
						successFlag.add(true);
						LinkageDetail linkageDetail = new LinkageDetail();
						linkageDetail.setRule_id(linkageSummary.getRule_id());
						linkageDetail.setProperty(linkageSummary.getProperty());
						linkageDetail.setLinkage(linkage);
						linkageDetailList.add(linkageDetail);
						// No successFlag test is needed here, since this reply is itself a
						// success.
						if(listener != null && linkageQueryedList.size() == linkageSummaryList.size()){
							listener.onLinkageDetailListSuccess(linkageDetailList);
						}
					}
				}).build();
			}
		}else{
			// With no summaries no detail request starts, so the empty list is delivered directly.
			if(listener != null)
				listener.onLinkageDetailListSuccess(linkageDetailList);
		}
	}

	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}

	public interface onLinkageDetailListRequestListener extends BridaTecBaseResponseListener{
		void onLinkageDetailListSuccess(List<LinkageDetail> linkageDetailList);
	}
}
