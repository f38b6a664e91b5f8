/*
 * Shows filter options as grid cells, each with the option name. A cell's view is marked selected
 * when the option's selected value is "1". It also declares a callback interface, with a setter,
 * for reporting a position and a clear flag.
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

public class SpecGVAdapter extends MyBaseAdapter<Filter.FilterGVEntity> {

    private Context context;
    private LayoutInflater inflater;
    private onGVDataChangeListener mOnGVDataChangeListener;


    public void setmOnGVDataChangeListener(onGVDataChangeListener mOnGVDataChangeListener) {
        this.mOnGVDataChangeListener = mOnGVDataChangeListener;
    }

    public interface onGVDataChangeListener {
        /**
         * The callback receives the position of the grid cell and a flag for whether the selection
         * was cleared.
         */
        void onGVDataChanged(int position, boolean isClear);
    }


    /**
     * The list goes to the base adapter. This class also keeps its own context and inflater.
     */
    public SpecGVAdapter(Context context, List<Filter.FilterGVEntity> data) {
        super(context, data);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent, final List<Filter.FilterGVEntity> datas, LayoutInflater inflater) {

        CommentHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_filter_gv, null);
            holder = new CommentHolder();

            holder.tv_filter = (TextView) convertView.findViewById(R.id.tv_filter_gv);

            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        // The name is set on every bind, since recycled cells may hold another option's text.
        CommonUtils.setTextForTV(holder.tv_filter, datas.get(position).getName());

        // 如果"selected"为"1"，说明已被选中
        final CommentHolder finalHolder = holder;
        // getSelected() must not be null here; unlike the empty check in the stalls adapter, a
        // null value would throw. Any value other than "1" clears the selected state.
        if (datas.get(position).getSelected().equals("1")) {
            finalHolder.tv_filter.setSelected(true);
        } else {
            finalHolder.tv_filter.setSelected(false);
        }

        return convertView;
    }

    class CommentHolder {
        TextView tv_filter;
    }

}
