/*
 * Builds a FrameLayout with two children: a horizontal strip of one TextView button per menu item,
 * pinned to the right and hidden, and the row content laid over it. Swiping only changes the
 * content's translationX, clamped between 0 and minus the strip's width, and shows the strip while
 * the offset is below 0. settle snaps the row fully open or closed at the halfway point. Button
 * clicks go back to the list with the layout and the button's index.
 */
package com.bridatec.vaneye2.widget.swipe;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of a {@link SwipeMenuListView}: the adapter's view over its menu. Swiping moves the view
 * to the left and shows the menu's buttons behind it.
 */
class SwipeMenuLayout extends FrameLayout {
	private final SwipeMenuListView listView;
	private final SwipeMenu menu;
	private final LinearLayout menuView;
	private View contentView;
	private int position;

	SwipeMenuLayout(View contentView, SwipeMenu menu, SwipeMenuListView listView) {
		super(contentView.getContext());
		this.listView = listView;
		this.menu = menu;
		Context context = getContext();
		menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			// Each button gets the item's width in pixels and the row's full height, so the
			// strip's width is the sum of the item widths.
			menuView.addView(createButton(context, items.get(i), i),
					new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
		}
		// Hidden while closed, so the strip does not show through content that has a transparent
		// background.
		menuView.setVisibility(INVISIBLE);
		// Added before the content so it draws underneath it. END puts it at the right, under the
		// part the content uncovers when moved left.
		addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.END | Gravity.CENTER_VERTICAL));
		setContentView(contentView);
	}

	private TextView createButton(Context context, SwipeMenuItem item, final int index) {
		TextView button = new TextView(context);
		button.setGravity(Gravity.CENTER);
		button.setBackground(item.getBackground());
		if (item.getTitle() != null) {
			button.setText(item.getTitle());
			button.setTextColor(item.getTitleColor());
			// A size of 0 or below keeps the TextView's default size.
			if (item.getTitleSize() > 0) {
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
		}
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is the button's place in the menu, fixed when the button is built; the
				// list reads the row's current position from the layout at click time.
				listView.onMenuItemClicked(SwipeMenuLayout.this, index);
			}
		});
		return button;
	}

	View getContentView() {
		return contentView;
	}

	void setContentView(View view) {
		// The same view handed back by the adapter is left in place rather than removed and added
		// again.
		if (view == contentView) {
			return;
		}
		if (contentView != null) {
			removeView(contentView);
		}
		contentView = view;
		// Added after the strip so it is the top child and covers the menu until it is moved.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	SwipeMenu getMenu() {
		return menu;
	}

	int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	boolean hasMenu() {
		return !menu.getMenuItems().isEmpty();
	}

	float getOffset() {
		return contentView.getTranslationX();
	}

	/** Moves the content to {@code x} (0 closed, minus the menu's width open). */
	void swipe(float x) {
		// Before the first layout pass the strip's width is 0, so any x is clamped to 0.
		float max = menuView.getWidth();
		// With a 240 px strip, -300 becomes -240 and +50 becomes 0.
		x = Math.max(-max, Math.min(0, x));
		contentView.setTranslationX(x);
		menuView.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
	}

	/** Opens the menu when more than half of it shows, else closes it; returns whether open. */
	boolean settle() {
		// With a 240 px strip, an offset of -130 opens the row (it is below -120) and -100 closes
		// it; exactly -120 closes.
		boolean open = getOffset() < -menuView.getWidth() / 2f;
		swipe(open ? -menuView.getWidth() : 0);
		return open;
	}

	void close() {
		swipe(0);
	}

	boolean isOpen() {
		// Any offset below 0 counts, including a row stopped part way while a finger is still
		// moving it.
		return getOffset() < 0;
	}
}
