/*
 * Shows a two-step guide overlay as a full-screen, focusable popup with the bottom animation style
 * and a fixed ColorDrawable background. The constructor inflates the guide layout and, for the
 * app_KL build only, swaps in four alternative guide texts. It then registers the step views in
 * order and shows the first. Each tap on the root view moves to the next step through the shared
 * flag index. A tap on the last step sets AppConstants.isDisplay to true and dismisses the popup.
 */
package com.bridatec.vaneye2.guide.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.utils.AppConstants;

public class MainPageGuidePopupWindow extends PopupWindow {

	private View mMenuView;
	/**
	 * Step views in display order, where the index equals the flag value that shows them.
	 */
	private View[] views = new View[2];
	/**
	 * Index of the visible step, starting at 0 and capped at 1 by the click handler.
	 */
	private int flag = 0;
	private ImageView image0, image1, image2, image3;
	private LinearLayout view4;
	public MainPageGuidePopupWindow(Activity context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.main_page_guide_popup, null);
		
		// Other app names keep the default texts from the layout.
		if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {			
			TextView guide_text0 = (TextView) mMenuView.findViewById(R.id.guide_text0);
			TextView guide_text1 = (TextView) mMenuView.findViewById(R.id.guide_text1);
			TextView guide_text2 = (TextView) mMenuView.findViewById(R.id.guide_text2);
			TextView guide_text3 = (TextView) mMenuView.findViewById(R.id.guide_text3);
			
			guide_text0.setText(context.getResources().getString(R.string.push_setting_guide_text0_kl));
			guide_text1.setText(context.getResources().getString(R.string.push_setting_guide_text1_kl));
			guide_text2.setText(context.getResources().getString(R.string.push_setting_guide_text2_kl));
			guide_text3.setText(context.getResources().getString(R.string.push_setting_guide_text3_kl));
		}
		
		image3 = (ImageView) mMenuView.findViewById(R.id.image3);
		
		view4 = (LinearLayout) mMenuView.findViewById(R.id.view4);
		
		// This order decides the sequence: image3 is step 0 and view4 is step 1.
		views[0] = image3;
		views[1] = view4;
		
		display_view();
	
		mMenuView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Trace: first tap moves flag from 0 to 1 and shows view4; second tap fails the
				// test, so the guide is marked as shown and closes.
				if (flag<1) {
					flag ++;
					display_view();
				} else {
					AppConstants.isDisplay = true;
					MainPageGuidePopupWindow.this.dismiss();
				}
				System.out.println("flag ------- >  " + flag);
			}
		});
		
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(-1342177280);
		setBackgroundDrawable(dw);
	}	

	
	/**
	 * Makes only views[flag] visible and hides the rest with INVISIBLE, so they keep their layout
	 * space.
	 */
	private void display_view() {
		for (int i=0; i<views.length; i++) {
			if (i == flag) {
				views[i].setVisibility(View.VISIBLE);
			} else {
				views[i].setVisibility(View.INVISIBLE);
			}
		}
	}
}
