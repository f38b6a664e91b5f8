/*
 * Lists stall names in a selection screen and shows a check mark on each stall whose selected
 * value is "1". Rows reuse a holder kept in the view tag. The mark's visibility is set on every
 * bind, so recycled rows follow the current data and not an earlier item.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Stalls;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import org.xutils.image.ImageOptions;

/**
 * @description 选择地摊界面的适配器
 */

public class SelectStallsAdapter extends MyBaseAdapter<Stalls.StallsEntity> {

    private ImageOptions options;
    private LayoutInflater inflater;
    private Context context;
    private SPUtils sPutils;

    /**
     * Keeps the context, image options, its own inflater and the preferences helper. Binding
     * itself uses the inflater passed in by the base adapter.
     */
    public SelectStallsAdapter(Context context, List<Stalls.StallsEntity> data) {
        super(context, data);
        this.context = context;
        options = MyHttpParams.getOptions();
        inflater = LayoutInflater.from(context);
        sPutils = SPUtils.getInstance(context);
    }

    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent, final List<Stalls.StallsEntity> datas, LayoutInflater inflater) {

        CommentHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_stalls, null);
            holder = new CommentHolder();

            // One view is the check-mark image and the other shows the stall name.
            holder.iv_pitch = (ImageView) convertView.findViewById(R.id.iv_act_select_stalls_pitch);
            holder.tv_stalls = (TextView) convertView.findViewById(R.id.tv_act_select_stalls_name);

            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        //配合判断是否选中地摊
        if (!StringUtils.isEmpty(datas.get(position).getSelected())) {
            // Only the exact string "1" shows the mark. Any other value, and a null or empty one
            // caught by the outer check, hides it with GONE, so the row takes no space for it.
            if (datas.get(position).getSelected().equals("1")) {
                holder.iv_pitch.setVisibility(View.VISIBLE);
            } else {
                holder.iv_pitch.setVisibility(View.GONE);
            }
        } else {
            holder.iv_pitch.setVisibility(View.GONE);
        }

        // The name is set on every bind, together with the mark, so the row always matches the
        // item at this position.
        CommonUtils.setTextForTV(holder.tv_stalls, datas.get(position).getName());

        return convertView;
    }

    class CommentHolder {
        ImageView iv_pitch;
        TextView tv_stalls;
    }
}
