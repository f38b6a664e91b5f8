// Stand-in for the LRecyclerView library: gaps of the given size and colour between the cells of a grid
// (right of every cell but the last of a row, and under every row).
package com.github.jdsjlzx.ItemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int size;
    private final Paint paint = new Paint();

    private GridItemDecoration(int size, int color) {
        this.size = size;
        paint.setColor(color);
    }

    private boolean endsRow(View view, RecyclerView parent) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)
                || !(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return true;
        }
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spans = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        return lp.getSpanIndex() + lp.getSpanSize() >= spans;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, endsRow(view, parent) ? 0 : size, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int right = child.getRight() + (endsRow(child, parent) ? 0 : size);
            c.drawRect(child.getLeft(), child.getBottom(), right, child.getBottom() + size, paint);
            if (right > child.getRight()) {
                c.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int size;
        private int color;

        public Builder(Context context) {
            this.context = context;
        }

        /** Gap size from a dimension resource. */
        public Builder setHorizontal(int dimenRes) {
            // One size serves both the gaps between columns and the gaps under rows here; the
            // library's builder sets these apart with setHorizontal and setVertical.
            size = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder setColorResource(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(size, color);
        }
    }
}
