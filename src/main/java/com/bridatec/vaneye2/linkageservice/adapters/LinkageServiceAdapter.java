/*
 * Binds a list of linkage services to list rows, each showing name, current and original price,
 * sales count, a thumbnail and a free badge, and opens the service detail screen on tap. getCount
 * chooses between no rows, the real rows, or a single placeholder row. When the list is empty it
 * also records in isNetError whether the device lacks a network connection. getView reads that
 * flag when it draws the placeholder, so it relies on getCount having run first, as list views do.
 * The context is cast to Activity for navigation, so it must be one.
 */
package com.bridatec.vaneye2.linkageservice.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bridatec.usersdk.domain.linkage.LinkageService;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.LinkageServiceDetailActivity;
import com.bridatec.vaneye2.linkageservice.util.AnimateFirstDisplayListener;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.SharedPreferencesUtils;

import java.util.List;

public class LinkageServiceAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holder of the row last bound; it is reassigned on every getView call, so it is meaningful
	 * only within one call.
	 */
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	private List<LinkageService> list_goods;

	public LinkageServiceAdapter(Context context, List<LinkageService> list_goods) {
		this.context = context;
		this.list_goods = list_goods;
		mInflater = LayoutInflater.from(context);
		// Thumbnails show the default icon while loading, for an empty URI and on failure. They
		// are cached in memory and on disk and drawn with corners rounded by 20 pixels.
		this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.common_default_icon2).showImageForEmptyUri(R.drawable.common_default_icon2)// Empty URI
				.showImageOnFail(R.drawable.common_default_icon2).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
	}

	public int getCount() {

		int count = 0;
		// Until the "service_list_inited" preference is true the list reports no rows, so neither
		// real items nor the empty placeholder appear.
		if (SharedPreferencesUtils.getInstance(context).getBoolean("service_list_inited"))
		{
			if (list_goods.size() == 0) {
				// 显示"无内容"，则是没有网络或者服务器挂了。
				isNetError = !CUtil.isNetworkConnected(context);
				// One row is reported for an empty list so getView can draw the no-data or
				// no-network placeholder in it.
				count = 1;
			}
			else if (list_goods.size() != 0) {

				isNetError = false;
				count = list_goods.size();
			}
		}
		else
		{
			count = 0;
		}

		return count;
	}

	public Object getItem(int position) {
		return list_goods.get(position);
	}

	public long getItemId(final int position) {
		return position;
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Set by getCount: true only when the list is empty and the device has no network connection.
	 */
	private boolean isNetError = false;
	/**
	 * Becomes true once a real item row has been inflated; until then even a non-null convertView
	 * is not reused.
	 */
	private boolean isInited = false;

	public View getView(final int position, View convertView, ViewGroup parent) {
		// 判断从服务器(无数据返回)还是初始化(无数据)
		if ((isInited || list_goods.size() != 0) && position < list_goods.size())
		{
			// A row is reused only if it carries a ViewHolder tag. The placeholder row never gets
			// one, so going from empty to filled forces a fresh inflate.
			if (convertView != null && isInited == true && ((ViewHolder) convertView.getTag()) != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			else{
				isInited = true;
				convertView = mInflater.inflate(R.layout.linkage_service_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}

			final LinkageService ls = list_goods.get(position);
			holder.name.setText(ls.getName());
			holder.sale_price
					.setText("现价:" + LinkageServiceUtil.get_format_figure("#0.00", Double.valueOf(ls.getCurrentPrice())));
			holder.price.setText("原价:"
					+ LinkageServiceUtil.get_format_figure("#0.00", Double.valueOf(ls.getOriginalPrice())));
			holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.sale_count.setText("已售:" + ls.getSales());
			ImageLoader.getInstance()
					.displayImage(ls.getSmallPic().getUrl(), holder.image, options, animateFirstListener);

			// An isFree value of "0" shows the free badge. Any other value, including null, hides
			// it but keeps its space, because INVISIBLE is used rather than GONE.
			if ("0".equals(ls.getIsFree()))
			{
				holder.free_icon.setVisibility(View.VISIBLE);
			}
			else{
				holder.free_icon.setVisibility(View.INVISIBLE);
			}

			// The listener looks up the item by position when tapped, so it sees the list's
			// contents at click time, not at bind time.
			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, LinkageServiceDetailActivity.class);
					intent.putExtra("good_id", list_goods.get(position).getId());
					intent.putExtra("isBonus", list_goods.get(position).getIsBonus());
					((Activity) context).startActivity(intent);
				}
			});
		}
		else{
			// The placeholder is inflated anew on every call and left without a tag, which keeps
			// it from being reused as an item row.
			convertView = mInflater.inflate(R.layout.linkage_service_no_data_item, null);

				TextView tvNoDataIcon = (TextView) convertView.findViewById(R.id.tvNoDataIcon);
				if (isNetError) {
					tvNoDataIcon.setText(context.getResources().getString(R.string.common_no_net));
					tvNoDataIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_net_error, 0, 0);
				}
				else{
					tvNoDataIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_no_data, 0, 0);
					tvNoDataIcon.setText(context.getResources().getString(R.string.common_no_data));
				}
		}
		return convertView;
	}

	DisplayImageOptions options;

	public class ViewHolder {
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.sale_price)
		TextView sale_price;
		@ViewInject(R.id.price)
		TextView price;
		@ViewInject(R.id.sale_count)
		TextView sale_count;
		@ViewInject(R.id.free_icon)
		ImageView free_icon;
		@ViewInject(R.id.image)
		ImageView image;
		@ViewInject(R.id.item)
		View item;
	}

}
