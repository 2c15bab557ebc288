/*
 * Base fragment for device pages, listening for data-point push messages only while resumed.
 * sendCmd serializes a command map to JSON and publishes it to one data point, then reports
 * success through notifyListener with the map that was sent. queryDPLastData fetches a data
 * point's latest value and passes it to the caller's listener. Incoming pushes are filtered,
 * parsed into maps and forwarded to notifyListener, and are ignored once the activity is gone.
 */
package com.bridatec.vaneye2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bridatec.datasdk.api.FileItem;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.datasdk.api.response.PublishDPDataResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.utils.JsonHelper;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment基类
 * 
 */
public class BaseCenterFragment extends BaseFragment implements VaneDataSdkListener.onDataPushMessageReceivedListener {
	
	private static final String TAG = "BaseCenterFragment";
	
	/**
	 * Receives push updates and publish confirmations. This class only reads it, and each callback
	 * is skipped while it is null.
	 */
	protected onNotifyDataChangeListener notifyListener;
	
	/**
	 * Stored on each query, but the response handler uses the listener passed to that call
	 * instead.
	 */
	private DPLastDataListener mLastDataListener;

	protected VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	
	/* activity生命周期过程 */
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
		// Pushes are delivered only between onResume and onPause; anything pushed while paused is
		// not seen by this fragment.
		client.registerDataPushReceivedListener(this);
	};

	public void onPause() {
		super.onPause();
		client.unregisterDataPushReceivedListener(this);
	};

	public void onDestroy() {
		super.onDestroy();
	};

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	};

	/* ============= 设备相关处理 ================ */

	/**
	 * 发送控制命令
	 * 
	 * @param sid
	 * @param epId
	 * @param dpId
	 * @param cmd
	 */
	protected void sendCmd(String sid, String epId, int dpId, Map<String, Object> cmd) {
		
		// The command map becomes a JSON object whose bytes are published as a file item to the
		// data point, using the server URL for the sid.
		JSONObject jsonObject = new JSONObject();
		Log.d("", "send cmd: " + cmd);
		// If org.json rejects any entry, the whole command is dropped with a toast and nothing is
		// published.
		for (Map.Entry<String, Object> entry : cmd.entrySet()) {
			try {
				jsonObject.put(entry.getKey(), entry.getValue());
			} 
			catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "命令错误", Toast.LENGTH_SHORT).show();
				return ;
			}
		}
		
		/** 发布数据点 **/
		client.publishDPData(getToken(), VaneyeApp.getHttpUrl(sid), sid, epId, dpId, new FileItem(jsonObject.toString().getBytes()), new VaneDataSdkListener.onPublishDPDataRequestListener() {	
			
			@Override
			public void onRequestStart() {
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
				if (getActivity() == null) {
					return;
				}
				// Code -2000 shows the app's network-error text; any other code shows the server
				// message as given.
				if (Integer.valueOf(code) == -2000) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.common_net_error), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onPublishDPDataRequestSuccess(PublishDPDataResponse resp) {
				if (notifyListener != null) {
					// The original cmd map is passed on, not the response body, so listeners
					// update their state from what was sent.
					notifyListener.onChangeDpStateAfterHttpOK(resp.getEpId(), resp.getDpId(), cmd);
				}
			}
		});
		
	}
	
	
	/**
	 * 获取数据点最后一次数据
	 * 
	 * @param sid
	 * @param epId
	 * @param dpId
	 */
	protected void queryDPLastData(String sid, String epId, int dpId,
			DPLastDataListener dpDataListener) {

		// Each response is delivered to the listener passed with its own query.
		this.mLastDataListener = dpDataListener;
		// Start and failure are ignored, so a failed query produces no callback at all.
		client.queryDPLastData(sid, epId, dpId, new VaneDataSdkListener.onDPLastDataRequestListener() {

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFailed(String code, String msg) {

			}

			@Override
			public void onDPLastDataRequestSuccess(DPLastDataResponse resp) {

				// Only a Map payload is forwarded; any other response data is dropped.
				if ((resp.getRespData() instanceof Map) && dpDataListener != null) {
					dpDataListener.onDpLastData((Map<String, Object>)resp.getRespData());
				}
			}
		});
	}


	/**
	 * 数据更新、通知接口
	 */
	public interface onNotifyDataChangeListener {
		/**
		 * 数据更新
		 * @param epId epId
		 * @param dpId dpid
		 * @param dataMap dpdata
		 */
		void onDpDateUpdate(String epId, int dpId, Map<String, Object> dataMap);
		
		/**
		 * 通知全部更新
		 */
		void onNotifyDataChange();
		
		/**
		 * dpinfo
		 * @param dpInfo d
		 */
		void onDpInfoUpdate(DPInfo dpInfo);
		
		/**
		 * 处理http请求完成后的回调
		 * @param epId epId
		 * @param dpId dpid
		 * @param cmd dpdata
		 */
		void onChangeDpStateAfterHttpOK(String epId, int dpId, Map<String, Object> cmd);
	}
	
	public interface DPLastDataListener {
		void onDpLastData(Map<String, Object> dataMap);
	}
	
	/**
	 * @param code 
	 * @param msg
	 */
	protected void showToast(String code, String msg) {
		// The message is followed by the code in parentheses, so msg "timeout" with code "408"
		// shows "timeout(408)". Nothing is shown once the activity is gone or finishing.
		if (getActivity() != null && !getActivity().isFinishing()) {
			Toast.makeText(getActivity(), msg + "(" + code + ")", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理接收到的推送消息
	 * @param pushType 
	 * @param epId 
	 * @param dpId 
	 * @param message 
	 * @param bonusType 
	 * @param bonusPoint 
	 */
	@Override
	public void onDataPushMessageReceived(String pushType, String epId, int dpId, String message, final String bonusType, final String bonusPoint) {
		
		Logger.info(TAG, "---------> " + pushType + ", " + epId + ", " + dpId + ", " +message);
		
		// 页面在销毁后仍然有可能收到消息，需要特殊代码处理
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		// 忽略消息为空且带数据点的推送命令
		if (!pushType.equals("push-command") || !TextUtils.isEmpty(message) || dpId == -1) {
			try {
				if (notifyListener != null) {
					// dpId -1 skips parsing and sends an empty map. Otherwise the message must be
					// a JSON object, and malformed text throws the JSONException caught below.
					notifyListener.onDpDateUpdate(epId, dpId, dpId!=-1 ? JsonHelper.json2Map(new JSONObject(message)) : new HashMap<String, Object>());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error is only logged, on the UI thread, and the log is skipped if the
				// activity has gone meanwhile.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null && !getActivity().isFinishing()) {
							Logger.error(TAG, "推送消息解析出错！");
						}
					}
				});
			}
		}
	}
	
	protected boolean isActivityFinished() {
		return getActivity() == null || getActivity().isFinishing();
	}
	
	public boolean slidClose() {
		return false;
	}
	
	@Override
	public String getToken() {
		// Read from the account preferences on every call; sendCmd passes it with each publish.
		return AccountSP.getInstance(getActivity()).getToken();
	}
}
