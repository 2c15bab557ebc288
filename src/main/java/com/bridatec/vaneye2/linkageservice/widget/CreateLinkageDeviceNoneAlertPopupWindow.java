/*
 * Inflates the alert layout into a popup that covers the screen over a translucent dark
 * background. The cancel and confirm views share one listener that only dismisses, so the two
 * buttons behave the same. The popup slides in with the AnimBottom style; the caller shows it.
 */
package com.bridatec.vaneye2.linkageservice.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

/**
 * Tells the user that no device of the home fits the service's linkage; either button closes it.
 */
public class CreateLinkageDeviceNoneAlertPopupWindow extends PopupWindow {

	public CreateLinkageDeviceNoneAlertPopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.linkage_service_create_device_none_alert, null);
		TextView cancel = (TextView) mMenuView.findViewById(R.id.cancel);
		TextView confirm = (TextView) mMenuView.findViewById(R.id.confirm);
		// One listener for both buttons, so neither does anything besides closing the popup.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		cancel.setOnClickListener(close);
		confirm.setOnClickListener(close);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Focusable, so the back key goes to the popup while it is shown.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
