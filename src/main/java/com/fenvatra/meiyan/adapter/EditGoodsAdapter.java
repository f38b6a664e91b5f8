/*
 * Shows a list of order goods for editing, with a checkbox, image, name, price, description and
 * count per row, using the ViewHolder pattern of MyBaseAdapter's getMyView. It changes nothing in
 * the model itself: each tap goes to onEditChangedListener with the row position, a type constant
 * and either the checkbox state or the row's item. After every tap, notifyDataSetChanged rebinds
 * the rows, so what the user sees is whatever the listener stored in the shared list. updateData
 * refills that same list in place.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.StoOrderDetail;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class EditGoodsAdapter extends MyBaseAdapter<StoOrderDetail.OrderDetailEntity.GoodsListEntity> implements View.OnClickListener {
    /**
     * Type codes passed to onEditChanged: 1 for the checkbox, 2 for decrease, 3 for increase and 4
     * for a tap on the count.
     */
    public static int SUBTRACT_NUM = 2;
    public static int ADD_NUM = 3;
    public static int SHOW_NUM = 4;
    public static int CHECK_BOX = 1;

    private onEditChangedListener mlisteren;
    /**
     * The same List object given to the base adapter. onClick reads items from it by position.
     */
    private List<StoOrderDetail.OrderDetailEntity.GoodsListEntity> data;
    private ImageOptions options;
    private Context mContext;
    private boolean allChecked;

    public EditGoodsAdapter(Context mContext, List<StoOrderDetail.OrderDetailEntity.GoodsListEntity> datas, onEditChangedListener mlisteren) {
        super(mContext, datas);
        this.mContext = mContext;
        this.data = datas;
        this.mlisteren = mlisteren;
        options = MyHttpParams.getOptions();
    }

    /**
     * A null list is ignored, but the view is still refreshed. The new items are copied into the
     * list shared with the base adapter, so getMyView and onClick read the same entries.
     */
    public void updateData(List<StoOrderDetail.OrderDetailEntity.GoodsListEntity> datas) {
        if (datas != null && datas != this.data) {
            this.data.clear();
            this.data.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<StoOrderDetail.OrderDetailEntity.GoodsListEntity> datas, LayoutInflater inflater) {
        ShopViewHolder holder;
        // Child views are looked up once per inflated row and cached in a ShopViewHolder kept in
        // the row's tag. Recycled rows reuse the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shop_lv_item, null);
            holder = new ShopViewHolder();
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb_shop);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_shop);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_shop_price);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_shop_goodsnum);
            holder.ll_shop_num = (LinearLayout) convertView.findViewById(R.id.ll_shop_num);
            holder.tv_addnum = (TextView) convertView.findViewById(R.id.tv_shop_add_num);
            holder.tv_shownum = (TextView) convertView.findViewById(R.id.tv_shop_show_num);
            holder.tv_subtractnum = (TextView) convertView.findViewById(R.id.tv_shop_subtract_num);
            holder.tv_des = (TextView) convertView.findViewById(R.id.tv_buy_des);
            convertView.setTag(holder);
        } else {
            holder = (ShopViewHolder) convertView.getTag();
        }
        // Every row shows the editable stepper and hides the plain count text.
        holder.tv_num.setVisibility(View.GONE);
        holder.ll_shop_num.setVisibility(View.VISIBLE);
        String goodPhoto = datas.get(position).getGoodsUrl();
        String goodName = datas.get(position).getGoodsName();
        String goodMoney = datas.get(position).getMoney();
        String unit = datas.get(position).getGoodsUnit();
        datas.get(position).getSellMin();
        String Num = datas.get(position).getNum();
        final String des = datas.get(position).getDescription();
        boolean isChecked = datas.get(position).isChecked();
        // The checkbox is reset from the item's isChecked on each bind, so a box the listener did
        // not record as checked goes back to unchecked at the next rebind.
        if (isChecked) {
            holder.cb.setChecked(true);
        } else {
            holder.cb.setChecked(false);
        }
        if (!StringUtils.isEmpty(goodPhoto)) {
            // The photo path is stored as the image view's tag before loading, which setImage
            // compares against.
            holder.iv.setTag(goodPhoto);
            setImage(holder.iv, goodPhoto, options);
        } else {
            // Rows without a photo show a bundled default image.
            holder.iv.setImageResource(R.mipmap.default_32);
        }
        if (!StringUtils.isEmpty(des)) {
            holder.tv_des.setText(des);
        } else {
            holder.tv_des.setText("营养美味！");
        }
        CommonUtils.setTextForTV(holder.tv_name, goodName);
        // Price text is the currency string, a space, the amount, a slash and the unit, for
        // example "¥ 8.0/box" when the currency string is "¥".
        CommonUtils.setTextForTV(holder.tv_price, mContext.getResources().getString(R.string.rmb) + " " + goodMoney + "/" + unit);
        CommonUtils.setTextForTV(holder.tv_shownum, Num);

        holder.cb.setTag(position);
        holder.tv_addnum.setTag(position);
        holder.tv_subtractnum.setTag(position);
        holder.tv_shownum.setTag(position);
        holder.cb.setOnClickListener(this);
        holder.tv_addnum.setOnClickListener(this);
        holder.tv_subtractnum.setOnClickListener(this);
        holder.tv_shownum.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.cb_shop:
                CheckBox cb = (CheckBox) v;
                // By the time onClick runs, the CheckBox has already toggled, so isChecked gives
                // the new state, and that state is sent as a Boolean.
                if (cb.isChecked()) {
                    mlisteren.onEditChanged(position, true, CHECK_BOX);
                } else {
                    mlisteren.onEditChanged(position, false, CHECK_BOX);
                }
                break;
            case R.id.tv_shop_show_num:
                mlisteren.onEditChanged(position, data.get(position), SHOW_NUM);
                break;
            case R.id.tv_shop_add_num:
                mlisteren.onEditChanged(position, data.get(position), ADD_NUM);
                break;
            case R.id.tv_shop_subtract_num:
                mlisteren.onEditChanged(position, data.get(position), SUBTRACT_NUM);
                break;
        }
        notifyDataSetChanged();
    }

    public interface onEditChangedListener {
        void onEditChanged(int position, Object obj, int type);
    }

    class ShopViewHolder {
        CheckBox cb;
        ImageView iv;
        TextView tv_name;
        TextView tv_price;
        TextView tv_num;
        TextView tv_addnum;
        TextView tv_shownum;
        TextView tv_subtractnum;
        TextView tv_des;
        LinearLayout ll_shop_num;
    }

    // Only binds when the view still belongs to this url (recycled views)
    private void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
        // The tag was set to imgUrl just before the call from getMyView, so in that path the two
        // strings match and the image is bound.
        String tag = imageView.getTag().toString();
        if (imgUrl.equals(tag)) {
            String url = "http://admin.storefront.example:80" + imgUrl;
            x.image().bind(imageView, url, options);
        }
    }
}
