/*
 * Draws a circular countdown: an arc, optionally with a second inner arc, that shrinks clockwise
 * from the top as time runs out, with the remaining whole seconds in the middle. displayProgress
 * starts it all: it records the start time, reads the display size, builds paints and rectangles,
 * creates a handler and launches a background thread. That thread recomputes the sweep angle every
 * 75 ms and posts a message; the handler invalidates the view so onDraw repaints with the shared
 * angle. When the elapsed time reaches cdTime the thread calls the callback, unless clearCallback
 * removed it. The view's size is a fixed fraction of the screen and ignores the parent's measure
 * specs.
 */
package com.seltalin.omnicfglib.utils.CountDownDialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.seltalin.omnicfglib.interfaces.ICountDownViewCallback;

import java.lang.ref.WeakReference;

public class CountDownView extends View {
	private RectF rectF;
	private RectF rectFInner;
	private Paint paint, paintInner;
	private Paint textPaint;
	/**
	 * Sweep angle in degrees, written by the countdown thread and read by onDraw: 360 is a full
	 * circle, 0 is empty.
	 */
	private int arcDrawValue = 0;
	/**
	 * Percentage of time remaining, from 100 down toward 0.
	 */
	private double progressValue = 0.0;
	private ICountDownViewCallback callback;
	/**
	 * Half of the screen width and height in pixels, filled by getViewSize.
	 */
	private int dpWidth = 0;
	private int dpHeight = 0;
	/**
	 * Countdown length in milliseconds; startTime is the wall-clock start, and both are read by
	 * the countdown thread and onDraw.
	 */
	private int cdTime = 0;
	private long startTime = 0L;

	/**
	 * Display density scale; stroke widths and text sizes multiply it, e.g. density 2 gives an 18
	 * px stroke.
	 */
	private float density = 1;
	private boolean showSecondCircle = false; // 是否显示第二个圆圈
	private String arcColor, innerArcColor;
	private Context context;

	private DataEventHandler dataEventHandler;
	private static final int INVALIDATE_VIEW = 0;

	/**
	 * The XML constructors always draw two circles in fixed colours; the third lets the caller
	 * choose, and its colour strings must parse with Color.parseColor or initUI throws
	 * IllegalArgumentException.
	 */
	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		showSecondCircle = true;
		arcColor = "#51A0E0";
		innerArcColor = "#63C1CE";
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		showSecondCircle = true;
		arcColor = "#51A0E0";
		innerArcColor = "#63C1CE";
	}

	public CountDownView(Context context, boolean showSecondCircle, String arcColor, String innerArcColor) {
		super(context);
		this.context = context;
		this.showSecondCircle = showSecondCircle;
		this.arcColor = arcColor;
		this.innerArcColor = innerArcColor;
	}

	/**
	 * Order matters: getViewSize must precede initUI, which uses density and dpWidth, and the
	 * handler must exist before the thread posts to it. The handler binds to the calling thread's
	 * Looper, so this should be called on the UI thread.
	 */
	public void displayProgress(int time, ICountDownViewCallback cb) {
		this.cdTime = time;
		this.callback = cb;
		this.startTime = System.currentTimeMillis();
		getViewSize();
		initUI();
		progressHandler();
		progressInit();// 开始倒计时
	}

	/**
	 * The countdown thread reads callback only once, after the loop, so clearing it before then
	 * suppresses onCountDownFinished.
	 */
	public void clearCallback() {
		callback = null;
	}

	// 初始化控件外观
	private void initUI() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(9 * density);
		paint.setColor(Color.parseColor(arcColor));

		paintInner = new Paint();
		paintInner.setAntiAlias(true);
		paintInner.setFlags(Paint.ANTI_ALIAS_FLAG);
		paintInner.setStyle(Paint.Style.STROKE);
		paintInner.setStrokeWidth(9 * density);
		paintInner.setColor(Color.parseColor(innerArcColor));

		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		textPaint.setColor(Color.BLACK);

		int SCREEN_WIDTH;
		int SCREEN_HEIGHT;

		// The limits are compared with half-screen pixels: a 1080x1920 portrait screen gives
		// 540x960 and 14*density text, while 1440x2560 gives 720x1280 and 22*density.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			SCREEN_WIDTH = 540;
			SCREEN_HEIGHT = 960;
		} else {
			SCREEN_WIDTH = 960;
			SCREEN_HEIGHT = 540;
		}

		if (dpWidth <= SCREEN_WIDTH && dpHeight <= SCREEN_HEIGHT) {
			textPaint.setTextSize(14 * density);
		} else {
			textPaint.setTextSize(22 * density);
		}

		textPaint.setLinearText(true);
		textPaint.setTextAlign(Paint.Align.CENTER);

		setRectValue();

	}

	/**
	 * The outer square has a side of dpWidth/3 (dpHeight/3 in landscape), offset 15 px from the
	 * top-left; the inner arc's square is inset by another 10*density. With dpWidth 540 the outer
	 * square spans 15 to 195.
	 */
	public void setRectValue() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			rectF = new RectF(15, 15, dpWidth / 3 + 15, dpWidth / 3 + 15);
			rectFInner = new RectF(10 * density + 15, 10 * density + 15, dpWidth / 3 + 15 - 10 * density, dpWidth / 3 + 15 - 10 * density);
		} else {
			rectF = new RectF(15, 15, dpHeight / 3 + 15, dpHeight / 3 + 15);
			rectFInner = new RectF(10 * density + 15, 10 * density + 10, dpHeight / 3 + 15 - 10 * density, dpHeight / 3 + 15 - 10 * density);
		}
	}

	/**
	 * 设置控件尺寸
	 */
	public void setViewMesure() {
		// Adds 30 to the arc side for 15 px margins on both sides, e.g. 180 + 30 = 210 px.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setMeasuredDimension(dpWidth / 3 + 30, dpWidth / 3 + 30);
		} else {
			setMeasuredDimension(dpHeight / 3 + 30, dpHeight / 3 + 30);
		}
	}

	// 获取窗体大小
	public void getViewSize() {
		// The size comes from the display metrics in pixels, halved for dpWidth and dpHeight.
		density = getResources().getDisplayMetrics().density;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		dpWidth = outMetrics.widthPixels / 2;
		dpHeight = outMetrics.heightPixels / 2;
	}

	private void progressHandler() {
		dataEventHandler = new DataEventHandler(this);
	}

	/**
	 * Static and holding the view weakly, so queued messages do not keep a detached view alive;
	 * once it is collected, messages are dropped.
	 */
	private static class DataEventHandler extends Handler {
		private final WeakReference<CountDownView> mTarget;

		DataEventHandler(CountDownView target) {
			mTarget = new WeakReference<CountDownView>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			CountDownView target = mTarget.get();
			if (target != null) {
				switch (msg.what) {
				case INVALIDATE_VIEW:
					target.onGetInvalidateMessage();
					break;

				}
			}
		}
	}

	private void onGetInvalidateMessage() {
		invalidate();
	}

	// 倒计时
	private void progressInit() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With cdTime 10000 and 2500 ms elapsed, progressValue is 75 and the sweep is 270
				// degrees. A 75 ms sleep between posts gives about 13 redraws a second.
				while ((System.currentTimeMillis() - startTime) < cdTime) {
					progressValue = (1.0f - (float) (System.currentTimeMillis() - startTime) / (float) cdTime) * 100.0f;
					arcDrawValue = (int) (progressValue * 3.6d); // 角度
					try {
						Thread.sleep(75); // 0.075S刷新率
						dataEventHandler.sendMessage(Message.obtain(dataEventHandler, INVALIDATE_VIEW, null));

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Runs on the countdown thread, not the UI thread, so the callback must post any
				// UI work itself.
				if (callback != null)
					callback.onCountDownFinished();
			}
		}).start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// The arc starts at -90 degrees, the top, and a positive sweep runs clockwise.
			canvas.drawArc(rectF, -90, arcDrawValue, false, paint);
			if (showSecondCircle)
				canvas.drawArc(rectFInner, -90, arcDrawValue, false, paintInner);
			// Integer division truncates, so 2999 ms left shows "2s".
			int remainTime = (cdTime - (int) (System.currentTimeMillis() - startTime)) / 1000; // 单位换算
			PointF p = getTextCenterToDraw(String.valueOf(remainTime + "s"), rectF, textPaint);
			// Only the y from getTextCenterToDraw is used; the x is the rectangle centre, which is
			// correct with centre-aligned text.
			canvas.drawText(String.valueOf(remainTime + "s"), rectF.centerX(), p.y, textPaint);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored; the size always comes from the screen metrics.
		setViewMesure();
	}

	/**
	 * 文本项目内基于中心点居中对齐.
	 * 
	 * @param text
	 *            文本
	 * @param region
	 *            圆所在的矩形
	 * @param paint
	 *            画图的paint
	 * @return x y
	 */
	public static PointF getTextCenterToDraw(String text, RectF region, Paint paint) {
		// Moves the point 0.4 of the text bounds left and down from the region centre; with centre
		// (105,105) and bounds 20 px high, the baseline y is 113.
		Rect textBounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		float x = region.centerX() - textBounds.width() * 0.4f; // 倒计时居中处理
		float y = region.centerY() + textBounds.height() * 0.4f;
		return new PointF(x, y);
	}
}
