package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that animates its pages while they scroll. The support library in the build (r7)
 * has no ViewPager.setPageTransformer; this adds it: each scroll hands every page and its place
 * (0 in the middle, -1 one page left, 1 one page right) to the transformer.
 */
public class TransformViewPager extends ViewPager {

	public interface PageTransformer {
		void transformPage(View page, float position);
	}

	private PageTransformer transformer;

	public TransformViewPager(Context context) {
		super(context);
	}

	public TransformViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** reverseDrawingOrder is kept for the call's form; pages are drawn in their own order. */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		this.transformer = transformer;
		transformPages();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		transformPages();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		transformPages();
	}

	private void transformPages() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (transformer == null || width <= 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			float position = (child.getLeft() - getScrollX() - getPaddingLeft()) / (float) width;
			transformer.transformPage(child, position);
		}
	}
}
