/*
 * Fills the nested goods rows of a child order: name, price per unit, quantity, photo, description
 * and spec. Rows are recycled through a holder kept in the row tag. The photo path is set as the
 * image view's tag and then checked again in setImage before loading, where the relative path is
 * turned into a full address.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.StorageChildOrder;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class StorageChildOrderGoodsAdapter extends MyBaseAdapter<StorageChildOrder.Goods> {

    private ImageOptions options;
    private Context context;


    public StorageChildOrderGoodsAdapter(Context context, List<StorageChildOrder.Goods> datas) {
        super(context, datas);
        this.context = context;
        options = MyHttpParams.getOptions();
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<StorageChildOrder.Goods> datas, LayoutInflater inflater) {

        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_child_storage_order_good, null);
            holder = new ViewHolder();
            holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_act_child_storage_order_goods);
            holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_act_child_storage_order_goods_name);
            holder.tv_goodsPrice = (TextView) convertView.findViewById(R.id.tv_act_child_storage_order_goods_price);
            holder.tv_goodsNum = (TextView) convertView.findViewById(R.id.tv_act_child_storage_order_goods_num);
            holder.tv_des = (TextView) convertView.findViewById(R.id.tv_buy_des);
            holder.tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommonUtils.setTextForTV(holder.tv_goodsName, datas.get(position).getGoodsName());
        // Price text is the currency resource, the price, a slash, then the unit. For example,
        // price "12" and unit "kg" give the symbol followed by "12/kg".
        CommonUtils.setTextForTV(holder.tv_goodsPrice, context.getResources().getString(R.string.rmb) + datas.get(position).getGoodsPrice() + "/" + datas.get(position).getGoodsUnit());
        // Quantity gets an "x" prefix, so 3 shows as "x3".
        CommonUtils.setTextForTV(holder.tv_goodsNum, "x" + datas.get(position).getGoodsNum());

        // A missing or empty photo path shows the default image, so a recycled row drops its old
        // picture.
        if (!StringUtils.isEmpty(datas.get(position).getMainPhotoUrl())) {
            holder.iv_goods.setTag(datas.get(position).getMainPhotoUrl());
            setImage(holder.iv_goods, datas.get(position).getMainPhotoUrl(), options);
        } else {
            holder.iv_goods.setImageResource(R.mipmap.default_32);
        }
        String des = datas.get(position).getDescription();
        // An empty or null description falls back to a fixed text instead of leaving the previous
        // row's text.
        if (StringUtils.isEmpty(des)){
            holder.tv_des.setText("营养美味！");
        }else{
            holder.tv_des.setText(datas.get(position).getDescription());
        }

        String guige = datas.get(position).getGuige();
        // INVISIBLE rather than GONE keeps the spec view's space, so rows keep the same layout
        // with or without a spec.
        if (StringUtils.isEmpty(guige)){
            holder.tv_guige.setVisibility(View.INVISIBLE);
        }else{
            holder.tv_guige.setVisibility(View.VISIBLE);
            holder.tv_guige .setText(guige);
        }

        return convertView;
    }

    /**
     * Loads only while the view's tag equals imgUrl. getMyView sets that tag just before calling,
     * so it is non-null here. The server base is prepended to the relative path.
     */
    private void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
        String s = imageView.getTag().toString();
        if (imgUrl.equals(s)) {
            String netUrl = "http://api.shop.example:80" + imgUrl;
            x.image().bind(imageView, netUrl, options);
        }
    }

    /**
     * Caches the child views of one goods row; it lives in that row's tag.
     */
    class ViewHolder {
        TextView tv_goodsName, tv_goodsPrice, tv_goodsNum,tv_des,tv_guige;
        ImageView iv_goods;
    }

}
