/*
 * Fills each row of an order's goods list from a Goods object, reusing recycled row views through
 * a holder stored as the view's tag, so child lookups happen once per inflated view. The order
 * type fixed at construction decides whether the price field is shown and filled. The currency
 * prefix and image options are resolved once in the constructor and shared by every row. Images go
 * through setImage, which checks the path against the ImageView's tag before handing a full
 * address to the xUtils image loader.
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

public class OrderDetailsAdapter extends MyBaseAdapter<Goods> {


    /**
     * Compared against "purchase"; any other value, including null, hides prices in every row.
     */
    private String orderType;
    private String rmb;
    private ImageOptions options;

    public OrderDetailsAdapter(Context context, List<Goods> data, String orderType) {
        super(context,data);
        this.orderType = orderType;
        options = MyHttpParams.getOptions();
        rmb = context.getResources().getString(R.string.rmb);
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<Goods> datas, LayoutInflater inflater) {
        ConfirmOrderHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are cached in a new holder set as the tag; otherwise the cached holder is
        // reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_details_lv_item, null);
            holder = new ConfirmOrderHolder();
            holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_confirm_order_goods);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_confirm_order_name);
            holder.tv_info = (TextView) convertView.findViewById(R.id.tv_confirm_order_info);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_confirm_order_price);
            holder.tv_goods_num = (TextView) convertView.findViewById(R.id.tv_confirm_order_goods_num);
            holder.tv_goods_re_num = (TextView) convertView.findViewById(R.id.tv_confirm_order_goods_re_num);
            holder.tv_guige = (TextView) convertView.findViewById(R.id.iv_guige);
            convertView.setTag(holder);
        } else {
            holder = (ConfirmOrderHolder) convertView.getTag();
        }


        //只有采购订单显示价格
        if ("purchase".equals(orderType)){
            holder.tv_price.setVisibility(View.VISIBLE);
        }else{
            holder.tv_price.setVisibility(View.GONE);
        }
        String img = datas.get(position).getImg();
        // Rows without an image path get the bundled placeholder; because views are recycled, both
        // branches must set an image or a previous row's picture would stay.
        if (!StringUtils.isEmpty(img)) {
            // The tag records the path this view should show; setImage compares against it before
            // binding.
            holder.iv_goods.setTag(img);
            setImage(holder.iv_goods, img, options);
        }else{
            holder.iv_goods.setImageResource(R.mipmap.default_32);
        }

        String name = datas.get(position).getName();
        String description = datas.get(position).getDescription();
        String price = datas.get(position).getPrice();
        String unit = datas.get(position).getUnit();
        String num = datas.get(position).getNum();
        String guige = datas.get(position).getGuige();
        double secNum = datas.get(position).getSecNum();
        String secUnit = datas.get(position).getSecUnit();
        double receiveNum = datas.get(position).getReceiveNum();

        CommonUtils.setTextForTV(holder.tv_name, name);
        CommonUtils.setTextForTV(holder.tv_info, description);

        if ("purchase".equals(orderType)){
            // Example: price "12.5" and unit "kg" give the rmb prefix followed by "12.5/kg".
            CommonUtils.setTextForTV(holder.tv_price, rmb + price + "/" + unit);
        }else{
            // Clearing the text keeps a recycled purchase row's price from carrying over, even
            // though the view is already hidden above.
            holder.tv_price.setText("");
        }


        /*
            设置规格
         */
        if (!StringUtils.isEmpty(guige)) {
            holder.tv_guige.setVisibility(View.VISIBLE);
            holder.tv_guige.setText(guige);
        }else{
            // INVISIBLE rather than GONE keeps the spec label's space, so the row layout looks the
            // same whether or not a spec exists.
            holder.tv_guige.setVisibility(View.INVISIBLE);
        }

        // With num "5" and unit "kg" this reads "购买量:5kg".
        CommonUtils.setTextForTV(holder.tv_goods_num, "购买量:"+num + unit);

        // The received line appears only when a secondary unit exists; the doubles print with a
        // decimal point, so receiveNum 2, unit "kg", secNum 3 and secUnit "box" give
        // "实收:2.0kg/3.0box".
        if (!StringUtils.isEmpty(secUnit)) {
            CommonUtils.setTextForTV(holder.tv_goods_re_num, "实收:"+receiveNum + unit +"/"+secNum+secUnit);
            holder.tv_goods_re_num.setVisibility(View.VISIBLE);
        }else{
            holder.tv_goods_re_num.setVisibility(View.GONE);
        }


        return convertView;
    }
    /**
     * 设置图片
     */
    private void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
        // getMyView sets this tag to the same path just before calling, so on that path the check
        // passes; a differing tag makes the method return without loading.
        String tag = imageView.getTag().toString();
        if (!imgUrl.equals(tag)){
            return;
        }
        // The relative path from the model is appended to a fixed server prefix.
        String url = "http://admin.shop.example:80" + imgUrl;
        x.image().bind(imageView, url, options);
    }

    class ConfirmOrderHolder {
        ImageView iv_goods;
        TextView tv_name;
        TextView tv_info;
        TextView tv_price;
        TextView tv_goods_num;
        TextView tv_goods_re_num;
        TextView tv_guige;
    }
}
