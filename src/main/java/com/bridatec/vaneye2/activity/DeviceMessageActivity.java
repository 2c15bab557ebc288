package com.bridatec.vaneye2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;

/**
 * The device information page opened from the water heater's and gas alarm's settings; they open
 * it with no extras, so it shows its title and goes back.
 */
public class DeviceMessageActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back)
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_message);
		ViewUtils.inject(this);
		title.setText("设备信息");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
