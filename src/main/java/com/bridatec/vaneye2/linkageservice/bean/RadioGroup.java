/*
 * LinearLayout that walks its whole view tree to keep one radio button checked among all nested
 * ones, where the platform RadioGroup only sees direct children.
 */
package com.bridatec.vaneye2.linkageservice.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Radio group whose buttons may sit at any depth inside it: checking one unchecks the rest.
 */
public class RadioGroup extends LinearLayout {

	public RadioGroup(Context context) {
		super(context);
	}

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Checks the given button and unchecks every other button in the group. */
	public void setRadioCheckState(RadioButton checked) {
		setCheckState(this, checked);
	}

	private void setCheckState(ViewGroup parent, RadioButton checked) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof RadioButton) {
				((RadioButton) child).setChecked(child == checked);
			} else if (child instanceof ViewGroup) {
				setCheckState((ViewGroup) child, checked);
			}
		}
	}
}
