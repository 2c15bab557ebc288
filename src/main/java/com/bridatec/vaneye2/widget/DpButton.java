/*
 * A Button that carries two extra strings, a key and a description, which callers set and read
 * back. The button itself never reads them.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class DpButton extends Button{
	/**
	 * Both strings are null until set.
	 */
	private String filedKey;
	private String filedDesc;

	public DpButton(Context context) {
		super(context);
	}

	public DpButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DpButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getFiledKey() {
		return filedKey;
	}

	public void setFiledKey(String filedKey) {
		this.filedKey = filedKey;
	}

	public String getFiledDesc() {
		return filedDesc;
	}

	public void setFiledDesc(String filedDesc) {
		this.filedDesc = filedDesc;
	}

}
