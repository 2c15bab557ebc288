/*
 * Asks for confirmation before service orders are deleted, in a full-screen dimmed popup. Cancel
 * only closes it. Confirm closes it and then hands the list given at construction to the caller's
 * OnDeleteAlertCallBack, which does the actual deletion.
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

import com.bridatec.usersdk.domain.linkage.LinkageServiceOrder;
import com.bridatec.vaneye2.R;

import java.util.List;

/*
 * 删除服务提示popwind
 */
public class DeleteServiceAlertPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView cancel;
	private TextView confirm;

	private TextView popup_details;
	private TextView popup_title;
	/**
	 * This holds the caller's list reference rather than a copy, so the callback receives whatever
	 * that list contains at the moment confirm is tapped.
	 */
	private List<LinkageServiceOrder> orders_list;
	public DeleteServiceAlertPopupWindow(Activity context, List<LinkageServiceOrder> order_date,OnDeleteAlertCallBack deleteCallBack) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.delete_service_alert_window, null);
		cancel = (TextView) mMenuView.findViewById(R.id.cancel);
		confirm = (TextView) mMenuView.findViewById(R.id.confirm);

		popup_title = (TextView) mMenuView.findViewById(R.id.popup_title);
		popup_details = (TextView) mMenuView.findViewById(R.id.popup_details);

		orders_list = order_date;
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// dismiss runs before the callback, so the popup is already closed when
				// onDeleteOrders starts. deleteCallBack is the constructor parameter captured by
				// this inner class, which Java allows because it is effectively final.
				deleteCallBack.onDeleteOrders(orders_list);
			}
		});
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
				// Only ACTION_UP is tested against the bottom edge. With pop_layout's bottom at
				// 800 px, a release at y=300 dismisses the popup and a release at y=900 leaves it
				// open, wherever the press began.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every event is reported as consumed, so the whole gesture, including its
				// ACTION_UP, keeps arriving at this listener.
				return true;
			}
		});

	}
	public interface OnDeleteAlertCallBack {
		void onDeleteOrders(List<LinkageServiceOrder> orders);
	}

}
