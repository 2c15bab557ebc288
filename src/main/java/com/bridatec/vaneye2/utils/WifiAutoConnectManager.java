/*
 * Joins a network either by adding a configuration for it and enabling it, or by enabling one the
 * phone already has saved. It then polls the current connection every 500 ms on the main thread
 * until the SSID matches or 20 seconds pass, and reports through the listener. getWifiCipherType
 * reads the last scan so that a caller can choose the key type before calling connect. The only
 * shared state is the Wi-Fi manager and a main-thread handler, and each wait runs its own polling
 * loop.
 */
package com.bridatec.vaneye2.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Joins a Wi-Fi network by name and password (a gateway's hotspot while it is set up) and goes
 * back to the user's network afterwards.
 */
public class WifiAutoConnectManager {

	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
	}

	public interface WifiConnectListener {
		void onConnected();

		void onFailed();
	}

	/**
	 * Limit for waitFor; at one check every 500 ms this is about 40 checks before onFailed.
	 */
	private static final int CONNECT_TIMEOUT_MS = 20000;
	private final WifiManager wifiManager;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public WifiAutoConnectManager(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** Cipher of a network in the last scan; no password when it is not found. */
	public WifiCipherType getWifiCipherType(String ssid) {
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult r : results) {
				if (r.SSID != null && r.SSID.equals(ssid)) {
					// WPA is tested before WEP, so any capabilities text naming WPA or WPA2 counts
					// as WPA; open or unrecognised networks, and networks missing from the scan,
					// give no password.
					if (r.capabilities.contains("WPA")) {
						return WifiCipherType.WIFICIPHER_WPA;
					} else if (r.capabilities.contains("WEP")) {
						return WifiCipherType.WIFICIPHER_WEP;
					}
					return WifiCipherType.WIFICIPHER_NOPASS;
				}
			}
		}
		return WifiCipherType.WIFICIPHER_NOPASS;
	}

	public void connect(final String ssid, String password, WifiCipherType type, final WifiConnectListener listener) {
		// Wi-Fi is switched on if needed but not waited for; addNetwork follows at once.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		// addNetwork returns -1 on failure; enableNetwork with true also disables the other saved
		// networks, so the phone moves to this one.
		int netId = wifiManager.addNetwork(createConfig(ssid, password, type));
		boolean enabled = netId != -1 && wifiManager.enableNetwork(netId, true);
		waitFor(ssid, enabled, listener);
	}

	/** Back to a network the phone already knows; a null listener is not told the result. */
	public void reconnect(String ssid, WifiConnectListener listener) {
		boolean enabled = false;
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null && ssid != null) {
			for (WifiConfiguration c : configs) {
				// Saved SSIDs are normally stored in quotes, so both forms are tried, and only the
				// first match is enabled.
				if (quoted(ssid).equals(c.SSID) || ssid.equals(c.SSID)) {
					enabled = wifiManager.enableNetwork(c.networkId, true);
					break;
				}
			}
		}
		// A null ssid or no matching saved network leaves enabled false, so a listener hears
		// onFailed at once.
		waitFor(ssid, enabled, listener);
	}

	private void waitFor(final String ssid, final boolean enabled, final WifiConnectListener listener) {
		// Without a listener nothing is polled, though the network change already asked for still
		// goes ahead.
		if (listener == null) {
			return;
		}
		if (!enabled) {
			// This failure is reported synchronously on the calling thread, unlike the results of
			// polling.
			listener.onFailed();
			return;
		}
		// The first check is posted, not run, so the results of polling always reach the listener
		// on the main thread.
		final long start = System.currentTimeMillis();
		handler.post(new Runnable() {
			@Override
			public void run() {
				WifiInfo info = wifiManager.getConnectionInfo();
				// getSSID gives the name in quotes when it decodes as UTF-8, so both forms match:
				// ssid abc matches "abc" or abc.
				if (info != null && (quoted(ssid).equals(info.getSSID()) || ssid.equals(info.getSSID()))) {
					listener.onConnected();
				} else if (System.currentTimeMillis() - start > CONNECT_TIMEOUT_MS) {
					listener.onFailed();
				} else {
					// Reposts this same runnable to run 500 ms later.
					handler.postDelayed(this, 500);
				}
			}
		});
	}

	/**
	 * WifiConfiguration takes text SSIDs and keys in double quotes.
	 */
	private static String quoted(String s) {
		return "\"" + s + "\"";
	}

	private static WifiConfiguration createConfig(String ssid, String password, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quoted(ssid);
		if (type == WifiCipherType.WIFICIPHER_NOPASS) {
			// An open network allows no key management.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == WifiCipherType.WIFICIPHER_WEP) {
			// The WEP key goes in slot 0 and is sent with that index; the quotes mark it as text,
			// not hex.
			config.wepKeys[0] = quoted(password);
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			// WPA, and any other type, uses a pre-shared key given as a quoted text passphrase.
			config.preSharedKey = quoted(password);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}
}
