// Stand-in for antistatic spinnerwheel (antistatic.spinnerwheel): wheel items from an array (the kankan stand-in's adapter); the wheel draws the texts itself, so the item layout is not used.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends kankan.wheel.widget.adapters.ArrayWheelAdapter<T> {

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, items);
	}

	/**
	 * The real adapter inflates this layout for each item view.
	 */
	public void setItemResource(int itemResourceId) {
	}

	public void setItemTextResource(int itemTextResourceId) {
	}
}
