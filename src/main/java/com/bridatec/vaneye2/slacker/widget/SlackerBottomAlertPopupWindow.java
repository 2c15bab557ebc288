/*
 * Builds a full-screen popup from the slacker_bottom_alert layout and gives both the cancel and
 * the confirm button the caller's listener, which must tell them apart by view id. A touch
 * listener on the whole content dismisses the popup when a finger lifts above the panel.
 */
package com.bridatec.vaneye2.slacker.widget;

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
 * Full-screen dimmed popup offering to buy the device a quick linkage needs; cancel and confirm
 * report to the caller's click listener.
 */
public class SlackerBottomAlertPopupWindow extends PopupWindow {

	private View mMenuView;

	public SlackerBottomAlertPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.slacker_bottom_alert, null);
		mMenuView.findViewById(R.id.cancel).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.confirm).setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Top of the inner panel in the content view's coordinates, the same ones
				// event.getY() uses because the listener sits on that view; a release above it
				// means the dimmed area was tapped.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
