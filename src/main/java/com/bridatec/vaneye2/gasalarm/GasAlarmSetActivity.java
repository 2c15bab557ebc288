/*
 * Shows the settings screen for one endpoint, whose CommEpCtrl arrives serialized in the starting
 * Intent under "commepctrl". init picks the display name, puts it in the title with a fixed
 * suffix, and onClick either opens the modify screen with request code 1 or opens the device
 * message screen. A rename comes back through onActivityResult, which updates the title and the
 * endpoint's alias. Leaving by the back icon or the back key returns the current name under
 * "ep-name" with result code 2.
 */
package com.bridatec.vaneye2.gasalarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.activity.DeviceMessageActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.strategy.EpConstants;

public class GasAlarmSetActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.back)
	ImageView back;

	@ViewInject(R.id.modify_device_msg_layout)
	LinearLayout modify_device_msg_layout;

	@ViewInject(R.id.device_msg_layout)
	LinearLayout device_msg_layout;

	@ViewInject(R.id.bottom_layout)
	View bottom_layout;

	/**
	 * The name shown in the title and handed back to the caller; init sets it and every returned
	 * rename replaces it.
	 */
	String ep_name = "";
	
	private CommEpCtrl commEpCtrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_alarm_set);
		ViewUtils.inject(this);
		
		init();
		add_listener();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying an Intent counts as a rename, whatever the request or result code.
		// The alias is written into the in-memory CommEpCtrl, so a later modify request starts
		// from the new name.
		if(data != null) {
			ep_name =  data.getStringExtra("ep-name");
			title.setText(ep_name + "设置");
			commEpCtrl.getSummary().getEpStatus().setAlias(ep_name);
		}
	}

	private void add_listener() {
		back.setOnClickListener(this);
		modify_device_msg_layout.setOnClickListener(this);
		device_msg_layout.setOnClickListener(this);
	}

	private void init() {
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");

		ep_name = commEpCtrl.getSummary().getEpStatus().getAlias();
		// Only an empty alias falls back to the endpoint id; a null alias fails this check and
		// stays as it is.
		if("".equals(ep_name))
			ep_name = commEpCtrl.getSummary().getEpId();
		// this endpoint type is named by its meter number
		if(commEpCtrl.getSummary().getEpType() == EpConstants.GAS_METER) {
			// For gas meters the meter number parsed from the meta_datas JSON overrides both the
			// alias and the id.
			MetaDatas metadatas = FastJsonTools.createJsonBean(commEpCtrl.getMeta_datas(), MetaDatas.class);
			ep_name = metadatas.getMeterNo();
		}
		title.setText(ep_name + "设置");
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.back:
				Intent data=getIntent();
				data.putExtra("ep-name", ep_name);
		        // Result code 2 carries the possibly renamed ep_name back to the screen that
		        // opened this one.
		        setResult(2, data);
				finish();
				break;
			case R.id.modify_device_msg_layout :
				AddEndPointActivity.startModifyEndpointActivity(this, commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), ep_name, 1);
				break;
			case R.id.device_msg_layout :
				Intent intent = new Intent(this ,DeviceMessageActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same result as the back icon, so a hardware back press also reports the current name.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent data=getIntent();
			data.putExtra("ep-name", ep_name);
	        setResult(2, data);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
