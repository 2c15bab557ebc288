/*
 * Settings screen for a socket endpoint: it titles itself with the endpoint alias, opens the
 * endpoint edit screen, and edits the electricity unit price kept in DefaultSP. The alias can come
 * back changed through onActivityResult. It is returned to the caller in the ep-name extra whether
 * the screen is left with the on-screen back button or the hardware back key.
 */
package com.bridatec.vaneye2.kaipule.wifisocket;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.widget.PriceDialog;

public class KaiPuleWifiSocketSettingsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Endpoint read from the launching intent under the commepctrl key; init fills it before any
	 * click handler can use it.
	 */
	private CommEpCtrl commEpCtrl;

	private TextView title;
	private TextView electricity_price_value;
	String ep_name = "";

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		setContentView(R.layout.wifi_socket_set);
		init();
		add_listener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Any returned intent replaces the alias, whatever the request or result code, so a
			// rename on the edit screen updates the title here.
			ep_name = data.getStringExtra("ep-name");
			title.setText(ep_name + "设置");
		} 
	}

	private void add_listener() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.modify_device_msg_layout).setOnClickListener(this);
		findViewById(R.id.electricity_price_layout).setOnClickListener(this);
	}

	private void init() {
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra(
				"commepctrl");
		
		ep_name = commEpCtrl.getSummary().getEpStatus().getAlias();
		
		title = (TextView) findViewById(R.id.title);
		title.setText(ep_name + "设置");

		electricity_price_value = (TextView) findViewById(R.id.electricity_price_value);
		float price = DefaultSP.getInstance(KaiPuleWifiSocketSettingsActivity.this).getPriceKey();
		// A stored price of 0 is treated as unset, so the label shows the default of 0.538 per kWh
		// instead.
		if (price == 0) {
			electricity_price_value.setText("每度0.538元");
		} else {
			electricity_price_value.setText("每度" + price + "元");
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			// Reuses the launching intent as the result, so the caller receives the alias as
			// possibly changed by the edit screen.
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.modify_device_msg_layout:
			AddEndPointActivity.startModifyEndpointActivity(
					KaiPuleWifiSocketSettingsActivity.this,
					commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(),
					commEpCtrl.getSummary().getEpStatus().getAlias(), 1);
			break;
		case R.id.electricity_price_layout:
			new PriceDialog(KaiPuleWifiSocketSettingsActivity.this).show(new PriceDialog.onOkClickLinerser() {
				@Override
				public void onOkClick(float value) {
					// Only positive prices are stored and shown; zero or negative input leaves
					// both the saved price and the label as they were.
					if (value > 0) {
						// 修改
						DefaultSP.getInstance(KaiPuleWifiSocketSettingsActivity.this)
								.putPriceKey(value);
						electricity_price_value.setText("每度" + value + "元");
					}
				}
			});
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			setResult(RESULT_OK, data);
			finish();
		}
		// After finishing on the back key this still falls through to super; other keys go
		// straight to super.
		return super.onKeyDown(keyCode, event);
	}
}
