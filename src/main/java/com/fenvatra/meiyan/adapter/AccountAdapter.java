/*
 * Binds each account entry to a list row showing a role icon, the user's name, the shop name and
 * the phone. A row is inflated once, and its child views are cached in a holder kept in the row's
 * tag, so later binds only overwrite content.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.AccountInfo;
import com.fenvatra.meiyan.utils.CommonUtils;

import java.util.List;

public class AccountAdapter extends MyBaseAdapter<AccountInfo.AccountListEntity> {

    public AccountAdapter(Context context, List<AccountInfo.AccountListEntity> data) {
        super(context, data);
    }

    /**
     * Returns the row for this position, reusing convertView when it is given. Every displayed
     * field is assigned again here because a recycled row still shows the previous entry.
     */
    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<AccountInfo.AccountListEntity> datas, LayoutInflater inflater) {
        AccountViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means no parent layout params are applied to the root.
            // The four child views are looked up only once per row, here.
            convertView = inflater.inflate(R.layout.account_info_lv_item, null);
            holder = new AccountViewHolder();
            holder.iv_role = (ImageView) convertView.findViewById(R.id.iv_act_account_role);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_act_account_name);
            holder.tv_store = (TextView) convertView.findViewById(R.id.tv_act_account_store);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_act_account_phone);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        String userRole = datas.get(position).getUserRole();
        String userName = datas.get(position).getUserName();
        String shopName = datas.get(position).getShopName();
        String userPhone = datas.get(position).getUserPhone();

        // Only these four exact role strings pick an icon. The match is plain string equality, so
        // any other label falls through every case.
        switch (userRole) {
            case "老板":
                holder.iv_role.setImageResource(R.mipmap.account_boss);
                break;
            case "管理员":
                holder.iv_role.setImageResource(R.mipmap.account_manage);
                break;
            case "采购":
                holder.iv_role.setImageResource(R.mipmap.account_purchase);
                break;
            case "厨师":
                holder.iv_role.setImageResource(R.mipmap.account_cook);
                break;
        }
        CommonUtils.setTextForTV(holder.tv_name, userName);
        CommonUtils.setTextForTV(holder.tv_store, shopName);
        CommonUtils.setTextForTV(holder.tv_phone, userPhone);
        return convertView;
    }


    /**
     * Keeps the row's child views so findViewById runs only when a row is first inflated.
     */
    class AccountViewHolder {
        TextView tv_name;
        TextView tv_phone;
        TextView tv_store;
        ImageView iv_role;
    }
}
