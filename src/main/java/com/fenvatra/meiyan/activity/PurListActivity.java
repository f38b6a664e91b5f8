/*
 * Shows a paged product list for a category passed in the Intent, fetched from the purchase API.
 * onCreate reads title, categoryCode and the optional banquet and isHot extras, binds the list,
 * wires load-more and requests page 1. initData builds every request from those extras, the stored
 * role and company id, and fixed city and page values. The success callback creates the adapter
 * once, then replaces or appends rows depending on page_num. Clicking a row opens
 * NewGoodsDetailActivity with that row's goodsId, and EventBus messages can repeat the request or
 * end the session.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.ProListAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Purchase;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 商品列表
 */
public class PurListActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Passed to MyHttpParams with the endpoint to select the server-side object and action for
     * this page's request.
     */
    private String client_object = "purchase";
    private String client_action = "get_purchase";

    private MyHttpParams params;
    private LoadDialog dialog;
    private LRecyclerView lrv_proList;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    private String banquet;
    private String categoryCode;
    private String companyId;//商家Id
    private String isHot;
    private String role;

    private ProListAdapter proListAdapter;
    /**
     * city and cityId are fixed defaults sent with every request; nothing in this class changes
     * them.
     */
    private String city = "太原市";
    private String cityId = "48";
    private int page_num = 1;
    private String page_size = "16";

    private String title;
    private SPUtils spUtils;
    private View emptyView;
    /**
     * Sent as the flag parameter and stays 0 throughout this class; onItemClick's parameter of the
     * same name shadows it.
     */
    private int position = 0;
    /**
     * Set by load-more or by a "load" event and never cleared here, so once set, no later request
     * opens the dialog.
     */
    private boolean loadMoreData;
    /**
     * Holds the latest page received by setData(Purchase); row clicks read from the adapter's list
     * instead.
     */
    private List<Purchase.PurchaseListEntity> purchaseList;
    String pageName = "ProductListActivity_商品列表";

    /**
     * banquet and isHot are assigned only when their extra is present, so otherwise they stay null
     * and initData leaves those parameters out. setTitle gets null if the caller omitted the title
     * extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        spUtils = SPUtils.getInstance(this);

        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            categoryCode = getIntent().getStringExtra("categoryCode");
            if (getIntent().hasExtra("banquet")) {
                banquet = getIntent().getStringExtra("banquet");
            }
            if(getIntent().hasExtra("isHot")){
                isHot = getIntent().getStringExtra("isHot");
            }
        }
        setTitle(title);
        initView();
        initEvent();
        initData();
    }

    private void initEvent() {
        lrv_proList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page_num is raised before initData so the request asks for the next page, and
                // loadMoreData keeps that request from opening the dialog.
                page_num++;
                loadMoreData = true;
                initData();
            }
        });
    }

    /**
     * Skips everything, including the "finish" event, when there is no connection.
     */
    private void initData() {
        if (NetUtils.isNetworkConnected(this)) {
            Map<String, ?> readData = spUtils.readData("meiyan");
            // A missing role is sent as an empty roleCode rather than left out. company_id is read
            // fresh on each call and sent only when non-empty.
            role = readData.get("role") == null ? "" : (String) readData.get("role");
            companyId = (String) readData.get("company_id");

            if(!loadMoreData){
                showDialog();
            }
            params = new MyHttpParams(this, "http://admin.shop-api.example:80/app_api/client.do", client_object,
                    client_action);
            params.addBodyParameter("flag", "" + position);
            params.addBodyParameter("page_num", "" + page_num);
            params.addBodyParameter("page_size", page_size);
            params.addBodyParameter("cityId", cityId);
            params.addBodyParameter("city", city);
            params.addBodyParameter("roleCode", role);
            params.addBodyParameter("newVersion","1");
            params.addBodyParameter("category", categoryCode);
            // Both flags are sent as "1" whatever text the extras held; only their presence
            // matters.
            if (banquet != null) {
                params.addBodyParameter("banquet", "1");
            }
            if (isHot != null) {
                params.addBodyParameter("isHot", "1");
            }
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
                    // res_code 1 hands the whole response to setData(Purchase), and 0 gets no
                    // action. Any other code calls NetUtils.reLoading, and a later "reload_suc"
                    // event reruns this request.
                    Purchase purchase = new Gson().fromJson(result, Purchase.class);
                    final int res_code = purchase.getRes_code();
                    if (res_code == 1) {
                        setData(purchase);
                    } else if (res_code != 0) {
                        NetUtils.reLoading(PurListActivity.this, spUtils);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.e(String.valueOf(ex));
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Stepping back means the next load-more asks for the failed page again; a
                    // failure on page 3 leaves page_num at 2. refreshComplete is skipped before
                    // the first success because the adapter and its wrapper do not exist yet.
                    if (page_num > 1) {
                        page_num--;
                    }
                    if (proListAdapter != null) {
                        lrv_proList.refreshComplete(Integer.parseInt(page_size));
                    }
                    Toast.makeText(PurListActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Posted after every finished request; this class's own subscriber receives it
                    // but has no branch for it.
                    EventBus.getDefault().post(new EventMsg("finish"));
                }
            });
        }
    }

    /**
     * The adapter, wrapper, grid divider, empty view and a 4dp header spacer are set up only on
     * the first successful response, so later pages reuse them without stacking decorations or
     * headers. After replacing or appending rows by page_num, refreshComplete releases the
     * load-more footer in either case.
     */
    private void setData(final Purchase purchase) {
        this.purchaseList = purchase.getPurchaseList();
        if (proListAdapter == null) {
            proListAdapter = new ProListAdapter(this);
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(proListAdapter);
            initLRecyclerView(lrv_proList, mLRecyclerViewAdapter, 2);
            GridItemDecoration divider = new GridItemDecoration.Builder(this)
                    .setHorizontal(R.dimen.item_margin)
                    .setColorResource(R.color.bgColor)
                    .build();
            lrv_proList.addItemDecoration(divider);
            lrv_proList.setHasFixedSize(true);
            lrv_proList.setEmptyView(emptyView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the empty view restarts the list from page 1.
                    page_num = 1;
                    initData();
                }
            });
            View view = new View(this);
            ViewGroup.LayoutParams params_top =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ScreenSizeUtil.Dp2Px(this, 4.0F));
            view.setLayoutParams(params_top);
            mLRecyclerViewAdapter.addHeaderView(view);
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenSizeUtil.Dp2Px(this, 60.0F));
            linearLayout.setLayoutParams(params);
            mLRecyclerViewAdapter.setOnItemClickListener(this);
        }
        if(page_num == 1){
            setData(purchase.getPurchaseList());
        }else{
            setMoreData(purchase.getPurchaseList());
        }
        lrv_proList.refreshComplete(Integer.parseInt(page_size));
    }

    /**
     * Page-1 path. A null or empty list shows the empty view. Fewer than page_size rows, such as 7
     * of 16, ends paging. The list then scrolls to the top and the adapter's data is replaced,
     * even when the list is empty.
     */
    private void setData(List<Purchase.PurchaseListEntity> purchaseList){
        if (purchaseList != null && purchaseList.size() > 0) {
            if(purchaseList.size() < Integer.parseInt(page_size)){
                lrv_proList.setNoMore(true);
            }
        } else {
            WindowUtils.setEmptyView(this, lrv_proList);
        }
        lrv_proList.scrollToPosition(0);
        proListAdapter.setDataList(purchaseList);
    }

    /**
     * Up to 16 rows are appended. Fewer than 16, or none, ends paging, so a full page of exactly
     * 16 keeps load-more open.
     */
    private void setMoreData(List<Purchase.PurchaseListEntity> moreKinds) {
        if (moreKinds != null && moreKinds.size() > 0) {
            if(moreKinds.size() < Integer.parseInt(page_size)){
                lrv_proList.setNoMore(true);
            }
            proListAdapter.addAll(moreKinds);
        } else {
            lrv_proList.setNoMore(true);
        }
    }



    /**
     * Creates a dialog only when none is showing, so repeated requests share one.
     */
    private void showDialog() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, "正在加载...");
            dialog.show();
        }
    }

    private void initView() {
        lrv_proList = (LRecyclerView) findViewById(R.id.lrv_act_pro_list);
        // Inflated without a parent so setData can pass it to setEmptyView.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        lrv_proList.setRefreshProgressStyle(23);
        lrv_proList.setPullRefreshEnabled(false);
    }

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

    /**
     * "reload_suc" reruns initData with the current page, and "load" does the same but as a
     * load-more, so no dialog opens. "reload_fail" only closes the dialog. "user_clean" closes it
     * and calls AppManager.userClean.
     */
    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        if ("reload_suc".equals(msg.getMsg())) {
            initData();
        } else if ("load".equals(msg.getMsg())) {
            loadMoreData = true;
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

    /**
     * The click position is used directly as an index into proListAdapter's data list, and that
     * row's goodsId is passed on as the "goodsId" extra.
     */
    @Override
    public void onItemClick(View view, int position) {
        String goodsId = proListAdapter.getDataList().get(position).getGoodsId();
        Intent intent = new Intent(PurListActivity.this, NewGoodsDetailActivity.class);
        intent.putExtra("goodsId",goodsId);
        startActivity(intent);

    }
}
