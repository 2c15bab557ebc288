/*
 * Wraps the reply to a by-name query for one data point's data. parserRequest copies the app,
 * endpoint and data point id and name from the request. getRespData then looks up the cached info
 * for that endpoint and id, and uses its type to decide whether the stored body bytes are returned
 * as they are or parsed as a JSON object into a map.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.request.DPDataByNameRequest;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.utils.JsonHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DPDataByNameResponse 
 * @Description: 数据点-历史数据
 */
public class DPDataByNameResponse extends VaneDataSdkBaseResponse{
	
	private DPDataByNameRequest request;
	
	private String appId;
	
	private String epId;
	
	private int dpId;
	
	private String dpName;

	@Override
	public Object getRespData() {
		// On failure the base value is returned unchanged, with no cast and no info lookup.
		if(isSuccess()){
			VaneDataSdkClient client = VaneDataSdkClient.getInstance();
			DPInfo info = client.getDPInfo(epId, dpId);
			// Type "raw" returns the bytes untouched. Any other type decodes them with the
			// platform default charset and reads them as a JSON object; a parse failure prints the
			// trace and returns null.
			if(info.getType().equals("raw")){
				return (byte[])super.getRespData();
			}else{
				Map<String, Object> map = null;
				try {
					JSONObject jsonObject = new JSONObject(new String((byte[])super.getRespData()));
					map = JsonHelper.json2Map(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return map;
			}
		}
		return super.getRespData();
	}

	/** 获取发起查询时输入的参数，注意参数有可能重复
	 * @return the request
	 */
	public DPDataByNameRequest getRequest() {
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
	 * @return the dpName
	 */
	public String getDpName() {
		return dpName;
	}

	@Override
	protected void parserRequest(VaneDataSdkBaseRequest req) {
		request = (DPDataByNameRequest)req;
		appId = request.getAccessId();
		epId = request.getEndPointId();
		dpId = request.getDataPointId();
		dpName = request.getDataPointName();
	}

	@Override
	protected void parser(String rsp) throws JSONException {
		
	}
	
}
