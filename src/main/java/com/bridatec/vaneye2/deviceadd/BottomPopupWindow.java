package com.bridatec.vaneye2.deviceadd;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A full-width popup that rises from the bottom of the screen with the given layout.
 */
public class BottomPopupWindow extends PopupWindow {
	private final View view;

	public BottomPopupWindow(Activity context, int layoutId) {
		super(context);
		view = LayoutInflater.from(context).inflate(layoutId, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public View getView() {
		return view;
	}
}
