/*
 * Helpers that create and delete server-side rules. Creation first sends a mode named
 * "anonymity_mode" holding one alert. Once the server returns the mode id, it sends a linkage
 * whose condition refers to one app, endpoint and data point and which fires that mode. Two static
 * calls delete a list of linkages or a list of modes in one request each. Every request uses the
 * user token that AccountSP gives for the supplied Context. No outcome is returned or passed back
 * to the caller: creation only prints start messages, and the delete calls at most write debug
 * logs.
 */
package com.bridatec.vaneye2.utils;

import android.content.Context;
import android.util.Log;

import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.domain.mode.ModeId;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageCreateRequest;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.ModeCreateRequest;
import com.bridatec.usersdk.request.ModeListDeleteRequest;
import com.bridatec.vaneye2.sp.AccountSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * There are no fields, so one instance can start any number of creations, each with its own
 * arguments captured in its callbacks.
 */
public class AnonymityLinkageUtils {

	/**
	 * 隐私模式创建联动
	 */

	public void createAnonymityLinkage(String appId, String epId, int dpId,
			final String alertMsg, Map<String, Object> datamap, String method,
			String conditionDesc, final Context context) {
		/*
		 * 创建alert mode数据
		 */
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		// This alert carries only alertMsg, with no extras attached.
		ModeAlert alert = new com.bridatec.usersdk.domain.mode.ModeAlert(2,
				alertMsg);
		alerts.add(alert);
		Mode mode = new Mode("anonymity_mode", null, null, alerts);

		/*
		 * 创建mode报告mode id
		 */
		new ModeCreateRequest()
				.setUserToken(AccountSP.getInstance(context).getToken())
				.setMode(mode)
				.setOnModeCreateRequestListener(
						new ModeCreateRequest.onModeCreateRequestListener() {
							@Override
							public void onRequestStart() {
								System.out
										.println("ModeCreateRequest start ++++++++++++");
							}

							// A failure here ends the chain quietly, because nothing is called and
							// no linkage request follows.
							@Override
							public void onRequestFailed(String code, String msg) {
							}

							@Override
							public void onRequestException(ApiException e) {
							}

							// The linkage request is sent only from this callback, so it always
							// carries a mode id the server has just issued.
							@Override
							public void onModeCreateSuccess(int modeId) {
								/*
								 * 创建联动 紧接着报告mode的id到联动
								 */
								createAnonymityLinkage(appId, epId, dpId,
										modeId, datamap, method,
										conditionDesc, context);
							}
						}).build();
	}

	/**
	 * Puts the condition arguments in order, watched element first and data map second, and wraps
	 * them with method and conditionDesc into a single condition. The linkage points at modeId and
	 * is then sent. Unlike the mode step, the context is needed here only for the token.
	 */
	private void createAnonymityLinkage(String appId, String epId, int dpId,
			final int modeId, Map<String, Object> datamap, String method,
			String conditionDesc, final Context context) {
		/*
		 * 创建联动condition的值为data 构造condition的args
		 */
		List<LinkageCondition> conditionList = new ArrayList<LinkageCondition>();

		LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(
				datamap);
		LinkageConditionElement element = new LinkageConditionElement(appId,
				epId, dpId);
		LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(
				element);
		List<Object> ConditionArgs = new ArrayList<Object>();
		ConditionArgs.add(self);
		ConditionArgs.add(data);

		LinkageCondition condition = new LinkageCondition(method,
				conditionDesc, ConditionArgs);
		conditionList.add(condition);
		LinkageSummaryMode mode1 = new LinkageSummaryMode(modeId, null);
		List<LinkageSummaryMode> modes = new ArrayList<LinkageSummaryMode>();
		modes.add(mode1);
		// The description is built from the endpoint and data point. Endpoint "e7" and data point
		// 5 give "anonymity_linkage:e7:5".
		Linkage linkage = new Linkage();
		/*
		 * 将设备和endpoint的信息存储到联动描述中
		 */
		linkage.setDesc("anonymity_linkage:" + epId + ":" + dpId);
		linkage.setCondition(conditionList);
		linkage.setModes(modes);

		/*
		 * 开始创建联动
		 */

		new LinkageCreateRequest()
				.setUserToken(AccountSP.getInstance(context).getToken())
				.setLinkage(linkage)
				.setOnLinkageCreateRequestListener(
						new LinkageCreateRequest.onLinkageCreateRequestListener() {
							@Override
							public void onRequestStart() {
								System.out
										.println("LinkageCreateRequest start ++++++++++++");
							}

							@Override
							public void onRequestFailed(String code, String msg) {
							}

							@Override
							public void onRequestException(ApiException e) {
							}

							@Override
							public void onLinkageCreateSuccess(int linkageId) {
								Map<String, Integer> map = new HashMap<String, Integer>();
								map.put("anonymity_linkage:" + epId + ":" + dpId,
										linkageId);

								LinkageSummaryMode mode = new LinkageSummaryMode(
										modeId, null);
								List<LinkageSummaryMode> modes = new ArrayList<LinkageSummaryMode>();
								modes.add(mode);

								LinkageSummary ls = new LinkageSummary();
								ls.setModes(modes);

								List<LinkageSummary> listModeInfo = new ArrayList<LinkageSummary>();
								listModeInfo.add(ls);

								LinkageId id = new LinkageId();
								id.setRule_id(linkageId);

								Map<String, Integer> mapId = new HashMap<String, Integer>();
								mapId.put("anonymity_linkage:" + epId + ":" + dpId,
										ls.getRule_id());
							}
						}).build();
	}
	
	/**
	 * Sends idlist to the server in a single delete request with the user token. Start, failure
	 * and exception are written to the debug log, and success does nothing.
	 */
	public static void deleteAnonymityLinkage(Context context,List<LinkageId> idlist){
		new LinkageListDeleteRequest(AccountSP.getInstance(context)
				.getToken(), idlist,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {
					public void onLinkageListDeleteSuccess() {
					}
					
					public void onRequestException(ApiException e) {
						Log.d("log d", "log d onRequestException");
					}
					
					public void onRequestFailed(String code, String msg) {
						// Only the message is logged, and the failure code is not included.
						Log.d("log d", "onRequestFailed " + msg);
					}
					
					public void onRequestStart() {
						Log.d("log d", "onRequestStart");
					}
				}).build();
	}
	
	/**
	 * Sends modeIdList in a single mode delete request with the user token. Every callback is
	 * empty, so nothing records whether the deletion succeeded.
	 */
	public static void deleteAnonymityMode(Context context,List<ModeId> modeIdList){
		new ModeListDeleteRequest(AccountSP.getInstance(context).getToken(), modeIdList,
				new ModeListDeleteRequest.onModeListDeleteRequestListener(){
					@Override
					public void onRequestStart() {
						
					}
					@Override
					public void onRequestFailed(String code, String msg) {
						
					}
					
					@Override
					public void onRequestException(ApiException e) {
						
					}
					
					@Override
					public void onModeListDeleteSuccess() {
						
					}
					
				}).build();
	}
}
