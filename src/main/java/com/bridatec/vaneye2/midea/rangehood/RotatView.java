/*
 * Keeps one angle, degree, which onDraw applies to the bitmap centred in the view, and a touch
 * gesture that changes it. A down stores the finger's angle and the dial's angle. Each move sets
 * the dial to that start angle plus how far the finger has turned since, and an up reports the
 * final angle to the listener. set_degree is the single setter, used by both the gesture and the
 * caller, and it triggers a redraw.
 */
package com.bridatec.vaneye2.midea.rangehood;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range hood wind dial: draws its picture turned by the current angle (0 points up, -90 left,
 * 90 right). Dragging turns it around its centre; on release the angle reached is handed to the
 * RotateListener, which snaps it to a wind step through set_degree.
 */
public class RotatView extends View {

	public interface RotateListener {
		void rotate_changed(float degree);
	}

	private Bitmap rotatBitmap;
	private float degree = 0;
	/**
	 * touchDegree and startDegree hold the finger's and the dial's angle at the last down. Every
	 * move is measured from them, not from the previous move.
	 */
	private float touchDegree;
	private float startDegree;
	private RotateListener rotateListener;
	private final Matrix matrix = new Matrix();

	public RotatView(Context context) {
		super(context);
	}

	public RotatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRotatDrawableResource(int id) {
		// The view measures itself to the bitmap's size, so a new bitmap needs a layout pass as
		// well as a redraw.
		rotatBitmap = BitmapFactory.decodeResource(getResources(), id);
		requestLayout();
		invalidate();
	}

	public void setRotateListener(RotateListener listener) {
		this.rotateListener = listener;
	}

	public void set_degree(float degree) {
		this.degree = degree;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = rotatBitmap == null ? 0 : rotatBitmap.getWidth();
		int h = rotatBitmap == null ? 0 : rotatBitmap.getHeight();
		// resolveSize takes the bitmap size where the parent allows it; with no bitmap the view
		// asks for 0 by 0.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (rotatBitmap == null) {
			return;
		}
		matrix.reset();
		// The bitmap is centred first and then rotated about the view centre, which is also the
		// bitmap's centre, so it turns in place.
		matrix.setTranslate((getWidth() - rotatBitmap.getWidth()) / 2f, (getHeight() - rotatBitmap.getHeight()) / 2f);
		matrix.postRotate(degree, getWidth() / 2f, getHeight() / 2f);
		canvas.drawBitmap(rotatBitmap, matrix, null);
	}

	/** Angle of a touch point around the view's centre, 0 straight up, growing clockwise. */
	private float angleOf(float x, float y) {
		// Screen y grows downward, hence centre minus y: a touch right of centre gives 90, left
		// gives -90, straight below gives 180 or -180.
		return (float) Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDegree = angleOf(event.getX(), event.getY());
			startDegree = degree;
			return true;
		case MotionEvent.ACTION_MOVE:
			// E.g. a finger put down at 170 and moved to -170 gives -340, which the step below
			// turns into 20, a small clockwise turn.
			float turn = angleOf(event.getX(), event.getY()) - touchDegree;
			// a drag across the bottom of the dial turns the short way round
			if (turn > 180) {
				turn -= 360;
			} else if (turn < -180) {
				turn += 360;
			}
			// degree itself is not wrapped or clamped here, so it can pass 180 or -180 over
			// several drags.
			set_degree(startDegree + turn);
			return true;
		case MotionEvent.ACTION_UP:
			if (rotateListener != null) {
				// The listener hears the angle only on release, not during the drag.
				rotateListener.rotate_changed(degree);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
