/*
 * Builds, sends and deletes linkages and modes through the user SDK requests, and reports each
 * outcome to the one registered OnLinkageChangedListener. Creating a linkage takes two steps. A
 * Mode holding the actions and alerts goes to a ModeCreateRequest, and only that request's success
 * callback builds the Linkage that points at the new mode id and hands it to createLinkage. A
 * failure at either step calls onLinkageChangedFailed. The shared instance keeps the first
 * Context, while getInstance reloads the token from AccountSP on every call. The trigger mode is
 * "LT" when a self-reporting shock sensor condition comes before any timer condition or any
 * condition without a self argument, and "ET" otherwise.
 */
package com.bridatec.vaneye2.activity.linkage.data;

import android.content.Context;

import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAction;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.domain.mode.ModeExtras;
import com.bridatec.usersdk.domain.mode.ModeId;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageCreateRequest;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.ModeCreateRequest;
import com.bridatec.usersdk.request.ModeListDeleteRequest;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinkageHelper {

	/**
	 * Created lazily by getInstance and reused by every later call.
	 */
	private static LinkageHelper instance;
	/**
	 * Set from AccountSP by getInstance; each request reads this field, and createMode's success
	 * callback reads it at the time the callback runs.
	 */
	private String userToken;
	private Context mContext;
	/**
	 * Every Mode built here uses this as its name, and anonymity linkage names start with it.
	 */
	private final String ANONYMITY_MODE = "anonymity_mode";

	/**
	 * Single receiver for every callback; callbacks call it directly, so it must be set before a
	 * request completes. Setting a new listener replaces the old one.
	 */
	private OnLinkageChangedListener listener;

	/**
	 * Create requests pass the new mode id and rule id; delete requests pass 0 for both.
	 */
	public interface OnLinkageChangedListener {
		void onLinkageChangedSuccess(int modeId, int ruleid);

		void onLinkageChangedFailed();
	}

	/**
	 * Reads the current token; getInstance reads it again on every call.
	 */
	public LinkageHelper(Context context) {
		mContext = context;
		userToken = AccountSP.getInstance(context).getToken();
	}

	/**
	 * Keeps the first Context for good; the token is read again on every call so that it follows
	 * the current login.
	 */
	public static LinkageHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LinkageHelper(context);
		}
		instance.userToken = AccountSP.getInstance(context).getToken();
		return instance;
	}

	public void setOnLinkageChangedListener(
			OnLinkageChangedListener onLinkageChangedListener) {
		this.listener = onLinkageChangedListener;
	}

	/**
	 * Builds the alerts from actionList, wraps the actions in a Mode named ANONYMITY_MODE, and
	 * passes the caller's conditions on to createMode. actionList must be non-null, because
	 * getModeAlert iterates over it.
	 */
	public void createLinkageAndMode(Map<String, Object> selfInfo,
			List<ModeAction> actionList,
			List<LinkageCondition> linkageConditionList, String linkageName,
			boolean needPush, String alertMessage) {
		List<ModeAlert> alertList = getModeAlert(linkageName, actionList,
				needPush);
		Mode mode = new Mode(ANONYMITY_MODE, actionList, null, alertList);
		createMode(linkageConditionList, linkageName, mode);
	}

	/**
	 * Builds a Mode with no actions and one alert of type 2 that carries alertMessage, then builds
	 * a single condition from data, method and desc.
	 */
	public void createLinkageByAnonymity(Map<String, Object> selfInfo,
			String alertMessage, Map<String, Object> data, String method,
			String desc) {
		List<ModeAlert> alertList = new ArrayList<ModeAlert>();
		ModeAlert alert = new ModeAlert(2, alertMessage);
		alertList.add(alert);
		Mode mode = new Mode(ANONYMITY_MODE, null, null, alertList);
		String linkageName = ANONYMITY_MODE + ":";
		// selfInfo must map "app_id" and "ep_id" to Strings and "dp_id" to an Integer; a missing
		// dp_id fails on unboxing, and a value of the wrong type fails on the cast.
		String appId = (String) selfInfo.get("app_id");
		String endPointId = (String) selfInfo.get("ep_id");
		int dpId = (Integer) selfInfo.get("dp_id");
		// For example, ep_id "A1" with dp_id 3 gives the name "anonymity_mode:A1:3".
		linkageName = linkageName + endPointId + ":" + dpId;
		List<LinkageCondition> linkageConditionList = getLinkageConditionsByAnonymity(
				data, method, desc, appId, endPointId, dpId);
		createMode(linkageConditionList, linkageName, mode);
	}

	/**
	 * First step of creation; the conditions and name are held by the callback until the mode id
	 * is known.
	 */
	private void createMode(
			final List<LinkageCondition> linkageConditionList,
			final String linkageName, final Mode mode) {
		new ModeCreateRequest(userToken, mode,
				new ModeCreateRequest.onModeCreateRequestListener() {
					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String errorCode,
							String errorMessage) {
						listener.onLinkageChangedFailed();
					}

					@Override
					public void onRequestException(ApiException e) {
						listener.onLinkageChangedFailed();
					}

					@Override
					public void onModeCreateSuccess(int modeId) {
						// The linkage is built only after the mode exists, because it must refer
						// to the server-assigned modeId.
						createLinkage(userToken, modeId, linkageName,
								linkageConditionList);
					}
				});
	}

	/**
	 * The userToken parameter shadows the field; it carries the value that createMode's callback
	 * read.
	 */
	private void createLinkage(final String userToken, final int modeId,
			final String linkageName,
			List<LinkageCondition> linkageConditionList) {

		Linkage linkage = createLinkageRequestParams(modeId, linkageName,
				linkageConditionList);

		new LinkageCreateRequest(userToken, linkage,
				new LinkageCreateRequest.onLinkageCreateRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String errorCode,
							String errorMessage) {
						listener.onLinkageChangedFailed();
					}

					@Override
					public void onRequestException(ApiException e) {
						listener.onLinkageChangedFailed();
					}

					@Override
					public void onLinkageCreateSuccess(int ruleId) {
						// Hands both ids to the listener so the caller can refer to the pair
						// later.
						listener.onLinkageChangedSuccess(modeId, ruleId);
					}
				}).build();
	}

	/**
	 * 根据匿名模式的数据生成联动条件
	 * 
	 * @param data
	 * @param method
	 * @param desc
	 * @param appId
	 * @param endPointId
	 * @param dpId
	 */
	private List<LinkageCondition> getLinkageConditionsByAnonymity(
			Map<String, Object> data, String method, String desc,
			String appId, String endPointId, int dpId) {
		List<LinkageCondition> linkageConditionList = new ArrayList<LinkageCondition>();
		LinkageConditionArgsTypeData LinkageCondAgrmsTypeData = new LinkageConditionArgsTypeData(
				data);

		LinkageConditionElement element = new LinkageConditionElement(appId,
				endPointId, dpId);
		LinkageConditionArgsTypeSelf linkageConditionArgsTypeSelf = new LinkageConditionArgsTypeSelf(
				element);

		// One condition whose args are the data object first and the self element second; isLt and
		// getSelfData later look for the self argument by its string form.
		List<Object> ConditionArgsList = new ArrayList<Object>();
		ConditionArgsList.add(LinkageCondAgrmsTypeData);
		ConditionArgsList.add(linkageConditionArgsTypeSelf);

		LinkageCondition linkageCondition = new LinkageCondition(method, desc,
				ConditionArgsList);
		linkageConditionList.add(linkageCondition);
		return linkageConditionList;
	}

	/**
	 * 生成联动触发时的提醒，needPush 为 true 时推送信息给用户
	 * 
	 * @param linkageName
	 * @param actionList
	 * @param needPush
	 */
	private List<ModeAlert> getModeAlert(String linkageName,
			List<ModeAction> actionList, boolean needPush) {
		List<ModeAlert> alertList = new ArrayList<ModeAlert>();
		List<EPointFunction.EPSummaryWithAppId> listEp = EPointFunction.getInstance(mContext)
				.getEPointList();
		String extrasDesc = "";
		// Matches each action's destination ep_id against the local endpoint list without regard
		// to case, and joins the matches as "appId/epId/epType" separated by commas. For example,
		// actions on epA (app 1, type 5) and epB (app 1, type 7) give "1/epA/5,1/epB/7". An action
		// with no matching endpoint adds nothing.
		for (ModeAction action : actionList) {
			for (EPointFunction.EPSummaryWithAppId ep : listEp) {
				if (action.getDest().getEp_id()
						.equalsIgnoreCase(ep.mSummary.getEpId())) {
					if (extrasDesc.length() == 0) {
						extrasDesc = ep.mAppId + "/"
								+ action.getDest().getEp_id() + "/"
								+ ep.mSummary.getEpType();
					} else {
						extrasDesc += "," + ep.mAppId + "/"
								+ action.getDest().getEp_id() + "/"
								+ ep.mSummary.getEpType();
					}
				}
			}
		}
		ModeExtras extra = new ModeExtras(extrasDesc);
		// Exactly one alert of type 2 is returned either way; only the push case carries a message
		// (linkageName plus a fixed suffix) and the endpoint extras, while the other case has an
		// empty message and no extras.
		if (needPush) {
			String linkageTriggerDesc = linkageName + "联动被触发";
			ModeAlert modeAlert = new ModeAlert(2,
					linkageTriggerDesc, extra);
			alertList.add(modeAlert);
		} else {
			ModeAlert modeAlert = new ModeAlert(2, "");
			alertList.add(modeAlert);
		}
		return alertList;
	}

	private Linkage createLinkageRequestParams(int modeId, String linkageName,
			List<LinkageCondition> linkageConditionList) {
		// The label is built from the id, so modeId 42 gives "modeId 42".
		LinkageSummaryMode linkageSummaryMode = new LinkageSummaryMode(modeId,
				"modeId " + modeId);
		List<LinkageSummaryMode> linkageSummaryModeList = new ArrayList<LinkageSummaryMode>();
		linkageSummaryModeList.add(linkageSummaryMode);
		// "ET" is the default; isLt switches it to "LT".
		String trigger_mode = "ET";
		if (isLt(linkageConditionList)) {
			trigger_mode = "LT";
		}
		Linkage linkage = new Linkage(linkageName, linkageConditionList,
				linkageSummaryModeList, trigger_mode);
		return linkage;
	}

	private boolean isLt(List<LinkageCondition> linkageConditionList) {
		boolean isLt = false;
		for (LinkageCondition linkageCondition : linkageConditionList) {
			LinkageConditionArgsTypeSelf self = getSelfData(linkageCondition);
			// A timer condition, or a condition without a self argument, ends the scan with the
			// current value, so later conditions are never checked. For example, [shock self, ...]
			// gives true and [timer, shock self] gives false; an empty list gives false.
			if (isTimerSelf(linkageCondition) || self == null) {
				break;
			}
			// Takes the type of the first self-reporting endpoint; an ep_id missing from the local
			// endpoint list is skipped.
			EPointFunction.EPSummaryWithAppId ep = EPointFunction
					.getInstance(mContext)
					.getEPointByEpId(self.getData().getEp_id());
			isLt = ep != null && ep.mSummary.getEpType() == EpConstants.SHOCK_SENSOR_EPTYPE;
			if (isLt) {
				break;
			}
		}
		return isLt;
	}

	/**
	 * 获取条件数据
	 * 
	 * @param linkageCondition
	 * @return
	 */
	private LinkageConditionArgsTypeSelf getSelfData(
			LinkageCondition linkageCondition) {
		// Returns the first argument whose string form contains "self" but not "selfdetect",
		// parsed with FastJson into a LinkageConditionArgsTypeSelf; returns null when no argument
		// matches.
		LinkageConditionArgsTypeSelf self = null;
		List<Object> argsList = linkageCondition.getArgs();
		for (Object object : argsList) {
			if (object.toString().contains("self")
					&& !object.toString().contains("selfdetect")) {// 自己上报数据
				self = FastJsonTools.createJsonBean(object + "",
						LinkageConditionArgsTypeSelf.class);
				break;
			}
		}
		return self;
	}

	/**
	 * 是否是定时联动
	 * 
	 * @param linkageCondition
	 * @return
	 */
	private boolean isTimerSelf(LinkageCondition linkageCondition) {
		// A plain substring test on each argument's string form; a single match is enough.
		boolean isTimerSelf = false;
		List<Object> argsList = linkageCondition.getArgs();
		for (Object object : argsList) {
			if (object.toString().contains("-FFFFFFFFFFFF")) {
				isTimerSelf = true;
				break;
			}
		}
		return isTimerSelf;
	}

	/**
	 * 请求删除联动列表
	 */
	public void deleteLinkage(Context context, List<LinkageId> linkageIdList) {
		new LinkageListDeleteRequest(userToken, linkageIdList,
				new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String errorCode,
							String errorMessage) {
						listener.onLinkageChangedFailed();
					}

					@Override
					public void onRequestException(ApiException e) {
						listener.onLinkageChangedFailed();
					}

					@Override
					public void onLinkageListDeleteSuccess() {
						listener.onLinkageChangedSuccess(0, 0);
					}
				}).build();
	}

	/**
	 * 请求删除模式列表
	 */
	public void deleteMode(Context context, List<ModeId> modeIdList) {
		// Reports the same way as deleteLinkage: failures call onLinkageChangedFailed and success
		// passes 0, 0.
		new ModeListDeleteRequest(userToken, modeIdList,
				new ModeListDeleteRequest.onModeListDeleteRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String errorCode,
							String errorMessage) {
						listener.onLinkageChangedFailed();
					}

					@Override
					public void onRequestException(ApiException e) {
						listener.onLinkageChangedFailed();
					}

					@Override
					public void onModeListDeleteSuccess() {
						listener.onLinkageChangedSuccess(0, 0);
					}
				});
	}

}
