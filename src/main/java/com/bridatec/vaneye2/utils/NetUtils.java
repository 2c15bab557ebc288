/*
 * Reads the current Wi-Fi connection through WifiManager and returns either the network name with
 * its surrounding quotes removed or the signal strength.
 */
package com.bridatec.vaneye2.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class NetUtils {

    public static String getConnectedWifiSSID(Context context) {

        String result = "";
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) {
            return result;
        }

        String wifiSSID = wifiInfo.getSSID().toString();

        // Android reports quoted SSIDs. For "\"Home\"" the code copies length - 2 = 4 characters
        // from index 1, giving Home.
        if (!TextUtils.isEmpty(wifiSSID) && wifiSSID.startsWith("\"") && wifiSSID.endsWith("\"")) {
            wifiSSID = String.copyValueOf(wifiSSID.toCharArray(), 1, wifiSSID.length() - 2);
        }

        if (!TextUtils.isEmpty(wifiSSID)){
        	result = wifiSSID;
        }
        return result;
    }
    
    
    public static int getWifiLevel(Context context){
        
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returned when there is no connection info or no SSID; it lies far below any dBm value
        // getRssi reports.
        int result = -1000;
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) {
            return result;
        }
        
        result = wifiInfo.getRssi() ;

        return result;
    }
}
