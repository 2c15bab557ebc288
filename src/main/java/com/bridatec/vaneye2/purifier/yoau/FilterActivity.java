/*
 * Shows the filter's remaining life and replacement state for the first endpoint of the app id
 * stored in DefaultSP, and lets the user reset the filter. After registering for pushes and wiring
 * the buttons, onCreate sets epId from the cached or queried endpoint list. It then queries the
 * last value of data point 12 and passes the resulting map to updateView. Both reset buttons
 * publish {"filter": true} to data point 11 through filterReset. Pushes are also parsed and sent
 * to updateView, and the push listener is removed in onDestroy.
 */
package com.bridatec.vaneye2.purifier.yoau;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.datasdk.api.FileItem;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.datasdk.api.response.EPListResponse;
import com.bridatec.datasdk.api.response.PublishDPDataResponse;
import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.datasdk.utils.JsonHelper;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.sp.DefaultSP;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 净化器滤芯页面
 *
 */
public class FilterActivity extends BaseActivity implements VaneDataSdkListener.onDataPushMessageReceivedListener {
	
	/**
	 * Empty until onCreate reads the access key; an empty value stops notifyDataChange with a
	 * toast.
	 */
	private String currAppId = "";
	/**
	 * Set before the first query from the first endpoint in the list; every reset publish also
	 * targets it.
	 */
	private String epId = ""; // 只使用第一个 ep

	private VaneDataSdkClient client;

	// datapoint id
	private static final int filterResetDpId = 11;// 滤芯重置
	/**
	 * The only data point queried or handled by updateView; its map carries filterage and
	 * attention.
	 */
	private static final int filterAgeDpId = 12;// 滤芯使用时长

	// view
	private TextView filterRemain; // 滤芯剩余寿命
	private TextView filterLocked; // 滤芯锁定状态
	private Button changeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_activity);
		client = VaneDataSdkClient.getInstance();
		client.registerDataPushReceivedListener(this);
		
		currAppId = DefaultSP.getInstance(this).getAccessKey();
		
		init();
		notifyDataChange();
	}
	
	@Override
	protected void onDestroy() {
		client.unregisterDataPushReceivedListener(this);
		super.onDestroy();
	}

	private void init(){
		this.filterRemain = (TextView) findViewById(R.id.remain);
		this.filterLocked = (TextView) findViewById(R.id.locked);
		this.changeBtn = (Button) findViewById(R.id.change);
		// The change and confirm buttons send the same command map, so either one resets the
		// filter.
		this.changeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("filter", true);
				FilterActivity.this.filterReset(map);
			}
		});
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("filter", true);
				FilterActivity.this.filterReset(map);
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FilterActivity.this.finish();
			}
		});
	}
	
	private void notifyDataChange() {
		if (TextUtils.isEmpty(currAppId)) {
			 Toast.makeText(FilterActivity.this, "请选择一个空气净化器", Toast.LENGTH_SHORT).show();;
		} else {
			// The local endpoint list is tried first; only an empty list triggers queryEPList, and
			// both paths end in queryInitSatate once epId is set.
			List<EPInfo> epList = client.getEPList(currAppId);
			if (epList.size() == 0) {
				// 拉取设备的 EpList
				client.queryEPList(currAppId, new VaneDataSdkListener.onEPListRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						showToast(code, msg);
					}

					@Override
					public void onEPListRequestSuccess(
							EPListResponse response) {
						List<EPSummary> responseEPList = response.getEpList();
						if (responseEPList.size() == 0) {
							 Toast.makeText(FilterActivity.this, "此设备下无 ep", Toast.LENGTH_LONG).show();
						} else {
							epId = responseEPList.get(0).getEpId();
							queryInitSatate();
						}
					}
				});
			} else {
				epId = epList.get(0).getEpId();
				queryInitSatate();
			}
		}
	}

	private void queryInitSatate() {
		queryDPLastData(filterAgeDpId); // 查询滤芯状态
	}

	private void queryDPLastData(int dpId) {
		client.queryDPLastData(currAppId, epId, dpId,
				new VaneDataSdkListener.onDPLastDataRequestListener() {

					@Override
					public void onRequestStart() {
					}

					// Failures are silent, so the text views keep their layout defaults.
					@Override
					public void onRequestFailed(String code, String msg) {
						
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onDPLastDataRequestSuccess(
							DPLastDataResponse response) {
						// Data that is not a map is dropped.
						if (response.getRespData() instanceof Map<?, ?>) {
							updateView(response.getDpId(),(Map<String, Object>) response.getRespData());
						}
					}
				});
	}

	private void updateView(int dpId, Map<String, Object> value) {
		if (null == value)
			return;

		switch (dpId) {
			case filterAgeDpId: // 根据滤芯时长算出剩余寿命
				
				// filterage is optional. When it is present, the remaining hours are 500 minus it:
				// a filterage of 120 shows 还有380小时, and an age over 500 gives a negative count.
				if (value.get("filterage") != null) {
					int filterAge = (Integer)value.get("filterage");
					filterRemain.setText("还有" + (500 - filterAge) + "小时");
				}
				
				// attention is read whether or not filterage was present. Values 0 to 3 map to
				// normal use, replacement advised, replace soon and locked; any other value keeps
				// the previous text.
				int locked = (Integer)value.get("attention");
	
				if (0 == locked)
					filterLocked.setText("正常使用");
				else if (1 == locked)
					filterLocked.setText("建议更换");
				else if (2 == locked)
					filterLocked.setText("尽快更换");
				else if (3 == locked)
					filterLocked.setText("已锁定，要求更换");
				break;
		}
	}

	/**
	 * Builds the toast on the calling thread without posting to the UI thread; request failure
	 * callbacks call it.
	 */
	private void showToast(String code, String msg) {
		Toast.makeText(FilterActivity.this, "code : "+code+"\r\nmsg : "+msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 滤芯重置
	 * 
	 * @param map
	 */
	private void filterReset(Map<String,Object> map) {
		// Copies the command map into JSON; a put that fails shows a toast and returns before
		// anything is published.
		JSONObject obj = new JSONObject();
		for(Map.Entry<String, Object> entry:map.entrySet()){
			try {
				obj.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(FilterActivity.this, "命令格式错误", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The JSON text is encoded with the platform default charset and wrapped in a FileItem. It
		// is published to data point 11 of the current endpoint with the token from the base
		// class.
		client.publishDPData(getToken(), null, currAppId, epId,filterResetDpId, new FileItem(obj.toString().getBytes()), 
				new VaneDataSdkListener.onPublishDPDataRequestListener() {

					@Override
					public void onRequestStart() {
						
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						showToast(code, msg);
					}

					// Success changes nothing on screen; the displayed values change only through
					// updateView, that is, from a later query or a push.
					@Override
					public void onPublishDPDataRequestSuccess(
							@SuppressWarnings("rawtypes") PublishDPDataResponse response) {
						
					}
				});
	}

	// 实时刷新UI界面
	@Override
	public void onDataPushMessageReceived(String pushType, String epId, int dpId,
			String message, String bonusType, String bonusPoint) {
		// updateView is called directly on the thread that delivers the push; only the parse error
		// toast is posted with runOnUiThread.
		if (message != null) {
			try {
				Map<String,Object> map = JsonHelper.json2Map(new JSONObject(message));
				updateView(dpId, map);
			} catch (JSONException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(FilterActivity.this, "推送消息出错！", Toast.LENGTH_SHORT).show();
					}
					
				});
			}
		}
	}
}
