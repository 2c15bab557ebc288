package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * DpButton for a data point with named choices; content is the command of the chosen one.
 */
public class DpFactorButton extends DpButton {

	private Object content;

	public DpFactorButton(Context context) {
		super(context);
	}

	public DpFactorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DpFactorButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
}
