/*
 * Binds product cells for the home grid from Purchase.PurchaseListEntity items held by
 * ListBaseAdapter, looking up child views through SuperViewHolder on each bind. Every bind reads
 * the login flag from the "meiyan" preferences to choose between showing the price and a login
 * prompt, then sets the hot, stock and delivery badges and sizes the image to half the screen
 * width. Images load from the server when a path exists and otherwise come from a bitmap decoded
 * locally by the base class.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Purchase;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;
import com.fenvatra.meiyan.utils.SuperViewHolder;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 首页-GridView适配器
 */
public class ProListAdapter extends ListBaseAdapter<Purchase.PurchaseListEntity> {

    /**
     * Preferences are read on every bind rather than cached, so a change in login state appears as
     * soon as cells are rebound.
     */
    private SPUtils sPutils;
    public ProListAdapter(Context context) {
        super(context,true);
        sPutils = SPUtils.getInstance(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_home_bottom_gird;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final Purchase.PurchaseListEntity item = mDataList.get(position);

        //商品名称
        TextView titleText = (TextView) holder.getView(R.id.tv_goods_name);
        //商品图片
        ImageView imageView = (ImageView)holder.getView(R.id.iv_goods);
        //是否有货
        ImageView iv_noStorage = (ImageView) holder.getView(R.id.iv_no_storage);
        //热销标识
        ImageView iv_hotIcon = (ImageView) holder.getView(R.id.iv_hot_icon);

        //商品价格
        TextView priceText = (TextView) holder.getView(R.id.tv_goods_prive);
        //配送方式
        TextView sendSelf = (TextView) holder.getView(R.id.tv_goods_prive_send_self);
        //商品单位
        TextView tv_unit = (TextView) holder.getView(R.id.tv_goods_unit);
        //价格标识
        TextView tv_rmb = (TextView)holder.getView(R.id.tv_goods_prive_rmb);
        //商品描述
        TextView tv_des = (TextView) holder.getView(R.id.tv_goods_des);
        //规格
        TextView tv_guige = (TextView) holder.getView(R.id.iv_guige);


        titleText.setText(item.getName());
        // Empty or null descriptions fall back to a fixed tagline so the field is never blank.
        if (!StringUtils.isEmpty(item.getDescription())){
            tv_des.setText(item.getDescription());
        }else {
            tv_des.setText("营养美味！");
        }

        String guige = item.getGuige();
        if (!StringUtils.isEmpty(guige)){
            tv_guige.setVisibility(View.VISIBLE);
            tv_guige.setText(guige);
        }else{
            tv_guige.setVisibility(View.INVISIBLE);
        }

        //已登录显示价格，未登录提示登录后显示价格
        Map<String, ?> meiyan = sPutils.readData("meiyan");
        // A missing isLoad entry is null and is treated like false, so a user who never logged in
        // sees the prompt.
        Boolean isLoad = (Boolean) meiyan.get("isLoad");
        if (isLoad != null && isLoad){
            CommonUtils.setTextForTV(priceText, item.getPriceSingle());
            CommonUtils.setTextForTV(tv_unit, "/" + item.getUnit());
            tv_rmb.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.VISIBLE);
        }else{
            // The unit field is reused to hold the login prompt while the currency sign and price
            // are hidden.
            CommonUtils.setTextForTV(tv_unit, "登录显示价格");
            tv_rmb.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
        }

        /*
            是否显示热销标签
         */
        String hotIcon = item.getIsHot();
        // Only the exact string "1" shows the hot badge; null, empty or any other value hides it.
        if (!StringUtils.isEmpty(hotIcon)){
            if (hotIcon.equals("1")){
                iv_hotIcon.setVisibility(View.VISIBLE);
            }else {
                iv_hotIcon.setVisibility(View.GONE);
            }
        }else {
            iv_hotIcon.setVisibility(View.GONE);
        }


        /*
            判断是否有货，有货隐藏iv_no_storage,缺货显示iv_no_storage
         */
        String storage = item.getStorage();
        // Only storage "1" counts as in stock; null also hides the out-of-stock mark, while any
        // other non-null value shows it.
        if(storage != null) {
            if (storage.equals("1")) {
                iv_noStorage.setVisibility(View.GONE);
            } else {
                iv_noStorage.setVisibility(View.VISIBLE);
            }
        }else{
            iv_noStorage.setVisibility(View.GONE);
        }

        /*
            判断配送方式
         */
        int sendSelfInt = item.getSendSelf();
        // Values other than 1 and 2 leave the label's visibility as the recycled view last had it.
        if (sendSelfInt == 1){
            sendSelf.setVisibility(View.GONE);
        }else if (sendSelfInt == 2){
            sendSelf.setVisibility(View.VISIBLE);
        }


        //代码动态设置图片大小
        setImage(imageView, item.getMainPhotoUrl(), options);
        // Example: a 1080-pixel-wide screen gives width 540 and height 540*720/1080 = 360; integer
        // division drops any fraction.
        int width = ScreenSizeUtil.getScreenWidth(mContext) / 2;
        int height = width * 720 / 1080;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
        imageView.setLayoutParams(params);

    }
    /**
     * 设置图片
     */
    private void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
        // An empty or null path gets a bitmap decoded at a fixed requested size by the base class
        // helper instead of a network load.
        if (!StringUtils.isEmpty(imgUrl)) {
            String url = "http://admin.shop.example:80" + imgUrl;
            x.image().bind(imageView, url, options);
        } else {
            imageView.setImageBitmap(decodeSampledBitmapFromResource(mContext.getResources(), 342, 228));
        }
    }
}
