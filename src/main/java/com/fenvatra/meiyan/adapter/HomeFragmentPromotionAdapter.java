/*
 * Fills the home page promotion grid with each offer's picture, name, description, spec, unit
 * price and flags for self-pickup and stock. Every bind sets each optional view's visibility,
 * since recycled rows would otherwise keep the previous offer's state. Whether the price is shown
 * depends on the "isLoad" flag in the "meiyan" preferences, read on every bind. The picture is
 * loaded from a fixed server address plus the relative path, and its view is resized to half the
 * screen width at a 1080 by 720 ratio.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Home;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HomeFragmentPromotionAdapter extends MyBaseAdapter<Home.JRCX>{

    private ImageOptions options;
    private SPUtils sPutils;
    private Context mContext;

    public HomeFragmentPromotionAdapter(Context context, List<Home.JRCX> data) {
        super(context, data);
        mContext = context;
        options = MyHttpParams.getOptions();
        sPutils = SPUtils.getInstance(context);

    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent,
                          List<Home.JRCX> datas, LayoutInflater inflater) {
        CommentHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_home_bottom_gird, null);
            holder = new CommentHolder();
            holder.iv_pro = (ImageView) convertView.findViewById(R.id.iv_goods);
            holder.tv_proName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_proPrice = (TextView) convertView.findViewById(R.id.tv_goods_prive);
            holder.sendSelf = (TextView) convertView.findViewById(R.id.tv_goods_prive_send_self);
            holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_goods_unit);
            holder.tv_rmb = (TextView) convertView.findViewById(R.id.tv_goods_prive_rmb);
            holder.iv_storage = (ImageView) convertView.findViewById(R.id.iv_no_storage);
            holder.tv_des = (TextView) convertView.findViewById(R.id.tv_goods_des);
            holder.tv_guige = (TextView) convertView.findViewById(R.id.iv_guige);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        //加载是否是自提点
        int sendSelf = datas.get(position).getSendSelf();
        // 1 hides the self-pickup label and 2 shows it; any other value leaves whatever visibility
        // the recycled row had.
        if(sendSelf == 1){
            holder.sendSelf.setVisibility(View.GONE);
        } else if(sendSelf == 2){
            holder.sendSelf.setVisibility(View.VISIBLE);
        }

        // An empty description is replaced by a fixed tagline meaning "nutritious and tasty".
        if(!StringUtils.isEmpty(datas.get(position).getDescription())) {
            holder.tv_des.setText(datas.get(position).getDescription());
        } else {
            holder.tv_des.setText("营养美味！");
        }

        // INVISIBLE rather than GONE keeps the spec view's space, so rows with and without a spec
        // keep the same layout.
        if(!StringUtils.isEmpty(datas.get(position).getGuige())) {
            holder.tv_guige.setVisibility(View.VISIBLE);
            holder.tv_guige.setText(datas.get(position).getGuige());
        } else {
            holder.tv_guige.setVisibility(View.INVISIBLE);
        }

        CommonUtils.setTextForTV(holder.tv_proName, datas.get(position).getGoodsName());
        // The unit is shown as "/" followed by the unit text; the logged-out branch below reuses
        // this view for the login prompt.
        CommonUtils.setTextForTV(holder.tv_unit, "/"+datas.get(position).getUnit());

        Object isLoad = sPutils.readData("meiyan").get("isLoad");
        // The boolean cast unboxes the stored value, so a non-Boolean entry fails here. When
        // logged in, the price, currency sign and unit are shown. When logged out, the unit view
        // shows a prompt to log in to see prices, and the price and currency sign are hidden.
        if(isLoad!= null && (boolean)isLoad){
            CommonUtils.setTextForTV(holder.tv_proPrice, datas.get(position).getPriceSingle());
            holder.tv_rmb.setVisibility(View.VISIBLE);
            holder.tv_unit.setVisibility(View.VISIBLE);
            holder.tv_proPrice.setVisibility(View.VISIBLE);


        } else {
            CommonUtils.setTextForTV(holder.tv_unit, "登录显示价格");
            holder.tv_rmb.setVisibility(View.GONE);
            holder.tv_proPrice.setVisibility(View.GONE);
        }

        //库存
        String storage = datas.get(position).getStorage();
        // Only "1" means in stock and hides the out-of-stock marker; any other string shows the
        // marker, and a missing value hides it.
        if(storage != null) {
            if (storage.equals("1")) {
                // 有库存
                holder.iv_storage.setVisibility(View.GONE);
            } else {
                // 没库存
                holder.iv_storage.setVisibility(View.VISIBLE);
            }
        } else {holder.iv_storage.setVisibility(View.GONE);}


        if(!StringUtils.isEmpty(datas.get(position).getAdImage())) {
            holder.iv_pro.setTag(datas.get(position).getAdImage());
            setImage(holder.iv_pro, datas.get(position).getAdImage(), options);
        } else {
            holder.iv_pro.setImageResource(R.mipmap.default_32);
        }

        // Half the screen width at a 1080:720 aspect; for example, a 1080-pixel screen gives 540
        // by 360. Multiplying before dividing keeps integer precision.
        int width = ScreenSizeUtil.getScreenWidth(mContext)/2;
        int height = width*720/1080;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        holder.iv_pro.setLayoutParams(params);
        return convertView;
    }

    private void setImage(ImageView imageView , String imgUrl , ImageOptions options){
        // Binds only when the path equals the tag that getMyView sets just before, then prefixes
        // the fixed server address.
        String tag = (String) imageView.getTag().toString();
        if(imgUrl.equals(tag)){
            imgUrl = "http://admin.shop.example:80" + imgUrl;
            x.image().bind(imageView, imgUrl , options);
        }
    }

    class CommentHolder{
        ImageView iv_pro , iv_storage;
        TextView tv_proName
        ,tv_proPrice
        ,tv_unit
        ,sendSelf
        ,tv_rmb
        ,tv_des
        ,tv_guige;
    }

}
