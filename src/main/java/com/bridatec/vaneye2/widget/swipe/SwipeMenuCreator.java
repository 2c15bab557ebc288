/*
 * Called with an empty menu only when a new row layout is built. Recycled rows keep that menu, so
 * the filled menu cannot depend on the row's position.
 */
package com.bridatec.vaneye2.widget.swipe;

/**
 * Fills the swipe menu of a new row of a {@link SwipeMenuListView}.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
