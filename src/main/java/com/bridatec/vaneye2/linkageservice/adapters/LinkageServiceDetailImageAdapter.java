/*
 * Lists the detail images of a linkage service, each stretched to screen width with a height
 * scaled from the image's stated width*height, and loaded through the image loader with a
 * first-display listener. Each row's original layout params are saved when the row is created and
 * restored on every bind. As a result, a recycled row never keeps the size computed for a previous
 * image.
 */
package com.bridatec.vaneye2.linkageservice.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bridatec.usersdk.domain.linkage.LinkageServiceImage;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.util.AnimateFirstDisplayListener;

import java.util.List;

public class LinkageServiceDetailImageAdapter extends BaseAdapter {

	private Context context;
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	private List<LinkageServiceImage> linkageServiceImages;

	public LinkageServiceDetailImageAdapter(Context context, List<LinkageServiceImage> linkageServiceImages) {
		this.context = context;
		this.linkageServiceImages = linkageServiceImages;
		mInflater = LayoutInflater.from(context);
		// Sets a placeholder for loading, an empty URI and failure, plus memory and disk caching
		// and full ARGB_8888 bitmaps. The corner radius is 0, so images keep square corners.
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_default_icon2)
				.showImageForEmptyUri(R.drawable.common_default_icon2)// Empty URI
				.showImageOnFail(R.drawable.common_default_icon2).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	public int getCount() {

		return linkageServiceImages.size();
	}

	public Object getItem(int position) {
		return linkageServiceImages.get(position);
	}

	public long getItemId(final int position) {
		return position;
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.linkage_service_detail_image_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			// Captured once from the freshly inflated layout, before any resizing, to serve as the
			// reset point for every later bind.
			holder.defaultParams = holder.image.getLayoutParams();
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		LinkageServiceImage detailPic = linkageServiceImages.get(position);
		// Reset before resizing, so an empty pixel string or one without '*' falls back to the
		// layout's own size rather than a recycled row's.
		holder.image.setLayoutParams(holder.defaultParams);
		if (!detailPic.getPixel().equals(""))
		{
			String[] params = detailPic.getPixel().split("\\*");
			if (params.length > 1) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				int w_screen = dm.widthPixels;
				// Height = stated height * screen width / stated width; "600*300" on a 1080-pixel
				// screen gives 300*1080/600 = 540.
				int y = (Integer.parseInt(params[1]) * w_screen) / Integer.parseInt(params[0]);

				LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(w_screen, y);

				holder.image.setLayoutParams(params_);
			}
		}
		ImageLoader.getInstance().displayImage(detailPic.getUrl(), holder.image, this.options, animateFirstListener);
		return convertView;
	}

	DisplayImageOptions options;

	public class ViewHolder {
		@ViewInject(R.id.image)
		ImageView image;
		@ViewInject(R.id.item)
		View item;
		ViewGroup.LayoutParams defaultParams;
	}
}
