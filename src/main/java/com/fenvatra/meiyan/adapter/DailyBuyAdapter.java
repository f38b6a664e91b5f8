/*
 * Binds the daily-purchase list, where each row has a selection checkbox, image, name, price per
 * unit, description, guige text and a count stepper, and reports each tap to the base adapter's
 * change listener. Counts are kept as strings on the items and parsed to int on every tap. The
 * lower limit for decrements depends on a VIP flag read from shared preferences at click time.
 * Positions travel from onBindItemHolder to onClick through view tags. removieSelectedItem
 * replaces the data with only the unselected rows.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Daily;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.SuperViewHolder;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DailyBuyAdapter extends ListBaseAdapter<Daily.DailyListEntity> implements View.OnClickListener {

    /**
     * Set again on every click from the "meiyan" preference map, so a change of VIP status applies
     * from the next tap.
     */
    private String vipMark;
    private SPUtils spUtils;
    private boolean isEdit;

    public DailyBuyAdapter(Context context, boolean hasImage) {
        super(context, hasImage);
        // Both constructors fetch the SPUtils instance, because onClick reads preferences through
        // it.
        spUtils = SPUtils.getInstance(context);
    }

    public DailyBuyAdapter(Context context, OnDataChangeListener changeListener, boolean hasImage) {
        super(context, changeListener, hasImage);
        spUtils = SPUtils.getInstance(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.daily_buy_rlv_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        final Daily.DailyListEntity item = mDataList.get(position);

        final CheckBox cb = (CheckBox) holder.getView(R.id.cb_daily_buy);
        final ImageView iv = (ImageView) holder.getView(R.id.iv_daily_buy);
        final TextView tv_name = (TextView) holder.getView(R.id.tv_daily_buy_name);
        final TextView tv_price = (TextView) holder.getView(R.id.tv_daily_buy_price);

        final LinearLayout view = (LinearLayout) holder.getView(R.id.ll_daily_buy_num);
        final TextView tv_addnum = (TextView) holder.getView(R.id.tv_daily_buy_subtract_num);
        final TextView tv_shownum = (TextView) holder.getView(R.id.tv_daily_buy_show_num);
        final TextView tv_subtractnum = (TextView) holder.getView(R.id.tv_daily_buy_add_num);

        final LinearLayout ll_buy = (LinearLayout) holder.getView(R.id.ll_cb_daily_buy);

        final TextView tv_des = (TextView) holder.getView(R.id.tv_daily_buy_des);
        final TextView tv_guige = (TextView) holder.getView(R.id.iv_guige);


        // The checkbox is driven only by the item's selection flag, so it stays right when views
        // are recycled.
        cb.setChecked(item.isGoodsSelect());
        final String goodPhoto = item.getGoodPhoto();
        final String goodName = item.getGoodName();
        final String goodMoney = item.getGoodMoney();
        final String unit = item.getUnit();
        final String des = item.getDescription();
        setImage(iv, goodPhoto, options);
        if (!StringUtils.isEmpty(des)) {
            tv_des.setText(des);
        } else {
            tv_des.setText("营养美味！");
        }
        String guige = item.getGuige();
        if (!StringUtils.isEmpty(guige)) {
            tv_guige.setVisibility(View.VISIBLE);
            tv_guige.setText(guige);
        } else {
            tv_guige.setVisibility(View.INVISIBLE);
        }

        CommonUtils.setTextForTV(tv_name, goodName);
        // The price reads as the currency string, then the amount, a slash and the unit, for
        // example "¥12.5/kg" when the currency string is "¥".
        CommonUtils.setTextForTV(tv_price, mContext.getResources().getString(R.string.rmb) + goodMoney + "/" + unit);
        // getGoodNum is a String, so this calls the text overload of setText rather than the
        // resource-id overload.
        tv_shownum.setText(item.getGoodNum());

        // Tags carry the position to onClick. The checkbox and its surrounding layout share one
        // handler, so tapping either toggles the selection.
        cb.setTag(position);
        tv_addnum.setTag(position);
        tv_subtractnum.setTag(position);
        ll_buy.setTag(position);
        tv_shownum.setTag(position);
        cb.setOnClickListener(this);
        tv_addnum.setOnClickListener(this);
        tv_subtractnum.setOnClickListener(this);
        tv_shownum.setOnClickListener(this);
        ll_buy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        vipMark = (String) spUtils.readData("meiyan").get("is_vip");
        // getGoodNum must hold an integer string, because it is parsed here before the switch, on
        // every tap including checkbox taps.
        int num = Integer.parseInt(mDataList.get(position).getGoodNum());
        switch (v.getId()) {
            case R.id.tv_daily_buy_subtract_num:
                // VIP users may go down to 1, others only down to the goods' minimum
                if (vipMark.equals("1")) {
                    Daily.DailyListEntity trolleyListEntityNum = mDataList.get(position);
                    if (num == 1) {
                        Toast.makeText(mContext, "购买数量不能小于1", Toast.LENGTH_SHORT).show();
                    } else if (num > 1) {
                        num--;
                    }
                    trolleyListEntityNum.setGoodNum(num + "");
                    mChangeListener.onDataChange(position, trolleyListEntityNum, 2);
                } else {
                    Daily.DailyListEntity trolleyListEntityNum = mDataList.get(position);
                    int minNum = Integer.parseInt(mDataList.get(position).getSellMin());
                    if (num == minNum) {
                        Toast.makeText(mContext, "购买数量不能小于" + minNum, Toast.LENGTH_SHORT).show();
                    } else if (num > minNum) {
                        num--;
                    }
                    trolleyListEntityNum.setGoodNum(num + "");
                    mChangeListener.onDataChange(position, trolleyListEntityNum, 2);
                }
                break;
            case R.id.cb_daily_buy:
            case R.id.ll_cb_daily_buy:
                Daily.DailyListEntity trolleyListEntityCb = mDataList.get(position);
                // Flips the selection flag on the model. The checkbox is then redrawn from that
                // flag by the notifyDataSetChanged at the end.
                if (!trolleyListEntityCb.isGoodsSelect()) {
                    trolleyListEntityCb.setGoodsSelect(true);
                } else {
                    trolleyListEntityCb.setGoodsSelect(false);
                }
                mChangeListener.onDataChange(position, trolleyListEntityCb, 2);
                break;
            case R.id.tv_daily_buy_show_num://点击显示数量
                Daily.DailyListEntity trolleyListEntityShowNum = mDataList.get(position);
                mChangeListener.onDataChange(position, trolleyListEntityShowNum, 0);
                break;
            case R.id.tv_daily_buy_add_num:

                Daily.DailyListEntity trolleyListEntityAddNum = mDataList.get(position);
                // Increments have no upper limit in this adapter and are reported with code 1.
                num++;
                trolleyListEntityAddNum.setGoodNum("" + num);
                mChangeListener.onDataChange(position, trolleyListEntityAddNum, 1);

                break;
            default:
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the unselected items in their original order in a new list and hands it to
     * setDataList. If nothing is selected, the content is unchanged.
     */
    public void removieSelectedItem() {
        List<Daily.DailyListEntity> mList = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            if (!mDataList.get(i).isGoodsSelect()) {
                mList.add(mDataList.get(i));
            }
        }
        setDataList(mList);
    }

    private void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
        if (!StringUtils.isEmpty(imgUrl)) {
            String url = "http://admin.storefront.example:80" + imgUrl;
            x.image().bind(imageView, url, options);
        } else {
            imageView.setImageBitmap(decodeSampledBitmapFromResource(mContext.getResources(), 342, 228));
        }
    }
}
