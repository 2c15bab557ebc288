/*
 * An ArrayAdapter that shows each choice string of a data point as one row, using the platform
 * single-line list item layout.
 */
package com.bridatec.vaneye2.activity.common;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The choices of a data point in the control dialog, one row each.
 */
public class DialogFactorAdapter extends ArrayAdapter<String> {

	public DialogFactorAdapter(Context context, List<String> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
