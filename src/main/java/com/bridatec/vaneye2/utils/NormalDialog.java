/*
 * Wraps an Android Dialog built from a layout resource, stretched to the full screen width and
 * animated with the AnimBottom style. The constructor inflates the view, sizes the window, lets
 * the caller's InitDialogWindow adjust it, and then shows it as non-cancelable. A later show(true)
 * lets the dialog be dismissed by the back key, by an outside touch or by a tap on the layout's
 * rootView.
 */
package com.bridatec.vaneye2.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bridatec.vaneye2.R;

public class NormalDialog {

	private View dialogView;
	private Context context;
	private Dialog dialog;
	private InitDialogWindow listener;
	
	public NormalDialog(Context context, int layoutId,InitDialogWindow listene) {
		this.context = context;
		this.listener = listene;
		dialogView = getView(layoutId);
		dialog = new Dialog(this.context, R.style.dialog);
		dialog.setContentView(dialogView);

		dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
		Window dialogWindow = dialog.getWindow();
		// The cast means the context passed in must be an Activity.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度
		dialogWindow.setAttributes(p);
		// Runs before the first show, so the caller's window settings apply from the first
		// display.
		listener.init(dialogWindow);
		show(false);
	}
	
	private View getView(int layoutId){
		 LayoutInflater inflater = LayoutInflater.from(context);
		 return inflater.inflate(layoutId, null);
	}
	
	/**
	 * Each call shows the dialog again. Passing false also turns off back-key and outside-touch
	 * cancelling that an earlier true call turned on.
	 */
	public void show(boolean iscancelOut){
		dialog.show();
		if (iscancelOut) {
			canceledOutside();
		} else {
			dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
		}
	}
	
	
	public void dismissDialog(){
		dialog.dismiss();
	}
	
	public void canceledOutside(){
		// The layout given to the constructor must contain a view with id rootView, or
		// findViewById returns null here.
		dialogView.findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
	}
	
	public interface InitDialogWindow{
		public void init(Window window);
	}
	
	
}
