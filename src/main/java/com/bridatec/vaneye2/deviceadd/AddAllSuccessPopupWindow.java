/*
 * Builds a full-screen, focusable popup from the add_all_success_popup layout. The popup closes in
 * two ways: the confirm button, or a finger lifted above the pop_layout panel. The constructor's
 * itemsOnClick argument is not referenced in the shown code.
 */
package com.bridatec.vaneye2.deviceadd;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

/**
 * 弹出框：一键添加成功
 */
public class AddAllSuccessPopupWindow extends PopupWindow {
	private TextView confirm;
	private TextView name;
	private View mMenuView;

	@SuppressWarnings("deprecation")
	public AddAllSuccessPopupWindow(Activity context,
	        View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null parent, so its root layout params are not applied;
		// the popup's own width and height set below decide its size.
		mMenuView = inflater.inflate(R.layout.add_all_success_popup, null);
		confirm = (TextView) mMenuView.findViewById(R.id.confirm_);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		// Both dimensions fill the window, so mMenuView covers the whole screen and its touch
		// listener also receives taps outside the visible panel.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);

		this.setAnimationStyle(R.style.AnimBottom);

		ColorDrawable dw = new ColorDrawable(-1342177280);
		this.setBackgroundDrawable(dw);
		// 点击弹出框以外区域时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// getTop() is relative to mMenuView, the same view the listener is on, so it
				// shares a coordinate space with event.getY(). With the panel top at 600 px,
				// lifting a finger at y=400 dismisses the popup; lifting it at y=700 keeps it
				// open.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch event, whether or not the popup was
				// dismissed.
				return true;
			}
		});

	}
}
