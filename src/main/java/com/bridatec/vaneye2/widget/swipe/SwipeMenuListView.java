/*
 * Splits each touch into either a swipe of one row or normal list handling. ACTION_DOWN records
 * the start point and the row under it, and closes any other open row. The first move past the
 * touch slop decides the gesture, horizontal for a swipe and vertical for a scroll, and that
 * choice holds until the next ACTION_DOWN. During a swipe the list takes the events and moves the
 * row by the finger's distance from where it started. On release it settles the row and remembers
 * it as the open row. setAdapter wraps the app's adapter so that every row is a SwipeMenuLayout.
 */
package com.bridatec.vaneye2.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows open a menu of buttons when swiped to the left (one row open at a time).
 * The menu of each new row comes from the {@link SwipeMenuCreator}; a click on a button tells the
 * {@link OnMenuItemClickListener} the row's adapter position and the button's index, and closes
 * the row unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_SCROLL = 2;

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	/**
	 * One of the TOUCH_ values; reset to TOUCH_NONE on every ACTION_DOWN and at the end of a
	 * swipe.
	 */
	private int touchState;
	private float downX;
	private float downY;
	/**
	 * The row's offset at ACTION_DOWN, so dragging an open row continues from where it stands
	 * instead of jumping to 0.
	 */
	private float startOffset;
	private SwipeMenuLayout touchView;
	/**
	 * The one row left open by the last swipe, or null; it is closed when a touch lands anywhere
	 * else.
	 */
	private SwipeMenuLayout openView;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Device-scaled distance a finger may travel before the move counts as a swipe or a
		// scroll.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// getAdapter therefore returns the wrapper; the app's adapter is reached through
		// getWrappedAdapter.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	SwipeMenuCreator getMenuCreator() {
		return menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		onSwipeListener = listener;
	}

	void onMenuItemClicked(SwipeMenuLayout layout, int index) {
		// A null listener or a false answer closes the row; only a listener returning true keeps
		// it open.
		boolean keepOpen = onMenuItemClickListener != null
				&& onMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
		if (!keepOpen) {
			layout.close();
			// Clears the record only if it is this row, so a click on another row's button cannot
			// forget a different open row.
			if (openView == layout) {
				openView = null;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Taking the event stream once a swipe starts sends the rest of the gesture to
			// onTouchEvent, away from the child row.
			if (touchState == TOUCH_NONE && startSwipe(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		// ListView still intercepts on its own for a vertical scroll.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
		} else if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_NONE) {
			startSwipe(ev);
		}
		// Anything but a swipe, including scrolls and plain taps, is handled by ListView as usual.
		if (touchState != TOUCH_SWIPE) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_MOVE) {
			// Example: a row open at -240 dragged 100 px to the right ends at -140. A closed row
			// dragged to the right stays at 0, because swipe clamps it.
			touchView.swipe(startOffset + ev.getX() - downX);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// settle returns whether the row ended open; at -140 on a 240 px strip the row stays
			// open.
			openView = touchView.settle() ? touchView : null;
			touchState = TOUCH_NONE;
			if (onSwipeListener != null) {
				onSwipeListener.onSwipeEnd(touchView.getPosition());
			}
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		touchState = TOUCH_NONE;
		int position = pointToPosition((int) downX, (int) downY);
		View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		touchView = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
		// Touching another row or empty space (touchView null) closes the open row. Touching the
		// open row itself keeps it open so it can be dragged or its buttons pressed.
		if (openView != null && openView != touchView) {
			openView.close();
			openView = null;
		}
		startOffset = touchView == null ? 0 : touchView.getOffset();
	}

	/** Starts a swipe when the touch moved sideways past the slop; a vertical move scrolls. */
	private boolean startSwipe(MotionEvent ev) {
		// A row without menu items never starts a swipe, and neither does a touch outside any row.
		if (touchView == null || !touchView.hasMenu()) {
			return false;
		}
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		// With a slop of 16: dy 20 and dx 10 start a scroll, dx 20 and dy 5 start a swipe, and dx
		// 10 decides nothing yet. A tie past the slop goes to scroll.
		if (dy > touchSlop && dy >= dx) {
			touchState = TOUCH_SCROLL;
			return false;
		}
		if (dx <= touchSlop || dx <= dy) {
			return false;
		}
		touchState = TOUCH_SWIPE;
		if (getParent() != null) {
			// Stops parents such as a pager from taking the horizontal move for themselves.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The list stops treating the touch as a press or scroll of its own.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (onSwipeListener != null) {
			onSwipeListener.onSwipeStart(touchView.getPosition());
		}
		return true;
	}
}
