/*
 * A pull-to-refresh container: a vertical LinearLayout that inserts a header view at index 0 above
 * a ScrollView child and handles that ScrollView's touches. While the ScrollView is at its top, a
 * downward drag shifts the header's top margin by half the finger distance, and the state moves
 * between pull and release around margin 0. Releasing in the release state runs RefreshingTask,
 * which slides the header to margin 0 and calls onRefresh on a background thread; releasing early,
 * or calling finishRefreshing, runs HideHeaderTask to slide the header back out of view.
 * currentStatus and headerLayoutParams are shared by the touch handling and both tasks.
 */
package com.bridatec.vaneye2.airstation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.utils.CUtil;

/**
 * 下拉刷新控件
 * 
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	public void setHomeFragmentRefreshImage(){
		this.refresh_img.setImageResource(R.drawable.icon_upgrade_home);
	}
	/**
	 * 下拉状态
	 */
	public static final int STATUS_PULL_TO_REFRESH = 0;

	/**
	 * 释放立即刷新状态
	 */
	public static final int STATUS_RELEASE_TO_REFRESH = 1;

	/**
	 * 正在刷新状态
	 */
	public static final int STATUS_REFRESHING = 2;

	/**
	 * 刷新完成或未刷新状态
	 */
	public static final int STATUS_REFRESH_FINISHED = 3;

	/**
	 * 下拉头部回滚的速度
	 */
	public static final int SCROLL_SPEED = -20;

	/**
	 * 下拉刷新的回调接口
	 */
	private PullToRefreshListener mListener;

	/**
	 * 下拉头的View
	 */
	private View header;
	
	private ImageView refresh_img;

	/**
	 * 需要去下拉刷新的ScrollView
	 */
	private ScrollView scrollView;

	/**
	 * 下拉头的布局参数
	 */
	private ViewGroup.MarginLayoutParams headerLayoutParams;

	/**
	 * 下拉头的高度
	 */
	private int hideHeaderHeight;

	/**
	 * 当前处理什么状态，可选值有STATUS_PULL_TO_REFRESH, STATUS_RELEASE_TO_REFRESH,
	 * STATUS_REFRESHING 和 STATUS_REFRESH_FINISHED
	 */
	private int currentStatus = STATUS_REFRESH_FINISHED;

	/**
	 * 记录上一次的状态是什么，避免进行重复操作
	 */
	private int lastStatus = currentStatus;

	/**
	 * 手指按下时的屏幕纵坐标
	 */
	private float yDown;

	/**
	 * 在被判定为滚动之前用户手指可以移动的最大值。
	 */
	private int touchSlop;

	/**
	 * 是否已加载过一次layout，这里onLayout中的初始化只需加载一次
	 */
	private boolean loadOnce;

	/**
	 * 当前是否可以下拉，只有ScrollView滚动到头的时候才允许下拉
	 */
	private boolean ableToPull;

	/**
	 * 下拉刷新控件的构造函数，会在运行时动态添加一个下拉头的布局。
	 * 
	 * @param context
	 * @param attrs
	 */
	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With a null root the header comes back unattached, and it gets its layout params from
		// addView below; the MarginLayoutParams cast in onLayout relies on those params.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null,
				true);
		refresh_img=(ImageView) header.findViewById(R.id.refresh_img);
		// Drags shorter than this many pixels are left to the ScrollView.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		addView(header, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// loadOnce limits this setup to the first layout pass that reports a change.
		if (changed && !loadOnce) {
			// The hidden position is minus the header height. If the header has not been measured
			// yet (height 0), 45dp is used instead.
			hideHeaderHeight = -header.getHeight();
			if (hideHeaderHeight == 0) {
				hideHeaderHeight = - CUtil.dp2px(getContext(), 45.f);
			}
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			// The child after the header must be a ScrollView; any other type makes this cast
			// throw ClassCastException.
			scrollView = (ScrollView) getChildAt(1);
			scrollView.setOnTouchListener(this);
			loadOnce = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setIsAbleToPull(event);
		if (ableToPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yDown = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float yMove = event.getRawY();
				// Positive when the finger has moved down since yDown.
				int distance = (int) (yMove - yDown);
				// 如果手指是上滑状态，并且下拉头是完全隐藏的，就屏蔽下拉事件
				if (distance <= 0
						&& headerLayoutParams.topMargin <= hideHeaderHeight) {
					return false;
				}
				if (distance < touchSlop) {
					return false;
				}
				if (currentStatus == STATUS_REFRESHING) {
					// 正在刷新的时候触摸屏幕，无效

				} else {
					// The state is chosen from the margin set by the previous move, before this
					// move's margin is applied.
					if (headerLayoutParams.topMargin > 0) {
						currentStatus = STATUS_RELEASE_TO_REFRESH;
					} else {
						currentStatus = STATUS_PULL_TO_REFRESH;
					}
					// 通过偏移下拉头的topMargin值，来实现下拉效果
					headerLayoutParams.topMargin = (distance / 2)
							+ hideHeaderHeight;
					header.setLayoutParams(headerLayoutParams);
				}
				break;
			case MotionEvent.ACTION_UP:
				// ACTION_UP clears ableToPull and then falls through into default, which also
				// handles cancel and any other action.
				ableToPull = false;
			default:
				if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
					// 松手时如果是释放立即刷新状态，就去调用正在刷新的任务
					new RefreshingTask().execute();
				} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
					// 松手时如果是下拉状态，就去调用隐藏下拉头的任务
					new HideHeaderTask().execute();
				}
				break;
			}
			// 时刻记得更新下拉头中的信息
			if (currentStatus == STATUS_PULL_TO_REFRESH
					|| currentStatus == STATUS_RELEASE_TO_REFRESH) {
				updateHeaderView();
				// 当前正处于下拉或释放状态，要让ScrollView失去焦点否则ScrollView可能会无法响应下拉操作
				scrollView.setPressed(false);
				scrollView.setFocusable(false);
				scrollView.setFocusableInTouchMode(false);
				lastStatus = currentStatus;
				// 当前正处于下拉或释放状态，通过返回true屏蔽掉ScrollView的滚动事件
				return true;
			}
		}
		return false;
	}

	/**
	 * 给下拉刷新控件注册一个监听器。
	 * 
	 * @param listener
	 *            监听器的实现。
	 * @param id
	 *            未使用。
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		// The id argument is ignored.
		mListener = listener;
	}

	/**
	 * 当所有的刷新逻辑完成后，记录调用一下，否则你的ScrollView将一直处于正在刷新状态。
	 */
	public void finishRefreshing() {
		// HideHeaderTask also sets STATUS_REFRESH_FINISHED in onPostExecute.
		currentStatus = STATUS_REFRESH_FINISHED;
		new HideHeaderTask().execute();
	}
	
	/**
	 * 判断是否允许拉动. 只有在ScrollView完全滚到顶部的时候才允许
	 * @param event
	 */
	private void setIsAbleToPull(MotionEvent event) {
		// yDown is reset only when pulling first becomes allowed, so the distance is measured from
		// where the list reached its top, not from the original touch-down point.
		if (scrollView.getScrollY() == 0) {
			if (!ableToPull) {
				yDown = event.getRawY();
			}
			// 处于刚好到顶部的状态，此时允许下拉
			ableToPull = true;
		} else {
			// Once the list scrolls away from the top, any visible header snaps back to hidden
			// without animation.
			if (headerLayoutParams.topMargin != hideHeaderHeight) {
				// 此时下拉控件马上还原隐藏, 同时设置:不允许下拉
				headerLayoutParams.topMargin = hideHeaderHeight;
				header.setLayoutParams(headerLayoutParams);
			}
			ableToPull = false;
		}
	}

	/**
	 * 更新下拉头中的信息。
	 */
	private void updateHeaderView() {
		// Acts only when the state changed since lastStatus. RefreshingTask's last
		// publishProgress(0) comes after currentStatus becomes STATUS_REFRESHING, so that update
		// reaches rotateFlash.
		if (lastStatus != currentStatus) {
			if (currentStatus == STATUS_PULL_TO_REFRESH) {
				refresh_img.clearAnimation();
			} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				refresh_img.clearAnimation();
			} else if (currentStatus == STATUS_REFRESHING) {
				rotateFlash();
			}
		}
	}

	/***
	 * 休眠指定的毫秒数
	 * @param time
	 */
	private void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 旋转闪烁
	 */
	private void rotateFlash() {
		refresh_img.clearAnimation();
		// One full turn about the icon's centre every 1800 ms, repeated without end; the linear
		// interpolator keeps the speed even.
		RotateAnimation ra =new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);	
			ra.setDuration(1800);
			ra.setRepeatMode(Animation.RESTART) ;
			ra.setRepeatCount(Animation.INFINITE) ;
			LinearInterpolator lir = new LinearInterpolator();
			ra.setInterpolator(lir);
			refresh_img.startAnimation(ra);
	}

	/**
	 * 正在刷新的任务，在此任务中会去回调注册进来的下拉刷新监听器。
	 * 
	 */
	class RefreshingTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Steps the margin down by 20 every 10 ms and clamps at 0. Example: from 50 it
			// publishes 30 and 10, then publishes 0 after the state changes.
			int topMargin = headerLayoutParams.topMargin;
			while (true) {
				topMargin = topMargin + SCROLL_SPEED;
				if (topMargin <= 0) {
					topMargin = 0;
					break;
				}
				publishProgress(topMargin);
				sleep(10);
			}
			currentStatus = STATUS_REFRESHING;
			publishProgress(0);
			if (mListener != null) {
				// onRefresh runs on the AsyncTask worker thread, so any view changes in it must be
				// posted to the UI thread.
				mListener.onRefresh();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			updateHeaderView();
			headerLayoutParams.topMargin = topMargin[0];
			header.setLayoutParams(headerLayoutParams);
		}
	}

	/**
	 * 隐藏下拉头的任务，当未进行下拉刷新或下拉刷新完成后，此任务将会使下拉头重新隐藏。
	 * 
	 */
	class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// headerLayoutParams is null until the first onLayout; finishRefreshing called before
			// that returns 0, and onPostExecute skips the header.
			if (headerLayoutParams != null) {
				int topMargin = headerLayoutParams.topMargin;
				while (true) {
					topMargin = topMargin + SCROLL_SPEED;
					// Example: from margin 0 with hideHeaderHeight -90 it publishes -20, -40, -60
					// and -80, then returns -90, which onPostExecute applies.
					if (topMargin <= hideHeaderHeight) {
						topMargin = hideHeaderHeight;
						break;
					}
					publishProgress(topMargin);
					sleep(10);
				}

				return hideHeaderHeight;
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			headerLayoutParams.topMargin = topMargin[0];
			header.setLayoutParams(headerLayoutParams);
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			if (headerLayoutParams != null) {
				headerLayoutParams.topMargin = topMargin;
				header.setLayoutParams(headerLayoutParams);
			}
			// The state becomes finished even when headerLayoutParams was null.
			currentStatus = STATUS_REFRESH_FINISHED;
		}
	}

	/**
	 * 下拉刷新的监听器，使用下拉刷新的地方应该注册此监听器来获取刷新回调。
	 * 
	 */
	public interface PullToRefreshListener {

		/**
		 * 刷新时会去回调此方法，在方法内编写具体的刷新逻辑。注意此方法是在子线程中调用的，
		 * 你可以不必另开线程来进行耗时操作。
		 */
		void onRefresh();

	}

}
