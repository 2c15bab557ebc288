/*
 * Full-width popup inflated from its own layout; callers set its text with setPopupDetails and
 * then show it, and the confirm button only dismisses it.
 */
package com.bridatec.vaneye2.kaipule.wifisocket.widget;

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
 * Alert shown under the title bar while the Wi-Fi socket reports over-current, over-voltage or
 * over-temperature protection; its confirm button closes it.
 */
public class WifiProtectAlertPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView popup_details;
	private TextView confirm;

	public WifiProtectAlertPopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout's root size is ignored; width and height are
		// set below instead.
		mMenuView = inflater.inflate(R.layout.wifi_protect_alert_window, null);
		popup_details = (TextView) mMenuView.findViewById(R.id.popup_details);
		confirm = (TextView) mMenuView.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key input such as Back while it is shown.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Translucent black backdrop (alpha 0xb0, about 69%).
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public void setPopupDetails(String details) {
		popup_details.setText(details);
	}
}
