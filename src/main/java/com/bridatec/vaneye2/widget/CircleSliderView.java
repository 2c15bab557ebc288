/*
 * Draws a slider bitmap over the view's background, rotated about its bottom centre to show
 * progress on an arc from -132 to 132 degrees. setMax sets the range, and setProgress maps a value
 * to a target angle. A background thread then steps the drawn angle toward that target one degree
 * every 10 ms, calling postInvalidate so onDraw repaints at each step.
 */
package com.bridatec.vaneye2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bridatec.vaneye2.R;

public class CircleSliderView extends ImageView {

    private Matrix matrix;
    private Bitmap sliderBmp;
    private int degrees;
    private float mMax;
    private float mProgress;
    private int destDegress;
    private Paint paint;
    private PaintFlagsDrawFilter pfd;

    public CircleSliderView(Context context) {
        this(context, null);
    }

    public CircleSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both angles start at the arc's left end, which matches zero progress.
        degrees = -132;
        destDegress = -132;

        matrix = new Matrix();
        sliderBmp = BitmapFactory.decodeResource(getResources(), R.drawable.slider);

        paint = new Paint();
        pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }
    
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        matrix.reset();
        paint.reset();
        paint.setAntiAlias(true);
        canvas.setDrawFilter(pfd);

        // 加入图片
        matrix.preTranslate(getBackground().getBounds().centerX() - (sliderBmp.getWidth() / 2), 0);
        // With pre-concatenation, the rotation about the bitmap's bottom centre is applied first,
        // and the translation that centres the bitmap horizontally on the background is applied
        // after it.
        matrix.preRotate(degrees, sliderBmp.getWidth() / 2, sliderBmp.getHeight());
        canvas.drawBitmap(sliderBmp, matrix, null);
    }

    /**
     * 设置最大值
     */
    public void setMax(int max) {
        this.mMax = max;
    }

    public void setProgress(int progerss) {
        this.mProgress = progerss;
        // Zero max or negative progress pins the left end, and progress at or above max pins the
        // right end. Otherwise, for max 100 and progress 50, 265 * 50 / 100 - 132 = 0.5, which
        // truncates to 0, the top of the arc.
        if (mMax == 0 || mProgress < 0) {
            destDegress = -132;
        } else if (mProgress >= mMax) {
            destDegress = 132;
        } else {
            destDegress = (int) (265 * mProgress / mMax - 132);
        }

        if (destDegress != degrees) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // A full sweep from -132 to 132 takes 264 steps, about 2.6 seconds.
                    while (destDegress != degrees) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (degrees > destDegress) {
                            degrees -= 1;
                        } else {
                            degrees += 1;
                        }
                        postInvalidate();
                    }
                }
            }).start();

        }
    }
}
