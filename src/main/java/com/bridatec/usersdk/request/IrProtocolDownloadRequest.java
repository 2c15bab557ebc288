/*
 * Describes a download through the "protocol/get_ircode" API. Only user_token and protocol_id go
 * to the server, while the save directory and the file name are exposed through the
 * BridaTecDownLoadRequestListener getters so that the download code knows where to write. Progress
 * updates reach the caller's listener through the wrapper from getProgressListener, and completion
 * reaches it through onRequestSuccess. check requires all four strings to be non-empty before the
 * request is used.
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

public class IrProtocolDownloadRequest extends BaseRequest implements BridaTecDownLoadRequestListener{
	private String userToken;
	private String protocolId;
	private String fileName; // 文件名
	private String filePath; // 文件保存目录
	/**
	 * Optional. Both the progress wrapper and onRequestSuccess skip the callback when it is null.
	 */
	private onIrProtocolDownloadRequestListener listener;
	
	public IrProtocolDownloadRequest(){
	}
	
	public IrProtocolDownloadRequest(String userToken, String protocolId, String filePath, String fileName) {
		this(userToken, protocolId, filePath, fileName, null);
	}
	
	public IrProtocolDownloadRequest(String userToken, String protocolId,
			String filePath, String fileName,
			onIrProtocolDownloadRequestListener listener) {
		super();
		this.userToken = userToken;
		this.protocolId = protocolId;
		this.filePath = filePath;
		this.fileName = fileName;
		this.listener = listener;
	}
	

	public String getUserToken() {
		return userToken;
	}


	public String getProtocolId() {
		return protocolId;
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
	 * Each call builds a new wrapper. The wrapper reads the listener field at update time, so a
	 * listener set later with the setter still receives progress.
	 */
	@Override
	public BridaTecRequestProgressListener getProgressListener() {
		return new BridaTecRequestProgressListener() {

			@Override
			public void onProgressUpdate(int percentSize, int maxSize) {
				if(listener != null){
					// The two values are passed in the opposite order from how they arrive. For
					// example, onProgressUpdate(40, 100) becomes onIrProtocolDownloadPercent(100,
					// 40), which matches that method's (maxSize, percentSize) order.
					listener.onIrProtocolDownloadPercent(maxSize, percentSize);
				}
			}
		};
	}
	
	public IrProtocolDownloadRequest setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}
	
	public IrProtocolDownloadRequest setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public IrProtocolDownloadRequest setProtocolId(String protocolId) {
		this.protocolId = protocolId;
		return this;
	}

	public IrProtocolDownloadRequest setUserToken(String userToken) {
		this.userToken = userToken;
		return this;
	}

	public IrProtocolDownloadRequest setOnIrProtocolDownloadRequestListener(
			onIrProtocolDownloadRequestListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public String getApiMethodName() {
		return "protocol/get_ircode";
	}
	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(userToken, "userToken");
		RequestCheckUtils.checkNotEmpty(protocolId, "protocolId");
		// fileName and filePath are validated even though they are not sent, because the download
		// target is read from getFileName and getFilePath.
		RequestCheckUtils.checkNotEmpty(fileName, "fileName");
		RequestCheckUtils.checkNotEmpty(filePath, "filePath");
	}
	@Override
	public Map<String, String> getTextParams() {
		// Builds the same parameters as the reset request. The file location stays local and is
		// never put in the map.
		BridaTecHashMap txtParams = new BridaTecHashMap();
		txtParams.put("user_token", userToken);
		txtParams.put("protocol_id", protocolId);
		if (requestParams != null) {
			txtParams.putAll(requestParams);
		}
		return txtParams;
	}
	
	@Override
	public void onRequestSuccess(String rspContent) {
		// The response text is ignored. Success here means the download finished.
		if(listener != null){
			listener.onIrProtocolDownloadSuccess();
		}
	}

	/**
	 * Gives the caller two callbacks: repeated progress updates, then one success notice.
	 */
	public static interface onIrProtocolDownloadRequestListener extends
			BridaTecBaseResponseListener {
		public void onIrProtocolDownloadPercent(int maxSize, int percentSize);

		public void onIrProtocolDownloadSuccess();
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
