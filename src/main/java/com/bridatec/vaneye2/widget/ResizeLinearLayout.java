package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that tells when the soft keyboard opens or closes (its height shrinks or grows).
 */
public class ResizeLinearLayout extends LinearLayout {

	public static final int KEYBOARD_SHOW = 1;
	public static final int KEYBOARD_HIDE = 2;

	public interface OnKeyBoardStateListener {
		void onKeyBoardStateChange(int state);
	}

	private OnKeyBoardStateListener listener;

	public ResizeLinearLayout(Context context) {
		super(context);
	}

	public ResizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyBoardStateListener(OnKeyBoardStateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null && oldh != 0 && h != oldh) {
			listener.onKeyBoardStateChange(h < oldh ? KEYBOARD_SHOW : KEYBOARD_HIDE);
		}
	}
}
