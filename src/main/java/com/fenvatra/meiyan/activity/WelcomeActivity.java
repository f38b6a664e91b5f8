/*
 * Splash screen that waits about one second, fetches a lead-page ad and shows it, then counts down
 * three seconds before routing on stored flags. The route goes to the guide, main or daily-buy
 * screen. One Handler drives two timers: message 2 counts Second down, then starts the ad request
 * and message 1; message 1 counts turnSecond down, then calls activityDone. Tapping the ad routes
 * at once and opens WebViewActivity with the ad's url and title. finish and onDestroy clear
 * pending messages, so no route fires after leaving.
 */
package com.fenvatra.meiyan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Ad;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

// 启动页
public class WelcomeActivity extends Activity implements View.OnClickListener {
    /**
     * Trace from the first message 1: 3→2, 2→1, 1→0 at one-second steps; the fourth message sees 0
     * and calls activityDone. That is about three seconds after the countdown starts.
     */
    private int turnSecond = 3;
    /**
     * With 1, the first message 2 drops it to 0 and re-posts; one second later the request and the
     * countdown begin.
     */
    private int Second = 1;
    private String adUrl;
    private String adTitle;
    private RelativeLayout relativeLayout;
    private ImageView iv_wel;
    private MyHttpParams params;
    private String client_object = "index";
    private String getCode_action = "get_lead_page_list";
    private SPUtils spUtils;
    String pageName="WelcomeActivity_欢迎页";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so the first layout is already full
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        spUtils = SPUtils.getInstance(this);
        initView();
        initEvent();
        mHandler.sendEmptyMessage(2);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == 1) {
                if (turnSecond == 0) {
                    activityDone();
                    // Reset after routing; activityDone has already removed all pending messages,
                    // so the countdown does not restart.
                    turnSecond = 3;
                } else {
                    turnSecond--;
                    sendEmptyMessageDelayed(1, 1000l);
                }
            }
            if (msg != null && msg.what == 2) {
                if (Second > 0) {
                    Second--;
                    sendEmptyMessageDelayed(2, 1000l);
                } else if (Second == 0) {
                    initData();
                    mHandler.sendEmptyMessage(1);
                }
            }
        }
    };

    // 跳转
    private void activityDone() {

        // Key absent: GuideActivity if isFristIn is also absent, else MainActivity. isLoad true
        // and appModel "1": DaliyBuyActivity. Every other case: MainActivity.
        if (spUtils.readData("meiyan").get("isLoad") != null) {
            boolean isLoad = (boolean) spUtils.readData("meiyan").get("isLoad");
            if (isLoad) {
                String appModel = (String) spUtils.readData("meiyan").get("appModel");
                if (!StringUtils.isEmpty(appModel) && appModel.equals("1")) {
                    startActivity(new Intent(WelcomeActivity.this, DaliyBuyActivity.class));
                } else {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                }
            } else {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            }
        } else {// 首次启动（MainActivity尚未写入isFristIn）先进入引导页
            startActivity(new Intent(WelcomeActivity.this, spUtils.readData("meiyan").get("isFristIn") == null ? GuideActivity.class : MainActivity.class));
        }
        // Removes pending ticks, so a tap-triggered route cannot be followed by a second one from
        // the countdown.
        mHandler.removeCallbacksAndMessages(null);
        finish();
    }

    private void initView() {
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_welcom);
        iv_wel = (ImageView) findViewById(R.id.iv_act_wel);
    }

    private void initEvent() {

        iv_wel.setOnClickListener(this);
    }

    private void initData() {
        params = new MyHttpParams(this, "http://admin.app.example:80/app/client.do", client_object, getCode_action);
        // A three-second connect timeout bounds how long the ad request can hang during the
        // splash.
        params.setConnectTimeout(3000);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = (int) jsonObject.get("res_code");
                    // Only on 1 are the image, link and title taken from dhyMap; otherwise the
                    // server's res_msg is shown as a toast.
                    if (res_code == 1) {
                        Ad ad = new Gson().fromJson(result, Ad.class);
                        Ad.AdEntity dhyMap = ad.getDhyMap();
                        setImgForIV(iv_wel, dhyMap.getAdImage());
                        adUrl = dhyMap.getAdUrl();
                        adTitle = dhyMap.getAdTitle();
                    } else {
                        String res_msg = jsonObject.getString("res_msg");
                        Toast.makeText(WelcomeActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The image fills the screen width, with height scaled by 1510/1080. Example: width 1080 gives
     * 1510; width 720 gives 720*1510/1080 = 1006 after integer division. An empty url skips the
     * image and starts the countdown if it is not already pending.
     */
    private void setImgForIV(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            int width = ScreenSizeUtil.getScreenWidth(this);
            int height = width * 1510 / 1080;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            imageView.setLayoutParams(layoutParams);
            // Resource 0 is passed for the empty-uri and failure images; disc caching is enabled.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(0)
                    .showImageOnFail(0)
                    .cacheOnDisc(true)
                    .build();
            // The server returns a relative image path, and the server base is prefixed to it.
            ImageLoader.getInstance().displayImage("http://admin.app.example:80" + url, imageView, options);
        } else if (mHandler != null && !mHandler.hasMessages(1)) {
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing here too stops queued ticks between finish and onDestroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.e("TAG", "WelcomeActivity  finalize: ");
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        // Analytics and push calls in onResume are paired with the matching calls in onPause.
        JPushInterface.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        System.gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_act_wel:
                // activityDone starts the routed screen and finishes this one. WebViewActivity is
                // started afterwards, so it opens on top of the routed screen.
                activityDone();
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url",adUrl);
                intent.putExtra("title",adTitle);
                startActivity(intent);

                break;
        }
    }
}
