/*
 * Builds a bottom popup entirely in code: a 90dp product image with a close mark, a quantity row
 * holding an AmountView, and a full-width confirm button. setImage swaps the placeholder for an
 * image loaded from the server through the xUtils loader. The close mark and the confirm button
 * both route to the same onClick, which only dismisses the window.
 */
package com.fenvatra.meiyan.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.view.AmountView;

import org.xutils.x;

/**
 * 商品规格/数量选择弹窗(从底部弹出)：商品图片、购买数量、确定
 */
public class GoodsSpecSelectPopup extends PopupWindow implements View.OnClickListener {

    private ImageView iv_goods;

    public GoodsSpecSelectPopup(Context context, int width, int height) {
        super(context);
        // All sizes are dp multiplied by density; for example, at density 3 the 15dp padding
        // becomes 45px and the 90dp image 270px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        content.setPadding(padding, padding, padding, padding);

        LinearLayout top = new LinearLayout(context);
        iv_goods = new ImageView(context);
        iv_goods.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv_goods.setImageResource(R.mipmap.default_32);
        top.addView(iv_goods, new LinearLayout.LayoutParams((int) (90 * density), (int) (90 * density)));
        TextView tv_close = new TextView(context);
        tv_close.setText("×");
        tv_close.setTextSize(22);
        tv_close.setGravity(Gravity.RIGHT);
        tv_close.setOnClickListener(this);
        // Zero width with weight 1 lets the close mark take all the space right of the image, and
        // right gravity pushes it to the far edge.
        top.addView(tv_close, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(top);

        LinearLayout numRow = new LinearLayout(context);
        numRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView tv_num = new TextView(context);
        tv_num.setText("购买数量");
        numRow.addView(tv_num, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        AmountView amountView = new AmountView(context);
        amountView.setGoods_bottom(1);
        amountView.setAmount();
        numRow.addView(amountView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (32 * density)));
        // Zero height with weight 1 makes the quantity row fill whatever height the image row and
        // the 44dp button leave inside the popup height passed in.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        rowParams.topMargin = padding;
        content.addView(numRow, rowParams);

        Button btn_confirm = new Button(context);
        btn_confirm.setText("确定");
        btn_confirm.setTextColor(0xFFFFFFFF);
        btn_confirm.setBackgroundColor(0xFFFF7A1A);
        btn_confirm.setOnClickListener(this);
        content.addView(btn_confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));

        setContentView(content);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background drawable is set because PopupWindow needs a background for
        // outside touches and the back key to dismiss it on older Android versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.mypopupwindow_anim_style);
    }

    /** 设置商品图片(相对路径) */
    public void setImage(String url) {
        // An empty path keeps the placeholder; a non-empty one is treated as relative and appended
        // to the fixed server base.
        if (!TextUtils.isEmpty(url)) {
            x.image().bind(iv_goods, "http://api.example:80" + url);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
