/*
 * Checks connectivity and silently logs in again with the stored phone number, posting the outcome
 * on EventBus as an EventMsg that carries the caller's tag. reLoadingTag reads the phone from the
 * "meiyan" preferences through SPUtils and sends a user_login_phone request. On success it merges
 * the new token, cid and VIP mark back into that file; for a rejected user it clears app data
 * through AppManager.
 */
package com.fenvatra.meiyan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.User;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络工具: 网络状态, 登录过期后重新登录
 */
public class NetUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 用保存的手机号重新登录, 成功发送"reload_suc", 失败发送"reload_fail", 用户无效发送"user_clean"
     */
    public static void reLoading(Context context, SPUtils spUtils) {
        reLoadingTag(context, spUtils, 0);
    }

    /**
     * 同reLoading, 发送的消息带上tag, 以便重试对应的请求
     */
    public static void reLoadingTag(final Context context, final SPUtils spUtils, final int tag) {
        String phone = (String) spUtils.readData("meiyan").get("phone");
        // Without a usable phone no request is sent; data is cleared and user_clean is posted at
        // once.
        if (TextUtils.isEmpty(phone) || "null".equals(phone)) {
            AppManager.getAppManager().cleanAppData(context);
            EventBus.getDefault().post(new EventMsg("user_clean", tag));
            return;
        }
        // The Context constructor also adds the imei device id to this request.
        MyHttpParams params = new MyHttpParams(context, "http://api.example:80/app/client.do", "user", "user_login_phone");
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("onlyPhone", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                User user = new Gson().fromJson(result, User.class);
                // A res_code other than 1, or an empty body that gives a null user, is treated as
                // an invalid user rather than a network failure.
                if (user != null && user.getRes_code() == 1) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("isLoad", true);
                    // writeData removes a key whose value is null, so a missing token or cid
                    // deletes the stored one; is_vip is written only when present.
                    map.put("token", user.getToken());
                    map.put("cid", user.getCid());
                    if (user.getUserInfo() != null && user.getUserInfo().getVipMark() != null) {
                        map.put("is_vip", user.getUserInfo().getVipMark());
                    }
                    spUtils.writeData("meiyan", map);
                    EventBus.getDefault().post(new EventMsg("reload_suc", tag));
                } else {
                    AppManager.getAppManager().cleanAppData(context);
                    EventBus.getDefault().post(new EventMsg("user_clean", tag));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellation leave stored data untouched and post
                // reload_fail, so the caller can retry.
                EventBus.getDefault().post(new EventMsg("reload_fail", tag));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                EventBus.getDefault().post(new EventMsg("reload_fail", tag));
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
