/*
 * Shows the deviceadd_fail screen, whose next button opens ZBarScanActivity and closes this
 * screen.
 */
package com.bridatec.vaneye2.deviceadd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.Android.ZBar4Android.ZBarScanActivity;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;

public class DeviceAddFail extends BaseActivity {
	@Override
	protected void onCreate(
			Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.setContentView(R.layout.deviceadd_fail);
		this.findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//开始配置
				Intent intent = new Intent(DeviceAddFail.this, ZBarScanActivity.class);
				startActivity(intent);
				// Finishing here means pressing back in the scanner skips this failure screen.
				DeviceAddFail.this.finish();
			}
		});
	}
}
