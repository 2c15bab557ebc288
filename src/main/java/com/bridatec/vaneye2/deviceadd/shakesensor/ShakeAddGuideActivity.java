/*
 * Guide screen in the sensor-adding flow. It titles itself from the ep_type extra, then shows
 * either a ready panel or a start panel. The ready panel opens a ZBar scan activity carrying the
 * same ep_type. The start panel returns the launching intent, marked with isAdd, to the caller as
 * result code 11 and closes.
 */
package com.bridatec.vaneye2.deviceadd.shakesensor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Android.ZBar4Android.ZBarScanActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;

public class ShakeAddGuideActivity extends BaseActivity {

	@ViewInject(R.id.back)
	private ImageView back_img;
    @ViewInject(R.id.title)
    private TextView title;
	
	private int eptype = 0;
	
	private String mSN = "";
	boolean isFirstGuide = true;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceadd_guide_shakesensor);
        ViewUtils.inject(this);
        // Default title; it is replaced below when ep_type is the V2 shock sensor type, and
        // ep_type falls back to 0 when the extra is absent.
        title.setText("移动多联传感器添加");
		onClick();
		eptype = getIntent().getIntExtra("ep_type", 0);
		if (eptype == EpConstants.SHOCK_SENSOR_EPTYPE_V2) {
		    title.setText("敲击多联传感器添加");
		}
		mSN = getIntent().getStringExtra("mSN");

		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// A missing extra counts as a first guide, so only the ready panel shows; false shows only
		// the start panel.
		isFirstGuide = getIntent().getBooleanExtra("isFirstGuide", true);
		if(isFirstGuide){
			findViewById(R.id.ready).setVisibility(View.VISIBLE);
            findViewById(R.id.start).setVisibility(View.GONE);
		}else{
			findViewById(R.id.ready).setVisibility(View.GONE);
			findViewById(R.id.start).setVisibility(View.VISIBLE);
		}
		
        TextView tvVaneDesc = (TextView) findViewById(R.id.tvVaneDesc);
        String vaneDesc = "欢迎使用移动多联传感器";
        if (eptype == EpConstants.SHOCK_SENSOR_EPTYPE_V2) {
            vaneDesc = "欢迎使用s敲击多联传感器";
        }
        tvVaneDesc.setText(vaneDesc);
	}

	private void onClick() {
		findViewById(R.id.readyBtn).setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShakeAddGuideActivity.this, ZBarScanActivity.class);
				intent.putExtra("ep_type", eptype);
				startActivity (intent);
			}
			});
		findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses the launching intent, so the caller gets back every extra it sent plus
				// isAdd.
				Intent intent = ShakeAddGuideActivity.this.getIntent();
				intent.putExtra("isAdd", true);
				ShakeAddGuideActivity.this.setResult(11, intent);
				ShakeAddGuideActivity.this.finish();
			}
		});
	}
}
