/*
 * Holds the shared default timeouts, periods and counts behind the Threshold getters. Each getter
 * returns a protected field, so a subclass tunes a value by reassigning the field. The upper-case
 * names look like constants, but the fields are not final, which is what lets them be reassigned.
 * The time values read as milliseconds: SCREEN_OFF_TIMEOUT's 3 * 60 * 1000 is three minutes.
 * CMD_DATA_LENGTH and APPLY_RETRY_COUNT are plain counts, not times.
 */
package com.seltalin.omnicfglib.contants;

import com.seltalin.omnicfglib.virtual.Threshold;

/**
 * Func:    所有厂商共用的阈值，逻辑变化的阈值，通过继承&多态
 */
public class DefaultThreshold extends Threshold {

    /**
     * 20000 milliseconds is 20 seconds.
     */
    protected int SEARCH_DEVICE_TIME = 20000;             // 扫描设备超时时间

    protected int GET_DEVICE_IP_TIME = 30000;             // 获取设备IP超时时间

    /**
     * 120000 milliseconds is two minutes, the same value as WAIT_DEVICE_RESPONSE.
     */
    protected int TOTAL_APPLY_TIME = 120000;              // 组网总超时时间

    /**
     * 3 * 60 * 1000 = 180000 milliseconds.
     */
    protected int SCREEN_OFF_TIMEOUT = 3 * 60 * 1000;     // 屏幕自动休眠时间，3min

    protected int CMD_DATA_LENGTH = 18;                    // 命令下发的一帧最大数据长度

    protected int APPLY_RETRY_COUNT = 2;                  // APP发起组网的次数

    protected int PROBE_MIN_INTERVAL_TIME = 1000;            // 探测的最小时间间隔

    protected int APPLY_MIN_INTERVAL_TIME = 10000;             // 连续发送组网的时间间隔

    protected int PROBE_DEVICE_PERIOD = 2000;            // 探测设备的周期

    protected int SERVICE_DISCOVER_PERIOD = 1000;             // 服务发现的周期

    protected int UPDATE_TIMEOUT_PERIOD = 1000;              // 更新超时的周期

    /**
     * 120 * 1000 = 120000, the same value as TOTAL_APPLY_TIME.
     */
    protected int WAIT_DEVICE_RESPONSE = 120 * 1000;            // 等待设备回复的超时时间

    protected int CONNECT_ONLY_AP_MODE_TIME = 40000;          // 只支持AP连接模式时的连接超时时间

    /**
     * 12 * 1000 = 12000 milliseconds.
     */
    protected int OBTAIN_IP_WAIT_TIME = 12 * 1000;            // 等待手机拿IP的超时时间

    @Override
    public int getSearchDeviceTime() {
        return SEARCH_DEVICE_TIME;
    }

    @Override
    public int getGetDeviceIpTime() {
        return GET_DEVICE_IP_TIME;
    }

    @Override
    public int getTotalApplyTime() {
        return TOTAL_APPLY_TIME;
    }

    @Override
    public int getScreenOffTimeout() {
        return SCREEN_OFF_TIMEOUT;
    }

    @Override
    public int getCmdDataLength() {
        return CMD_DATA_LENGTH;
    }

    @Override
    public int getApplyRetryCount() {
        return APPLY_RETRY_COUNT;
    }

    @Override
    public int getProbeMinIntervalTime() {
        return PROBE_MIN_INTERVAL_TIME;
    }

    @Override
    public int getApplyMinIntervalTime() {
        return APPLY_MIN_INTERVAL_TIME;
    }

    @Override
    public int getProbeDevicePeriod() {
        return PROBE_DEVICE_PERIOD;
    }

    @Override
    public int getServiceDiscoverPeriod() {
        return SERVICE_DISCOVER_PERIOD;
    }

    @Override
    public int getUpdateTimeoutPeriod() {
        return UPDATE_TIMEOUT_PERIOD;
    }

    @Override
    public int getWaitDeviceResponse() {
        return WAIT_DEVICE_RESPONSE;
    }

    @Override
    public int getConnectOnlyApModeTime() { return CONNECT_ONLY_AP_MODE_TIME; }

    @Override
    public int getObtainIpWaitTime() { return OBTAIN_IP_WAIT_TIME; }

}
