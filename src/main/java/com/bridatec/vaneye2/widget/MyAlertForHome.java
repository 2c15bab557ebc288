/*
 * Shows a full-screen, transparent popup whose grid lists the modes in modeList, and reports the
 * tapped mode's id and display name to an onPopChangedListener before closing. The constructor
 * inflates the layout, binds the adapter and shows the popup centred on the screen. The context
 * must implement BaseFragment.onMenuItemClickListener. The left and right header buttons each open
 * a GuidePopupwindow and notify that listener, while the middle button and the background only
 * close the popup. Each grid row reads the current mode id and the known mode ids from DefaultSP
 * when it is bound, so the highlight and the icons follow the stored values.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.usersdk.domain.mode.ModeSummary;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.sp.DefaultSP;

import java.util.List;

public class MyAlertForHome extends PopupWindow {
	private GridView mGridView;
	private LayoutInflater inflater;
	private onPopChangedListener listener;
	private Context context;
	/**
	 * Held by reference and read at bind time, so its size sets the grid count and each position
	 * indexes it directly.
	 */
	List<ModeSummary> modeList;
	private BaseFragment.onMenuItemClickListener itemClickListener;
	private MyAdapter mAdapter;

	public MyAlertForHome(Context context, View v, List<ModeSummary> modeList,
			onPopChangedListener listener) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.context = context;
		this.modeList = modeList;
		View view = inflater.inflate(R.layout.home_popupwindow_all, null);
		// A context that does not implement the interface makes this cast throw ClassCastException
		// during construction.
		itemClickListener = (BaseFragment.onMenuItemClickListener) context;
		initView(view);
		onClick(view);
		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
		this.setContentView(view);

		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// Fully transparent, so only the inflated layout is seen; homePopBg in that layout is what
		// closes the popup on a tap.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	private void onClick(View view) {
		view.findViewById(R.id.homePopBg).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		view.findViewById(R.id.title_back_none_left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens a GuidePopupwindow with 2, anchored at the tapped view, then calls
						// onMenuItemClick(true, 0, true). The right button does the same with 3
						// and (false, 0, false).
						if (itemClickListener != null) {
							new GuidePopupwindow(context, 2, v);
							itemClickListener.onMenuItemClick(true, 0, true);
						}
						dismiss();
					}
				});
		view.findViewById(R.id.title_back_none_mid).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		view.findViewById(R.id.title_back_none_right).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							new GuidePopupwindow(context, 3, v);
							itemClickListener.onMenuItemClick(false, 0, false);
						}
						dismiss();
					}
				});
	}

	private void initView(View rootView) {
		mGridView = (GridView) rootView.findViewById(R.id.homePopGridView);
	}

	/**
	 * Only delegates to PopupWindow; it adds no behaviour.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return modeList.size();
		}

		@Override
		public Object getItem(int position) {
			return modeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.home_popupwindow_item,
						null);
				holder.modeIcon = (ImageView) convertView
						.findViewById(R.id.modeIcon);
				holder.modeChoosedIcon = (ImageView) convertView
						.findViewById(R.id.modeChoosedIcon);
				holder.modeName = (TextView) convertView
						.findViewById(R.id.modeName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Read on every bind, so a mode change saved elsewhere shows up the next time the grid
			// redraws a row.
			int currentId = DefaultSP.getInstance(context).getModeId();
			// mode_id arrives as a string, and a value that is not numeric throws
			// NumberFormatException here.
			final int modeId = Integer.parseInt(modeList.get(position)
					.getMode_id());
			// Checked in order: night, AFK, home, tour, get-up. The first match wins, so if two
			// stored ids are equal the earlier icon is used. Ids that match none fall back to the
			// home icon.
			if (modeId == DefaultSP.getInstance(context).getModeNightId()) {
				holder.modeIcon
						.setImageResource(R.drawable.vane_main_interface_sleep_small);
			} else if (modeId == DefaultSP.getInstance(context).getModeAFKId()) {
				holder.modeIcon
						.setImageResource(R.drawable.vane_main_interface_leave_small);
			} else if (modeId == DefaultSP.getInstance(context).getModeHomeId()) {
				holder.modeIcon
						.setImageResource(R.drawable.vane_main_interface_home_small);
			} else if (modeId == DefaultSP.getInstance(context).getModeTourId()) {
				holder.modeIcon
						.setImageResource(R.drawable.vane_main_interface_travel_small);
			} else if (modeId == DefaultSP.getInstance(context)
					.getModeGetUpId()) {
				holder.modeIcon
						.setImageResource(R.drawable.vane_main_interface_getup_small);
			} else {
				holder.modeIcon
						.setImageResource(R.drawable.vane_main_interface_home_small);
			}

			String name = modeList.get(position).getMode_desc();
			// For example, "default_home" is shown as "home". replace removes every occurrence,
			// not only a leading one.
			if (name.contains("default_")) {
				name = name.replace("default_", "");// 替换去掉创建模式型的默认前缀
			}
			holder.modeName.setText(name);

			// Both branches set visibility and colour, so a recycled row never keeps the highlight
			// of the row it last showed.
			if (currentId == modeId) {
				holder.modeChoosedIcon.setVisibility(View.VISIBLE);
				holder.modeName.setTextColor(context.getResources().getColor(
						R.color.home_txt_h));
			} else {
				holder.modeChoosedIcon.setVisibility(View.GONE);
				holder.modeName.setTextColor(context.getResources().getColor(
						R.color.home_txt));
			}
			// A new listener is set on every bind and captures this row's position and modeId. The
			// prefix is stripped again so the callback gets the same name the row displays, and
			// the popup closes after reporting.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = modeList.get(position).getMode_desc();
					if (name.contains("default_")) {
						name = name.replace("default_", "");// 替换去掉创建模式型的默认前缀
					}
					listener.onDataChanged(modeId, name);
					MyAlertForHome.this.dismiss();
				}
			});

			return convertView;
		}

		/**
		 * Caches the three child views on the row's tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView modeIcon;
			ImageView modeChoosedIcon;
			TextView modeName;
		}
	}

	public interface onPopChangedListener {
		public void onDataChanged(int modeId, String modeName);
	}
}
