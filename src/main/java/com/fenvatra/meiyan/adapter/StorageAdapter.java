/*
 * Binds a list of stock goods entries to rows that show an image, the name, the quantity not yet
 * stocked, the pickable quantity and the unit. The constructor fetches the shared image options
 * once. getMyView reuses recycled rows through a holder kept in the row tag, then fills every
 * field from the entry at that position.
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
import com.fenvatra.meiyan.model.Storage;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;

import java.util.List;

import org.xutils.image.ImageOptions;

public class StorageAdapter extends MyBaseAdapter<Storage.GoodsListEntity> {

    /**
     * Image load options taken once from MyHttpParams and passed to every image bind, so all rows
     * load with the same settings.
     */
    private ImageOptions options;

    public StorageAdapter(Context context, List<Storage.GoodsListEntity> datas) {
        super(context, datas);
        options = MyHttpParams.getOptions();
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<Storage.GoodsListEntity> datas, LayoutInflater inflater) {
        StorageViewHolder holder;
        // A new row is inflated and its child views are looked up only once. The holder stored in
        // the row's tag lets recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.storage_lv_item, null);
            holder = new StorageViewHolder();
            holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_storage_lv_item);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_storage_lv_item_name);
            holder.tv_save = (TextView) convertView.findViewById(R.id.tv_storage_lv_item_save);
            holder.tv_pick = (TextView) convertView.findViewById(R.id.tv_storage_lv_item_pick_num);
            holder.tv_pick_unit = (TextView) convertView.findViewById(R.id.tv_storage_lv_item_pick_unit);
            convertView.setTag(holder);
        } else {
            holder = (StorageViewHolder) convertView.getTag();
        }

        String goodsImgUrl = datas.get(position).getGoodsMainPhotoUrl();
        String goodsName = datas.get(position).getGoodsName();
        String goodsSaveNum = datas.get(position).getGoodsOutStock();
        String goodsPickNum = datas.get(position).getGoodsInStock();
        String unit = datas.get(position).getUnit();

        // The URL is stored as the image view's tag before loading, so the loader can match it to
        // the view. Rows with no URL get the default image, so a recycled row never keeps the
        // picture of a previous entry.
        if (!TextUtils.isEmpty(goodsImgUrl)) {
            holder.iv_goods.setTag(goodsImgUrl);
            CommonUtils.setImgForIV(holder.iv_goods, goodsImgUrl, options);
        } else {
            holder.iv_goods.setImageResource(R.mipmap.default_32);
        }

        CommonUtils.setTextForTV(holder.tv_name, goodsName);
        // The text is the fixed prefix, then the count, then the unit, with no separator. For
        // example, count "5" and unit "kg" give the prefix followed by "5kg".
        CommonUtils.setTextForTV(holder.tv_save, "未入库" + goodsSaveNum + unit);
        CommonUtils.setTextForTV(holder.tv_pick, goodsPickNum);
        CommonUtils.setTextForTV(holder.tv_pick_unit, unit);

        return convertView;
    }


    /**
     * Caches the child views of one row; it lives in that row's tag.
     */
    class StorageViewHolder {
        private ImageView iv_goods;
        private TextView tv_name, tv_save, tv_pick, tv_pick_unit;
    }


}
