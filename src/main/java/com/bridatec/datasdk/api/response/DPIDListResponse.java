/*
 * Reads the ids of the data points an endpoint supports and pushes them into the shared
 * DeviceManager cache. parserRequest records the app and endpoint ids, and parser turns "dp_list"
 * into an int array before reporting it. parserRequest therefore has to run first, or the cache
 * update gets null keys.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.request.DPIDListRequest;
import com.bridatec.datasdk.cache.DeviceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DPIDListResponse 
 * @Description: 设备端支持的数据点列表
 */
public class DPIDListResponse extends VaneDataSdkBaseResponse{
	
	private DPIDListRequest request;
	
	private String appId;
	
	private String epId;
	
	private int[] dataPointIDList;

	/** 
	 * @Description: 获取数据点ID列表
	 * @return the dataPointIDList
	 */
	public int[] getDpIDList() {
		return dataPointIDList;
	}

	/** 获取发起查询时输入的参数，注意参数有可能重复
	 * @return the request
	 */
	public DPIDListRequest getRequest() {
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

	@Override
	protected void parserRequest(VaneDataSdkBaseRequest req) {
		request = (DPIDListRequest)req;
		appId = request.getAccessId();
		epId = request.getEndPointId();
	}

	@Override
	protected void parser(String rsp) throws JSONException {
		JSONObject rootObject = new JSONObject(rsp);
		// A missing "dp_list" key throws JSONException; an empty array gives a zero-length id
		// list.
		JSONArray dpIDListArray = new JSONArray(rootObject.getString("dp_list"));
		dataPointIDList = new int[dpIDListArray.length()];
		for(int i=0;i<dpIDListArray.length();i++){
			// Each element is cast to Integer, so a quoted id throws ClassCastException.
			dataPointIDList[i] = (Integer) dpIDListArray.get(i);
		}
		//更新对应端支持的所有数据点ID信息
		DeviceManager.getInstance().dpIdListChanged(appId, epId, dataPointIDList);
	}
	
}
