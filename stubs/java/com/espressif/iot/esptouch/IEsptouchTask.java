// Stand-in for Espressif's ESPTouch (com.espressif.iot.esptouch), device set-up: sends a Wi-Fi's name and password to devices waiting to be set up.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
	/** Blocks until expectTaskResultCount devices answered, the time ran out or the task was interrupted. */
	List<IEsptouchResult> executeForResults(int expectTaskResultCount);

	void interrupt();
}
