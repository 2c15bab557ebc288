/*
 * Creates a server-side rule in two chained requests. The first is a mode named "anonymity_mode"
 * holding one alert. The second is a linkage whose condition refers to one app, endpoint and data
 * point and which fires that mode. Every failure or exception from either request calls
 * onAnonymityFailedComplete on the listener given at construction, and a created linkage calls
 * onAnonymitySuccessChangeComplete. On success the linkage id is also recorded in the LinkageData
 * singleton, keyed by a string built from the endpoint id and data point id. Both requests use the
 * user token read from AccountSP through the stored Context.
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
import com.bridatec.usersdk.domain.mode.ModeExtras;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageCreateRequest;
import com.bridatec.usersdk.request.ModeCreateRequest;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.sp.AccountSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnonymityLinkageUtil {
	/**
	 * This is required to be non-null, because each request callback calls it without a check.
	 */
	protected OnAnonymityCreateOrDeleteListener mAnonymityCreateOrDeleteListener;

	/**
	 * Used only to fetch the user token from AccountSP for each request.
	 */
	private Context mContext;
	
	/**
	 * <p>
	 * 隐私模式事件回调接口
	 * </p>
	 * 
	 */
	public interface OnAnonymityCreateOrDeleteListener {
		/**
		 * 与后台同步失败时回调
		 */
		public void onAnonymityFailedComplete(String epId, String msg,
				String code);

		/**
		 * 修改设备联动成功修改或者创建结束
		 */

		public void onAnonymitySuccessChangeComplete(String epId, String result);

	}

	/*
	 * 
	 * 隐私模式联动的构造函数
	 */

	public AnonymityLinkageUtil(
			OnAnonymityCreateOrDeleteListener mAnonymityCreateOrDeleteListener,
			Context mContext) {
		super();
		this.mAnonymityCreateOrDeleteListener = mAnonymityCreateOrDeleteListener;
		this.mContext = mContext;
	}
	
	
	/**
	 * 隐私模式创建联动
	 */

	public void createAnonymityAlertModeLinkage(String appId, String epId,
			int dpId,  String alertMsg,
			Map<String, Object> datamap, String method,
			String conditionDesc, int epType) {
		/*
		 * 创建alert mode数据
		 */
		String extra = appId + "/" + epId + "/" + epType;
		// The alert extra joins app id, endpoint id and endpoint type with slashes. App "a1",
		// endpoint "e7" and type 3 give "a1/e7/3".
		ModeExtras modeExtras = new ModeExtras(extra);
		List<ModeAlert> alerts = new ArrayList<ModeAlert>();
		ModeAlert alert = new com.bridatec.usersdk.domain.mode.ModeAlert(2,
				alertMsg, modeExtras);
		alerts.add(alert);
		// The mode holds only this single alert, and its two middle fields are left null.
		Mode mode = new Mode("anonymity_mode", null, null, alerts);

		/*
		 * 创建mode报告mode id
		 */
		new ModeCreateRequest()
				.setUserToken(AccountSP.getInstance(mContext).getToken())
				.setMode(mode)
				.setOnModeCreateRequestListener(
						new ModeCreateRequest.onModeCreateRequestListener() {
							@Override
							public void onRequestStart() {
								System.out
										.println("ModeCreateRequest start ++++++++++++");
							}

							@Override
							public void onRequestFailed(String code, String msg) {
								mAnonymityCreateOrDeleteListener
										.onAnonymityFailedComplete(epId, msg,
												code);
							}

							@Override
							public void onRequestException(ApiException e) {
								// An exception passes its error code as both the message and the
								// code argument, so the listener gets no separate text in this
								// case.
								mAnonymityCreateOrDeleteListener
										.onAnonymityFailedComplete(epId,
												e.getErrorCode(),
												e.getErrorCode());
							}

							// The linkage step starts only here, after the server has returned the
							// mode id that the linkage must reference. If mode creation fails, no
							// linkage request is sent.
							@Override
							public void onModeCreateSuccess(int modeId) {
								/*
								 * 创建联动 紧接着报告mode的id到联动
								 */
								createAnonymityLinkage(appId, epId, dpId, modeId,
										datamap, method, conditionDesc);
							}
						}).build();
	}

	/**
	 * Builds one condition whose arguments come in a fixed order, the watched element first and
	 * the data map second, and wraps them with method and conditionDesc. It points the linkage at
	 * modeId with trigger mode "LT" and sends it.
	 */
	private void createAnonymityLinkage(String appId, String epId, int dpId,
			final int modeId, Map<String, Object> datamap, String method,
			String conditionDesc) {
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
		// The description doubles as the key used on success. Endpoint "e7" and data point 5 give
		// "anonymity_linkage:e7:5".
		Linkage linkage = new Linkage();
		/*
		 * 将设备和endpoint的信息存储到联动描述中
		 */
		linkage.setDesc("anonymity_linkage:" + epId + ":" + dpId);
		linkage.setCondition(conditionList);
		linkage.setModes(modes);
		linkage.setTrigger_mode("LT");
		/*
		 * 开始创建联动
		 */
		new LinkageCreateRequest()
				.setUserToken(AccountSP.getInstance(mContext).getToken())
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
								mAnonymityCreateOrDeleteListener
										.onAnonymityFailedComplete(epId, msg,
												code);
							}

							@Override
							public void onRequestException(ApiException e) {
								mAnonymityCreateOrDeleteListener
										.onAnonymityFailedComplete(epId,
												e.getErrorCode(),
												e.getErrorCode());
							}

							// The listener is told of success before LinkageData is changed, so a
							// listener that reads LinkageData at that moment sees its earlier
							// contents.
							@Override
							public void onLinkageCreateSuccess(int linkageId) {
								/*
								 * 联动创建成功，所执行的操作
								 */
								mAnonymityCreateOrDeleteListener
										.onAnonymitySuccessChangeComplete(epId,
												"success");
								System.out
										.println("LinkageCreateRequest Success ++++++++++++");
								/*
								 * 将所得到的联动的ID存入到内存中
								 */
								Iterator<?> it = LinkageData.getInstance()
										.getLinkageIdList().iterator();
								while (it.hasNext()) {
									// Each list entry is treated as a map, and an entry is dropped
									// when it holds this key, whatever else it contains.
									if (((Map<?, ?>) it.next()).containsKey("anonymity_linkage:" + epId + ":" + dpId)) {
										it.remove();
									}
								}
								// Earlier entries for this key were removed just before this, so
								// afterwards the key maps only to this linkage.
								Map<String, Integer> map = new HashMap<String, Integer>();
								map.put("anonymity_linkage:" + epId + ":" + dpId,
										linkageId);
								LinkageData.getInstance().getLinkageIdList()
										.add(map);

								LinkageSummaryMode mode = new LinkageSummaryMode(
										modeId, null);
								List<LinkageSummaryMode> modes = new ArrayList<LinkageSummaryMode>();
								modes.add(mode);

								LinkageSummary ls = new LinkageSummary();
								ls.setModes(modes);
								
								List<LinkageSummary> listModeInfo = new ArrayList<LinkageSummary>();
								listModeInfo.add(ls);
								// The value passed to setLinkageList is a new list holding one
								// summary that carries only this mode id.
								LinkageData.getInstance().setLinkageList(
										listModeInfo);

								LinkageId id = new LinkageId();
								id.setRule_id(linkageId);
								// The new linkage id is appended to the LinkageData id list, so
								// repeated creations add one entry each.
								LinkageData.getInstance().getIdlist().add(id);
								
								Map<String, Integer> mapId = new HashMap<String, Integer>();
								
								mapId.put("anonymity_linkage:" + epId + ":" + dpId,
										ls.getRule_id());
								LinkageData.getInstance().getLinkageIdList()
										.add(mapId);
								
							}
						}).build();
	}

	/**
	 * Logs the message at error level through android.util.Log. The identical method name does not
	 * clash, because Java keeps method and type names apart.
	 */
	public static void Log(String tag, String message){
    	Log.e(tag, message);
    }
}
