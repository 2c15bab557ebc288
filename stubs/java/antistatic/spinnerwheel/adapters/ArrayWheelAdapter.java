// Stand-in for antistatic spinnerwheel (antistatic.spinnerwheel): wheel items from an array (the kankan stand-in's adapter); the item layout is kept but the wheel draws the texts itself.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends kankan.wheel.widget.adapters.ArrayWheelAdapter<T> {
	private int itemResource;
	private int itemTextResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, items);
	}

	public void setItemResource(int itemResourceId) {
		itemResource = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		itemTextResource = itemTextResourceId;
	}
}
