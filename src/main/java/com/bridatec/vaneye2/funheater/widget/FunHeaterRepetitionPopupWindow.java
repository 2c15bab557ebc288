/*
 * Full-screen popup that lists four repeat choices, highlights the one that matches the caller's
 * current selection text, and passes every choice's click to the caller's listener. A touch
 * released above the bottom edge of pop_layout dismisses it.
 */
package com.bridatec.vaneye2.funheater.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.funheater.util.FunFeaterConstant;

public class FunHeaterRepetitionPopupWindow extends PopupWindow {
	private View mMenuView;
	private TextView repetition0, repetition1, repetition2, repetition3;

	public FunHeaterRepetitionPopupWindow(Activity context,
			View.OnClickListener itemsOnClick, String select) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.fun_feater_repetition, null);
		repetition0 = (TextView) mMenuView.findViewById(R.id.repetition0);
		repetition1 = (TextView) mMenuView.findViewById(R.id.repetition1);
		repetition2 = (TextView) mMenuView.findViewById(R.id.repetition2);
		repetition3 = (TextView) mMenuView.findViewById(R.id.repetition3);
		/** 设置重复值颜色 */
		if (FunFeaterConstant.fun_feater_repetition_names[0].equals(select)) {
			// Exact matches pick rows 0 to 2; text equal to the fourth name or containing 周 picks
			// row 3, and anything else falls back to row 0. When no name matches, select must not
			// be null, because contains is then called on it.
			repetition0.setTextColor(Color.parseColor("#ff905e"));
		} else if (FunFeaterConstant.fun_feater_repetition_names[1]
				.equals(select)) {
			repetition1.setTextColor(Color.parseColor("#ff905e"));
		} else if (FunFeaterConstant.fun_feater_repetition_names[2]
				.equals(select)) {
			repetition2.setTextColor(Color.parseColor("#ff905e"));
		} else if (FunFeaterConstant.fun_feater_repetition_names[3]
				.equals(select) || select.contains("周")) {
			repetition3.setTextColor(Color.parseColor("#ff905e"));
		} else {
			repetition0.setTextColor(Color.parseColor("#ff905e"));
		}

		// All four rows share one listener, so it has to tell them apart by the clicked view's id.
		repetition0.setOnClickListener(itemsOnClick);
		repetition1.setOnClickListener(itemsOnClick);
		repetition2.setOnClickListener(itemsOnClick);
		repetition3.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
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
				// The bottom of pop_layout and the event's y are both in mMenuView coordinates.
				// With a bottom of 600, releasing at y 400 dismisses the popup, and releasing at y
				// 700 leaves it open.
				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on mMenuView, including ones that do not
				// dismiss.
				return true;
			}
		});
	}
}
