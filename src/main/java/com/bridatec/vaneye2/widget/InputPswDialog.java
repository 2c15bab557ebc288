/*
 * Shows a password-only dialog anchored to the bottom of the screen, with an optional default
 * hint, a visibility checkbox and a device icon set by setDeviceIcon. The isOk flag links the
 * buttons and the dismiss listener so that one cancel is reported per close: the OK and Cancel
 * buttons set it and report to the listener themselves, and any other dismissal, such as the back
 * key, reports onCancelClick. On the first pre-draw, the window is sized to the full screen width
 * and slid in with AnimSlideDown, and a button press slides it out before the delayed dismiss.
 * show must supply the listener before the dialog can close, because both the buttons and the
 * dismiss listener call it.
 */
package com.bridatec.vaneye2.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class InputPswDialog implements View.OnClickListener {
	private Context context;
	private View dilaogView;
	private LinearLayout dialogLayout;
	private boolean startAnim = false;
	/**
	 * Set by the OK and Cancel buttons, which report to the listener themselves, so the dismiss
	 * listener reports a cancel only for any other close.
	 */
	private boolean isOk = false;
	private Dialog dialog;
	private TextView gw_name;// 标题
	private EditText gw_psw;// 输入框
	private CheckBox displayPwd; // 显示密码
	private ImageButton btnOk, btnCancel;// 确定取消按钮
	private onPwdOkClickLinerser linerser;

	public InputPswDialog(Context context, int deviceType) {
		// Defaults isGwInput to true, so the default hint is applied.
		this(context, deviceType,true);
	}

	public InputPswDialog(Context context, int deviceType, boolean isGwInput) {
		this.context = context;
		// 获取显示数据的view dialog可以直接获取context
		dilaogView = LayoutInflater.from(context).inflate(R.layout.input_psw_dialog, null);
		// 获取dialog上的控件
		gw_name = (TextView) dilaogView.findViewById(R.id.gw_name);
		gw_psw = (EditText) dilaogView.findViewById(R.id.gw_psw);
		// Without isGwInput, the field keeps whatever hint the layout defines.
		if (isGwInput) {
			gw_psw.setHint("默认密码vanelife");
		} 
		
		
		displayPwd = (CheckBox) dilaogView.findViewById(R.id.cb);

		displayPwd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				displayPwdCheck();
				// 设置光标到最后
				CUtil.setCursorLast(gw_psw);
			}
		});

		dialogLayout = (LinearLayout) dilaogView.findViewById(R.id.dialog_layout);

		// 内容显示后回调 开始动画
		ViewTreeObserver t = dialogLayout.getViewTreeObserver();
		t.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Runs once; pre-draw fires before every frame.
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
					// The measured height is available because pre-draw follows measure and
					// layout. The same height is used as the slide distance below.
					windowparams.height = dialogLayout.getMeasuredHeight();
					windowparams.width = dm.widthPixels;
					window.setBackgroundDrawableResource(android.R.color.transparent);// 透明背景
					window.setAttributes(windowparams);

					startAnim(dilaogView, dialogLayout.getMeasuredHeight());

					startAnim = true;
				}
				return true;
			}
		});

		btnOk = (ImageButton) dilaogView.findViewById(R.id.ok);
		btnOk.setOnClickListener(this);
		btnCancel = (ImageButton) dilaogView.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(this);

		// 设置dialog相出显示效果
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(dilaogView);
		
		// Taps outside do not close the dialog, so a non-button close comes from the back key or a
		// dismiss call.
		dialog.setCanceledOnTouchOutside(false);

		// A close by the back key or any other path without a button is reported as a cancel.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// This fires for every dismissal, including the delayed one after a button press,
				// which is why the buttons set isOk first.
				if (!isOk) {
					linerser.onCancelClick();
				}
			}
		});

		// Syncs the password masking with the checkbox's initial state.
		displayPwdCheck();
		

		setDeviceIcon(context, deviceType);
	}

	/**
	 * Type 1, 2 and 0 map to device icons. Type 3 clears all compound drawables and returns before
	 * setBounds, which needs a non-null drawable.
	 */
	private void setDeviceIcon(Context context, int deviceType) {
		int resourceId = -1;
		Drawable draw = null;

		if (deviceType == 1) {
			resourceId = R.drawable.vane_gateway_small;
			draw = context.getResources().getDrawable(resourceId);
		} else if (deviceType == 2) {
			resourceId = R.drawable.vane_mini_gateway_small;
			draw = context.getResources().getDrawable(resourceId);
		} else if (deviceType == 0) {
			resourceId = R.drawable.vane_wifi_small;
			draw = context.getResources().getDrawable(resourceId);
		}else if(deviceType == 3){
			// Zero resource ids mean no drawable on any of the four sides.
			gw_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
			return;
		}

		/// 这一步必须要做,否则不会显示.
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());

		gw_name.setCompoundDrawables(draw, null, null, null);
		
	}

	public void onClick(View v) {
		// This is null if the window's decor does not exist yet, and then the keyboard-hiding step
		// is skipped.
		final View view = dialog.getWindow().peekDecorView();

		switch (v.getId()) {

		case R.id.ok:
			// Set before reporting so the later dismissal does not also report a cancel.
			isOk = true;
			// Reports only the password text. The close follows after about 100 ms plus 200 ms
			// when the decor view exists, or 200 ms otherwise.
			linerser.onOkClick(gw_psw.getText().toString());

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
		case R.id.cancel:
			// The button reports the cancel here, so the dismiss listener must not report it again.
			isOk = true;
			linerser.onCancelClick();
			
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
	 * The listener must be set here before any dismissal, since the dismiss listener calls it.
	 */
	public void show(onPwdOkClickLinerser linerser) {
		this.linerser = linerser;
		dialog.show();
	}

	/**
	 * Returns this so it can be chained before show.
	 */
	public InputPswDialog setGwTitle(String title) {
		gw_name.setText(title);

		return this;
	}

	private void displayPwdCheck() {
		if (displayPwd.isChecked()) {
			CUtil.setPasswordVisiable(gw_psw, true);
		} else {
			CUtil.setPasswordVisiable(gw_psw, false);
		}
	}

	private void startAnim(View v, float translationYVal) {
		// A new animator per call, with the layout's measured height as the slide distance.
		AnimSlideDown animator = new AnimSlideDown(translationYVal);
		animator.startAnim(v);
	}

	private void stopAnim(View v, float translationYVal) {
		AnimSlideDown animator = new AnimSlideDown(translationYVal);
		animator.stopAnim(v);
	}

	/**
	 * Waits 200 ms, then dismisses only if still showing, so a repeated call does nothing.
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
	 * onOkClick gets the entered password. onCancelClick comes from the Cancel button or from any
	 * close not made by a button.
	 */
	public interface onPwdOkClickLinerser {
		public void onOkClick(String str);
		
		public void onCancelClick();
	}

}
