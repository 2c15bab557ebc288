/*
 * Full-screen popup with a title, detail text and cancel/confirm buttons over a dark translucent
 * backdrop. Confirm dismisses and then calls onDeleteOrders. Cancel, or a touch released above the
 * bottom edge of the inner panel, just dismisses.
 */
package com.bridatec.vaneye2.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class CommonDialog extends PopupWindow {
	private TextView confirm, cancel;
	private TextView	popup_title,popup_details;
	private View mMenuView;
    /**
     * Replaces the confirm button's label. The button is bound in the constructor, so this works
     * any time after construction.
     */
    public void setConfirmText(String confirm){
    	this.confirm.setText(confirm);
    }
	public CommonDialog(Activity context,String title,String content,final OnConfirmCallBack confirmCallBack) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_common, null);
		cancel = (TextView) mMenuView.findViewById(R.id.cancel);
		confirm = (TextView) mMenuView.findViewById(R.id.confirm);
		popup_title = (TextView) mMenuView.findViewById(R.id.popup_title);
		popup_details = (TextView) mMenuView.findViewById(R.id.popup_details);
        popup_title.setText(title);
        popup_details.setText(content);
		// 取消按钮
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonDialog.this.dismiss();
			}
		});
		// 删除按钮
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismiss runs before the callback, so the callback sees the popup already
				// closing.
				CommonDialog.this.dismiss();
				confirmCallBack.onDeleteOrders();
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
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

				// Bottom edge of the inner panel in mMenuView's coordinates. With that bottom at
				// 900, a release at y=200 dismisses and one at y=950 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						CommonDialog.this.dismiss();
					}
				}
				// All events are consumed so the gesture stays with this view, and the check acts
				// only on ACTION_UP.
				return true;
			}
		});
	}
	public interface OnConfirmCallBack{
		public void onDeleteOrders();
	}
}
