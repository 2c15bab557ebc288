/*
 * Requests one linkage's detail by rule id and gathers into a set the endpoint ids of its
 * self-reporting conditions. A failed request or an exception calls the listener's onFailed. The
 * token is read once, in the constructor.
 */
package com.bridatec.vaneye2.activity.linkage.data;

import android.content.Context;

import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageDetailRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.sp.AccountSP;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LinkageParse {

	private static LinkageParse instance;
	/**
	 * Read only at construction and not reloaded afterwards.
	 */
	private String userToken;
	@SuppressWarnings("unused")
	private Context context;

	public interface OnLinkageDetailParseListener {
		void onResult();

		void onFailed();
	}

	/**
	 * Callbacks call this directly, so it must be set before requestLinkageDetail completes.
	 */
	private OnLinkageDetailParseListener listener;

	public LinkageParse(Context c) {
		context = c;
		userToken = AccountSP.getInstance(context).getToken();
	}

	public void setOnLinkageDetailParseListener(
			OnLinkageDetailParseListener l) {
		listener = l;
	}

	public LinkageParse getInstance(Context c) {
		if (instance == null) {
			instance = new LinkageParse(c);
		}
		return instance;
	}

	public void requestLinkageDetail(final int ruleId) {
		new LinkageDetailRequest(userToken, ruleId,
				new LinkageDetailRequest.onLinkageDetailRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String errorCode,
							String errorMessage) {
						listener.onFailed();
					}

					@Override
					public void onRequestException(ApiException e) {
						listener.onFailed();
					}

					@Override
					public void onLinkageDetailSuccess(Linkage linkage) {
						List<LinkageCondition> linkageConditionList = linkage
								.getCondition();
				
						// The set keeps each ep_id once, even when several conditions use the same
						// endpoint; conditions without a self argument add nothing.
						Set<String> epIds = new HashSet<String>();
						for (LinkageCondition linkageCondition : linkageConditionList) {
							LinkageConditionArgsTypeSelf self = getSelfData(linkageCondition);
							if (self != null) {
								epIds.add(self.getData().getEp_id());
							}
						}
						
						
						
					}
				}).build();
	}

	/**
	 * 获取条件里自己上报的数据
	 * @param linkageCondition
	 * @return
	 */
	private LinkageConditionArgsTypeSelf getSelfData(
			LinkageCondition linkageCondition) {
		// Uses the same rule as LinkageHelper.getSelfData: the first argument containing "self"
		// but not "selfdetect" is parsed, and the result is null when there is none.
		LinkageConditionArgsTypeSelf self = null;
		List<Object> argsList = linkageCondition.getArgs();
		for (Object object : argsList) {
			if (object.toString().contains("self")
					&& !object.toString().contains("selfdetect")) {//自己上报数据
				self = FastJsonTools.createJsonBean(object + "",
						LinkageConditionArgsTypeSelf.class);
				break;
			}
		}
		return self;
	}
}
