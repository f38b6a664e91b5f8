/*
 * Shows a two-pane goods catalogue: a category list on the left and a paged goods list on the
 * right, both filled from one purchase request. initType builds the request from the current
 * page_num, page_size, fixed city and selected category code. setData builds the category list
 * from the response, then either replaces the goods list for page 1 or appends to it for later
 * pages. Paging, category taps and EventBus reload messages all change the shared page_num,
 * category and mode flags before calling initType again. Tapping a goods row opens its detail
 * screen, and the search bar opens a search screen for the same city.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.NewGoodsDetailActivity;
import com.fenvatra.meiyan.activity.SearchPurActivity;
import com.fenvatra.meiyan.adapter.TypeFragmentAdapter;
import com.fenvatra.meiyan.adapter.TypeFragmentGoodsAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Purchase;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class TypeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View view;
    private LinearLayout ll_search, ll_fail;
    private ListView lv_type;
    private LRecyclerView lrv_prolists;
    private TextView tv_reLoading, tv_top;

    private TypeFragmentAdapter typeAdapter;
    private TypeFragmentGoodsAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private List<Purchase.PurchaseListEntity> purchaseList;
    private List<Purchase.CategoryList> allCategoryList;
    private View emptyView;
    private LoadDialog dialog;
    private MyHttpParams params;
    private SPUtils spUtils;

    /**
     * Adapter index, with the header excluded, of the last tapped category. It starts at 0, the
     * added all-categories entry, so tapping that entry first does nothing.
     */
    private int oldPosition;
    private String role;
    /**
     * Fixed city name and id, sent with every request and passed to the search screen; nothing in
     * this class changes them.
     */
    private String city = "太原市";
    private String cityId = "48";
    private String client_object = "purchase";
    private String client_action = "get_purchase";
    private String endDate;//时间
    private int page_num = 1;
    /**
     * Kept as a string and parsed wherever it is compared; it sets 16 items per page.
     */
    private String page_size  = "16";
    /**
     * The empty string selects the all-categories entry, whose code is set to "" in setData.
     */
    private String category = "";
    /**
     * Sent as the flag parameter; nothing in this class assigns it, so it stays 0.
     */
    private int position = 0;
    /**
     * These two flags suppress the loading dialog. loadMoreData stays set until the next category
     * tap, and isRefresh stays set once an EventBus reload has arrived.
     */
    private boolean loadMoreData;
    private boolean isRefresh;
    private boolean isChangeData;
    /**
     * Until a category tap sets it, every response rebuilds allCategoryList, although the adapter
     * is created only on the first one.
     */
    private boolean isGetPurchaseList;//判断是否第一次
    String pageName = "TypeFragment_分类";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_type, container, false);

        // Also registered in onCreate; the isRegistered check makes this second call do nothing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        spUtils = SPUtils.getInstance(getActivity());

        // initView must run before initEvent, which attaches listeners to the views and adapter it
        // creates, and before initType, whose callback writes to them.
        initView();
        initEvent();
        initType(category);
        return view;
    }

    private void initType(String category) {
        // With no network the failure panel is shown and no request is sent; its reload text calls
        // initType again.
        if (!NetUtils.isNetworkConnected(getActivity())) {
            ll_fail.setVisibility(View.VISIBLE);
        } else {
            ll_fail.setVisibility(View.GONE);

            Map<String, ?> readData = spUtils.readData("meiyan");
            // A missing role is sent as an empty roleCode.
            role = (String) readData.get("role") == null ? "" : (String) readData.get("role");

            // The dialog shows on the first load, on reload taps and on category changes, but not
            // for load-more pages or event-driven refreshes.
            if (!loadMoreData && !isRefresh) {
                //加载动画
                showDialog();
            }

            params = new MyHttpParams(getActivity(), "http://admin.appserver.example:80/app/client.do", client_object,
                    client_action);
            params.addBodyParameter("flag", position + "");
            params.addBodyParameter("page_num", page_num+"");
            params.addBodyParameter("page_size", page_size);
            params.addBodyParameter("cityId", cityId);
            params.addBodyParameter("city", city);
            params.addBodyParameter("roleCode", role);
            params.addBodyParameter("category", category);

            // 打印参数
            LogUtil.e(params.toString());
            // Code 1 fills both lists, code 0 shows the server message as a toast, and any other
            // code goes to NetUtils.reLoading. Errors and cancellation change no state.
            x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    LogUtil.e(result);
                    Gson gson = new Gson();
                    Purchase purchase = gson.fromJson(result, Purchase.class);

                    int res_code = purchase.getRes_code();
                    if (res_code == 1) {
                        setData(purchase);
                    } else if (res_code == 0) {
                        Toast.makeText(getActivity(), purchase.getRes_msg(), Toast.LENGTH_SHORT).show();
                    } else {
                        NetUtils.reLoading(getActivity(), spUtils);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after every outcome and posts a "finish" message; reLoadMsg
                    // in this class does not act on it.
                    EventBus.getDefault().post(new EventMsg("finish"));
                }
            });
        }
    }

    /**
     * The dialog is closed here, and only on a successful response.
     */
    private void setData(Purchase purchase) {

        endDate = purchase.getEndDate();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The all-categories entry is put first and preselected with an empty code, so adapter
        // index 0 maps to category "". The server's categories follow it in their original order.
        if (!isGetPurchaseList) {
            List<Purchase.CategoryList> categoryList = purchase.getCategoryList();
            Purchase.CategoryList all = new Purchase.CategoryList();
            all.setCategoryName("全部");
            all.setCategoryCode("");
            all.setSelect(true);
            allCategoryList = new ArrayList<>();
            allCategoryList.add(all);
            for (int i = 0; i < categoryList.size(); i++) {
                allCategoryList.add(categoryList.get(i));
            }

            if (typeAdapter == null) {
                typeAdapter = new TypeFragmentAdapter(getActivity(), allCategoryList);
                lv_type.setAdapter(typeAdapter);
            }
        }

        purchaseList = purchase.getPurchaseList();
        // refreshComplete always reports a full page of 16, however many items arrived; the real
        // end of the list is decided by setNoMore afterwards.
        lrv_prolists.refreshComplete(Integer.parseInt(page_size));

        // page_num 1 replaces the goods list, as after a category change or reload; higher pages
        // are appended.
        if (page_num == 1) {
            setData(purchaseList);
        } else {

            setMoreData(purchaseList);
        }
    }

    /**
     * Clears the no-more state, then sets it again if the first page is short: 10 items is fewer
     * than 16, so there is no further page. An empty or null page leaves load-more on, and the
     * list scrolls to the top before the data is swapped.
     */
    private void setData(List<Purchase.PurchaseListEntity> data) {
        lrv_prolists.setNoMore(false);
        if (data != null && data.size() > 0) {
            if (data.size() < Integer.parseInt(page_size)) {
                lrv_prolists.setNoMore(true);
            }
        }
        lrv_prolists.scrollToPosition(0);
        adapter.setDataList(data);
    }

    /**
     * A short page, such as 7 of 16, is appended and ends paging. An empty or null page ends
     * paging without adding anything, and a full page keeps load-more active.
     */
    private void setMoreData(List<Purchase.PurchaseListEntity> data) {
        if (data != null && data.size() > 0) {
            if (data.size() < Integer.parseInt(page_size)) {
                lrv_prolists.setNoMore(true);
            }

            adapter.addAll(data);
        } else if (data == null || data.size() == 0) {
            lrv_prolists.setNoMore(true);
        }

    }

    private void initView() {

        ll_search = (LinearLayout) view.findViewById(R.id.ll_frag_type_search);
        lv_type = (ListView) view.findViewById(R.id.lv_frag_type);
        ll_fail = (LinearLayout) view.findViewById(R.id.ll_frag_type_fail);
        tv_reLoading = (TextView) view.findViewById(R.id.tv_reLoading);

        // An 8 dp header view pads the top of the category list. Because it is a ListView header,
        // onItemClick positions are one higher than adapter indices.
        tv_top = new TextView(getActivity());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                ScreenSizeUtil.Dp2Px(getActivity(), 8));
        tv_top.setLayoutParams(layoutParams);
        if (tv_top != null) {
            lv_type.addHeaderView(tv_top);
        }

        lrv_prolists = (LRecyclerView) view.findViewById(R.id.lrv_frag_type_prolist);
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
        adapter = new TypeFragmentGoodsAdapter(getActivity());

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);

        initLRecyclerView(lrv_prolists, mLRecyclerViewAdapter);
        lrv_prolists.setHasFixedSize(true);

        // The goods list shows the inflated empty layout when it has no items. Pull-to-refresh is
        // off, so new data arrives only through load-more, category taps and reload paths.
        lrv_prolists.setEmptyView(emptyView);
        lrv_prolists.setPullRefreshEnabled(false);
    }

    private void initEvent() {

        ll_search.setOnClickListener(this);
        tv_reLoading.setOnClickListener(this);

        lv_type.setOnItemClickListener(this);

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the goods adapter's own data list to pick the goods id for
                // the detail screen.
                String goodsId = adapter.getDataList().get(position).getGoodsId();
                Intent intent = new Intent(getActivity(), NewGoodsDetailActivity.class);
                intent.putExtra("goodsId", goodsId);
                startActivity(intent);
            }
        });

        // Load-more raises page_num before requesting, so the first scroll to the end fetches page
        // 2 of the same category.
        lrv_prolists.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isChangeData = false;
                loadMoreData = true;
                page_num++;
                initType(category);
            }
        });
    }
    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {

                case R.id.ll_frag_type_search:
                    Intent intent = new Intent(getActivity(), SearchPurActivity.class);
                    intent.putExtra("city", city);
                    intent.putExtra("cityId", cityId);
                    startActivity(intent);
                    break;

                // Retries with the current category and page_num.
                case R.id.tv_reLoading:

                    initType(category);
                    break;

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Subtracting 1 removes the header offset, and tapping the already selected category is
        // ignored. A new category resets to page 1, leaves load-more mode, and stops later
        // responses from rebuilding the category list.
        if (oldPosition != position - 1) {
            isGetPurchaseList = true;
            isChangeData = true;
            loadMoreData = false;
            page_num = 1;

            category = typeAdapter.getItem(position - 1).getCategoryCode();
            initType(category);
            // The selection moves at once, before the response arrives.
            typeAdapter.setSelectPosition(position - 1);
        }

        oldPosition = position - 1;
    }

    private void showDialog() {
        // A new dialog is made only when none is showing, so overlapping requests share one
        // dialog.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(getActivity(), false, "正在加载...");
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made at creation, so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page name reported to analytics on resume and pause, bracketing the time the page is
        // visible.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        // reload_suc, load, exit and noNetWork all restart at page 1 of the current category
        // without the dialog; loadMoreData is left as it was.
        if ("reload_suc".equals(msg.getMsg()) || msg.getMsg().equals("load")
                || msg.getMsg().equals("exit") || msg.getMsg().equals("noNetWork")) {
            isRefresh = true;
            page_num = 1;
            initType(category);
        } else if ("reload_fail".equals(msg.getMsg())) {

            // reload_fail only closes the loading dialog; user_clean also passes the activity to
            // AppManager.userClean.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        } else if ("user_clean".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(getActivity());
        }
    }
}
