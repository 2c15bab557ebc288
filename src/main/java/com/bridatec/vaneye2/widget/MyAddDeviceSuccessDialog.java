/*
 * Shows a full-screen popup over a dimmed background that reports a device was added, with the
 * device name in its text. The constructor builds and shows the popup at once over parentView. The
 * next button closes it and calls listener.finishDialog, while a tap on the popup's layout closes
 * it without calling the listener. mPopupWindow is cleared on every dismissal, and the close
 * methods check it first.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class MyAddDeviceSuccessDialog {
	private TextView name;
	private Context context;
	private onAddSuccessListener listener;
	private PopupWindow mPopupWindow = null;
	private View popupRootView;
	private Button nextBtn;

	public MyAddDeviceSuccessDialog(Context context, View parentView, String name, onAddSuccessListener listener) {
		this.context = context;
		this.listener = listener;
		initDialog(parentView, name);

	}

	/**
	 * Builds the full-screen success popup and shows it at the bottom of parentView.
	 * 
	 * @param parentView
	 * @param deviceName
	 */
	private void initDialog(View parentView, String deviceName) {

		popupRootView = LayoutInflater.from(context).inflate(R.layout.vhost_adddevice_success_dialog, null);
		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears the reference on every dismissal path, so the close methods see null
				// afterwards.
				mPopupWindow = null;
			}
		});

		name = (TextView) popupRootView.findViewById(R.id.name);
		// The device name is appended to a fixed prefix.
		name.setText("成功添加设备" + deviceName);

		nextBtn = (Button) popupRootView.findViewById(R.id.nextBtn);

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopWindowDialog();
				listener.finishDialog();
			}
		});
		
		
		// A tap on the background layout closes the popup silently, without finishDialog.
		popupRootView.findViewById(R.id.popup_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dissDialog();
			}
		});

		mPopupWindow.setContentView(popupRootView);
		mPopupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
		// ARGB colour with alpha 0xa0 = 160 of 255, about 63% opaque black, dims the screen behind
		// the content.
		ColorDrawable dw = new ColorDrawable(0xa0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		// Not focusable, so key events such as back go to the window underneath rather than to the
		// popup.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);
		// With MATCH_PARENT width and height, anchoring at the bottom with zero offsets covers the
		// whole window of parentView.
		mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

	}

	 private void dissDialog() { 
		 if (mPopupWindow != null && mPopupWindow.isShowing()) { 
			 mPopupWindow.dismiss();
			 mPopupWindow = null; 
		 }
	 }
	
	

	/**
	 * Public close used by the next button. It repeats the same null and showing check and then
	 * delegates to dissDialog.
	 */
	public void dismissPopWindowDialog() {
		 if (mPopupWindow != null && mPopupWindow.isShowing()) { 
			 dissDialog();
		 }
	}
	
	/**
	 * finishDialog is called only after the next button closes the popup.
	 */
	public interface onAddSuccessListener {
		public void finishDialog();
	}


}
