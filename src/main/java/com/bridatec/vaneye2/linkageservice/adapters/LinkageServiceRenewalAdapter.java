/*
 * Binds a list of renewal bills to rows that show a rounded product image, the goods name, the
 * joined SKU values and a yuan price, each with a checkbox. Rows are recycled through a tagged
 * ViewHolder. Each bind attaches a fresh checkbox listener that reports the row's bill id and new
 * checked state to the SelectBillingCallBack given at construction.
 */
package com.bridatec.vaneye2.linkageservice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bridatec.usersdk.domain.linkage.LinkageServiceBill;
import com.bridatec.usersdk.domain.linkage.LinkageServiceSkuDetail;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.util.AnimateFirstDisplayListener;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;

import java.util.List;

public class LinkageServiceRenewalAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<LinkageServiceBill> linkageServiceBills;

	/**
	 * Receives every checkbox change from the listener set in getView, which calls it without a
	 * null check.
	 */
	private SelectBillingCallBack callBack;

	/**
	 * Scratch slot reused by each getView call; it refers to the row being bound only during that
	 * call.
	 */
	ViewHolder holder = null;

	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public LinkageServiceRenewalAdapter(Context context,
			List<LinkageServiceBill> linkageServiceBills,
			SelectBillingCallBack callBack) {
		this.linkageServiceBills = linkageServiceBills;
		this.callBack = callBack;

		mInflater = LayoutInflater.from(context);

		// One set of options serves all rows: the default icon shows while loading, for an empty
		// URI and on failure, bitmaps are cached in memory and on disk, and corners are rounded
		// with a radius of 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.common_default_icon2)
				.showImageForEmptyUri(R.drawable.common_default_icon2)
				.showImageOnFail(R.drawable.common_default_icon2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	public int getCount() {
		return linkageServiceBills.size();
	}

	public Object getItem(int position) {
		return linkageServiceBills.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row is inflated and injected once, then recycled through its tag; text, image and listener
	 * are set again on each bind so a recycled row shows its current bill.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.linkage_service_renewal_item,
					null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LinkageServiceBill linkageServiceBill = linkageServiceBills
				.get(position);

		holder.name.setText(linkageServiceBill.getGoodsName());

		// Loading is asynchronous and the default icon shows until the image arrives;
		// getSmallPic() is dereferenced, so it must not be null.
		ImageLoader.getInstance().displayImage(
				linkageServiceBill.getSmallPic().getUrl(), holder.image,
				options, animateFirstListener);

		// Joins the SKU values with commas, e.g. values "Red" and "Large" build "Red,Large," here.
		String desc = "";
		for (LinkageServiceSkuDetail temp : linkageServiceBill.getSkuDetail()) {
			desc += temp.getValue() + ",";
		}

		// Drops the trailing comma, turning "Red,Large," into "Red,Large"; with no SKU values desc
		// stays empty and is left alone, since trimming it would call substring(0, -1) and throw.
		if (!"".equals(desc)) {
			desc = desc.substring(0, desc.length() - 1);
		}

		holder.describe.setText(desc);

		// The price string goes through Double.valueOf, so a non-numeric price throws
		// NumberFormatException and a null one NullPointerException; the number is formatted with
		// "#0.00" and prefixed with the yuan sign.
		holder.price.setText("¥"
				+ LinkageServiceUtil.get_format_figure(
						"#0.00",
						Double.valueOf(linkageServiceBill
								.getPrice())));

		// Replaced on every bind so a recycled checkbox reports the bill captured for this
		// position, not the one it was first bound to.
		holder.status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				callBack.callBack(linkageServiceBill.getId(),isChecked);

			}
		});

		return convertView;
	}

	/**
	 * Implemented by the list's owner to learn which bills are checked; it receives the bill id
	 * and the new state.
	 */
	public interface SelectBillingCallBack {
		public void callBack(String id,boolean isChecked);
	}

	/**
	 * Fields are filled by ViewUtils.inject from the view id in each annotation, so these ids must
	 * exist in the row layout.
	 */
	public class ViewHolder {
		@ViewInject(R.id.image)
		ImageView image;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.describe)
		TextView describe;
		@ViewInject(R.id.price)
		TextView price;
		@ViewInject(R.id.status)
		CheckBox status;
	}
}
