/*
 * Lists contacts with a checkbox each and keeps the checked state per list position in a static
 * map, so every instance and every caller of the static accessors share one selection. The
 * constructor resets the map to false for each entry. getMyView reads the map to set each
 * checkbox, and onClick writes a checkbox's new state back and rebinds.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.BackContact;
import com.fenvatra.meiyan.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

public class BackContactAdapter extends MyBaseAdapter<BackContact.UserListEntity> implements View.OnClickListener {

    /**
     * Keys are list positions, not contact ids. Constructing any adapter replaces the whole map.
     */
    private static HashMap<Integer,Boolean> isSelected;

    public BackContactAdapter(Context context, List<BackContact.UserListEntity> data) {
        super(context, data);
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < data.size(); i++) {
            getIsSelected().put(i,false);
        }
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<BackContact.UserListEntity> datas, LayoutInflater inflater) {
        BackContactViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.back_contact_lv_item, null);
            holder = new BackContactViewHolder();
            holder.iv_job = (ImageView) convertView.findViewById(R.id.iv_back_contact_job);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_back_contact_name);
            holder.tv_add = (TextView) convertView.findViewById(R.id.tv_back_contact_add);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_back_contact);
            convertView.setTag(holder);
        } else {
            holder = (BackContactViewHolder) convertView.getTag();
        }
        // Read on every bind so a recycled checkbox shows this row's state, not the previous
        // row's. The tag gives onClick the position.
        holder.checkBox.setChecked(isSelected.get(position));
        holder.checkBox.setTag(position);

        CommonUtils.setTextForTV(holder.tv_name, datas.get(position).getUserName());
        CommonUtils.setTextForTV(holder.tv_add, datas.get(position).getShopName());
        return convertView;
    }

    class BackContactViewHolder {
        ImageView iv_job;
        TextView tv_name;
        TextView tv_add;
        CheckBox checkBox;

    }

    public static HashMap<Integer,Boolean> getIsSelected(){
        return isSelected;
    }

    /**
     * Replaces the shared map for every instance, and later binds read checkbox states from the
     * new map.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected){
        BackContactAdapter.isSelected = isSelected;
    }

    @Override
    public void onClick(View v) {
        // A CheckBox has already toggled when its click listener runs, so isChecked gives the new
        // state, stored under the tagged position.
        int position = (int) v.getTag();
        CheckBox checkBox = (CheckBox) v;
        getIsSelected().put(position, checkBox.isChecked());

        notifyDataSetChanged();
    }
}
