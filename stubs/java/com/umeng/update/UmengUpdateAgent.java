// Stand-in for Umeng update (com.umeng.update), an update service: there is no update server here, so each check reports that there is no newer version.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	/** The status of a check that found no newer version. */
	static final int NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	/**
	 * Ignored here; Umeng's agent shows its own update dialog when autoPopup is true.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Reports "no newer version" to the listener set at the time of the report, on the main thread. */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener l = listener;
				if (l != null) {
					l.onUpdateReturned(NO_UPDATE, new UpdateResponse());
				}
			}
		});
	}
}
