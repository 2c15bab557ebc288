/*
 * Gives the caller a popup with a title and a list area, in the shared full-screen bottom window.
 * The caller gets the root through getView to find task_listview and fill it, and sets the title
 * with setTitle. Cancel and confirm go to the caller's listener and do not close the popup
 * themselves.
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
 * Bottom popup for choosing the task of a timed reservation. The caller fills task_listview
 * (through getView) with its tasks; cancel and confirm report to the caller's click listener.
 */
public class AirCleanerTaskPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView title;

	public AirCleanerTaskPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.air_cleaner_task, null);
		title = (TextView) mMenuView.findViewById(R.id.title);
		mMenuView.findViewById(R.id.cancel).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.confirm).setOnClickListener(itemsOnClick);
		AirCleanerRepetitionPopupWindow.initWindow(this, mMenuView);
	}

	/**
	 * Returns the inflated root, so callers can look up task_listview or any other view in it.
	 */
	public View getView() {
		return mMenuView;
	}

	public void setTitle(String text) {
		title.setText(text);
	}
}
