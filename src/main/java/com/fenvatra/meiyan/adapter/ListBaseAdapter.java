/*
 * Base for RecyclerView adapters: subclasses give the row layout and bind each row, while this
 * class inflates rows into SuperViewHolder and owns the item list. Every mutator changes mDataList
 * in place and then calls notifyDataSetChanged, so the reference returned by getDataList stays the
 * live list.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fenvatra.meiyan.activity.BaseActivity;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.SuperViewHolder;

import org.xutils.image.ImageOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * LRecyclerView列表的adapter基类
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mDataList = new ArrayList<T>();
    protected OnDataChangeListener mChangeListener;
    /** hasImage为true时的图片加载参数 */
    protected ImageOptions options;

    /**
     * 条目数据改变时通知页面, tag区分改变的类型
     */
    public interface OnDataChangeListener {
        void onDataChange(int position, Object object, int tag);
    }

    public ListBaseAdapter(Context context, boolean hasImage) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        if (hasImage) {
            options = MyHttpParams.getOptions();
        }
    }

    /**
     * mChangeListener stays null when the two-argument constructor is used, so subclasses must
     * check it before calling it.
     */
    public ListBaseAdapter(Context context, OnDataChangeListener changeListener, boolean hasImage) {
        this(context, hasImage);
        mChangeListener = changeListener;
    }

    public abstract int getLayoutId();

    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params apply.
        return new SuperViewHolder(mInflater.inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void setDataList(Collection<T> list) {
        // Copying first keeps setDataList(getDataList()) working, because the copy survives the
        // clear; a null argument becomes an empty list.
        List<T> copy = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        mDataList.clear();
        mDataList.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * A null argument adds nothing but still triggers a refresh.
     */
    public void addAll(Collection<T> list) {
        if (list != null) {
            mDataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * A position out of range throws from the list before any refresh happens.
     */
    public void remove(int position) {
        mDataList.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * 没有图片地址时显示的默认图
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int reqWidth, int reqHeight) {
        // Delegates to BaseActivity's decoder with the same resources and target size.
        return BaseActivity.decodeSampledBitmapFromResource(res, reqWidth, reqHeight);
    }
}
