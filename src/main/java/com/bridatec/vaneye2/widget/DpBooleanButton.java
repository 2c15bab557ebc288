/*
 * Adds only a type of its own to DpButton; its three constructors pass straight through, and
 * inflation from a layout uses the two-argument one.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * DpButton for an on/off data point.
 */
public class DpBooleanButton extends DpButton {

	public DpBooleanButton(Context context) {
		super(context);
	}

	public DpBooleanButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DpBooleanButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
