/*
 * Shows a bottom-anchored dialog as wide as the screen, where the user picks a duration from a
 * fixed list on a CycleWheelView; the choice goes back to a listener. The constructor copies the
 * labels into items and builds and wires the layout through getDialogView. Only then does it wrap
 * that view in a Dialog, so getDialogView has to run before setContentView. Confirm passes the
 * wheel's selected index and label to OnChooseCLickListener and closes the dialog; cancel only
 * closes it. canceledOutside is an optional extra step that also lets a tap on the root view or
 * outside the window close the dialog.
 */
package com.bridatec.vaneye2.dygasstove.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

import java.util.ArrayList;
import java.util.List;

public class DyTimeChooseDialog {
	Dialog dialog;
	OnChooseCLickListener listener;
	View dialogView;
	List<String> items=new ArrayList<String>();
	
	/**
	 * The index in this array is the position reported to onChoose: position 0 is the off entry,
	 * and position 6, for example, is the 15-minute entry.
	 */
	String time[]={"oFF","2分钟","4分钟","6分钟","8分钟","10分钟","15分钟",
            "20分钟","25分钟","30分钟","40分钟","50分钟","60分钟",
            "90分钟","120分钟","150分钟"};
	
	Context context;
	public DyTimeChooseDialog(Context context,OnChooseCLickListener listener){
		this.context=context;
		this.listener=listener;
		for (int i = 0; i < time.length; i++) {
			items.add(time[i]);
		}
		
		// Any failure while inflating or wiring the view is only printed, and construction goes
		// on.
		try {
			getDialogView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		dialog=new Dialog(context, R.style.dialog);
		
		dialog.setContentView(dialogView);
		dialog.setCancelable(true);
		dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
		Window dialogWindow;
		dialogWindow = dialog.getWindow();
		// The context must be an Activity or this cast throws; its default display supplies the
		// width given to the dialog window.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		p.width = d.getWidth(); // 宽度设置为屏幕
		dialogWindow.setAttributes(p);
	}
	
	void  getDialogView()
	{
		
		dialogView=getView(R.layout.dy_time_choose_layout);
		
		TextView cancel=(TextView) dialogView.findViewById(R.id.cancel);
		TextView confirm=(TextView) dialogView.findViewById(R.id.confirm);
		
		// The wheel is final so the confirm handler below can read its selection when the click
		// happens.
		final CycleWheelView  minutelistview=(CycleWheelView) dialogView.findViewById(R.id.minutelistview);
		
		minutelistview.setDivider(context.getResources().getColor(R.color.color_cFFFFFFFF), 1);
		minutelistview.setLabels(items);
		minutelistview.setLabelColor(context.getResources().getColor(R.color.color_cFFCCCCCC));
		minutelistview.setLabelSelectColor(context.getResources().getColor(R.color.color_cFF333333));
		minutelistview.setSolid(context.getResources().getColor(R.color.color_cFFFFFFFF), context.getResources().getColor(R.color.color_cFFFFFFFF));
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismissDialog();
			}
		});
		
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The wheel's labels are the entries of items, so the index and label stay in step
				// with the time array.
				listener.onChoose(minutelistview.getSelection(), minutelistview.getSelectLabel());
				dismissDialog();
			}
		});
		
		
		
	}
	
	
	View getView(int layout)
	{
		return LayoutInflater.from(context).inflate(layout, null);
	}
	
	public void show() {
		dialog.show();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	/**
	 * Call after construction; the layout needs a view with id rootView, and a tap on it dismisses
	 * the dialog.
	 */
	public void canceledOutside() {
		dialogView.findViewById(R.id.rootView).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	
	public interface OnChooseCLickListener
	{
		
		void onChoose(int position,String label);
		
	}
}
