/*
 * Decorates another adapter, passing counts, items, ids and views straight through and forwarding
 * its change and invalidate events so the list bound here refreshes too. getView slides a row in
 * from the left only after setListView has been called, and only the first time each position is
 * asked for.
 */
package com.bridatec.vaneye2.slacker.adapters.haarman.listviewanimations.prepared;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * Wraps an adapter so that each row swings in from the left the first time it is shown.
 */
public class SwingLeftInAnimationAdapter extends BaseAdapter {

	private static final long DURATION = 300;

	private final BaseAdapter decorated;
	private ListView listView;
	/**
	 * Positions already animated; nothing removes them, so a row rebound later, even after a data
	 * change, does not swing again.
	 */
	private final Set<Integer> animated = new HashSet<Integer>();

	public SwingLeftInAnimationAdapter(BaseAdapter baseAdapter) {
		decorated = baseAdapter;
		decorated.registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return decorated.getCount();
	}

	@Override
	public Object getItem(int position) {
		return decorated.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return decorated.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = decorated.getView(position, convertView, parent);
		if (listView != null && animated.add(position)) {
			// Starts one full list width off to the left; while the list is not yet laid out its
			// width is 0, so the screen width is used.
			float from = -(listView.getWidth() > 0 ? listView.getWidth() : view.getResources().getDisplayMetrics().widthPixels);
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", from, 0);
			animator.setDuration(DURATION);
			// Rows are staggered by a quarter duration per position: position 4 waits 4*300/4 =
			// 300 ms.
			animator.setStartDelay(position * DURATION / 4);
			animator.start();
		}
		return view;
	}
}
