/*
 * Full-screen popup that asks for male or female, reports the choice through the OnSexCallBack
 * passed in, and then closes itself. The constructor inflates the layout and gives each option a
 * click handler. It then sets the window to fill the screen over a translucent black background
 * with the bottom animation style, and the caller shows it.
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

public class UserInfoSexPopupWindow extends PopupWindow {

	public static interface OnSexCallBack {
		public void onSexMale();

		public void onSexFemale();
	}

	private TextView male, female;
	private View mMenuView;

	@SuppressLint("InflateParams")
	public UserInfoSexPopupWindow(final Activity context, final OnSexCallBack callBack) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.user_info_sex_popup_window, null);
		// 设置按钮监听
		male = (TextView) mMenuView.findViewById(R.id.male);
		female = (TextView) mMenuView.findViewById(R.id.female);
		// Each handler calls its callback first and only then dismisses, so a tap reports one
		// choice and closes the window.
		male.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callBack.onSexMale();
				dismiss();
			}
		});
		female.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callBack.onSexFemale();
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

				// This is looked up on every touch, so the current position of pop_layout is used
				// rather than one captured at construction.
				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only ACTION_UP can dismiss, and only above that edge. A bottom of 640 with y
					// 700 leaves the popup open.
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
}
