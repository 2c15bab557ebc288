package com.bridatec.vaneye2.slacker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager: one dot a page, the current page's dot filled.
 */
public class XCircleIndicator extends View {
	private static final int COLOR_CURRENT = 0xffffffff;
	private static final int COLOR_OTHER = 0x80ffffff;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;
	private int count;
	private int currentPage;

	public XCircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 12 * density;
	}

	public void initData(int count, int currentPage) {
		this.count = count;
		this.currentPage = currentPage;
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int page) {
		if (count > 0) {
			currentPage = page % count;
		}
		invalidate();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = count * radius * 2 + (count - 1) * (spacing - radius * 2);
		float x = (getWidth() - width) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == currentPage ? COLOR_CURRENT : COLOR_OTHER);
			canvas.drawCircle(x + i * spacing, y, radius, paint);
		}
	}
}
