/*
 * Hosts a settings screen for one endpoint, using the CommEpCtrl passed in the launching intent
 * under "commepctrl". The title is the endpoint alias, or the endpoint id when the alias is empty,
 * followed by "设置". Subclasses append their own layout into the content container through
 * baseSetContentView. Tapping the modify row opens AddEndPointActivity, and result data carrying
 * "ep-name" replaces both the title and the alias stored in the CommEpCtrl. Leaving by the back
 * button or the back key returns result code 2 with the current name under "ep-name".
 */
package com.bridatec.vaneye2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.CommEpCtrl;

public class BaseSetActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.modify_device_msg_layout)
	LinearLayout modify_device_msg_layout;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.bottom_layout)
	View bottom_layout;

	private CommEpCtrl commEpCtrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_set);
		
		// The layout must be set first so that injection and the lookups in init find the views in
		// base_set. init also sets up the fields that add_listener then uses.
		ViewUtils.inject(this);
		init();
		add_listener();
	}

	/**
	 * Inflates the given layout and appends it to the R.id.content container, so it only works
	 * after onCreate has set base_set. Each call adds another child. With no parent passed, the
	 * root's layout_* attributes are not applied.
	 */
	public void baseSetContentView(int id) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.content);
		LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		View child = inflater.inflate(id, null);
		ll.addView(child);
	}

	/**
	 * Current display name: init seeds it, onActivityResult replaces it, and both back paths
	 * return it.
	 */
	String ep_name = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that carries data is used, whatever its request or result code.
		if (data != null) {
			ep_name = data.getStringExtra("ep-name");
			title.setText(ep_name + "设置");
			commEpCtrl.getSummary().getEpStatus().setAlias(ep_name);
		}
	}

	private void add_listener() {
		back.setOnClickListener(this);
		modify_device_msg_layout.setOnClickListener(this);
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		modify_device_msg_layout = (LinearLayout) findViewById(R.id.modify_device_msg_layout);
		title = (TextView) findViewById(R.id.title);
		bottom_layout = findViewById(R.id.bottom_layout);
		Intent intent = getIntent();
		// The intent must carry a CommEpCtrl under "commepctrl", because the alias and id below
		// are read from it.
		commEpCtrl = (CommEpCtrl) intent.getSerializableExtra("commepctrl");
		ep_name = commEpCtrl.getSummary().getEpStatus().getAlias();
		// An empty alias falls back to the endpoint id, so alias "" with id "E01" gives the title
		// "E01设置".
		if ("".equals(ep_name)) {
			ep_name = commEpCtrl.getSummary().getEpId();
		}
		title.setText(ep_name + "设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The launching intent is reused as the result data, so the caller gets its own extras
			// back with "ep-name" added.
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			setResult(2, data);
			finish();
			break;
		case R.id.modify_device_msg_layout:
			AddEndPointActivity.startModifyEndpointActivity(this,commEpCtrl.getAppId(),commEpCtrl.getSummary().getEpId(),ep_name,1);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the same result as the back button: code 2 with "ep-name".
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			setResult(2, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
