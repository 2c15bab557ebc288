/*
 * Shows the data chart page: it inflates its layout, sets the title text and closes when the back
 * view is tapped, while the push callback it must override is left empty so pushed data point
 * messages change nothing here.
 */
package com.bridatec.vaneye2.purifier.yoau;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ControlBaseActivity;

public class AirQualityActivity extends ControlBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhekai_air_quantitiy);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("数据图表");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AirQualityActivity.this.finish();
			}
		});
	}

	@Override
	public void onDataPushMessageReceived(String pushType, String epId, int dpId,
			String message, String bonusType, String bonusPoint) {
	}

}
