/*
 * Feeds a ListView with one row per bill group, or with a single placeholder row when the list is
 * empty. getCount sets the row count and also records whether the network is down. getView reads
 * that flag to choose between the no-network and no-data placeholder, so getView relies on
 * getCount having run first. Data rows are bound through an xUtils-injected holder and load their
 * picture through Universal Image Loader. Tapping a row opens the group detail screen for a result
 * and passes it the group and the adapter's status.
 */
package com.bridatec.vaneye2.linkageservice.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBillGroup;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.V2LinkageServiceGroupDetailActivity;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.utils.CUtil;

import java.util.List;

public class V2LinkageServiceMyBillAdapter extends BaseAdapter {
	private Context context;
	ViewHolder holder = null;
	private List<LinkageServiceBillGroup> group_list;
	private boolean isNetError = false;
	private boolean isInited = false;
	private String status;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public V2LinkageServiceMyBillAdapter(Context context,
			List<LinkageServiceBillGroup> groups, String status) {
		this.context = context;
		this.group_list = groups;
		this.status = status;
		// Images are cached in memory and on disk and drawn with corners rounded by 20 pixels.
		// They fall back to the default icon when the URL is empty or loading fails.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.common_default_icon2)
				.showImageOnFail(R.drawable.common_default_icon2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// An empty list still reports one row so the placeholder can be shown. The connectivity
		// check is made here each time the list asks for the count.
		if (group_list.size() == 0) {
			if (!CUtil.isNetworkConnected(context)) {
				isNetError = true;
			} else {
				isNetError = false;
			}
			return 1;
		} else {
			if (group_list.size() == 0) {
				isNetError = true;
			} else {
				isNetError = false;
			}
			return group_list.size();
		}
	}

	public Object getItem(int position) {
		return group_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (group_list.size() == 0) {// 判断group_list是否等于0，来显示无数据和网络错误
			convertView = mInflater.inflate(
					R.layout.linkage_service_no_data_item, null);
			TextView view = (TextView) convertView
					.findViewById(R.id.tvNoDataIcon);
			if (isNetError) {// 网络错误
				view.setText(context.getResources().getString(
						R.string.common_no_net));
				view.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.common_net_error, 0, 0);
			} else {// 无数据
				view.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.common_no_data, 0, 0);
				view.setText(context.getResources().getString(
						R.string.group_no_data));
			}

		} else {
			// The first data row always inflates a fresh view because isInited starts false. A
			// recycled placeholder has no tag, so it is replaced rather than reused as a bill row.
			if (convertView == null || !isInited
					|| (ViewHolder) convertView.getTag() == null) {
				isInited = true;
				convertView = mInflater.inflate(
						R.layout.v2_linkage_service_bill_item, null);
				// holder is a field shared across calls and only holds the row being bound at this
				// moment.
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final LinkageServiceBillGroup lsbg = group_list.get(position);

			holder.bill_name.setText(lsbg.getName());
			ImageLoader.getInstance().displayImage(lsbg.getSmallPic().getUrl(),
					holder.bill_image, options);
			// The listener captures this position's group, so a recycled row gets its listener
			// replaced on each bind.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast requires the context given to the constructor to be an Activity;
					// the result comes back with request code 1.
					Intent intent = new Intent(context,
							V2LinkageServiceGroupDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(
							LinkageServiceUtil.LINKAGE_SERVICE_GROUP_DETAIL,
							lsbg);
					bundle.putString(
							LinkageServiceUtil.LINKAGE_SERVICE_GROUP_STATUS,
							status);
					intent.putExtras(bundle);
					((Activity) context).startActivityForResult(intent, 1);
				}
			});

		}
		return convertView;
	}

	/**
	 * ViewUtils.inject fills these fields from the ids in their annotations, so each id must exist
	 * in the bill item layout.
	 */
	public class ViewHolder {
		@ViewInject(R.id.bill_name)
		TextView bill_name;
		@ViewInject(R.id.bill_image)
		ImageView bill_image;
		@ViewInject(R.id.item)
		LinearLayout item;
	}

}
