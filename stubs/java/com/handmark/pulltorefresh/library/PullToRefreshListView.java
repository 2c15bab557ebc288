// Stand-in for handmark pulltorefresh (com.handmark.pulltorefresh.library): a ListView that refreshes when pulled; its loading header is the list's first row (position 0).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	/** The header and footer are rows of the list, each in a frame that is empty when idle. */
	@Override
	protected void addLoadingViews(View header, View footer) {
		FrameLayout top = new FrameLayout(getContext());
		top.addView(header);
		FrameLayout bottom = new FrameLayout(getContext());
		bottom.addView(footer);
		getRefreshableView().addHeaderView(top, null, false);
		getRefreshableView().addFooterView(bottom, null, false);
	}
}
