/*
 * Base for ListView and GridView adapters that passes each getView call to getMyView together with
 * the current list and inflater. The list is held by reference, not copied, so the caller's later
 * changes show up after notifyDataSetChanged.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView的adapter基类, 子类实现getMyView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;

    public MyBaseAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    public abstract View getMyView(int position, View convertView, ViewGroup parent, List<T> datas, LayoutInflater inflater);

    @Override
    public int getCount() {
        // A null list counts as empty, for example when the adapter was built with null.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever items are added or removed in front of a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getMyView(position, convertView, parent, mDatas, mInflater);
    }

    /**
     * 替换数据
     */
    public void setmDatas(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * 替换数据并刷新
     */
    public void changeDatas(List<T> datas) {
        // Identical to setmDatas; both replace the reference and refresh.
        setmDatas(datas);
    }

    /**
     * 追加数据
     */
    public void addDatas(List<T> datas) {
        // A list is created on the first append, so addDatas also works when the adapter was built
        // with null.
        if (mDatas == null) {
            mDatas = new ArrayList<T>();
        }
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        // With a null list this only refreshes, and the adapter still reports zero items.
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }
}
