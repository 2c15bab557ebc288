// Stand-in for MediaTek's IoT manager (mediatek.android.IoTManager), device set-up: there is no device here, so nothing is sent; each call answers 0.
package mediatek.android.IoTManager;

public class IoTManagerNative {
	private IoTManagerNative() {
	}

	public static int StartSmartConnection(String ssid, String password, byte authMode) {
		return 0;
	}

	public static int StopSmartConnection() {
		return 0;
	}
}
