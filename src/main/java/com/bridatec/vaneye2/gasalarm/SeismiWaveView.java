/*
 * Draws expanding, fading white rings centred in the view and redraws itself about every 10 ms.
 * Each ring is one index in two parallel lists of numbers kept as strings, one for alpha and one
 * for radius. While running, each frame grows every ring by width_s and fades it by alpha_s. A new
 * ring is added when the newest one reaches radius 260, and the oldest is dropped when there are
 * six. start() seeds a ring if none exists and sets isGoing. stop() clears both lists, so nothing
 * is drawn until start() runs again.
 */
package com.bridatec.vaneye2.gasalarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class SeismiWaveView extends View {

    private Paint mPaint;

    private boolean isGoing = false;// 是否开始

    private final int MAXWIDTH = 1300;// 最大圆环宽度

    /**
     * Index i in both lists describes the same ring, so every add, set and remove must touch both
     * lists together to keep them the same length.
     */
    private ArrayList<String> mAlphaLists = new ArrayList<String>();
    private ArrayList<String> mWidthList = new ArrayList<String>();

    /**
     * Per-frame steps. With the defaults, a ring starting at alpha 200 and radius 140 reaches
     * radius 260 after 60 frames (140 + 60 * 2).
     */
    int alpha_s = 1;
    int width_s = 2;

    public SeismiWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }


    public SeismiWaveView(Context context) {
        this(context, null);
    }


    public SeismiWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * 初始化
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);

        mAlphaLists.add("200");
        mWidthList.add("140");
    }

    public void setAlpha_s(int alpha) {
        alpha_s = alpha;
    }

    public void setWidth_s(int width) {
        width_s = width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 设置背景为透明
        this.setBackgroundColor(Color.TRANSPARENT);

        for (int index = 0; index < mAlphaLists.size(); index++) {
            int alpha = Integer.parseInt(mAlphaLists.get(index));// 透明度
            int width = Integer.parseInt(mWidthList.get(index));// 圆环的半径

            // 设置画笔的透明度
            mPaint.setAlpha(alpha);
            // 设置画笔风格为仅有边框
            mPaint.setStyle(Paint.Style.STROKE);
            // 设置画笔宽度
            mPaint.setStrokeWidth(4);

            canvas.drawCircle(getWidth() / 2, getHeight() / 2, width, mPaint);

            // A ring stops changing once its alpha reaches 0 or below or its radius reaches 1300.
            // It is still drawn at its last values until it is removed.
            if (isGoing && alpha > 0 && width < MAXWIDTH) {
                mAlphaLists.set(index, (alpha - alpha_s) + "");
                mWidthList.set(index, (width + width_s) + "");
            }
        }

        if (mWidthList.size() > 0 && isGoing) {
            // This is an exact equality test, so a new ring starts only if the width_s steps land
            // on 260. They do with the default step of 2.
            if (Integer.parseInt(mWidthList.get(mWidthList.size() - 1)) == 260) {
                mAlphaLists.add("200");
                mWidthList.add("140");
            }
        }
        // The check runs after the possible add, so the list reaches six only briefly and is
        // trimmed back to five rings by removing the oldest.
        if (isGoing && mWidthList.size() == 6) {
            mAlphaLists.remove(0);
            mWidthList.remove(0);
        }

        // The redraw is rescheduled on every draw, whether or not isGoing is set, so the view
        // keeps invalidating itself while it is attached.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 10);

    }

    /**
     * Clearing the lists makes onDraw draw nothing and skip growth, adding and trimming.
     */
    public void stop() {
        isGoing = false;
        mAlphaLists.clear();
        mWidthList.clear();
    }

    /**
     * Seeds the same starting ring as init() only when the lists are empty, so calling start()
     * again does not duplicate rings.
     */
    public void start() {
        if (mAlphaLists.size() == 0) {
            mAlphaLists.add("200");
        }
        if (mWidthList.size() == 0) {
            mWidthList.add("140");
        }
        isGoing = true;
    }

    public boolean isGoing() {
        return isGoing;
    }
}
