/*
 * Draws count outlined dots centred in one row, filling the dot at currentPage; initData or
 * setCurrentPage store the values and request a redraw.
 */
package com.bridatec.vaneye2.slacker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, the current page's dot filled.
 */
public class XCircleIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int currentPage;
	private final float radius;

	public XCircleIndicator(Context context) {
		this(context, null);
	}

	public XCircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	public void initData(int count, int currentPage) {
		this.count = count;
		this.currentPage = currentPage;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is fixed at two diameters, 16 dp, whatever the parent asks; width is left to the
		// usual measure.
		int height = (int) (radius * 4);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float gap = radius * 3;
		// Centres the row: with width 320 px, radius 4 px and count 5, the gap is 12 and dots fall
		// at 136 to 184; count 0 draws nothing and an out-of-range currentPage fills none.
		float start = (getWidth() - (count - 1) * gap) / 2;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(start + i * gap, getHeight() / 2f, radius, paint);
		}
	}
}
