package com.bridatec.vaneye2.aircleaner.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bridatec.vaneye2.R;

/**
 * Bottom popup of the air cleaner's five fan speeds (gears0 to gears4 for speeds 1 to 5). The
 * items report to the caller's click listener, which sends the speed and closes the popup.
 */
public class AirCleanerGearsPopupWindow extends PopupWindow {

	private static final int[] GEARS = {R.id.gears0, R.id.gears1, R.id.gears2, R.id.gears3, R.id.gears4};
	private View mMenuView;

	public AirCleanerGearsPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.air_cleaner_gears, null);
		for (int id : GEARS) {
			mMenuView.findViewById(id).setOnClickListener(itemsOnClick);
		}
		setUp(this, mMenuView);
	}

	/**
	 * The air cleaner pop-ups' common frame: full screen over a half-dark background, closed by a
	 * touch above pop_layout.
	 */
	static void setUp(final PopupWindow window, final View menuView) {
		window.setContentView(menuView);
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.AnimBottom);
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = menuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						window.dismiss();
					}
				}
				return true;
			}
		});
	}
}
