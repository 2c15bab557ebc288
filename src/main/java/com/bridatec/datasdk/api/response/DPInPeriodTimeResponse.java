/*
 * Turns the reply to a time-range query for a data point into a list of DPSummary records.
 * parserRequest keeps the app, endpoint and data point ids and the start and end times. parser
 * accepts either an object wrapping "data_list" or a bare array, and maps each element onto a
 * summary. Both list getters return the same list, which is null until parser runs.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.domain.DPSummary;
import com.bridatec.datasdk.api.request.DPInPeriodTimeRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DPInPeriodTimeResponse 
 * @Description: 根据时间段获取数据点信息
 */
public class DPInPeriodTimeResponse extends VaneDataSdkBaseResponse {
	
	private DPInPeriodTimeRequest request;
	
	private String appId;
	
	private String epId;
	
	private int dpId;
	
	private String startTime;
	
	private String endTime;
	
	private List<DPSummary> datPointList;

	/**
	 * @return the dpList
	 */
	public List<DPSummary> getDpList() {
		return datPointList;
	}

	/**
	 * @return the dpList
	 */
	public List<DPSummary> getDatPointList() {
		return datPointList;
	}

	/** 获取发起查询时输入的参数，注意参数有可能重复
	 * @return the request
	 */
	public DPInPeriodTimeRequest getRequest() {
		return request;
	}

	/** 获取PaaS应用ID
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	/** 获取端ID
	 * @return the epId
	 */
	public String getEpId() {
		return epId;
	}

	public int getDpId() {
		return dpId;
	}

	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	@Override
	protected void parserRequest(VaneDataSdkBaseRequest req) {
		request = (DPInPeriodTimeRequest)req;
		appId = request.getAccessId();
		epId = request.getEndPointId();
		dpId = request.getDataPointId();
		startTime = request.getStartTime();
		endTime = request.getEndTime();
	}

	@Override
	protected void parser(String rsp) throws JSONException {
		// A new list is made on each call, so parsing twice replaces the entries rather than
		// appending.
		datPointList = new ArrayList<DPSummary>();
		JSONArray dataListArray = null;
		// The choice rests on a substring search of the raw text, not on the JSON structure.
		// {"data_list":[...]} takes the object path, while [{"name":...}] is parsed as a bare
		// array.
		if(rsp.contains("data_list")){
			JSONObject rootObject = new JSONObject(rsp);
			String dataListStr = rootObject.getString("data_list");
			dataListArray = new JSONArray(dataListStr);
		}else{
			dataListArray = new JSONArray(rsp);
		}
		for(int i=0;i<dataListArray.length();i++){
			DPSummary dpSummary = new DPSummary();
			JSONObject jsonObject = dataListArray.getJSONObject(i);
			// "name" and "timestamp" are required in every element; a missing one throws
			// JSONException and stops the whole parse.
			String name = jsonObject.getString("name");
			
			dpSummary.setDpName(name);
			String timeStamp = jsonObject.getString("timestamp");
			
			dpSummary.setTimeStamp(timeStamp);
			
			// Remaining times, expiry and data are optional and stay unset when absent.
			if(jsonObject.has("remain_times")){//取出剩余次数
				String remainTimes = jsonObject.getString("remain_times");
				dpSummary.setRemain_times(remainTimes);
			}
			
			if(jsonObject.has("expire")){//取出数据点过期时间
				String expire = jsonObject.getString("expire");
				dpSummary.setExpire(expire);
			}
			
			/**
			 *  数据data,数值会保存为原始数据，在客户端根据数据点信息解析
			 */
			if(jsonObject.has("data")){
				// Kept as the raw string, with no decoding here.
				String data = jsonObject.getString("data");
				
				dpSummary.setData(data);
			} 
			datPointList.add(dpSummary);
		}
		
	}
	
}
