/*
 * Shows a list of history records, each row holding a time and a coloured description; when
 * notifyDataSetChanged gets an empty list, an empty-state image replaces the list. The two list
 * constructors inflate the layout and pass the list to MyAdatper, whose constructor stores it in
 * the outer dataList field. The adapter reads only that shared field, so swapping it in
 * notifyDataSetChanged is what the list then draws. With isKpl true, rows are drawn in reverse
 * order. The AttributeSet constructor inflates nothing, so the list and adapter stay null on that
 * path.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.HistroyData;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataView extends LinearLayout {
	private LayoutInflater inflater;
	private ListView mListView;
	private ImageView mEmptyView;
	private List<HistroyData> dataList = new ArrayList<HistroyData>();
	private MyAdatper mMyAdatper;
	/**
	 * When true, row 0 shows the last record; getItem and getItemId still use the unreversed
	 * position.
	 */
	private boolean isKpl = false;

	public HistoryDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HistoryDataView(Context context, List<HistroyData> dataList) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate(context);
		mMyAdatper = new MyAdatper(dataList);
		mListView.setAdapter(mMyAdatper);
	}

	/**
	 * isKpl is set before the adapter is attached, so the first draw already uses the chosen
	 * order.
	 */
	public HistoryDataView(Context context, List<HistroyData> dataList, boolean isKpl) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate(context);
		this.isKpl = isKpl;
		mMyAdatper = new MyAdatper(dataList);
		mListView.setAdapter(mMyAdatper);
	}

	/**
	 * The list is kept by reference, not copied, so the caller's later changes appear on the next
	 * redraw. An empty list sets the ListView to GONE, so it takes no space while the image shows.
	 */
	public void notifyDataSetChanged(List<HistroyData> updateDataList) {
		dataList = updateDataList;
		if (dataList.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		mMyAdatper.notifyDataSetChanged();
	}

	private void inflate(Context context) {
		View view = inflater.inflate(R.layout.ep_history_list, this);
		mListView = (ListView) view.findViewById(R.id.ep_history_listview);
		mEmptyView = (ImageView) view.findViewById(R.id.empty);
	}

	class MyAdatper extends BaseAdapter {

		public MyAdatper(List<HistroyData> dataList) {
			// Writing to the outer field, not to a field of its own, is what lets
			// notifyDataSetChanged swap lists without building a new adapter.
			HistoryDataView.this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The holder is stored as the row's tag, so recycled rows reuse the two text views
			// without calling findViewById again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ep_history_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.ep_history_time);
				holder.state = (TextView) convertView.findViewById(R.id.ep_history_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HistroyData data;
			if (isKpl) {
				// Example: with 5 records, position 0 maps to index 4 and position 4 to index 0.
				data = dataList.get(dataList.size() - position - 1);
			} else {
				data = dataList.get(position);
			}

			holder.time.setText(data.getData().getDataTime());
			holder.state.setText(data.getDesc());
			// States 2 and 3 get #e9afa1; state 1 and any other value get #00aaee.
			if (1 == data.getState()) {
				holder.state.setTextColor(Color.parseColor("#00aaee"));
			} else if (2 == data.getState()) {
				holder.state.setTextColor(Color.parseColor("#e9afa1"));
			} else if (3 == data.getState()) {
				holder.state.setTextColor(Color.parseColor("#e9afa1"));
			} else {
				holder.state.setTextColor(Color.parseColor("#00aaee"));
			}

			return convertView;
		}

		class ViewHolder {
			public TextView time;
			public TextView state;
		}
	}
}
