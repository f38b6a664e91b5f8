/*
 * Binds product comments into list rows, showing the text, company name, formatted time, a star
 * rating and the commenter's head image. The head image is loaded from the server host only when a
 * path is present; otherwise a default image is set so recycled rows do not keep an old picture.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.GoodsDetail;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.view.CircleImageView;
import com.fenvatra.meiyan.view.StarView;
import com.ta.utdid2.android.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CommentAdapter extends MyBaseAdapter<GoodsDetail.CommentEntity> {
    private Context context;
    private List<GoodsDetail.CommentEntity> data;
    private ImageOptions options;
    private LayoutInflater inflater;



    public CommentAdapter(Context context, List<GoodsDetail.CommentEntity> data) {
        super(context, data);
        this.context=context;
        this.data= data;
        options=MyHttpParams.getOptions();
        inflater = LayoutInflater.from(context);

    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<GoodsDetail.CommentEntity> datas, LayoutInflater inflater) {

        CommentHolder holder = null;
        if (convertView == null) {
            //加载布局
            convertView = inflater.inflate(R.layout.item_comment, null);
            holder = new CommentHolder();
            //初始化视图
            holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_frag_goods_comment_content);
            holder.tv_userName = (TextView) convertView.findViewById(R.id.tv_frag_goods_comment_username);
            holder.civ_userhead = (CircleImageView) convertView.findViewById(R.id.civ_frag_goods_comment_userhead);
            holder.sv_comment = (StarView) convertView.findViewById(R.id.sv_frag_goods_comment_ratingbar);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_frag_goods_comment_time);

            //绑定ViewHolder
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        //设置数据
        CommonUtils.setTextForTV(holder.tv_comment, datas.get(position).getContent());
        CommonUtils.setTextForTV(holder.tv_userName, datas.get(position).getCompanyName());
        // The comment time is rendered as "yyyy-MM-dd HH:mm" with the device's default time zone.
        Date date = new Date(datas.get(position).getCommentTime());
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        CommonUtils.setTextForTV(holder.tv_time,sdf.format(date) );

        // The grade arrives as a string and is parsed for StarView; for example "4.5" becomes
        // 4.5f.
        float star = Float.parseFloat(datas.get(position).getGrade());
        holder.sv_comment.setStarMark(star);

        String imgUrl = datas.get(position).getHeadUrl();
        // The relative path is stored as the view tag just before loading, so setImage can check
        // that the view still belongs to this path.
        if (!StringUtils.isEmpty(imgUrl)) {
            holder.civ_userhead.setTag(datas.get(position).getHeadUrl());
            setImage(holder.civ_userhead, datas.get(position).getHeadUrl(), options);
        } else {
            holder.civ_userhead.setImageResource(R.mipmap.default_32);
        }

        return convertView;
    }

    //图片加载
    private void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
        // The relative path is only prefixed with the server host after the tag matches, and the
        // binding is then handed to the xUtils image loader with the shared options.
        String tag = imageView.getTag().toString();
        if (imgUrl.equals(tag)) {
            String url = "http://admin.example:80" + imgUrl;
            x.image().bind(imageView, url, options);
        }
    }


    class CommentHolder{
        TextView tv_comment,tv_userName,tv_time;
        CircleImageView civ_userhead;
        StarView sv_comment;
    }
}
