/*
 * Shows a full-screen, dimmed popup saying that the endpoint named by the alias in the given
 * CommEpCtrl has a low battery. The constructor does all the setup. It inflates the layout and
 * fills in the message. It gives the confirm view the caller's click listener. It also adds a
 * touch listener that closes the popup when a finger is lifted above the dialog panel.
 */
package com.bridatec.vaneye2.slacker.widget;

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
import com.bridatec.vaneye2.content.CommEpCtrl;

public class SlackerPowerAlertPopupWindow extends PopupWindow {
	
	private TextView name;
	private TextView confirm;

	private View mMenuView;

	public SlackerPowerAlertPopupWindow(Activity context,
			View.OnClickListener itemsOnClick, CommEpCtrl commEpCtrl) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.slacker_power_alert, null);
		name = (TextView) mMenuView
				.findViewById(R.id.name);
        // The alias is read through the summary's endpoint status, so the CommEpCtrl must already
        // carry a summary. The fixed Chinese text after it says the battery is low and needs
        // replacing.
        name.setText(commEpCtrl.getSummary().getEpStatus().getAlias()+"低电量了喔，需要更换电池");
		confirm = (TextView) mMenuView
				.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 确认按钮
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
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The panel's top edge within the full-screen content view is the cut-off. For
				// example, with top=300 a touch released at y=120 falls in the dimmed area above
				// the panel and dismisses the window.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true marks every touch that reaches this view as handled, whether or
				// not it dismissed the popup.
				return true;
			}
		});

	}

}
