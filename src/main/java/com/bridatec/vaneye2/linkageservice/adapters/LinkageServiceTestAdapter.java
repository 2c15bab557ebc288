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

import java.util.List;

public class LinkageServiceTestAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Must be an Activity, because the row click casts it to Activity to start the detail screen;
	 * any other Context throws ClassCastException there.
	 */
	private Context context;

	private List<LinkageService> list_goods;

	ViewHolder holder = null;

	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public LinkageServiceTestAdapter(Context context,
			List<LinkageService> list_goods) {

		this.context = context;
		this.list_goods = list_goods;

		mInflater = LayoutInflater.from(context);

		// Same image options for every row: the default icon while loading, for an empty URI and
		// on failure, memory and disk caching, and corners rounded with a radius of 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.common_default_icon2)
				.showImageForEmptyUri(R.drawable.common_default_icon2)
				.showImageOnFail(R.drawable.common_default_icon2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	public int getCount() {
		return list_goods.size();
	}

	public Object getItem(int position) {
		return list_goods.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it carries a tag; a view without one is replaced by
		// a freshly inflated row.
		if (convertView != null && (ViewHolder) convertView.getTag() != null) {

			holder = (ViewHolder) convertView.getTag();

		} else {
			convertView = mInflater.inflate(R.layout.linkage_service_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}

		final LinkageService ls = list_goods.get(position);

		holder.name.setText(ls.getName());

		// Both prices are parsed with Double.valueOf, so a null or non-numeric price throws; each
		// is formatted with "#0.00" after its text label.
		holder.sale_price.setText("现价:"+LinkageServiceUtil.get_format_figure("#0.00", Double.valueOf(ls.getCurrentPrice())));
		
		holder.price.setText("原价:"+LinkageServiceUtil.get_format_figure("#0.00", Double.valueOf(ls.getOriginalPrice())));
		
		// Strike-through is applied on every bind; this view only ever holds the original price.
		holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.sale_count.setText("已售:"+ls.getSales());
		

		ImageLoader.getInstance().displayImage(ls.getSmallPic().getUrl(),
				holder.image, options, animateFirstListener);

		// Only the string "0" shows the badge, and any other value, null included, hides it;
		// INVISIBLE keeps the badge's space so the row layout does not shift.
		if ("0".equals(ls.getIsFree())) {
			holder.free_icon.setVisibility(View.VISIBLE);
		} else {

			holder.free_icon.setVisibility(View.INVISIBLE);
		}

		// The listener looks up list_goods at click time, so it sends whichever product sits at
		// this position when the row is tapped.
		holder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,
						LinkageServiceDetailActivity.class);

				// The keys "good_id" and "isBonus" carry the product id and bonus flag; the detail
				// screen must read the same keys.
				intent.putExtra("good_id", list_goods.get(position).getId());
				intent.putExtra("isBonus", list_goods.get(position).getIsBonus());
				
				((Activity) context).startActivity(intent);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		@ViewInject(R.id.item)
		View item;
		@ViewInject(R.id.image)
		ImageView image;
		@ViewInject(R.id.sale_price)
		TextView sale_price;
		@ViewInject(R.id.price)
		TextView price;
		@ViewInject(R.id.sale_count)
		TextView sale_count;
		@ViewInject(R.id.free_icon)
		ImageView free_icon;
		@ViewInject(R.id.name)
		TextView name;
	}
}
