/*
 * Reuses the air cleaner's on/off task popup for the socket; clicks go to itemsOnClick as the
 * parent handles them.
 */
package com.bridatec.vaneye2.kaipule.wifisocket.widget;

import android.app.Activity;
import android.view.View;

import com.bridatec.vaneye2.aircleaner.widget.AirCleanerTaskPopupWindow;

/**
 * The socket's task popup (on or off).
 */
public class WifiSocketTaskPopupWindow extends AirCleanerTaskPopupWindow {

	public WifiSocketTaskPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick);
	}
}
