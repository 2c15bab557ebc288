/*
 * Animates a view's vertical offset and opacity with the nineoldandroids helpers, for panels that
 * enter from below and leave downward by a given distance. Each start or stop cancels the running
 * set and builds a new one, so the latest call wins.
 */
package com.bridatec.vaneye2.widget;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class AnimSlideDown {
    /**
     * Slide duration in milliseconds. The alpha animation runs 1.5 times as long: 225 ms at the
     * default.
     */
    protected long mAnimDuration = 150;
    private AnimatorSet mAnimatorSet;
    /**
     * Slide distance in pixels. The dialogs in this package pass the panel's measured height.
     */
    private float translationYVal = 0;

    /**
     * 底部动画
     *
     * @param translationYVal （控件的高度）
     */
    public AnimSlideDown(float translationYVal) {
        mAnimatorSet = new AnimatorSet();
        this.translationYVal = translationYVal;
    }

    /**
     * Centres the pivot, cancels any running set, then slides translationY from translationYVal to
     * 0 so the view rises into place while alpha goes from 0 to 1.
     */
    protected void init(View view) {
        ViewHelper.setPivotX(view, view.getMeasuredWidth() / 2.0f);
        ViewHelper.setPivotY(view, view.getMeasuredHeight() / 2.0f);
        mAnimatorSet.cancel();
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationY",
                translationYVal, 0).setDuration(mAnimDuration), ObjectAnimator
                .ofFloat(view, "alpha", 0, 1).setDuration(mAnimDuration * 3
                / 2));
    }

    public void startAnim(View view) {
        init(view);
        mAnimatorSet.start();
    }

    /**
     * Slides translationY the opposite way, from 0 down to translationYVal. For example, with 300
     * the view ends 300 px lower after 150 ms.
     */
    public void stopAnim(View view) {
        ViewHelper.setPivotX(view, view.getMeasuredWidth() / 2.0f);
        ViewHelper.setPivotY(view, view.getMeasuredHeight() / 2.0f);
        mAnimatorSet.cancel();
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationY",
                0, translationYVal).setDuration(mAnimDuration), ObjectAnimator
                .ofFloat(view, "alpha", 0, 1).setDuration(mAnimDuration * 3 / 2));

        mAnimatorSet.start();
    }

}
