/*
 * Shows a paged list of provider goods fetched from the shop API. onCreate registers for EventBus
 * messages, binds the LRecyclerView and its load-more listener, then calls initData for page 1.
 * Each load-more raises page_num and calls initData again. A successful response either builds and
 * fills the adapter (page 1) or appends to it (later pages), and a page shorter than page_size
 * ends paging. page_num and loadMoreData are shared by the listener, the request callbacks and the
 * EventBus subscriber, which can also replay the request after a relogin.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.ProviderAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Provider;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 供应商页面
 */

public class ProviderActivity extends BaseActivity {
    private LRecyclerView myLRecyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private String client_object = "index";
    private String client_action = "get_provider_goods";
    private MyHttpParams params;
    private LoadDialog dialog;

    /**
     * page_num starts at 1 and is always the page requested next. page_size is kept as a string
     * for the request and parsed with Integer.parseInt wherever a count is compared.
     */
    private int page_num = 1;
    private String page_size = "16";
    /**
     * Set to true by the first load-more and never cleared in this class, so no later request
     * shows the loading dialog.
     */
    private boolean loadMoreData;
    private SPUtils sPUtils;
    private ProviderAdapter adapter;
    private String companyId;//商家Id

    String pageName = "ProviderActivity_供应商";
    /**
     * Registration is guarded by isRegistered because EventBus rejects a second register call for
     * the same subscriber. The view must exist before initEvent attaches the listener, and both
     * must come before initData, whose callbacks touch myLRecyclerView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier);
        setTitle("供应商");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sPUtils = SPUtils.getInstance(this);
        initView();
        initEvent();
        initData();
    }


    private void initEvent() {
        myLRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page_num is raised before initData so the request asks for the next page;
                // onError steps it back if that request fails.
                loadMoreData = true;
                page_num++;
                initData();
            }
        });

    }

    private void initView() {
        myLRecyclerView = (LRecyclerView) findViewById(R.id.lrv_activity_provider);
        myLRecyclerView.setPullRefreshEnabled(false);
    }

    /**
     * Does nothing when NetUtils reports no connection: no dialog, no request and no "finish"
     * event.
     */
    private void initData() {
        if (NetUtils.isNetworkConnected(this)) {
            if (!loadMoreData) {
                showDialog();
            }
            // company_id is read fresh on every call and sent only when non-empty, so the server
            // gets no companyId parameter when none is stored.
            Map<String, ?> readData = sPUtils.readData("meiyan");
            companyId = (String) readData.get("company_id");

            params = new MyHttpParams(this, "http://admin.shop-api.example:80/app_api/client.do", client_object,
                    client_action);
            params.addBodyParameter("page_num", "" + page_num);
            params.addBodyParameter("page_size", page_size);


            if (!StringUtils.isEmpty(companyId)) {
                params.addBodyParameter("companyId", companyId);
            }

            LogUtil.e(params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // res_code 1 is success. Page 1 goes to setData, which builds the adapter;
                    // later pages go to setMoreData, which needs that adapter to exist already.
                    // res_code 0 gets no action, and any other code hands off to
                    // NetUtils.reLoading. After a "reload_suc" event, reLoadMsg repeats this
                    // request with the same page_num.
                    Provider provider = new Gson().fromJson(result, Provider.class);
                    final int res_code = provider.getRes_code();
                    if (res_code == 1) {
                        if (page_num == 1) {
                            setData(provider);
                        } else {
                            setMoreData(provider);
                        }
                    } else if (res_code != 0) {
                        NetUtils.reLoading(ProviderActivity.this, sPUtils);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Only a load-more request can have page_num above 1, so here the page is
                    // stepped back and the footer released. For example, a failing page 3 leaves
                    // page_num at 2, and the next load-more asks for page 3 again.
                    if (page_num > 1) {
                        page_num--;
                        myLRecyclerView.refreshComplete(Integer.parseInt(page_size));
                    }
                    Toast.makeText(ProviderActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel. This activity's own reLoadMsg also
                    // receives this EventMsg but has no branch for "finish".
                    EventBus.getDefault().post(new EventMsg("finish"));
                }
            });
        }
    }

    /**
     * Called only for page 1. An empty or missing list shows the empty view and leaves adapter
     * unset. Otherwise a new ProviderAdapter is wrapped and attached with a transparent divider.
     * With the 16-item page size, a first page of 10 items is below 16, so the footer is removed
     * and no more loads are offered.
     */
    private void setData(Provider provider) {
        if (provider.getProviderGoodsList() != null && provider.getProviderGoodsList().size() > 0) {
            adapter = new ProviderAdapter(this, true);
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
            initLRecyclerView(myLRecyclerView, mLRecyclerViewAdapter);
            DividerDecoration divider = new DividerDecoration.Builder(this)
                    .setHeight(R.dimen.wide_line_hight)
                    .setColorResource(R.color.transparent).build();
            myLRecyclerView.setHasFixedSize(true);
            myLRecyclerView.addItemDecoration(divider);
            adapter.setDataList(provider.getProviderGoodsList());
            if (provider.getProviderGoodsList().size() < Integer.parseInt(page_size)) {
                mLRecyclerViewAdapter.removeFooterView();
                myLRecyclerView.setNoMore(true);
            }
        } else {
            WindowUtils.setEmptyView(this, myLRecyclerView);
        }
    }



    /**
     * refreshComplete runs first so the load-more footer is released even when the page brings
     * nothing. A null list ends paging. A list shorter than page_size, such as 5 of 16, is
     * appended and then ends paging, while a full page of 16 keeps paging open.
     */
    private void setMoreData(Provider provider) {
        myLRecyclerView.refreshComplete(Integer.parseInt(page_size));
        if (provider.getProviderGoodsList() == null) {
            myLRecyclerView.setNoMore(true);
            return;
        }
        adapter.addAll(provider.getProviderGoodsList());
        if (provider.getProviderGoodsList().size() < Integer.parseInt(page_size)) {
            myLRecyclerView.setNoMore(true);
        }
    }
    /**
     * A new dialog is created only when none is showing, so overlapping requests do not stack
     * dialogs.
     */
    private void showDialog() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, "正在加载...");
            dialog.show();
        }
    }

    /**
     * "reload_suc" repeats initData with the current page. "reload_fail" shows a toast and closes
     * the dialog. "user_clean" closes the dialog and then calls AppManager.userClean.
     */
    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        if ("reload_suc".equals(msg.getMsg())) {
            initData();
        } else if ("reload_fail".equals(msg.getMsg())) {
            Toast.makeText(this, "新增发票信息失败", Toast.LENGTH_SHORT).show();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(this);
        }
    }

    /**
     * onResume and onPause bracket the page visit with onPageStart and onPageEnd under the same
     * pageName, so both calls must use the same name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName );
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
