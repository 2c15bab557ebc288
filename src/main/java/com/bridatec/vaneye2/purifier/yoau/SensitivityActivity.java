/*
 * Shows and sets a four-level sensitivity value for a device endpoint. On create it reads the app
 * id and takes the first endpoint, from the cached list or from a fresh query. It then fetches the
 * last value of data point 7, which sets the label and arrow. Touching the background picks a
 * level from the touch height, animates the arrow and publishes the new value. Pushes for the same
 * data point update the view. The animation and the touch mapping both use current and lineHeight.
 */
package com.bridatec.vaneye2.purifier.yoau;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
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
import com.bridatec.vaneye2.activity.ControlBaseActivity;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.sp.DefaultSP;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SensitivityActivity extends ControlBaseActivity {

	/**
	 * Data point id used for the initial query and for publishing, and the only id accepted from
	 * pushes.
	 */
	private static final int DP_SENSITIVITY = 7;

	/**
	 * Key written into outgoing commands; updateView reads the same literal key from incoming
	 * maps.
	 */
	private static final String DP_FIELD = "sensitivity";

	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();

	private TextView valueView;
	private ImageView bgView;
	private ImageView arrowView;

	private float bgHeight;

	/**
	 * One quarter of the background height, one band per level; it stays 0 until the first layout
	 * pass sets it.
	 */
	private float lineHeight;

	/**
	 * 当前灵敏度级别
	 */
	private int current;

	private String appId;

	private String epId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensitivity);
		initView();
		appId = DefaultSP.getInstance(this).getAccessKey();
		// With no cached endpoints for this app id the list is queried first; either way epId is
		// the first entry, and the state query runs only after epId is set.
		if (client.getEPList(appId).size() == 0) {
			client.queryEPList(appId,
					new VaneDataSdkListener.onEPListRequestListener() {

						@Override
						public void onRequestStart() {
						}

						@Override
						public void onRequestFailed(String code, String msg) {
							Toast.makeText(
									SensitivityActivity.this,
									new StringBuilder(String.valueOf(msg))
											.append("(").append(code)
											.append(")").toString(),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onEPListRequestSuccess(
								EPListResponse resp) {
							List<EPSummary> list = resp.getEpList();
							// An empty list leaves epId null and skips the state query, so the
							// arrow stays at its starting row.
							if(list.size() == 0) {
								Toast.makeText(SensitivityActivity.this,
										"此设备下无 ep", Toast.LENGTH_LONG).show();
							} else {
								epId = list.get(0).getEpId();
								queryInitSatate();
							}
						}
					});
		} else {
			epId = client.getEPList(appId).get(0).getEpId();
			queryInitSatate();
		}
	}

	private void queryInitSatate() {
		VaneDataSdkClient.getInstance().queryDPLastData(appId, epId,
				DP_SENSITIVITY,
				new VaneDataSdkListener.onDPLastDataRequestListener() {
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						Toast.makeText(
								SensitivityActivity.this,
								new StringBuilder(String.valueOf(msg))
										.append("(").append(code).append(")")
										.toString(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onDPLastDataRequestSuccess(
							DPLastDataResponse resp) {
						Object obj = resp.getRespData();
						// Only map-shaped results are applied; any other response data is ignored.
						if(obj instanceof Map) {
							updateView((Map<String, Object>)obj);
						}
					}
				});
	}

	@SuppressWarnings("unchecked")
	private void updateView(Map<String, Object> map ) {
		if (map != null) {
			// Expects an Integer under this key; the unboxing cast throws if the key is missing or
			// holds another type.
			int value = (Integer) map.get("sensitivity");
			if (value == 1) {
				valueView.setText(getText(R.string.text_default_sensitity_very_high));
			} else if (value == 2) {
				valueView.setText(getText(R.string.text_default_sensitity_high));
			} else if (value == 3) {
				valueView.setText(getText(R.string.text_default_sensitity_standard));
			} else if (value == 4) {
				valueView.setText(getText(R.string.text_default_sensitity_normal));
			}
			// Values 1 to 4 map to rows 0 to 3, e.g. value 3 with current 0 slides the arrow from
			// 0 to 2*lineHeight. A value outside 1 to 4 leaves the label as it was but still moves
			// the arrow.
			startAini(current, value - 1);
			current = value - 1;
		}
	}

	private void initView() {
		( (TextView) findViewById(R.id.title)).setText(getText(R.string.title_sensitity));
		bgView = (ImageView) findViewById(R.id.sensitivityBg);
		arrowView = (ImageView) findViewById(R.id.sensitivityIndicate);
		valueView = (TextView) findViewById(R.id.value);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The image height is only known after layout; the listener removes itself so the bands
		// are computed once.
		ViewTreeObserver vto = bgView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				bgHeight = bgView.getHeight();
				lineHeight = bgHeight / 4;
				bgView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		});

		bgView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Only ACTION_DOWN is handled; the row index is sent as pos + 1 so the device
					// sees the same 1 to 4 scale that updateView reads.
					int pos = calcDestPos(event.getY());
					startAini(current, pos);
					current = pos;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(DP_FIELD, pos + 1);
					sendCmd(DP_SENSITIVITY, map);
					break;

				default:
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Example: a height of 400 gives lineHeight 100, and y = 250 returns 2, which is sent as 3.
	 * Before layout lineHeight is 0, so every touch returns 0.
	 */
	private int calcDestPos(float y) {
		if (y < lineHeight) {
			return 0;
		} else if (y < 2 * lineHeight) {
			return 1;
		} else if (y < 3 * lineHeight) {
			return 2;
		} else if (y < 4 * lineHeight) {
			return 3;
		} else if (y < 5 * lineHeight) {
			return 4;
		} else {
			return 0;
		}
	}

	/**
	 * Offsets are row index times lineHeight. setFillAfter keeps the arrow drawn at the end
	 * offset, which the next call uses as its start.
	 */
	private void startAini(float form, float to) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, lineHeight
				* form, lineHeight * to);
		animation.setFillAfter(true);
		animation.setDuration(300);
		arrowView.startAnimation(animation);
	}

	/**
	 * Copies the map into JSON; if any put fails it shows a toast and returns without publishing.
	 */
	private void sendCmd(int dpId, Map<String, Object> cmd) {
		JSONObject jsonObject = new JSONObject();
		for (Map.Entry<String, Object> entry : cmd.entrySet()) {
			try {
				jsonObject.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "命令格式错误", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Sends the JSON text as bytes with the stored token; success is ignored and failure shows
		// the server message and code.
		client.publishDPData(AccountSP.getInstance(this).getToken(), null, appId, epId, dpId, new FileItem(jsonObject.toString().getBytes()),
				new VaneDataSdkListener.onPublishDPDataRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						Toast.makeText(
								SensitivityActivity.this,
								new StringBuilder(String.valueOf(msg))
										.append("(").append(code).append(")")
										.toString(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onPublishDPDataRequestSuccess(
							PublishDPDataResponse resp) {
					}
				});
	}
	@Override
	public void onDataPushMessageReceived(String pushType, String epId, int dpId, String message, String bonusType, String bonusPoint){
		if(message != null && dpId == DP_SENSITIVITY) {
			try {
				// A pushed message is parsed into a map and goes through updateView, the same path
				// as the initial query result.
				Map<String, Object> map =JsonHelper.json2Map(new JSONObject(message));
				updateView(map);
			} catch (JSONException e) {
				e.printStackTrace();
				// Posted through runOnUiThread so the toast shows on the UI thread, whatever
				// thread delivered the push.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SensitivityActivity.this, "push message JSON Exception", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};

}
