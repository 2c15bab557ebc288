/*
 * Shows a dimmed, full-screen popup over an activity, asking whether to abandon the address being
 * edited. Cancel only closes the popup. Confirm closes it and then finishes the activity passed to
 * the constructor, so the form is left without saving. The popup is focusable, so key presses go
 * to it while it is shown.
 */
package com.bridatec.vaneye2.address;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

/**
 * Asks whether to leave the address form unsaved: confirm closes the screen, cancel goes back to
 * editing.
 */
public class GiveUpPopupWindow extends PopupWindow {

	private View mMenuView;

	public GiveUpPopupWindow(final Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.address_give_up, null);
		TextView cancel = (TextView) mMenuView.findViewById(R.id.cancel);
		TextView confirm = (TextView) mMenuView.findViewById(R.id.confirm);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the popup closes; the activity and its form stay as they were.
				dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				context.finish();
			}
		});
		this.setContentView(mMenuView);
		// MATCH_PARENT in both directions, together with the translucent black background, covers
		// the whole screen and dims the form behind.
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// An up event above the bottom of pop_layout closes the popup, as cancel does.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// This is read on every touch, because pop_layout's bottom is only known after the
				// popup has been laid out. It is in pop_layout's parent coordinates.
				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
					dismiss();
				}
				// Returning true consumes every touch that no button takes, so such touches go no
				// further.
				return true;
			}
		});
	}
}
