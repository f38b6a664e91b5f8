/*
 * Binds each stored goods entry into a storage list row: photo, name, amount not yet stored,
 * amount available to pick with its unit, and a self-pickup label. The data list, image options
 * and context used here are inherited from ListBaseAdapter, and each row's views are looked up by
 * id through SuperViewHolder.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Storage;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SuperViewHolder;
import com.ta.utdid2.android.utils.StringUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class LStorageAdapter extends ListBaseAdapter<Storage.GoodsListEntity> {

    public LStorageAdapter(Context context, boolean hasImage) {
        super(context, hasImage);
    }

    /**
     * The change listener and the hasImage flag are passed straight to the base class.
     */
    public LStorageAdapter(Context context, ListBaseAdapter.OnDataChangeListener changeListener, boolean hasImage) {
        super(context, changeListener, hasImage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.storage_lv_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        Storage.GoodsListEntity item = mDataList.get(position);
        ImageView iv_goods = holder.getView(R.id.iv_storage_lv_item);
        TextView tv_name = holder.getView(R.id.tv_storage_lv_item_name)
                ,tv_save = holder.getView(R.id.tv_storage_lv_item_save)
                ,tv_pick = holder.getView(R.id.tv_storage_lv_item_pick_num)
                ,tv_pick_unit = holder.getView(R.id.tv_storage_lv_item_pick_unit),
                tv_send_self = holder.getView(R.id.tv_storage_lv_item_pick_self);

        String goodsMainPhotoUrl = item.getGoodsMainPhotoUrl();
        String goodsName = item.getGoodsName();
        String goodsOutStock = item.getGoodsOutStock();
        String goodsInStock = item.getGoodsInStock();
        String unit = item.getUnit();
        int sendSelf = item.getSendSelf();
        // 1 hides the self-pickup label and 2 shows it; any other value leaves the recycled row's
        // visibility unchanged.
        if(sendSelf == 1){
            tv_send_self.setVisibility(View.GONE);
        } else if(sendSelf == 2){
            tv_send_self.setVisibility(View.VISIBLE);
        }
        setImage(iv_goods, goodsMainPhotoUrl, options);
        CommonUtils.setTextForTV(tv_name, goodsName);

        // The text is a fixed prefix meaning "not stored" followed by the out-stock count and the
        // unit, with no separators; for example, "3" and "box" give the prefix then "3box".
        CommonUtils.setTextForTV(tv_save, "未入库" + goodsOutStock + unit);
        CommonUtils.setTextForTV(tv_pick, goodsInStock);
        CommonUtils.setTextForTV(tv_pick_unit, unit);

    }


    private void setImage(ImageView imageView , String imgUrl , ImageOptions options){
        // A non-empty path is made absolute with the fixed server address and loaded by xUtils. An
        // empty one gets a bitmap from app resources through the inherited
        // decodeSampledBitmapFromResource helper.
        if(!StringUtils.isEmpty(imgUrl)) {
            imgUrl = "http://admin.shop.example:80" + imgUrl;
            x.image().bind(imageView, imgUrl , options);
        } else {
            imageView.setImageBitmap(decodeSampledBitmapFromResource(mContext.getResources(),342,228));
        }
    }

}
