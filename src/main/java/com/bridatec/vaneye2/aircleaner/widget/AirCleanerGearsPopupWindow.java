/*
 * Inflates the fan speed popup, sends taps on all five speed items to one caller listener, and
 * applies the shared full-screen bottom window setup.
 */
package com.bridatec.vaneye2.aircleaner.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.bridatec.vaneye2.R;

/**
 * Bottom popup of the air cleaner's five fan speeds (gears0 to gears4 for speeds 1 to 5). The
 * items report to the caller's click listener, which sends the speed and closes the popup.
 */
public class AirCleanerGearsPopupWindow extends PopupWindow {

	/**
	 * Each of these ids is given the listener without a null check, so all five must exist in the
	 * layout.
	 */
	private static final int[] GEARS = {R.id.gears0, R.id.gears1, R.id.gears2, R.id.gears3, R.id.gears4};
	private View mMenuView;

	public AirCleanerGearsPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.air_cleaner_gears, null);
		for (int id : GEARS) {
			mMenuView.findViewById(id).setOnClickListener(itemsOnClick);
		}
		AirCleanerRepetitionPopupWindow.initWindow(this, mMenuView);
	}
}
