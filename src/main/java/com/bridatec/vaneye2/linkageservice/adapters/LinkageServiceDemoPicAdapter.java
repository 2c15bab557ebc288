/*
 * Supplies one full-width demo image per row. Each ImageView is sized so its height follows the
 * image's aspect ratio, then the caller-supplied display options load the picture. Rows are
 * recycled through a ViewHolder tag whenever convertView is non-null.
 */
package com.bridatec.vaneye2.linkageservice.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridatec.usersdk.domain.linkage.LinkageServiceImage;
import com.bridatec.vaneye2.R;

import java.util.List;

public class LinkageServiceDemoPicAdapter extends BaseAdapter {
	private Context context;
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	private List<LinkageServiceImage> demoPic;
	private DisplayImageOptions options;

	public LinkageServiceDemoPicAdapter(Context context, List<LinkageServiceImage> demoPic, DisplayImageOptions options) {
		this.context = context;
		this.demoPic = demoPic;
		this.options = options;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {

		return demoPic.size();
	}

	public Object getItem(int position) {
		return demoPic.get(position);
	}

	public long getItemId(final int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.linkage_service_demo_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		LinkageServiceImage lsi = demoPic.get(position);
		// getPixel must be non-null here; an empty string selects the fixed-ratio fallback below.
		if (!lsi.getPixel().equals(""))
		{
			// The pixel string is read as width*height. For "720*1280" on a 1080-pixel-wide screen
			// the height becomes 1280*1080/720 = 1920, with integer division truncating once at
			// the end.
			String[] params = lsi.getPixel().split("\\*");
			// A nonempty string without '*' leaves the view's current layout params as they are.
			if (params.length > 1) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				int w_screen = dm.widthPixels;
				int y = (Integer.parseInt(params[1]) * w_screen) / Integer.parseInt(params[0]);

				RelativeLayout.LayoutParams params_ = new RelativeLayout.LayoutParams(w_screen, y);

				holder.my_service_demo_img.setLayoutParams(params_);
			}
		}
		else{
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int w_screen = dm.widthPixels;
			// Fallback ratio: a 1080-pixel screen gives (1080*2652)/720.0 = 3978 pixels high,
			// truncated to int.
			int y = (int) ((w_screen * 2652) / 720.0F);

			RelativeLayout.LayoutParams params_ = new RelativeLayout.LayoutParams(w_screen, y);

			holder.my_service_demo_img.setLayoutParams(params_);
		}
		ImageLoader.getInstance().displayImage(lsi.getUrl(), holder.my_service_demo_img, this.options);
		return convertView;
	}

	public class ViewHolder {
		@ViewInject(R.id.my_service_demo_img)
		ImageView my_service_demo_img;
	}
}
