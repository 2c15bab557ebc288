/*
 * Shows live readings for the endpoint passed in the "commepctrl" extra: formaldehyde,
 * temperature, humidity and PM2.5, beside the outdoor city name and PM2.5 delivered by the
 * BaseCityActivity callbacks. onCreate installs notifyListener before calling notifyDataChange. On
 * a data-change notice the listener queries the last value of each id in DP_ID. Each value
 * arriving through onDpDateUpdate is routed by id in updateView to a setter that posts its view
 * changes with runOnUiThread. The last PM2.5 value is kept for the share screen, and the title
 * follows any name returned by a started activity.
 */
package com.bridatec.vaneye2.device.airdetector;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseCityActivity;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.robotsweeper.ZYRobotSweeperSettingsActivity;

import java.util.Map;

public class AirDetectorMainActivity extends BaseCityActivity implements
		View.OnClickListener {

	/**
	 * Holds the last indoor PM2.5 reading, which is sent to the share screen; it stays 0 until the
	 * first PM25 update arrives.
	 */
	private int pmValue;
	
	@ViewInject(R.id.air_detector_back)
	ImageView air_detector_back;

	@ViewInject(R.id.air_detector_more)
	ImageView air_detector_more;

	@ViewInject(R.id.air_detector_title)
	TextView air_detector_title;

	@ViewInject(R.id.history_linear)
	RelativeLayout history_linear;

	@ViewInject(R.id.air_detector_share)
	ImageView air_detector_share;

	// PM栏目 数值和等级及图片和城市值
	@ViewInject(R.id.pm_value)
	TextView pm_value;

	@ViewInject(R.id.pm_level)
	ImageView pm_level;

	@ViewInject(R.id.pm_level_text)
	TextView pm_level_text;

	@ViewInject(R.id.pm_out_value)
	TextView pm_out_value;

	@ViewInject(R.id.pm_out_city)
	TextView pm_out_city;

	// 甲醛数值和等级
	@ViewInject(R.id.ch_value)
	TextView ch_value;

	@ViewInject(R.id.ch_level)
	TextView ch_level;
	
	@ViewInject(R.id.ch_bg)
	ImageView ch_bg;

	// 湿度
	@ViewInject(R.id.hum_value)
	TextView hum_value;

	// 温度
	@ViewInject(R.id.temp_value)
	TextView temp_value;

	/**
	 * These are the ids queried on each data-change notice; updateView handles exactly these four,
	 * matching the id and key pairs below.
	 */
	private int[] DP_ID = { 1, 2, 3, 4 };

	private final int DP_HCHO_ID = 1;
	private final String CMD_HCHO_KEY = "HCHO";// 甲醛传感器

	private final int DP_TEMP_ID = 2;
	private final String CMD_TEMP_KEY = "TEMP";// 温度传感器

	private final int DP_HUMI_ID = 3;
	private final String CMD_HUM_KEY = "HUM_";// 湿度传感器

	private final int DP_PM25_ID = 4;
	private final String CMD_PM25_KEY = "PM25";// PM2.5传感器

	private CommEpCtrl commEpCtrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_detector_activity);
		ViewUtils.inject(this);
		// This is read before initView, which dereferences it for the title.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra(
				"commepctrl");
		// The listener is set before notifyDataChange, so any callback that call triggers already
		// finds it in place.
		initDataChangeListener();
		initView();
		add_listener();
		notifyDataChange();
		showLoadingDialog();
	}
	
	private void initDataChangeListener(){
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {
			
			@Override
			public void onNotifyDataChange() {
				// Queries the last stored value of every id in DP_ID, one call per id.
				for(int dp_id : DP_ID){
					queryDPLastData(dp_id);
				}
			}
			
			@Override
			public void onHistroyDpData(String epId, int dpId) {
				
			}
			
			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
				
			}
			
			@Override
			public void onDpDateUpdate(String epId, int dpId,
					Map<String, Object> map) {
				// Any incoming value closes the loading dialog opened in onCreate, even when its
				// map is null.
				dismissLoadingDialog();
				updateView(dpId , map);
			}
			
			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> map) {
				
			}
			
			@Override
			public void onAnonymityLinkageUPdate() {
				
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath,
					String fileName) {

			}
		};
	}

	private void updateView(int dpId, Map<String, Object> map) {
		// A null map is ignored, and so is any id outside DP_ID. Each case needs its key present
		// with numeric text. PM25 is parsed as an integer, so text such as 35.5 would throw, while
		// the other three accept decimals.
		if(map != null){
			switch (dpId) {
			case DP_HCHO_ID:
				setHCHState(Double.parseDouble(map.get(CMD_HCHO_KEY).toString()));
				break;
	
			case DP_TEMP_ID:
				setTempState(Double.parseDouble(map.get(CMD_TEMP_KEY).toString()));
				break;
	
			case DP_HUMI_ID:
				setHumiState(Double.parseDouble(map.get(CMD_HUM_KEY).toString()));
				break;
	
			case DP_PM25_ID:
				pmValue = Integer.parseInt(map.get(CMD_PM25_KEY).toString());
				setPMState(pmValue);
				break;
			}
		}
	}

	/**
	 * Grades formaldehyde into four bands by upper bound: 0.01 and below, up to 0.02, below 0.05,
	 * and 0.05 or more. For example, 0.015 gets the second colour, text and background, and
	 * exactly 0.05 falls into the last band.
	 */
	private void setHCHState(final double value) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ch_value.setText(value+"");
				if (value <= 0.01) {
					ch_level.setTextColor(Color.parseColor("#14C9C0"));
					ch_level.setText("优");
					ch_bg.setBackgroundResource(R.drawable.air_detector_ch_level1);
				} else if (value <= 0.02) {
					ch_level.setTextColor(Color.parseColor("#A6E815"));
					ch_level.setText("良");
					ch_bg.setBackgroundResource(R.drawable.air_detector_ch_level2);
				} else if (value < 0.05) {
					ch_level.setTextColor(Color.parseColor("#FF8300"));
					ch_level.setText("较差");
					ch_bg.setBackgroundResource(R.drawable.air_detector_ch_level3);
				} else {
					ch_level.setTextColor(Color.parseColor("#9651D2"));
					ch_level.setText("污染");
					ch_bg.setBackgroundResource(R.drawable.air_detector_ch_level4);
				}
			}
		});
		
	}

	/**
	 * Truncates toward zero for display, so 23.8 shows as 23 and -0.5 as 0.
	 */
	private void setTempState(final double value) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				temp_value.setText(((int)value)+"");
			}
		});
	}

	/**
	 * Truncates the same way as temperature, so 45.9 shows as 45.
	 */
	private void setHumiState(final double value) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hum_value.setText(((int)value)+"");
			}
		});
	}

	/**
	 * Grades PM2.5 like setHCHState, with bounds 50, 80 and 150. A reading of 80 still gets the
	 * second band, 149 the third and 150 the fourth; here the value text itself takes the band
	 * colour.
	 */
	private void setPMState(final int value) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pm_value.setText(value+"");
				if (value <= 50) {
					pm_value.setTextColor(Color.parseColor("#14C9C0"));
					pm_level_text.setText(res.getString(R.string.mfresh_air1_excellent));
					pm_level.setBackgroundResource(R.drawable.air_detector_pm_1);
				} else if (value <= 80) {
					pm_value.setTextColor(Color.parseColor("#A6E815"));
					pm_level_text.setText(res.getString(R.string.mfresh_air2_fine));
					pm_level.setBackgroundResource(R.drawable.air_detector_pm_2);
				} else if (value < 150) {
					pm_value.setTextColor(Color.parseColor("#FF8300"));
					pm_level_text.setText(res.getString(R.string.mfresh_air3_bad));
					pm_level.setBackgroundResource(R.drawable.air_detector_pm_3);
				} else {
					pm_value.setTextColor(Color.parseColor("#9651D2"));
					pm_level_text.setText(res.getString(R.string.mfresh_air4_contaminated));
					pm_level.setBackgroundResource(R.drawable.air_detector_pm_4);
				}
			}
		});
	}

	/**
	 * Uses the endpoint alias as the title, falling back to the endpoint id when the alias is the
	 * empty string.
	 */
	private void initView() {
		String name = commEpCtrl.getSummary().getEpStatus().getAlias();
		air_detector_title.setText(("".equals(name))?commEpCtrl.getSummary().getEpId():name);
	}

	private void add_listener() {
		air_detector_back.setOnClickListener(this);
		air_detector_more.setOnClickListener(this);
		air_detector_share.setOnClickListener(this);
		history_linear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.air_detector_back:
			finish();
			break;

		case R.id.air_detector_more:
			// Opened with request code 1, so a returned name can update the title in
			// onActivityResult.
			Intent intent1 = new Intent(this, ZYRobotSweeperSettingsActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("commepctrl", commEpCtrl);
			intent1.putExtras(bundle1);
			startActivityForResult(intent1, 1);
			break;
			
		case R.id.air_detector_share:
			Intent tent = new Intent(this, AirDetectorShareActivity.class);
			// Sends the last PM2.5 reading, which is 0 if none has arrived yet.
			tent.putExtra("pm", pmValue);
			startActivity(tent);
			break;

		case R.id.history_linear:
			Intent intent = new Intent(this, AirDetectorHistoryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commepctrl", commEpCtrl);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCityLocation(final String cityName, String cityCode) {
		super.onCityLocation(cityName, cityCode);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pm_out_city.setText(cityName);
			}
		});
		getVirtualDeviceInfo(cityCode);
	}

	@Override
	protected void onCityPM(final String pm2_5) {
		super.onCityPM(pm2_5);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pm_out_value.setText(pm2_5);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent, whatever its request or result code, replaces the title with its
		// ep-name extra.
		if(data != null ){
			air_detector_title.setText(data.getStringExtra("ep-name"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
