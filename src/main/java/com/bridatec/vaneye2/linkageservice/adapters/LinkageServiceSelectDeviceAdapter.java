package com.bridatec.vaneye2.linkageservice.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;

import java.util.List;

public class LinkageServiceSelectDeviceAdapter extends BaseAdapter {

	private List<EPSummaryWithAppId> epSummaryWithAppIds;

	private LayoutInflater mInflater;

	/**
	 * Id of the device to highlight; getView calls equals on it, so it must not be null.
	 */
	private String epId;
	
	ViewHolder holder = null;
	
	private Context context;
	
	public LinkageServiceSelectDeviceAdapter(Context context,
			List<EPSummaryWithAppId> epSummaryWithAppIds,
			String epId) {

		this.context = context;
		
		this.epSummaryWithAppIds = epSummaryWithAppIds;
		
		this.epId = epId;

		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return epSummaryWithAppIds.size();
	}

	public Object getItem(int position) {
		return epSummaryWithAppIds.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.linkage_service_select_device_item, null);
			
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		EPSummaryWithAppId epSummaryWithAppId = epSummaryWithAppIds.get(position);
		
		String alias = epSummaryWithAppId
				.mSummary.getEpStatus().getAlias();

		// TextUtils.isEmpty treats both null and "" as no alias, so the id is shown in the name
		// line instead.
		if (TextUtils.isEmpty(alias)) {
			holder.name.setText(epSummaryWithAppId
					.mSummary.getEpId());
		} else {
			holder.name.setText(alias);
		}

		holder.ep_id.setText(epSummaryWithAppId
				.mSummary.getEpId());

		// Exact, case-sensitive match. Both branches set both colours, so a recycled row never
		// keeps the highlight of the item it showed before.
		if (epId.equals(epSummaryWithAppId
				.mSummary.getEpId())) {

			holder.name.setTextColor(Color.parseColor("#00aaee"));
			holder.ep_id.setTextColor(Color.parseColor("#00aaee"));
		} else {

			holder.name.setTextColor(Color.parseColor("#666666"));
			holder.ep_id.setTextColor(Color.parseColor("#666666"));
		}


		return convertView;
	}

	/**
	 * Filled by ViewUtils.inject from the annotated ids; item is not read in this adapter.
	 */
	public class ViewHolder {
		@ViewInject(R.id.item)
		View item;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.ep_id)
		TextView ep_id;
	}
}
