/*
 * Shows the signed-in user's reward records from the wallet service, with pull-down refresh and an
 * empty-state layout. initData always opens a new progress dialog and calls getRecordList. That
 * method reads cid and token from the meiyan preferences and requests the whole list. The callback
 * replaces the adapter, shows or hides the empty layout and ends the refresh animation. Codes
 * other than 0 and 1 go to NetUtils.reLoading, and the EventBus subscriber requests again on
 * reload_suc.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.PurseAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Purse;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 返利记录
 */
public class BackRecordActivity extends BaseActivity {

    private PullToRefreshListView mListView;
    private List<Purse.RecordListEntity> mList;
    private PurseAdapter mAdapter;
    private MyHttpParams params;
    private LoadDialog dialog;
    private SPUtils spUtils;
    /**
     * These two values select the server handler for the reward record list.
     */
    private String client_object = "mywallet";
    private String client_action = "get_return_record_list";
    /**
     * Read again on every request, so a retry after reload_suc sends the values stored at that
     * moment.
     */
    private String cid,token;
    /**
     * Shown instead of rows when the returned list is null or empty.
     */
    private LinearLayout ll_empty;

    String pageName = "BackRecordActivity_返现记录";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_record);
        setTitle("奖励记录");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        spUtils = SPUtils.getInstance(this);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_act_back_record);
        // PULL_FROM_START allows only pull-down; there is no paging, so each refresh fetches the
        // whole list.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ll_empty = (LinearLayout) findViewById(R.id.ll_act_back_record_empty);

        // The first load runs before the refresh listener is attached; both paths go through
        // initData.
        initData();

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
    }

    private void initData() {
        // A new dialog is made on every call without checking for one already showing, and the
        // dismiss calls act only on the latest one.
        dialog = new LoadDialog(this, false, "正在加载...");
        dialog.show();
        getRecordList();
    }

    private void getRecordList() {
        // Each value is cast to String, so the stored entries must be strings.
        Map<String,?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");

        params = new MyHttpParams(this, "http://admin.app.example:80/app_client/client.do", client_object, client_action);
        params.addBodyParameter("cid",cid);
        params.addBodyParameter("token",token);

        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);

                Purse purse = new Gson().fromJson(result, Purse.class);
                int res_code = purse.getRes_code();
                if (1 == res_code) {
                    List<Purse.RecordListEntity> recordList = purse.getRecordList();

                    mList = recordList;
                    // On empty data only the empty layout changes; an adapter from an earlier load
                    // stays attached.
                    if(mList == null || mList.size() == 0){
                        //无数据
                        ll_empty.setVisibility(View.VISIBLE);
                    }else{
                        //有数据
                        ll_empty.setVisibility(View.GONE);
                        mAdapter = new PurseAdapter(BackRecordActivity.this,mList);
                        mListView.setAdapter(mAdapter);
                    }
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // Ends the pull-down animation; every outcome calls this, or the header would
                    // stay in its refreshing state.
                    mListView.onRefreshComplete();
                    setIsLoadSuc(true);
                }else if(res_code == 0){
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    WindowUtils.showMsg(BackRecordActivity.this,purse.getRes_msg());
                    mListView.onRefreshComplete();
                    setIsLoadSuc(true);
                }else{
                    // Other codes leave the dialog and refresh indicator running until the
                    // subscriber receives reload_suc, reload_fail or user_clean.
                    NetUtils.reLoading(BackRecordActivity.this,spUtils);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }

                mListView.onRefreshComplete();
                setIsLoadSuc(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {

                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }

                mListView.onRefreshComplete();
                setIsLoadSuc(true);
            }

            @Override
            public void onFinished() {
            }
        });

    }


    /*
            * 加载数据改变界面
            */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message with what 1 requests the list again without opening a new dialog.
            if (msg != null && 1 == msg.what) {
                getRecordList();
            }
        }
    };
    /*
     * 网络加载
     */
    @Subscribe
    public void undateList(EventMsg msg) {
        // reload_suc calls getRecordList directly and reuses the dialog that is still showing. The
        // other two messages close the dialog and the refresh indicator, and user_clean also hands
        // the activity to AppManager.userClean.
        if ("reload_suc".equals(msg.getMsg())) {
            getRecordList();
        } else if ("reload_fail".equals(msg.getMsg())) {
            Toast.makeText(this, "获取列表失败", Toast.LENGTH_SHORT).show();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            mListView.onRefreshComplete();
        } else if ("user_clean".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            mListView.onRefreshComplete();
            AppManager.getAppManager().userClean(this);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Page name given to the analytics agent on resume and pause, so this screen is tracked as
        // one page.
        MobclickAgent.onPageStart(pageName);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the guarded register in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
