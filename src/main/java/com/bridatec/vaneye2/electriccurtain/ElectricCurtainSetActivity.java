/*
 * Settings screen for the curtain endpoint passed in the "commepctrl" extra. It shows the endpoint
 * name, opens the endpoint-editing screen, and controls the motor-reverse switch on point 8. On
 * start it queries the last value of point 8 and sets the toggle from its "direction" boolean.
 * Toggling sends {"direction": on} over HTTP, or as a CoAP packet over UDP when VaneyeApp.canUdp
 * allows it; each failure path sets direction to the opposite of the toggle and redraws it,
 * undoing the switch. The back button and the back key both return result 2 with the current name
 * under "ep-name".
 */
package com.bridatec.vaneye2.electriccurtain;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.configsdk.ConfigService;
import com.bridatec.configsdk.coap.CoapPackResp;
import com.bridatec.configsdk.coap.CoapUnpackResp;
import com.bridatec.datasdk.api.FileItem;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.datasdk.api.response.PublishDPDataResponse;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电动窗帘设置界面
 */
public class ElectricCurtainSetActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.modify_device_msg_layout)
	LinearLayout modify_device_msg_layout;
	@ViewInject(R.id.ec_toggle_button)
	ToggleButton ec_toggle_button;

	String ep_name = "";
	private CommEpCtrl commEpCtrl;
	private VaneDataSdkClient client;

	public ElectricCurtainSetActivity() {
		client = VaneDataSdkClient.getInstance();
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electric_curtain_set);
		ViewUtils.inject(this);

		init();
		add_listener();

		queryDPLastData_direction();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result that carries data is treated as a rename. The name is kept in ep_name so the
		// back paths can report it to the main screen.
		if (data != null) {
			ep_name = data.getStringExtra("ep-name");
			title.setText(ep_name + "设置");
			commEpCtrl.getSummary().getEpStatus().setAlias(ep_name);
		}
	}

	private void add_listener() {
		back.setOnClickListener(this);
		modify_device_msg_layout.setOnClickListener(this);

		ec_toggle_button.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				// 当开关变化时，执行代码
				Map<String, Object> cmd = new HashMap<String, Object>();
				// The toggle already shows the new state when this is sent, which is why the
				// failure paths below flip it back.
				cmd.put("direction", on);
				sendCmd(8, cmd);
			}
		});
	}

	protected void sendCmd(int dpId, Map<String, Object> cmd) {

		String mAppId = commEpCtrl.getAppId();
		String mEpId = commEpCtrl.getSummary().getEpId();

		// The transport is chosen per app id: an HTTP publish, unless canUdp returns true, in
		// which case the CoAP path is used.
		if (!VaneyeApp.canUdp(mAppId)) {
			JSONObject jsonObject = new JSONObject();
			Log.d("", "send cmd: " + cmd);

			for (Map.Entry<String, Object> entry : cmd.entrySet()) {
				try {
					jsonObject.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
					// Reverts the switch: direction becomes the inverse of what the toggle now
					// shows, and display_toggle applies that value.
					direction = !ec_toggle_button.getToggleButtonStatus();
					display_toggle();
					Toast.makeText(this, "命令错误", 0).show();
					return;
				}
			}

			client.publishDPData(getToken(), VaneyeApp.getHttpUrl(mAppId),
					mAppId, mEpId, dpId, new FileItem(jsonObject.toString()
							.getBytes()),
					new VaneDataSdkListener.onPublishDPDataRequestListener() {

						@Override
						public void onRequestStart() {

						}

						@Override
						public void onRequestFailed(String code, String msg) {
							// Code -2000 shows the common network-error string; any other code
							// shows the message returned with the failure.
							if (Integer.valueOf(code) == (-2000)) {
								toastShow(res.getString(R.string.common_net_error));
							} else {
								toastShow(msg);
							}
							direction = !ec_toggle_button.getToggleButtonStatus();
							display_toggle();

						}

						@Override
						public void onPublishDPDataRequestSuccess(
								PublishDPDataResponse resp) {
						}
					});

		} else {
			sendCmdByCoap(dpId, cmd);
		}

	}

	protected void sendCmdByCoap(int dpId, Map<String, Object> cmd) {
		String mAppId = commEpCtrl.getAppId();
		String mEpId = commEpCtrl.getSummary().getEpId();

		JSONObject jsonObject = new JSONObject();

		for (Map.Entry<String, Object> entry : cmd.entrySet()) {
			try {
				jsonObject.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
				direction = !ec_toggle_button.getToggleButtonStatus();
				display_toggle();
				Toast.makeText(this, "命令错误", 0).show();
				return;
			}
		}

		// The JSON payload goes out with data type 1, and the point id is narrowed to char for
		// packGetDpdata.
		char dpType = 1;
		byte[] data = jsonObject.toString().getBytes();

		CoapPackResp coap = ConfigService.getInstance().packGetDpdata(
				getToken(), mAppId, mEpId, (char) dpId, dpType, data);

		client.publishDPDataByUDP(coap.getBuf(), VaneyeApp.getCoapIp(mAppId), VaneyeApp.getCoapPort(mAppId),
				new VaneDataSdkClient.onPublishByUDPListener() {
					@Override
					public void success(byte[] data) {
						CoapUnpackResp resp = ConfigService.getInstance()
								.unpackGetDpdata(data);
						// A reply that cannot be unpacked (null) is treated like a failed send and
						// reverts the toggle.
						if (resp == null) {
							direction = !ec_toggle_button
									.getToggleButtonStatus();
							display_toggle();
						}
					}

					@Override
					public void failed() {

						// Like the other failure paths, this sets direction to the opposite of
						// the current toggle state, so the toggle is reverted.
						direction = !ec_toggle_button.getToggleButtonStatus();
						display_toggle();

					}
				});
	}

	private void init() {
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		ep_name = commEpCtrl.getSummary().getEpStatus().getAlias();
		// An empty alias falls back to the endpoint id, the same rule the main screen uses.
		ep_name = "".equals(ep_name) ? commEpCtrl.getSummary().getEpId() : ep_name;
		title.setText(ep_name + "设置");

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:

			// Reuses the starting intent as the result, so "commepctrl" travels back alongside
			// "ep-name". Result code 2 matches the main screen's rename branch.
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			this.setResult(2, data);
			this.finish();
			break;
		case R.id.modify_device_msg_layout:
			AddEndPointActivity.startModifyEndpointActivity(this, commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), ep_name, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key returns the same result as the back button before the event is passed on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			this.setResult(2, data);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	boolean direction = true;

	/**
	 * 查询最后一次数据
	 */
	protected void queryDPLastData_direction() {
		client.queryDPLastData(commEpCtrl.getAppId(), commEpCtrl.getSummary()
				.getEpId(), 8, new VaneDataSdkListener.onDPLastDataRequestListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onDPLastDataRequestSuccess(DPLastDataResponse resp) {

				// Only map responses are read. A missing or non-Boolean "direction" throws inside
				// the try, and the toggle keeps its current state.
				if (resp.getRespData() instanceof Map) {
					Map<String, Object> map = (Map<String, Object>) resp
							.getRespData();

					System.out.println("电机反转-------- > " + map.toString());

					try {
						direction = (Boolean) map.get("direction");
						display_toggle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onRequestFailed(String code, String msg) {

			}

			@Override
			public void onRequestStart() {

			}
		});
	}

	void display_toggle() {
		// SDK callbacks call this method, so the toggle change is posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (direction) {
					ec_toggle_button.setToggleOn();
				} else {
					ec_toggle_button.setToggleOff();
				}
			}
		});
	}
}
