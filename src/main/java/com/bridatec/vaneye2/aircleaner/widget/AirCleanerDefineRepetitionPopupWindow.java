/*
 * Builds the bottom popup for picking weekdays and fills its list with the seven weekday names.
 * The public constructor first runs the protected one, which inflates the layout, wires dr_cancel
 * and dr_confirm, and applies the shared window setup. Only after that does it set the adapter,
 * because setAdapter looks up dr_listview in the inflated view. The protected constructor and
 * setAdapter let a subclass supply its own adapter in the same order.
 */
package com.bridatec.vaneye2.aircleaner.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.aircleaner.adapters.ACSelectDefineRepetitionAdapter;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Bottom popup listing the weekdays, Monday first, each with a check box; dr_cancel and
 * dr_confirm report to the caller's click listener.
 */
public class AirCleanerDefineRepetitionPopupWindow extends PopupWindow {

	protected View mMenuView;

	public AirCleanerDefineRepetitionPopupWindow(Activity context, View.OnClickListener itemsOnClick,
			ACSelectDefineRepetitionAdapter.ALSelectDRCallBack callBack, Set<Integer> weeks) {
		this(context, itemsOnClick);
		// The caller's set of chosen weekdays and its callback go straight to the adapter,
		// together with the names from weekNames.
		setAdapter(new ACSelectDefineRepetitionAdapter(context, weekNames(), callBack, weeks));
	}

	protected AirCleanerDefineRepetitionPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.air_cleaner_define_repetition, null);
		mMenuView.findViewById(R.id.dr_cancel).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.dr_confirm).setOnClickListener(itemsOnClick);
		// The shared setup makes the popup full screen and dimmed, and closes it on a tap above
		// pop_layout.
		AirCleanerRepetitionPopupWindow.initWindow(this, mMenuView);
	}

	protected void setAdapter(ListAdapter adapter) {
		((ListView) mMenuView.findViewById(R.id.dr_listview)).setAdapter(adapter);
	}

	/** 周一 .. 周六, then 周日, the order the adapters turn back into weekday values. */
	protected static List<String> weekNames() {
		List<String> names = new ArrayList<String>();
		// Values 2 to 7 give the first six names. Value 1 is added last, so the list has seven
		// entries and ends on Sunday.
		for (int i = 2; i <= 7; i++) {
			names.add(ConstructTimeConditionUtil.getWeekName(i));
		}
		names.add(ConstructTimeConditionUtil.getWeekName(1));
		return names;
	}
}
