/*
 * List adapter for warning rows. The device type fixed at construction picks how every row's
 * string is shown: as is, or parsed as an integer code and looked up in a Warns table. Row 0
 * carries a visible icon, and WarnDialog closes itself when that row is tapped.
 */
package com.bridatec.vaneye2.warn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.strategy.EpConstants;

public class WarnAdapter extends BaseAdapter {
	private String[] items;// 数据
	private LayoutInflater mInflater;// 加载器
	/**
	 * Scratch reference reassigned on every getView call; it keeps no state between rows.
	 */
	ViewHolder holder = null;// holder类
	private Context context;//activity
	private int eptype = 0;

	// 初始化
	public WarnAdapter(Context context, String[] items, int eptype) {
		this.context = context;
		this.items = items;
		this.eptype = eptype;
		this.mInflater = LayoutInflater.from(context);
	}

	// 获得某一位置的数据
	@Override
	public Object getItem(int position) {
		return items[position];
	}

	// 获得唯一标识
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 条目数量
	@Override
	public int getCount() {
		return items.length;
	}

	// item视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ac_warn_item, null);
			holder = new ViewHolder();
			// xUtils fills the holder's @ViewInject fields by resource id, and the tag keeps the
			// holder so recycled rows skip the lookup.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (eptype){
			case EpConstants.AIR_CONDITIONER:
				int pos1 = Integer.valueOf(items[position]);
				// Codes for this type start at 1 while warns_ktzj starts at index 0, so "3" shows
				// warns_ktzj[2]; valid codes run from 1 to 15.
				holder.warn_text.setText(Warns.warns_ktzj[pos1-1]);
				break;
			case EpConstants.MIDEA_RANGE_HOOD:
				int pos2 = Integer.valueOf(items[position]);
				holder.warn_text.setText(Warns.midea_range_hood_warns[pos2]);
				break;
			case EpConstants.SLT_Hot_Water_Furance_EPTYPE:
				int pos3 = Integer.valueOf(items[position]);
				// A code of 0, below 0, or 12 (codes.length) and up falls back to codes[0], the
				// unknown-fault text.
				if(pos3>0&&pos3<Warns.codes.length){
					holder.warn_text.setText(Warns.codes[pos3]);
				}else{
					holder.warn_text.setText(Warns.codes[0]);
				}
				break;
			case EpConstants.DY_GasStove_EPTYPE:
				holder.warn_text.setText(items[position]);
				break;
			default:
				holder.warn_text.setText(items[position]);
				break;
		}


		if (position == 0) {
			holder.less_icon.setVisibility(View.VISIBLE);
		} else {
			// Set on every call because a recycled view may come from row 0 with the icon still
			// visible.
			holder.less_icon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {
		@ViewInject(R.id.warn_text)
		TextView warn_text;
		@ViewInject(R.id.less_icon)
		ImageView less_icon;
	}

}
