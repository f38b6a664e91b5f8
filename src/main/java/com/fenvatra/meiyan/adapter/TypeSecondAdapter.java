/*
 * Binds the category screen's left-hand list of second-level categories on top of ListBaseAdapter,
 * setting each row's name and image. Images with a path load from the catalog host with the base
 * class's options. Rows without a path get a bitmap from the base class's decoding helper instead.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.TypeSecond;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SuperViewHolder;
import com.ta.utdid2.android.utils.StringUtils;

import org.xutils.x;

/**
 * description:  分类Fragment中左侧分类Adapter
 *
 */
public class TypeSecondAdapter extends ListBaseAdapter<TypeSecond.TypeSecondEntity> {

    public TypeSecondAdapter(Context context) {
        super(context, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_type_second;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // item 中的 TextView，ImageView
        TypeSecond.TypeSecondEntity item = mDataList.get(position);
        TextView tv_second_name = (TextView) holder.getView(R.id.tv_frag_second_type_name);
        ImageView iv_secondType = (ImageView) holder.getView(R.id.iv_frag_type_second);
        String imageUrl = item.getCategoryImage();
        // 赋值
        CommonUtils.setTextForTV(tv_second_name, item.getCategoryName());

        setImage(iv_secondType, imageUrl);
    }

    /**
     * A null or empty path skips network loading. In that case the fallback bitmap is decoded from
     * resources on every such bind, with the arguments 162 and 162.
     */
    private void setImage(ImageView imageView,String imgUrl){
        String url;
        if(!StringUtils.isEmpty(imgUrl)){
            url = "http://images.catalog.example:80" + imgUrl;
            x.image().bind(imageView,url,options);
        }else{
            imageView.setImageBitmap(decodeSampledBitmapFromResource(mContext.getResources(), 162, 162));
        }
    }
}
