/*
 * Fills one filter group's grid with option labels and shows each option's stored state as the
 * label's selected state. A tap changes neither the view nor the entity. It only reports the
 * opposite of the shown state to the registered listener, which leaves the data update and the
 * redraw to the listener, such as FilterAdapter.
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

import java.util.List;

public class FilterGVAdapter extends MyBaseAdapter<Filter.FilterGVEntity> {

    private Context context;
    private LayoutInflater inflater;
    private onGVDataChangeListener mOnGVDataChangeListener;

    /**
     * position is the option index in this grid; b is the state being requested, not the current
     * one.
     */
    public interface onGVDataChangeListener{
        void onGVDataChanged(int position, boolean b);
    }

    public FilterGVAdapter(Context context, List<Filter.FilterGVEntity> data) {
        super(context, data);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setmOnGVDataChangeListener(onGVDataChangeListener mOnGVDataChangeListener) {
        this.mOnGVDataChangeListener = mOnGVDataChangeListener;
    }

    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent,
                          List<Filter.FilterGVEntity> datas, LayoutInflater inflater) {
        CommentHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_filter_gv, null);
            holder = new CommentHolder();
            holder.tv_filter = (TextView) convertView.findViewById(R.id.tv_filter_gv);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        CommonUtils.setTextForTV(holder.tv_filter, datas.get(position).getName());
        final CommentHolder finalHolder = holder;
        // The entity stores selection as a string, and only "1" counts as selected; any other
        // value shows as unselected. Both branches are needed because a recycled view keeps the
        // previous row's state.
        if(datas.get(position).getSelected().equals("1")){
            finalHolder.tv_filter.setSelected(true);
        } else {
            finalHolder.tv_filter.setSelected(false);
        }
        // A new listener is set on each bind so that the captured position matches the row now
        // shown. For example, tapping selected option 3 sends onGVDataChanged(3, false).
        holder.tv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(finalHolder.tv_filter.isSelected()){
                    //把取消数据返还
                    mOnGVDataChangeListener.onGVDataChanged(position, false);
                } else {
                    mOnGVDataChangeListener.onGVDataChanged(position, true);
                }
            }
        });
        return convertView;
    }

    class CommentHolder{
        TextView tv_filter;
    }

}
