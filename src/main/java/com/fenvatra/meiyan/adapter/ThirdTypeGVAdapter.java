/*
 * Fills a grid of third-level categories from TypeSecond.TypeThirdEntity items. Each recycled cell
 * reuses a CommentHolder kept in the view tag. Each cell shows the category name. If the item has
 * an image path, xUtils loads the image from the catalog host, using the loading and failure
 * placeholder set in the constructor. If it has no path, the cell shows a fixed default icon.
 * Tapping a cell opens PurListActivity with the category's name and code as extras.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.PurListActivity;
import com.fenvatra.meiyan.model.TypeSecond;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * description: 类型Fragment中宫格类型Adapter
 *
 */
public class ThirdTypeGVAdapter extends MyBaseAdapter<TypeSecond.TypeThirdEntity> {
    private List<TypeSecond.TypeThirdEntity> data;
    private LayoutInflater inflater;
    private Context context;
    private ImageOptions options;
    private int screenWidth;

    public ThirdTypeGVAdapter(Context context, List<TypeSecond.TypeThirdEntity> data) {
        super(context, data);
        this.context = context;
        this.data = data;
        // Built once and reused for every cell. Images are stretched with FIT_XY and not cropped,
        // memory cache is on, and the same placeholder shows while loading and on failure.
        options = new ImageOptions.Builder()
                .setCrop(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.menu_deafult)
                .setLoadingDrawableId(R.mipmap.menu_deafult)
                .setUseMemCache(true)
                .build();
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent, final List<TypeSecond.TypeThirdEntity> datas, LayoutInflater inflater) {
        CommentHolder holder;
        String url;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_frag_third_type, null);
            holder = new CommentHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_frag_third_type_name);
            holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_frag_type_third);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        // The image path is stored as the ImageView tag before loading, so setImage can compare it
        // with the path it is asked to bind. A null or empty path skips loading and shows the
        // default icon instead.
        url = datas.get(position).getCategoryImage();
        if(!StringUtils.isEmpty(url)){
            holder.iv_goods.setTag(url);
            setImage(holder.iv_goods, url, options);
        }else{
            holder.iv_goods.setImageResource(R.mipmap.default_32);
        }

        CommonUtils.setTextForTV(holder.tv_name, datas.get(position).getCategoryName());

        // A new listener is attached on every bind and replaces the one from the row this view
        // showed before. A click therefore uses the position the cell currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PurListActivity.class);
                intent.putExtra("title", datas.get(position).getCategoryName());
                intent.putExtra("categoryCode", datas.get(position).getCategoryCode());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    
    class CommentHolder {
        ImageView iv_goods;
        TextView tv_name;
    }

    private void setImage(ImageView imageView, String imgUrl, ImageOptions options){
        String tag = imageView.getTag().toString();
        if(imgUrl.equals(tag)){
            String url = "http://images.catalog.example:80" + imgUrl;
            x.image().bind(imageView, url, options);
        }
    }
}
