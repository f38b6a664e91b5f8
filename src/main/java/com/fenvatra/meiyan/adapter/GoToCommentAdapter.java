/*
 * Lists purchased goods with a name, a photo and one of two buttons, chosen by whether the item
 * already has a grade. Both buttons store their row position as a tag and share this adapter as
 * their click listener. onClick reads the tag back, looks the entity up in the list kept from the
 * constructor, and opens CommentActivity with a "from" extra of "edit" or "look" plus the entity
 * under "comment". Photo paths are relative and get a fixed server prefix before xUtils loads
 * them.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.CommentActivity;
import com.fenvatra.meiyan.model.Comment;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GoToCommentAdapter extends MyBaseAdapter<Comment.CommentEntity> implements View.OnClickListener{

    private Context context;
    /**
     * Kept so that onClick, which receives only the tapped view, can map the position tag back to
     * an entity.
     */
    private List<Comment.CommentEntity> data;
    private ImageOptions options;
    private LayoutInflater inflater;

    public GoToCommentAdapter(Context context, List<Comment.CommentEntity> data) {
        super(context, data);
        this.context = context;
        this.data = data;
        options = MyHttpParams.getOptions();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent,
                          List<Comment.CommentEntity> datas, LayoutInflater inflater) {
        GoToCommentHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_goto_comment, null);
            holder = new GoToCommentHolder();
            holder.iv_goods = (ImageView) convertView.findViewById(R.id.civ_goods_comment_item);
            holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goods_comment_name);
            holder.tv_lookOver = (TextView) convertView.findViewById(R.id.tv_goods_comment_item_lookover_comment);
            holder.tv_gotoComment = (TextView) convertView.findViewById(R.id.tv_goods_comment_item_goto_comment);
            convertView.setTag(holder);
        } else {
            holder = (GoToCommentHolder) convertView.getTag();
        }

        // An empty grade means no comment yet, so only the button that opens the editor is shown;
        // any grade shows only the view button. Both visibilities are set every time because
        // recycled rows keep their previous state.
        if(StringUtils.isEmpty(datas.get(position).getGrade())){
            //评论为空,则跳转评论页
            holder.tv_lookOver.setVisibility(View.GONE);
            holder.tv_gotoComment.setVisibility(View.VISIBLE);
        } else {
            holder.tv_gotoComment.setVisibility(View.GONE);
            holder.tv_lookOver.setVisibility(View.VISIBLE);
        }

        CommonUtils.setTextForTV(holder.tv_goodsName, datas.get(position).getGoodsName());
        // Without a photo path, the row shows a bundled default image instead of loading one.
        if(!StringUtils.isEmpty(datas.get(position).getMainPhotoUrl())){
            holder.iv_goods.setTag(datas.get(position).getMainPhotoUrl());
        setImage(holder.iv_goods, datas.get(position).getMainPhotoUrl(), options);
        } else {
            holder.iv_goods.setImageResource(R.mipmap.default_32);
        }
        // The tags are refreshed on every bind, so a recycled button reports the row it now shows,
        // not the row it was created for.
        holder.tv_gotoComment.setTag(position);
        holder.tv_lookOver.setTag(position);

        holder.tv_gotoComment.setOnClickListener(this);
        holder.tv_lookOver.setOnClickListener(this);


        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Both clickable views carry an Integer tag set in getMyView, and the cast unboxes it; the
        // view id then picks the mode.
        int position = (int) view.getTag();
        switch (view.getId()) {
            case R.id.tv_goods_comment_item_goto_comment :
                Intent intent = new Intent(context, CommentActivity.class);
                intent.putExtra("from", "edit");
                intent.putExtra("comment", data.get(position));
                context.startActivity(intent);
            break;
            case R.id.tv_goods_comment_item_lookover_comment :
                Intent intentLook = new Intent(context, CommentActivity.class);
                intentLook.putExtra("from", "look");
                intentLook.putExtra("comment", data.get(position));
                context.startActivity(intentLook);
            break;

            default :
            break;
        }
    }


    private void setImage(ImageView imageView, String imgUrl , ImageOptions options){
        // Loads only when the path equals the view's tag, which getMyView sets to that same path
        // just before. The path is then made absolute; for example, "/img/a.jpg" becomes the fixed
        // server address followed by "/img/a.jpg".
        String tag = (String) imageView.getTag().toString();
        if(imgUrl.equals(tag)){
            imgUrl = "http://admin.shop.example:80" + imgUrl;
            x.image().bind(imageView, imgUrl , options);
        }
    }


    class GoToCommentHolder {
        ImageView iv_goods;
        TextView tv_goodsName, tv_gotoComment, tv_lookOver;
    }

}
