/*
 * Measures with the same full-height at-most spec as NoScrollListView, which it extends; the
 * parent's onMeasure then builds that same spec again.
 */
package com.fenvatra.meiyan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在ScrollView中的ListView：显示全部条目，不自己滚动
 */
public class NoSlideListView extends NoScrollListView {

    public NoSlideListView(Context context) {
        super(context);
    }

    public NoSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a
        // MeasureSpec.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
