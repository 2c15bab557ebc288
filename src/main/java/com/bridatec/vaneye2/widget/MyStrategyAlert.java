/*
 * Shows a full-screen, dimmed popup as soon as it is constructed, listing option maps with one
 * entry selectable at a time. Each entry's "name", "desc" and "selected" keys drive its label and
 * check mark. Tapping an entry rewrites every entry's "selected" flag in the shared list, reports
 * the list through onDataChanged and redraws. The close button or a background tap dismisses it
 * and calls onDismiss.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MyStrategyAlert extends PopupWindow {

	private final String NAME = "name";
	private final String SELECTED = "selected";
	private final String DESC = "desc";

	private LayoutInflater inflater;
	private ListView mListView;
	private ImageButton close;
	private onPopChangedListener listener;
	private List<Map<String, Object>> list;
	private MyAdapter mMyadaAdapter;

	public MyStrategyAlert(Context context, List<Map<String, Object>> list,
			View parent, onPopChangedListener listener) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.list = list;
		// Sorting happens only when the first entry has a desc key, and it reorders the caller's
		// own list in place. The comparator calls toString on each entry's desc, so every entry
		// then needs a non-null desc; entries whose desc is exactly "打开" go first and the rest
		// follow in string order.
		if (this.list != null && this.list.size() != 0
				&& this.list.get(0).containsKey(DESC)) {
			Collections.sort(this.list, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> object1,
						Map<String, Object> object2) {
					int result = 0;
					if (object1.get(DESC).toString().equals("打开")) {
						result = -1;
					} else if (object2.get(DESC).toString().equals("打开")) {
						result = 1;
					} else {
						result = object1.get(DESC).toString()
								.compareTo(object2.get(DESC).toString());
					}
					return result;
				}
			});
		}
		View view = inflater.inflate(R.layout.strategy_common_popupwindow, null);
		initView(view);
		setContentView(view);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		// Half-transparent black backdrop behind the popup content.
		ColorDrawable dw = new ColorDrawable(0x55000000);
		setBackgroundDrawable(dw);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// Shown from the constructor, centred on parent's window, so callers only need to build
		// it.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void initView(final View parent) {
		mListView = (ListView) parent.findViewById(R.id.pop_listView);
		close = (ImageButton) parent.findViewById(R.id.pop_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
		// Background taps act like the close button: dismiss, then onDismiss if a listener is set.
		parent.findViewById(R.id.strategy_pop_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
		mMyadaAdapter = new MyAdapter();
		mListView.setAdapter(mMyadaAdapter);
	}

	public interface onPopChangedListener {
		public void onDataChanged(List<Map<String, Object>> list);

		public void onDismiss();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Reads list directly, so selection changes made by taps appear after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused through the ViewHolder kept in the view's tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.strategy_pop_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.pop_name);
				holder.selected = (ImageView) convertView.findViewById(R.id.pop_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Label is the desc value when present and non-empty, otherwise name; string
			// concatenation turns a missing name into the text "null".
			String name = "" + list.get(position).get(NAME);
			if (list.get(position).containsKey(DESC)
					&& list.get(position).get(DESC) != null
					&& ("" + list.get(position).get(DESC)).length() != 0) {
				name = "" + list.get(position).get(DESC);
			}
			holder.name.setText(name);
			// parseBoolean on the concatenated text accepts a Boolean true or the string "true" in
			// any case; a missing key gives false.
			if (Boolean.parseBoolean(""
					+ list.get(position).get(SELECTED))) {
				holder.selected.setBackgroundResource(R.drawable.dialog_checked);
			} else {
				holder.selected.setBackgroundResource(R.drawable.dialog_unchecked);
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Single-select: every entry is cleared, then only the tapped position is set.
					// Unlike the close handlers, this calls listener without a null check, so taps
					// need a listener.
					for (int i = 0; i < list.size(); i++) {
						list.get(i).put(SELECTED, false);
					}
					for (int i = 0; i < list.size(); i++) {
						if (i == position) {
							list.get(position).put(SELECTED, true);
						}
					}
					listener.onDataChanged(list);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView name;
			public ImageView selected;
		}
	}
}
