/*
 * Shows the settings screen for one endpoint, taking its CommEpCtrl from the "commepctrl" intent
 * extra and putting its display name in the title. Tapping the modify row opens
 * AddEndPointActivity; a name returned under "ep-name" replaces the title and the alias. Leaving
 * by the back view or the Back key hands ep_name to the caller with result code 2.
 */
package com.bridatec.vaneye2.aircleaner;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;

public class AirCleanerSetActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.modify_device_msg_layout)
	LinearLayout modify_device_msg_layout;
	private CommEpCtrl commEpCtrl;
	/**
	 * Current display name: the alias, or the endpoint id when the alias is empty. Replaced by any
	 * name that comes back from the modify screen.
	 */
	String ep_name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.air_cleaner_set);
		// Injection must follow setContentView and come before init, because init writes to the
		// injected title view.
		ViewUtils.inject(this);
		title.setText("设置");
		init();
		add_listener();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result that carries an Intent is treated as a rename, whatever the request or
		// result code. The alias is also set on the in-memory CommEpCtrl so that a later modify
		// request starts from the new name.
		if (null != data) {
			ep_name = data.getStringExtra("ep-name");
			title.setText(ep_name+"设置");
			commEpCtrl.getSummary().getEpStatus().setAlias(ep_name);
		}
	}
	private void add_listener() {
		back.setOnClickListener(this);
		modify_device_msg_layout.setOnClickListener(this);
	}

	private void init() {
		commEpCtrl = (CommEpCtrl)getIntent().getSerializableExtra("commepctrl");
		ep_name = commEpCtrl.getSummary().getEpStatus().getAlias();
		// Only an empty alias falls back to the endpoint id; a null alias stays null and the title
		// then reads "null设置".
		if ("".equals(ep_name)) {
			ep_name = commEpCtrl.getSummary().getEpId();
		}
		title.setText(ep_name+"设置");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent data = getIntent();
			// The launching intent is reused as the result, so the caller gets back its own extras
			// plus the current ep_name.
			data.putExtra("ep-name", ep_name);
			setResult(2,data);
			finish();
			break;
		case R.id.modify_device_msg_layout:
			AddEndPointActivity.startModifyEndpointActivity(AirCleanerSetActivity.this, commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), ep_name , 1);
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			setResult(2,data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
