/*
 * Fills each cell of a product grid with a goods name, a price or a login prompt, and a picture
 * sized from the screen width. The constructor reads the screen width once and gets the shared
 * image options. getMyView runs for each visible cell and reuses the holder stored in a recycled
 * view's tag. It reads the login flag from preferences on every bind, so a login change shows up
 * on the next redraw. A click on a cell opens the goods detail screen for that item's goodsId.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.NewGoodsDetailActivity;
import com.fenvatra.meiyan.model.Provider;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * @description 供应商详情中间部分GridView中条目的适配器
 */
public class ProviderGridViewAdapter extends MyBaseAdapter<Provider.GoodsList> {

    private List<Provider.GoodsList> data;
    private LayoutInflater inflater;
    private ImageOptions options;
    private Context context;
    //屏幕的宽度
    private int screenWidth;

    public ProviderGridViewAdapter(Context context, List<Provider.GoodsList> data) {
        super(context, data);
        this.context = context;
        this.data = data;
        // Shared image-loading options, fetched once and passed to every image bind.
        options = MyHttpParams.getOptions();
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Pixel width of the default display, read once in the constructor; later rotation or
        // resizing is not picked up.
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent, final List<Provider.GoodsList> datas, LayoutInflater inflater) {

        // Standard holder pattern: the child views are looked up only when a new row is inflated,
        // and later binds reuse them through the view tag.
        CommentHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gv_provider, null);
            holder = new CommentHolder();

            holder.tv_name = (TextView) convertView.findViewById(R.id.iv_act_provider_goods_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.iv_act_provider_goods_price);
            holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_act_provider_goods);

            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        CommonUtils.setTextForTV(holder.tv_name, datas.get(position).getGoodsName());
        //获取登录状态
        Boolean isLoad = (Boolean) SPUtils.getInstance(context).readData("meiyan").get("isLoad");
        if (isLoad != null && isLoad) {
            CommonUtils.setTextForTV(holder.tv_price, "￥" + datas.get(position).getGoodsPrice());
        } else {
            CommonUtils.setTextForTV(holder.tv_price, "登录显示价格");
        }

        // Three cells share the width left after subtracting Dp2Px(48), and the height keeps a
        // 308:204 ratio using integer division. Example: with a 1080 screen and Dp2Px returning
        // 144, width = 936/3 = 312 and height = 312*204/308 = 206.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth - ScreenSizeUtil.Dp2Px(context, 48))/3, (screenWidth - ScreenSizeUtil.Dp2Px(context, 48))/3 * 204 / 308);
        holder.iv_goods.setLayoutParams(params);

        if(!StringUtils.isEmpty(datas.get(position).getAdImage())){
            // The tag is set to the image path before setImage, which only binds when the tag
            // equals the path.
            holder.iv_goods.setTag(datas.get(position).getAdImage());
            setImage(holder.iv_goods, datas.get(position).getAdImage(), options);
        }else{
            // Setting the default picture here also clears any image a recycled cell still shows
            // from an earlier item.
            holder.iv_goods.setImageResource(R.mipmap.default_32);
        }

        // A new listener is attached on every bind, and it captures this call's position and list.
        // The tap then opens the detail screen for the item bound at that moment.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goodsDetailsIntent = new Intent(context, NewGoodsDetailActivity.class);
                goodsDetailsIntent.putExtra("goodsId", datas.get(position).getGoodsId());
                context.startActivity(goodsDetailsIntent);
            }
        });

        return convertView;
    }

    class CommentHolder {
        TextView tv_name, tv_price;
        ImageView iv_goods;
    }

    /**
     * description:设置显示图片
     *
     * @param imageView
     * @param imgUrl
     * @param options
     */
    private void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
        // The tag holds the path the cell was last bound to. Loading happens only when it equals
        // imgUrl, and the path is appended to a fixed host prefix to form the full URL.
        String tag = imageView.getTag().toString();
        if (imgUrl.equals(tag)) {
            String url = "http://admin.shop.example:80" + imgUrl;
            x.image().bind(imageView, url, options);
        }
    }
}
