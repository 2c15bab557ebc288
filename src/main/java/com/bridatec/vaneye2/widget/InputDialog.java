/*
 * Shows a dialog anchored to the bottom of the screen for entering an SSID and a password, with a
 * device icon beside the title and a checkbox that shows or masks the password. The constructor
 * inflates the layout, wires the controls and builds the Dialog without showing it. Callers may
 * chain setTitle and setMessage, then call show with a listener. A one-shot pre-draw callback
 * sizes the window to the full screen width and the measured layout height. OK passes both fields
 * to the listener, while OK and Cancel both hide the soft keyboard and close the dialog after
 * short delays.
 */
package com.bridatec.vaneye2.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.utils.CUtil;

public class InputDialog implements View.OnClickListener {
	private Context context;
	private View dilaogView;
	private LinearLayout dialogLayout;
	/**
	 * Set to true after the first pre-draw pass, so the window sizing runs once even though
	 * pre-draw fires before every frame.
	 */
	private boolean startAnim = false;
	private Dialog dialog;
	private TextView txtTitle;// 标题
	private EditText editSsid;//SSID
	private EditText editText;// 输入框
	private CheckBox displayPwd; // 显示密码
	private ImageButton btnOk, btnCancel;// 确定取消按钮
	/**
	 * Assigned by show; the OK branch of onClick calls it.
	 */
	private onOkClickLinerser linerser;

	public InputDialog(Context context, int deviceType) {
		this.context = context;
		// 获取显示数据的view
		dilaogView = LayoutInflater.from(context).inflate(R.layout.input_dialog, null);
		// 获取dialog上的控件
		txtTitle = (TextView) dilaogView.findViewById(R.id.title);
		editSsid = (EditText) dilaogView.findViewById(R.id.ssid);
		editText = (EditText) dilaogView.findViewById(R.id.password);
		// Puts focus in the password field rather than the SSID field above it.
		editText.requestFocus();

		dialogLayout = (LinearLayout) dilaogView.findViewById(R.id.dialog_layout);

		// 内容显示后回调 开始动画
		ViewTreeObserver t = dialogLayout.getViewTreeObserver();
		t.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!startAnim) {// 只执行一次
					// 获取屏幕宽度，用于与dialog宽度一至
					Window window = dialog.getWindow();
					WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					Display display = manager.getDefaultDisplay();
					DisplayMetrics dm = new DisplayMetrics();
					display.getMetrics(dm);

					// 设置dialog一至
					WindowManager.LayoutParams windowparams = window.getAttributes();
					window.setGravity(Gravity.BOTTOM);// 底部显示
					// The measured height is valid here because pre-draw runs after measure and
					// layout.
					windowparams.height = dialogLayout.getMeasuredHeight();
					// Full display width in pixels, for example 1080 on a 1080-pixel-wide screen,
					// so the dialog spans edge to edge.
					windowparams.width = dm.widthPixels;
					window.setBackgroundDrawableResource(android.R.color.transparent);// 透明背景
					window.setAttributes(windowparams);

					startAnim(dilaogView, dialogLayout.getMeasuredHeight());

					startAnim = true;
				}
				// Returning true lets the current frame draw.
				return true;
			}
		});

		int resourceId = -1;
		Drawable draw = null;

		// Type 1, 2 and 0 each pick a small device icon for the left of the title.
		switch (deviceType) {
		case 1:
			resourceId = R.drawable.vane_gateway_small;
			draw = context.getResources().getDrawable(resourceId);
			break;

		case 2:
			resourceId = R.drawable.vane_mini_gateway_small;
			draw = context.getResources().getDrawable(resourceId);
			break;

		case 0:
			resourceId = R.drawable.vane_wifi_small;
			draw = context.getResources().getDrawable(resourceId);
			break;
		}

		/// 这一步必须要做,否则不会显示.
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());

		txtTitle.setCompoundDrawables(draw, null, null, null);

		displayPwd = (CheckBox) dilaogView.findViewById(R.id.display_pwd);
		displayPwd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				displayPwdCheck();
				// 设置光标到最后
				CUtil.setCursorLast(editText);
			}
		});

		btnOk = (ImageButton) dilaogView.findViewById(R.id.ok);
		btnOk.setOnClickListener(this);
		btnCancel = (ImageButton) dilaogView.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(this);

		// 设置dialog相出显示效果
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(dilaogView);
		
		// Taps outside the dialog do not close it, so it closes only through the buttons or the
		// back key.
		dialog.setCanceledOnTouchOutside(false);
		
		// The style's enter and exit animations play when the window shows and dismisses.
		dialog.getWindow().setWindowAnimations(R.style.AnimBottom);

		// Applies the checkbox's initial state so the password field starts masked or visible to
		// match the box before any toggle.
		displayPwdCheck();

	}

	public void onClick(View v) {
		// This is null if the window's decor has not been created yet, and then the
		// keyboard-hiding step is skipped.
		final View view = dialog.getWindow().peekDecorView();

		switch (v.getId()) {
		case R.id.ok:
			// The SSID and password are reported as strings before the dialog starts closing.
			linerser.onOkClick(editSsid.getText().toString(),editText.getText().toString());

			if (null != view) {
				InputMethodManager inputmanger = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// 延迟消失动画
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
						dissDialog();
					}
				}, 100);
			} else {
				stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
				dissDialog();
			}
			break;
		// Cancel closes the dialog without calling the listener.
		case R.id.cancel:
			if (null != view) {
				InputMethodManager inputmanger = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// 延迟消失动画
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
						dissDialog();
					}
				}, 100);

			} else {
				stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
				dissDialog();
			}
			break;
		}
	}

	/**
	 * Stores the listener before showing, so each show replaces the listener used by the next OK
	 * click.
	 */
	public void show(onOkClickLinerser linerser) {
		this.linerser = linerser;
		dialog.show();
	}

	public InputDialog setTitle(String title) {
		txtTitle.setText(title);
		return this;
	}

	/**
	 * Prefills the SSID field, not a separate message view.
	 */
	public InputDialog setMessage(String msg) {
		editSsid.setText(msg);
		return this;
	}

	/**
	 * Keeps the password field's masking in step with the checkbox. It is called at construction
	 * and on each toggle.
	 */
	private void displayPwdCheck() {
		if (displayPwd.isChecked()) {
			CUtil.setPasswordVisiable(editText, true);
		} else {
			CUtil.setPasswordVisiable(editText, false);
		}
	}

	private void startAnim(View v, float translationYVal) {
	}

	private void stopAnim(View v, float translationYVal) {
	}

	/**
	 * Closes after a further 200 ms. The isShowing check turns the call into a no-op if the dialog
	 * has already closed.
	 */
	private void dissDialog() {
		// 延迟取消dialog
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, 200);
	}

	/**
	 * Receives the entered SSID and password when OK is pressed.
	 */
	public interface onOkClickLinerser {
		public void onOkClick(String ssid,String pwd);
	}

}
