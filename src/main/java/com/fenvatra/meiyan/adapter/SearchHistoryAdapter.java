/*
 * Shows each past search string as one text row, reusing recycled rows through a holder kept in
 * the view tag.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.utils.CommonUtils;

import java.util.List;

/**
 * @description 搜索历史适配器
 */

public class SearchHistoryAdapter extends MyBaseAdapter<String> {


    private Context context;

    /**
     * The context is kept in a field, but binding relies on the inflater and list that the base
     * adapter passes in.
     */
    public SearchHistoryAdapter(Context context, List<String> data) {
        super(context, data);
        this.context = context;
    }


    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent, final List<String> datas, LayoutInflater inflater) {
        CommentHolder holder;
        // The text view is found once when the row is inflated and cached in the holder, so a
        // recycled row skips the lookup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_history, null);
            holder = new CommentHolder();
            holder.tv_history = (TextView) convertView.findViewById(R.id.tv_frag_search_history);
            convertView.setTag(holder);

        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        // Each list element is shown as is, one string per row.
        CommonUtils.setTextForTV(holder.tv_history, datas.get(position));

        return convertView;
    }

    class CommentHolder {
        TextView tv_history;
    }
}
