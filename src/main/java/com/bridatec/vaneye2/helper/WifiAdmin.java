package com.bridatec.vaneye2.helper;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;

/**
 * 类说明: 对WIFI相关的操作进行封装.操作包括:扫描WIFI热点,连接WIFI热点, 以及关闭已经连接的WIFI热点
 */
public final class WifiAdmin {

	// 开始连接WIFI
	private static final int CONNECT_WIFI = 1;
	// 开始关闭已经连接的WIFI
	private static final int DISCONNECT_WIFI = 2;
	// Android系统服务: WiFi管理器
	private WifiManager wifiManager;
	// 将连接WIFI和断开WIFI的操作进行异步处理
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case CONNECT_WIFI:
				WifiHP wifiHP = (WifiHP) msg.obj;
				tryConnectWifiStart(wifiHP);
				break;
			case DISCONNECT_WIFI:
				disconnectWifiStart();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public WifiAdmin(Context context) {
		super();
		// 初始化成员变量: Android系统服务: WiFi管理器
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 
	 * 方 法 名: startWifiScan
	 * <p>
	 * 功能说明: 开始扫描WIFI热点
	 * </p>
	 * 注：异步调用。
	 */
	public void startWifiScan() {

		// 开始扫描WIFI热点
		wifiManager.startScan();
	}

	/**
	 * 
	 * 方 法 名: connectWifi
	 * <p>
	 * 功能说明: 连接Wifi
	 * </p>
	 * 
	 * @param WifiSSID
	 * @param WifiKey
	 *            void
	 */
	public void connectWifi(String WifiSSID, String WifiKey) {

		// Connecting is queued through the handler, so this returns before any attempt is made and
		// its result is dropped.
		WifiHP wifiHP = new WifiHP(WifiSSID, WifiKey);
		Message message = handler.obtainMessage();
		// 把要连接的WIFI的相关信息装载到Message消息中
		message.obj = wifiHP;
		// 标志位: 连接WIFI START
		message.what = CONNECT_WIFI;
		// 发送消息到Handler,启动连接WIFI的操作
		message.sendToTarget();
	}

	/**
	 * 
	 * 方 法 名: disconnectWifi
	 * <p>
	 * 功能说明: 关闭当前已经连接的WIFI
	 * </p>
	 */
	public void disconnectWifi() {

		// 标志位: 关闭已经连接WIFI START
		handler.sendEmptyMessage(DISCONNECT_WIFI);
	}

	/**
	 * 
	 * 方 法 名: getConnectedWifiSSID
	 * <p>
	 * 功能说明: 获取当前连接到的WIFI名字
	 * </p>
	 * 
	 * @return String 已经连接到的WIFI名字,没有连接到WIFI则返回空字符串
	 */
	public String getConnectedWifiSSID() {

		String result = "";
		// 获取当前连接到WIFI的相关信息
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null && wifiInfo.getSSID() != null) {
			String wifiSSID = wifiInfo.getSSID().toString();
			// The platform reports SSIDs in double quotes, for example "\"Home\"" becomes "Home"
			// with length 6 - 2 = 4 characters.
			if (!TextUtils.isEmpty(wifiSSID) && wifiSSID.startsWith("\"")
					&& wifiSSID.endsWith("\"")) {
				wifiSSID = String.copyValueOf(wifiSSID.toCharArray(), 1,
						wifiSSID.length() - 2);
			}
			// An SSID that is empty after stripping gives the empty string, the same as no
			// connection.
			if (!TextUtils.isEmpty(wifiSSID)) {
				result = wifiSSID;
			}
		}
		return result;
	}

	/**
	 * 
	 * 方 法 名: getWifiScanResults
	 * <p>
	 * 功能说明: 获取上次WIFI扫描的结果
	 * </p>
	 * 
	 * @return List<ScanResult> WiFiScanResults列表
	 */
	public List<ScanResult> getWifiScanResults() {

		// 返回上次WIFI扫描的结果.
		return wifiManager.getScanResults();
	}

	

	/**
	 * 
	 * 方 法 名: tryConnectWifiStart
	 * <p>
	 * 功能说明: 连接WIFI
	 * </p>
	 * 
	 * @param wifiHP
	 *            保存连接WIFI必需的相关信息
	 * @return boolean 连接WIFI操作结果 true-操作成功 false-操作失败
	 */
	private synchronized boolean tryConnectWifiStart(WifiHP wifiHP) {

		boolean connect = false;
		// 查找已配置的WIFI网络
		List<WifiConfiguration> wifiConfigList = wifiManager
				.getConfiguredNetworks();
		// getConfiguredNetworks can return null, for example when Wi-Fi is off, and no attempt
		// is made then.
		if (wifiConfigList == null) {
			return connect;
		}
		for (WifiConfiguration wifiConfig : wifiConfigList) {
			String ssidStr = wifiConfig.SSID;
			if (!TextUtils.isEmpty(ssidStr) && ssidStr.startsWith("\"")
					&& ssidStr.endsWith("\"")) {
				ssidStr = String.copyValueOf(ssidStr.toCharArray(), 1,
						ssidStr.length() - 2);
			}
			// An existing saved network is reused and the method returns; a non-empty key passed
			// in replaces its stored key.
			if (!TextUtils.isEmpty(ssidStr)
					&& ssidStr.equals(wifiHP.getWifiSSID())) {
				if (!TextUtils.isEmpty(wifiHP.getWifiKey())) {
					wifiConfig.preSharedKey = "\"" + wifiHP.getWifiKey() + "\"";
					wifiManager.updateNetwork(wifiConfig);
				}
				if (wifiManager.enableNetwork(wifiConfig.networkId, true)) {
					connect = true;
				}
				// Returns after the first matching SSID, even when enabling it fails.
				return connect;
			}
		}
		WifiConfiguration config = new WifiConfiguration();
		// The SSID and key are stored in double quotes, which marks them as text strings rather
		// than hex.
		config.SSID = "\"" + wifiHP.getWifiSSID() + "\"";
		// With an empty key no preSharedKey is set and the key management below is NONE.
		if (!TextUtils.isEmpty(wifiHP.getWifiKey())) {
			// key
			config.preSharedKey = "\"" + wifiHP.getWifiKey() + "\"";
		}
		// Marked hidden so the network is probed directly even when it does not broadcast its
		// name.
		config.hiddenSSID = true;
		config.status = WifiConfiguration.Status.ENABLED;
		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		// GroupCipher: TKIP, CCMP
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		// KeyMgmt
		config.allowedKeyManagement
				.set(TextUtils.isEmpty(wifiHP.getWifiKey())
						? WifiConfiguration.KeyMgmt.NONE
						: WifiConfiguration.KeyMgmt.WPA_PSK);
		// PairwiseCipher
		config.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		// Protocol
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

		// addNetwork returns -1 on failure; the network is enabled only when an id was assigned.
		int networkId = wifiManager.addNetwork(config);
		// 添加成功后启用该WIFI网络
		if (-1 != networkId && wifiManager.enableNetwork(networkId, true)) {
			connect = true;
		}
		return connect;
	}

	/**
	 * 
	 * 方 法 名: disconnectWifiStart
	 * <p>
	 * 功能说明: 关闭已经连接WIFI
	 * </p>
	 * 
	 * @return boolean 断开WIFI连接操作结果 true-操作成功 false-操作失败
	 */
	private synchronized boolean disconnectWifiStart() {

		boolean disconnect = false;
		if (wifiManager.disconnect()) {
			disconnect = true;
		}
		return disconnect;
	}

	/**
	 * Carries the SSID and key from connectWifi to the handler inside Message.obj.
	 */
	private class WifiHP {
		private String wifiSSID;
		private String wifiKey;

		public WifiHP(String wifiSSID, String wifiKey) {
			this.wifiSSID = wifiSSID;
			this.wifiKey = wifiKey;
		}

		public String getWifiSSID() {
			return wifiSSID;
		}

		public String getWifiKey() {
			return wifiKey;
		}

	}
}
