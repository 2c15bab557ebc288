/*
 * Parses the description of one data point and records it in the shared DeviceManager cache.
 * parserRequest takes the app, endpoint and data point ids from the request. parser reads the
 * type, description, mode and schema text from the body and turns the schema text into a DPSchema.
 * It then builds a DPInfo from both sources and hands it to the cache. parserRequest must run
 * first, or the cached entry carries a zero id and null keys.
 */
package com.bridatec.datasdk.api.response;

import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.VaneDataSdkBaseResponse;
import com.bridatec.datasdk.api.request.DPInfoRequest;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.bean.datapoint.DPSchema;
import com.bridatec.datasdk.bean.datapoint.DPSchemaParser;
import com.bridatec.datasdk.cache.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DPInfoResponse
 * @Description: 数据点信息
 */
public class DPInfoResponse extends VaneDataSdkBaseResponse {
	private DPInfoRequest request;

	private String appId;

	private String epId;

	private int dpId;

	private String type;

	private String description;

	private String schemaStr;

	private DPSchema schema;

	private String mode;

	/**
	 * @return the mode
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the schemaStr
	 */
	public String getSchemaStr() {
		return schemaStr;
	}

	/**
	 * @return the schema
	 */
	public DPSchema getSchema() {
		return schema;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/** 获取发起查询时输入的参数，注意参数有可能重复
	 * @return the request
	 */
	public DPInfoRequest getRequest() {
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

	@Override
	protected void parserRequest(VaneDataSdkBaseRequest req) {
		request = (DPInfoRequest)req;
		appId = request.getAccessId();
		epId = request.getEndPointId();
		dpId = request.getDataPointId();
	}

	@Override
	protected void parser(String rsp) throws JSONException {
		JSONObject jsonObject = new JSONObject(rsp);
		// All four keys are required. A missing one throws JSONException before the cache is
		// touched, so a partial reply may leave some fields set on this response but the cache
		// unchanged.
		type = jsonObject.getString("dp_type");
		description = jsonObject.getString("dp_desc");
		mode = jsonObject.getString("dp_mode");

		schemaStr = jsonObject.getString("dp_schema");
		// Both the raw schema text and its parsed form are kept, on this response and on the
		// cached DPInfo.
		schema = DPSchemaParser.parse(schemaStr);
		
		//通知此次响应中新增的数据点信息
		DeviceManager cacheHelper = DeviceManager.getInstance();
		
		DPInfo dpInfo = new DPInfo();
		dpInfo.setDescription(description);
		dpInfo.setId(dpId);
		dpInfo.setMode(mode);
		dpInfo.setType(type);
		dpInfo.setEpId(epId);
		dpInfo.setSchema(schema);
		dpInfo.setSchemaStr(schemaStr);
		cacheHelper.dpInfoChange(appId, epId, dpInfo);
	}
}
