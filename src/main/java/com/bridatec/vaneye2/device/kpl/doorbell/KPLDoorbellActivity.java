/*
 * Shows one doorbell endpoint: its name, whether it is online, a ring animation, and low-battery
 * and split alarm states. The CommEpCtrl and the online flag come from the launching intent. The
 * data listener placed in the base class's notifyListener asks for the latest split and battery
 * values on each notify. It passes updates for this endpoint to updateView, which routes them by
 * datapoint id. The title bar action opens the settings screen with the same intent, and a
 * returned name replaces the alias and the title.
 */
package com.bridatec.vaneye2.device.kpl.doorbell;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.util.Map;

public class KPLDoorbellActivity extends BaseControlActivity {
	@ViewInject(R.id.tbarKplDoorbell)
	RightIconTitleBar tbarKplDoorbell;

	@ViewInject(R.id.ivDoorbellIcon)
	ImageView ivDoorbellIcon;
	private CommEpCtrl commEpCtrl;

	private boolean isOnline = false;
	@ViewInject(R.id.tvDeviceState)
	TextView tvDeviceState;
	
	@ViewInject(R.id.tvDoorbellSplitText)
	TextView tvDoorbellSplitText;
	@ViewInject(R.id.ivDoorbellBatteryIcon)
	ImageView ivDoorbellBatteryIcon;
	@ViewInject(R.id.ivDoorbellSplitIcon)
	ImageView ivDoorbellSplitIcon;
	@ViewInject(R.id.tvDoorbellBatteryText)
	TextView tvDoorbellBatteryText;

	private final static String TAG = "KPLDoorbellActivity";
	/**
	 * Datapoint ids: 1 carries the "bell" ring key, 2 the "bat" low-battery flag and 3 the "split"
	 * flag.
	 */
	private static final int DP_SW = 1;
	private static final int DP_BATTERY = 2;
	private static final int DP_SPLIT = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kpl_doorbell);
		ViewUtils.inject(this);

		initDataChangeListener();

		ViewUtils.inject(this);
		init();

		notifyDataChange();

	}

	private void init() {
		// The intent must carry a CommEpCtrl under "commepctrl" with a summary and an EpStatus, or
		// this chain throws; a null or empty alias falls back to mEpId.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		String alias = commEpCtrl.getSummary().getEpStatus().getAlias();
		tbarKplDoorbell.setTitleMessage(TextUtils.isEmpty(alias) ? mEpId : alias);

		// A missing extra counts as offline. The flag is read only here, so it stays fixed for the
		// life of this activity.
		isOnline = getIntent().getBooleanExtra("ep_online", false);
		tbarKplDoorbell.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
			@Override
			public void onBack() {
				KPLDoorbellActivity.this.finish();
			}
		});
		tbarKplDoorbell.setOnActionLinistener(new RightIconTitleBar.RightIconTitleBarActionListener() {
			@Override
			public void onAction() {
				// Reuses the launching intent, so the settings screen receives the same extras,
				// including "commepctrl".
				Intent intent = getIntent();
				intent.setClass(KPLDoorbellActivity.this, KPLDoorbellSettingsActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		// When offline, the icon keeps its layout default and the state text is set to offline
		// (离线).
		if (isOnline) {
			ivDoorbellIcon.setImageResource(R.drawable.kpl_doorbell_normal);
		} else {
			tvDeviceState.setText("离线");
		}
	}

	private void initDataChangeListener() {
		notifyListener = new BaseControlActivity.onNotifyDataChangeListener() {

			@Override
			public void onNotifyDataChange() {
				// Only the split and battery datapoints are queried; the ring state changes only
				// through pushed updates.
				queryDPLastData(DP_SPLIT);
				queryDPLastData(DP_BATTERY);
			}

			@Override
			public void onHistroyDpData(String epid, int dpid) {
				Log.d(TAG,"");
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item,
					String filePath, String fileName) {
				
			}

			@Override
			public void onDpInfoUpdate(DPInfo info) {
				Log.d(TAG,"");
			}

			@Override
			public void onDpDateUpdate(String epid, int dpid,
					Map<String, Object> map) {
				Log.e(TAG, "" + map);
				// Accepts only a non-null map whose endpoint id matches mEpId, ignoring case.
				if (!TextUtils.isEmpty(epid)&&epid.equalsIgnoreCase(mEpId)&& map != null) {
					updateView(map, dpid);
				}
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epid, int dpid,
					Map<String, Object> map) {
				Log.d(TAG,"");
				if (!TextUtils.isEmpty(epid)&&epid.equalsIgnoreCase(mEpId)&& map != null) {
					updateView(map, dpid);
				}
			}

			@Override
			public void onAnonymityLinkageUPdate() {

			}

		};
	}

	protected void updateView(Map<String, Object> map, int dpid) {
		// When offline, every update is dropped, so the icons keep their default images.
		if (isOnline) {
			switch (dpid) {
			case DP_SW:
				updateSw(map);
				break;
			case DP_BATTERY:
				updateBattery(map);
				break;
			case DP_SPLIT:
				updateSplit(map);
				break;
			default:
				break;
			}
		}
	}

	private void updateSw(Map<String, Object> map) {
		// The key's presence alone means a ring, whatever its value. Each ring posts its own 3000
		// ms reset: rings at 0 ms and 2000 ms both end at 3000 ms.
		if (map.containsKey("bell")) {
			ivDoorbellIcon.setImageResource(R.drawable.kpl_doorbell_alrm);
			ivDoorbellIcon.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ivDoorbellIcon.setImageResource(R.drawable.kpl_doorbell_normal);
				}
			}, 3000);
		} else {
			ivDoorbellIcon.setImageResource(R.drawable.kpl_doorbell_normal);
		}
	}
	
	private void updateSplit(Map<String, Object> map) {
		if (map.containsKey("split")) {
			boolean split = false;
			try {
				// Only the text "true", in any case, gives true; "1" gives false, and a null value
				// throws on toString, is caught and stays false.
				split = Boolean.parseBoolean(map.get("split").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (split) {
				ivDoorbellSplitIcon.setImageResource(R.drawable.kpl_split_alarm);
				// A pink tint marks a split alarm and a gray tint the normal state.
				tvDoorbellSplitText.setTextColor(Color.rgb(0xff, 0x9d, 0xad));
			} else {
				ivDoorbellSplitIcon.setImageResource(R.drawable.kpl_split_normal);
				tvDoorbellSplitText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
			}
		}
	}
	
	private void updateBattery(Map<String, Object> map) {
		if (map.containsKey("bat")) {
			boolean bat = false;
			try {
				// Parsed like the split flag; true selects the low-battery icon and text from res.
				bat = Boolean.parseBoolean(map.get("bat").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bat) {
				ivDoorbellBatteryIcon.setImageResource(R.drawable.kpl_battery_low);
				tvDoorbellBatteryText.setText(res.getString(R.string.kpl_doorbell_battery_low));
			} else {
				ivDoorbellBatteryIcon.setImageResource(R.drawable.kpl_battery_normal);
				tvDoorbellBatteryText.setText(res.getString(R.string.kpl_doorbell_battery));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; a non-empty "ep-name" updates the alias on the shared
		// summary in place and retitles the bar.
		if (resultCode == RESULT_OK && data != null) {
			String epName = data.getStringExtra("ep-name");
			if (!TextUtils.isEmpty(epName)) {
				EPStatus epStatus = commEpCtrl.getSummary().getEpStatus();
				epStatus.setAlias(epName);
				commEpCtrl.getSummary().setEpStatus(epStatus);
				tbarKplDoorbell.setTitleMessage(epName);
			}
		}
	}
}
