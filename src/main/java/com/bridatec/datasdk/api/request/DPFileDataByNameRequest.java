/*
 * Describes a datapoint/get_data download whose reply is stored as a file. It uses the same ep_id,
 * dp_id and dp_name parameters as DPDataByNameRequest and expects DPFileDataByNameResponse. The
 * file path and name are not sent: check validates them, and they are exposed through the
 * VaneDownLoadRequestListener getters. Progress flows from the VaneProgressRequestListener built
 * by getProgressListener to the onDPFileDataByNameRequestListener given to setListener.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.listener.VaneDownLoadRequestListener;
import com.bridatec.datasdk.api.listener.VaneProgressRequestListener;
import com.bridatec.datasdk.api.response.DPFileDataByNameResponse;

import java.util.Map;

/**
 * Get device named of datapoint's data request interface
 *
 */
public class DPFileDataByNameRequest extends VaneDataSdkBaseRequest
implements VaneDownLoadRequestListener<DPFileDataByNameResponse> 
{
	private String endPointId;
	private int dataPointId;
	private String dataPointName;
	private String filePath;
	private String fileName;
	
	/**
	 * Optional. While it is null, progress updates are silently dropped.
	 */
	private VaneDataSdkListener.onDPFileDataByNameRequestListener listener;
	
	private VaneHashMap udfParams;
	
	public DPFileDataByNameRequest(String accessId, String endPointId, int dataPointId, 
			String dataPointName, String filePath, String fileName){
		super(accessId);
		this.endPointId = endPointId;
		this.dataPointId = dataPointId;
		this.dataPointName = dataPointName;
		this.filePath = filePath;
		this.fileName = fileName;
	}
	
	/**
	 * All strings stay null, dataPointId 0 and the listener unset until the setters run.
	 */
	public DPFileDataByNameRequest(){
		
	}
	
	public String getEndPointId() {
		return endPointId;
	}

	public void setEndPointId(String endPointId) {
		this.endPointId = endPointId;
	}

	public int getDataPointId() {
		return dataPointId;
	}

	public void setDataPointId(int dataPointId) {
		this.dataPointId = dataPointId;
	}

	public String getDataPointName() {
		return dataPointName;
	}

	public void setDataPointName(String dataPointName) {
		this.dataPointName = dataPointName;
	}
	
	public void setListener(VaneDataSdkListener.onDPFileDataByNameRequestListener listener){
		this.listener = listener;
	}
	
	public void setFilePath(String filePath){
		this.filePath = filePath;
	}
	
	public void setFileName(String fileName){
		this.fileName = fileName;
	}

	@Override
	public String getApiMethodName() {
		return "datapoint/get_data";
	}
	
	@Override
	public Map<String, String> getTextParams() {
		// filePath and fileName are left out of this map, so the parameters sent match those of
		// DPDataByNameRequest. Extra entries are merged last and, under the Map contract, override
		// a fixed key of the same name.
		VaneHashMap txtParams = new VaneHashMap();
		txtParams.put("access_id", this.getAccessId());
		txtParams.put("ep_id", this.endPointId);
		txtParams.put("dp_id", Integer.valueOf(this.dataPointId));
		txtParams.put("dp_name", this.dataPointName);
		if (udfParams != null) {
			txtParams.putAll(this.udfParams);
		}
		return txtParams;
	}
	
	/**
	 * Creates the extra-parameter map on first use; a repeated key keeps its last value.
	 */
	public void putOtherTextParam(String key, String value) {
		if (this.udfParams == null) {
			this.udfParams = new VaneHashMap();
		}
		this.udfParams.put(key, value);
	}

	@Override
	public Class<DPFileDataByNameResponse> getResponseClass() {
		return DPFileDataByNameResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(getAccessId(), "access_id");		
		RequestCheckUtils.checkNotEmpty(this.endPointId, "ep_id");
		RequestCheckUtils.checkNotEmpty(this.dataPointId, "dp_id");
		RequestCheckUtils.checkNotEmpty(this.dataPointName, "dp_name");
		RequestCheckUtils.checkNotEmpty(this.filePath, "filePath");
		RequestCheckUtils.checkNotEmpty(this.fileName, "fileName");
	}

	@Override
	public String getFileName() {
		return this.fileName;
	}

	@Override
	public String getFilePath() {
		return this.filePath;
	}

	@Override
	public VaneProgressRequestListener getProgressListener() {
		// Returns a new adapter on each call. The adapter reads the listener field when each
		// update arrives, so a setListener call made after this one still takes effect.
		return new VaneProgressRequestListener() {
			
			@Override
			public void onProgressUpdate(int totalFileSize, int currentFileSize) {
				if(listener != null){
					listener.onFileDownloadPercent(currentFileSize, totalFileSize);
				}
				
			}
		};
	}
}
