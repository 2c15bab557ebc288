// Stand-in for the kankan wheel widget (kankan.wheel.widget): the items a WheelView shows, as texts.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
