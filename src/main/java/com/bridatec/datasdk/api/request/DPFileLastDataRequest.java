/*
 * Describes a datapoint/get_last download for one endpoint id and datapoint id, whose reply is
 * stored as a file and parsed as DPFileLastDataResponse. Only access_id, ep_id, dp_id and any
 * extra parameters are sent. The file name and path are validated by check and otherwise only
 * exposed through getters. Progress is relayed to the optional onDPFileLastDataRequestListener
 * given to setListener.
 */
package com.bridatec.datasdk.api.request;

import com.bridatec.datasdk.api.ApiRuleException;
import com.bridatec.datasdk.api.VaneDataSdkBaseRequest;
import com.bridatec.datasdk.api.internal.util.RequestCheckUtils;
import com.bridatec.datasdk.api.internal.util.VaneHashMap;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.listener.VaneDownLoadRequestListener;
import com.bridatec.datasdk.api.listener.VaneProgressRequestListener;
import com.bridatec.datasdk.api.response.DPFileLastDataResponse;

import java.util.Map;

public class DPFileLastDataRequest extends VaneDataSdkBaseRequest
implements VaneDownLoadRequestListener<DPFileLastDataResponse> {

	private String epId;
	private int dpId;
	private String fileName;
	private String filePath;
	
	private VaneDataSdkListener.onDPFileLastDataRequestListener listener;
	
	private VaneHashMap udfParams;
	
	/**
	 * The arguments run fileName then filePath, the reverse of the DPFileDataByNameRequest
	 * constructor.
	 */
	public DPFileLastDataRequest(String accessId, String epId, int dpId, String fileName, String filePath){
		super(accessId);
		this.epId = epId;
		this.dpId = dpId;
		this.fileName = fileName;
		this.filePath = filePath;
	}
	
	/**
	 * Leaves the strings null, dpId 0 and the listener unset until the setters run.
	 */
	public DPFileLastDataRequest(){
		
	}
	
	@Override
	public String getApiMethodName() {
		return "datapoint/get_last";
	}

	@Override
	public Map<String, String> getTextParams() {
		// Unlike the by-name requests, this one sends no dp_name. Extra entries go in last and
		// override a fixed key of the same name.
		VaneHashMap txtParams = new VaneHashMap();
		txtParams.put("access_id", this.getAccessId());
		txtParams.put("ep_id", this.epId);
		txtParams.put("dp_id", Integer.valueOf(this.dpId));
		if (udfParams != null) {
			txtParams.putAll(this.udfParams);
		}
		return txtParams;
	}

	/**
	 * Creates the extra-parameter map on first use; until then getTextParams skips the merge.
	 */
	public void putOtherTextParam(String key, String value) {
		if (this.udfParams == null) {
			this.udfParams = new VaneHashMap();
		}
		this.udfParams.put(key, value);

	}

	@Override
	public Class<DPFileLastDataResponse> getResponseClass() {
		return DPFileLastDataResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(getAccessId(), "access_id");		
		RequestCheckUtils.checkNotEmpty(this.epId, "ep_id");
		RequestCheckUtils.checkNotEmpty(this.dpId, "dp_id");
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
	
	public void setFilePath(String filePath){
		this.filePath = filePath;
	}
	
	public void setFileName(String fileName){
		this.fileName = fileName;
	}

	public String getEpId() {
		return epId;
	}

	public void setEpId(String epId) {
		this.epId = epId;
	}

	public int getDpId() {
		return dpId;
	}

	public void setDpId(int dpId) {
		this.dpId = dpId;
	}
	
	public VaneDataSdkListener.onDPFileLastDataRequestListener getListener() {
		return listener;
	}

	public void setListener(VaneDataSdkListener.onDPFileLastDataRequestListener listener) {
		this.listener = listener;
	}

	@Override
	public VaneProgressRequestListener getProgressListener() {
		// Each call builds a new adapter that reads the listener when an update arrives and does
		// nothing while none is set.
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
