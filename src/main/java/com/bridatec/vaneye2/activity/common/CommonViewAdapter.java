/*
 * Renders each row of a list it shares with the activity, choosing which widgets show from the
 * row's type and writability. getView reuses row views through a ViewHolder and fills the name,
 * description and toggle state from the row. It routes toggle clicks to OnBooleanDPListener with
 * the row position. The activity changes rows in place and calls notifyDataSetChanged to redraw.
 */
package com.bridatec.vaneye2.activity.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.vaneye2.R;

import java.util.List;

public class CommonViewAdapter extends BaseAdapter {

	/**
	 * The same list object as the activity's dpItems; it is read here but not modified.
	 */
	private List<DpItemJo> dpItems;
	private OnBooleanDPListener listener;
	private LayoutInflater inflater;

	public CommonViewAdapter(Context context, List<DpItemJo> dpItems,
			OnBooleanDPListener listener) {

		this.dpItems = dpItems;
		this.listener = listener;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dpItems.size();
	}

	@Override
	public Object getItem(int position) {
		return dpItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since rows carry no separate stable key here.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a new row view is inflated; recycled views carry
		// their holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.listview_item_common_control, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.tBtnSwitch = (ToggleButton) convertView
					.findViewById(R.id.tBtnSwitch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DpItemJo dpItem = dpItems.get(position);
		holder.ivIcon.setImageResource(R.drawable.common_view_icon);
		// 按钮，文本显示
		if (TextUtils.isEmpty(dpItem.getName())) {
			// Falls back to the field key when the row has no description.
			holder.tvName.setText(dpItem.getCmdKey());
		} else {
			holder.tvName.setText(dpItem.getName());
		}

		if (dpItem.isRo()) {
			// 如果不可写，不可点击
			holder.ivArrow.setVisibility(View.GONE);
			holder.tBtnSwitch.setVisibility(View.GONE);
		} else {
			holder.ivArrow.setVisibility(View.VISIBLE);
			holder.tBtnSwitch.setVisibility(View.VISIBLE);
		}

		// The type branch runs after the read-only branch and overrides it, so a read-only boolean
		// row still shows its switch.
		if (dpItem.getType().equals(BOOLEAN)) {
			// BOOLEAN类型
			holder.ivArrow.setVisibility(View.GONE);
			holder.tvDesc.setVisibility(View.GONE);
			holder.tBtnSwitch.setVisibility(View.VISIBLE);
		} else if (dpItem.getType().equals(VALUE)
				|| dpItem.getType().equals(FACTOR)) {

			// 数值类型
			holder.tBtnSwitch.setVisibility(View.GONE);

			String desc;
			if (TextUtils.isEmpty(dpItem.getUnit())) {
				// e.g. state 25 with unit "°C" shows "25 °C"; without a unit, only "25".
				desc = dpItem.getState() + "";
			} else {
				desc = dpItem.getState() + " " + dpItem.getUnit();
			}
			holder.tvDesc.setVisibility(View.VISIBLE);
			holder.tvDesc.setText(desc + "");
			holder.ivArrow.setVisibility(View.VISIBLE);

		} else if (dpItem.getType().equals(TRIGGER)) {

			holder.tBtnSwitch.setVisibility(View.GONE);
			holder.tvDesc.setVisibility(View.GONE);
			holder.ivArrow.setVisibility(View.VISIBLE);
			// TRIGGER类型
		} else if (dpItem.getType().equals(STRING)) {
			// String类型

			holder.tBtnSwitch.setVisibility(View.GONE);
			holder.tvDesc.setVisibility(View.VISIBLE);
			holder.tvDesc.setText((dpItem.getState() + "").trim());
			// INVISIBLE, unlike GONE, still reserves the arrow's space.
			holder.ivArrow.setVisibility(View.INVISIBLE);
		}

		// A new click listener is set on every bind, since a recycled view may now belong to a
		// different position.
		holder.tBtnSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For read-only non-string rows the click is not forwarded, and the redraw
				// re-applies the row's state to the switch.
				if (dpItem.isRo() && !dpItem.getType().equals(STRING)) {
					notifyDataSetChanged();
				} else {
					listener.onClicked(((ToggleButton) v).isChecked(), position);
				}
			}
		});

		// 赋值
		Object state = dpItem.getState();
		// Only a Boolean state sets the switch; other states leave a recycled view's previous
		// checked value, except in the empty case below.
		if (state != null && state instanceof Boolean) {
			// 布尔值类型
			holder.tBtnSwitch.setChecked((Boolean) state);
		}

		// The non-short-circuit | evaluates both sides, which does no harm here because
		// "".equals(null) is false.
		if (state == null | "".equals(state)) {
			// 空类型
			if (dpItem.getType().equals(BOOLEAN)) {
				holder.tBtnSwitch.setChecked(false);
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		ImageView ivArrow;
		TextView tvDesc;
		ToggleButton tBtnSwitch;
	}

	/**
	 * Implemented by the activity to send a boolean command for the row at the given position.
	 */
	public interface OnBooleanDPListener {
		public void onClicked(boolean isChecked, int position);
	}

	/**
	 * Type strings that match those the activity writes into each row.
	 */
	private static final String BOOLEAN = "boolean";
	private static final String STRING = "string";
	private static final String VALUE = "value";
	private static final String TRIGGER = "trigger";
	private static final String FACTOR = "factor";

}
