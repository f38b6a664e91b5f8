/*
 * Base for adapters that supply one view per item to a custom linear layout. getCount treats a
 * null list as empty, while getItem indexes the list directly.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * MyLinearLayoutForListView的adapter基类
 */
public abstract class LinearLayoutBaseAdapter {
    protected Context mContext;
    protected List<?> mList;

    public LinearLayoutBaseAdapter(Context context, List<?> list) {
        mContext = context;
        mList = list;
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public abstract View getView(int position);
}
