/*
 * Reuses the air cleaner's repetition popup with the socket's own layout; select is the current
 * repetition and is passed to the parent with the click listener.
 */
package com.bridatec.vaneye2.kaipule.wifisocket.widget;

import android.app.Activity;
import android.view.View;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerRepetitionPopupWindow;

/**
 * The socket's repetition popup: once, workdays, every day or chosen weekdays.
 */
public class WifiSocketRepetitionPopupWindow extends AirCleanerRepetitionPopupWindow {

	public WifiSocketRepetitionPopupWindow(Activity context, View.OnClickListener itemsOnClick, String select) {
		super(context, itemsOnClick, select, R.layout.wifi_socket_repetition);
	}
}
