/*
 * Adapter for a list of StorageAdd entries with a check box on each row. It keeps which positions
 * are selected in a static map keyed by position. The constructor resets that map to false for
 * every index, and getMyView inflates new rows or reuses recycled ones.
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
import com.fenvatra.meiyan.model.StorageAdd;

import java.util.HashMap;
import java.util.List;

public class StorageAddAdapter extends MyBaseAdapter<StorageAdd> {


    /**
     * Static, so it is shared by every instance and replaced each time an adapter is constructed.
     * Keys are list positions from 0 to size-1.
     */
    private static HashMap<Integer,Boolean> isSelected;

    public StorageAddAdapter(Context context, List<StorageAdd> datas) {
        super(context, datas);

        isSelected = new HashMap<>();
        // Adds one false entry per position; for example, three entries give {0=false, 1=false,
        // 2=false}. Positions added to the list later have no entry.
        for (int i=0;i<datas.size();i++){
            getIsSelected().put(i,false);
        }
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<StorageAdd> datas, LayoutInflater inflater) {

        BackContactViewHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows get their
        // holder back from the tag.
        if (null == convertView){
            convertView = inflater.inflate(R.layout.back_contact_lv_item,null);
            holder = new BackContactViewHolder();
            holder.iv_job = (ImageView) convertView.findViewById(R.id.iv_back_contact_job);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_back_contact_name);
            holder.tv_add = (TextView) convertView.findViewById(R.id.tv_back_contact_add);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_back_contact);
            convertView.setTag(holder);
        }else{
            holder = (BackContactViewHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * Returns the shared map itself, so changes made through it are seen by every caller holding
     * the reference.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the shared selection map for every instance at once.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        StorageAddAdapter.isSelected = isSelected;
    }

    class BackContactViewHolder{
        private ImageView iv_job;
        private TextView tv_name,tv_add;
        private CheckBox checkBox;
    }


}
