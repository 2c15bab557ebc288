/*
 * Shows the caller's message with a single button in the shared bottom popup. A tap on the button
 * first closes the popup and then passes the same view to the caller's listener.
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
 * Bottom popup that tells the user to replace the filter, with the caller's message. Its button
 * closes it and is also reported to the caller's click listener.
 */
public class AirCleanerReplaceStrainerPopupWindow extends PopupWindow {

	private TextView content;
	private TextView sure;
	private View mMenuView;

	public AirCleanerReplaceStrainerPopupWindow(Activity context,
			final View.OnClickListener itemsOnClick, String msg) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.air_cleaner_replace_strainer, null);
		content = (TextView) mMenuView.findViewById(R.id.content);
		sure = (TextView) mMenuView.findViewById(R.id.sure);
		// msg is shown exactly as given.
		content.setText(msg);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener is called without a null check, so a caller must pass one.
				itemsOnClick.onClick(v);
			}
		});
		AirCleanerRepetitionPopupWindow.initWindow(this, mMenuView);
	}
}
