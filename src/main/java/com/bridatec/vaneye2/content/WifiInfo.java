package com.bridatec.vaneye2.content;

/**
 * A Wi-Fi network the gateway is told to join: name, password and security type.
 */
public class WifiInfo {
	public String ssid;
	public String ssidPwd;
	public int ssidAuth;

	public WifiInfo(String ssid, String ssidPwd, int ssidAuth) {
		this.ssid = ssid;
		this.ssidPwd = ssidPwd;
		this.ssidAuth = ssidAuth;
	}
}
