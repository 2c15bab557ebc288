/*
 * Shows a list of pictures stacked in one frame, only one of them visible at a time, and steps to
 * the next every three seconds. startup rebuilds one full-size ImageView per picture, loads each
 * through the shared ImageLoader, shows the first and posts the next runnable. That runnable
 * advances current modulo the slide count and reposts itself. current and slides are the state the
 * two share; the loop runs only while more than one picture is shown, and it stops on detach.
 */
package com.bridatec.vaneye2.linkageservice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bridatec.usersdk.domain.linkage.LinkageServiceImage;
import com.bridatec.vaneye2.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Slide show of a good's pictures: one picture at a time, the next one every few seconds.
 */
public class Carousel extends FrameLayout {

	/**
	 * Milliseconds between two slides.
	 */
	private static final long INTERVAL = 3000;
	private final List<ImageView> slides = new ArrayList<ImageView>();
	private int current = 0;
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.common_default_icon1)
			.showImageForEmptyUri(R.drawable.common_default_icon1)
			.showImageOnFail(R.drawable.common_default_icon1)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Wraps past the last slide to index 0; e.g. with 3 slides, current 2 gives (2+1)%3 = 0. It
	 * reposts itself, so it keeps running until it is removed.
	 */
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			show((current + 1) % slides.size());
			postDelayed(this, INTERVAL);
		}
	};

	public Carousel(Context context) {
		super(context);
	}

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the given pictures from the first one on, replacing any earlier ones. */
	public void startup(List<LinkageServiceImage> pics) {
		// Cancels any loop still pending from an earlier call before the views and the list it
		// indexes are replaced.
		removeCallbacks(next);
		removeAllViews();
		slides.clear();
		current = 0;
		// With no pictures the old slides are already gone, the default icon becomes the
		// background and no loop is posted.
		if (pics == null || pics.isEmpty()) {
			setBackgroundResource(R.drawable.common_default_icon1);
			return;
		}
		for (LinkageServiceImage pic : pics) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(pic.getUrl(), image, options);
			slides.add(image);
		}
		show(0);
		// A single picture is shown without posting the loop.
		if (slides.size() > 1) {
			postDelayed(next, INTERVAL);
		}
	}

	/**
	 * Hides every slide but index with GONE and records index as current, so next continues from
	 * here.
	 */
	private void show(int index) {
		current = index;
		for (int i = 0; i < slides.size(); i++) {
			slides.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so it does not keep reposting itself to a detached view.
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
