/*
 * A LinearLayout that sets vertical orientation when built from XML attributes; the context-only
 * constructor leaves the default LinearLayout orientation.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MyItemView extends LinearLayout implements View.OnClickListener {

	public MyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(VERTICAL);
	}

	public MyItemView(Context context)
	{
		super(context,null);
	}

	@Override
	public void onClick(View v) 
	{	
	}
}
