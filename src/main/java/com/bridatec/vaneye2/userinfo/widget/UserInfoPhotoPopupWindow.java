/*
 * Full-screen popup that offers two photo choices, taking one or selecting one, and reports each
 * through the OnPhotoCallBack given at construction. The constructor inflates the layout, wires
 * both buttons, sets the content view and styles the window with a translucent black backdrop and
 * the bottom animation. Showing it is left to the caller.
 */
package com.bridatec.vaneye2.userinfo.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class UserInfoPhotoPopupWindow extends PopupWindow {

	public static interface OnPhotoCallBack {
		public void onTakePhoto();

		public void onSelectPhoto();
	}

	private TextView take_photo, select_photo;
	private View mMenuView;

	/**
	 * The lint warning is suppressed because the layout is inflated with no parent, so the
	 * window's own width and height set its size.
	 */
	@SuppressLint("InflateParams")
	public UserInfoPhotoPopupWindow(final Activity context, final OnPhotoCallBack callBack) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.user_info_photo_popup_window, null);
		// 设置按钮监听
		select_photo = (TextView) mMenuView.findViewById(R.id.select_photo);
		take_photo = (TextView) mMenuView.findViewById(R.id.take_photo);
		select_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callBack.onSelectPhoto();
			}
		});
		take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callBack.onTakePhoto();
				dismiss();
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);

		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release anywhere above the bottom edge of pop_layout closes the window.
					// With a bottom of 800, y 300 dismisses and y 900 does not.
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every event, DOWN included, so the rest of the gesture
				// up to UP keeps arriving here.
				return true;
			}
		});

	}
}
