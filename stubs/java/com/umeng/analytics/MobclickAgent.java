// Stand-in for Umeng analytics (com.umeng.analytics), an analytics service: nothing is counted or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
