/*
 * Helpers for showing text, checking phone formats, reading the login flag and loading images into
 * reused views.
 */
package com.fenvatra.meiyan.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 常用工具
 */
public class CommonUtils {

    /**
     * 设置文字, 空值或"null"显示为空
     */
    public static void setTextForTV(TextView tv, String text) {
        if (TextUtils.isEmpty(text) || "null".equals(text)) {
            tv.setText("");
        } else {
            tv.setText(text);
        }
    }

    /**
     * 手机号码
     */
    public static boolean isPhone(String phone) {
        // Eleven digits, starting with 1 followed by 3 to 9: "13812345678" matches, "12812345678"
        // does not.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 固定电话, 区号可有可无
     */
    public static boolean isFixedPhone(String phone) {
        // The optional prefix is 0 plus two or three digits and an optional hyphen; the local part
        // is 7 or 8 digits not starting with 0, as in "010-12345678".
        return phone != null && phone.matches("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");
    }

    /**
     * 是否已登录
     */
    public static boolean isLoad(Context context) {
        Object isLoad = SPUtils.getInstance(context).readData("meiyan").get("isLoad");
        // Only a stored Boolean true counts; a missing key or a value of any other type means not
        // logged in.
        return isLoad instanceof Boolean && (Boolean) isLoad;
    }

    /**
     * 图片的tag与地址一致时才加载, 防止列表复用时图片错位
     */
    public static void setImgForIV(ImageView imageView, String photoUrl, ImageOptions options) {
        Object tag = imageView.getTag();
        // The caller must first set the view's tag to photoUrl; the path is appended to the fixed
        // image host.
        if (photoUrl != null && photoUrl.equals(tag)) {
            x.image().bind(imageView, "http://images.catalog.example:80" + photoUrl, options);
        }
    }
}
