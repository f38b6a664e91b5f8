/*
 * Supplies the item views of a vertically scrolling banner, one for each Home.MYTT ad.
 * VerticalBannerView asks getView for a fresh item view and setItem to fill it with the ad image
 * and a click handler. A tap opens WebViewActivity with the ad's url and title as extras, started
 * from the context passed to the constructor. Images load through xUtils with one options object
 * built at construction.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.WebViewActivity;
import com.fenvatra.meiyan.model.Home;
import com.fenvatra.meiyan.view.VerticalBannerView.BaseBannerAdapter;
import com.fenvatra.meiyan.view.VerticalBannerView.VerticalBannerView;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyttAdapter extends BaseBannerAdapter<Home.MYTT> {
    private Context context;
    private List<Home.MYTT> mDatas;
    private ImageOptions options;

    public MyttAdapter(Context context, List<Home.MYTT> data) {
        super(data);
        this.context = context;

        // The options are built once and shared by every item. Images are not cropped and are
        // aligned to the start by FIT_START. A placeholder shows while loading and another on
        // failure, and results are kept in the memory cache.
        options = new ImageOptions.Builder()
                .setCrop(false)// 不去截断图片
                .setImageScaleType(ImageView.ScaleType.FIT_START)
                .setFailureDrawableId(R.mipmap.default_32)
                .setLoadingDrawableId(R.mipmap.default_32_loading)
                .setUseMemCache(true).build();
    }

    @Override
    public View getView(VerticalBannerView parent) {
        // A new view is inflated on every call; there is no recycling here.
        return LayoutInflater.from(parent.getContext()).inflate(
                R.layout.itme_mytt, null);
    }

    @Override
    public void setItem(View view, final Home.MYTT data) {
        ImageView tv = (ImageView) view.findViewById(R.id.iv_mytt);
        setImgForIV(tv, data.getAdImage());
        // The listener captures this item's data, and each setItem call replaces it, so a reused
        // view always opens the ad it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", data.getAdUrl());
                intent.putExtra("title", data.getAdTitle());
                context.startActivity(intent);
            }
        });
    }

    /**
     * 设置图片网络
     */
    private void setImgForIV(ImageView imageView, String img) {
        // With an empty image path nothing is bound, so the view keeps whatever image it last
        // showed.
        if (!StringUtils.isEmpty(img)) {
            String url = "http://backend.example:80" + img;
            x.image().bind(imageView, url, options);
        }
    }

}
