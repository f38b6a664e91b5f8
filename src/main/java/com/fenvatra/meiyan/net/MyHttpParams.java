/*
 * Extends the xUtils RequestParams so every request carries client_object and action, and the
 * Context constructor also adds a device id under "imei". getImeo prefers ANDROID_ID and otherwise
 * falls back to a random UUID kept in the "device" preferences, so the id stays stable across
 * calls. Two shared ImageOptions with placeholder images are also built here for the xUtils image
 * loader.
 */
package com.fenvatra.meiyan.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenvatra.meiyan.R;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;

import java.util.UUID;

/**
 * 请求参数: 每个请求都带上client_object和action; 带Context的构造还带上设备标识imei,
 * 登录时服务器记下它, user_compare_imei据此判断账号是否在其他设备登录
 */
public class MyHttpParams extends RequestParams {

    /**
     * Built on first use by getOptions and getOptions2, then reused by every later call.
     */
    private static ImageOptions options;
    private static ImageOptions options2;

    public MyHttpParams(Context context, String url, String client_object, String action) {
        this(url, client_object, action);
        // A null context skips the device id, so the request then carries only the two base
        // parameters.
        if (context != null) {
            addBodyParameter("imei", getImeo(context));
        }
    }

    public MyHttpParams(String url, String client_object, String action) {
        super(url);
        addBodyParameter("client_object", client_object);
        addBodyParameter("action", action);
    }

    /**
     * 设备标识: ANDROID_ID, 取不到时用保存下来的UUID
     */
    public static String getImeo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // Reached only when ANDROID_ID is null or empty; the new UUID is saved with commit so the
        // next call reads the same value instead of making another.
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = sp.getString("imei", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("imei", id).commit();
        }
        return id;
    }

    public static ImageOptions getOptions() {
        if (options == null) {
            options = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.mipmap.default_32_loading)
                    .setFailureDrawableId(R.mipmap.default_32)
                    .build();
        }
        return options;
    }

    public static ImageOptions getOptions2() {
        if (options2 == null) {
            options2 = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.mipmap.default_125)
                    .setFailureDrawableId(R.mipmap.default_125)
                    .build();
        }
        return options2;
    }
}
