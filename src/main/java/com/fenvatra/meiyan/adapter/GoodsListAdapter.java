/*
 * Fills a goods grid with a photo, a name and a price for each purchase entry. Whether the price
 * is shown depends on an "isLoad" flag read from the "meiyan" preferences store on every bind, so
 * a change to that flag shows on the next redraw. Photo paths are relative; they are prefixed with
 * a fixed server address and loaded with xUtils using the shared options.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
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
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GoodsListAdapter extends MyBaseAdapter<Purchase.PurchaseListEntity> {


    private Context context;
    private ImageOptions options;
    private LayoutInflater inflater;
    /**
     * Preferences helper obtained once and read again in each getMyView call.
     */
    private SPUtils sPutils;

    public GoodsListAdapter(Context context, List<Purchase.PurchaseListEntity> data) {
        super(context, data);
        this.context = context;
        options = MyHttpParams.getOptions();
        inflater = LayoutInflater.from(context);
        sPutils = SPUtils.getInstance(context);

    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent,
                          List<Purchase.PurchaseListEntity> datas, LayoutInflater inflater) {
        CommentHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_home_bottom_gird, null);
            holder = new CommentHolder();
            holder.iv_pro = (ImageView) convertView.findViewById(R.id.iv_goods);
            holder.tv_proName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_proPrice = (TextView) convertView.findViewById(R.id.tv_goods_prive);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        // A missing flag counts as logged out; when present, it must be a Boolean or the cast
        // fails. When logged in, the price reads as the currency string resource followed by the
        // unit price; otherwise, the text asks the user to log in to see prices.
        Object isLoad = sPutils.readData("meiyan").get("isLoad");
        if(isLoad != null && (Boolean) isLoad){
            CommonUtils.setTextForTV(holder.tv_proPrice, context.getResources().getString(R.string.rmb) + datas.get(position).getPriceSingle());
        } else {
            CommonUtils.setTextForTV(holder.tv_proPrice, "登录显示价格");
        }

        holder.iv_pro.setTag(datas.get(position).getMainPhotoUrl());
        CommonUtils.setTextForTV(holder.tv_proName, datas.get(position).getName());
        // An empty photo path shows the bundled default image instead of loading one.
        if(!StringUtils.isEmpty(datas.get(position).getMainPhotoUrl())) {
            holder.iv_pro.setTag(datas.get(position).getMainPhotoUrl());
            setImage(holder.iv_pro, datas.get(position).getMainPhotoUrl(), options);
        } else {
            holder.iv_pro.setImageResource(R.mipmap.default_32);
        }
        return convertView;
    }

    private void setImage(ImageView imageView , String imgUrl , ImageOptions options){
        // toString needs a tag on the view, which getMyView sets to the non-empty path just before
        // this call; loading happens only when the path and the tag match.
        String tag = (String) imageView.getTag().toString();
        if(imgUrl.equals(tag)){
            imgUrl = "http://admin.shop.example:80" + imgUrl;
            x.image().bind(imageView, imgUrl , options);
        }
    }

    class CommentHolder{
        ImageView iv_pro;
        TextView tv_proName,tv_proPrice;
    }

}
