/*
 * Shows whether the purifier reports a fault, using data point 14 of the first endpoint of the app
 * id stored in DefaultSP. onCreate registers for pushes and finds the views. It then sets epId
 * either from the client's cached endpoint list or, when that list is empty, from an asynchronous
 * endpoint list query. Once epId is set, the last value of data point 14 is queried and its map
 * passed to updateView. Later pushes go through the same method, posted to the UI thread. The push
 * registration is removed in onDestroy.
 */
package com.bridatec.vaneye2.purifier.yoau;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.datasdk.api.response.EPListResponse;
import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.datasdk.utils.JsonHelper;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.sp.DefaultSP;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 故障状态页面
public class BreakdownAcitivy extends BaseActivity implements VaneDataSdkListener.onDataPushMessageReceivedListener {

	// datapoint id
	private static final int breakDownDpId = 14;// 故障
	/**
	 * Set in init, which onCreate calls before it starts any query that could reach updateView.
	 */
	private TextView description; // 故障描述
	private LinearLayout layoutBreakdown; // 故障
	private LinearLayout layoutOk; // 正常

	/**
	 * Empty until onCreate reads the access key; an empty value stops notifyDataChange before any
	 * request is made.
	 */
	private String currAppId = "";
	/**
	 * Set from the first entry of the cached or queried endpoint list before the data point query;
	 * pushes carry their own endpoint id and do not change it.
	 */
	private String epId = ""; // 只使用第一个 ep

	private VaneDataSdkClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.break_down);

		client = VaneDataSdkClient.getInstance();
		client.registerDataPushReceivedListener(this);

		currAppId = DefaultSP.getInstance(this).getAccessKey();

		init();
		notifyDataChange();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener added in onCreate so the client stops calling back into a
		// destroyed page.
		client.unregisterDataPushReceivedListener(this);
		super.onDestroy();
	}

	private void init() {
		description = (TextView) findViewById(R.id.cause);
		layoutBreakdown = (LinearLayout) findViewById(R.id.status_breakdown);
		layoutOk = (LinearLayout) findViewById(R.id.status_ok);
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BreakdownAcitivy.this.finish();
			}
		});
	}

	private void notifyDataChange() {
		// Without an access key there is nothing to query, so only a toast is shown and the
		// layouts keep their initial state.
		if (TextUtils.isEmpty(currAppId)) {
			Toast.makeText(BreakdownAcitivy.this, "请选择一个空气净化器",Toast.LENGTH_SHORT).show();
		} else {
			// The client's local endpoint list is tried first; queryEPList is used only when it is
			// empty, and both paths end in queryInitSatate with epId set.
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
							Toast.makeText(BreakdownAcitivy.this, "此设备下无 ep",Toast.LENGTH_LONG).show();
						} else {
							// Only the first endpoint is used; any others in the list are ignored.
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
		// Only the fault data point is needed to draw this page.
		queryDPLastData(breakDownDpId);
	}

	private void queryDPLastData(int dpId) {
		client.queryDPLastData(currAppId, epId, dpId,
				new VaneDataSdkListener.onDPLastDataRequestListener() {

					@Override
					public void onRequestStart() {
					}

					// A failed query shows nothing; the page then changes only when a push
					// arrives.
					@Override
					public void onRequestFailed(String code, String msg) {
						
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onDPLastDataRequestSuccess(
							DPLastDataResponse response) {
						// Response data that is not a map is dropped; a map goes to updateView
						// with the data point id the response carries.
						if (response.getRespData() instanceof Map<?, ?>) {
							updateView(response.getDpId(),(Map<String, Object>) response.getRespData());
						}
					}
				});
	}

	// 实时刷新UI界面
	@Override
	public void onDataPushMessageReceived(String pushType, String epId, int dpId,
			String message, String bonusType, String bonusPoint) {
		// The epId argument is never compared with the field, so the data point id alone decides
		// what updateView does.
		if (message != null) {
			try {
				final Map<String, Object> map = JsonHelper.json2Map(new JSONObject(message));
				// The parameter is copied into a final local because the anonymous Runnable can
				// only capture final variables.
				final int pushDpId = dpId;
				// JSON parsing runs on the calling thread; only the view update is posted to the
				// UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateView(pushDpId, map);
					}

				});
			} catch (JSONException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(BreakdownAcitivy.this, "推送消息出错！",Toast.LENGTH_SHORT).show();
					}

				});
			}
		}

	}

	private void showToast(final String code, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BreakdownAcitivy.this, "code : "+code+"\r\nmsg : "+msg,Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Only data point 14 is handled; other ids and a null map leave the views unchanged.
	 */
	private void updateView(int dpId, Map<String, Object> value) {
		if (null == value)
			return;

		switch (dpId) {
		case breakDownDpId:// 故障
			int breakDownValue = (Integer) value.get("fault");
			// The fault value works as a bit set: 1 is the motor, 2 the gas sensor and 4 the dust
			// sensor. For example 5 = 4 + 1 gives the dust-and-motor text, and 7 sets all three. A
			// value above 7 shows the fault layout but keeps the previous description text.
			if (breakDownValue != 0) {
				layoutOk.setVisibility(View.GONE);
				layoutBreakdown.setVisibility(View.VISIBLE);
				if (1 == breakDownValue) {
					description.setText("电机故障");
				} else if (2 == breakDownValue) {
					description.setText("气体传感器故障");
				} else if (3 == breakDownValue) {
					description.setText("气体和电机均故障");
				} else if (4 == breakDownValue) {
					description.setText("灰尘传感器故障");
				} else if (5 == breakDownValue) {
					description.setText("灰尘和电机均故障");
				} else if (6 == breakDownValue) {
					description.setText("气体和灰尘传感器均故障");
				} else if (7 == breakDownValue) {
					description.setText("电机、气体和灰尘传感器均故障");
				}
			} else {
				// Zero means no fault, so the normal layout replaces the fault layout.
				layoutOk.setVisibility(View.VISIBLE);
				layoutBreakdown.setVisibility(View.GONE);
			}
			break;
		}
	}
}
