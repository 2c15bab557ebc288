/*
 * Holds the newest frame and draws it stretched into a rectangle at the top-left corner, sized by
 * the screen width and height it was given or, where these are still 0, by the view's own size.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the frames of a video stream, each decoded frame scaled to the screen size it is given.
 */
public class GraphicsView extends View {

	private int screenWidth;
	private int screenHeight;
	private Bitmap frame;
	private final Rect dst = new Rect();

	public GraphicsView(Context context) {
		super(context);
	}

	public GraphicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	/** Shows a decoded frame; may be called from the decoder's thread. */
	public void setBitmap(Bitmap frame) {
		this.frame = frame;
		// postInvalidate may be called from any thread, so the decoder can hand frames over
		// directly; onDraw draws whichever frame is newest by then.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Copied once so that the frame cannot change between the null check and the draw.
		Bitmap f = frame;
		if (f != null) {
			// A null source rectangle draws the whole bitmap into dst.
			dst.set(0, 0, screenWidth > 0 ? screenWidth : getWidth(), screenHeight > 0 ? screenHeight : getHeight());
			canvas.drawBitmap(f, null, dst, null);
		}
	}
}
