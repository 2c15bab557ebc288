/*
 * Adapts an in-memory list of strings to a ListView, one android.R.layout.simple_list_item_1 row
 * per string. The row count and row texts come straight from messages; getView reuses a recycled
 * row when one is passed in.
 */
package com.bridatec.vaneye2.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the lock's message history, one text line each. The screen starts it empty.
 */
public class LockMessageAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<String> messages = new ArrayList<String>();

	public LockMessageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; rows have no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of this platform row is a TextView, which the cast below relies on.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(messages.get(position));
		return convertView;
	}
}
