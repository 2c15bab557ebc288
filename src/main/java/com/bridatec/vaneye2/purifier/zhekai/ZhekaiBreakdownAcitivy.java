/*
 * Shows whether a purifier endpoint reports a fault and which parts are affected. onCreate reads
 * app_id and ep_id. notifyDataChange then picks an endpoint from the client's cached list, or from
 * a queryEPList request if that list is empty, and queryInitSatate asks for the last value of data
 * point 14. That reply and later pushed messages both end in updateView, which switches between
 * the ok and breakdown layouts.
 */
package com.bridatec.vaneye2.purifier.zhekai;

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

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障信息
 */
public class ZhekaiBreakdownAcitivy extends BaseActivity implements
		VaneDataSdkListener.onDataPushMessageReceivedListener {

	/**
	 * Data point that carries the fault code; updateView matches it as a literal 14, so both must
	 * change together.
	 */
	private static final int breakDownDpId = 14;
	/**
	 * 当前活动产品id
	 */
	private String currAppId = "";
	/**
	 * 传感器id
	 */
	private String epId = "";

	// 故障描述
	private TextView description;

	private LinearLayout layoutBreakdown;
	private LinearLayout layoutOk;

	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.break_down);
		// Registered here and removed in onDestroy, so pushes reach this screen only while it
		// exists.
		client.registerDataPushReceivedListener(this);
		Bundle bundle = getIntent().getExtras();
		currAppId = bundle.getString("app_id");
		epId = bundle.getString("ep_id");
		// The ep_id extra must be present, since it is lowercased at once; notifyDataChange later
		// overwrites epId with the app's first endpoint.
		epId = epId.toLowerCase();

		init();
		notifyDataChange();
	}

	@Override
	protected void onDestroy() {
		client.unregisterDataPushReceivedListener(this);
		super.onDestroy();
	}

	private void init() {

		description = (TextView) findViewById(R.id.cause);
		layoutBreakdown = (LinearLayout) findViewById(R.id.status_breakdown);
		layoutOk = (LinearLayout) findViewById(R.id.status_ok);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 取得 epid 后查询故障状态
	 * */
	private void notifyDataChange() {
		// 检查是否存在app_id
		if (TextUtils.isEmpty(currAppId)) {
			Toast.makeText(this, "请选择一个空气净化器", Toast.LENGTH_SHORT).show();
		} else {
			// 检查epid列表
			if (client.getEPList(currAppId).size() == 0) {
				// No cached endpoints for this app yet, so they are fetched; the first endpoint in
				// the reply becomes epId.
				client.queryEPList(currAppId,
						new VaneDataSdkListener.onEPListRequestListener() {
							@Override
							public void onRequestStart() {
							}

							@Override
							public void onRequestFailed(String errorCode,
									String errorMsg) {
								// errorCode is parsed as an integer: -2000 gets the shared
								// network-error text, and any other code is shown with errorMsg.
								if (Integer.valueOf(errorCode) == -2000) {
									Toast.makeText(
											ZhekaiBreakdownAcitivy.this,
											res.getString(R.string.common_net_error),
											Toast.LENGTH_LONG).show();
								} else {
									showToast("网络请求异常！\n错误码: " + errorCode,
											"\n错误提示: " + errorMsg);
								}
							}

							@Override
							public void onEPListRequestSuccess(
									EPListResponse response) {
								List<EPSummary> l = response.getEpList();
								if (l.size() == 0) {
									Toast.makeText(ZhekaiBreakdownAcitivy.this,
											"此设备下无 ep", Toast.LENGTH_LONG).show();
								} else {
									epId = l.get(0).getEpId();
									queryInitSatate();
								}
							}
						});
			} else {
				// Cached case: the first EPInfo is used whatever ep_id came with the intent.
				EPInfo epInfo = client.getEPList(currAppId).get(0);
				epId = epInfo.getEpId();
				queryInitSatate();
			}
		}

	}

	private void queryInitSatate() {
		// 故障
		queryDPLastData(breakDownDpId);
	}

	private void queryDPLastData(int dpId) {
		client.queryDPLastData(currAppId, epId, dpId,
				new VaneDataSdkListener.onDPLastDataRequestListener() {
					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String errorCode,
							String errorMsg) {
						if (Integer.valueOf(errorCode) == -2000) {
							Toast.makeText(
									ZhekaiBreakdownAcitivy.this,
									res.getString(R.string.common_net_error),
									Toast.LENGTH_LONG).show();
						} else {
							showToast("网络请求异常！\n错误码: " + errorCode, "\n错误提示: "
									+ errorMsg);
						}
					}

					@SuppressWarnings({ "unchecked" })
					@Override
					public void onDPLastDataRequestSuccess(
							DPLastDataResponse response) {
						// Only map-shaped payloads are passed on; the response's own dpId selects
						// the branch in updateView.
						if (response.getRespData() instanceof Map<?, ?>) {
							updateView(response.getDpId(),
									(Map<String, Object>) response.getRespData());
						}

					}
				});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataPushMessageReceived(String msgId, String epId, int dpId,
			String resource, String bonusType, String bonusPoint) {

		// The epId parameter shadows the field and is not checked, so any parseable push reaches
		// updateView, which reacts only to dpId 14; a null resource is ignored.
		if (resource != null) {
			try {
				JSONObject json = new JSONObject(resource);
				Map<String, Object> data = JsonHelper.json2Map(json);
				updateView(dpId, data);
			} catch (JSONException e) {
				e.printStackTrace();
				// Posted with runOnUiThread so the toast is shown on the UI thread whatever thread
				// delivered the push.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ZhekaiBreakdownAcitivy.this, "推送消息出错！",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	private void showToast(final String title, final String text) {
		// Posts to the UI thread so callbacks on other threads can call it; title and text are
		// joined into one long toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ZhekaiBreakdownAcitivy.this, title + text,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	private void updateView(int dpId, Map<String, Object> data) {
		if (data == null) {
			return;
		}

		switch (dpId) {
		// 故障
		case 14:
			// The fault value works as bit flags: 1 is the motor, 2 the gas sensor and 4 the dust
			// sensor. For example 5 = 4 + 1 selects the dust-and-motor text, and 7 names all
			// three. A value above 7 shows the breakdown layout but keeps the previous
			// description.
			int messge = (Integer) data.get("fault");
			if (messge != 0) {
				layoutOk.setVisibility(View.GONE);
				layoutBreakdown.setVisibility(View.VISIBLE);
				if (1 == messge) {
					description.setText("电机故障");
				} else if (2 == messge) {
					description.setText("气体传感器故障");
				} else if (3 == messge) {
					description.setText("气体和电机均故障");
				} else if (4 == messge) {
					description.setText("灰尘传感器故障");
				} else if (5 == messge) {
					description.setText("灰尘和电机均故障");
				} else if (6 == messge) {
					description.setText("气体和灰尘传感器均故障");
				} else if (7 == messge) {
					description.setText("电机、气体和灰尘传感器均故障");
				}

			} else {
				// Zero means no fault, so only the ok layout stays visible.
				layoutOk.setVisibility(View.VISIBLE);
				layoutBreakdown.setVisibility(View.GONE);
			}
			break;
		}
	}
}
