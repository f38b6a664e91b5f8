/*
 * A ViewFlipper that shows one child at a time. Every 4 seconds it slides the current child up and
 * out and brings the next one in from below. setAdapter rebuilds all children from the adapter,
 * and flipping starts only when there are at least two children.
 */
package com.fenvatra.meiyan.view.VerticalBannerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * 垂直轮播：一次显示一条，定时向上翻到下一条
 */
public class VerticalBannerView extends ViewFlipper {

    private static final int INTERVAL = 4000;
    private static final int ANIM_DURATION = 500;

    public VerticalBannerView(Context context) {
        this(context, null);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    /**
     * Y values are fractions of the view's own height, so the in-animation from 1 to 0 enters from
     * below and the out-animation from 0 to -1 leaves upward.
     */
    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    /** 为每条数据建视图并绑定，多于一条时开始轮播 */
    public <T> void setAdapter(BaseBannerAdapter<T> adapter) {
        // Stopping and clearing first lets setAdapter be called again without keeping old children
        // or a running flip timer from the previous data.
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view is needed for every item, because addView throws if the returned view
            // already has a parent.
            View view = adapter.getView(this);
            adapter.setItem(view, adapter.getItem(i));
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
