/*
 * Works as a menu page: each tappable row opens one purifier page, and the back view closes this
 * one. Only the device edit entry passes data on, copying the app id and endpoint id extras from
 * the intent that started this page. The filter and fault pages get no extras and read the access
 * key from DefaultSP themselves.
 */
package com.bridatec.vaneye2.purifier.yoau;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.activity.DeviceModifyActivity;

/**
 * 净化器设置页面
 *
 */
public class PurifierSettingsActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_settings);
		// Each init method only attaches click listeners, so their order does not matter, but all
		// of them must follow setContentView so findViewById can find the views.
		initDevView();
		initFilterView();
		initAQIView();
		initBreakdownView();
		initBackView();
	}
	
	private void initDevView() {
		// Opens the device edit page with the purifier's app id and endpoint id, which the control
		// page hands on to this one.
		findViewById(R.id.dev_settings).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(PurifierSettingsActivity.this,DeviceModifyActivity.class);
				// getStringExtra returns null for a missing extra, and that null is passed on
				// unchanged.
				it.putExtra("app_id", getIntent().getStringExtra("app_id"));
				it.putExtra("ep_id", getIntent().getStringExtra("ep_id"));
				startActivity(it);
			}
		});
		
	}

	private void initFilterView() {
		findViewById(R.id.filter_settings).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(PurifierSettingsActivity.this,FilterActivity.class);
				startActivity(it);
			}
		});
	}
	
	private void initBackView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PurifierSettingsActivity.this.finish();
			}
		});
	}
	
	private void initAQIView() {
		// The sensitivity row and the data chart row both get their listeners here.
		findViewById(R.id.sensitivity).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PurifierSettingsActivity.this.startActivity(new Intent(PurifierSettingsActivity.this,SensitivityActivity.class));
			}
		});
		findViewById(R.id.aqi_chart).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PurifierSettingsActivity.this.startActivity(new Intent(PurifierSettingsActivity.this,AirQualityActivity.class));
			}
		});
	}
	
	private void initBreakdownView() {
		findViewById(R.id.breakdown_settings).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Started without extras, like the filter page, because it reads the access key
				// itself.
				Intent it = new Intent(PurifierSettingsActivity.this,BreakdownAcitivy.class);
				startActivity(it);
			}
		});
	}

}
