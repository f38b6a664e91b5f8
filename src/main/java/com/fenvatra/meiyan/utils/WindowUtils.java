/*
 * Static helpers for window-level UI: short toasts, a 500 ms repeat-tap filter, status bar height,
 * dimming the activity behind a popup, and an empty-list placeholder placed next to a list view.
 * The only shared state is lastClickTime, used by isFastClick. setEmptyView finds its placeholder
 * again by the tag EMPTY_TAG, so repeated calls reuse one TextView per parent.
 */
package com.fenvatra.meiyan.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

/**
 * 窗口相关工具: 提示, 空数据视图, 弹窗背景变暗, 防重复点击
 */
public class WindowUtils {
    private static final String EMPTY_TAG = "empty_view";
    /**
     * Static, so one value is shared by every caller in the process; a tap on one screen affects
     * the next check on another.
     */
    private static long lastClickTime;

    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 两次点击间隔小于500毫秒时返回true
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Each call records its own time even when it reports fast. Taps at 1000 and 1300 ms give
        // 300 < 500 and return true, and a steady run of such taps keeps returning true after the
        // first.
        boolean fast = time - lastClickTime < 500;
        lastClickTime = time;
        return fast;
    }

    /**
     * 状态栏高度
     */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, and the height is then
        // reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 弹窗显示时背景变暗, 关闭时恢复
     */
    public static void setWindowDark(final Activity activity, PopupWindow window) {
        setAlpha(activity, 0.5f);
        // Setting this listener replaces any dismiss listener already on the window, so a caller's
        // own listener set earlier is lost.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(activity, 1f);
            }
        });
    }

    private static void setAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 列表无数据时显示"暂无数据"
     */
    public static void setEmptyView(Context context, View listView) {
        setEmptyView(context, listView, null, null);
    }

    public static void setEmptyView(Context context, View listView, String msg) {
        setEmptyView(context, listView, msg, null);
    }

    /**
     * 在列表的位置显示空数据提示, msg为空时显示"暂无数据"; AdapterView和LRecyclerView有数据后自动隐藏,
     * 其他列表由调用者在有数据时显示回来
     */
    public static void setEmptyView(Context context, View listView, String msg, View.OnClickListener listener) {
        ViewGroup parent = (ViewGroup) listView.getParent();
        if (parent == null) {
            return;
        }
        TextView tv = (TextView) parent.findViewWithTag(EMPTY_TAG);
        if (tv == null) {
            tv = new TextView(context);
            tv.setTag(EMPTY_TAG);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(context.getResources().getColor(R.color.text_color_grey));
            // Placed right after the list with the list's own layout params, so it occupies the
            // list's spot in the parent.
            parent.addView(tv, parent.indexOfChild(listView) + 1, listView.getLayoutParams());
        }
        tv.setText(TextUtils.isEmpty(msg) ? "暂无数据" : msg);
        // A null listener leaves any listener set by an earlier call on the reused view in place.
        if (listener != null) {
            tv.setOnClickListener(listener);
        }
        if (listView instanceof AdapterView) {
            ((AdapterView<?>) listView).setEmptyView(tv);
        } else {
            if (listView instanceof LRecyclerView) {
                // 之后有数据时由LRecyclerView切换回列表
                ((LRecyclerView) listView).setEmptyView(tv);
            }
            // Other views are swapped here directly; for LRecyclerView this gives the initial
            // state, and it switches back itself once data arrives.
            listView.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        }
    }
}
