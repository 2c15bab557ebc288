// Stand-in for antistatic spinnerwheel (antistatic.spinnerwheel): a vertical wheel of texts, built on the kankan WheelView stand-in; usable from layouts as it is.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

import kankan.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class AbstractWheel extends WheelView {
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public AbstractWheel(Context context) {
		super(context);
	}

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The wheel moves at once; animated is taken for the caller's form. */
	public void setCurrentItem(int index, boolean animated) {
		// The real spinnerwheel scrolls to the item with an animation when animated is true.
		setCurrentItem(index);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onScrollingStarted() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	@Override
	protected void onScrollingFinished() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}
}
