/*
 * Abstract set of tuning values, each exposed by a getter, which subclasses change by assigning
 * the protected fields. Most are times or periods; CMD_DATA_LENGTH and APPLY_RETRY_COUNT are plain
 * counts.
 */
package com.seltalin.omnicfglib.virtual;

/**
 * 配置各阈值
 */
public abstract class Threshold {
	
	/**
	 * Upper-case in name only: these are instance fields, not constants, so subclass initializers
	 * or constructors can reassign them.
	 */
	protected int SEARCH_DEVICE_TIME = 20000; //查找设备的时间。
	protected int GET_DEVICE_IP_TIME = 30000; //获取设备IP的时间。
	protected int TOTAL_APPLY_TIME = 120000; //  配置网络时的总时间。
	protected int SCREEN_OFF_TIMEOUT = 180000; // 屏幕常亮的时间。
	protected int CMD_DATA_LENGTH = 18;
	/**
	 * A count of apply retries, not a duration.
	 */
	protected int APPLY_RETRY_COUNT = 2;
	protected int PROBE_MIN_INTERVAL_TIME = 1000;
	protected int APPLY_MIN_INTERVAL_TIME = 10000;
	protected int PROBE_DEVICE_PERIOD = 2000;
	protected int SERVICE_DISCOVER_PERIOD = 1000;
	protected int UPDATE_TIMEOUT_PERIOD = 1000;
	protected int WAIT_DEVICE_RESPONSE = 10000;
	protected int CONNECT_ONLY_AP_MODE_TIME = 40000;
	protected int OBTAIN_IP_WAIT_TIME = 12000; 	// 等待获取IP数据的最小时间。

	/**
	 * Getters return the field's current value with no caching, so subclass changes made before
	 * use are seen.
	 */
	public int getSearchDeviceTime() {
		return SEARCH_DEVICE_TIME;
	}

	public int getGetDeviceIpTime() {
		return GET_DEVICE_IP_TIME;
	}

	public int getTotalApplyTime() {
		return TOTAL_APPLY_TIME;
	}

	public int getScreenOffTimeout() {
		return SCREEN_OFF_TIMEOUT;
	}

	public int getCmdDataLength() {
		return CMD_DATA_LENGTH;
	}

	public int getApplyRetryCount() {
		return APPLY_RETRY_COUNT;
	}

	public int getProbeMinIntervalTime() {
		return PROBE_MIN_INTERVAL_TIME;
	}

	public int getApplyMinIntervalTime() {
		return APPLY_MIN_INTERVAL_TIME;
	}

	public int getProbeDevicePeriod() {
		return PROBE_DEVICE_PERIOD;
	}

	public int getServiceDiscoverPeriod() {
		return SERVICE_DISCOVER_PERIOD;
	}

	public int getUpdateTimeoutPeriod() {
		return UPDATE_TIMEOUT_PERIOD;
	}

	public int getWaitDeviceResponse() {
		return WAIT_DEVICE_RESPONSE;
	}

	public int getConnectOnlyApModeTime() {
		return CONNECT_ONLY_AP_MODE_TIME;
	}

	public int getObtainIpWaitTime() {
		return OBTAIN_IP_WAIT_TIME;
	}

}
