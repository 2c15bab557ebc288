/*
 * Reuses the repetition popup with its second layout. Item lookup, highlighting and window setup
 * all come from the parent constructor.
 */
package com.bridatec.vaneye2.aircleaner.widget;

import android.app.Activity;
import android.view.View;

import com.bridatec.vaneye2.R;

/**
 * The repetition popup of the reservation screens: chosen weekdays, today, tomorrow or the day
 * after, once.
 */
public class AirCleanerRepetitionSecondPopupWindow extends AirCleanerRepetitionPopupWindow {

	public AirCleanerRepetitionSecondPopupWindow(Activity context, View.OnClickListener itemsOnClick, String select) {
		super(context, itemsOnClick, select, R.layout.air_cleaner_repetition_second);
	}
}
