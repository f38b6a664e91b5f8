/*
 * Binds per-shop stock entries for one goods item: shop name, image, pickable quantity and
 * quantity not yet stocked, each quantity followed by its unit. Rows are inflated once and reused
 * through a holder in the row tag. Image options are taken once in the constructor and shared by
 * every bind.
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
import com.fenvatra.meiyan.model.StorageDetail;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;

import java.util.List;

import org.xutils.image.ImageOptions;

public class StorageDetailAdapter extends MyBaseAdapter<StorageDetail.GoodsShopListEntity> {

    private ImageOptions options;
    public StorageDetailAdapter(Context context, List<StorageDetail.GoodsShopListEntity> datas) {
        super(context, datas);
        options = MyHttpParams.getOptions();
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<StorageDetail.GoodsShopListEntity> datas, LayoutInflater inflater) {
        StorageDetailHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows get their
        // holder back from the tag.
        if (null == convertView){
            convertView = inflater.inflate(R.layout.storage_detail_lv_item,null);
            holder = new StorageDetailHolder();
            holder.tv_shopName = (TextView) convertView.findViewById(R.id.tv_storageDetail_lv_item_name);
            holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_storageDetail_lv_item_goods);
            holder.tv_pick = (TextView) convertView.findViewById(R.id.tv_storageDetail_lv_item_pick);
            holder.tv_save = (TextView) convertView.findViewById(R.id.tv_storageDetail_lv_item_save);
            convertView.setTag(holder);
        }else{
            holder = (StorageDetailHolder) convertView.getTag();
        }

        String shopName = datas.get(position).getShopName();
        String goodsImgUrl = datas.get(position).getGoodsMainPhotoUrl();
        String goodsSaveNum = datas.get(position).getGoodsOutStock();
        String goodsPickNum = datas.get(position).getGoodsInStock();
        String unit = datas.get(position).getUnit();

        // A non-empty URL is stored as the tag before loading, so the loader can match the image
        // to the view it was meant for.
        if (!TextUtils.isEmpty(goodsImgUrl)){
            holder.iv_goods.setTag(goodsImgUrl);
            CommonUtils.setImgForIV(holder.iv_goods,goodsImgUrl,options);
        }

        CommonUtils.setTextForTV(holder.tv_shopName,shopName);
        // Each text joins the prefix, count and unit with no spaces, for example prefix plus "3"
        // plus "kg". A null count or unit appears as "null".
        CommonUtils.setTextForTV(holder.tv_pick,"可提货" + goodsPickNum + unit);
        CommonUtils.setTextForTV(holder.tv_save,"未入库" + goodsSaveNum + unit);

        return convertView;
    }

    /**
     * Caches the child views of one shop row; it lives in that row's tag.
     */
    class StorageDetailHolder{
        private ImageView iv_goods;
        private TextView tv_shopName, tv_pick, tv_save;
    }
}
