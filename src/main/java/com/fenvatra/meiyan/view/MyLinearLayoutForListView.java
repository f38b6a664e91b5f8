/*
 * Builds a vertical list by asking an adapter for every view at once and adding them as plain
 * children, so a scrolling parent can host it at full height. setAdapter replaces earlier
 * children. Each child's click passes the child, the adapter's item and its position to the
 * listener.
 */
package com.fenvatra.meiyan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvatra.meiyan.adapter.LinearLayoutBaseAdapter;

/**
 * 用LinearLayout代替ListView，一次加入全部条目(可放在ScrollView中)
 */
public class MyLinearLayoutForListView extends LinearLayout {

    private LinearLayoutBaseAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public MyLinearLayoutForListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(LinearLayoutBaseAdapter adapter) {
        this.adapter = adapter;
        // A second setAdapter call discards the previous views. Nothing is recycled, and adapter
        // changes show up only after another call.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View view = adapter.getView(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The listener and adapter are read when the click happens, so the
                        // listener can be attached after setAdapter.
                        onItemClickListener.onItemClicked(view, MyLinearLayoutForListView.this.adapter.getItem(position), position);
                    }
                }
            });
            addView(view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(View v, Object item, int position);
    }
}
