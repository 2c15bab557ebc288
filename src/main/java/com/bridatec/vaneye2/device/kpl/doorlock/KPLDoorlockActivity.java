/*
 * Shows one door-lock endpoint: a lock or offline icon with its label, a battery indicator and a
 * split indicator. onCreate puts the data listener into the inherited notifyListener. init then
 * reads the CommEpCtrl and the online flag from the launching intent and draws the starting state,
 * and only after that does onCreate call notifyDataChange. Values for this endpoint arrive through
 * onDpDateUpdate or onChangeDpStateAfterHttpOK and go to updateView, which picks one updater by
 * data-point index. The title-bar action opens the settings screen, and a name it returns becomes
 * the alias and the title.
 */
package com.bridatec.vaneye2.device.kpl.doorlock;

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

public class KPLDoorlockActivity extends BaseControlActivity {
	private static final String TAG = "KPLDoorlockActivity";
	/**
	 * Data-point indexes: the same numbers request values in onNotifyDataChange and choose the
	 * updater in updateView.
	 */
	private static final int DP_SW = 1;
	private static final int DP_BATTERY = 2;
	private static final int DP_SPLIT = 3;
	private CommEpCtrl commEpCtrl;
	@ViewInject(R.id.ivDoorbellIcon)
	ImageView ivDoorbellIcon;
	@ViewInject(R.id.tvDeviceState)
	TextView tvDeviceState;
	@ViewInject(R.id.tbarKplDoorbell)
	RightIconTitleBar tbarKplDoorbell;
	@ViewInject(R.id.ivDoorbellBatteryIcon)
	ImageView ivDoorbellBatteryIcon;
	@ViewInject(R.id.tvDoorbellBatteryText)
	TextView tvDoorbellBatteryText;
	@ViewInject(R.id.ivDoorbellSplitIcon)
	ImageView ivDoorbellSplitIcon;
	@ViewInject(R.id.tvDoorbellSplitText)
	TextView tvDoorbellSplitText;
	/**
	 * Set once in init from the "ep_online" extra and never changed afterwards, so while it is
	 * false every incoming value is dropped and the offline view stays.
	 */
	private boolean isOnline = false;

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
	
	private void init(){
		// The "commepctrl" extra must be present; if it is missing, commEpCtrl is null and the
		// getSummary call on the next line throws.
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		String epName = commEpCtrl.getSummary().getEpStatus().getAlias();
		// TextUtils.isEmpty treats null and "" alike, so an endpoint without an alias is titled
		// with its id.
		tbarKplDoorbell.setTitleMessage(TextUtils.isEmpty(epName) ? mEpId : epName);
		isOnline = getIntent().getBooleanExtra("ep_online", false);
		// An online lock starts out shown as closed until the first "sw" value arrives.
		if(!isOnline){
			ivDoorbellIcon.setImageResource(R.drawable.kpl_doorlock_offline);
			tvDeviceState.setText(res.getString(R.string.kpl_doorlock_offline));
		}else{
			ivDoorbellIcon.setImageResource(R.drawable.kpl_doorlock_close);
			tvDeviceState.setText(res.getString(R.string.kpl_doorlock_closed));
		}
		tbarKplDoorbell.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {
			
			@Override
			public void onBack() {
				finish();
			}
		});
		
		tbarKplDoorbell.setOnActionLinistener(new RightIconTitleBar.RightIconTitleBarActionListener() {
			
			@Override
			public void onAction() {
				// Reuses the launching intent, so the settings screen receives the same extras,
				// including "commepctrl".
				Intent it = getIntent();
				it.setClass(KPLDoorlockActivity.this, KPLDoorlockSettingsActivity.class);
				// onActivityResult does not check this request code, so any successful result
				// carrying "ep-name" renames the endpoint.
				startActivityForResult(it, 1);
			}
		});
	}
	
	private void initDataChangeListener(){
		notifyListener = new onNotifyDataChangeListener() {
			
			@Override
			public void onNotifyDataChange() {
				// Requests the latest value of each of the three data points this screen draws.
				queryDPLastData(DP_SW);
				queryDPLastData(DP_SPLIT);
				queryDPLastData(DP_BATTERY);
			}

			@Override
			public void onHistroyDpData(String epId, int dpIndex) {
				Log.d(TAG, "");
			}

			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
				Log.d(TAG, "");
			}

			@Override
			public void onDpDateUpdate(String epId, int dpIndex, Map<String, Object> data) {
				Log.e(TAG, data + "");
				// Drops updates for an empty id, for another endpoint (ids compared ignoring case)
				// and for null data.
				if(TextUtils.isEmpty(epId) || !epId.equalsIgnoreCase(mEpId) || data == null){
					return;
				}
				updateView(data, dpIndex);
			}

			@Override
			public void onAnonymityLinkageUPdate() {
				
			}

			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpIndex,Map<String, Object> data) {
				Log.d(TAG, "");
				// Uses the same filter as onDpDateUpdate, so a state change confirmed over HTTP is
				// drawn the same way as a pushed one.
				if(TextUtils.isEmpty(epId) || !epId.equalsIgnoreCase(mEpId) || data == null){
					return;
				}
				updateView(data, dpIndex);
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String localUrl, String remoteUrl) {
				
			}
		};
	}
	
	/**
	 * Any index other than 1, 2 or 3 leaves the views unchanged.
	 */
	protected void updateView(final Map<String,Object> data,int dpId){
		if(isOnline){
			switch (dpId) {
			case DP_SW:
				updateSw(data);
				break;
			case DP_BATTERY:
				updateBattery(data);
				break;
			case DP_SPLIT:
				updateSplit(data);
			default:
				break;
			}
		}
	}
	
	private void updateSw(final Map<String,Object> data){
		// A map without "sw" leaves the current icon and label as they are.
		if(data.containsKey("sw")){
			boolean sw = false;
			try {
				// parseBoolean is true only for the text "true" in any letter case. Boolean.TRUE
				// or "TRUE" show the lock open, while "1" or "on" show it closed. A null value
				// throws on toString, is caught, and also shows closed.
				sw = Boolean.parseBoolean(data.get("sw").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(sw){
				ivDoorbellIcon.setImageResource(R.drawable.kpl_doorlock_open);
				tvDeviceState.setText(res.getString(R.string.kpl_doorlock_open));
			}else{
				ivDoorbellIcon.setImageResource(R.drawable.kpl_doorlock_close);
				tvDeviceState.setText(res.getString(R.string.kpl_doorlock_closed));
			}
		}
	}
	
	private void updateSplit(final Map<String,Object> data){
		if(data.containsKey("split")){
			boolean split = false;
			try {
				split = Boolean.parseBoolean(data.get("split").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(split){
				ivDoorbellSplitIcon.setImageResource(R.drawable.kpl_split_alarm);
				// Only the split icon and the label colour change; the label text itself is never
				// set here.
				tvDoorbellSplitText.setTextColor(Color.rgb(0xff, 0x9d, 0xad));
			}else{
				ivDoorbellSplitIcon.setImageResource(R.drawable.kpl_split_normal);
				tvDoorbellSplitText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
			}
		}
	}
	
	private void updateBattery(final Map<String,Object> data){
		if(data.containsKey("bat")){
			boolean bat = false;
			try {
				// Parsed like "sw": true shows the low-battery icon and text, and any other value
				// shows the normal ones.
				bat = Boolean.parseBoolean(data.get("bat").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(bat){
				ivDoorbellBatteryIcon.setImageResource(R.drawable.kpl_battery_low);
				tvDoorbellBatteryText.setText(res.getString(R.string.kpl_doorbell_battery_low));
			}else{
				ivDoorbellBatteryIcon.setImageResource(R.drawable.kpl_battery_normal);
				tvDoorbellBatteryText.setText(res.getString(R.string.kpl_doorbell_battery));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, or one with no intent, leaves the title unchanged.
		if(resultCode == RESULT_OK && data != null){
			String epName = data.getStringExtra("ep-name");
			if(!TextUtils.isEmpty(epName)){
				// The alias is written onto the held EPStatus, which is then set back on the
				// summary; an empty or missing "ep-name" is ignored.
				EPStatus es = commEpCtrl.getSummary().getEpStatus();
				es.setAlias(epName);
				commEpCtrl.getSummary().setEpStatus(es);
				tbarKplDoorbell.setTitleMessage(epName);
			}
		}
	}
	
}
