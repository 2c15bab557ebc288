/*
 * Runs periodic discovery of gateways and nearby Wi-Fi networks and caches the results for the UI.
 * startScan starts a timer thread that asks the ConfigService to search for gateways and registers
 * a receiver. The receiver fills the gateway map, the gateway access-point list and the
 * SSID-to-auth-mode map, then posts a message to a main-looper Handler that calls every registered
 * listener. The receiver also tracks wifi_enabled and screen_on, which the timer thread reads to
 * decide whether to search. setConfigService should be called before startScan, since gateway
 * searches are skipped while the service is null.
 */
package com.bridatec.vaneye2.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridatec.configsdk.ConfigService;
import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.configsdk.UpgradeInfo;
import com.bridatec.vaneye2.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ScanerFunction {
	/**
	 * Callbacks are delivered on the main thread through mHandler. onScanerBroadcastChange follows
	 * a new gateway list, and onScanerWifiChange follows new scan results.
	 */
	public interface OnScanerFunctionListener {
		public void onScanerBroadcastChange();

		public void onScanerWifiChange();
	}

	private static final String TAG = ScanerFunction.class.getSimpleName();
	private static ScanerFunction instance = null;
	private static final int MESSAGE_WIFI_CHANGE = 1;
	private static final int MESSAGE_BROADCAST_CHANGE = 2;

	private Context context;
	private ConfigService mConfigService;
	private WifiManager mWifiManager;
	private Timer mTimer;
	private List<OnScanerFunctionListener> mListeners;
	/**
	 * Starts false and becomes true only when a WIFI_STATE_CHANGED broadcast reports enabled, so
	 * no timer search runs before that broadcast arrives.
	 */
	private boolean wifi_enabled = false;
	/**
	 * Written by the receiver and read by the timer thread to skip gateway searches while the
	 * screen is off.
	 */
	private boolean screen_on = true;
	/**
	 * Cleared on the first timer tick that sees Wi-Fi enabled and never set back. The timer itself
	 * therefore requests a Wi-Fi scan only once per instance, even across stopScan and startScan.
	 */
	boolean isFirst = true;

	/**
	 * Holds only access points that look like gateways: an SSID starting with VaneNet that is
	 * exactly 20 characters long.
	 */
	private List<ScanResult> gwWifiList;
	/**
	 * Holds an auth-mode code for each non-gateway SSID: 1 is WEP, 2 is WPA-PSK-TKIP, 3 is
	 * WPA-PSK-CCMP with or without TKIP, 4 is WPA2-PSK-CCMP with or without TKIP, 5 is
	 * WPA2-PSK-TKIP and 6 is anything else.
	 */
	private Map<String, Integer> wifiAuthModeMap;
	/**
	 * Keyed by gateway id and rebuilt in full each time a gateway search succeeds.
	 */
	private Map<String, GatewayBroadcast> gwBroadcastMap;

	private HashMap<String, ArrayList<UpgradeInfo>> gwUpgradeListMap;

	private Handler mHandler;

	private ScanerFunction(Context context) {
		this.context = context;

		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		gwWifiList = new ArrayList<ScanResult>();
		wifiAuthModeMap = new HashMap<String, Integer>();
		gwBroadcastMap = new HashMap<String, GatewayBroadcast>();
		gwUpgradeListMap = new HashMap<String, ArrayList<UpgradeInfo>>();
		mListeners = new LinkedList<ScanerFunction.OnScanerFunctionListener>();
		// Bound to the main looper so listeners run on the UI thread, whichever thread posts the
		// message.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MESSAGE_BROADCAST_CHANGE) {
					// Iterates a copy under the list lock, so a listener that registers or
					// unregisters during the callback blocks only if it runs on another thread.
					synchronized (mListeners) {
						for (OnScanerFunctionListener listener : new LinkedList<OnScanerFunctionListener>(mListeners)) {
							listener.onScanerBroadcastChange();
						}
					}
				} else if (msg.what == MESSAGE_WIFI_CHANGE) {
					synchronized (mListeners) {
						for (OnScanerFunctionListener listener : new LinkedList<OnScanerFunctionListener>(mListeners)) {
							listener.onScanerWifiChange();
						}
					}
				}
			}
		};
	}

	/**
	 * Only the context passed on the first call is kept; contexts passed in later calls are
	 * ignored.
	 */
	public static ScanerFunction getInstance(Context context) {
		if (instance == null)
			instance = new ScanerFunction(context);
		return instance;
	}

	public void setConfigService(ConfigService configService) {
		mConfigService = configService;
	}

	public void startScan(long period) {
		// A non-null timer marks scanning as active. A second call therefore adds no second timer
		// or receiver and keeps the first period.
		if (mTimer == null) {
			mTimer = new Timer("ScanerFunction Timer");
			// The first run comes after 100 ms, then one every period milliseconds. period must be
			// positive, or Timer throws IllegalArgumentException.
			mTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					Logger.info(TAG, "Scaner Timer Run");
					if (mConfigService != null && screen_on && wifi_enabled) {
						Logger.info(TAG, "Start gateway search ");
						mConfigService.gatewaySearch();
					}
					if (mWifiManager != null && wifi_enabled) {
						if (isFirst) {
							isFirst = false;
							Logger.info(TAG, "Start wifi ssid search ");
							mWifiManager.startScan();
						}
					}
				}
			}, 100, period);
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction("gateway-search-success");
			mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
			mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			// Without a context the timer still runs, but no broadcasts are received, so the
			// caches never fill.
			if (context != null)
				context.registerReceiver(receiver, mIntentFilter);
		}
		// Searches once right away on every call, whether or not scanning was already running.
		if (mConfigService != null)
			mConfigService.gatewaySearch();
		if (mWifiManager != null)
			mWifiManager.startScan();
	}

	public void stopScan() {
		// The receiver is unregistered only here, paired with its registration in startScan, so
		// calling stopScan before startScan does nothing.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			if (context != null)
				context.unregisterReceiver(receiver);
			Logger.info(TAG, "scan stop");
		}
	}

	public void startGwScan() {
		if (mConfigService != null) {
			mConfigService.gatewaySearch();
			Logger.info(TAG, "gateway scan start");
		}
	}

	public void startWifiScan() {
		if (mWifiManager != null) {
			mWifiManager.startScan();
			Logger.info(TAG, "wifi scan start");
		}
	}

	public void clearBroadcast() {
		if (mConfigService != null) {
			// Clears the service's search results as well as the local map.
			mConfigService.gatewaySearchClear();
		}
		synchronized (gwBroadcastMap) {
			gwBroadcastMap.clear();
		}
	}

	public void clearSSID() {
		synchronized (gwWifiList) {
			gwWifiList.clear();
		}
		synchronized (wifiAuthModeMap) {
			wifiAuthModeMap.clear();
		}
	}

	public void clear() {
		clearBroadcast();
		clearSSID();
	}

	public void registOnScanerFunctionListener(OnScanerFunctionListener listener) {
		if (listener != null) {
			synchronized (mListeners) {
				if (!mListeners.contains(listener))
					mListeners.add(listener);
			}
		}
	}

	public void unregistOnScanerFunctionListener(OnScanerFunctionListener listener) {
		if (listener != null) {
			synchronized (mListeners) {
				if (mListeners.contains(listener))
					mListeners.remove(listener);
			}
		}
	}

	public GatewayBroadcast getGatewayBroadcast(String gwID) {
		if (gwBroadcastMap.containsKey(gwID))
			return gwBroadcastMap.get(gwID);
		return null;
	}

	/**
	 * Returns a new list of gateway ids copied under the map lock, so callers can iterate it while
	 * the receiver rebuilds the map.
	 */
	public List<String> getGatewayBroadcast() {
		List<String> list = new ArrayList<String>();
		synchronized (gwBroadcastMap) {
			if (gwBroadcastMap.size() == 0)
				return list;
			Set<String> set = gwBroadcastMap.keySet();
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				list.add(iterator.next());
			}
		}
		return list;
	}

	/**
	 * Returns the live list, which the receiver clears and refills on each scan result.
	 */
	public List<ScanResult> getGatewayWifi() {
		return gwWifiList;
	}

	public String getConnectedWifiSSID() {
		String ssid = "";
		// Android reports a named SSID wrapped in double quotes, and the quotes are stripped here;
		// for example "\"Home\"" becomes Home. An empty string is returned when there is no
		// connection info.
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info != null && info.getSSID() != null) {
			String ss = info.getSSID().toString();
			if (!TextUtils.isEmpty(ss) && ss.startsWith("\"") && ss.endsWith("\"")) {
				ss = String.copyValueOf(ss.toCharArray(), 1, ss.length() - 2);
			}
			if (!TextUtils.isEmpty(ss)) {
				ssid = ss;
			}
		}
		return ssid;
	}

	public boolean isWfiEnable() {
		return wifi_enabled;
	}

	/**
	 * SSIDs never seen in a scan, and gateway SSIDs, get 6, the same code given to an unrecognized
	 * capability string.
	 */
	public int getWifiAuthModeBySSID(String SSID) {
		if (wifiAuthModeMap.containsKey(SSID)) {
			return wifiAuthModeMap.get(SSID);
		}
		return 6;
	}

	public WifiManager getWifiManager() {
		return mWifiManager;
	}

	/**
	 * Synchronized on the instance, so connectWifi and disconnectWifi never run at the same time.
	 */
	public synchronized boolean connectWifi(String ssid, String key) {
		boolean result = false;
		Logger.info(TAG, "connect wifi start, ssid:" + ssid);
		List<WifiConfiguration> configedList = mWifiManager.getConfiguredNetworks();
		// getConfiguredNetworks may return null on some devices, and then the connect fails.
		if (configedList == null) {
			Logger.info(TAG, "connect wifi result:" + result);
			return result;
		}
		// A network already saved under this SSID is enabled as it is and key is ignored;
		// enableNetwork with true also disables the other saved networks.
		for (WifiConfiguration config : configedList) {
			String SSID = config.SSID;
			if (!TextUtils.isEmpty(SSID) && SSID.startsWith("\"") && SSID.endsWith("\"")) {
				SSID = String.copyValueOf(SSID.toCharArray(), 1, SSID.length() - 2);
			}
			if (!TextUtils.isEmpty(SSID) && SSID.equals(ssid)) {
				if (mWifiManager.enableNetwork(config.networkId, true)) {
					result = true;
				}
				Logger.info(TAG, "connect wifi result:" + result);
				return result;
			}
		}
		// With no saved match, a new profile is built: WPA-PSK when key is non-empty, otherwise
		// open. The SSID and the key are both wrapped in quotes.
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = "\"" + ssid + "\"";
		if (!TextUtils.isEmpty(key))
			wifiConfig.preSharedKey = "\"" + key + "\"";
		wifiConfig.hiddenSSID = true;
		wifiConfig.status = WifiConfiguration.Status.ENABLED;
		wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wifiConfig.allowedKeyManagement.set(TextUtils.isEmpty(key) ? WifiConfiguration.KeyMgmt.NONE : WifiConfiguration.KeyMgmt.WPA_PSK);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		// addNetwork returns -1 when the profile is rejected, and then result stays false.
		int wcgID = mWifiManager.addNetwork(wifiConfig);
		if (-1 != wcgID)
			if (mWifiManager.enableNetwork(wcgID, true))
				result = true;
		Logger.info(TAG, "connect wifi result:" + result);
		return result;
	}

	public synchronized boolean disconnectWifi() {
		boolean result = false;
		if (mWifiManager.disconnect())
			result = true;
		return result;
	}

	/**
	 * Replaces any list already stored for this id.
	 */
	public synchronized void putGwUpgradeList(String id, ArrayList<UpgradeInfo> upgradelist) {
		gwUpgradeListMap.put(id, upgradelist);
	}

	public synchronized ArrayList<UpgradeInfo> getGwUpgradeList(String id) {
		return gwUpgradeListMap.get(id);
	}

	public synchronized void clearGwGradeMap() {
		if (null != gwUpgradeListMap) {
			gwUpgradeListMap.clear();
		}
	}

	/**
	 * Runs on the main thread. Each action updates the caches or the state flags, and gateway and
	 * scan results also notify listeners.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.info(TAG, "scan receiver action:" + intent.getAction());
			if (intent.getAction().equals("gateway-search-success")) {
				
				System.out.println("扫描网关广播成功 ------- > ");

				if (mConfigService != null) {
					GatewayBroadcast[] gws = mConfigService.gatewayBroadcastGetAll();
					
					if(gws != null){
						System.out.println("gws长度 ------- > " + gws.length);
					}
					
					
					synchronized (gwBroadcastMap) {
						// The map is rebuilt from scratch, so gateways absent from the latest
						// search disappear; a repeated id keeps the last entry.
						gwBroadcastMap.clear();
						for (int i = 0; gws != null && i < gws.length; i++) {
							gwBroadcastMap.put(gws[i].getId(), gws[i]);
							
							System.out.println("gw alias ------- > " + gws[i].getAlias());
						}

					}
					
					System.out.println("gwBroadcastMap size ------- > " + gwBroadcastMap.size());
					

					// Sent only when a service is set, so a success broadcast with no service
					// notifies no one.
					mHandler.sendEmptyMessage(MESSAGE_BROADCAST_CHANGE);
				}
			} else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				// Any connectivity change starts a gateway search, even with the screen off.
				if (mConfigService != null) {
					mConfigService.gatewaySearch();
				}
			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
				// Results are ignored until Wi-Fi is known to be enabled.
				if (wifi_enabled) {
					// Old entries are cleared first. If getScanResults then returns null, the
					// caches stay empty and no listener is notified.
					clearSSID();
					synchronized (gwWifiList) {
						List<ScanResult> list = mWifiManager.getScanResults();
						if (list == null) {
							return;
						}
						for (ScanResult scanResult : list) {
							if (scanResult.SSID.startsWith("VaneNet") && scanResult.SSID.length() == 20) {
								gwWifiList.add(scanResult);
							} else {
								int mode;
								// Only the start of capabilities is tested, so the first bracket
								// decides; for example "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives 3,
								// not 4.
								if (scanResult.capabilities.startsWith("[WEP]")) {
									mode = 1;
								} else if (scanResult.capabilities.startsWith("[WPA-PSK-TKIP]")) {
									mode = 2;
								} else if (scanResult.capabilities.startsWith("[WPA-PSK-CCMP]")) {
									mode = 3;
								} else if (scanResult.capabilities.startsWith("[WPA-PSK-CCMP+TKIP]")) {
									mode = 3;
								} else if (scanResult.capabilities.startsWith("[WPA2-PSK-CCMP]")) {
									mode = 4;
								} else if (scanResult.capabilities.startsWith("[WPA2-PSK-CCMP+TKIP]")) {
									mode = 4;
								} else if (scanResult.capabilities.startsWith("[WPA2-PSK-TKIP]")) {
									mode = 5;
								} else {
									mode = 6;
								}
								synchronized (wifiAuthModeMap) {
									wifiAuthModeMap.put(scanResult.SSID, mode);
								}
							}
						}
					}
					mHandler.sendEmptyMessage(MESSAGE_WIFI_CHANGE);
				}
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// A missing extra defaults to DISABLING, which leaves wifi_enabled unchanged.
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
				switch (state) {
				case WifiManager.WIFI_STATE_DISABLED: {
					Logger.info(TAG, "WIFI_STATE_DISABLED");
					wifi_enabled = false;
					break;
				}
				case WifiManager.WIFI_STATE_DISABLING: {
					Logger.info(TAG, "WIFI_STATE_DISABLING");
					break;
				}
				case WifiManager.WIFI_STATE_ENABLED: {
					Logger.info(TAG, "WIFI_STATE_ENABLED");
					wifi_enabled = true;
					break;
				}
				case WifiManager.WIFI_STATE_ENABLING: {
					Logger.info(TAG, "WIFI_STATE_ENABLING");
					break;
				}
				case WifiManager.WIFI_STATE_UNKNOWN: {
					Logger.info(TAG, "WIFI_STATE_UNKNOWN");
					break;
				}
				}
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra && mConfigService != null) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					State state = networkInfo.getState();
					boolean isConnected = state == State.CONNECTED;
					// A connect starts a fresh gateway search; any other state clears the cached
					// gateways.
					if (isConnected) {
						mConfigService.gatewaySearch();
					} else {
						clearBroadcast();
					}
				}
			}

			// Checked apart from the chain above; screen actions match none of that chain's
			// branches.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Logger.info(TAG, "ACTION_SCREEN_ON");
				screen_on = true;
				if (wifi_enabled && mConfigService != null) {
					if (wifi_enabled)
						mConfigService.gatewaySearch();
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Logger.info(TAG, "ACTION_SCREEN_OFF");
				// Stops timer gateway searches until the screen turns on again; explicit scans and
				// received broadcasts are unaffected.
				screen_on = false;
			}
		}
	};

}
