/*
 * Describes a download through the "protocol/get_scan" API, which needs only a user token and no
 * protocol id. The save directory and the file name are exposed through the
 * BridaTecDownLoadRequestListener getters for the download code, while only user_token is sent as
 * a text parameter. Progress goes to the caller's listener through the wrapper from
 * getProgressListener, and completion goes through onRequestSuccess. check requires the token, the
 * file name and the directory to be non-empty.
 */
package com.bridatec.usersdk.request;

import com.bridatec.usersdk.exception.ApiRuleException;
import com.bridatec.usersdk.listener.BridaTecBaseRequestListener;
import com.bridatec.usersdk.listener.BridaTecBaseResponseListener;
import com.bridatec.usersdk.listener.BridaTecDownLoadRequestListener;
import com.bridatec.usersdk.listener.BridaTecRequestProgressListener;
import com.bridatec.usersdk.util.RequestCheckUtils;
import com.bridatec.usersdk.util.BridaTecHashMap;

import java.util.Map;

public class IrScanProtocolDownloadRequest extends BaseRequest implements BridaTecDownLoadRequestListener{
	private String userToken;
	private String fileName; // 文件名
	private String filePath; // 文件保存目录
	/**
	 * Optional. Every callback path checks it for null first.
	 */
	private onIrScanProtocolDownloadRequestListener listener;
	
	public IrScanProtocolDownloadRequest(){
	}
	
	public IrScanProtocolDownloadRequest(String userToken, String filePath, String fileName) {
		this(userToken, filePath, fileName, null);
	}
	
	public IrScanProtocolDownloadRequest(String userToken, String filePath,
			String fileName, onIrScanProtocolDownloadRequestListener listener) {
		super();
		this.userToken = userToken;
		this.filePath = filePath;
		this.fileName = fileName;
		this.listener = listener;
	}
	

	public String getUserToken() {
		return userToken;
	}


	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * The listener field is read when each update arrives, not when the wrapper is made, so later
	 * calls to setOnIrScanProtocolDownloadRequestListener take effect.
	 */
	@Override
	public BridaTecRequestProgressListener getProgressListener() {
		return new BridaTecRequestProgressListener() {
			
			@Override
			public void onProgressUpdate(int percentSize, int maxSize) {
				if(listener != null){
					// The order is swapped to fit the interface. Incoming (percentSize=25,
					// maxSize=200) goes out as onIrScanProtocolDownloadPercent(200, 25).
					listener.onIrScanProtocolDownloadPercent(maxSize, percentSize);
				}
			}
		};
	}
	
	public IrScanProtocolDownloadRequest setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}
	
	public IrScanProtocolDownloadRequest setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public IrScanProtocolDownloadRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}

	public IrScanProtocolDownloadRequest setOnIrScanProtocolDownloadRequestListener(
			onIrScanProtocolDownloadRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return "protocol/get_scan";
	}
	@Override
	public void check() throws ApiRuleException {
		// The file name and directory are checked even though they are not sent, since they decide
		// where the downloaded file is written.
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
		RequestCheckUtils.checkNotEmpty(fileName, "fileName");
		RequestCheckUtils.checkNotEmpty(filePath, "filePath");
	}
	@Override
	public Map<String, String> getTextParams() {
		// user_token is the only named field, and extra requestParams follow it when they have
		// been set.
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}
	
	@Override
	public void onRequestSuccess(String rspContent) {
		// rspContent is not parsed. The callback carries no data.
		if(listener != null){
			listener.onIrScanProtocolDownloadSuccess();
		}
	}

	public static interface onIrScanProtocolDownloadRequestListener extends
			BridaTecBaseResponseListener {
		public void onIrScanProtocolDownloadPercent(int maxSize, int percentSize);

		public void onIrScanProtocolDownloadSuccess();
	}

	@Override
	public BridaTecBaseResponseListener getListener() {
		return listener;
	}

	@Override
	public BridaTecBaseRequestListener getRequestListener() {
		return this;
	}

}
