/*
 * Adds nothing to ExpandableSwipeListView; it only passes the layout-inflation constructor
 * through.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MySwipeExpandableListView extends ExpandableSwipeListView{

	public MySwipeExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
