/*
 * Binds supplier rows, each showing the supplier's name, province and city, logo, and a nested
 * grid of that supplier's goods. The grid gets a fresh ProviderGridViewAdapter on every bind,
 * built from the item's goods list, so a recycled row always shows the current supplier's goods.
 * Logos load from the server through setImage, or fall back to a bundled default when no path is
 * given.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Provider;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SuperViewHolder;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 供货商Adapter
 */
public class ProviderAdapter extends ListBaseAdapter<Provider.ProviderEntity> {


    public ProviderAdapter(Context context, boolean hasImage) {
        super(context, hasImage);
    }

    /**
     * Also passes an OnDataChangeListener on to ListBaseAdapter.
     */
    public ProviderAdapter(Context context, OnDataChangeListener changeListener, boolean hasImage) {
        super(context, changeListener, hasImage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_provider;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {

        final Provider.ProviderEntity item = mDataList.get(position);

        //店铺名称
        TextView tv_name = (TextView) holder.getView(R.id.tv_act_provider_name);
        //店铺城市
        TextView tv_provinceCity = (TextView) holder.getView(R.id.tv_act_provider_city);
        //店铺GridView
        GridView gv_provider = (GridView) holder.getView(R.id.gv_act_provider);
        //店铺图片
        ImageView iv_provider = (ImageView) holder.getView(R.id.iv_act_provider);


        List<Provider.GoodsList> list = item.getGoodsList();
        // Built anew on every bind instead of reused, so the nested grid never keeps a previous
        // supplier's list.
        ProviderGridViewAdapter adapter = new ProviderGridViewAdapter(mContext, list);
        gv_provider.setAdapter(adapter);

        /*
            设置供货商名称和供货商省市
         */
        CommonUtils.setTextForTV(tv_name, item.getProviderName());
        // Province and city are joined with two spaces; a null part prints as "null" through
        // string concatenation.
        CommonUtils.setTextForTV(tv_provinceCity,item.getProvince() + "  " + item.getCity());

        // An empty or null logo path uses the bundled default; otherwise setImage loads it with
        // the base class's image options.
        if (StringUtils.isEmpty(item.getProviderLogo())) {
            iv_provider.setImageResource(R.mipmap.supplier_logo_default);
        } else {
            setImage(iv_provider, item.getProviderLogo(), options);
        }
    }



    /**
     * 设置图片
     */
    private void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
        // The empty check is repeated here, so a call without a path still gets a locally decoded
        // bitmap.
        if (!StringUtils.isEmpty(imgUrl)) {
            String url = "http://admin.shop.example:80" + imgUrl;
            x.image().bind(imageView, url, options);
        } else {
            imageView.setImageBitmap(decodeSampledBitmapFromResource(mContext.getResources(), 342, 228));
        }
    }
}
