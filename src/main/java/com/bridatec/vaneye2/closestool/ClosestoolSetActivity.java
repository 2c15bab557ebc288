/*
 * Shows the settings screen for one endpoint, which arrives in the launching intent as a
 * serialized CommEpCtrl whose app id and endpoint id feed every request. onCreate injects the
 * views, sets the title from the alias or endpoint id, wires the clicks and asks the data SDK for
 * the last value of data point 8, keeping its "direction" field. Tapping the self-study row opens
 * a popup whose confirm action sends {"SWSelfStudy": ""} to data point 20. The command goes over
 * HTTP unless VaneyeApp.canUdp allows UDP, in which case it is packed as CoAP. Leaving by the back
 * button or the back key returns the current name with result code 2.
 */
package com.bridatec.vaneye2.closestool;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClosestoolSetActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.bottom_layout)
	View bottom_layout;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.modify_device_msg_layout)
	LinearLayout modify_device_msg_layout;
	@ViewInject(R.id.SWSelfStudy_layout)
	LinearLayout SWSelfStudy_layout;
	
	/**
	 * Set in init from the intent extra; sendCmd, sendCmdByCoap and the query all read app id and
	 * endpoint id from it, so init must run before any of them.
	 */
	private CommEpCtrl commEpCtrl;
	String ep_name = "";
	/**
	 * Starts as true and changes only when the query returns a Boolean under "direction".
	 */
	boolean direction = true;
	SWSelfStudyAlertPopupWindow popupWindow;  
	
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.closestool_set);
		ViewUtils.inject(this);  
        // Must come before queryDPLastData_direction, which dereferences commEpCtrl.
        init();
        add_listener();
        
        queryDPLastData_direction();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When no intent comes back, for any request code, the name, title and alias stay as they
		// were.
		if(data!=null){
			ep_name = data.getStringExtra("ep-name");
			title.setText(ep_name + "设置");
			// Updates the alias on the held object too, so this screen's copy matches the new
			// title.
			commEpCtrl.getSummary().getEpStatus().setAlias(ep_name);
		}
	}
	
	private void add_listener(){
		back.setOnClickListener(this);
		modify_device_msg_layout.setOnClickListener(this);
		SWSelfStudy_layout.setOnClickListener(this);
	}
	
	/**
	 * Each map entry becomes one JSON field, so {"SWSelfStudy": ""} is published as the bytes of
	 * {"SWSelfStudy":""} to dpId; if any put fails, a toast is shown and nothing is sent.
	 */
	protected void sendCmd(int dpId, Map<String, Object> cmd) {
		String mAppId = commEpCtrl.getAppId();
		String mEpId = commEpCtrl.getSummary().getEpId();
		// canUdp false takes the HTTP publish path; true hands the same command to sendCmdByCoap.
		if (!VaneyeApp.canUdp(mAppId)) {
			JSONObject jsonObject = new JSONObject();
			Log.d("", "send cmd: " + cmd);
			for (Map.Entry<String, Object> entry : cmd.entrySet()) {
				try {
					jsonObject.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, "命令错误", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			client.publishDPData(getToken(),
					VaneyeApp.getHttpUrl(mAppId), mAppId, mEpId, dpId,
					new FileItem(jsonObject.toString().getBytes()),
					new VaneDataSdkListener.onPublishDPDataRequestListener() {
						public void onRequestStart() {
						}

						public void onPublishDPDataRequestSuccess(
								PublishDPDataResponse resp) {

						}

						// The failure code arrives as a string and is parsed to an int; any code
						// other than -2000 shows the SDK's message as is.
						@Override
						public void onRequestFailed(String code, String msg) {
							// -2000: network unavailable
							if (Integer.valueOf(code) == -2000) {
								toastShow(res.getString(R.string.common_net_error));
							} else {
								toastShow(msg);
							}
						}
					});
		} else
			sendCmdByCoap(dpId, cmd);
	}

	/**
	 * Builds the same JSON body as sendCmd, wraps it in a CoAP packet through ConfigService and
	 * sends it by UDP to the app's CoAP address and port.
	 */
	protected void sendCmdByCoap(int dpId, Map<String, Object> cmd) {
		String mAppId = commEpCtrl.getAppId();
		String mEpId = commEpCtrl.getSummary().getEpId();
		JSONObject jsonObject = new JSONObject();
		for (Map.Entry<String, Object> entry : cmd.entrySet()) {
			try {
				jsonObject.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "命令错误", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		byte[] data = jsonObject.toString().getBytes();
		// Every packet carries the fixed type value 1, whatever the command.
		char dpType = 1;

		// dpId is narrowed to a char, so values above 65535 wrap; 20 passes unchanged.
		CoapPackResp coap = ConfigService.getInstance().packGetDpdata(
				getToken(), mAppId, mEpId, (char) dpId, dpType, data);
		client.publishDPDataByUDP(coap.getBuf(), VaneyeApp.getCoapIp(mAppId),
				VaneyeApp.getCoapPort(mAppId),
				new VaneDataSdkClient.onPublishByUDPListener() {
					@Override
					public void success(byte[] sResult) {
						// The reply bytes go to unpackGetDpdata, and its result is not read here.
						ConfigService.getInstance().unpackGetDpdata(sResult);
					}

					@Override
					public void failed() {

					}
				});
	}
	
	private void init(){
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		ep_name = commEpCtrl.getSummary().getEpStatus().getAlias();
		// Only an empty alias falls back to the endpoint id, so alias "" with id "E1" gives the
		// title "E1设置"; a null alias is kept and the title reads "null设置".
		if("".equals(ep_name)){
			ep_name = commEpCtrl.getSummary().getEpId();
		}
		title.setText(ep_name + "设置");
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			// Reuses the launching intent to carry ep-name back; onKeyDown does the same with the
			// same result code 2.
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			setResult(2, data);
			finish();
			break;
		case R.id.modify_device_msg_layout:
			AddEndPointActivity.startModifyEndpointActivity(this,
					commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(),
					ep_name, 1);
			break;
		case R.id.SWSelfStudy_layout:
			show_popup();
			break;
		default:
			break;
		}
	
	}
	
	private void show_popup(){
		// A new popup replaces the field on every tap.
		popupWindow = new SWSelfStudyAlertPopupWindow(this, new SWSelfStudyAlertPopupWindow.OnStudyCallBack() {  
            @Override  
            public void onStudy() {  
                Map<String, Object> cmd = new HashMap<String,Object>();
    			cmd.put("SWSelfStudy", "");
    			// The popup is dismissed right after sending, without waiting for the outcome of
    			// the request.
    			sendCmd(20, cmd);
    			dismiss_popup();
            }  
        });
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				popupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	private void dismiss_popup(){
		// The null check makes a second dismiss do nothing; the field is cleared on the UI thread
		// after dismissal.
		if (popupWindow != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the back button, then still passes the event to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			setResult(2, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void queryDPLastData_direction() {
		// Only a Map response is read; a missing or non-Boolean "direction" throws inside the try
		// and leaves the previous value in place.
		client.queryDPLastData(commEpCtrl.getAppId(), commEpCtrl.getSummary()
				.getEpId(), 8, new VaneDataSdkListener.onDPLastDataRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String code, String msg) {
			}

			@Override
			public void onDPLastDataRequestSuccess(DPLastDataResponse resp) {
				if (resp.getRespData() instanceof Map<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) resp
							.getRespData();
					System.out.println("电机反转-------- > "+map.toString());
					try {
						direction = (Boolean) map.get("direction");

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}
}
