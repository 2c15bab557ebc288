// Stand-in for antistatic spinnerwheel (antistatic.spinnerwheel): told when a drag of an AbstractWheel starts and ends.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(AbstractWheel wheel);

	void onScrollingFinished(AbstractWheel wheel);
}
