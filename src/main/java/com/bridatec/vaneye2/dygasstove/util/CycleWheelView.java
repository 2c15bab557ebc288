/*
 * Makes the same wheel picker available under this package's name for layouts and code here; all
 * three constructors just pass their arguments to the parent wheel.
 */
package com.bridatec.vaneye2.dygasstove.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel picker of the gas stove and air-conditioner dialogs; the same wheel as
 * com.bridatec.vaneye2.aircleaner.widget.CycleWheelView.
 */
public class CycleWheelView extends com.bridatec.vaneye2.aircleaner.widget.CycleWheelView {

	public CycleWheelView(Context context) {
		super(context);
	}

	public CycleWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CycleWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
