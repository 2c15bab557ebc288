/*
 * Horizontal, centred row of dot images: setCount rebuilds the dots, setIndex swaps the lit and
 * unlit pictures, and the last chosen index is kept across rebuilds.
 */
package com.bridatec.vaneye2.fragment.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridatec.vaneye2.R;

/**
 * A row of dots under the meter cards, one a card, the current one lit.
 */
public class IndicationDotList extends LinearLayout {

    /**
     * Last index passed to setIndex; it may lie outside the current dots, and then no dot is lit.
     */
    private int index;

    public IndicationDotList(Context context) {
        this(context, null);
    }

    public IndicationDotList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setCount(int count) {
        removeAllViews();
        // Four density-independent pixels, e.g. 8 px on a screen of density 2.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
        // Clamps the kept index into the new range: with 3 dots an index of 5 becomes 2, and with
        // no dots a non-negative index becomes 0.
        setIndex(Math.min(index, Math.max(0, count - 1)));
    }

    public void setIndex(int index) {
        this.index = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == index
                    ? R.drawable.point_checkon_img : R.drawable.point_checkoff_img);
        }
    }
}
