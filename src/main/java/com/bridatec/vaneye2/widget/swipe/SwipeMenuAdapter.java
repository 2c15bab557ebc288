/*
 * Wraps the app's adapter for SwipeMenuListView. Every call except getView goes straight to the
 * wrapped adapter, so counts, ids, view types and observers stay the app's. getView asks the
 * wrapped adapter for the row's view and puts it into a SwipeMenuLayout. A new layout and menu are
 * built only when the list has no recycled layout to give. The position stored on the layout is
 * what menu clicks and swipe callbacks later report.
 */
package com.bridatec.vaneye2.widget.swipe;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Puts each row of the app's adapter into a {@link SwipeMenuLayout} with its menu.
 */
class SwipeMenuAdapter implements WrapperListAdapter {
	private final ListAdapter adapter;
	private final SwipeMenuListView listView;

	SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout layout;
		// A recycled layout is reused with its menu as built, so the creator runs once per layout,
		// not once per position.
		if (convertView instanceof SwipeMenuLayout) {
			layout = (SwipeMenuLayout) convertView;
			// Closing first keeps a row that was open at its old position from showing open at the
			// new one.
			layout.close();
			// The wrapped adapter gets back its own old view to recycle, not the wrapper.
			layout.setContentView(adapter.getView(position, layout.getContentView(), parent));
		} else {
			View content = adapter.getView(position, null, parent);
			SwipeMenu menu = new SwipeMenu(listView.getContext());
			// Without a creator the menu stays empty, hasMenu is false and the row never starts a
			// swipe.
			if (listView.getMenuCreator() != null) {
				listView.getMenuCreator().create(menu);
			}
			layout = new SwipeMenuLayout(content, menu, listView);
		}
		// Set on every call, because a recycled layout still carries the position it last showed.
		layout.setPosition(position);
		return layout;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return adapter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}
}
