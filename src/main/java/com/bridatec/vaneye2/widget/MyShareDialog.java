/*
 * Shows a full-screen share popup with two share targets and a cancel button, all wired in onClick
 * before the window is shown. Tapping a target closes the popup and then calls
 * onToShareListener.sendToShare with WE_CHAT (1) or WE_CHAT_FREINDS (2). Cancel and a tap on
 * popup_layout only close it. The dismiss listener clears mPopupWindow, so later dismiss calls do
 * nothing.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class MyShareDialog {
	private PopupWindow mPopupWindow = null;
	private View popupRootView;
	private Button cancel;
	private Context context;
	private onToShareListener listener;
	private TextView shareToWxSingle;
	private TextView shareToWxFriends;
	/**
	 * Share type codes passed to sendToShare. The listener tells the two targets apart by
	 * comparing against these values.
	 */
	public static int WE_CHAT=1;
	public static int WE_CHAT_FREINDS=2;
	public MyShareDialog(Context context, View v, onToShareListener listener) {
		this.context = context;
		this.listener = listener;
		initAll(v);
	}

	private void initAll(View v) {
		popupRootView = LayoutInflater.from(context).inflate(
				R.layout.share_dialog, null);
		mPopupWindow = new PopupWindow(context);
		mPopupWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mPopupWindow = null;
					}
				});
		shareToWxSingle = (TextView) popupRootView
				.findViewById(R.id.shareToWxSingle);
		shareToWxFriends = (TextView) popupRootView
				.findViewById(R.id.shareToWxFriends);
		cancel = (Button) popupRootView.findViewById(R.id.cancel);
		// Must run after the findViewById calls above, because it sets listeners on cancel and the
		// two share views.
		onClick();
		mPopupWindow.setContentView(popupRootView);
		mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
		mPopupWindow.setHeight(LayoutParams.FILL_PARENT);

		ColorDrawable dw = new ColorDrawable(0xA0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		// Not focusable, so the back key reaches the window underneath rather than this popup.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	private void onClick() {

		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View arg0) {
				dissDialog();
			}

		});
		shareToWxSingle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View arg0) {
				// Closes first so the popup is already gone when the listener starts sharing. The
				// listener is not null-checked, so a null listener throws here.
				dissDialog();
				listener.sendToShare(WE_CHAT);
			}

		});
		shareToWxFriends.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View arg0) {
				dissDialog();
				listener.sendToShare(WE_CHAT_FREINDS);
			}

		});
		popupRootView.findViewById(R.id.popup_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dissDialog();				
			}
		});
	}

	/**
	 * Guarded so a second close after the dismiss listener cleared the field is a no-op.
	 */
	private void dissDialog() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * Lets the owner close the popup from outside, for example when its screen goes away.
	 */
	public void dismissPopWindowDialog() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			dissDialog();
		}
	}

	public interface onToShareListener {
		public void sendToShare(int shareType);
	}
}
