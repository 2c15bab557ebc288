// Stand-in for handmark pulltorefresh (com.handmark.pulltorefresh.library): a view that wraps a scrolling view and refreshes when it is pulled past its start or end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The texts and label view of the header (start) or the footer (end). */
	protected static class LoadingLayout implements ILoadingLayout {
		final TextView label;
		/**
		 * These are fixed English defaults, whereas the real library loads its labels from its own
		 * string resources.
		 */
		CharSequence pull = "Pull to refresh";
		CharSequence release = "Release to refresh";
		CharSequence refreshing = "Loading...";

		LoadingLayout(Context context) {
			label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			label.setPadding(0, pad, 0, pad);
			label.setVisibility(View.GONE);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			pull = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			refreshing = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			release = releaseLabel;
		}

		void show(CharSequence text) {
			label.setText(text);
			label.setVisibility(View.VISIBLE);
		}

		void hide() {
			label.setVisibility(View.GONE);
		}
	}

	private final T refreshableView;
	protected final LoadingLayout startLayout;
	protected final LoadingLayout endLayout;
	private final int touchSlop;
	private final float threshold;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private boolean refreshing;
	private float downY;
	/** 1 while pulling from the start, -1 from the end, 0 otherwise. */
	private int pulling;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A fixed 60dp of finger travel decides between pull and release here, whereas the real
		// library divides the pull by a friction factor and compares it with the header's height.
		threshold = 60 * context.getResources().getDisplayMetrics().density;
		startLayout = new LoadingLayout(context);
		endLayout = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		// The inner view is built from the same attributes; it must not also take the outer id.
		refreshableView.setId(View.NO_ID);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addLoadingViews(startLayout.label, endLayout.label);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its first row at the top. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its last row at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	/** Puts the header above and the footer below the refreshable view. */
	protected void addLoadingViews(View header, View footer) {
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		if (!refreshing) {
			reset();
		}
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/** The labels of the header (start), the footer (end) or both. */
	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) startLayout.setPullLabel(label);
				if (includeEnd) endLayout.setPullLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) startLayout.setRefreshingLabel(label);
				if (includeEnd) endLayout.setRefreshingLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) startLayout.setReleaseLabel(label);
				if (includeEnd) endLayout.setReleaseLabel(label);
			}
		};
	}

	/** Starts a refresh from the start, as a pull down does, and tells the listener. */
	public void setRefreshing() {
		startRefresh(true);
	}

	/** Ends the refresh: the header and footer go away. */
	public void onSetCompleteText() {
		refreshing = false;
		reset();
	}

	private void startRefresh(boolean fromStart) {
		refreshing = true;
		pulling = 0;
		if (fromStart) {
			startLayout.show(startLayout.refreshing);
		} else {
			endLayout.show(endLayout.refreshing);
		}
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * The header and footer vanish at once, whereas the real library scrolls them back out of
	 * sight with an animation.
	 */
	private void reset() {
		pulling = 0;
		startLayout.hide();
		endLayout.hide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing || mode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (dy > touchSlop && mode.showsStart() && isReadyForPullStart()) {
				pulling = 1;
			} else if (dy < -touchSlop && mode.showsEnd() && isReadyForPullEnd()) {
				pulling = -1;
			}
			return pulling != 0;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing || mode == Mode.DISABLED) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Nothing inside took the touch (an empty list): follow it here.
			onInterceptTouchEvent(ev);
			return true;
		}
		if (pulling == 0) {
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
				onInterceptTouchEvent(ev);
			}
			if (pulling == 0) {
				return true;
			}
		}
		float distance = (ev.getY() - downY) * pulling;
		LoadingLayout layout = pulling > 0 ? startLayout : endLayout;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			layout.show(distance > threshold ? layout.release : layout.pull);
			return true;
		case MotionEvent.ACTION_UP:
			if (distance > threshold) {
				startRefresh(pulling > 0);
			} else {
				reset();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			reset();
			return true;
		default:
			return true;
		}
	}
}
