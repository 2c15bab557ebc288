/*
 * Extends the button base with an integer value (default 0) and a unit string (default empty); the
 * accessors only store and return these fields and nothing shown here draws or formats them.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DpValueButton extends DpButton {
	private int vaule = 0;
	private String unit = "";

	public DpValueButton(Context context) {
		super(context);
	}

	public DpValueButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DpValueButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getVaule() {
		return vaule;
	}

	public void setVaule(int vaule) {
		this.vaule = vaule;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
