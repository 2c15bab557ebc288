/*
 * Shows the filter run-time value passed in by the caller and offers a link to a web store. The
 * back button finishes the screen, and the buy button hands the store address to the system for
 * viewing.
 */
package com.bridatec.vaneye2.device.mfresh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;

public class MFreshStrainerLifeActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.mfresh_strainer_buy_btn)
    TextView mfresh_strainer_buy_btn;
	@ViewInject(R.id.strainer_life_back)
	ImageView strainer_life_back;
	@ViewInject(R.id.strainer_life_remain_hour)
	TextView strainer_life_remain_hour;
	private String run_time;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.mfresh_strainer_life_activity);
		ViewUtils.inject(this);
		init();
		add_listener();
	}
	private void init(){
		Bundle extras=this.getIntent().getExtras();
		// The launching intent must carry extras; the "mfresh_run_time" string is shown in the
		// view unchanged.
		run_time = extras.getString("mfresh_run_time");
		strainer_life_remain_hour.setText(run_time);
	}

	
	private void add_listener(){
		strainer_life_back.setOnClickListener(this);
		mfresh_strainer_buy_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int view_id = v.getId();
		switch (view_id) {
		case R.id.strainer_life_back:
			finish();
			break;
		case R.id.mfresh_strainer_buy_btn:
			// The address is opened through an ACTION_VIEW intent, so whichever app the system
			// picks for it displays the page.
			Uri uri = Uri.parse("http://store.example/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
