/*
 * Shows a full-screen, focusable popup that displays an error message with a single cancel
 * control. The constructor inflates the layout, fills the error text and sets the window size,
 * animation and dimmed background. Tapping cancel closes the popup and then notifies the caller
 * through OnPopupWindowCallBack. setErrorText can replace the message after construction.
 */
package com.bridatec.vaneye2.robotsweeper.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class RobotSweeperErrorPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView cancel, error_text;

	/**
	 * Needs the constructor to have bound error_text, which it always does before returning.
	 */
	public void setErrorText(String errorString) {
		error_text.setText(errorString);
	}

	public RobotSweeperErrorPopupWindow(final Context context, String error, final OnPopupWindowCallBack listener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.robot_sweep_error_alert, null);
		cancel = (TextView) mMenuView.findViewById(R.id.cancel);
		error_text = (TextView) mMenuView.findViewById(R.id.error_text);
		error_text.setText(error);
		// The popup dismisses before the listener runs, so the callback sees it already closed; a
		// null listener fails here on click, not at construction.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onCallBack();
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// A semi-transparent black background dims the screen behind the MATCH_PARENT content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// Returning true consumes every touch that reaches the root view, so touches on it never
		// pass through and never close the popup.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return true;
			}
		});
	}
	
	public interface OnPopupWindowCallBack {
		void onCallBack();
	}
}
