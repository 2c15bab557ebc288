/*
 * Singleton that caches each endpoint's data-point info list and tells registered listeners on the
 * main thread when a query finishes. queryDPointList answers from the cache when it can, and
 * otherwise asks the SDK and stores the list on success. Either way it posts one message, and the
 * handler calls every listener with a result code and the endpoint id. Listeners then read the
 * list through getDatapointList. The constructor registers the object for data pushes, whose
 * callback does nothing.
 */
package com.bridatec.vaneye2.content;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPInfoListResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DPointFunction implements VaneDataSdkListener.onDataPushMessageReceivedListener {
	
	private static DPointFunction instance = null;
	
	/**
	 * Keyed by endpoint id alone; the app id is not part of the key.
	 */
	private Map<String, List<DPInfo>> mDpMap = new HashMap<String, List<DPInfo>>();
	private List<OnDPointFunctionListener> mDPListeners = new LinkedList<OnDPointFunctionListener>();
	
	private DPointFunction(){
		VaneDataSdkClient.getInstance().registerDataPushReceivedListener(this);
	}
	
	/**
	 * Created lazily on first call, with no locking.
	 */
	public static DPointFunction getInstance(){
		if(instance == null){
			instance = new DPointFunction();
		}
		
		return instance;
	}
	
	private static final int MESSAGE_DPOINT_QUERIED = 1;
	/**
	 * Bound to the main looper, so listeners run on the UI thread whatever thread the SDK calls
	 * back on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {  
        public void handleMessage(Message msg) {   
        	if (msg.what == MESSAGE_DPOINT_QUERIED) {
        		synchronized (mDPListeners) {
        			for(OnDPointFunctionListener listener : mDPListeners){
        				// arg1 is 0 on success or cache hit, otherwise the parsed failure code, so
        				// code "-2000" reaches listeners as -2000.
        				listener.onDPointQueried(msg.arg1, (String)msg.obj);
        			}
        			
				}
        	}
        }  
  
    };  
	
	public void queryDPointList(String appId, final String epId){
		// A cache hit still goes through the handler, so listeners are told asynchronously;
		// Message.obtain returns arg1 as 0.
		if(mDpMap.containsKey(epId)){
			Message msg = Message.obtain();
			msg.what = MESSAGE_DPOINT_QUERIED;
			msg.obj = epId;
			mHandler.sendMessage(msg);
		}else{
			VaneDataSdkClient.getInstance().queryDPInfoList(appId, epId, new VaneDataSdkListener.onDPInfoListRequestListener() {
				
				@Override
				public void onRequestStart() {
					
				}
				
				@Override
				public void onRequestFailed(String code, String msg) {
					Message message = Message.obtain();
					message.what = MESSAGE_DPOINT_QUERIED;
					// Nothing is cached on failure, so the next call for this endpoint queries
					// again.
					message.arg1 = Integer.valueOf(code);
					message.obj = epId;
					mHandler.sendMessage(message);
				}
				
				@Override
				public void onDPInfoListRequestSuccess(DPInfoListResponse resp) {
					synchronized (mDpMap) {
						mDpMap.put(epId, resp.getDpInfoList());
					}
					Message message = Message.obtain();
					message.what = MESSAGE_DPOINT_QUERIED;
					message.obj = epId;
					message.arg1 = 0;
					mHandler.sendMessage(message);
				}
			});
		}
	}
	
	public List<DPInfo> getDatapointList(String epId){
		return mDpMap.get(epId); 
	}
	
	public interface OnDPointFunctionListener{
		void onDPointQueried(int result, String epId);
	}
	
	public void registOnDPointFunctionListener(OnDPointFunctionListener listener){
		if(listener != null){
			synchronized (mDPListeners) {
				// Duplicates are ignored, so each listener is called once per notification.
				if(!mDPListeners.contains(listener)){
					mDPListeners.add(listener);
				}
			}
			
		}
	}
	
	public void unregistOnDPointFunctionListener(OnDPointFunctionListener listener){
		if(listener != null){
			synchronized (mDPListeners) {
				if(mDPListeners.contains(listener)){
					mDPListeners.remove(listener);
				}
			}
			
		}
	}

	@Override
	public void onDataPushMessageReceived(String pushType, String epId,
			int dpId, String message, String bonusType,
			String bonusPoint) {
		
	}
	
}
