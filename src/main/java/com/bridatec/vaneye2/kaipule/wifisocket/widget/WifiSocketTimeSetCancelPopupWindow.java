/*
 * Reuses the air cleaner's leave-confirmation popup for the socket; the parent builds the window
 * and sends its button clicks to itemsOnClick.
 */
package com.bridatec.vaneye2.kaipule.wifisocket.widget;

import android.app.Activity;
import android.view.View;

import com.bridatec.vaneye2.aircleaner.widget.AirCleanerTimeSetCancelPopupWindow;

/**
 * Asked on leaving the socket's reservation screen: save, leave without saving, or stay.
 */
public class WifiSocketTimeSetCancelPopupWindow extends AirCleanerTimeSetCancelPopupWindow {

	public WifiSocketTimeSetCancelPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick);
	}
}
