/*
 * Offers three choices in the shared bottom popup: save, leave and stay. Each button closes the
 * popup first. After that, save calls the caller's listener, leave finishes the activity passed to
 * the constructor, and stay does nothing more.
 */
package com.bridatec.vaneye2.aircleaner.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.bridatec.vaneye2.R;

/**
 * Asked on leaving a reservation screen: save (submit, reported to the caller's click listener),
 * leave without saving (closes the screen) or stay.
 */
public class AirCleanerTimeSetCancelPopupWindow extends PopupWindow {

	private View mMenuView;

	public AirCleanerTimeSetCancelPopupWindow(final Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.air_cleaner_time_set_cancel, null);
		final View.OnClickListener save = itemsOnClick;
		mMenuView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The caller's listener runs after dismiss, so it finds the popup already closed.
				save.onClick(v);
			}
		});
		mMenuView.findViewById(R.id.tsc_quit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Finishes without calling the caller's listener, so nothing is saved on this
				// path.
				context.finish();
			}
		});
		mMenuView.findViewById(R.id.tsc_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		AirCleanerRepetitionPopupWindow.initWindow(this, mMenuView);
	}
}
