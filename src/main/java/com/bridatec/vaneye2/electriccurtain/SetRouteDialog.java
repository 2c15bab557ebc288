/*
 * Runs a two-stage dialog that drives a curtain first to the top and then to the bottom. Each
 * button press calls a CallBack method and updates the dialog's animation and radio highlight. The
 * stage is held in the texts of the direction button and the next button, not in a separate field:
 * "next step" (下一步) switches to the downward stage, and "done" (完成) stops and closes the dialog.
 * The constructor's type picks the starting stage, and every dismissal ends in CallBack.finish.
 */
package com.bridatec.vaneye2.electriccurtain;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class SetRouteDialog implements View.OnClickListener {
	/**
	 * Chosen at construction. Only 0 and 1 change the starting image and texts; any other value
	 * keeps what the layout defines.
	 */
	int type = 0; // 0 上行， 1 下行
	private Dialog dialog;
	private Context context;
	CallBack callBack;
	/**
	 * Current looping frame animation. It is null until the direction button is first pressed, and
	 * each press replaces it with a new instance.
	 */
	AnimationDrawable anim;
	int anim_id;
	Drawable drawable;
	
	ImageView ec_anim;
	TextView ec_anim_desc;
	TextView next_step;
	RadioGroup ec_group;
	RadioButton ec_up_or_down;
	RadioButton ec_stop;
	RadioButton ec_up_mini;
	RadioButton ec_down_mini;
	
	/**
	 * Index of the highlighted control: 0 direction, 1 stop, 2 small up, 3 small down, -1 none.
	 * Only set_button_selected reads it.
	 */
	int button_selected = -1;
	
	public SetRouteDialog(int type, Context context, CallBack callBack) {
		super();
		this.type = type;
		this.context = context;
		this.callBack = callBack;
		dialog = new Dialog(context, R.style.common_linkage_dp_value_dialog);
		// Every dismissal reports finish to the callback and then drops the dialog reference. This
		// covers the close button, Done and the system cancelling the dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SetRouteDialog.this.callBack.finish();
				SetRouteDialog.this.dialog = null;
			}
		});
		set_content_view();
	}

	private void set_content_view() {
		dialog.setContentView(R.layout.electric_curtain_dialog);
		View ec_close = dialog.findViewById(R.id.ec_close);
		ec_anim = (ImageView) dialog.findViewById(R.id.ec_anim);
		ec_anim_desc = (TextView) dialog.findViewById(R.id.ec_anim_desc);
		next_step = (TextView) dialog.findViewById(R.id.next_step);
		ec_group = (RadioGroup) dialog.findViewById(R.id.ec_group);
		ec_up_or_down  = (RadioButton) dialog.findViewById(R.id.ec_up_or_down);
		ec_stop = (RadioButton) dialog.findViewById(R.id.ec_stop);
		ec_up_mini = (RadioButton) dialog.findViewById(R.id.ec_up_mini);
		ec_down_mini = (RadioButton) dialog.findViewById(R.id.ec_down_mini);
		
		// Type 0 shows frame 0 (top) and labels the button "up" (上行). Type 1 shows frame 9
		// (bottom) and labels it "down" (下行), which is the same state the next-step branch
		// switches to.
		if (type == 0) { 
			ec_anim.setImageResource(R.drawable.ec_anim0);
			ec_anim_desc.setText("请将窗帘上行到最顶端,之后点击【下一步】");
			ec_up_or_down.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ec_up), null, null);
			ec_up_or_down.setText("上行");
		} else if (type == 1) {
			ec_anim.setImageResource(R.drawable.ec_anim9);
			ec_anim_desc.setText("请将窗帘下行到最底 端,之后点击【完成】");
			ec_up_or_down.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ec_down), null, null);
			ec_up_or_down.setText("下行");
		}
		
		// The dialog is the listener for all six controls, and onClick tells them apart by view
		// id.
		ec_close.setOnClickListener(this);
		next_step.setOnClickListener(this);
		ec_up_or_down.setOnClickListener(this);
		ec_stop.setOnClickListener(this);
		ec_up_mini.setOnClickListener(this);
		ec_down_mini.setOnClickListener(this);
	}

	/**
	 * 显示
	 */
	public void show() {
		dialog.show();
	}
	
	/**
	 * 隐藏
	 */
	public void dismiss() {
		dialog.dismiss();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_up_mini: // 上小
			callBack.up_mini();
			button_selected = 2;
			set_button_selected();
			break;
		case R.id.ec_down_mini: // 下小
			button_selected = 3;
			set_button_selected();
			callBack.down_mini();
			break;
		case R.id.ec_stop: // 停止
			// Stop sends callBack.stop() and halts the animation on its current frame.
			callBack.stop();
			if (anim != null) anim.stop();
			button_selected = 1;
			set_button_selected();
			break;
		case R.id.ec_close:
			// Close goes through dismiss, so the callback receives finish without any stop
			// command.
			dismiss();
			break;
		case R.id.ec_up_or_down:
			// The direction comes from the button's current label, not from type. A label matching
			// neither text still highlights the button but calls nothing.
			if ("上行".equals(ec_up_or_down.getText().toString().trim())) {
				System.out.println("up ------- > ");
				callBack.up();
				play_anim(0);
			} else if ("下行".equals(ec_up_or_down.getText().toString().trim())) {
				callBack.down();
				play_anim(1);
				System.out.println("down ------- > ");
			}
			button_selected = 0;
			set_button_selected();
			break;
		case R.id.next_step:
			if ("下一步".equals(next_step.getText().toString().trim())) {
				// 如果是下一步，则发送停止命令，同时修改显示文本
				ec_anim.setImageResource(R.drawable.ec_anim9);
				ec_anim_desc.setText("请将窗帘下行到最底 端,之后点击【完成】");
				ec_up_or_down.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ec_down), null, null);
				ec_up_or_down.setText("下行");
				next_step.setText("完成");
				callBack.stop();
				// stop_anim(0) replaces the frame 9 image set above with frame 0, so the top frame
				// stays on screen.
				stop_anim(0);
				// -1 unchecks every radio button for the new stage.
				button_selected = -1;
				set_button_selected();
			} else if ("完成".equals(next_step.getText().toString().trim())) {
				callBack.stop();
				stop_anim(1);
				// Stop is sent before dismissing, so the callback receives stop and then finish.
				dismiss();
			}
			break;
		}
	}
	
	/**
	 * Builds a fresh looping animation from drawables named ec_anim0 to ec_anim9, looked up by
	 * name at runtime. Type 0 plays 9 down to 0 for upward travel; any other value plays 0 up to
	 * 9. Ten frames at 120 ms each make one 1200 ms cycle, which repeats until stopped.
	 */
	private void play_anim(int type) {
		anim = new AnimationDrawable();
		if (type == 0) {
			for (int i = 9; i >= 0; i--) {
				anim_id = context.getResources().getIdentifier("ec_anim"+i, "drawable", context.getPackageName());
				drawable = context.getResources().getDrawable(anim_id);
				anim.addFrame(drawable, 120);
			}
		} else {
			for (int i = 0; i <= 9; i++) {
				anim_id = context.getResources().getIdentifier("ec_anim"+i, "drawable", context.getPackageName());
				drawable = context.getResources().getDrawable(anim_id);
				anim.addFrame(drawable, 120);
			}
		}
		anim.setOneShot(false);
		ec_anim.setImageDrawable(anim);
		anim.start();
	}
	
	/**
	 * Stops any running animation and shows a still frame: 0 gives ec_anim0, any other value gives
	 * ec_anim9.
	 */
	private void stop_anim(int type) {
		if (anim != null) anim.stop();
		if (type == 0) {
			ec_anim.setImageResource(R.drawable.ec_anim0);
		} else {
			ec_anim.setImageResource(R.drawable.ec_anim9);
		}
	}
	
	/**
	 * Clears the group, then sets all four buttons explicitly so only the one matching
	 * button_selected is checked. Any value outside 0 to 3 leaves all of them unchecked.
	 */
	private void set_button_selected() {
		ec_group.clearCheck();
		switch (button_selected) {
		case 0:
			ec_up_or_down.setChecked(true);
			ec_stop.setChecked(false);
			ec_up_mini.setChecked(false);
			ec_down_mini.setChecked(false);
			break;
		case 1:
			ec_up_or_down.setChecked(false);
			ec_stop.setChecked(true);
			ec_up_mini.setChecked(false);
			ec_down_mini.setChecked(false);
			break;
		case 2:
			ec_up_or_down.setChecked(false);
			ec_stop.setChecked(false);
			ec_up_mini.setChecked(true);
			ec_down_mini.setChecked(false);
			break;
		case 3:
			ec_up_or_down.setChecked(false);
			ec_stop.setChecked(false);
			ec_up_mini.setChecked(false);
			ec_down_mini.setChecked(true);
			break;
		default:
			ec_up_or_down.setChecked(false);
			ec_stop.setChecked(false);
			ec_up_mini.setChecked(false);
			ec_down_mini.setChecked(false);
			break;
		}
	}
	
	/**
	 * up, down, up_mini, down_mini and stop fire on their matching buttons; finish fires on each
	 * dismissal.
	 */
	interface CallBack {
		void down();
		void up();
		void up_mini();
		void down_mini();
		void stop();
		void finish();
	}
	
}
