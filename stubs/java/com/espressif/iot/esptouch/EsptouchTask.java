// Stand-in for Espressif's ESPTouch (com.espressif.iot.esptouch), device set-up: there is no device here, so nothing is sent and the task answers at once with one failed result.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
	}

	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
		// expectTaskResultCount is ignored and one result always comes back, whereas the real task
		// waits for up to that many devices.
		List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
		results.add(new IEsptouchResult() {
			@Override
			public String getBssid() {
				return null;
			}

			@Override
			public InetAddress getInetAddress() {
				return null;
			}
		});
		return results;
	}

	@Override
	public void interrupt() {
	}
}
