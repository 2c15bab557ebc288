/*
 * Inflates the share popup and sends taps on the four share targets to one caller listener. Cancel
 * closes the popup, and the window uses the shared full-screen setup.
 */
package com.bridatec.vaneye2.aircleaner.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.bridatec.vaneye2.R;

/**
 * Bottom popup of the share targets: wx (WeChat friend), line (WeChat moments), qq and qzone go
 * to the caller's click listener, which shares the screenshot; cancel closes the popup.
 */
public class AirCleanerSharePopupWindow extends PopupWindow {

	/**
	 * Taps on these reach the listener without closing the popup; closing it is left to the
	 * listener.
	 */
	private static final int[] TARGETS = {R.id.wx, R.id.line, R.id.qq, R.id.qzone};
	private View mMenuView;

	public AirCleanerSharePopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.air_cleaner_share_popup, null);
		for (int id : TARGETS) {
			mMenuView.findViewById(id).setOnClickListener(itemsOnClick);
		}
		// Cancel is handled here and never reaches the caller's listener.
		mMenuView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		AirCleanerRepetitionPopupWindow.initWindow(this, mMenuView);
	}
}
