/*
 * Lists devices for a linkage service, showing the device type text, a name and the device id.
 * Each row checks the device id against the current global device list from EPointFunction.
 * Devices not found there are greyed out and lose their id text. They also get a placeholder name
 * whose wording depends on the status passed to the constructor.
 */
package com.bridatec.vaneye2.linkageservice.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EPointFunction.EPSummaryWithAppId;
import com.bridatec.vaneye2.strategy.EpConstants;

import java.util.List;

public class LinkageServiceManageDeviceAdapter extends BaseAdapter {

	private Context context;
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	private List<EPSummaryWithAppId> epSummaryWithAppIds;
	/**
	 * Compared with "2" in getView to choose the missing-device wording. It defaults to "1", but
	 * the constructor always overwrites it.
	 */
	private String status = "1";

	public LinkageServiceManageDeviceAdapter(Context context, List<EPSummaryWithAppId> epSummaryWithAppIds, String status) {
		this.context = context;
		this.epSummaryWithAppIds = epSummaryWithAppIds;
		this.status = status;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {

		return epSummaryWithAppIds.size();
	}

	public Object getItem(int position) {
		return epSummaryWithAppIds.get(position);
	}

	public long getItemId(final int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.linkage_service_manage_device_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		final EPSummaryWithAppId epSummaryWithAppId = epSummaryWithAppIds.get(position);
		// The type string must be a decimal integer, since Integer.valueOf parses it before the
		// description lookup.
		holder.ep_type.setText(EpConstants.getDesc(Integer.valueOf(epSummaryWithAppId.mSummary.getEpType())));
		String alias = epSummaryWithAppId.mSummary.getEpStatus().getAlias();
		// isExistEp runs twice per row, each time scanning the whole device list.
		if (!isExistEp(epSummaryWithAppId.mSummary.getEpId()))
		{
			if ("2".equals(status)) {
				alias = "该设备已删除";
			}
			else{
				alias = "暂无设备";
			}
			holder.name.setTextColor(Color.parseColor("#999999"));
		}
		else{
			holder.name.setTextColor(Color.parseColor("#00aaee"));
		}

		// A null or empty alias falls back to the device id as the name. For missing devices the
		// placeholder wording is set above, so it is always used.
		if (alias != null && !"".equals(alias))
		{
			holder.name.setText(alias);
		}
		else{
			holder.name.setText(epSummaryWithAppId.mSummary.getEpId());
		}
		if (!isExistEp(epSummaryWithAppId.mSummary.getEpId()))
		{
			holder.ep_id.setText("");

		}
		else{
			holder.ep_id.setText(epSummaryWithAppId.mSummary.getEpId());
		}
		return convertView;
	}

	/**
	 * Compares ids ignoring case and keeps scanning after a match, so the result is true if any
	 * entry matches. An empty device list yields false.
	 */
	private boolean isExistEp(String ep_id) {
		boolean isExist = false;
		List<EPSummaryWithAppId> listEp = EPointFunction.getInstance(context).getEPointList();

		for (EPSummaryWithAppId temp : listEp) {
			if (ep_id.equalsIgnoreCase(temp.mSummary.getEpId())) {
				isExist = true;
			}
		}
		return isExist;
	}

	public class ViewHolder {
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.ep_type)
		TextView ep_type;
		@ViewInject(R.id.ep_id)
		TextView ep_id;
		@ViewInject(R.id.item)
		View item;
	}

}
