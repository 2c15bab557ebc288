/*
 * Extends DpButton with one text field, content, set and read through plain accessors; the
 * constructors only pass through, so content stays null until setContent is called.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * DpButton for a data point with named choices; content is the command of the chosen one.
 */
public class DpFactorButton extends DpButton {

	private String content;

	public DpFactorButton(Context context) {
		super(context);
	}

	public DpFactorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DpFactorButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
