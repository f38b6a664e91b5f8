// Stand-in for the Android-PullToRefresh library: pull-to-refresh around a ConflictScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshCustomScrollView extends PullToRefreshBase<ConflictScrollView> {

    public PullToRefreshCustomScrollView(Context context) {
        super(context);
    }

    public PullToRefreshCustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ConflictScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ConflictScrollView(context);
    }
}
