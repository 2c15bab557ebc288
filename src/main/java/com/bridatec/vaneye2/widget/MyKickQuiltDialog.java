/*
 * Shows a full-screen notice built from the vhost_add_dialog layout, with the add-host views
 * hidden and the kick layouts shown. The constructor shows it at once. disnoticeBtn closes it and
 * stores a false hint flag for epId in DefaultSP. okBtn, popup_layout and rootView only close it.
 * After the dismiss listener runs, mPopupWindow is null and dismissPopWindowDialog does nothing.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.sp.DefaultSP;

public class MyKickQuiltDialog {
	private PopupWindow mPopupWindow = null;
	private View popupRootView;
	private Context context;
	/**
	 * Key under which the hint flag is saved when the user picks disnoticeBtn.
	 */
	private String epId;

	public MyKickQuiltDialog(Context context, View v, String epId) {
		this.context = context;
		this.epId = epId;
		initDialog(v);
	}

	private void initDialog(View v) {
		popupRootView = LayoutInflater.from(context).inflate(
				R.layout.vhost_add_dialog, null);
		mPopupWindow = new PopupWindow(context);
		mPopupWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mPopupWindow = null;
					}
				});
		//start: layout set
		popupRootView.findViewById(R.id.wifiLevelNone).setVisibility(View.GONE);
		// The layout is shared with the add-host dialog, so the add-host views must be hidden and
		// the kick views made visible for the notice to show correctly.
		popupRootView.findViewById(R.id.text1).setVisibility(View.GONE);
		popupRootView.findViewById(R.id.text2).setVisibility(View.GONE);
		popupRootView.findViewById(R.id.nextBtn).setVisibility(View.GONE);
		popupRootView.findViewById(R.id.kickLayout).setVisibility(View.VISIBLE);
		popupRootView.findViewById(R.id.kickTextLayout).setVisibility(View.VISIBLE);
		//end: layout set
		popupRootView.findViewById(R.id.popup_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dissDialog();
					}

				});
		// Taps on either rootView or popup_layout close the notice, so a tap anywhere on those
		// areas dismisses it.
		popupRootView.findViewById(R.id.rootView).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dissDialog();
					}

				});
		popupRootView.findViewById(R.id.disnoticeBtn).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View arg0) {
				dissDialog();	
				// Only this button writes the flag, so okBtn or a background tap leaves the stored
				// hint unchanged.
				DefaultSP.getInstance(context).putKickQuiltHint(epId, false);
			}
			
		});
		
		popupRootView.findViewById(R.id.okBtn).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View arg0) {
				dissDialog();				
			}
			
		});
		mPopupWindow.setContentView(popupRootView);
		mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
		mPopupWindow.setHeight(LayoutParams.FILL_PARENT);

		ColorDrawable dw = new ColorDrawable(0xA0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		// Not focusable, so key events such as back go to the window underneath instead of this
		// popup.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Guarded so repeated taps, or calls after the dismiss listener cleared the field, do nothing.
	 */
	private void dissDialog() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	public void dismissPopWindowDialog() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			dissDialog();
		}
	}
}
