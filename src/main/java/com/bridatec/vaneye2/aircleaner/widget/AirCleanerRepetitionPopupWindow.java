/*
 * Builds a popup of repetition choices from a given layout. It highlights the item whose text
 * matches the caller's current choice and sends taps on the items to the caller's listener.
 * initWindow holds the window setup that the other air cleaner popups also call: full screen,
 * focusable, bottom animation, dimmed background, and closing on a tap above the content.
 * Subclasses pass another layout through the protected constructor.
 */
package com.bridatec.vaneye2.aircleaner.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

/**
 * Full-screen bottom popup for choosing how a timed task repeats: once, workdays or chosen
 * weekdays. The items (repetition0, repetition1, ...) report to the caller's click listener; the
 * one whose text is the current choice is highlighted.
 */
public class AirCleanerRepetitionPopupWindow extends PopupWindow {

	/**
	 * A layout may hold only some of these ids; any that are missing are skipped below.
	 */
	private static final int[] ITEM_IDS = {R.id.repetition0, R.id.repetition1, R.id.repetition2, R.id.repetition3};

	protected View mMenuView;

	public AirCleanerRepetitionPopupWindow(Activity context, View.OnClickListener itemsOnClick, String select) {
		this(context, itemsOnClick, select, R.layout.air_cleaner_repetition);
	}

	@SuppressWarnings("deprecation")
	protected AirCleanerRepetitionPopupWindow(Activity context, View.OnClickListener itemsOnClick, String select, int layout) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(layout, null);
		for (int id : ITEM_IDS) {
			TextView item = (TextView) mMenuView.findViewById(id);
			if (item == null) {
				continue;
			}
			// The match is on the shown text, so select must equal an item's text exactly. Null or
			// any other value highlights nothing.
			if (item.getText().toString().equals(select)) {
				// Only the matching item is recoloured; the others keep their layout colour.
				item.setTextColor(Color.parseColor("#ff905e"));
			}
			item.setOnClickListener(itemsOnClick);
		}
		initWindow(this, mMenuView);
	}

	/** Full screen, dimmed, from the bottom; a tap above pop_layout closes it. */
	static void initWindow(final PopupWindow window, final View menuView) {
		window.setContentView(menuView);
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.AnimBottom);
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This is pop_layout's top in its parent's coordinates, read on each touch because
				// it is only set after layout.
				int height = menuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A tap above that top closes the popup; a tap inside or below it leaves the
					// popup open.
					if (y < height) {
						window.dismiss();
					}
				}
				// Returning true consumes every touch that the items do not take, so none reaches
				// the screen behind.
				return true;
			}
		});
	}
}
