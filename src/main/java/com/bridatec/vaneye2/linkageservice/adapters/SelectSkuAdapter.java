package com.bridatec.vaneye2.linkageservice.adapters;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuShow;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuShowValue;
import com.bridatec.vaneye2.R;

import java.util.List;

public class SelectSkuAdapter extends BaseAdapter {

	private List<LinkageServiceSkuShow> linkageServiceSkuShows;

	private LayoutInflater mInflater;

	private Context context;

	ViewHolder holder = null;

	/**
	 * Maps a row position to the index of the checked button in that row's group; a position with
	 * no entry has no choice yet.
	 */
	private SparseIntArray selected = new SparseIntArray();


	public SelectSkuAdapter(Context context,
			List<LinkageServiceSkuShow> linkageServiceSkuShows) {

		this.context = context;
		this.linkageServiceSkuShows = linkageServiceSkuShows;

		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return linkageServiceSkuShows.size();
	}

	public Object getItem(int position) {
		return linkageServiceSkuShows.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final because the group listener below stores the choice under it.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.linkage_service_select_sku_item, null);

			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.caption.setText(linkageServiceSkuShows.get(position).getCaption());

		List<LinkageServiceSkuShowValue> values = linkageServiceSkuShows.get(position).getValue();
		System.out.println(position + "--size--" + linkageServiceSkuShows.get(position).getValue().size());
		// a recycled row still holds the buttons of its previous item
		holder.group.setOnCheckedChangeListener(null);
		holder.group.removeAllViews();
		// Counts buttons in the order they are added, which equals their child index because the
		// group was emptied first.
		int index = 0;
		for (LinkageServiceSkuShowValue temp : values) {
			// Buttons are inflated fresh on every bind; the checked value is restored from the
			// stored selection.
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.linkage_service_radio_button, null);
			rb.setText(temp.getValue().getCaption());
			holder.group.addView(rb);
			// The default -1 never equals an index, so a row with no stored choice starts
			// unchecked; checking here does not write back to selected because the group listener
			// is still detached.
			if (selected.get(position, -1) == index) {
				rb.setChecked(true);
			}
			index++;

		}
		// Attached only after restoring, so it records only changes made after this bind; e.g.
		// picking the third button of row 1 stores 1 → 2.
		holder.group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selected.put(position, group.indexOfChild(group.findViewById(checkedId)));
			}
		});

		return convertView;
	}

	public class ViewHolder {
		@ViewInject(R.id.item)
		View item;
		@ViewInject(R.id.caption)
		TextView caption;
		@ViewInject(R.id.group)
		RadioGroup group;
	}
}
