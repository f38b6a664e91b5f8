/*
 * Holds the item list for VerticalBannerView and leaves subclasses to create one view per item and
 * fill it. The banner calls getView and then setItem once for each position. A null list becomes
 * an empty one, so getCount returns 0 rather than failing.
 */
package com.fenvatra.meiyan.view.VerticalBannerView;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * VerticalBannerView的数据适配器：getView建条目视图，setItem绑定数据
 */
public abstract class BaseBannerAdapter<T> {

    private List<T> mDatas;

    public BaseBannerAdapter(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public int getCount() {
        return mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    /** 新建一个条目视图 */
    public abstract View getView(VerticalBannerView parent);

    /** 把数据绑定到条目视图 */
    public abstract void setItem(View view, T data);
}
