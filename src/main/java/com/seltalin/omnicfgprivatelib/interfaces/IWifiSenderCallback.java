/*
 * Lists the events of one configuration run as callbacks, mostly as a success and failure pair for
 * each step: probe, nonce, Wi-Fi info, apply, status, address and password steps, then per-device
 * and overall results. Devices are passed as OmniCfgReceiver objects.
 */
package com.seltalin.omnicfgprivatelib.interfaces;

import com.seltalin.omnicfgprivatelib.utils.OmniCfgReceiver;

import java.util.ArrayList;

/**
 * What OmniCfgSender reports to the screen that drives it.
 */
public interface IWifiSenderCallback {
    void onUpdateProbeInfo(ArrayList<OmniCfgReceiver> receivers);

    void onGetProbeInfoSuccess(ArrayList<OmniCfgReceiver> receivers);

    void onGetProbeInfoFailed();

    void onSetNonceSuccess(int nonceType, boolean bNeedAuthPass);

    void onSetWifiInfoSuccess();

    void onApplyWifiConfigSuccess();

    void onApplyWifiConfigFailed();

    void onShowApplyFailMessage(int wifiStatus, String deviceMac);

    void onGetDeviceStatusSuccess(String status);

    void onGetDeviceStatusFailed();

    void onGetDeviceAddressSuccess(String address);

    void onGetDeviceAddressFailed();

    void onSetDevicePassSuccess();

    void onAuthDevicePassSuccess();

    void onAuthDevicePassFailed(boolean needCreate);

    void onSetChangePassSuccess();

    void onChangeDevicePassSuccess();

    void onChangeDevicePassFailed();

    void onConfigDeviceSuccess(OmniCfgReceiver receiver);

    void onConfigAllDevicesSuccess();

    /** Screens that show no reason override this one */
    default void onConfigAllDevicesFailed() {
    }

    /**
     * By default drops the message and calls the no-argument form, so a screen that overrides
     * either one is told of the failure. A screen that overrides this form decides for itself
     * whether the other one runs.
     */
    default void onConfigAllDevicesFailed(String message) {
        onConfigAllDevicesFailed();
    }
}
