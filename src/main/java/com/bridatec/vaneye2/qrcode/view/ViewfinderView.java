/*
 * onDraw reads the framing square from CameraManager, paints four translucent bands around it
 * (above, left, right, below), then draws a 4-pixel outline on the square itself. Nothing is drawn
 * until CameraManager.init has run. drawViewfinder only schedules a redraw.
 */
package com.bridatec.vaneye2.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bridatec.vaneye2.qrcode.camera.CameraManager;

/**
 * Darkens the screen around the square where the code is to be held and frames the square.
 */
public final class ViewfinderView extends View {
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xff00ff00;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		if (manager == null) {
			return;
		}
		Rect frame = manager.getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The side bands span only the square's height, so the four bands never overlap and the
		// mask is even.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
