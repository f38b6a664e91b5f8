/*
 * Shows every comment on one product in a pull-to-refresh list. Comments are fetched ten at a time
 * by the goodsId passed in the starting Intent. initData builds each request from the shared
 * pageNum and pageSize. Its callback sends page 1 to setData, which replaces the adapter, and
 * later pages to setMoreData, which appends to it. loadMoreData links the footer to the scroll
 * listener: each page's size sets it, and it is cleared while a load-more request runs, so
 * reaching the last row asks for at most one page at a time. Session failures are retried when a
 * reload_suc message arrives on EventBus.
 */
package com.fenvatra.meiyan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.CommentAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.GoodsDetail;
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

/**
 * 商品全部评论页
 */
public class AllCommentActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnLastItemVisibleListener{

    /**
     * Progress dialog, created only when a request starts while loadMoreData is false, such as a
     * pull-down after the last page was reached.
     */
    private LoadDialog dialog;
    private PullToRefreshListView mListView;
    private ListView lv;
    private MyHttpParams params;
    private SPUtils spUtils;
    /**
     * Together with the request URL, these two values select the server handler that returns
     * comments by goods id.
     */
    private String client_object = "comment";
    private String client_action = "get_comment_goodsId";
    private String goodsId;

    private CommentAdapter commentAdapter;
    //加载更多
    private View listViewBottomView;
    private ProgressBar loadProgress;
    private TextView loadTextView;
    /**
     * Kept as a string because it is sent as a body parameter; setData and setMoreData parse it to
     * compare with the number of rows returned.
     */
    private String pageSize = "10";
    //当前页数
    private int pageNum = 1;
    //是否加载更多数据
    private boolean loadMoreData = true;
    /**
     * Page name given to the analytics agent in onResume and onPause, so time on this screen is
     * recorded as one page.
     */
    String pageName = "AllCommentActivity_商品全部评论";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("商品评价");
        setContentView(R.layout.activity_all_comment);
        // Guarded because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        spUtils = SPUtils.getInstance(this);
        // goodsId stays null when no goodsId extra was supplied.
        if(getIntent() != null){
            goodsId = getIntent().getStringExtra("goodsId");
        }
        // initView must create the list and its footer before initEvent attaches listeners and
        // before initData's callback fills the list.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holds a spinner and a status text, and it is added before any adapter is set,
        // which older ListView versions require.
        listViewBottomView = mLayoutInflater.inflate(R.layout.layout_listview_load_more,null);
        loadProgress = (ProgressBar) listViewBottomView.findViewById(R.id.progress_listview_add_more);
        loadTextView = (TextView) listViewBottomView.findViewById(R.id.tv_listview_add_more);

        mListView = (PullToRefreshListView) findViewById(R.id.lv_act_all_comment);
        // The footer goes on the inner ListView from getRefreshableView, not on the
        // pull-to-refresh wrapper.
        lv = mListView.getRefreshableView();
        lv.addFooterView(listViewBottomView);
    }

    private void initEvent() {
        mListView.setOnLastItemVisibleListener(this);
        mListView.setOnRefreshListener(this);
    }

    private void initData() {
        /**如果加载更多直接默认加载数据 否则显示进度对话框**/
        if(!loadMoreData){
            if(dialog == null || !dialog.isShowing()){
                dialog = new LoadDialog(this, true, "正在加载...");
                dialog.show();
            }
        }

        // A new params object is built on each call, so parameters never pile up across pages.
        params = new MyHttpParams(this, "http://admin.app.example:80/app_client/client.do", client_object, client_action);
        params.addBodyParameter("goodsId",goodsId);
        params.addBodyParameter("pageSize",pageSize);
        params.addBodyParameter("pageNum",pageNum+"");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                GoodsDetail goodsDetail = new Gson().fromJson(result, GoodsDetail.class);
                int res_code = goodsDetail.getRes_code();
                String res_msg = goodsDetail.getRes_msg();

                // This runs for every server answer, because a pull-down gesture may be waiting on
                // it.
                mListView.onRefreshComplete();

                if (1 == res_code) {
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // pageNum 1 means a first load or a pull-down refresh, so the list is rebuilt;
                    // higher pages are appended.
                    if(pageNum == 1){
                        setData(goodsDetail);
                    }else{
                        setMoreData(goodsDetail);
                    }
                }else if(res_code == 0){
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Toast.makeText(AllCommentActivity.this,res_msg, Toast.LENGTH_SHORT).show();
                }else{
                    // Any other code goes to NetUtils.reLoading with the dialog still up. Event
                    // then repeats this request with the same pageNum on reload_suc, or closes the
                    // dialog on reload_fail.
                    NetUtils.reLoading(AllCommentActivity.this,spUtils);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                mListView.onRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                mListView.onRefreshComplete();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * With pageSize 10, a page of 7 rows sets loadMoreData false and shows 加载完毕. A page of exactly
     * 10 keeps it true, and if nothing follows, the next request returns 0 rows and ends paging.
     */
    private void setMoreData(GoodsDetail goodsDetail) {
        loadProgress.setVisibility(View.GONE);
        List<GoodsDetail.CommentEntity> list = goodsDetail.getCommentList();
        if(list.size() < Integer.parseInt(pageSize)){
            loadMoreData = false;
            loadTextView.setText("加载完毕");
        }else{
            loadMoreData = true;
            loadTextView.setText("上滑加载更多");
        }
        // Appends to the adapter that setData created for page 1.
        commentAdapter.addDatas(list);
    }

    /**
     * Uses the same limit as setMoreData: 10 rows means more may follow, 3 rows means the end. A
     * new adapter replaces the old one, so a pull-down drops pages appended earlier.
     */
    private void setData(GoodsDetail goodsDetail) {
        List<GoodsDetail.CommentEntity> list = goodsDetail.getCommentList();
        if(list.size() >= Integer.parseInt(pageSize)){
            loadMoreData = true;
            loadTextView.setText("上滑加载更多");
        }else{
            loadMoreData = false;
            loadTextView.setText("加载完毕");
        }
        commentAdapter = new CommentAdapter(this,list);
        mListView.setAdapter(commentAdapter);
    }

    @Override
    public void onLastItemVisible() {
        if(loadMoreData){
            loadProgress.setVisibility(View.VISIBLE);
            loadTextView.setText("正在加载...");
            // pageNum goes up before initData, so the request asks for the next page and the
            // callback takes the append branch.
            pageNum++;
            initData();
        }
        // Cleared after the request starts, so scrolling again cannot fire a second request;
        // setData or setMoreData sets it again from the page size.
        loadMoreData = false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reset to 1 so the callback rebuilds the list from the first page.
        pageNum = 1;
        initData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /*
       * 网络加载
       */
    @Subscribe
    public void Event(EventMsg msg) {
        // reload_suc re-runs initData with the current pageNum. reload_fail only closes the
        // dialog. user_clean closes it and hands the activity to AppManager.userClean.
        if ("reload_suc".equals(msg.getMsg())) {
            initData();
        } else if ("reload_fail".equals(msg.getMsg())) {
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the bus keeps no reference to a destroyed activity.
        EventBus.getDefault().unregister(this);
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
}
