/*
 * Shows a full-screen popup with three cyclic wheels for picking an hour, minute and second,
 * starting from positions derived from actionDelayTime, and hands the picked time to the listener
 * when the popup closes. The wheels report every move to onChanged, which keeps the three selected
 * fields current. Confirm, a tap on popup_layout or dismissPopWindowDialog close the popup; the
 * delete button first zeroes the selection. Each close ends in the window's dismiss listener,
 * which calls reCheck with the stored values. The constructor builds everything, so callers only
 * need showAtLocation afterwards.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.strategy.TimerLinkageUtils_old;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class MyTimeActionAddDialog implements OnWheelChangedListener {

	private Context context;
	private onCheckNetListener listener;
	/**
	 * Set to null once the popup is dismissed, so an instance can be shown only once; dissDialog
	 * and dismissPopWindowDialog check for null first.
	 */
	private PopupWindow mPopupWindow = null;
	private boolean isDelete = false;
	private View popupRootView;
	private Button deleteBtn;
	private Button confirmBtn;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private WheelView secondWheel;
	/**
	 * Hold the current wheel values; they start at 0 and change only in onChanged or when delete
	 * zeroes them, and they are what reCheck receives.
	 */
	private int selectedHour;
	private int selectedMinute;
	private int selectedSecond;

	/**
	 * Used only in initData to choose the wheels' starting positions.
	 */
	private int actionDelayTime;
	/**
	 * Map a wheel index to its value; initData fills each slot with its own index, so index 7
	 * means 7.
	 */
	private int[] hours = new int[24];
	private int[] minutes = new int[60];
	private int[] seconds = new int[60];

	public interface onCheckNetListener {
		public void reCheck(int hour, int minute, int second);

	}

	public MyTimeActionAddDialog(int actionDelayTime, Context context,
			onCheckNetListener listener) {
		this.context = context;
		this.listener = listener;
		this.actionDelayTime = actionDelayTime;
		initDialog();
	}

	private void initDialog() {
		popupRootView = LayoutInflater.from(context).inflate(
				R.layout.time_action_dialog, null);
		mPopupWindow = new PopupWindow(context);
		mPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Runs on every dismissal, including those made by dissDialog, so the
						// listener always hears the last selection.
						mPopupWindow = null;
						listener.reCheck(selectedHour, selectedMinute,
								selectedSecond);
					}
				});
		hourWheel = (WheelView) popupRootView.findViewById(R.id.hour);
		minuteWheel = (WheelView) popupRootView.findViewById(R.id.minute);
		secondWheel = (WheelView) popupRootView.findViewById(R.id.seconds);

		// Listeners are attached before initData sets the starting positions, so those initial
		// moves also pass through onChanged and fill the selected fields.
		hourWheel.addChangingListener(this);
		minuteWheel.addChangingListener(this);
		secondWheel.addChangingListener(this);
		
		confirmBtn = (Button) popupRootView.findViewById(R.id.confirmBtn);
		deleteBtn = (Button) popupRootView.findViewById(R.id.deleteBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dissDialog();

			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					isDelete = true;
					// Zeroing before dismissal makes the dismiss listener report 0, 0, 0 for
					// delete.
					selectedHour=0;
					selectedMinute=0;
					selectedSecond=0;
					dissDialog();

			}
		});
		// A tap on popup_layout closes the popup and keeps the current selection, like confirm.
		popupRootView.findViewById(R.id.popup_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dissDialog();

					}
				});

		initData();
		mPopupWindow.setContentView(popupRootView);
		mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
		mPopupWindow.setHeight(LayoutParams.FILL_PARENT);
		ColorDrawable dw = new ColorDrawable(0xa0000000);
		mPopupWindow.setBackgroundDrawable(dw);

		// Not focusable, so it takes no key input; closing goes through the click handlers above
		// or dismissPopWindowDialog.
		mPopupWindow.setFocusable(false);

		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);

	}

	private void initData() {
		String hoursForView[] = new String[24];
		for (int i = 0; i < hours.length; i++) {
			hours[i] = i;
			// Each label pairs the number with a unit suffix, so index 5 shows as "5小时".
			hoursForView[i] = new StringBuilder(i+"").append("小时")
					.toString();
		}
		String minutesForView[] = new String[60];
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = i;
			minutesForView[i] = new StringBuilder(i+"").append("分")
					.toString();
		}
		String secondsForView[] = new String[60];
		for (int i = 0; i < seconds.length; i++) {
			seconds[i] = i;
			secondsForView[i] = new StringBuilder(i+"").append("秒")
					.toString();
		}
		setWheelData(hourWheel, hoursForView);
		setWheelData(minuteWheel, minutesForView);
		setWheelData(secondWheel, secondsForView);

		// TimerLinkageUtils_old derives the three starting indexes from actionDelayTime.
		hourWheel.setCurrentItem(TimerLinkageUtils_old.getHours(actionDelayTime));
		minuteWheel.setCurrentItem(TimerLinkageUtils_old.getMinutes(actionDelayTime));
		secondWheel.setCurrentItem(TimerLinkageUtils_old.getSeconds(actionDelayTime));
	}

	private void setWheelData(WheelView wheel, String data[]) {
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(context, data));
		// Cyclic wheels wrap, so scrolling past 59 seconds comes back to 0.
		wheel.setVisibleItems(5);
		wheel.setCyclic(true);
	}

	/**
	 * Guarded so a second call, or one after the window is already gone, does nothing.
	 */
	private void dissDialog() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	public void dismissPopWindowDialog() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			dissDialog();
		}
	}

	/**
	 * 把删除按钮的文本改为“取消”
	 */
	public void setcancle() {
		deleteBtn.setText("取消");
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if(wheel==hourWheel){
			// newValue is a wheel index; with the identity arrays, moving the minute wheel to
			// index 30 sets selectedMinute to 30.
			selectedHour=hours[newValue];
		}else if(wheel==minuteWheel){
			selectedMinute=minutes[newValue];
		}else if(wheel==secondWheel){
			selectedSecond=seconds[newValue];
		}
		
	}

	

	public void showAtLocation(View parent) {
		// Anchored to the bottom of parent's window with no offset; the full-screen size makes it
		// cover that window.
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

}
