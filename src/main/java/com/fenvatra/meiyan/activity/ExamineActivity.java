/*
 * Shows a server-fed list that loads in pages of 16 rows. onCreate wires the view, then the
 * load-more listener, then the first request. initData sends one GET request for the page in
 * page_num. When res_code is 1, page 1 builds a new adapter in setData and later pages are
 * appended by setMoreData. Other non-zero codes call NetUtils.reLoading. Its EventBus replies come
 * back through reLoadMsg, which re-runs initData for the same page. page_num is the shared cursor
 * between the listener, the request and its callbacks.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.ExamineAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Examine;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 品鉴会
 */
public class ExamineActivity extends BaseActivity {

    // 以下写固定值
    private String client_object = "index";
    private String client_action = "get_pinjianhui_list";
    //上拉加载更多需要
    private LRecyclerView myLRecyclerView;
    private boolean loadMoreData;  // 是否上拉加载了
    /**
     * The current page number, starting at 1. A value of 1 means the response replaces the list;
     * anything higher means it is appended.
     */
    private int page_num = 1;      // 上拉加载请求参数
    /**
     * Kept as a String so it can be sent as-is; it is parsed to an int only for the "short page
     * means no more data" checks.
     */
    private String page_size = "16";  //上拉加载请求参数
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private MyHttpParams params;
    private LoadDialog dialog;
    private SPUtils sPUtils;
    private ExamineAdapter adapter;
    private List<Examine.ExamineEntity> pjhList;

    String pageName = "ExamineActivity_品鉴会";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examine);
        // The check stops a second register call on the same instance, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        setTitle("品鉴会");
        sPUtils = SPUtils.getInstance(this);
        // The order matters: initEvent attaches its listener to the view found in initView, and
        // initData must come last so the list exists when results arrive.
        initView();
        initEvent();
        initData();
    }

    private void initEvent() {
        myLRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData = true;
                // The page is advanced before the request so the server is asked for the next
                // page. onError and onCancelled step it back if the request does not complete.
                page_num++;
                initData();
            }
        });
    }

    private void initView() {
        myLRecyclerView = (LRecyclerView) findViewById(R.id.lrv_activity_examine);
        myLRecyclerView.setPullRefreshEnabled(false);
    }

    private void initData() {
        // One dialog is created lazily and reused for every page load.
        if (dialog == null) {
            dialog = new LoadDialog(this, true, "正在加载...");
        }
        dialog.show();
        params = new MyHttpParams(this, "http://admin.server.example:80/app/client.do",
                client_object, client_action);
        params.addBodyParameter("page_num", "" + page_num + "");
        params.addBodyParameter("page_size", page_size);

        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Gson gson = new Gson();
                Examine examine = gson.fromJson(result, Examine.class);

                int res_code = examine.getRes_code();

                // A code of 1 carries data and 0 is ignored silently. Any other code is treated as
                // an expired session, and the data is reloaded after the reLoadMsg event.
                switch (res_code) {
                    case 1:
                        if (page_num == 1) {//首次加载
                            setData(examine);
                        } else {          //上拉加载
                            setMoreData(examine);
                        }
                        break;
                    case 0:
                        break;
                    default:
                        // 数据失效 重新登录
                        NetUtils.reLoading(ExamineActivity.this, sPUtils);
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // This rolls back the increment from onLoadMore so the next pull retries the same
                // page. The guard keeps page_num at 1 or above.
                if (page_num > 1) {
                    page_num--;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (page_num > 1) {
                    page_num--;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
                // onFinished runs after every outcome, so the isShowing guard makes the repeated
                // dismiss harmless.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void setData(Examine examine) {
        pjhList = examine.getPjhList();
        // An empty or missing first page shows the empty view instead of a list.
        if (pjhList != null && pjhList.size() > 0) {
            adapter = new ExamineAdapter(this,true);
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
            initLRecyclerView(myLRecyclerView, mLRecyclerViewAdapter);
            myLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            myLRecyclerView.setHasFixedSize(true);
            adapter.setDataList(pjhList);
            // A first page shorter than page_size means everything is already loaded. For example,
            // 10 rows < 16 removes the footer and turns off load-more.
            if (pjhList.size() < Integer.parseInt(page_size)) {
                mLRecyclerViewAdapter.removeFooterView();
                myLRecyclerView.setNoMore(true);
            }
        } else {
            WindowUtils.setEmptyView(ExamineActivity.this, myLRecyclerView);
        }
    }

    private void setMoreData(Examine examine) {
        List<Examine.ExamineEntity> moreList = examine.getPjhList();
        // Rows are appended only to an adapter built by a successful first page.
        if (adapter == null || moreList == null) {
            return;
        }
        adapter.addAll(moreList);
        // For example, page 3 returning 5 of 16 rows is the last page, so further pulls stop.
        if (moreList.size() < Integer.parseInt(page_size)) {
            myLRecyclerView.setNoMore(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        // reload_suc repeats the request with the current page_num, so the page that hit the
        // expired session is fetched again.
        if ("reload_suc".equals(msg.getMsg())) {
            initData();
        } else if ("reload_fail".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if("user_clean".equals(msg.getMsg())){
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(this);
        }
    }


}
