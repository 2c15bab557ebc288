/*
 * Inflates a layout chosen by the caller into a full-screen, focusable popup over a translucent
 * background, and lets the caller bind that layout's views before it appears. The callback runs on
 * the inflated root before setContentView, so its listeners are in place by the time the window is
 * shown. A touch listener on the root decides, on release, whether to close the popup.
 */
package com.bridatec.vaneye2.linkageservice.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.bridatec.vaneye2.R;

/**
 * Full-screen alert popup over any layout; the caller wires the layout's views in
 * InitPopupWindow.init.
 */
public class ServiceAlertPopupWindow extends PopupWindow {

	private View mMenuView;

	/**
	 * Called once, from the constructor, with the inflated root view.
	 */
	public interface InitPopupWindow {
		void init(View view);
	}

	public ServiceAlertPopupWindow(Activity context, int layoutId, InitPopupWindow initPopupWindow) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(layoutId, null);
		initPopupWindow.init(mMenuView);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// An up event above the bottom of pop_layout closes the window.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				View pop = mMenuView.findViewById(R.id.pop_layout);
				// Without a pop_layout view the limit is 0. E.g. with pop_layout's bottom at 600,
				// an up at y 400 closes the popup and one at y 700 does not.
				int height = pop == null ? 0 : pop.getBottom();
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
					dismiss();
				}
				// Returns true for every event, so the root consumes the down that starts a
				// gesture and therefore also receives its up.
				return true;
			}
		});
	}
}
