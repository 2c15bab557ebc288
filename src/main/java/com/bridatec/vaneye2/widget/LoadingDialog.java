/*
 * Wraps a Dialog that shows a loading view with a text label. It appears as soon as it is
 * constructed. updateContent changes the label while it is showing. dismiss closes it and drops
 * the reference, so later dismiss calls do nothing and isShowing returns false.
 */
package com.bridatec.vaneye2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class LoadingDialog {
	private Dialog dialog;
	private Context context;
	private TextView tvContent;
	private String name;

	public LoadingDialog(Context context, String name) {
		this.context = context;
		this.name = name;
		this.dialog = new Dialog(context, R.style.dialog);
		this.dialog.setCancelable(true);
		// initDialog later sets this back to false, so taps outside never close the dialog and
		// only the back key cancels it.
		this.dialog.setCanceledOnTouchOutside(true);
		initDialog();
	}
	
	public LoadingDialog(Context context, String name, boolean cancleAble) {
		this.context = context;
		this.name = name;
		this.dialog = new Dialog(context, R.style.dialog);
		// The flag decides whether the back key can cancel. Outside taps are turned off in
		// initDialog.
		this.dialog.setCancelable(cancleAble);
		initDialog();
	}
	

	private void initDialog() {

		View v = LayoutInflater.from(context).inflate(R.layout.view_loading_dialog, null);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		// Looking the label up through the dialog works because setContentView has just installed
		// the layout.
		tvContent = (TextView) dialog.findViewById(R.id.tvContent);
		tvContent.setText(name);

		// Showing happens here, so constructing the object is enough to put the dialog on screen.
		dialog.show();

	}

	public void updateContent(String content) {
		tvContent.setText(content);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
}
