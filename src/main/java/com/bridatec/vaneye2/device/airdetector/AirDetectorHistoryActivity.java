/*
 * Shows history charts for the endpoint passed in the "commepctrl" extra: one for PM2.5, with id 4
 * and key PM25, and one for formaldehyde, with id 1 and key HCHO. onCreate injects the views
 * before initView, which hands the endpoint to both charts, and the back icon closes the screen.
 * Every activity result is forwarded to the Tencent SDK with a BaseUiListener, so a QQ share
 * outcome shows as a toast.
 */
package com.bridatec.vaneye2.device.airdetector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.device.airdetector.widget.AirDetectorChartView;

public class AirDetectorHistoryActivity extends BaseActivity implements
		View.OnClickListener {

	// 标题
	@ViewInject(R.id.ad_history_back)
	ImageView ad_history_back;

	@ViewInject(R.id.history_chart_pm)
	AirDetectorChartView history_chart_pm;

	@ViewInject(R.id.history_chart_ch)
	AirDetectorChartView history_chart_ch;

	private CommEpCtrl commEpCtrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_detector_history_activity);
		// This must come before initView, whose chart calls would otherwise hit null fields.
		ViewUtils.inject(this);
		initView();
		add_listener();
	}

	private void initView() {
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		showLoadingDialog();
		// These are the same ids and keys that AirDetectorMainActivity queries for these readings.
		history_chart_pm.setData(commEpCtrl, 4, "PM25", "PM2.5");
		history_chart_ch.setData(commEpCtrl, 1, "HCHO", "甲醛");
	}

	private void add_listener() {
		ad_history_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ad_history_back:
			finish();
			break;
		}
	}


	/**
	 * Turns the QQ share outcome into a short toast; onActivityResult creates a new listener for
	 * each result.
	 */
	class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
			Toast.makeText(AirDetectorHistoryActivity.this, "qq分享取消", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object arg0) {
			Toast.makeText(AirDetectorHistoryActivity.this, "qq分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError arg0) {
			Toast.makeText(AirDetectorHistoryActivity.this, "qq分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Tencent.onActivityResultData(requestCode,resultCode,data, new BaseUiListener());
	}
}
