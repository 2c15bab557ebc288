// Stand-in for Espressif's ESPTouch (com.espressif.iot.esptouch), device set-up: one device's answer to a Wi-Fi set-up.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
	String getBssid();

	InetAddress getInetAddress();
}
