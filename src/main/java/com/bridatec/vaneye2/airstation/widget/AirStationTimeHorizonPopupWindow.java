/*
 * A full-screen popup that shows three tappable options over a dimmed backdrop. It inflates the
 * air_cleaner_time_horizon layout and hands all three option views the single click listener the
 * caller passes in, so that listener must tell them apart by view id. A touch listener on the root
 * view dismisses the popup when a release lands above the bottom edge of the pop_layout container.
 */
package com.bridatec.vaneye2.airstation.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class AirStationTimeHorizonPopupWindow extends PopupWindow {
	private View mMenuView;
	private TextView repetition0;
	private TextView repetition1;
	private TextView repetition2;
	
	public AirStationTimeHorizonPopupWindow(Context context,
			OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.air_cleaner_time_horizon, null);
		repetition0 = (TextView) mMenuView
				.findViewById(R.id.repetition0);
		repetition1 = (TextView) mMenuView
				.findViewById(R.id.repetition1);
		repetition2 = (TextView) mMenuView
				.findViewById(R.id.repetition2);
		// The same listener instance is shared by all three options.
		repetition0.setOnClickListener(itemsOnClick);
		repetition1.setOnClickListener(itemsOnClick);
		repetition2.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take key input, so the back key can close it.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB colour with partial alpha: a translucent black fill behind the content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// dismiss when the user taps above the popup's content area
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// getBottom is in mMenuView's own coordinates, like event.getY, so the two compare
				// directly; e.g. bottom 400: a release at y 120 dismisses, one at 600 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int  y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				// Consuming every event, including ACTION_DOWN, is what makes the later ACTION_UP
				// reach this listener.
				return true;
			}
		});

	}

}
