/*
 * Renders the first-level category list as item_new_type rows and highlights exactly one row.
 * setSelectPosition stores the chosen index and calls notifyDataSetChanged, which makes getMyView
 * run again for the visible rows. Each row then compares its own position with selectedPosition to
 * set its selected state and to show or hide the left marker view. Holders cached in the row tag
 * avoid repeated view lookups.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.TypeFirst;
import com.fenvatra.meiyan.utils.CommonUtils;

import java.util.List;

public class NewTypeFragmentAdapter extends MyBaseAdapter<TypeFirst.TypeFirstEntity> {
    /**
     * Starts at 0, so the first category is highlighted before any tap. An index outside the list
     * highlights no row.
     */
    private int selectedPosition = 0;// 选中的位置

    public NewTypeFragmentAdapter(Context pContext, List<TypeFirst.TypeFirstEntity> pDatas) {
        super(pContext, pDatas);
    }

    /**
     * The caller must invoke this on the UI thread, because it triggers notifyDataSetChanged.
     */
    public void setSelectPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getMyView(final int position, View convertView,
                             ViewGroup parent, List<TypeFirst.TypeFirstEntity> datas, LayoutInflater inflater) {
        //获取item的布局文件
        CategoryHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_type, null);
            holder = new CategoryHolder();
            //获取指向布局文件的对象
            holder.tv_type = (TextView) convertView
                    .findViewById(R.id.tv_frag_type);
            holder.rl_type = (RelativeLayout) convertView
                    .findViewById(R.id.rl_item_frag_type);
            holder.v_type = convertView.findViewById(R.id.v_left_select);

            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        // Both branches set the state because recycled rows carry the previous one. For example,
        // after setSelectPosition(3) the row reused from position 0 must be cleared explicitly.
        if (selectedPosition == position) {
            holder.rl_type.setSelected(true);
            holder.v_type.setVisibility(View.VISIBLE);
        } else {
            holder.rl_type.setSelected(false);
            holder.v_type.setVisibility(View.GONE);
        }

        //为view设置内容
        CommonUtils.setTextForTV(holder.tv_type, datas.get(position).getCategoryName());
        return convertView;

    }

    class CategoryHolder {
        TextView tv_type;
        RelativeLayout rl_type;
        View v_type;
    }
}
