/*
 * Reads the current Wi-Fi connection through the system Wi-Fi service, holding the given context
 * and asking it for the service on every call.
 */
package com.bridatec.vaneye2.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi network the phone is on, for smart configuration.
 */
public class EspWifiAdminSimple {

	private final Context mContext;

	public EspWifiAdminSimple(Context context) {
		mContext = context;
	}

	/** BSSID of the connected access point, or null. */
	public String getWifiConnectedBssid() {
		// Taken from the application context; a missing service or missing connection info gives
		// null.
		WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}
}
