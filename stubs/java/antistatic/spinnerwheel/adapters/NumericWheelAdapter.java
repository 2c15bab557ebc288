// Stand-in for antistatic spinnerwheel (antistatic.spinnerwheel): wheel items min..max, each formatted with a format such as "%d"; the wheel draws the texts itself, so the item layout is not used.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class NumericWheelAdapter implements WheelViewAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	/**
	 * The real adapter uses this layout for each item view.
	 */
	public void setItemResource(int itemResourceId) {
	}

	public void setItemTextResource(int itemTextResourceId) {
	}
}
