/*
 * Asks datastatistics/get_dp_statistic for statistics of one data point over a date range at a
 * chosen grain. Fields map to request keys under partly different names: appId is sent as
 * device_id, beginTime as begin_date and endTime as end_time, while dpId is an int passed through
 * the map's Integer overload. check() runs RequestCheckUtils over all seven values, and a success
 * body reaches the listener's onVMotionHistorySuccess unparsed.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class VMotionTHistoryRequest extends BaseRequest implements BridaTecBaseRequestListener {

	/**
	 * 用户登陆令牌
	 */
	private String userToken;

	/**
	 * app 描述信息 id
	 */
	private String appId;

	/**
	 * epid(终端ID)
	 */
	private String epId;

	/**
	 * 数据ID
	 */
	private int dpId;

	/**
	 * 开始日期(“Year-Month-Day”格式，如2010-09-22)
	 */
	private String beginTime;

	/**
	 * 结束日期(“Year-Month-Day”格式，如2010-09-22)
	 */
	private String endTime;

	/**
	 * 数据统计粒度 (year、month、day、hour)
	 */
	private String grain;

	/**
	 * May be null; a null listener makes onRequestSuccess drop the result.
	 */
	private onVMotionHistoryRequestListener listener;

	/**
	 * The four grain values named in the field comment, offered as constants for the grain
	 * argument.
	 */
	public final static String YEAR = "year";
	public final static String HOUR = "hour";
	public final static String MONTH = "month";
	public final static String DAY = "day";

	/**
	 * Leaves every field at its default, including dpId at 0 and the listener at null; only
	 * setUserToken and the listener setter can fill fields afterwards.
	 */
	public VMotionTHistoryRequest() {
	}

	public VMotionTHistoryRequest(String userToken, String appId, String epId, int dpId, String beginTime, String endTime, String grain) {
		this(userToken, appId, epId, dpId, beginTime, endTime, grain, null);
	}

	public VMotionTHistoryRequest(String userToken, String appId, String epId, int dpId, String beginTime, String endTime, String grain, onVMotionHistoryRequestListener listener) {
		this.userToken = userToken;
		this.appId = appId;
		this.epId = epId;
		this.dpId = dpId;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.grain = grain;
		this.listener = listener;
	}

	public String getUserToken() {
		return userToken;
	}

	public VMotionTHistoryRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}

	public VMotionTHistoryRequest setOnVMotionHistoryRequestListener(onVMotionHistoryRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return "datastatistics/get_dp_statistic";
	}

	@Override
	public Map<String, String> getTextParams() {
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		txtParams.put("device_id", appId);
		txtParams.put("ep_id", epId);
		// Integer.valueOf boxes dpId so the BridaTecHashMap put overload for a number is chosen;
		// the map is still returned as Map<String, String>.
		txtParams.put("dp_id", Integer.valueOf(dpId));
		txtParams.put("begin_date", beginTime);
		txtParams.put("end_time", endTime);
		txtParams.put("grain", grain);

		if (null != requestParams) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
		RequestCheckUtils.checkNotEmpty(appId, "device_id");
		RequestCheckUtils.checkNotEmpty(epId, "ep_id");
		RequestCheckUtils.checkNotEmpty(dpId, "dp_id");
		RequestCheckUtils.checkNotEmpty(beginTime, "begin_date");
		RequestCheckUtils.checkNotEmpty(endTime, "end_date");
		RequestCheckUtils.checkNotEmpty(grain, "grain");
	}

	@Override
	public void onRequestSuccess(String content) {
		if (listener != null)
			listener.onVMotionHistorySuccess(content);
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}

	public interface onVMotionHistoryRequestListener extends BridaTecBaseResponseListener {
		void onVMotionHistorySuccess(String content);
	}
}
