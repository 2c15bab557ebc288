/*
 * Receives the success, failure, stop or busy outcome of Wi-Fi configuration.
 */
package com.bridatec.vaneye2.service;

public interface WifiConfigCallback {
    public void onWifiConfigSuccess();

    public void onWifiConfigFailed();

    public void onWifiConfigStop();

    public void onWifiConfigBussy();
}
