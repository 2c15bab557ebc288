/*
 * Shows the filter condition of a purifier endpoint and sends the command that resets it. onCreate
 * reads app_id and ep_id. notifyDataChange makes sure an endpoint is known, from the intent, the
 * client's cache or a queryEPList request, and queryInitSatate then reads the last value of data
 * point 12. That reply and pushed messages for the same endpoint go through updateView, which sets
 * the status text. Both reset buttons go through filterReset, which publishes a JSON object with
 * filter set to true to data point 11.
 */
package com.bridatec.vaneye2.purifier.zhekai;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

		/**
		 * 滤网设置界面
		 * 
		 */
public class ZhekaiFilterActivity extends BaseActivity
		implements VaneDataSdkListener.onDataPushMessageReceivedListener {

	private TextView filterLocked;
	private Button changeBtn;

	/**
	 * The reset is written to point 11 while the status is read from point 12; updateView switches
	 * on filterAgeDpId, so renumbering it also moves that branch.
	 */
	private static final int filterResetDpId = 11;
	private static final int filterAgeDpId = 12;

	/** 当前活动产品id */
	private String currAppId = "";
	/** 传感器id */
	private String epId = "";

	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhekai_filter_activity);
		// Registered here and removed in onDestroy, so pushes reach this screen only while it
		// exists.
		client.registerDataPushReceivedListener(this);
		Bundle bundle = getIntent().getExtras();
		currAppId = bundle.getString("app_id");
		epId = bundle.getString("ep_id");
		// Lower-cased here; notifyDataChange only falls back to the first endpoint of the app when
		// no ep_id was passed.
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
		filterLocked = (TextView) findViewById(R.id.locked);
		changeBtn = (Button) findViewById(R.id.change);
		// This button and the confirm button below send the same reset command.
		changeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> data = new HashMap<String, Object>();
				// 重置哪里的滤芯
				data.put("filter", true);
				filterReset(data);
			}
		});

		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> data = new HashMap<String, Object>();
				// 重置哪里的滤芯
				data.put("filter", true);
				filterReset(data);
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 取得 epid 后查询滤网状态
	 * */
	private void notifyDataChange() {
		// 检查是否存在app_id
		if (TextUtils.isEmpty(currAppId)) {
			Toast.makeText(this, "请选择一个空气净化器", Toast.LENGTH_SHORT).show();
		} else {
			// 检查epid列表
			if (client.getEPList(currAppId).size() == 0) {
				// No cached endpoints for this app yet, so they are fetched; the first one is used
				// only when the intent gave no ep_id.
				client.queryEPList(currAppId, new VaneDataSdkListener.onEPListRequestListener() {
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String errorCode, String errorMsg) {
						// errorCode is parsed as an integer: -2000 gets the shared network-error
						// text, and other codes show the code and the message.
						if (Integer.valueOf(errorCode) == -2000) {
							Toast.makeText(ZhekaiFilterActivity.this,
									res.getString(R.string.common_net_error), Toast.LENGTH_LONG)
									.show();
						} else {
							showToast("网络请求异常！\n错误码: " + errorCode, "\n错误提示: " + errorMsg);
						}
					}

					@Override
					public void onEPListRequestSuccess(EPListResponse response) {
						List<EPSummary> l = response.getEpList();
						if (l.size() == 0) {
							Toast.makeText(ZhekaiFilterActivity.this, "此设备下无 ep",
									Toast.LENGTH_LONG).show();
						} else {
							if (TextUtils.isEmpty(epId)) {
								epId = l.get(0).getEpId();
							}
							queryInitSatate();
						}
					}
				});
			} else {
				// Without a passed ep_id the first cached endpoint is used, and it must be an
				// EPInfo for the cast to work.
				if (TextUtils.isEmpty(epId)) {
					EPInfo epInfo = client.getEPList(currAppId).get(0);
					epId = epInfo.getEpId();
				}
				queryInitSatate();
			}
		}

	}

	private void queryInitSatate() {
		queryDPLastData(filterAgeDpId);
	}

	private void queryDPLastData(int dpId) {
		client.queryDPLastData(currAppId, epId, dpId,
				new VaneDataSdkListener.onDPLastDataRequestListener() {
					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String errorCode, String errorMsg) {
						if (Integer.valueOf(errorCode) == -2000) {
							Toast.makeText(ZhekaiFilterActivity.this,
									res.getString(R.string.common_net_error), Toast.LENGTH_LONG)
									.show();
						} else {
							showToast("网络请求异常！\n错误码: " + errorCode, "\n错误提示: " + errorMsg);
						}
					}

					@SuppressWarnings({ "unchecked" })
					@Override
					public void onDPLastDataRequestSuccess(DPLastDataResponse response) {
						// Only map-shaped payloads are handled; the dpId from the response selects
						// the branch.
						if (response.getRespData() instanceof Map<?, ?>) {
							updateView(response.getDpId(),
									(Map<String, Object>) response.getRespData());
						}
					}
				});
	}

	private void updateView(int dpId, Map<String, Object> data) {
		if (data == null) {
			return;
		}
		switch (dpId) {
		case filterAgeDpId:
			// attention works as flags per filter layer: 1 means the first layer needs cleaning,
			// and 2, 4 and 8 mean the second, third and fourth layer need replacing. For example 7
			// = 1 + 2 + 4 gives first-layer cleaning plus second- and third-layer replacement.
			// Only 0, 1, 3, 6, 7, 8 and 15 have their own text; any other value, such as 2 or 12,
			// falls to the generic replacement advice.
			int attention = (Integer) data.get("attention");
			if (attention == 0) {
				filterLocked.setText("正常使用");
			} else if (1 == attention) {
				filterLocked.setText("第一层需要清洗");
			} else if (3 == attention) {
				filterLocked.setText("第一层清洗、第二层需要更换");
			} else if (6 == attention) {
				filterLocked.setText("第二层、第三层需要更换");
			} else if (7 == attention) {
				filterLocked.setText("第一层清洗、第二、三层需要更换");
			} else if (8 == attention) {
				filterLocked.setText("第四层需要更换");
			} else if (15 == attention) {
				filterLocked.setText("第一层清洗、第二、三、四层需要更换");
			}else{
				filterLocked.setText("滤网建议更换");
			}
			break;
		}
	}

	private void showToast(final String title, final String text) {
		// Builds the toast on the calling thread without posting to the UI thread, joining title
		// and text into one message.
		Toast.makeText(ZhekaiFilterActivity.this, title + text, Toast.LENGTH_LONG).show();
	}

	private void filterReset(Map<String, Object> data) {
		// Copies each map entry into the JSON object; if a put fails, a format-error toast appears
		// and nothing is published.
		JSONObject controlJsonObj = new JSONObject();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			try {
				controlJsonObj.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ZhekaiFilterActivity.this, "命令格式错误", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The payload is the JSON text encoded with the platform default charset.
		FileItem fileItem = new FileItem(controlJsonObj.toString().getBytes());
		client.publishDPData(getToken(), null, currAppId, epId, filterResetDpId, fileItem,
				new VaneDataSdkListener.onPublishDPDataRequestListener() {
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String errorCode, String errorMsg) {
						if (Integer.valueOf(errorCode) == -2000) {
							Toast.makeText(ZhekaiFilterActivity.this,
									res.getString(R.string.common_net_error), Toast.LENGTH_LONG)
									.show();
						} else {
							showToast("网络请求异常！\n错误码: " + errorCode, "\n错误提示: " + errorMsg);
						}
					}

					// Success shows nothing; the status text changes only when a push for point 12
					// arrives.
					@Override
					public void onPublishDPDataRequestSuccess(PublishDPDataResponse response) {
					}
				});
	}

	@Override
	public void onDataPushMessageReceived(String msgId, String epId, int dpId, String resource, String bonusType, String bonusPoint) {
		// The parameter epId shadows the field, hence this.epId. Pushes with a null resource or
		// for another endpoint are dropped, and the comparison ignores case because the field was
		// lowercased in onCreate.
		if (resource == null || !this.epId.equalsIgnoreCase(epId)) {
			return;
		}

		try {
			JSONObject json = new JSONObject(resource);
			Map<String, Object> data = JsonHelper.json2Map(json);
			updateView(dpId, data);
		} catch (JSONException e) {
			e.printStackTrace();
			// Posted with runOnUiThread so the parse-error toast is shown on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ZhekaiFilterActivity.this, "推送消息出错！", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

}
