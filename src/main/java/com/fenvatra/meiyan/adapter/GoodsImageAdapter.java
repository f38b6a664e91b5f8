/*
 * Builds one full-width image view per goods photo path for a linear-layout list, inflating a
 * fresh view on every getView call instead of reusing one. Each image is sized to the screen width
 * by width/1.5 and loaded through xUtils with the shared options. When the path is empty, it shows
 * a bundled default instead.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.DensityUtil;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GoodsImageAdapter extends LinearLayoutBaseAdapter{

    private List<String> list;
    private LayoutInflater inflater;
    private ImageOptions options;

    private int imgWidth;
    private int imgHeight;


    public GoodsImageAdapter(Context context, List<String> list) {
        super(context, list);
        this.list = list;
        imgWidth = DensityUtil.getScreenWidth(context);
        // Fixes a 3:2 frame; for example, a 1080-pixel-wide screen gives 720 pixels of height, and
        // the cast drops any fraction.
        imgHeight = (int) (imgWidth/1.5);
        options = MyHttpParams.getOptions();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position) {
        View view = inflater.inflate(R.layout.goods_img_lv_item, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_goods_img_lv_item);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgHeight);
        iv.setLayoutParams(params);

        String photoUrl = list.get(position);
        if(!TextUtils.isEmpty(photoUrl)) {
            iv.setTag(photoUrl);
            setImgForIV(iv, photoUrl);
        } else {
            iv.setImageResource(R.mipmap.default_32);
        }

        return view;
    }

    private void setImgForIV(ImageView imageView , String url){
        String string = (String) imageView.getTag();
        // Loads only when the tag is non-empty and equals the given path, as getView sets it just
        // before. The path is then prefixed with the fixed server address.
        if(!TextUtils.isEmpty(string)){
            if(url.equals(string)){
                url = "http://admin.shop.example:80" + url;
                x.image().bind(imageView, url, options);
            }
        }
    }

    class ImgViewHolder {
        ImageView iv;
    }

}
