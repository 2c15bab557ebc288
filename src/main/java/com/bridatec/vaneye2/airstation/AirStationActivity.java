/*
 * Shows the live readings of one air-station endpoint, named by the app_id and ep_id extras, as
 * five ViewPagers (air quality, PM2.5, VOC, temperature, humidity), each holding a left gauge page
 * and a right page. Readings reach the left pages through updateView from two sources: last-value
 * queries for all five datapoints, sent on resume and on pull-to-refresh, and data pushes from the
 * SDK client. Endpoint status changes update the shared isOnLine flag, which is passed with each
 * later reading and to the settings screen.
 */
package com.bridatec.vaneye2.airstation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.datasdk.utils.JsonHelper;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.airstation.fragment.AirStationFragmentLeft;
import com.bridatec.vaneye2.airstation.fragment.AirStationFragmentRight;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.GatewayFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AirStationActivity extends FragmentActivity implements
		View.OnClickListener, VaneDataSdkListener.onDataPushMessageReceivedListener,
		EPointFunction.OnEPointFunctionListener {

	private static final String TAG = "AirStationActivity";
	private ViewPager viewpager;
	private RefreshableView refreshableView;
	private ListView aslistView;
	private String mAppId;
	private String mEpId;
	private Handler mHandler;
	private ArrayList<Fragment> fragmentList;
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	/**
	 * Page type codes, one per ViewPager: index i pairs with the layout id at listForVP[i] and
	 * keys both fragment maps, so this order fixes which datapoint drives which pager.
	 */
	private int[] listForView = { 1, 2, 3, 4, 5 };
	private int[] listForVP = { R.id.viewpager_air_quality,
			R.id.viewpager_pm, R.id.viewpager_voc,
			R.id.viewpager_temperature, R.id.viewpager_humidity };
	/**
	 * Filled once in initView; updateView reaches the gauges only through leftFragmentMap, keyed
	 * by page type code.
	 */
	private Map<Integer, AirStationFragmentLeft> leftFragmentMap = new HashMap<Integer, AirStationFragmentLeft>();
	private Map<Integer, AirStationFragmentRight> rightFragmentMap = new HashMap<Integer, AirStationFragmentRight>();
	private boolean isOnLine;
	/**
	 * Each datapoint id is paired with the JSON key that carries its value in a reply or push; for
	 * example, datapoint 3 is read from key PM25.
	 */
	private final int DP_RH_ID = 0x00000001;
	private final String CMD_RH_KEY = "RH";
	private final int DP_TEMP_ID = 0x00000002;
	private final String CMD_TEMP_KEY = "temp";
	private final int DP_PM25_ID = 0x00000003;
	private final String CMD_PM25_KEY = "PM25";
	private final int DP_AQI_ID = 0x00000004;
	private final String CMD_AQI_KEY = "AQI_";
	private final int DP_VOC_ID = 0x00000005;
	private final String CMD_VOC_KEY = "VOC_";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Pages left from an earlier instance (rotation, process restore) are not brought back:
		// initView builds the pages that the gauges are updated through.
		super.onCreate(null);
		setContentView(R.layout.ep_air_station);
		
		// Precondition: the starting intent carries app_id and ep_id extras; without ep_id the
		// lowercasing below throws.
		Bundle bundle = getIntent().getExtras();	
		mAppId = bundle.getString("app_id");
		mEpId = bundle.getString("ep_id");
		isOnLine = true;
		// This lowercase form is what getEPointByEpId and the queries receive, while push ids are
		// compared ignoring case.
		mEpId = mEpId.toLowerCase();
		// Views and the fragment maps must exist before the listeners below are registered,
		// because a push can call updateView right away.
		initView();
		onClick();
		// the push handler and the endpoint listener below get the station's data once registered
		client.registerDataPushReceivedListener(this);
		client.addDeviceList(java.util.Arrays.asList(mAppId));
		EPointFunction.getInstance(this).registOnEPointFunctionListener(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes both registrations made in onCreate.
		client.unregisterDataPushReceivedListener(this);
		EPointFunction.getInstance(this).unregistOnEPointFunctionListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Runs on first start too, so the first readings come from here; it runs again after
		// returning from the settings screen.
		onNotifyDataChange();
		super.onResume();
	}
	
	/**
	 * Sends one independent query per datapoint; each reply updates only its own gauge, in
	 * whatever order the replies arrive.
	 */
	public void onNotifyDataChange() {
		queryDPLastData(DP_RH_ID);
		queryDPLastData(DP_TEMP_ID);
		queryDPLastData(DP_PM25_ID);
		queryDPLastData(DP_AQI_ID);
		queryDPLastData(DP_VOC_ID);
	}
	
	protected void queryDPLastData(final int dpId) {
		client.queryDPLastData(mAppId, mEpId, dpId,
				new VaneDataSdkListener.onDPLastDataRequestListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String code, String msg) {
						// Null is ignored by updateView, so a failed query keeps the gauge's
						// previous value and leaves the refresh spinner for the timeout message.
						updateView(dpId, null);
					}

					@Override
					public void onDPLastDataRequestSuccess(
							DPLastDataResponse resp) {
						// Replies whose data is not a Map are dropped silently.
						if (resp.getRespData() instanceof Map) {
							updateView(dpId,
									(Map<String, Object>) resp.getRespData());
						}
					}
				});
	}
	
	private void initView() {
		EPointFunction.EPSummaryWithAppId detail = EPointFunction.getInstance(this)
				.getEPointByEpId(mEpId);
		// The title falls back to the fixed station name when the endpoint is unknown or its alias
		// is empty.
		if (detail != null) {
			String alias = detail.mSummary.getEpStatus().getAlias();
			if (!TextUtils.isEmpty(alias)) {
				((TextView) findViewById(R.id.socket_title)).setText(alias);
			} else {
				((TextView) findViewById(R.id.socket_title)).setText("空气电台");
			}
		} else {
			((TextView) findViewById(R.id.socket_title)).setText("空气电台");
		}
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		
		// Builds one pager per type code, each with its own two-item list [left, right]; both
		// fragments are also kept in the maps so that readings can reach them later.
		for (int i = 0; i < listForView.length; i++) {
			fragmentList = new ArrayList<Fragment>();
			viewpager = (ViewPager) findViewById(listForVP[i]);
			AirStationFragmentLeft leftFragment = AirStationFragmentLeft
					.newInstance(listForView[i],isOnLine,viewpager);
			AirStationFragmentRight rightFragment = AirStationFragmentRight
					.newInstance(listForView[i], isOnLine,
							AirStationActivity.this, viewpager);
			fragmentList.add(leftFragment);
			fragmentList.add(rightFragment);
			leftFragmentMap.put(listForView[i], leftFragment);
			rightFragmentMap.put(listForView[i], rightFragment);
			viewpager.setAdapter(new myFragmentPagerAdapter(
					getSupportFragmentManager(), fragmentList, listForView[i],
					viewpager));
			viewpager.setCurrentItem(0);
		}
		// Message 0x11 closes the pull-to-refresh spinner; onRefresh sends it 10 s after each
		// pull, so the spinner stops even if no reading arrives.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0x11:
					refreshableView.finishRefreshing();
					break;
				}
			}
		};
	}
	private void onClick() {
		refreshableView
				.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						onNotifyDataChange();
						EPointFunction.getInstance(AirStationActivity.this)
								.queryEPointList(mAppId);
						// Removing any pending 0x11 first makes repeated pulls restart the 10 s
						// timeout instead of stacking messages; the first non-null reading can
						// close the spinner sooner through updateView.
						mHandler.removeMessages(0x11);
						mHandler.sendEmptyMessageDelayed(0x11, 10000);
					}
				}, 0);
		findViewById(R.id.airstation_back).setOnClickListener(this);
		findViewById(R.id.airstation_more).setOnClickListener(this);
	}

	/**
	 * 监听设备数据变化
	 */
	@Override
	public void onDataPushMessageReceived(String pushType, String epId,
			int dpId, String message, String bonusType, String bonusPoint) {
		if (this == null || isFinishing()) {
			return;
		}
		if (TextUtils.isEmpty(mEpId)) {
			return;
		}
		// Only pushes for this endpoint get past here, compared ignoring case.
		if (!mEpId.equalsIgnoreCase(epId)) {
			return;
		}
		// A dpId of -1 carries state rather than a reading, so the endpoint list for this app is
		// queried again instead of a gauge being updated.
		if (-1 == dpId) {// 设备上下线通知
			if (mEpId.equalsIgnoreCase(epId.toLowerCase())) {
				EPointFunction.getInstance(this).queryEPointList(mAppId);
			}
		} else {
			// Command pushes with a body are parsed directly; an empty body triggers a last-value
			// query for that datapoint instead.
			if (pushType.equals("push-command")) {// 命令数据通知

				if (!TextUtils.isEmpty(message)) {
					try {
						JSONObject cmdJson = new JSONObject(message);
						Map<String, Object> cmdDetail = JsonHelper
								.json2Map(cmdJson);

						// Example: dpId 3 with message {PM25: 35} becomes a map holding PM25 → 35,
						// and the PM2.5 gauge shows 35.
						updateView(dpId, cmdDetail);
					} catch (JSONException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
							}
						});
					}
				} else {
					queryDPLastData(dpId);
				}
			} else {// 普通状态通知
				// Any other push type is parsed as JSON; a malformed body is logged and leaves the
				// view unchanged.
				try {
					JSONObject dpJson = new JSONObject(message);
					Map<String, Object> dpDetail = JsonHelper.json2Map(dpJson);
					updateView(dpId, dpDetail);
				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				}
			}
		}
	}

	/**
	 * 监听设备状态变化
	 */
	@Override
	public void onEPointChange(String appId) {
		// Events for other apps are ignored; the new flag reaches a gauge only with that gauge's
		// next reading, not right away.
		if (appId.equals(mAppId)) {
			DeviceStatus gwStatus = GatewayFunction.getInstance(this).getStatus(appId);
			EPointFunction.EPSummaryWithAppId detail = EPointFunction.getInstance(this).getEPointByEpId(mEpId);
			// The station counts as online only while both it and its gateway report online.
			isOnLine = detail != null && detail.mSummary.getEpStatus().isOnline()
					&& gwStatus != null && gwStatus.isOnline();

		}
	}

	@Override
	public void onEPointDetailChange(int result, String epId) {

	}

	/**
	 * 更新页面显示
	 */
	private void updateView(int dpId, Map<String, Object> detal) {
		if (this != null && !isFinishing()) {
			// Null details, from a failed query, change nothing, not even the refresh spinner.
			if (detal != null) {
				// Any usable reply ends a pull-to-refresh, even when its datapoint has no matching
				// key.
				refreshableView.finishRefreshing();
				// Each datapoint drives one pager through listForView: AQI at index 0, PM2.5 at 1,
				// VOC at 2, temperature at 3, humidity at 4; the value must print as a whole
				// number, or parseInt throws NumberFormatException.
				switch (dpId) {
				case DP_AQI_ID:
					if(detal.containsKey(CMD_AQI_KEY) && leftFragmentMap.containsKey(listForView[0])) {
						leftFragmentMap.get(listForView[0]).freshFragmentData(
								Integer.parseInt(detal.get(CMD_AQI_KEY).toString()), 
								isOnLine);
						leftFragmentMap.get(listForView[0]).freshView();
					}
					break;
				case DP_PM25_ID:
					if(detal.containsKey(CMD_PM25_KEY) && leftFragmentMap.containsKey(listForView[1])) {
						leftFragmentMap.get(listForView[1]).freshFragmentData(
								Integer.parseInt(detal.get(CMD_PM25_KEY).toString()), 
								isOnLine);
						leftFragmentMap.get(listForView[1]).freshView();
					}
					break;
				case DP_VOC_ID:
					if(detal.containsKey(CMD_VOC_KEY) && leftFragmentMap.containsKey(listForView[2])) {
						leftFragmentMap.get(listForView[2]).freshFragmentData(
								Integer.parseInt(detal.get(CMD_VOC_KEY).toString()), 
								isOnLine);
						leftFragmentMap.get(listForView[2]).freshView();
					}
					break;
				case DP_TEMP_ID:
					if(detal.containsKey(CMD_TEMP_KEY) && leftFragmentMap.containsKey(listForView[3])) {
						leftFragmentMap.get(listForView[3]).freshFragmentData(
								Integer.parseInt(detal.get(CMD_TEMP_KEY).toString()), 
								isOnLine);
						leftFragmentMap.get(listForView[3]).freshView();
					}
					break;
				case DP_RH_ID:
					if(detal.containsKey(CMD_RH_KEY) && leftFragmentMap.containsKey(listForView[4])) {
						leftFragmentMap.get(listForView[4]).freshFragmentData(
								Integer.parseInt(detal.get(CMD_RH_KEY).toString()), 
								isOnLine);
						leftFragmentMap.get(listForView[4]).freshView();
					}
					break;
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.airstation_back:
			finish();
			break;
		case R.id.airstation_more:
			Intent intent = new Intent(this, AirStationSettingsActivity.class);
			intent.putExtra("app_id", mAppId);
			intent.putExtra("ep_id", mEpId);
			// The settings screen receives both ids and the online flag as it stands now.
			intent.putExtra("ep_online", isOnLine);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * Serves a fixed page list for one pager; the page count is the list size, which is 2 as built
	 * in initView.
	 */
	class myFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentList;
		private int fragmentType;
		private ViewPager viewPager;

		public myFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments, int fragmentType,
				ViewPager viewPager) {
			super(fm);
			this.fragmentList = fragments;
			this.fragmentType = fragmentType;
			this.viewPager = viewPager;
		}

		@Override
		public Fragment getItem(int pos) {
			// Returns the fragment built in initView when it is present, so the instance shown is
			// the same one that updateView refreshes.
			if (fragmentList.size() > pos) {
				Fragment existFragment = fragmentList.get(pos);
				if (existFragment != null) {
					return existFragment;
				}
			}
			// Otherwise pads the list with nulls up to pos and creates a left fragment for that
			// slot; the padding also grows getCount.
			while (pos >= fragmentList.size()) {
				fragmentList.add(null);
			}
			Fragment fragment = AirStationFragmentLeft.newInstance(
					fragmentType, isOnLine, viewPager);
			fragmentList.set(pos, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

}
