/*
 * Binds each goods line of an order to be confirmed (image, name, description, guige text, unit,
 * count and an optional weight field) and turns taps on the count and weight views into callbacks
 * on the base adapter's change listener. Each bind stores the row's position as a tag on the
 * tappable views, and onClick reads that tag back to find the item in mDataList. The subtract and
 * add taps change the item's goods count before reporting it, while taps on the count and weight
 * views only report the item. Every tap ends with notifyDataSetChanged, so the rows are rebound
 * from the changed items.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.StorageChildOrder;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SuperViewHolder;
import com.ta.utdid2.android.utils.StringUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ConfirmOrdersAdapter extends ListBaseAdapter<StorageChildOrder.Goods> implements View.OnClickListener {


    public ConfirmOrdersAdapter(Context context, boolean hasImage) {
        super(context, hasImage);
    }

    public ConfirmOrdersAdapter(Context context, OnDataChangeListener changeListener, boolean hasImage) {
        super(context, changeListener, hasImage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.confirm_order_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        // All fields are read from the item at this position and written into a recycled holder,
        // so every view's visibility and text is set on both branches to clear what a previous
        // item left there.
        final StorageChildOrder.Goods item = mDataList.get(position);
        final ImageView iv = (ImageView) holder.getView(R.id.iv_shop);
        final TextView tv_guige = (TextView) holder.getView(R.id.iv_guige);
        final TextView tv_name = (TextView) holder.getView(R.id.tv_shop_name);

        final TextView tv_des = (TextView) holder.getView(R.id.tv_buy_des);
        final LinearLayout ll_weight = (LinearLayout) holder.getView(R.id.ll_confirm_order_weight);
        final TextView tv_weight = (TextView) holder.getView(R.id.et_confirm_order_weight);
        final TextView tv_unitWeight = (TextView) holder.getView(R.id.tv_confirm_order_unit_weight);
        final TextView tv_subtract = (TextView) holder.getView(R.id.tv_shop_subtract_num);
        final TextView tv_num = (TextView) holder.getView(R.id.tv_shop_show_num);
        final TextView tv_add = (TextView) holder.getView(R.id.tv_shop_add_num);
        final TextView tv_unit = (TextView) holder.getView(R.id.tv_confirm_order_unit);


        final String goodPhoto = item.getMainPhotoUrl();
        final String goodName = item.getGoodsName();
        final String unit = item.getGoodsUnit();
        final String des = item.getDescription();
        final String guige = item.getGuige();
        final String secUnit = item.getSecUnit();
        final int num = item.getGoodsNum();
        final double weightNum = item.getWeightNum();
        setImage(iv, goodPhoto, options);
        // The weight row shows only when the item has a secondary unit, and that unit becomes the
        // weight row's label.
        if (StringUtils.isEmpty(secUnit)) {
            ll_weight.setVisibility(View.GONE);
        } else {
            ll_weight.setVisibility(View.VISIBLE);
            CommonUtils.setTextForTV(tv_unitWeight, secUnit);
        }
        if (!StringUtils.isEmpty(des)) {
            tv_des.setText(des);
        } else {
            tv_des.setText("营养美味！");
        }
        if (!StringUtils.isEmpty(guige)) {
            tv_guige.setVisibility(View.VISIBLE);
            tv_guige.setText(guige);
        } else {
            // INVISIBLE rather than GONE keeps the space for the guige text, so rows with and
            // without it line up.
            tv_guige.setVisibility(View.INVISIBLE);
        }

        CommonUtils.setTextForTV(tv_name, goodName);
        CommonUtils.setTextForTV(tv_unit, unit);
        CommonUtils.setTextForTV(tv_num, num + "");
        CommonUtils.setTextForTV(tv_weight, weightNum + "");

        // The position is stored on each tappable view at every bind, so a recycled view always
        // reports the row it currently shows, not the row it was created for.
        tv_subtract.setTag(position);
        tv_num.setTag(position);
        tv_add.setTag(position);
        tv_weight.setTag(position);
        tv_subtract.setOnClickListener(this);
        tv_num.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_weight.setOnClickListener(this);
    }
    /**
     * A non-empty path is appended to a fixed server base and loaded by xUtils. An empty path
     * shows a bitmap sampled from resources at 342 by 228 through the base adapter's helper.
     */
    private void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
        if (!StringUtils.isEmpty(imgUrl)) {
            String url = "http://admin.storefront.example:80" + imgUrl;


            x.image().bind(imageView, url, options);
        } else {
            imageView.setImageBitmap(decodeSampledBitmapFromResource(mContext.getResources(), 342, 228));
        }
    }
    @Override
    public void onClick(View v) {
        int position;
        int num;

        position = (Integer) v.getTag();
        num = mDataList.get(position).getGoodsNum();
        // Listener codes used here are 0 for a tap on the count, 1 for an increment, 2 for a
        // decrement and 3 for a tap on the weight field.
        switch (v.getId()) {
            case R.id.tv_shop_subtract_num:
                StorageChildOrder.Goods trolleyListEntityNum = mDataList.get(position);
                // A count of 0 is left alone and produces no callback, so the count never goes
                // below 0. For example, 3 becomes 2 and is reported with code 2.
                if (num == 0) {
                } else {
                    if (num >= 1) {
                        num--;
                    }
                    trolleyListEntityNum.setGoodsNum(num);
                    mChangeListener.onDataChange(position, trolleyListEntityNum, 2);
                }
                break;
            case R.id.tv_shop_show_num://点击显示数量
                StorageChildOrder.Goods trolleyListEntityShowNum = mDataList.get(position);
                mChangeListener.onDataChange(position, trolleyListEntityShowNum, 0);
                break;
            case R.id.tv_shop_add_num:
                StorageChildOrder.Goods trolleyListEntityAddNum = mDataList.get(position);
                // The count is only increased while it differs from getMaxNum. With a maximum of
                // 5, a count of 4 becomes 5, and the next tap does nothing and reports nothing.
                if (num == trolleyListEntityAddNum.getMaxNum()) {
                } else {
                    num++;
                    trolleyListEntityAddNum.setGoodsNum(num);
                    mChangeListener.onDataChange(position, trolleyListEntityAddNum, 1);
                }
                break;
            case R.id.et_confirm_order_weight:
                StorageChildOrder.Goods goodsWeightNum = mDataList.get(position);
                mChangeListener.onDataChange(position, goodsWeightNum, 3);

                break;
            default:
                break;
        }
        // The list is rebound after every tap, including taps that changed nothing.
        notifyDataSetChanged();
    }
}
