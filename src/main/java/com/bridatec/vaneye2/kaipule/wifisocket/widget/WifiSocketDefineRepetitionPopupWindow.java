/*
 * Reuses the air cleaner's weekday popup and swaps in the socket's list adapter, built from the
 * parent's weekNames(), the callback and the set of days already chosen.
 */
package com.bridatec.vaneye2.kaipule.wifisocket.widget;

import android.app.Activity;
import android.view.View;

import com.bridatec.vaneye2.aircleaner.widget.AirCleanerDefineRepetitionPopupWindow;
import com.bridatec.vaneye2.kaipule.wifisocket.adapters.ACSelectDefineRepetitionAdapter;

import java.util.Set;

/**
 * The socket's weekday popup, with the socket's weekday list adapter.
 */
public class WifiSocketDefineRepetitionPopupWindow extends AirCleanerDefineRepetitionPopupWindow {

	public WifiSocketDefineRepetitionPopupWindow(Activity context, View.OnClickListener itemsOnClick,
			ACSelectDefineRepetitionAdapter.ALSelectDRCallBack callBack, Set<Integer> weeks) {
		super(context, itemsOnClick);
		// Set after the parent constructor has built the window.
		setAdapter(new ACSelectDefineRepetitionAdapter(context, weekNames(), callBack, weeks));
	}
}
