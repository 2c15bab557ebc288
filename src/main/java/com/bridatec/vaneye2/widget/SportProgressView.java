/*
 * Draws a grey half ring along the top of a circle whose centre sits on the view's bottom edge,
 * with a green arc over it from the left end, clockwise, for the current angle. setProgress turns
 * a 0–100 value into degrees and animates currentAngle from wherever it is now. Each animation
 * frame stores the angle, passes it to the callback and redraws. onDraw only reads currentAngle,
 * so the animator is the single writer of the drawn state.
 */
package com.bridatec.vaneye2.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A half-circle gauge (0 to 100 over 180 degrees) that runs up to a new value, telling the
 * callback the angle on the way.
 */
public class SportProgressView extends View {

	public interface SportProgressCallBack {
		void onProgress(float mcurrentAngle);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private SportProgressCallBack callBack;
	/**
	 * Duration in ms for the next setProgress call; at the default 0 the gauge jumps to the target
	 * in one step.
	 */
	private long anim_time = 0;
	private float currentAngle;

	public SportProgressView(Context context) {
		this(context, null);
	}

	public SportProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(12);
	}

	public void setCallBack(SportProgressCallBack callBack) {
		this.callBack = callBack;
	}

	public void setAinm_time(long anim_time) {
		this.anim_time = anim_time;
	}

	public void setProgress(int progress) {
		// Clamps first, then scales to degrees: 50 gives 90, 150 gives 180 and -5 gives 0.
		float target = Math.max(0, Math.min(100, progress)) * 180f / 100f;
		// Starting from currentAngle rather than 0 makes a new value continue from the one shown,
		// e.g. 90 to 144 degrees when going from 50 to 80.
		ValueAnimator animator = ValueAnimator.ofFloat(currentAngle, target);
		animator.setDuration(anim_time);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The callback gets degrees (0–180), not the 0–100 progress. It is called once per
				// frame, on the thread that runs the animator.
				currentAngle = (Float) animation.getAnimatedValue();
				if (callBack != null) {
					callBack.onProgress(currentAngle);
				}
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius fits the half circle into the view less one stroke width: a 400 by 150 px
		// view with stroke 12 gives min(200, 150) - 12 = 138.
		float r = Math.min(getWidth() / 2f, getHeight()) - paint.getStrokeWidth();
		oval.set(getWidth() / 2f - r, getHeight() - r, getWidth() / 2f + r, getHeight() + r);
		paint.setColor(Color.LTGRAY);
		// Android measures angles clockwise from three o'clock, so start 180 with sweep 180 runs
		// from the left end over the top to the right end.
		canvas.drawArc(oval, 180, 180, false, paint);
		paint.setColor(Color.GREEN);
		canvas.drawArc(oval, 180, currentAngle, false, paint);
	}
}
