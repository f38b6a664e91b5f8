/*
 * Shows a 120dp-wide dropdown of four role rows built in code; tapping a row passes that row's
 * role code to the RoleSelector and dismisses the popup.
 */
package com.fenvatra.meiyan.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 注册时选择角色的下拉框：老板(1) 管理员(2) 采购(3) 厨师(4)
 */
public class SelectRolePopup extends PopupWindow {

    /**
     * ROLE_NAMES and ROLE_CODES are parallel: index i of one pairs with index i of the other, so
     * both must keep the same length and order.
     */
    private static final String[] ROLE_NAMES = {"老板", "管理员", "采购", "厨师"};
    private static final String[] ROLE_CODES = {"1", "2", "3", "4"};

    public SelectRolePopup(Context context, final RoleSelector selector) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        // The stroke is at least one pixel: at density 0.75 the cast gives 0, which Math.max lifts
        // to 1.
        bg.setStroke(Math.max(1, (int) density), 0xFFDDDDDD);
        bg.setCornerRadius(4 * density);
        content.setBackgroundDrawable(bg);
        for (int i = 0; i < ROLE_NAMES.length; i++) {
            // The code is copied into a final local on each pass so every listener keeps its own
            // row's value.
            final String code = ROLE_CODES[i];
            TextView tv = new TextView(context);
            tv.setText(ROLE_NAMES[i]);
            tv.setTextColor(0xFF333333);
            tv.setTextSize(15);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selector.selectRole(code);
                    dismiss();
                }
            });
            content.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        }
        setContentView(content);
        setWidth((int) (120 * density));
        // Height wraps the rows, so four 44dp rows give a 176dp popup.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public interface RoleSelector {
        /** @param role 角色编码 1老板 2管理员 3采购 4厨师 */
        void selectRole(String role);
    }
}
