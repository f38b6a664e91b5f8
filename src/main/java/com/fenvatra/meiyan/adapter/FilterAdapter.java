/*
 * Renders a list of named filter groups, each row holding a non-scrolling grid of options backed
 * by its own FilterGVAdapter. A click in a grid reaches the grid adapter's listener, and this
 * adapter turns it into one onDataChanged call carrying the group row, the option index and the
 * requested selected state, so the caller sees a single two-level position.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Filter;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.widget.NoSlideGridView;

import java.util.List;

public class FilterAdapter extends MyBaseAdapter<Filter.FilterEntity>{

    private Context context;
    private LayoutInflater inflater;
    private onDataChangeListener mOnDataChangeListener;

    /**
     * Receives a toggle as (group row, option index within that group, requested selected state).
     */
    public interface onDataChangeListener{

        void onDataChanged(int position , int gvPosition, boolean selected);

    }

    public FilterAdapter(Context context, List<Filter.FilterEntity> data) {
        super(context, data);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Must be set before any option is clicked, because the grid callback calls it directly.
     */
    public void setmOnDataChangeListener(onDataChangeListener mOnDataChangeListener) {
        this.mOnDataChangeListener = mOnDataChangeListener;
    }

    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent,
                          List<Filter.FilterEntity> datas, LayoutInflater inflater) {
        CommentHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_filter, null);
            holder = new CommentHolder();
            holder.tv_filter = (TextView) convertView.findViewById(R.id.tv_filter);
            holder.gv_filter = (NoSlideGridView) convertView.findViewById(R.id.gv_filter);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        CommonUtils.setTextForTV(holder.tv_filter, datas.get(position).getName());
        // A fresh grid adapter is built on every bind, so a recycled row never keeps the previous
        // group's options. Because position is final, the callback reports the row this bind was
        // for; for example, option 2 in row 1 arrives as onDataChanged(1, 2, b).
        final FilterGVAdapter adapter = new FilterGVAdapter(context, datas.get(position).getList());
        adapter.setmOnGVDataChangeListener(new FilterGVAdapter.onGVDataChangeListener() {
            @Override
            public void onGVDataChanged(int gvposition, boolean b) {
                mOnDataChangeListener.onDataChanged(position, gvposition, b);
            }
        });
        holder.gv_filter.setAdapter(adapter);
        return convertView;
    }

    class CommentHolder{
        TextView tv_filter;
        NoSlideGridView gv_filter;
    }

}
