/*
 * Binds activity or ad entries, showing the time each was added, a title with an optional time
 * part, an info text and a banner image sized to the screen width. The time part is taken after
 * the last "#" in the title. A tap on the content area opens WebViewActivity with the entry's URL
 * and the title without that part. This adapter calls no change listener.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.WebViewActivity;
import com.fenvatra.meiyan.model.Examine;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;
import com.fenvatra.meiyan.utils.SuperViewHolder;
import com.ta.utdid2.android.utils.StringUtils;

import java.text.SimpleDateFormat;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ExamineAdapter extends ListBaseAdapter<Examine.ExamineEntity> {
    public ExamineAdapter(Context context, boolean hasImage) {
        super(context, hasImage);
    }

    public ExamineAdapter(Context context, OnDataChangeListener changeListener, boolean hasImage) {
        super(context, changeListener, hasImage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_examine;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        final Examine.ExamineEntity item = mDataList.get(position);

        final TextView tv_addTime = (TextView) holder.getView(R.id.tv_act_examine_add_time);
        final TextView tv_examineTitle = (TextView) holder.getView(R.id.tv_act_examine_title);

        final TextView tv_holdTime = (TextView) holder.getView(R.id.tv_act_examine_hold_time);

        final TextView tv_examineContent = (TextView) holder.getView(R.id.iv_act_examine_content);
        final TextView view1 = (TextView) holder.getView(R.id.iv_act_examine_goto_details);

        final ImageView iv_examine = (ImageView) holder.getView(R.id.iv_act_examine);
        final LinearLayout ll_examine = (LinearLayout) holder.getView(R.id.ll_act_examine_content);

        // The add time is read as a number of milliseconds and formatted with this date pattern,
        // for example "2020年01月02日 08:30:00".
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

        CommonUtils.setTextForTV(tv_addTime, sdformat.format(Long.valueOf(item.getAddTime())));

        String adTitle = item.getAdTitle();
        int width = ScreenSizeUtil.getScreenWidth(mContext);

        // Image keeps a 970:404 aspect ratio at screen width minus 36dp
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width - ScreenSizeUtil.Dp2Px(mContext, 36.0F), (width - ScreenSizeUtil.Dp2Px(mContext, 36.0F)) * 404 / 970);
        iv_examine.setLayoutParams(params);
        // The title is split at the last "#". "Tasting#10:00-12:00" shows "Tasting" as the title
        // and "10:00-12:00" as the time. Without a "#", the whole title is shown and the time text
        // is cleared, so no text is left from a recycled row.
        int i = adTitle.lastIndexOf("#");
        if (i != -1) {
            String title = adTitle.substring(0, i);
            String time = adTitle.substring(i + 1, adTitle.length());
            CommonUtils.setTextForTV(tv_examineTitle, title);
            CommonUtils.setTextForTV(tv_holdTime, time);
        } else {
            CommonUtils.setTextForTV(tv_examineTitle, item.getAdTitle());
            tv_holdTime.setText("");
        }

        CommonUtils.setTextForTV(tv_examineContent, item.getAdInfo());
        iv_examine.setTag(item.getAdImage());

        // Entries without an image path show the bundled default picture.
        if (!StringUtils.isEmpty(item.getAdImage())) {
            setImage(iv_examine, item.getAdImage(), options);
        } else {
            iv_examine.setImageResource(R.mipmap.default_32);
        }

        ll_examine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", item.getAdUrl());
                String adTitle = item.getAdTitle();
                // The same split at the last "#" is done again here, so the page title sent to
                // WebViewActivity has no time part.
                int i = adTitle.lastIndexOf("#");
                if (i != -1) {
                    adTitle = adTitle.substring(0, i);
                }
                intent.putExtra("title", adTitle);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Always loads the server base plus the path. The callers only reach this with a non-empty
     * path.
     */
    private void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
        String url = "http://admin.storefront.example:80" + imgUrl;
        x.image().bind(imageView, url, options);
    }
}
