/*
 * Downloads one URL into a file on a background thread and reports progress, completion or failure
 * to a listener. The constructor stores the URL, target directory, file name and listener, and
 * downloadFile starts a new thread that runs mDownRunnable. The runnable streams the response in
 * 1024-byte reads, writes each percentage into the shared mProgressVal and posts a message to
 * mHandler. handleMessage reads mProgressVal when the message is handled, so it may see a later
 * value than the one current when the message was posted, and listener callbacks run on the
 * Handler's thread rather than the download thread.
 */
package com.bridatec.vaneye2.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFileUtils {
	
	private Thread mDownLoadThread;
	
	private String mUri;
	private String mDownloadPath;
	private String mFileName;
	
	private boolean interceptFlag = false;
	
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOADDONE = 2;
	private static final int DOWNLOADFAILURE = 3;
	
	private int mProgressVal;
	
	private OnFileDownloadStatusChangeListener mDownloadListener;
	
    /**
     * A Handler built with no Looper binds to the Looper of the thread that constructs this
     * object, so that thread must have one. Every listener call happens on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case DOWNLOADING: //正在下载
                mDownloadListener.onDownloading(mProgressVal);
                break;
            case DOWNLOADDONE:	//下载完成
                // Rebuilds the same path the runnable wrote to, from the same two fields.
                mDownloadListener.onDownloadDone(mDownloadPath + File.separator + mFileName);
                break;
            case DOWNLOADFAILURE:	//下载失败
            	// Sent when the download thread catches an exception.
            	mDownloadListener.onDownloadFailure();
            	break;
            }
        }
    };
    
    private Runnable mDownRunnable = new Runnable() {
    	
		@Override
		public void run() {
	        try {
				URL url = new URL(mUri);
		        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
		        // Connecting gives up after 5000 ms and the resulting IOException is reported as a
		        // failure.
		        conn.setConnectTimeout(5000);  
		        conn.connect();  
		        
		        int length = conn.getContentLength();  
		        InputStream is = conn.getInputStream();

		        File fileDir = new File(mDownloadPath);
		        if(!fileDir.exists()){
		            // mkdir creates only the last directory level, so the parent of mDownloadPath
		            // must already exist.
		            fileDir.mkdir();
		        }
		        
		        String downloadFilePath = mDownloadPath + File.separator + mFileName;
		        File file = new File(downloadFilePath);
		        FileOutputStream fos = new FileOutputStream(file);
		        
		        int count = 0;
		        byte buf[] = new byte[1024];
		        do{
		            int numread = is.read(buf);
		            count += numread;
		            //计算进度条位置
		            mProgressVal = (int) (((float) count / length) * 100);
		            mHandler.sendEmptyMessage(DOWNLOADING);
		            
		            // At end of stream read returns -1, which ends the loop. The done message is
		            // posted before the streams are closed.
		            if(numread <= 0){   
		                // 下载完成
		            	mHandler.sendEmptyMessage(DOWNLOADDONE);
		                break;
		            }
		            fos.write(buf,0,numread);
		        }while(!interceptFlag);//中断标志置位后停止下载
		        fos.close();
		        is.close();
		        
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOADFAILURE);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOADFAILURE);
			}
		}
	};
	
	
	public DownloadFileUtils(String uri, String downloadPath, String saveFileName, OnFileDownloadStatusChangeListener listener){
		mUri = uri;
		mDownloadPath = downloadPath;
		mFileName = saveFileName;
		mDownloadListener = listener;
	}
	
    public void downloadFile(){
        mDownLoadThread = new Thread(mDownRunnable);
        mDownLoadThread.start();
    }
	

	public interface OnFileDownloadStatusChangeListener{
		public void onDownloadDone(String downloadPath);
		
		public void onDownloading(int progress);
		
		public void onDownloadFailure();
	}
}
