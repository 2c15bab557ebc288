/*
 * Shows a settings screen for one endpoint, passed in as a serialized CommEpCtrl, and titles it
 * with the endpoint's alias plus a fixed suffix. Tapping the modify row opens the endpoint-editing
 * screen. When that screen returns data, the name in its "ep-name" extra replaces the title.
 * Leaving by the back button or the back key puts the current name into the launching intent and
 * returns it with RESULT_OK, so the caller can pick up a rename.
 */
package com.bridatec.vaneye2.robotsweeper;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;

public class ZYRobotSweeperSettingsActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView title;
	private CommEpCtrl commEpCtrl;
	/**
	 * Holds the name to hand back to the caller: the alias at start, then whatever the editing
	 * screen last returned.
	 */
	String ep_name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.robot_sweeper_set);
		init();
		add_listener();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			ep_name = data.getStringExtra("ep-name");
			title.setText(ep_name+"设置");
		}
	}
	private void add_listener() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.modify_device_msg_layout).setOnClickListener(this);
	}

	private void init() {
		// init runs after setContentView so that findViewById can find the title, and it expects
		// the intent to carry a "commepctrl" extra.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		ep_name = commEpCtrl.getSummary().getEpStatus().getAlias();
		title = (TextView)findViewById(R.id.title);
		title.setText(ep_name+"设置");
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.back:
				Intent data = getIntent();
				data.putExtra("ep-name", ep_name);
				setResult(RESULT_OK, data);
				finish();
				break;
			case R.id.modify_device_msg_layout:
				// The editing screen's reply comes back through onActivityResult, which updates
				// ep_name and the title.
				AddEndPointActivity.startModifyEndpointActivity(this, commEpCtrl.getAppId(), commEpCtrl.getSummary().getEpId(), commEpCtrl.getSummary().getEpStatus().getAlias(), 1);
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the back button, so the caller receives the name
		// whichever way the user leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			setResult(RESULT_OK, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
