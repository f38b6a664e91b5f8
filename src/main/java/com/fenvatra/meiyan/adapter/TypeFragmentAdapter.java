/*
 * Shows the top-level categories as single text rows and marks one row as selected. The selected
 * index starts at 0 and is moved with setSelectPosition. That call redraws the list so only the
 * row at that index has its TextView in the selected state.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Purchase;
import com.fenvatra.meiyan.utils.CommonUtils;

import java.util.List;

/**
 * description: TypeFragment分类adapter
 *
 */
public class TypeFragmentAdapter extends MyBaseAdapter<Purchase.CategoryList> {

    private int selectedPosition = 0;   //选中的位置

    public TypeFragmentAdapter(Context context, List<Purchase.CategoryList> data) {
        super(context, data);
    }

    /**
     * Takes any index; a value outside the list leaves no row selected. notifyDataSetChanged is
     * needed because the selection is applied only while rows are being bound.
     */
    public void setSelectPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<Purchase.CategoryList> datas, LayoutInflater inflater) {
        CategoryHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_frag_type, null);
            holder = new CategoryHolder();
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_frag_type_item);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        // Both branches are needed because a recycled row keeps the selected state of the row it
        // last showed.
        if (selectedPosition == position) {
            holder.tv_type.setSelected(true);
        } else {
            holder.tv_type.setSelected(false);
        }

        CommonUtils.setTextForTV(holder.tv_type, datas.get(position).getCategoryName());

        return convertView;
    }

    class CategoryHolder {
        TextView tv_type;
    }

}
