/*
 * Wraps a ViewPager and a row of indicator dots in one layout, inflated from a resource given to
 * the constructor. The caller passes a list of ready-made page views through updateViews or
 * notifyDataSetChanged. The inner adapter adds and removes those views as the pager asks, and
 * setDots rebuilds one dot per page. Page selection moves the enabled dot and notifies
 * onPageChangedListener. Scrolling reports pixel offset changes with a direction, and page
 * creation and removal are forwarded to OnPageCreateDestroyListener.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridatec.vaneye2.R;

import java.util.ArrayList;
import java.util.List;

public class MyViewPager extends RelativeLayout {
	public onPageChangedListener listener;
	public OnScrollXChangedListener scrollXChangedListener;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private LinearLayout linear;
	private List<View> views;
	private List<ImageView> dots;
	private OnPageCreateDestroyListener pageCreateDestroyListener;

	/**
	 * current is the last pixel offset seen by onPageScrolled; it starts at -1 so the first
	 * callback is always reported. index is the position of the enabled dot.
	 */
	private int current = -1;
	private int index;
	/**
	 * The layout must contain views with ids viewpager and dot.
	 */
	private int res = R.layout.view_pager;
	private ViewPagerAdapter adapter;

	/**
	 * This constructor does not inflate or wire anything; only the (Context, int) constructor
	 * calls init.
	 */
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context, int res) {
		this(context, null);
		this.res = res;
		init(context);
	}

	/**
	 * Ignores a missing dot list, an out-of-range position or the already current one. Otherwise,
	 * going from index 0 to 2 enables dot 2, disables dot 0 and sets index to 2.
	 */
	private void setCurDot(int positon) {
		if (dots == null || positon < 0 || positon > dots.size() - 1
				|| index == positon) {
			return;
		}
		dots.get(positon).setEnabled(true);
		dots.get(index).setEnabled(false);
		index = positon;
	}

	private void init(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(res, this);
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		linear = (LinearLayout) findViewById(R.id.dot);
		adapter = new ViewPagerAdapter();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (listener != null) {
					listener.onPageChanged(position);
				}
				setCurDot(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg2 is the page offset in pixels. Offsets 0, 40, 40, 25 report (0, false), (40,
				// false) and (25, true); the repeated 40 is skipped.
				if (scrollXChangedListener != null && current != arg2) {
					if (arg2 > current) {
						scrollXChangedListener.OnScrollXChanged(arg2, false);
					} else {
						scrollXChangedListener.OnScrollXChanged(arg2, true);
					}
				}
				current = arg2;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Dots are rebuilt from scratch. The enabled state marks the current page, so all start
	 * disabled and only the dot at index is enabled. With one page or none the row is hidden but
	 * keeps its space.
	 */
	private void setDots(int size) {
		linear.removeAllViews();
		if (size > 1) {
			linear.setVisibility(View.VISIBLE);
			dots = new ArrayList<ImageView>();
			ImageView dot;
			for (int i = 0; i < size; i++) {
				dot = (ImageView) inflater.inflate(R.layout.dot, null)
						.findViewById(R.id.dot);
				linear.addView(dot);
				dots.add(dot);
				dot.setEnabled(false);
				dot.setTag(i);
			}
			// This keeps index in range when the list shrinks, for example index 3 with 3 dots
			// becomes 2.
			if (index >= dots.size())
				index = dots.size() - 1;
			dots.get(index).setEnabled(true);
		} else {
			linear.setVisibility(View.INVISIBLE);
		}
		// Returns the pager to the remembered index after the rebuild.
		viewPager.setCurrentItem(index);
	}

	// ViewPage数据填充
	public void updateViews(List<View> views) {
		this.views = views;
		// Setting the adapter again makes the pager drop its current pages and request them anew.
		// notifyDataSetChanged below only notifies, and with the default getItemPosition, pages
		// that are already shown stay as they are.
		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		setDots(views.size());

	}
	
	// ViewPage数据填充
	public void notifyDataSetChanged(List<View> views) {
		this.views = views;
		adapter.notifyDataSetChanged();
		setDots(views.size());
	}

	// 回收组件
	public void clear() {
		// Removes page views from the pager directly, so destroyItem and onPageDestroy are not
		// called for them.
		viewPager.removeAllViews();
	}
		
	public int getCurrViewIndex() {
		return viewPager.getCurrentItem();
	}
	
	public void setOnPageCreateDestroyListener(OnPageCreateDestroyListener listener){
		this.pageCreateDestroyListener = listener;
	}
	
	public void setOnPageChangedListener(onPageChangedListener listener) {
		this.listener = listener;
	}

	private class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity works because instantiateItem returns the page view itself as the key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// After a data change, position can be at or past the new list size, so the listener
			// is skipped for positions that no longer exist.
			if (views.size() > position) {
				System.out.println("remove view index == " + position);
				if(pageCreateDestroyListener!=null)
				pageCreateDestroyListener.onPageDestroy(position);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A page is added only for a position inside the list. It is inserted at child index
			// 0, and the modulo keeps the lookup inside the list.
			if (position < views.size()) {
				((ViewPager) container).addView(
						views.get(position % views.size()), 0);
				System.out.println("add view index == " + position);
				if(pageCreateDestroyListener!=null)
					pageCreateDestroyListener.onPageCreate(position);
			}
			return views.get(position % views.size());
		}
	}

	public interface onPageChangedListener {
		public void onPageChanged(int pageIndex);
	}
	public interface OnScrollXChangedListener {
		/**
		 * scrollX is the pixel offset within the current page, and isLeft is true when it
		 * decreased since the previous report.
		 */
		public void OnScrollXChanged(int scrollX, boolean isLeft);
	}
	public interface OnPageCreateDestroyListener {
		public void onPageCreate(int pageIndex);
		public void onPageDestroy(int pageIndex);
	}
}
