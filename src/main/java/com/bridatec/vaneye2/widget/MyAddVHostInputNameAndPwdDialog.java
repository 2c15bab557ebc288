/*
 * Shows a full-screen popup that lets the user edit a name and a password, filled in from gwName
 * and gwPwd, and passes both edit fields to an onAddGwListener when the next button is tapped. The
 * constructor inflates the layout, wires the buttons and shows the window right away, so no
 * separate show call exists. Tapping next never closes the popup. Cancel, a tap on popup_layout,
 * or a call to dismissPopWindowDialog closes it. Once closed, mPopupWindow is null and later
 * dismiss calls do nothing.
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
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class MyAddVHostInputNameAndPwdDialog {
	private PopupWindow mPopupWindow = null;
	private View popupRootView;
	private Button nextBtn;
	private Button cancel;
	private TextView vhostName;
	private EditText name;
	private EditText pwd;
	private Context context;
	/**
	 * Called on every tap of next with the live EditText views, so it reads whatever text is
	 * current at that moment.
	 */
	private onAddGwListener listener;

	public MyAddVHostInputNameAndPwdDialog(Context context, View v,
			String gwName, String gwPwd, onAddGwListener listener) {
		this.context = context;
		this.listener = listener;
		initDialog(v, gwName, gwPwd);
	}

	private void initDialog(View v, String gwName, String gwPwd) {
		popupRootView = LayoutInflater.from(context).inflate(
				R.layout.vhost_input_pwd_dialog, null);
		mPopupWindow = new PopupWindow(context);
		mPopupWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Clearing the reference here covers every way the window can close, so
						// dissDialog afterwards finds null and returns.
						mPopupWindow = null;
					}
				});
		nextBtn = (Button) popupRootView.findViewById(R.id.nextBtn);
		cancel = (Button) popupRootView.findViewById(R.id.cancel);
		vhostName = (TextView) popupRootView.findViewById(R.id.vhostName);
		name = (EditText) popupRootView.findViewById(R.id.name);
		pwd = (EditText) popupRootView.findViewById(R.id.pwd);
		// The title is a fixed prefix plus gwName by string concatenation, so a null gwName shows
		// as the text "null".
		vhostName.setText("配置风机" + gwName);
		name.setText(gwName);
		pwd.setText(gwPwd);
		nextBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View arg0) {
				// The dialog stays open after this call, so the listener must call
				// dismissPopWindowDialog when it accepts the input.
				listener.addGw(name, pwd);
			}

		});
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View arg0) {
				dissDialog();
			}

		});
		popupRootView.findViewById(R.id.popup_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dissDialog();
					}

				});
		mPopupWindow.setContentView(popupRootView);
		mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
		mPopupWindow.setHeight(LayoutParams.FILL_PARENT);

		// Translucent black fill behind the full-screen content dims the screen underneath.
		ColorDrawable dw = new ColorDrawable(0xA0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		// The popup must be focusable or its EditText fields cannot receive keyboard input.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		// Outside taps are ignored. Because the window fills its parent, taps that land on
		// popup_layout or cancel are what close it.
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Guarded so a second call after closing, or a call after the dismiss listener cleared the
	 * field, is a no-op.
	 */
	private void dissDialog() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * Public way for the listener to close the popup, for example after it accepts the entered
	 * name and password.
	 */
	public void dismissPopWindowDialog() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			dissDialog();
		}
	}

	public interface onAddGwListener {
		public void addGw(EditText name, EditText pwd);
	}
}
