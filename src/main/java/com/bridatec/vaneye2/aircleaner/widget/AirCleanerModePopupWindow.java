/*
 * Inflates the mode popup, sends taps on its three mode items to one caller listener, and applies
 * the shared full-screen bottom window setup.
 */
package com.bridatec.vaneye2.aircleaner.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

/**
 * Bottom popup of the air cleaner's three modes (mode0 auto, mode1 manual, mode2 sleep). The
 * items report to the caller's click listener, which sends the mode and closes the popup.
 */
public class AirCleanerModePopupWindow extends PopupWindow {

	private TextView mode0, mode1, mode2;
	private View mMenuView;

	public AirCleanerModePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.air_cleaner_mode, null);
		mode0 = (TextView) mMenuView.findViewById(R.id.mode0);
		mode1 = (TextView) mMenuView.findViewById(R.id.mode1);
		mode2 = (TextView) mMenuView.findViewById(R.id.mode2);
		// The same listener serves all three items; the clicked view is what it receives, and that
		// is how it can tell them apart.
		mode0.setOnClickListener(itemsOnClick);
		mode1.setOnClickListener(itemsOnClick);
		mode2.setOnClickListener(itemsOnClick);
		AirCleanerRepetitionPopupWindow.initWindow(this, mMenuView);
	}
}
