/*
 * Stores one integer upgrade status per id in a private preferences file, reached through a lazily
 * created singleton whose constructor sets the shared preferences field, so getInstance must run
 * before either accessor. Empty ids read as 0 and are never written, and values other than 0 to 3
 * are dropped without notice.
 */
package com.bridatec.vaneye2.sp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

public class GatewayUpgradeSP {

	private static GatewayUpgradeSP instance;
	private static SharedPreferences sp;
	private static final String FILE_NAME = "gateway-upgrade";

	public static final int UPGRADE_STATUS_NORMAL = 0;
	public static final int UPGRADE_STATUS_NEW = 1;
	public static final int UPGRADE_STATUS_DOWNLOADING = 2;
	public static final int UPGRADE_STATUS_UPGRADING = 3;

	private GatewayUpgradeSP(Context context) {
		sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
	}

	/**
	 * The first context passed is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static GatewayUpgradeSP getInstance(Context context) {
		if (instance == null) {
			instance = new GatewayUpgradeSP(context);
		}
		return instance;
	}

	public int getUpgradeStatus(String id) {
		int status = 0;
		if (!TextUtils.isEmpty(id)) {
			status = sp.getInt(id, 0);
		}
		return status;
	}

	public void setUpgradeStatus(String id, int status) {
		if (!TextUtils.isEmpty(id)) {
			if (status == UPGRADE_STATUS_NORMAL
					|| status == UPGRADE_STATUS_NEW
					|| status == UPGRADE_STATUS_DOWNLOADING
					|| status == UPGRADE_STATUS_UPGRADING) {
				Editor editor = sp.edit();
				editor.putInt(id, status);
				editor.commit();
			}
		}
	}
}
