/*
 * Builds a horizontal row of clickable text tags from a list of strings and passes the tapped
 * tag's text to a registered listener. The constructors only keep the context, which setDate then
 * uses to create each TextView and to turn 10dp margins into pixels. setDate adds views without
 * removing the ones already there, so calling it twice shows both lists. Each click handler reads
 * the listener field when the click happens, so setOnItemClickListener has to be called before any
 * tag is tapped.
 */
package com.fenvatra.meiyan.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;

import java.util.List;

/**
 * 水平动态加载标签布局
 */
public class MyHorizontalLinearLayout extends LinearLayout {

    private Context mContext;
    private onItemClickListener mOnItemClickListener;

    public MyHorizontalLinearLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    public MyHorizontalLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public MyHorizontalLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public void setOnItemClickListener(onItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setDate(List<String> date) {
        // Tags are appended in list order, so the first string ends up at the left of the row.
        for (int i = 0; i < date.size(); i++) {

            final TextView tv = new TextView(mContext);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // Every tag gets a 10dp left margin, and only the last one also gets a 10dp right
            // margin, so the row ends with the same gap it starts with. With one item, index 0 is
            // also the last, so it gets both margins.
            if (i == date.size() - 1) {//If last tag add right margin
                params.setMargins(ScreenSizeUtil.Dp2Px(mContext, 10), 0, ScreenSizeUtil.Dp2Px(mContext, 10), 0);
            } else {
                params.setMargins(ScreenSizeUtil.Dp2Px(mContext, 10), 0, 0, 0);
            }
            tv.setLayoutParams(params);
            tv.setBackgroundResource(R.drawable.bg_hot_search);
            tv.setTextColor(getResources().getColor(R.color.text_color_grey));
            tv.setText(date.get(i));
            addView(tv);
            //add listener
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is read back from the TextView rather than from the list, so the
                    // listener gets exactly what the tag shows.
                    mOnItemClickListener.onItemClick(tv.getText().toString());
                }
            });


        }
    }


    public interface onItemClickListener {
        void onItemClick(String data);
    }
}
