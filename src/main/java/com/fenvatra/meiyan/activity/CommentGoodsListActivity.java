/*
 * Lists the goods of one order so each can be commented on. The orderId extra drives a request
 * whose JSON reply Gson maps into Comment. On res_code 1, its comment list is bound to the
 * ListView through GoToCommentAdapter. The screen reloads itself when EventBus carries
 * "updateCommentList" from the comment screen or "reload_suc" after NetUtils.reLoading. Any codes
 * other than 1 and 0 are handed to NetUtils.reLoading.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.GoToCommentAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Comment;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class CommentGoodsListActivity extends BaseActivity {

    private ListView mListView;
    private String client_object = "comment";
    String pageName = "CommentGoodsListActivity_订单评论列表";
    private String client_action = "get_comment_orderId";
    private MyHttpParams params;
    private String orderId;
    private SPUtils spUtils;
    private LoadDialog dialog;
    /**
     * Starts false, so the first load shows a dialog. Once onEvent sets it to true it is never
     * reset, so every later load runs without one.
     */
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment);
        setTitle("商品评价");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getIntent() != null) {
            // May stay null if the extra is absent; it is sent as the request's only body
            // parameter.
            orderId = getIntent().getStringExtra("orderId");
        }
        spUtils = SPUtils.getInstance(this);
        initView();
        initData();
    }

    private void initData() {
        // Skips the dialog on refreshes so the list updates quietly after returning from a
        // comment.
        if (!isRefresh) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = new LoadDialog(this, true, "正在加载...");
                dialog.show();
            }
        }
        params = new MyHttpParams(this, "http://admin.shop.example:80/app_shop/client.do", client_object,
                client_action);
        params.addBodyParameter("orderId", orderId);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Gson gson = new Gson();
                // Gson maps the whole reply into Comment, which carries res_code, res_msg and the
                // list.
                Comment comment = gson.fromJson(result, Comment.class);
                int res_code = comment.getRes_code();
                String res_msg = comment.getRes_msg();
                if (1 == res_code) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The dialog is closed before binding, so it goes away even when the list is
                    // empty.
                    setData(comment.getCommentList());
                } else if (res_code == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(CommentGoodsListActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog stays open here; the bus handlers reload or dismiss it once
                    // relogin finishes.
                    NetUtils.reLoading(CommentGoodsListActivity.this, spUtils);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setData(List<Comment.CommentEntity> list) {
        // An empty or missing list returns early and leaves the previous adapter in place. For
        // example, rows from an earlier load stay visible.
        if (list == null || list.size() == 0) {
            return;
        }
        // A new adapter is built on each successful load instead of updating the old one.
        GoToCommentAdapter adapter = new GoToCommentAdapter(this, list);
        mListView.setAdapter(adapter);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_activity_goods_comment);
    }


    /**
     * 重新登录后刷新或账号异常
     */
    @Subscribe
    public void onEvent(EventMsg eventMsg) {
        String msg = eventMsg.getMsg();
        if ("updateCommentList".equals(msg) || "reload_suc".equals(msg)) {
            isRefresh = true;
            initData();
        } else if ("reload_fail".equals(msg)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(msg)) {// 账号异常
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(this);
        }
    }

    @Subscribe
    public void Event(EventMsg msg) {
        if ("reload_suc".equals(msg.getMsg())) {
            initData();
        } else if ("reload_fail".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(msg.getMsg())) {// 账号异常
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreate.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
