/*
 * Binds each collected goods entry to a my_collect_item row through ListBaseAdapter, which
 * supplies mDataList, mContext and the SuperViewHolder lookups; getLayoutId names the row layout
 * and onBindItemHolder fills it. Name, description, price and spec text come straight from
 * MyCollectEntity. An entry that is delisted has its price text replaced by a notice, and an
 * overlay is shown. Images load through xUtils from a server path, with a locally decoded bitmap
 * used when the entry has no path.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.MyCollect;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SuperViewHolder;
import com.ta.utdid2.android.utils.StringUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的收藏适配器
 */

public class MyCollectAdapter extends ListBaseAdapter<MyCollect.MyCollectEntity> {

    public MyCollectAdapter(Context context) {
        // True is passed as the same load-more flag that OrderAdapter forwards to this constructor
        // under the name isOpenLoadMore.
        super(context, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_collect_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        MyCollect.MyCollectEntity item = mDataList.get(position);
        ImageView iv_picture = (ImageView) holder.getView(R.id.iv_act_mycollect_picture);
        TextView tv_name = (TextView) holder.getView(R.id.iv_act_mycollect_name);
        TextView tv_description = (TextView) holder.getView(R.id.iv_act_mycollect_description);
        TextView tv_price = (TextView) holder.getView(R.id.iv_act_mycollect_price);
        TextView tv_guige = (TextView) holder.getView(R.id.iv_act_mycollect_guige);
        LinearLayout ll_enable = (LinearLayout) holder.getView(R.id.ll_act_mycollect_enable);

        //有效值
        String name = item.getGoodsName();
        String description = item.getDescription();
        String priceSingle = item.getPriceSingle();
        String guige = item.getGuige();
        String img = item.getMainPhotoUrl();

        // The price is written first and then overwritten in the delisted branch, so the order of
        // these two steps decides which text shows.
        CommonUtils.setTextForTV(tv_price, "￥" + priceSingle);
        // Either condition alone triggers the overlay: goods status 2, or a cancel mark of "1".
        // Both branches set the visibility because rows are recycled, and an earlier item's
        // overlay would otherwise stay visible.
        if (item.getGoodsStatus() == 2 || item.getGoodsCancelMark().equals("1")) {
            //显示店铺下架状态
            ll_enable.setVisibility(View.VISIBLE);
            CommonUtils.setTextForTV(tv_price, "商品已下架");
        } else {
            ll_enable.setVisibility(View.GONE);
        }
        //控件赋值
        setImage(iv_picture, img, options);
        CommonUtils.setTextForTV(tv_name, name);
        CommonUtils.setTextForTV(tv_description, description);
        // The spec text is prefixed with a fixed label, so an empty spec still shows the label.
        CommonUtils.setTextForTV(tv_guige, "规格：" + guige);
    }

    /**
     * 设置图片
     */
    private void setImage(ImageView imageView, String imgUrl,
                          ImageOptions options) {
        // An empty path still sets an image, a bitmap sampled to 342 by 228 from the app
        // resources, so a reused row never keeps an earlier item's picture.
        if (!StringUtils.isEmpty(imgUrl)) {
            // Entries carry relative image paths, so the server prefix is prepended before
            // binding; for example a path "/a.jpg" becomes the prefix followed by "/a.jpg".
            String url = "http://backend.example:80" + imgUrl;
            x.image().bind(imageView, url, options);
        } else {
            imageView.setImageBitmap(decodeSampledBitmapFromResource(mContext.getResources(), 342, 228));
        }
    }
}
