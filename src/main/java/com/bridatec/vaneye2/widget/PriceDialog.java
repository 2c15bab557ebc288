/*
 * Asks for a local electricity price in a dialog, prefilled with the price stored in DefaultSP
 * when it is not zero, and passes a valid entry to the listener given to show. OK rejects an empty
 * field, a lone "." and a zero value with a toast. A valid value goes to onOkClick, then the soft
 * keyboard is hidden and the dialog closed. Closing is always delayed: dissDialog waits 200 ms,
 * and when a decor view exists another 100 ms pass first so the keyboard can go away.
 */
package com.bridatec.vaneye2.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.utils.CUtil;

public class PriceDialog implements View.OnClickListener {
	private View dilaogView;
	private Context context;
	private Dialog dialog;
	private EditText electrovalence;
	private ImageButton btnCancel;
	private ImageButton btnOk;
	private onOkClickLinerser linerser;

	@SuppressWarnings("deprecation")
	public PriceDialog(Context context) {
		this.context = context;
		dilaogView = LayoutInflater.from(context).inflate(
				R.layout.price_dialog, null);
		electrovalence = (EditText) dilaogView.findViewById(R.id.electrovalence);
		// A stored 0 counts as no price, so the field stays empty.
		if(DefaultSP.getInstance(context).getPriceKey()!=0.00f){
			electrovalence.setText(new StringBuilder().append(DefaultSP.getInstance(context).getPriceKey()).toString());
			CUtil.setCursorLast(electrovalence);
	    }
	    electrovalence.requestFocus();
		btnOk = (ImageButton) dilaogView.findViewById(R.id.ok);
		btnOk.setOnClickListener(this);
		btnCancel = (ImageButton) dilaogView.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(this);
		// Touches outside the dialog do not close it.
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(dilaogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
	}

	/**
	 * The listener has to be set here before OK is pressed, because onClick calls it directly.
	 */
	public void show(onOkClickLinerser linerser) {
		this.linerser = linerser;
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		// May be null when the window has no decor view yet; then the keyboard step is skipped.
		View view = dialog.getWindow().peekDecorView();
		switch (v.getId()) {
		case R.id.cancel:
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// Close 100 ms after hiding the keyboard; with dissDialog's own 200 ms the dialog
				// goes about 300 ms after the tap.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						dissDialog();
					}
				}, 100);

			} else {
				dissDialog();
			}
			break;
		case R.id.ok:
			if(("").equals(electrovalence.getText().toString())|(".").equals(electrovalence.getText().toString())){
    			// Duration 1 is Toast.LENGTH_LONG; the message asks the user to enter the local
    			// price.
    			Toast.makeText(context, "请输入所在地电价", 1).show();
    		}else if(Float.parseFloat(electrovalence.getText().toString())==0){
    			Toast.makeText(context, "输入电价不能为0", 1).show();
    		}else{
    		// For input "12.5" the listener receives 12.5f before the dialog starts closing.
    		linerser.onOkClick(Float.parseFloat(electrovalence.getText().toString()));
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						dissDialog();
					}
				}, 100);

			} else {
				dissDialog();
			}
    		}
			break;
		}

	}

	private void dissDialog() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Checked when the delay ends because the dialog may already be gone by then.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, 200);
	}

	public interface onOkClickLinerser {
		public void onOkClick(float price);

	}

}
