/*
 * Adds no behaviour to SwipeMenuListView. Both constructors pass straight through, and the
 * two-argument one, which layout inflation calls, ends in the base's default list style.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bridatec.vaneye2.widget.swipe.SwipeMenuListView;

/**
 * The app's swipe-menu list, used from layouts.
 */
public class MySwipeMenuListView extends SwipeMenuListView {

	public MySwipeMenuListView(Context context) {
		super(context);
	}

	public MySwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
