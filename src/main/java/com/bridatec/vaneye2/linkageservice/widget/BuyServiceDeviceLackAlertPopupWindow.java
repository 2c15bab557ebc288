/*
 * Builds a full-screen dimmed popup that shows the alert text and two buttons. Both buttons share
 * the caller's click listener, so the caller tells them apart by view id. The confirm label is
 * chosen from is_free, and a touch released above the bottom edge of pop_layout closes the window.
 */
package com.bridatec.vaneye2.linkageservice.widget;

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

public class BuyServiceDeviceLackAlertPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView cancel;
	private TextView confirm;
	private TextView lack_device;

	public BuyServiceDeviceLackAlertPopupWindow(Activity context,
			String alert, View.OnClickListener itemsOnClick, String is_free) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(
				R.layout.linkage_service_buy_device_lack_alert, null);
		cancel = (TextView) mMenuView.findViewById(R.id.cancel);
		confirm = (TextView) mMenuView.findViewById(R.id.confirm);
		lack_device = (TextView) mMenuView.findViewById(R.id.lack_device);
		lack_device.setText(alert);
		// Only the exact string "0" picks the first label. A null, empty or any other value falls
		// to the else branch, and because the literal is the receiver, equals never throws here.
		if ("0".equals(is_free)) {
			confirm.setText("继续应用");
		} else {
			confirm.setText("继续付款");
		}
		// 取消按钮
		cancel.setOnClickListener(itemsOnClick);
		// The popup does not dismiss itself on either click, so any closing after a choice has to
		// happen inside itemsOnClick.
		confirm.setOnClickListener(itemsOnClick);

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

				int height = mMenuView.findViewById(R.id.pop_layout)
						.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes ACTION_DOWN. Without that, the later ACTION_UP that the
				// check above waits for would not be delivered to this listener.
				return true;
			}
		});

	}

}
