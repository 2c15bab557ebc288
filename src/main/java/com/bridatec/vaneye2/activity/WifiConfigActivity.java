/*
 * Guides the user through putting devices onto the phone's current WiFi network. It scans for
 * access points whose SSID starts with the device prefix and records the current network's
 * encryption mode. Once the phone joins a device network, it sends that device the current SSID,
 * password and mode through ConfigService. A single BroadcastReceiver drives the flow from system
 * WiFi broadcasts and from the service's config and gateway-search broadcasts, while the Handler
 * schedules gateway searches after a successful config. Shared fields such as mCurrSsid, authMode,
 * WIFIConfigOk, searchStart and tryRecoverCount carry state between these callbacks.
 */
package com.bridatec.vaneye2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.configsdk.ConfigService;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.helper.WifiAdmin;
import com.bridatec.vaneye2.widget.ListViewUtil;
import com.bridatec.vaneye2.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiConfigActivity extends ConfigBaseActivity {

	@ViewInject(R.id.title)
	private TextView title;

	/**
	 * 默认（全部）用户设备名称前缀。
	 */
	private final String mAllDeviceSsid = "VaneNet";
	/**
	 * 设备WiFi默认密码。
	 */
	private final String mDeviceWifiPwd = "abcdef0000";

	private Button searchBtn;
	private ListView wifiListView;
	private IntentFilter mIntentFilter;
	private ConfigService mCfgsService;
	private WifiAdmin mWifiAdmin;
	/**
	 * 各WiFi的密码（以SSID为键）。
	 */
	private Map<String, String> mCurWifiPwd = new HashMap<String, String>();
	private ArrayAdapter<String> mWifiListAdapter;
	/**
	 * 扫描到的所有VANE自定义设备WiFi列表。
	 */
	private List<String> mWifiList = new ArrayList<String>();
	/**
	 * Network the phone was on at start. Config commands send it and recovery reconnects to it,
	 * and it is replaced when the phone settles on another network outside the device prefix.
	 */
	private String mCurrSsid = "";
	private String mDeviceSsid = "";
	/**
	 * WiFi加密方式。（1：WEP；2：WPA-PSK-TKIP；3：WPA-PSK-CCMP；4：WPA2-PSK-CCMP；5：WPA2-PSK-TKIP；0：OPEN）
	 */
	private int authMode = 0;
	/**
	 * 设备WiFi SSID查询次数。（配置WiFi成功时，尝试查询的次数）
	 */
	private int trySearchCount = 0;
	/**
	 * 处理SSID查询消息。
	 */
	private final int DEVICE_SEARCH_DELAY = 17;
	/**
	 * 配置WiFi是否成功。（默认为失败）
	 */
	private boolean WIFIConfigOk = false;
	/**
	 * 是否正在SSID查询。（配置WiFi成功时，启动SSID查询）
	 */
	private boolean searchStart = false;
	/**
	 * 初配置的设备总个数。
	 */
	private int deviceCount = 0;
	/**
	 * 是否需要恢复连接到原来的WiFi。（1：需要恢复，0：已回到原来的WiFi）
	 */
	private int tryRecoverCount = 0;
	/**
	 * WiFi网络是否打开。（true-网络打开，false-网络关闭）
	 */
	private boolean wifi_enabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_wifi);
		ViewUtils.inject(this);

		title.setText("配置WIFI设备");

		Bundle extras = getIntent().getExtras();
		// Number of devices already known before config; the search counts as finished only when
		// more gateways than this are reported.
		deviceCount = extras.getInt("DEV_COUNT");

		init();
	}

	private void init() {
		wifiListView = (MyListView) findViewById(R.id.netList);
		mWifiListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mWifiList);
		wifiListView.setAdapter(mWifiListAdapter);
		ListViewUtil listViewUtil = new ListViewUtil();
		listViewUtil.setListViewHeightBasedOnChildren(wifiListView);

		mWifiAdmin = new WifiAdmin(WifiConfigActivity.this);

		mCurrSsid = mWifiAdmin.getConnectedWifiSSID();
		// With no connected network there is nothing to give the devices, so the screen closes
		// before the receiver is registered, which leaves mIntentFilter null.
		if (TextUtils.isEmpty(mCurrSsid)) {
			this.showToast(getText(R.string.no_connected_wifi).toString());
            this.finish();
			return;
		}

		registerConfigReceiver();

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WifiConfigActivity.this.finish();
			}
		});

		searchBtn = (Button) findViewById(R.id.btn_search);
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scan starts only once the service has arrived; its results come back to the
				// receiver as SCAN_RESULTS_AVAILABLE_ACTION.
				if (null != mCfgsService) {
					mWifiAdmin.startWifiScan();
					showProgressWithTimeout(getText(R.string.start_wifi_scan).toString());
				}
			}
		});
	}

	private void registerConfigReceiver() {
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mIntentFilter.addAction("wificonfig-failed");
		mIntentFilter.addAction("wificonfig-success");
		mIntentFilter.addAction("wificonfig-stoped");
		mIntentFilter.addAction("gateway-searching");
		mIntentFilter.addAction("gateway-search-one");
		mIntentFilter.addAction("gateway-search-success");

		registerReceiver(mReceiver, mIntentFilter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// 扫描结果：收集vane设备并获取当前wifi的加密方式
			if (null != action
					&& WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action) && wifi_enabled
					&& mWifiAdmin.getConnectedWifiSSID().equals(mCurrSsid)) {
				// 配置未成功时关闭进度框
				if (!WIFIConfigOk) {
					dismissProgressDialog();
				}

				// The list is rebuilt from scratch on each scan so vanished devices drop out;
				// authMode keeps its previous value if this scan does not contain mCurrSsid.
				List<ScanResult> scanList = mWifiAdmin.getWifiScanResults();
				mWifiList.clear();
				for (ScanResult scanResult : scanList) {
					System.out.println("scan SSID: "+ scanResult.SSID +"result: "+scanResult.capabilities);
					if (scanResult.SSID.startsWith(mAllDeviceSsid)) {
						mWifiList.add(scanResult.SSID);
					}
					// 获取当前wifi的加密模式，供发送配置命令使用
					if (mCurrSsid.equals(scanResult.SSID)) {
						// Matched by prefix in this order, so capabilities "[WPA2-PSK-CCMP][ESS]"
						// skip the WPA checks, since "[WPA-" differs from "[WPA2" at the fifth
						// character, and give authMode 4.
						if (scanResult.capabilities.startsWith("[WEP]")) {
							authMode = 1;
						} else if (scanResult.capabilities.startsWith("[WPA-PSK-TKIP")) {
							authMode = 2;
						} else if (scanResult.capabilities.startsWith("[WPA-PSK-CCMP")) {
							authMode = 3;
						} else if (scanResult.capabilities.startsWith("[WPA2-PSK-CCMP")) {
							authMode = 4;
						} else if (scanResult.capabilities.startsWith("[WPA2-PSK-TKIP")) {
							authMode = 5;
						} else {// [ESS]
							authMode = 0;
						}
					}
				}
				mWifiListAdapter.notifyDataSetChanged();

			} else if (action.equals("wificonfig-failed")) {
				//配置WIFI失败
				dismissProgressDialog();
				showToast("配置wifi失败");
				WIFIConfigOk = false;//配置失败，重置标志位
				tryRecoverCount = 1;
                // Failure and stop both mark recovery as pending and rejoin the original network
                // with the password stored under its SSID.
                mWifiAdmin.connectWifi(mCurrSsid, mCurWifiPwd.get(mCurrSsid));
            } else if (action.equals("wificonfig-success")) {
				//配置WIFI成功，进入SSID查询
            	WIFIConfigOk = true;
            	tryRecoverCount = 1;
                mWifiAdmin.connectWifi(mCurrSsid, mCurWifiPwd.get(mCurrSsid));
                if (null != mCfgsService) {
                    showProgressWithTimeout(getText(R.string.wait_time_for_searching).toString(), 90);
                    // The original network is rejoined first; the first gateway search waits 45000
                    // ms, and its result arrives later as gateway-search-success.
                    mHander.sendEmptyMessageDelayed(DEVICE_SEARCH_DELAY, 45000);
                }
            } else if (action.equals("wificonfig-stoped")) {
				//停止WIFI配置
				dismissProgressDialog();
				showToast("配置wifi结束");
				WIFIConfigOk = false;//停止配置，重置标志位
				tryRecoverCount = 1;
                mWifiAdmin.connectWifi(mCurrSsid, mCurWifiPwd.get(mCurrSsid));
			} else if (action.equals("gateway-searching")) {
			} else if (action.equals("gateway-search-one")) {
			} else if (action.equals("gateway-search-success")) {
				//设备SSID查询成功
				if (searchStart) {
					// Cleared so only the first success broadcast after each scheduled search is
					// counted.
					searchStart = false;
					if (mCfgsService != null) {
						GatewayBroadcast[] list = mCfgsService.gatewayBroadcastGetAll();
						trySearchCount++;
						if (list != null && list.length > 0) {
							// 查询到的设备多于初配置设备总个数时，配置完成。
							if (deviceCount < list.length) {
								dismissProgressDialog();
								WIFIConfigOk = false;//查询结束，重置标志位
								showToast("配置WIFI设备成功，请重新扫描已配置Wi-Fi的设备。");
								finish();
								return;
							}
						} else {
							// trySearchCount rises once per counted result. Counts 1 to 7 with an
							// empty result schedule another search 4000 ms later, and the eighth
							// empty result ends the process, so at most eight searches run.
							if (trySearchCount < 8) {
								mHander.sendEmptyMessageDelayed(DEVICE_SEARCH_DELAY, 4000);
							} else if (trySearchCount >= 8) {
								dismissProgressDialog();
								WIFIConfigOk = false;//配置失败，重置标志位
								showToast("配置WIFI设备失败，请重置设备后，重新进行WIFI配置！");
							}
						}
					}
				}
			} else if (null != action && WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				// Because this system broadcast is sticky, registering the receiver delivers the
				// current state at once, which sets wifi_enabled before scans are handled.
				int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				switch (wifi_state) {
				case WifiManager.WIFI_STATE_DISABLING:
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					wifi_enabled = false;
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					wifi_enabled = true;
					break;
				case WifiManager.WIFI_STATE_UNKNOWN:
					break;
				}
			}
			// A separate check that runs after the chain above, and only while WiFi is known to be
			// enabled.
			if (null != action && WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
					&& wifi_enabled) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					State state = networkInfo.getState();
					boolean isConnected = state == State.CONNECTED;// 判断网络是否已经连接
					if (isConnected) {
						// Only a device SSID triggers the config command. Reaching mCurrSsid
						// means recovery is done. Any other network becomes the new mCurrSsid, so
						// later recovery and config target that network instead.
						if (mWifiAdmin.getConnectedWifiSSID().startsWith(mAllDeviceSsid)) {
							// "1.wifi已连接到vane设备,2.发送wifi配置命令"
							if (mCfgsService != null) {
								// Uses the authMode taken from the most recent scan that contained
								// mCurrSsid, so a scan has to see the home network for the right
								// mode to be sent.
								mCfgsService.wifiConfig(mCurrSsid, mCurWifiPwd.get(mCurrSsid),
										authMode);
							}
						} else if (mWifiAdmin.getConnectedWifiSSID().equals(mCurrSsid)) {
							// 回到以前的wi-fi
							tryRecoverCount = 0;
						} else {
							// 重置当前网络名称
							mCurrSsid = mWifiAdmin.getConnectedWifiSSID();
						}

					}
				}

			}
		}
	};

	private Handler mHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// 启动SSID查询
			case DEVICE_SEARCH_DELAY: {
				if (mCfgsService != null) {
					mCfgsService.gatewaySearch();
					// Setting searchStart lets the receiver act on the gateway-search-success that
					// this search produces.
					searchStart = true;
				}
			}
				break;
			}
		}

	};


	@Override
	public void onConfigService(ConfigService cfgService) {
		// Stores the service; until it arrives, the scan button, the config command and the
		// gateway search are all skipped.
		mCfgsService = cfgService;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Key code 4 is the back key; returning true consumes its long press here.
		if (4 == keyCode) {
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// When a config result left recovery pending and the phone is on another network,
		// reconnect to mCurrSsid; otherwise reconnect only if a password is stored for it.
		if (1 == tryRecoverCount && !mCurrSsid.equals(mWifiAdmin.getConnectedWifiSSID())) {
            mWifiAdmin.connectWifi(mCurrSsid, "");
        } else if (!mCurrSsid.equals(mWifiAdmin.getConnectedWifiSSID())
                && !TextUtils.isEmpty(mCurWifiPwd.get(mCurrSsid))) {
            mWifiAdmin.connectWifi(mCurrSsid, mCurWifiPwd.get(mCurrSsid));
        }
		// 接收器只在连上wifi时注册
		if (mIntentFilter != null) {
			// The filter is non-null only if registration ran, and unregistering a receiver that
			// was never registered throws IllegalArgumentException.
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
