// Stand-in for MediaTek's Elian smart connection (com.mediatek.elian), device set-up: there is no device here, so nothing is sent; each call answers 0.
package com.mediatek.elian;

public class ElianNative {
	private ElianNative() {
	}

	public static int InitSmartConnection(String target, int sendV1, int sendV4) {
		return 0;
	}

	public static int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
		return 0;
	}

	public static int StopSmartConnection() {
		return 0;
	}
}
