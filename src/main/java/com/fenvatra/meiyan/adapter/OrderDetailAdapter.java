/*
 * Lists the goods of one order detail from Goods entries, recycling order_detail_lv_item rows
 * through a ConfirmOrderHolder kept in the row tag. The orderType given to the constructor decides
 * the price column: only "purchase" shows a price per unit, and every other type hides it and
 * clears it. Image options come from MyHttpParams.getOptions and the currency prefix from the rmb
 * string resource, both read once at construction.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Goods;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class OrderDetailAdapter extends MyBaseAdapter<Goods> {
    private ImageOptions options;
    private String rmb;
    private String orderType;

    /**
     * orderType is fixed for the adapter's life, so every row makes the same price decision.
     */
    public OrderDetailAdapter(Context context, List<Goods> datas, String orderType) {
        super(context, datas);
        this.orderType = orderType;
        this.options = MyHttpParams.getOptions();
        this.rmb = context.getResources().getString(R.string.rmb);
    }

    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent, final List<Goods> datas, LayoutInflater inflater) {
        ConfirmOrderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_detail_lv_item, null);
            holder = new ConfirmOrderHolder();
            //获取指向布局文件的对象
            holder.iv_goods = (ImageView) convertView
                    .findViewById(R.id.iv_confirm_order_goods);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_confirm_order_name);
            holder.tv_price = (TextView) convertView
                    .findViewById(R.id.tv_confirm_order_price);
            holder.tv_provider = (TextView) convertView
                    .findViewById(R.id.tv_confirm_order_provider);
            holder.tv_sendtime = (TextView) convertView
                    .findViewById(R.id.tv_confirm_order_sendtime);
            holder.tv_amount = (TextView) convertView
                    .findViewById(R.id.tv_confirm_order_amount);

            convertView.setTag(holder);
        } else {
            holder = (ConfirmOrderHolder) convertView.getTag();
        }
        // Visibility is set on every bind because a recycled row keeps its earlier state.
        if ("purchase".equals(orderType)) {
            holder.tv_price.setVisibility(View.VISIBLE);
        } else {
            holder.tv_price.setVisibility(View.GONE);
        }
        //网络请求赋值
        String img = datas.get(position).getImg();
        // The path is stored as the view's tag before setImage is called, since setImage loads
        // only when the path and the tag match. An empty path gets the default picture directly.
        if (!StringUtils.isEmpty(img)) {
            holder.iv_goods.setTag(img);
            setImage(holder.iv_goods, img, options);
        } else {
            holder.iv_goods.setImageResource(R.mipmap.default_32);
        }
        String name = datas.get(position).getName();
        String provider = datas.get(position).getProviderName();
        String orderStatus = datas.get(position).getOrderStatus();
        String description = datas.get(position).getDescription();
        String price = datas.get(position).getPrice();
        String unit = datas.get(position).getUnit();
        String num = datas.get(position).getNum();
        //控件赋值

        CommonUtils.setTextForTV(holder.tv_name, name);
        CommonUtils.setTextForTV(holder.tv_provider, provider);
        // The order status text is written into the send-time view.
        CommonUtils.setTextForTV(holder.tv_sendtime, orderStatus);

        if ("purchase".equals(orderType)) {
            // The text is built as prefix, price, slash, unit; for example price "12.5" and unit
            // "kg" give the rmb prefix followed by "12.5/kg".
            CommonUtils.setTextForTV(holder.tv_price, rmb + price + "/" + unit);
        } else {
            // The price is cleared as well as hidden, so a reused row holds no old price text.
            holder.tv_price.setText("");
        }
        // Quantity and unit are joined without a space; for example num "3" and unit "kg" show
        // "3kg".
        CommonUtils.setTextForTV(holder.tv_amount, num + unit);


        return convertView;

    }

    /**
     * 设置图片
     */
    private void setImage(ImageView imageView, String imgUrl,
                          ImageOptions options) {
        // Precondition: the caller must set the view's tag first, as getMyView does. The image is
        // bound only when that tag equals the path passed in, and the server prefix is prepended
        // to the path.
        String tag = imageView.getTag().toString();
        if (imgUrl.equals(tag)) {
            String url = "http://backend.example:80" + imgUrl;
            x.image().bind(imageView, url, options);
        }
    }

    /**
     * The holder is created once per inflated row and then reached through the row tag.
     */
    class ConfirmOrderHolder {
        ImageView iv_goods;
        TextView tv_name;
        TextView tv_info;
        TextView tv_price;
        TextView tv_provider;
        TextView tv_sendtime;
        TextView tv_amount;
    }
}
