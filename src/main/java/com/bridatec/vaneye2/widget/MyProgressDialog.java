/*
 * Shows a non-cancelable dialog with a description, a seconds counter and a bar whose width
 * follows the time left or elapsed, then closes it with a toast when time runs out. Callers set
 * the total through showWithTimeout, or through setTimeOut, setCountDown and setTimeCount followed
 * by startTimer. Countdown mode is driven by MyCountDownTimer, and count-up mode by Handler
 * messages that reschedule themselves every second. Both paths share timeOut, MAX_TIME and count,
 * and both end in dissDialog, which also stops whichever driver is running.
 */
package com.bridatec.vaneye2.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.utils.CUtil;

import java.math.BigDecimal;

public class MyProgressDialog {

	private Dialog dialog;
	private RelativeLayout dialogLayout;
	private View dilaogView;
	private ImageView progressBar;
	private TextView descText;
	private TextView timeText;
	private Context context;
	/**
	 * Full bar width in pixels, set once in initDialog from the screen width; every bar length is
	 * a fraction of it.
	 */
	private int progressmax = 0;
	/**
	 * Total seconds of the current run and the denominator of the bar ratio; setTimeOut and the
	 * MyCountDownTimer constructor overwrite the default.
	 */
	private int MAX_TIME = 30;// default maximum time of 30 s
	/**
	 * Value shown in count-up mode; countdown mode shows timeOut instead.
	 */
	private int count = 0;// current count shown
	/**
	 * Seconds left before the dialog closes itself; each tick or loop message lowers it by one,
	 * clamped at zero.
	 */
	private int timeOut = MAX_TIME;
	/**
	 * true makes startTimer use MyCountDownTimer; false makes it use the Handler loop that counts
	 * upward.
	 */
	private boolean isCountDown = true;

	private MyCountDownTimer mMyCountDownTimer;
	private DisplayMetrics dm;
	private float percentage;
	/**
	 * Guards the one-time window sizing in the pre-draw listener; nothing resets it after
	 * initDialog, so the sizing runs once per instance.
	 */
	private boolean startAnim=false;

	private static final int MSG_LOOP = 1;
	private static final int MSG_DONE = 2;
	private static final int MSG_START = 0;
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// MSG_START begins count-up mode: it draws the current count without changing timeOut,
			// then schedules the first MSG_LOOP one second later.
			if(msg.what==MSG_START){
				timeText.setText(String.valueOf(count));
				if(count<MAX_TIME){
					// Ratio rounded to two decimals, e.g. count 7 of 30 gives 0.2333,
					// round(23.33)=23, so 0.23; with progressmax 1000 the bar is 230 px after
					// half-up rounding.
					percentage = getFloatRound((double) count / (double) MAX_TIME,100);
					int seekLength = new BigDecimal(String.valueOf(progressmax*percentage)).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
					setSeekLength(seekLength);
				}else{
					setSeekLength(progressmax);
				}
				// Clearing first keeps only one pending message, so a repeated start never runs
				// two loops at once.
				removeHandlerAllMessages();
				if (timeOut < 0) {
					timeOut = 0;
				}
				if (timeOut == 0) {
					handler.sendMessage(handler.obtainMessage(MSG_DONE));
				}else{
					handler.sendMessageDelayed(handler.obtainMessage(MSG_LOOP), 1000);
				}
			}else if(msg.what==MSG_DONE){
				removeHandlerAllMessages();
				dilaogView.setVisibility(View.GONE);
				stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
				dissDialog();
				Toast.makeText(context, " >_<\uff0c\u4eb2\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
			}else if(msg.what==MSG_LOOP){
				// Count-up mode arrives here with isCountDown false, so count rises; e.g. timeOut
				// 3 gives loops at 1 s, 2 s and 3 s showing 1, 2, 3, and the third brings timeOut
				// to 0 and posts MSG_DONE at once.
				if (isCountDown) {
					count--;
				} else {
					count++;
				}
				timeText.setText(String.valueOf(count));
				// Once count reaches MAX_TIME the bar is drawn at full width instead of from the
				// ratio.
				if (count < MAX_TIME) {
					percentage = getFloatRound((double) count / (double) MAX_TIME,100);
					int seekLength = new BigDecimal(String.valueOf(progressmax*percentage)).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
					setSeekLength(seekLength);
				} else {
					setSeekLength(progressmax);
				}
				removeHandlerAllMessages();
				timeOut--;
				if (timeOut < 0) {
					timeOut = 0;
				}
				if (timeOut == 0) {
					handler.sendMessage(handler.obtainMessage(MSG_DONE));
				}else{
					handler.sendMessageDelayed(handler.obtainMessage(MSG_LOOP), 1000);
				}
			}
		}
		
	};

	/**
	 * Back presses cannot cancel it unless setCancelable later allows it.
	 */
	public MyProgressDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setCancelable(false);
		initDialog();
	}

	private void initDialog() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Inflated with no parent, so the window size is set later by the pre-draw listener rather
		// than by the layout root.
		dilaogView = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
		dialog.setContentView(dilaogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
		dialogLayout = (RelativeLayout) dilaogView.findViewById(R.id.dialog_layout);
		progressBar = (ImageView) dilaogView.findViewById(R.id.progress_seek_bar);
		descText = (TextView) dialog.findViewById(R.id.desc);
		timeText = (TextView) dialog.findViewById(R.id.time);
		// The bar spans the screen width less 38 dp; setSeekLength adds a 4 dp margin on each
		// side.
		progressmax = dm.widthPixels - CUtil.dp2px(context, 38);
		ViewTreeObserver viewTreeObserver = dialogLayout.getViewTreeObserver();
		// Sizing waits for the first pre-draw because dialogLayout has no measured height before
		// layout; the window then sits at the bottom, full screen width, as tall as the layout, on
		// a transparent background. Returning true lets drawing continue.
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!startAnim) {
					Window window = dialog.getWindow();
					WindowManager.LayoutParams windowparams = window.getAttributes();
					window.setGravity(Gravity.BOTTOM);
					windowparams.height = dialogLayout.getMeasuredHeight();
					windowparams.width = dm.widthPixels;
					window.setBackgroundDrawableResource(android.R.color.transparent);
					window.setAttributes(windowparams);
					
					startAnim(dilaogView, dialogLayout.getMeasuredHeight());
					startAnim = true;
				}
				return true;
			}
		});
		startAnim = false;
	}

	public void setCurrentProgress(String desc) {
		descText.setText(desc);
	}

	/**
	 * New layout params on each call, so width is the only value that varies; the params type
	 * requires the bar to sit in a FrameLayout.
	 */
	private void setSeekLength(int lengh) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.width = lengh;
		layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.leftMargin = CUtil.dp2px(context, 4);
		layoutParams.rightMargin= CUtil.dp2px(context, 4);
		progressBar.setLayoutParams(layoutParams);
	}

	/**
	 * Leaves isCountDown unchanged, so the run uses the last mode set (countdown by default); the
	 * bar starts full.
	 */
	public void showWithTimeout(String desc, int secondTimes) {
		setTimeCount(secondTimes);
		// setTimeOut must come before startTimer, which throws if timeOut is not positive.
		setTimeOut(secondTimes);
		setSeekLength(progressmax);
		descText.setText(desc);
		timeText.setText(String.valueOf(secondTimes));
		dilaogView.setVisibility(View.VISIBLE);
		startTimer();
		dialog.show();
	}

	/**
	 * true starts a full bar counting down from secondTimes through MyCountDownTimer; false starts
	 * an empty bar counting up from 0 through the Handler loop.
	 */
	public void showWithTimeout(String desc, int secondTimes, boolean positiveSequence) {
		setTimeOut(secondTimes);
		setCountDown(positiveSequence);
		if (positiveSequence) {
			setSeekLength(progressmax);
			setTimeCount(secondTimes);
		} else {
			setSeekLength(0);
			setTimeCount(0);
		}
		descText.setText(desc);
		dilaogView.setVisibility(View.VISIBLE);
		startTimer();
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			removeHandlerAllMessages();
			stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
			dissDialog();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void setCancelable(boolean flag) {
		if (dialog != null) {
			dialog.setCancelable(flag);
		}
	}

	public void setCanceledOnTouchOutside(boolean flag) {
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(flag);
		}
	}

	public void setTimeCount(int times) {
		count = times;
	}

	/**
	 * Also resets MAX_TIME, so the bar ratio uses the new total.
	 */
	public void setTimeOut(int times) {
		timeOut = times;
		MAX_TIME = times;
	}

	public void setCountDown(boolean flag) {
		isCountDown = flag;
	}

	/**
	 * Requires timeOut above zero or throws; it clears queued loop messages and cancels an older
	 * countdown timer so only one driver runs.
	 */
	public void startTimer() {
		removeHandlerAllMessages();
		if (timeOut > 0) {
			if (isCountDown) {
				if (mMyCountDownTimer != null) {
					mMyCountDownTimer.cancel();
					mMyCountDownTimer = null;
				}
				// one extra second so the last tick is shown before finishing
				mMyCountDownTimer = new MyCountDownTimer(timeOut * 1000 + 1000, 1000);
				mMyCountDownTimer.start();
			} else {
				handler.sendMessage(handler.obtainMessage(MSG_START));
			}
		} else {
			throw new RuntimeException("you should call setTimeCount(int count)  before startTimer() and count must be >0");
		}
	}
	
	/**
	 * Countdown driver: each tick shows timeOut, sizes the bar from timeOut/MAX_TIME, then lowers
	 * timeOut by one, and on finish it closes the dialog with the same toast as MSG_DONE. It reads
	 * and writes the outer instance's fields directly.
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long interval) {
			super(millisInFuture, interval);
			// Setting MAX_TIME to timeOut makes the first frame a full bar; e.g. timeOut 10 shows
			// 10 at full width.
			MAX_TIME = timeOut;
			timeText.setText(String.valueOf(timeOut));
			if (timeOut < MAX_TIME) {
				percentage = getFloatRound((double) timeOut / (double) MAX_TIME,100);
				int seekLength = new BigDecimal(String.valueOf(progressmax*percentage)).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
				setSeekLength(seekLength);
			} else {
				setSeekLength(progressmax);
			}
		}

		@Override
		public void onFinish() {
			timeText.setText(String.valueOf(timeOut));
			if (timeOut < MAX_TIME) {
				percentage = getFloatRound((double) timeOut / (double) MAX_TIME,100);
				int seekLength = new BigDecimal(String.valueOf(progressmax*percentage)).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
				setSeekLength(seekLength);
			} else {
				setSeekLength(progressmax);
			}
			dilaogView.setVisibility(View.GONE);
			stopAnim(dilaogView, dialogLayout.getMeasuredHeight());
			dissDialog();
			Toast.makeText(context, " >_<\uff0c\u4eb2\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			timeText.setText(String.valueOf(timeOut));
			if (timeOut < MAX_TIME) {
				percentage = getFloatRound((double) timeOut / (double) MAX_TIME,100);
				int seekLength = new BigDecimal(String.valueOf(progressmax*percentage)).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
				setSeekLength(seekLength);
			} else {
				setSeekLength(progressmax);
			}
			timeOut--;
			if (timeOut < 0) {
				timeOut = 0;
			}
		}
	}

	/**
	 * Rounds source to steps of 1/bit; with bit 100, 0.456 becomes round(45.6)=46, so 0.46.
	 */
	private float getFloatRound(double source, int bit) {
		int temp = (int) Math.round(bit * source);
		return (float) temp / (float) bit;
	}

	/**
	 * Drops every queued message and callback of this handler; called before each reschedule and
	 * on close.
	 */
	private void removeHandlerAllMessages() {
		handler.removeMessages(MSG_START);
		handler.removeMessages(MSG_LOOP);
		handler.removeMessages(MSG_DONE);
		handler.removeCallbacksAndMessages(null);
	}

	private void startAnim(final View view, float len) {
	}

	private void stopAnim(final View view, float len) {
	}

	/**
	 * Can run more than once: it clears messages, cancels and drops the timer, and dismisses only
	 * while showing and while the Activity is not finishing. It casts context to Activity, and any
	 * exception from the check or dismiss is swallowed, leaving the dialog as it was.
	 */
	private void dissDialog() {
		removeHandlerAllMessages();
		if (mMyCountDownTimer != null) {
			mMyCountDownTimer.cancel();
			mMyCountDownTimer = null;
		}
		try {
			if (dialog != null && dialog.isShowing() && context != null&&!((Activity)context).isFinishing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {

		}
	}

}
