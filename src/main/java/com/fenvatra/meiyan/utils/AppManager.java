/*
 * Keeps one stack of open activities behind a singleton, finishes them on request, and handles
 * logout. userClean wipes stored user data and opens the login-or-register screen. Activities must
 * be added to the stack for the finish and login checks to see them. userKickedOut shows a
 * message, then runs the same cleanup.
 */
package com.fenvatra.meiyan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.LoginActivity;
import com.fenvatra.meiyan.activity.LoginOrRegisterActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Activity栈管理, 以及用户信息的清除
 */
public class AppManager {
    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();
    private long loginStartTime;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        // Removing first keeps each activity in the stack at most once and moves a re-added one to
        // the top.
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    /**
     * 结束当前Activity(最后加入且未结束的)
     */
    public void finishActivity() {
        // Entries that are already finishing are popped and skipped, so the first live activity
        // from the top is the one finished.
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (!activity.isFinishing()) {
                activity.finish();
                return;
            }
        }
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivity(Class<?> cls) {
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            // Only the exact class matches, not subclasses; removing through the iterator avoids a
            // ConcurrentModificationException during the scan.
            if (activity.getClass().equals(cls)) {
                it.remove();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 用户信息已清空: 清除登录信息并进入登录页面
     */
    public void userClean(Activity activity) {
        if (activity == null) {
            return;
        }
        cleanAppData(activity);
        // If a login screen in the stack is still live, data is cleared but no second login screen
        // is opened.
        for (Activity a : activityStack) {
            if ((a instanceof LoginOrRegisterActivity || a instanceof LoginActivity) && !a.isFinishing()) {
                return;
            }
        }
        long now = SystemClock.uptimeMillis();
        // uptimeMillis ignores wall-clock changes, and zero means no login screen has been opened
        // yet. Example: a launch at 5000 blocks a call at 5600, but a call at 6100 opens the
        // screen again.
        if (loginStartTime != 0 && now - loginStartTime < 1000) {
            return;
        }
        loginStartTime = now;
        activity.startActivity(new Intent(activity, LoginOrRegisterActivity.class));
        activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_normal);
    }

    /**
     * 账号在其他设备登录
     */
    public void userKickedOut(Activity activity) {
        WindowUtils.showMsg(activity, "您的账号已在其他设备登录，请重新登录");
        userClean(activity);
    }

    /**
     * 清除本地保存的用户信息
     */
    public void cleanAppData(Context context) {
        SPUtils spUtils = SPUtils.getInstance(context);
        // Keeps only isFristIn and searchHistory in the "meiyan" file, then writes isLoad false so
        // that CommonUtils.isLoad reports logged out.
        spUtils.clearData("meiyan", "isFristIn", "searchHistory");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("isLoad", false);
        spUtils.writeData("meiyan", map);
        File dir = context.getExternalFilesDir(null);
        if (dir != null) {
            new File(dir, "meiyanPortrait.jpg").delete();
        }
    }
}
