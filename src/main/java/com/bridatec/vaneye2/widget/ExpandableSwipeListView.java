/*
 * Keeps at most one row open. Opening a row scrolls its content left by rightViewWidth, and
 * showingRight remembers that row so the next opening closes it first. onTouchEvent records the
 * row under the finger on down, and on up compares the horizontal travel with half the width to
 * choose between opening and closing.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An expandable list whose rows hide a part on their right (delete, edit), rightViewWidth wide:
 * a swipe to the left shows it, to the right hides it; the screen can also show or hide it.
 */
public class ExpandableSwipeListView extends ExpandableListView {

	private int rightViewWidth;
	/**
	 * The row currently scrolled open, or null.
	 */
	private View showingRight;
	/**
	 * The row under the last down, cleared on every up.
	 */
	private View touched;
	private float downX;

	public ExpandableSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getRightViewWidth() {
		return rightViewWidth;
	}

	public void setRightViewWidth(int rightViewWidth) {
		this.rightViewWidth = rightViewWidth;
	}

	public void autoShowViewRight(View view) {
		// Closing the previous row first keeps no more than one row open.
		if (showingRight != null && showingRight != view) {
			showingRight.scrollTo(0, 0);
		}
		// A positive scroll x moves the content left, bringing the right part into view.
		view.scrollTo(rightViewWidth, 0);
		showingRight = view;
	}

	public void autoHiddenViewRight(View view) {
		view.scrollTo(0, 0);
		if (showingRight == view) {
			showingRight = null;
		}
	}

	/** Hides the row whose right part shows, if any. */
	public void hiddenIsShowingRight() {
		if (showingRight != null) {
			autoHiddenViewRight(showingRight);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// pointToPosition counts flat list positions, so subtracting the first visible
			// position gives the index among the child views; group rows and child rows are
			// treated alike.
			touched = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// With a width of 200, a move of more than 100 px to the left opens the row and more
			// than 100 px to the right closes it; shorter moves, or a width of 0, go to the list
			// as usual.
			if (touched != null && rightViewWidth > 0 && Math.abs(dx) > rightViewWidth / 2) {
				if (dx < 0) {
					autoShowViewRight(touched);
				} else {
					autoHiddenViewRight(touched);
				}
				touched = null;
				// Returning without calling super keeps the list from handling this up, so no row
				// click follows.
				return true;
			}
			touched = null;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
