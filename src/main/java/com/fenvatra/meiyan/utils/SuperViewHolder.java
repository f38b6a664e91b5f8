/*
 * RecyclerView holder that looks up each child view by id once and caches it in a SparseArray for
 * later binds.
 */
package com.fenvatra.meiyan.utils;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 通用ViewHolder, 缓存条目中的控件
 */
public class SuperViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<View>();

    public SuperViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked; asking for the wrong view type fails with a ClassCastException
        // where the result is used.
        return (T) view;
    }
}
