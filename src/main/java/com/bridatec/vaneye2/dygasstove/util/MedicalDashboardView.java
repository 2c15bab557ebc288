/*
 * Draws a half-circle gauge: a plain arc, tick marks and a gradient progress arc whose sweep
 * animates from zero up to a target angle. setProgress turns point/allpoint into degrees and
 * starts a background thread. That thread raises progressNum by one about every 20 ms, redraws,
 * and reports each step through UpGasStoveUI.onUpData with stove type 3. onDraw reads progressNum
 * to size the gradient arc. setUpGasStoveUI must be called before setProgress, because the thread
 * calls the listener at every step.
 */
package com.bridatec.vaneye2.dygasstove.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.bridatec.vaneye2.R;

@SuppressLint("DrawAllocation")
public class MedicalDashboardView extends View {

	Paint cPaint, mPaint, linePaint;
	int screenWidth;
	int screenHeight;
	/**
	 * The centre sits at the bottom of the 400-reference-pixel area, so the upper half-circle fits
	 * above it.
	 */
	int circleX, circleY, circleR; //圆心半径
	int viewHeight;
	int progressNum = 0;
	int progressAll = 0;
	boolean isflag;
	UpGasStoveUI uStoveUI;

	public MedicalDashboardView(Context context) {
		super(context);
		init();
	}

	public MedicalDashboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MedicalDashboardView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	void init() {
		getScreen();
		cPaint = new Paint();
		cPaint.setStyle(Paint.Style.STROKE);
		cPaint.setColor(getResources().getColor(R.color.color_cFFFFFFFF));
		cPaint.setAntiAlias(true);
		cPaint.setStrokeWidth(16);
		cPaint.setStrokeCap(Paint.Cap.ROUND);

		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(getResources().getColor(R.color.color_cFFFFFFFF));
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(5);

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.color_cFFFFFFFF));
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(15);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		viewHeight = getHeight2px(400);
		circleR = getWidth2px(250);
		circleX = screenWidth / 2;
		circleY = viewHeight;

		int[] colors = {
				getResources().getColor(R.color.color_ct1),
				getResources().getColor(R.color.color_ct2),
				getResources().getColor(R.color.color_ct3),
				getResources().getColor(R.color.color_ct4),
				getResources().getColor(R.color.color_ct5) };
		// A sweep gradient measures clockwise from the 3 o'clock position, so stops from 0.5 to 1
		// cover 180 to 360 degrees, the same span as the arcs drawn from 180.
		SweepGradient sweepGradient = new SweepGradient(circleX, circleY,
				colors, new float[] { 0.5f, 0.625f, 0.75f, 0.875f, 1f });
		cPaint.setShader(sweepGradient);
		
		isflag = true;
	}

	void getScreen() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	int getWidth2px(int px) {

		return (screenWidth * px) / 720;
	}

	int getHeight2px(int px) {
		return (screenHeight * px) / 1280;
	}

	public void setUpGasStoveUI(UpGasStoveUI uStoveUI) {
		this.uStoveUI = uStoveUI;

	}

	public void setProgress(int point, int allpoint) {

		// Converts the ratio to degrees, for example 30 of 60 gives 90; an allpoint of zero throws
		// ArithmeticException, and the result is capped at 178.
		progressAll = (point * 180) / allpoint;
		if (progressAll > 178) {
			progressAll = 178;
		}

		// Advances one degree about every 20ms from zero; isflag is set false when the target is
		// reached and set true again by each call.
		progressNum = 0;
		isflag = true;
		new Thread() {

			@Override
			public void run() {
				
				while (isflag) {
					long starttime = System.currentTimeMillis();
					if (progressNum < progressAll) {
						progressNum++;
						postInvalidate();
						// The label is the current degree count with a suffix; this callback runs
						// on the background thread, not on the UI thread.
						uStoveUI.onUpData(new StringBuilder(String.valueOf(progressNum)).append("分").toString(), 3, true);
					} else {
						isflag = false;
						progressNum = progressAll;
					}

					long endtime = System.currentTimeMillis();
					// Sleeps for whatever is left of 20 ms, so each degree takes at least that
					// long; 90 degrees takes about 1.8 seconds.
					if (endtime - starttime < 20) {
						try {
							
							Thread.sleep(20 - (endtime - starttime));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		}.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		RectF rectF = new RectF(circleX - circleR, circleY - circleR, circleX
				+ circleR, circleY + circleR);
		// The background arc starts at 9 o'clock and sweeps 180 degrees over the top.
		canvas.drawArc(rectF, 180, 180, false, mPaint);
		// 41 ticks 6 degrees apart sweep 240 degrees, not just the half circle; the canvas
		// rotation is restored afterwards.
		canvas.save();
		for (int i = 0; i < 41; i++) {
			canvas.drawLine(circleX-circleR+20, circleY, circleX-circleR+40, circleY, linePaint);
			canvas.rotate(6,circleX,circleY);
		}
		canvas.restore();
		RectF rectP=new RectF(circleX - circleR, circleY - circleR, circleX
				+ circleR, circleY + circleR);
		// The gradient arc starts at the same point and grows clockwise by progressNum degrees.
		canvas.drawArc(rectP, 180, progressNum, false, cPaint);
	}

}
