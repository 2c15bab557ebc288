/*
 * Builds a full-screen dimmed popup that lists four refund reasons. It marks the reason whose
 * resource text equals select with the linkage_selected image. Taps on any of the four rows go to
 * the caller's shared listener, and a release above pop_layout's bottom edge closes the window.
 */
package com.bridatec.vaneye2.linkageservice.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class RefundChooseReasonPopupWindow extends PopupWindow {

	private View mMenuView;

	private TextView repetition0;
	private TextView repetition1;
	private TextView repetition2;
	private TextView repetition3;

	private ImageView select_img0;
	private ImageView select_img1;
	private ImageView select_img2;
	private ImageView select_img3;

	/**
	 * These are the activity's resources, read once and used to fetch the reason strings that
	 * select is compared with.
	 */
	protected Resources res;

	public RefundChooseReasonPopupWindow(Activity context,View.OnClickListener itemsOnClick, String select) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		res = context.getResources();
		mMenuView = inflater.inflate(R.layout.linkage_service_choose_reason, null);
		repetition0 = (TextView) mMenuView.findViewById(R.id.repetition0);
		repetition1 = (TextView) mMenuView.findViewById(R.id.repetition1);
		repetition2 = (TextView) mMenuView.findViewById(R.id.repetition2);
		repetition3 = (TextView) mMenuView.findViewById(R.id.repetition3);
		select_img0 = (ImageView) mMenuView.findViewById(R.id.select_img0);
		select_img1 = (ImageView) mMenuView.findViewById(R.id.select_img1);
		select_img2 = (ImageView) mMenuView.findViewById(R.id.select_img2);
		select_img3 = (ImageView) mMenuView.findViewById(R.id.select_img3);
		// Matching runs in the order reason1, reason2, reason3, reason0 and stops at the first
		// hit, so at most one image is marked. reason1 maps to select_img0 and reason0 maps to
		// select_img3. A null or unmatched select marks none, since each equals call is made on
		// the resource string.
		if (res.getString(R.string.service_refund_application_reason1).equals(select)) {
			select_img0.setImageResource(R.drawable.linkage_selected);
		} else if (res.getString(R.string.service_refund_application_reason2).equals(select)) {
			select_img1.setImageResource(R.drawable.linkage_selected);
		} else if (res.getString(R.string.service_refund_application_reason3).equals(select)) {
			select_img2.setImageResource(R.drawable.linkage_selected);
		}else if (res.getString(R.string.service_refund_application_reason0).equals(select)) {
			select_img3.setImageResource(R.drawable.linkage_selected);
		}
		// Only the four text rows get the listener, not the check images. The popup does not
		// dismiss itself, so the caller decides by view id which reason was picked and closes the
		// window.
		repetition0.setOnClickListener(itemsOnClick);
		repetition1.setOnClickListener(itemsOnClick);
		repetition2.setOnClickListener(itemsOnClick);
		repetition3.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						// Example: with pop_layout's bottom at 600 px, a release at y=200 closes
						// the popup and a release at y=700 does not. Returning true keeps
						// ACTION_UP coming to this listener.
						dismiss();
					}
				}
				return true;
			}
		});

	}

}
