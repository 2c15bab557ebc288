// Stand-in for the lurencun Android toolkit (com.lurencun.android.system): the screen's size and the status bar's height.
package com.lurencun.android.system;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ActivityUtility {
	private ActivityUtility() {
	}

	/** The screen's width (x) and height (y) in pixels. */
	public static Point getScreenSize(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/** The height in pixels of the status bar, 0 if the system names none. */
	public static int getStatusBarHeight(Activity activity) {
		Resources res = activity.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
