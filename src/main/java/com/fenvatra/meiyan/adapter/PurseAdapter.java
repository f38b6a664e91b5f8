/*
 * Binds wallet transaction records to list rows. Each row shows a record's operation date, order
 * number and total amount as text, and a recycled row reuses the holder kept in its tag.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Purse;
import com.fenvatra.meiyan.utils.CommonUtils;

import java.util.List;

/**
 * @description 我的钱包列表适配器
 */
public class PurseAdapter extends MyBaseAdapter<Purse.RecordListEntity> {


    /**
     * The list is handed to the base adapter, which supplies it back to getMyView as datas.
     */
    public PurseAdapter(Context context, List<Purse.RecordListEntity> data) {
        super(context, data);
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<Purse.RecordListEntity> datas, LayoutInflater inflater) {
        PurseViewHolder holder;
        // A new row is inflated only when there is no recycled view. The three text views are
        // found once and cached in a holder on the view's tag.
        if (convertView==null){
            convertView = inflater.inflate(R.layout.purse_lv_item, null);
            holder = new PurseViewHolder();

            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_purse_date);
            holder.tv_orderNum = (TextView) convertView.findViewById(R.id.tv_purse_orderNum);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_purse_money);

            convertView.setTag(holder);
        }else {
            holder = (PurseViewHolder) convertView.getTag();
        }

        // The three values are shown exactly as stored strings, with no formatting or currency
        // symbol added. Null handling is left to CommonUtils.setTextForTV.
        String operateDate = datas.get(position).getOperateDate();
        String orderNo = datas.get(position).getOrderNo();
        String totalMoney = datas.get(position).getTotalMoney();

        CommonUtils.setTextForTV(holder.tv_date,operateDate);
        CommonUtils.setTextForTV(holder.tv_orderNum,orderNo);
        CommonUtils.setTextForTV(holder.tv_money,totalMoney);

        return convertView;
    }

    class PurseViewHolder{
        TextView tv_date,tv_orderNum,tv_money;
    }
}
