/*
 * Binds product rows for the category screen's right-hand list on top of ListBaseAdapter, which
 * supplies mDataList, mContext and the image options. Each bind reads one PurchaseListEntity and
 * sets the name, specification, picture, hot and self-pickup badges, out-of-stock overlay and
 * price. The price text depends on a login flag read from the "meiyan" preferences on every bind.
 * Rows redrawn after a login change therefore pick up the new state.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Purchase;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.SuperViewHolder;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.Map;

import org.xutils.x;

/**
 * description: 分类Fragment中右侧的商品名称adapter
 *
 */
public class TypeFragmentGoodsAdapter extends ListBaseAdapter<Purchase.PurchaseListEntity> {

    public TypeFragmentGoodsAdapter(Context context) {
        super(context, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_frag_type_goods_list;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        Purchase.PurchaseListEntity item = mDataList.get(position);

        TextView tv_name = (TextView) holder.getView(R.id.iv_frag_type_goods_name);
        TextView tv_unit = (TextView) holder.getView(R.id.iv_frag_type_goods_unit);
        TextView tv_price = (TextView) holder.getView(R.id.iv_frag_type_goods_price);
        TextView tv_self = (TextView) holder.getView(R.id.tv_frag_type_goods_self);
        ImageView iv_goods = (ImageView) holder.getView(R.id.iv_frag_type_goods_item);
        ImageView iv_no_storage = (ImageView) holder.getView(R.id.iv_no_storage);
        ImageView iv_hot_icon = (ImageView) holder.getView(R.id.iv_hot_icon);

        String priceSingle = item.getPriceSingle();
        String unit = item.getUnit();
        String photoUrl = item.getMainPhotoUrl();
        String name = item.getName();
        String guid = item.getGuige();
        String isHot = item.getIsHot();
        int sendSelf = item.getSendSelf();

        // Only the exact string "1" shows the hot badge; null or any other value hides it.
        if ("1".equals(isHot)) {
            iv_hot_icon.setVisibility(View.VISIBLE);
        } else {
            iv_hot_icon.setVisibility(View.GONE);
        }

        // sendSelf 1 hides the self-pickup label and 2 shows it. Any other value leaves the label
        // as the recycled row last had it.
        if (sendSelf == 1) {
            tv_self.setVisibility(View.GONE);
        } else if (sendSelf == 2) {
            tv_self.setVisibility(View.VISIBLE);
        }


        if (!TextUtils.isEmpty(photoUrl)) {
            iv_goods.setTag(photoUrl);
            setImgForIV(iv_goods, photoUrl);
        } else {
            iv_goods.setImageResource(R.mipmap.default_125);
        }

        /*判断是否登录，若未登录不显示价格*/
        Boolean isLoad = null;
        // The flag is stored as a Boolean under "isLoad", and a missing entry gives null, which
        // counts as logged out. For example, priceSingle "12.5" shows as "￥12.5" at 16sp only when
        // the flag is true; otherwise the login prompt shows at 14sp.
        Map<String, ?> mayen = SPUtils.getInstance(mContext).readData("meiyan");
        isLoad = (Boolean) mayen.get("isLoad");
        if (isLoad != null && isLoad == true) {
            tv_price.setVisibility(View.VISIBLE);
            CommonUtils.setTextForTV(tv_price, "￥" + priceSingle);
            tv_price.setTextSize(16);
        } else {
            CommonUtils.setTextForTV(tv_price, "登录显示价格");
            tv_price.setTextSize(14);
        }

        String storage = item.getStorage();
        // A null storage value and "1" both hide the out-of-stock image; any other non-null value,
        // such as "0", shows it.
        if (storage != null) {
            if (item.getStorage().equals("1")) {
                iv_no_storage.setVisibility(View.GONE);
            } else {
                iv_no_storage.setVisibility(View.VISIBLE);
            }
        } else {
            iv_no_storage.setVisibility(View.GONE);
        }

        CommonUtils.setTextForTV(tv_name, name);
        // The unit line shows the specification from getGuige, not getUnit.
        CommonUtils.setTextForTV(tv_unit, guid);

    }

    /**
     * Prefixes the relative path with the catalog host and loads it with the base class's options.
     * Unlike setImage in ThirdTypeGVAdapter, it does not compare the view tag before binding.
     */
    private void setImgForIV(ImageView imageView, String photoUrl) {
        String url;
        if (!StringUtils.isEmpty(photoUrl)) {
            url = "http://images.catalog.example:80" + photoUrl;
            x.image().bind(imageView, url, options);
        }
    }


}
