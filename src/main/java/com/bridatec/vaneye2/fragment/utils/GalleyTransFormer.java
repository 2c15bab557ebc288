/*
 * Shrinks and fades each page according to how far it is from the pager's centre slot.
 */
package com.bridatec.vaneye2.fragment.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Gallery look for the meter cards: the middle card full size, its neighbours smaller and paler.
 */
public class GalleyTransFormer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Distance is clamped to one page: 0 gives scale 1 and alpha 1, 0.5 gives 0.925 and 0.75,
        // and 1 or more gives 0.85 and 0.5.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
