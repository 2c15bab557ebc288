/*
 * A full-screen bottom popup with looping hour and minute wheels. Wheel selections are copied into
 * startHour and startMinute as they happen. Confirm hands them, with the stored time type, to the
 * callback and closes the popup, while cancel or a release above the bottom of pop_layout closes
 * it without calling back. setTime lets one instance be reused with new starting values.
 */
package com.bridatec.vaneye2.device.mfresh.widget;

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
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView;

/**
 * @ClassName MFreshTimeSelectPopupWindow
 * @Description 选择时间对话框
 */
public class MFreshTimeSelectPopupWindow extends PopupWindow {
	
	private View mMenuView;
	private CycleWheelView hour,minute;
	private 	TextView cancel,confirm;
	
	/**
	 * Current picks, filled by the constructor or setTime and overwritten by each wheel selection.
	 */
	private int startHour;
	private int startMinute;
	/**
	 * Not read here; it is only passed back through the callback.
	 */
	private int time_type;
	private MFreshTimeSelectCallBack selectCallBack;
	public interface MFreshTimeSelectCallBack {
		public void onTimeSelected(int hour,int minute,int time_type);
	}

	@SuppressWarnings("deprecation")
	public MFreshTimeSelectPopupWindow(final Activity context, int sHour, int sMinute, int type,final MFreshTimeSelectCallBack callBack) {
		super(context);
		startHour = sHour;
		startMinute = sMinute;
		time_type = type;
		selectCallBack = callBack;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.mfresh_time_select, null);
		cancel = (TextView) mMenuView.findViewById(R.id.cancel);
		confirm = (TextView) mMenuView.findViewById(R.id.confirm);
		
		hour = (CycleWheelView) mMenuView.findViewById(R.id.hour);
		minute = (CycleWheelView) mMenuView.findViewById(R.id.minute);
		ConstructTimeConditionUtil.init_CycleWheelView(hour, 0);
		// The hour value is used as the wheel position, while the listener below parses the label,
		// so the two agree only if position n is labelled n.
		hour.setSelection(startHour);
		hour.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			
			@Override
			public void onItemSelected(int position, String label) {
				startHour = Integer.valueOf(label);
			}
		});
		ConstructTimeConditionUtil.init_CycleWheelView(minute,1);
		minute.setSelection(startMinute);
		minute.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			
			@Override
			public void onItemSelected(int position, String label) {
				startMinute = Integer.valueOf(label);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The callback is not null-checked, so a popup built with a null callback throws
				// here.
				selectCallBack.onTimeSelected(startHour, startMinute,time_type);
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
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// y is relative to mMenuView. On release, any y above pop_layout's bottom edge
				// dismisses: with a bottom of 300, a lift at y = 120 closes the popup. Returning
				// true consumes every touch that reaches this view.
				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
	/**
	 * 传进当前时间或符合条件的时间重新设置并定位
	 * @param sHour
	 * @param sMinute
	 * @param type
	 */
	public void setTime(int sHour,int sMinute,int type){
		// Moves both wheels as well as the stored values, so reopening shows the new time without
		// rebuilding the popup.
		startHour = sHour;
		startMinute = sMinute;
		time_type = type;
		hour.setSelection(startHour);
		minute.setSelection(startMinute);
	}
}
