/*
 * Wraps the reply to a request for a data point's current value. parserRequest copies the app,
 * endpoint and data point ids. getRespData later looks up that data point's info through the
 * client, then either returns the stored body bytes or parses them as a JSON object into a map.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.request.DPLastDataRequest;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.utils.JsonHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DPLastDataResponse
 * @Description: 数据点-实时数据
 */
public class DPLastDataResponse extends VaneDataSdkBaseResponse {

	private DPLastDataRequest request;

	private String appId;

	private String epId;

	private int dpId;

	@Override
	public Object getRespData() {
		if (isSuccess()) {
			VaneDataSdkClient client = VaneDataSdkClient.getInstance();
			DPInfo info = client.getDPInfo(epId, dpId);
			// With no cached info, or any type other than "raw", the bytes are read as JSON text.
			// A parse failure prints the trace and returns null.
			if(info != null && "raw".equals(info.getType())){
				return (byte[])super.getRespData();
			}else{
				Map<String, Object> map = null;
				try{
					JSONObject jsonObject = new JSONObject(new String((byte[])super.getRespData()));
					map = JsonHelper.json2Map(jsonObject);
				}catch(JSONException e){
					e.printStackTrace();
				}
				return map;
			}
		}
		// Failed calls return the base value as it is.
		return super.getRespData();
	}

	/**
	 * 获取发起查询时输入的参数，注意参数有可能重复
	 * 
	 * @return the request
	 */
	public DPLastDataRequest getRequest() {
		return request;
	}

	/**
	 * 获取PaaS应用ID
	 * 
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * 获取端ID
	 * 
	 * @return the epId
	 */
	public String getEpId() {
		return epId;
	}

	/**
	 * 获取数据点ID
	 * 
	 * @return the dpId
	 */
	public int getDpId() {
		return dpId;
	}

	@Override
	protected void parserRequest(VaneDataSdkBaseRequest req) {
		request = (DPLastDataRequest) req;
		appId = request.getAccessId();
		epId = request.getEndPointId();
		dpId = request.getDataPointId();
	}

	@Override
	protected void parser(String rsp) throws JSONException {

	}

}
