/*
 * Custom view that draws a 270° arc and, while running, redraws itself every 30 ms with the start
 * angle moved 10° further on.
 */
package com.bridatec.vaneye2.linkageservice.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading animation: an arc that turns until stop() is called.
 */
public class LoadingView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * Starts as true, so the arc turns from the first draw.
	 */
	private boolean running = true;
	private int angle = 0;

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#00b6ff"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
	}

	/** Stops the turning; the view keeps its last frame. */
	public void stop() {
		running = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		// The square is centred and inset by 6 px on every side so the 6 px stroke stays inside
		// the view; a 100 px view gets an 88 px circle.
		float left = (getWidth() - size) / 2f + 6;
		float top = (getHeight() - size) / 2f + 6;
		oval.set(left, top, left + size - 12, top + size - 12);
		canvas.drawArc(oval, angle, 270, false, paint);
		if (running) {
			// One full turn takes 36 frames, about 1.1 s at 30 ms each.
			angle = (angle + 10) % 360;
			postInvalidateDelayed(30);
		}
	}
}
