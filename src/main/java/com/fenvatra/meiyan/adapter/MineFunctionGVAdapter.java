/*
 * Fills each cell of a function grid with an icon and a label from a ButtonModel. MyBaseAdapter
 * calls getMyView for each position and passes in the data list and an inflater. A CommentHolder
 * stored as the row tag caches the two child views, so the findViewById lookups run only when a
 * new cell is inflated.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.ButtonModel;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

public class MineFunctionGVAdapter extends MyBaseAdapter<ButtonModel> {
    private LayoutInflater inflater;
    private Context context;

    /**
     * 必须要实现的构造方法
     *
     * @param context
     * @param datas
     */
    public MineFunctionGVAdapter(Context context, List<ButtonModel> datas) {
        super(context, datas);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent, List<ButtonModel> datas, LayoutInflater inflater) {
        // Recycled cells reuse their holder through the view tag, so the two child lookups run
        // once per inflated cell, not once per bind.
        CommentHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mine_function, null);
            holder = new CommentHolder();
            holder.tv_function = (TextView) convertView
                    .findViewById(R.id.tv_frag_mine_function);
            holder.iv_function = (ImageView) convertView.findViewById(R.id.iv_frag_mine_function);

            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        // An id of zero counts as no icon, and the image is left untouched, so a recycled cell
        // keeps whatever icon it showed before.
        if (datas.get(position).getId() != 0) {
            holder.iv_function.setImageResource(datas.get(position).getId());
        }

        // An empty label likewise skips the text update, which leaves the recycled cell's previous
        // text in place.
        if (!StringUtils.isEmpty(datas.get(position).getText())) {
            CommonUtils.setTextForTV(holder.tv_function, datas.get(position)
                    .getText());
        }

        return convertView;

    }

    class CommentHolder {
        TextView tv_function;
        ImageView iv_function;
    }
}
