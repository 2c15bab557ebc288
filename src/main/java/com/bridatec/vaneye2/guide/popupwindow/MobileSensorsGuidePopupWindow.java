/*
 * Shows the mobile-sensors guide layout as a full-screen, focusable popup with the bottom
 * animation style and a fixed ColorDrawable background. It has one step: a tap on the inflated
 * root view dismisses it, and nothing is recorded.
 */
package com.bridatec.vaneye2.guide.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bridatec.vaneye2.R;

public class MobileSensorsGuidePopupWindow extends PopupWindow {

	private View mMenuView;
	
	public MobileSensorsGuidePopupWindow(Activity context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.mobile_sensors_guide_popup, null);
		mMenuView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				MobileSensorsGuidePopupWindow.this.dismiss();
			}
		});
		
		// MATCH_PARENT in both directions makes the layout cover the window, so taps anywhere
		// reach the closing listener.
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(-1342177280);
		setBackgroundDrawable(dw);
	}	
}
