/*
 * Activity base class that downloads infrared protocol archives and unpacks them onto storage. For
 * the scan archive it also installs the contained database as the app's bridatec.db. Download
 * callbacks update or dismiss the progress popup and show toasts. On success the archive is
 * unpacked and one of four message codes is posted to mhandler, which copies the database and
 * closes the popup. The scan archive is unpacked on a new thread, while an electric protocol
 * archive is unpacked directly inside the download success callback. Subclasses check
 * searchProtocolId before downloading, and set mNotifyIrListener to receive the results of
 * queryEpStatus.
 */
package com.bridatec.vaneye2.ir;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.EPStateResponse;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.IrProtocolDownloadRequest;
import com.bridatec.usersdk.request.IrScanProtocolDownloadRequest;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.helper.FileHelper;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.utils.ZipUtils;

import java.io.File;
import java.io.IOException;

public class BaseIrControlActivity extends BaseControlActivity {
	
	private static final String TAG = "BaseIrControlActivity";
	
	/**
	 * Codes posted to mhandler once unzipping ends; only the scan DONE code triggers the database
	 * copy, and both ERROR codes share one branch.
	 */
	public static final int UNZIP_DOWNLOAD_SCAN_PROTOCOL_DONE = 1;
	public static final int UNZIP_DOWNLOAD_SCAN_PROTOCOL_ERROR = 2;
	public static final int UNZIP_DOWNLOAD_ELEC_PROTOCOL_DONE = 3;
	public static final int UNZIP_DOWNLOAD_ELEC_PROTOCOL_ERROR = 4;
	
	private FileHelper mFileHelper;
	protected onNotifyIrListener mNotifyIrListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the helper is already set while the parent's onCreate
		// runs.
		mFileHelper = new FileHelper(this);
		
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread creating the activity,
	 * so results posted from the unzip thread are handled on that thread, where toasts and the
	 * popup are touched.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNZIP_DOWNLOAD_SCAN_PROTOCOL_DONE:
				// The copy runs only after a successful unzip, so the extracted database file is
				// in place; a failed copy shows a toast, but the popup is still dismissed.
				if (!copyScanDatabase()) {
					toastShow("拷贝红外数据库出错！");
				}				
				dismissPopWindowDialog();
				break;
			case UNZIP_DOWNLOAD_SCAN_PROTOCOL_ERROR:
			case UNZIP_DOWNLOAD_ELEC_PROTOCOL_ERROR:
				dismissPopWindowDialog();
				toastShow("解压出错！");
				break;
			case UNZIP_DOWNLOAD_ELEC_PROTOCOL_DONE:
				dismissPopWindowDialog();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 下载扫描协议文件
	 */
	protected void downloadIrScanProtocol(View anchorView) {
		IrScanProtocolDownloadRequest request = new IrScanProtocolDownloadRequest();
		// The scan archive is saved as scan_protocol.zip under PROTOCOL_ELEC_FULL_DIR; build()
		// sends the request, and all further work happens in the callbacks.
		request.setUserToken(getToken())
				.setFilePath(IrAppConstants.PROTOCOL_ELEC_FULL_DIR)
				.setFileName("scan_protocol.zip")
				.setOnIrScanProtocolDownloadRequestListener(
						new IrScanProtocolDownloadRequest.onIrScanProtocolDownloadRequestListener() {

							@Override
							public void onRequestStart() {

							}

							@Override
							public void onRequestException(ApiException exp) {
								dismissPopWindowDialog();
								toastShow("下载出错！");
							}

							@Override
							public void onRequestFailed(String code,
									String msg) {
								dismissPopWindowDialog();
								// The generic failure toast is suppressed when TokenExpired
								// reports the code as an expired user token.
								if (!TokenExpired.isUserTokenExpired(BaseIrControlActivity.this, code)) {
									toastShow("下载失败！");
								}
							}

							@Override
							public void onIrScanProtocolDownloadSuccess() {
								// Sets the bar to full before unzipping starts; the popup stays
								// open until mhandler receives the unzip result.
								setPopWindowCurrentProgress(100, 100);
								unzipDownLoadScanProtocolFile();
								toastShow("下载成功！");
							}

							@Override
							public void onIrScanProtocolDownloadPercent(
									int total, int current) {
								setPopWindowCurrentProgress(current, total);
							}
						}).build();

	}
	
	/**
	 * 下载协议文件
	 * @param protocolId
	 * 			协议ID
	 * @param anchorView
	 */
	protected void downloadIrElectricProtocol(final String protocolId, View anchorView){
		
		IrProtocolDownloadRequest request = new IrProtocolDownloadRequest();
    	// A "0" is prefixed to both the file name and the requested ID, so protocol "1234567" is
    	// fetched as 01234567.zip. unzipDownLoadIrElectricProtocolFile later rebuilds that same
    	// name.
    	request.setUserToken(getToken()).setFilePath(IrAppConstants.PROTOCOL_ELEC_FULL_DIR)
        	   .setFileName("0" + protocolId + ".zip")
        	   .setProtocolId("0" + protocolId)
               .setOnIrProtocolDownloadRequestListener(new IrProtocolDownloadRequest.onIrProtocolDownloadRequestListener(){

					@Override
					public void onRequestStart() {
						
					}

					@Override
					public void onRequestException(ApiException exp) {
						dismissPopWindowDialog();
						toastShow("下载出错！");
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						dismissPopWindowDialog();
						if (!TokenExpired.isUserTokenExpired(BaseIrControlActivity.this, code)) {
							toastShow("下载失败！");
						}
					}

					@Override
					public void onIrProtocolDownloadSuccess() {
                        // The unzip runs synchronously in this callback, and its outcome reaches
                        // the UI through mhandler.
                        unzipDownLoadIrElectricProtocolFile("0" + protocolId);                        
					}

					@Override
					public void onIrProtocolDownloadPercent(int total, int current) {
						
					}
        	   
               }).build();
	}
	
	/**
	 * 检查协议文件是否已下载
	 * @param protocolId
	 * 		协议文件ID
	 * @return
	 * 		true - 文件存在，false - 文件不存在
	 */
	protected boolean searchProtocolId(String protocolId){
		
	    // TextUtils.isEmpty is true for both null and "", so either case returns false without
	    // touching storage.
	    if(TextUtils.isEmpty(protocolId))	
	    {
	    	Log.e(TAG, "protocolId can not be null , please check db file");
	    	return false;
	    }
	    
		boolean exist = protocolExit(protocolId);
		
		String message = protocolId + (exist ? " 该协议已经下载" : " 该协议尚未下载++++++++++++");
		Log.v(TAG, message);
		
		return exist;
	}
	
	private boolean protocolExit(String protocolId){

        String tempDirName = protocolId;
        
	    // Seven-character IDs gain a leading "0" to match the downloaded naming, for example
	    // "1234567" becomes "01234567"; other lengths are used unchanged.
	    if(tempDirName.length() == 7)
	    	tempDirName = "0" + tempDirName;
	    
	    File protocolFile =  mFileHelper.openSDFile(IrAppConstants.PROTOCOL_ELEC_PROTOCOL_DIR + tempDirName);
	    // The protocol counts as present only if its directory exists and lists at least one
	    // entry; listFiles returns null for a non-directory or on an I/O error, which also yields
	    // false.
	    if(protocolFile.exists() && (null != protocolFile.listFiles()) && (protocolFile.listFiles().length > 0))
	    	return true;
	    
	    return false;
	}

	/**
	 * 解压扫描协议压缩包
	 */
	private void unzipDownLoadScanProtocolFile() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// The previous scan directory is removed first, so files from an older archive
					// cannot remain beside the new ones.
					mFileHelper.delSDDir(IrAppConstants.PROTOCOL_ELCE_SCAN_FILENAME_DIR);

					Log.v(TAG, "unzip latest scan protocol zip file ...");
					ZipUtils.UnZipFolder(IrAppConstants.PROTOCOL_SCAN_ZIP_FILE,
							IrAppConstants.PROTOCOL_ELEC_FULL_DIR);
					
					mhandler.sendEmptyMessage(UNZIP_DOWNLOAD_SCAN_PROTOCOL_DONE);

				} catch (Exception e1) {
					e1.printStackTrace();
					mhandler.sendEmptyMessage(UNZIP_DOWNLOAD_SCAN_PROTOCOL_ERROR);
					
				} finally {
					// The archive is deleted whether unzipping succeeded or failed.
					mFileHelper.delSDFile(IrAppConstants.PROTOCOL_SCAN_ZIP_FILE);
				}
			}
		}).start();
	}
	
	/**
	 * 解压电器协议压缩包
	 */
	protected void unzipDownLoadIrElectricProtocolFile(final String fileName){
		
		try{
			// fileName already carries the "0" prefix, so this path matches the file name set in
			// downloadIrElectricProtocol.
			ZipUtils.UnZipFolder(IrAppConstants.PROTOCOL_ELEC_FULL_DIR + fileName + ".zip", IrAppConstants.PROTOCOL_ELEC_PROTOCOL_DIR);
			mhandler.sendEmptyMessage(UNZIP_DOWNLOAD_ELEC_PROTOCOL_DONE);
			
		}catch (Exception e) {
			e.printStackTrace();
			mhandler.sendEmptyMessage(UNZIP_DOWNLOAD_ELEC_PROTOCOL_ERROR);
			
		} finally {
			// The downloaded archive is removed in either outcome.
			mFileHelper.delSDDir(IrAppConstants.PROTOCOL_ELEC_FULL_DIR + fileName + ".zip");
		}
	}
	
    /**
	 * 红外数据库是否存在
	 * @return
	 */
	protected boolean isIrScanDbExist(){
		
		// Checks the same database path that copyScanDatabase writes to.
		File dbOld = getDatabasePath("bridatec.db");
		if(dbOld != null && dbOld.exists())
			return true;
		
		return false;
	}
	
	protected boolean copyScanDatabase(){
		
		// Source is the database extracted from the scan archive by unzipDownLoadScanProtocolFile.
		File oldDb = mFileHelper.openSDFile(IrAppConstants.PROTOCOL_ELCE_SCAN_DATABASE);
		File newDb = getDatabasePath("bridatec.db");
		newDb.mkdirs();
		if(newDb.exists()){
			newDb.delete();
		}
		
		boolean copyDone = true;
		try {
			mFileHelper.copyFileTo(oldDb, newDb);
		} catch (IOException e) {
			copyDone = false;
			delDataDir(newDb);
			e.printStackTrace();	
		}
		return copyDone;
	}
	
	/**
	 * Recursively deletes a directory's contents and then the directory itself; returns false and
	 * deletes nothing when given null, a missing path or a plain file.
	 */
	private boolean delDataDir(File delDir){
		
		 if(null != delDir && delDir.exists() && !delDir.isFile()){
			 for(File file : delDir.listFiles()){
				 if(file.isFile()){
					 file.delete();
					 
				 }else if(file.isDirectory()){
					 delDataDir(file);
				 }
			}
			delDir.delete();
			
		 }else
			 return false;
		 
		 return true;
	 }
	
	/**===================================遥控控制==========================================**/
	protected interface onNotifyIrListener{ 
		
		/**
		 * Receives the status from a successful query, or null after a failed one, so
		 * implementations must accept null.
		 */
		public void onNotifyEpStatusChange(EPStatus status);
	}
	
	protected void queryEpStatus() {
		
		// mAppId and mEpId are not declared here; they come from BaseControlActivity.
		VaneDataSdkClient.getInstance().queryEPStatus(mAppId, mEpId,
				new VaneDataSdkListener.onEPStateRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String msg) {
						Log.e(TAG, msg +"(" +code+")");
						
						// Code -2000 is shown as a network error; any other code is shown in
						// brackets, for example code 500 gives a toast ending in "[500]".
						if(Integer.valueOf(code) == -2000){
							toastShow("网络错误");
						}else{
							toastShow("网络请求错误["+code+"]");
						}
						
						// The listener is optional; when set, it is still notified on failure,
						// with null.
						if(mNotifyIrListener != null){
							mNotifyIrListener.onNotifyEpStatusChange(null);
						}
					}

					@Override
					public void onEPStateRequestSuccess(final EPStateResponse resp) {
						
						if(mNotifyIrListener != null){
							mNotifyIrListener.onNotifyEpStatusChange(resp.getStatus());
						}
						
					}

				});
	}

}
