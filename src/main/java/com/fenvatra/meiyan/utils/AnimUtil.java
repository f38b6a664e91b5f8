/*
 * Wraps a float ValueAnimator; setValueAnimator must run first, because addUpdateListener and
 * startAnimator both use the animator it creates.
 */
package com.fenvatra.meiyan.utils;

import android.animation.ValueAnimator;

/**
 * 数值动画: 从start到end, 每帧回调当前值
 */
public class AnimUtil {
    private ValueAnimator valueAnimator;

    public interface UpdateListener {
        void progress(float progress);
    }

    public void setValueAnimator(float start, float end, long duration) {
        // Calling this again replaces the animator, so listeners added to the old one no longer
        // get updates.
        valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
    }

    public void addUpdateListener(final UpdateListener listener) {
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.progress((Float) animation.getAnimatedValue());
            }
        });
    }

    public void startAnimator() {
        valueAnimator.start();
    }
}
