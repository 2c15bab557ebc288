/*
 * Acts as a plain LinearLayout whose constructors only pass through. The nested listener takes an
 * int state, and nothing in this class calls it.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout, with the listener type that screens implement for the soft keyboard's state.
 */
public class ResizeLinearLayout extends LinearLayout {

	public interface OnKeyBoardStateListener {
		void onKeyBoardStateChange(int state);
	}

	public ResizeLinearLayout(Context context) {
		super(context);
	}

	public ResizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
