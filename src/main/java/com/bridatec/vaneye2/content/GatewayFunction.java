/*
 * Caches the status and device summary of each gateway, fetched through VaneDataSdkClient, and
 * notifies registered listeners of each query outcome. queryGatewayStatus and queryGatewayInfo
 * start asynchronous SDK requests. Their callbacks update mStatusMap or mDeviceSummaryMap under
 * that map's own lock and post a Message whose arg1 is 0 on success or the SDK error number on
 * failure. The Handler forwards each message to every listener, and getInstance creates one shared
 * instance lazily.
 */
package com.bridatec.vaneye2.content;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.domain.DeviceSummary;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DeviceInfoResponse;
import com.bridatec.datasdk.api.response.DeviceStateResponse;
import com.bridatec.datasdk.bean.DeviceStatus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 网关功能处理类，通过此类自动和后台进行交互，保持本地缓存的网关信息
 */
public class GatewayFunction {
	
	//状态变化消息
	private static final int MESSAGE_STATUS_CHANGE = 1;
	//信息变化消息
	private static final int MESSAGE_INFO_CHANGE = 2;

	private static GatewayFunction instance;
	
	private Map<String, DeviceStatus> mStatusMap;
	private Map<String, DeviceSummary> mDeviceSummaryMap;
	private List<OnGatewayFunctionListener> mListeners;
	private Handler mHandler;
	
	private GatewayFunction(Context context) {
		mStatusMap = new HashMap<String, DeviceStatus>();
		mDeviceSummaryMap = new HashMap<String, DeviceSummary>();
		mListeners = new LinkedList<GatewayFunction.OnGatewayFunctionListener>();
		// new Handler() binds to the Looper of the thread that first calls getInstance, so
		// listener callbacks run on that thread; on a thread without a Looper this constructor
		// throws.
		mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MESSAGE_STATUS_CHANGE) {
					
					synchronized (mListeners) {
						// A copy is iterated so a listener can unregister during its own callback
						// without breaking the loop.
						for (OnGatewayFunctionListener l : new LinkedList<OnGatewayFunctionListener>(mListeners)) {
							l.onStatusChange(msg.arg1, (String) msg.obj);
						}
					}
					
				} else if (msg.what == MESSAGE_INFO_CHANGE) {
					
					synchronized (mListeners) {
						for (OnGatewayFunctionListener l : new LinkedList<OnGatewayFunctionListener>(mListeners)) {
							l.onGwInfoChange(msg.arg1, (String) msg.obj);
						}
					}
				}
			}
		};
	}
	
	public static GatewayFunction getInstance(Context context) {
		if (instance == null)
			instance = new GatewayFunction(context);
		
		return instance;
	}
	
	/**
	 * 清理网关数据
	 */
	public void clear() {
		// Listeners are removed as well, and no message is sent about the cleared data.
		synchronized (mListeners) {
			mListeners.clear();
		}
		synchronized (mStatusMap) {
			mStatusMap.clear();
		}
		synchronized (mDeviceSummaryMap) {
			mDeviceSummaryMap.clear();
		}
	}
	
	public DeviceStatus getStatus(String gwId) {
		if (!TextUtils.isEmpty(gwId) && mStatusMap.containsKey(gwId))
			return mStatusMap.get(gwId);
		else
			return null;
	}
	
	/**
	 * 判断是否有该网关信息
	 * @param gwId 网关ID
	 * @return 是否有该网关信息
	 */
	public boolean hasGateway(String gwId){
		// Presence is judged by the status cache only, so a gateway that has a summary but no
		// stored status counts as absent.
		if(!TextUtils.isEmpty(gwId) && mStatusMap.containsKey(gwId))
			return true;
		else 
			return false;
	}
	
	/**
	 * 获取指定网关的状态
	 * @param gwId 网关ID
	 */
	public void queryGatewayStatus(final String gwId) {
		VaneDataSdkClient.getInstance().queryDeviceStatus(gwId, new VaneDataSdkListener.onDeviceStatusRequestListener() {
			
			@Override
			public void onRequestStart() {
			}
			
			@Override
			public void onRequestFailed(String errno, String errstr) {
				// Listeners hear of the failure even when nothing cached changes; Integer.valueOf
				// needs errno to be numeric.
				Message msg = Message.obtain();
				msg.what = MESSAGE_STATUS_CHANGE;
				msg.arg1 = Integer.valueOf(errno);
				msg.obj = gwId;
				mHandler.sendMessage(msg);
				
				synchronized (mStatusMap) {
					// Only error code 20101 evicts the cached status, which makes hasGateway false
					// for that gateway; other errors keep the last known status.
					if (errno.equals("20101")) {
						if (mStatusMap.containsKey(gwId)) {
							mStatusMap.remove(gwId);
						}
					}
				}
			}
			
			@Override
			public void onDeviceStateRequestSuccess(DeviceStateResponse resp) {
				synchronized (mStatusMap) {
					// Keyed by the appId from the response, not the gwId passed in, and the
					// message carries that same value.
					mStatusMap.put(resp.getAppId(), resp.getStatus());
				}
				
				Message msg = Message.obtain();
				msg.what = MESSAGE_STATUS_CHANGE;
				msg.arg1 = 0;
				msg.obj = resp.getAppId();
				mHandler.sendMessage(msg);
			}
		});
	}
	
	public DeviceSummary getGatewaySummary(String gwId) {
		if (!TextUtils.isEmpty(gwId) && mDeviceSummaryMap.containsKey(gwId)) 
			return mDeviceSummaryMap.get(gwId);
		else
			return null;
	}
	
	/**
	 * 获取指定网关信息
	 * @param gwId 网关ID
	 */
	public void queryGatewayInfo(final String gwId) {
		VaneDataSdkClient.getInstance().queryDeviceInfo(gwId, new VaneDataSdkListener.onDeviceInfoRequestListener() {
			
			@Override
			public void onRequestStart() {
			}
			
			@Override
			public void onRequestFailed(String errno, String errstr) {
				Message msg = Message.obtain();
				msg.what = MESSAGE_INFO_CHANGE;
				msg.arg1 = Integer.valueOf(errno);
				msg.obj = gwId;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onDeviceInfoRequestSuccess(DeviceInfoResponse resp) {
				synchronized (mDeviceSummaryMap) {
					// As with status, the response's appId is the key; a failed info query leaves
					// any earlier summary in place.
					mDeviceSummaryMap.put(resp.getAppId(), resp.getDeviceSummary());
				}
				
				Message msg = Message.obtain();
				msg.what = MESSAGE_INFO_CHANGE;
				msg.arg1 = 0;
				msg.obj = resp.getAppId();
				mHandler.sendMessage(msg);
			}
		});
	}
	
	public interface OnGatewayFunctionListener {
		void onStatusChange(int resultCode, String gwId);
		void onGwInfoChange(int resultCode, String gwId);
	}
	
	public void registOnGatewayFunctionListener(OnGatewayFunctionListener l) {
		if (l != null) {
			synchronized (mListeners) {
				// Duplicates and null are ignored, so each listener gets one callback per message.
				if (!mListeners.contains(l)) {
					mListeners.add(l);
				}
			}
		}
	}
	
	public void unregistOnGatewayFunctionListener(OnGatewayFunctionListener l) {
		if (l != null) {
			synchronized (mListeners) {
				if (mListeners.contains(l)) {
					mListeners.remove(l);
				}
			}
		}
	}
}
