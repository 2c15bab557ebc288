/*
 * Keeps the buttons of one row's swipe menu in a list that SwipeMenuLayout reads once, when it
 * builds the row.
 */
package com.bridatec.vaneye2.widget.swipe;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that a swipe to the left shows at the right of one row, left to right in the order
 * they are added.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	/**
	 * Returns the live list. Items added after the row is built get no button, since the layout
	 * makes its buttons only in its constructor.
	 */
	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
