// Stand-in for Umeng update (com.umeng.update), an update service: told the outcome of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus 0 means a newer version exists, 1 that there is none. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
