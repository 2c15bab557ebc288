/*
 * Serves a fixed, caller-built list of page views to a ViewPager; the key object for each page is
 * the view itself.
 */
package com.bridatec.vaneye2.deviceadd.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of tips shown while devices are being added.
 */
public class TipPageAdapter extends PagerAdapter {
	private final List<View> views;

	public TipPageAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = views.get(position);
		// A view can have only one parent, so destroyItem must remove the page before the pager
		// can add it again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
