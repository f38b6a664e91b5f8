/*
 * Shows delivery addresses with a checked or unchecked icon per row. The state of the icons lives
 * in a static map from row index to Boolean that is shared by every instance. The constructor
 * replaces that map and marks each index from 0 to size-1 as false. Other code can read or replace
 * it through the static getter and setter. getMyView reads the map by position, so every position
 * shown needs an entry.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.ShopAdd;
import com.fenvatra.meiyan.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

/**
 * @description 收货地址的适配器
 *
 */

public class ShopAddAdapter extends MyBaseAdapter<ShopAdd.ShopListEntity> {

    //记录每个条目的选中状态
    private static HashMap<Integer,Boolean> isSelected;

    public ShopAddAdapter(Context context, List<ShopAdd.ShopListEntity> data) {
        super(context, data);
        // Creating any instance resets the shared map and drops selections kept by earlier
        // instances.
        isSelected = new HashMap<>();

        // 初始化数据
        for (int i = 0; i < data.size(); i++) {
            getIsSelected().put(i,false);
        }
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<ShopAdd.ShopListEntity> datas, LayoutInflater inflater) {

        ShopAddViewHolder holder;
        if (convertView==null){
            convertView  = inflater.inflate(R.layout.shop_add_lv_item,null);
            holder = new ShopAddViewHolder();

            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_shop_add_name);
            holder.tv_contact = (TextView) convertView.findViewById(R.id.tv_shop_add_contact);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_shop_add_phone);
            holder.tv_add = (TextView) convertView.findViewById(R.id.tv_shop_add_add);
            holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_shop_add_check);

            convertView.setTag(holder);
        }else {
            holder = (ShopAddViewHolder) convertView.getTag();
        }

        // The Boolean is unboxed here. A position without a map entry gives null and throws
        // NullPointerException, so entries must be added for rows appended after construction.
        if (getIsSelected().get(position)){
            holder.iv_check.setImageResource(R.mipmap.shop_pitch);
        }else {
            holder.iv_check.setImageResource(R.mipmap.shop_pitch_no);
        }

        ShopAdd.ShopListEntity shopListEntity = datas.get(position);

        String shopName = shopListEntity.getShopName();
        String username = shopListEntity.getUsername();
        String mobile = shopListEntity.getMobile();
        // The city is prefixed only when non-empty and is joined with no separator. For example,
        // city "Hangzhou" and address "Wenyi Road 1" give "HangzhouWenyi Road 1".
        String shopAddress = (TextUtils.isEmpty(shopListEntity.getCity()) ? "" : shopListEntity.getCity()) + shopListEntity.getShopAddress();

        CommonUtils.setTextForTV(holder.tv_name,shopName);
        CommonUtils.setTextForTV(holder.tv_contact,username);
        CommonUtils.setTextForTV(holder.tv_phone,mobile);
        CommonUtils.setTextForTV(holder.tv_add,shopAddress);

        return convertView;
    }

    class ShopAddViewHolder{
        TextView tv_name,tv_contact,tv_phone,tv_add;
        ImageView iv_check;
    }

    /**
     * Returns the live static map itself, so changes made by callers show on the next redraw.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the map for all instances. The new map must cover every row position shown.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        ShopAddAdapter.isSelected = isSelected;
    }
}
