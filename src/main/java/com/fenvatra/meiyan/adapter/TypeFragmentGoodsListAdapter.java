/*
 * Binds product rows for a category's product list in a ListView-style adapter. The row views are
 * cached in a CategoryHolder stored as the view tag. Each row gets a name, specification and
 * picture, plus a price shown only when the "meiyan" preferences hold a true "isLoad" flag.
 * Pictures load through xUtils with options from MyHttpParams.getOptions2, and only after the path
 * is recorded in the view's tag.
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
import com.fenvatra.meiyan.model.Purchase;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SPUtils;

import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * description: 分类Fragment中右侧的商品名称adapter
 *
 */
public class TypeFragmentGoodsListAdapter extends MyBaseAdapter<Purchase.PurchaseListEntity> {

    private Context mContext;
    private ImageOptions imageOptions;

    public TypeFragmentGoodsListAdapter(Context context, List<Purchase.PurchaseListEntity> data) {
        super(context, data);
        this.mContext = context;
        imageOptions = MyHttpParams.getOptions2();
    }


    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<Purchase.PurchaseListEntity> datas, LayoutInflater inflater) {
        CategoryHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_frag_type_goods_list, null);
            holder = new CategoryHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.iv_frag_type_goods_name);
            holder.tv_unit = (TextView) convertView.findViewById(R.id.iv_frag_type_goods_unit);
            holder.tv_price = (TextView) convertView.findViewById(R.id.iv_frag_type_goods_price);
            holder.tv_self = (TextView) convertView.findViewById(R.id.tv_frag_type_goods_self);
            holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_frag_type_goods_item);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        // Each getter fetches datas.get(position) again. The unit line is filled from getGuige.
        String priceSingle = datas.get(position).getPriceSingle();
        String unit = datas.get(position).getUnit();
        String photoUrl = datas.get(position).getMainPhotoUrl();
        String name = datas.get(position).getName();
        String guid = datas.get(position).getGuige();

        // The tag must be set before setImgForIV because the loader binds only when the tag
        // matches the path. An empty or null path shows the default picture instead.
        if (!TextUtils.isEmpty(photoUrl)) {
            holder.iv_goods.setTag(photoUrl);
            setImgForIV(holder.iv_goods, photoUrl);
        } else {
            holder.iv_goods.setImageResource(R.mipmap.default_125);
        }

        /*判断是否登录，若未登录不显示价格*/
        Boolean isLoad = null;
        // Read on every bind, so a login change appears once rows are redrawn, and a missing
        // "isLoad" entry counts as logged out. The price is prefixed with the rmb string resource:
        // price "8" becomes that symbol followed by "8" at 16sp. Logged-out rows show the login
        // prompt at 14sp.
        Map<String, ?> mayen = SPUtils.getInstance(mContext).readData("meiyan");
        isLoad = (Boolean) mayen.get("isLoad");
        if (isLoad != null && isLoad == true) {
            holder.tv_price.setVisibility(View.VISIBLE);
            CommonUtils.setTextForTV(holder.tv_price, mContext.getResources().getString(R.string.rmb) + priceSingle);
            holder.tv_price.setTextSize(16);
        } else {
            CommonUtils.setTextForTV(holder.tv_price, "登录显示价格");
            holder.tv_price.setTextSize(14);
        }

        CommonUtils.setTextForTV(holder.tv_name, name);
        CommonUtils.setTextForTV(holder.tv_unit, guid);

        return convertView;
    }

    class CategoryHolder {
        TextView tv_name;
        TextView tv_unit;
        TextView tv_price;
        TextView tv_self;
        ImageView iv_goods;
    }


    private void setImgForIV(ImageView imageView, String photoUrl) {
        String tag = (String) imageView.getTag();
        if (!TextUtils.isEmpty(tag)) {
            if (photoUrl.equals(tag)) {
                String url = "http://images.catalog.example:80" + photoUrl;
                x.image().bind(imageView, url, imageOptions);
            }
        }
    }


}
