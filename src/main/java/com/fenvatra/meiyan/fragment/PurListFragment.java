/*
 * Loads the purchase list matching a search keyword into a two-column recycler and opens the goods
 * detail screen for a tapped item. searchPur is the entry point: it reads role and company id from
 * shared preferences, builds a paged request with the fixed city, and on result code 1 passes the
 * response to setData. setData configures the recycler on first use, then replaces the list when
 * page_num is 1 and appends it otherwise. The reload_suc and load bus messages repeat the last
 * search with the stored keyword.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.NewGoodsDetailActivity;
import com.fenvatra.meiyan.adapter.ProListAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Purchase;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 采购Fragment
 */
public class PurListFragment extends BaseFragment implements OnItemClickListener {
    /**
     * Holds the latest response's page only; item clicks read the adapter's list instead.
     */
    private List<Purchase.PurchaseListEntity> purchaseList;
    private View view, emptyView;
    private MyHttpParams params;
    private String client_object = "purchase", client_action = "get_purchase";
    private SPUtils spUtils;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private ProListAdapter proListAdapter;

    private LRecyclerView lrv_pur;

    /**
     * role and companyId are refreshed on each search, and keyWord is kept so event-driven reloads
     * repeat the last query.
     */
    private String role;
    private String companyId;
    private String keyWord;
    //地址
    private String city = "太原市", cityId = "48";
    //分页
    private int page_num = 1;
    /**
     * Kept as a string because it is sent as a request parameter; it is parsed with
     * Integer.parseInt wherever it is compared with result counts.
     */
    private String page_size = "16";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, pairing the guarded registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_purlist, container, false);
        initView();
        return view;
    }

    @Override
    protected View getLoadingTargetView() {
        // The base loading overlay covers the purchase list.
        return lrv_pur;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    private void initView() {
        lrv_pur = (LRecyclerView) view.findViewById(R.id.lrv_frag_pur_list);
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
    }

    /**
     * 按关键字搜索采购数据
     */
    public void searchPur(String keyWord) {
        showLoading("加载中...");

        this.keyWord = keyWord;
        spUtils = SPUtils.getInstance(getActivity());
        // Role and company id are read again on every search, so values saved since the previous
        // search are used.
        Map<String, ?> readData = spUtils.readData("meiyan");
        role = (String) readData.get("role");
        companyId = (String) readData.get("company_id");
        //整合请求数据
        params = new MyHttpParams("http://admin.api.example:80/app_api/client.do", client_object, client_action);
        params.addBodyParameter("page_num", page_num + "");
        params.addBodyParameter("cityId", cityId);
        params.addBodyParameter("city", city);
        params.addBodyParameter("goodsName", keyWord);
        params.addBodyParameter("roleCode", role);
        params.addBodyParameter("page_size", page_size);
        // companyId is added only when non-empty, while goodsName and roleCode are always sent.
        if (!StringUtils.isEmpty(companyId)) {
            params.addBodyParameter("companyId", companyId);
        }
        LogUtil.e(params.toString());
        // onFinished runs after success, error or cancel, so the overlay is hidden on every
        // outcome; onSuccess also hides it before setData.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Purchase purchase = new Gson().fromJson(result, Purchase.class);
                // Any result code other than 1 leaves the current list untouched.
                if (purchase.getRes_code() == 1) {
                    hideLoading();
                    setData(purchase);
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
                hideLoading();
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData(Purchase purchase) {
        purchaseList = purchase.getPurchaseList();
        // One-time setup keyed on the adapter: grid divider, fixed size, no pull-refresh, empty
        // view, a 4dp spacer header and clicks routed to onItemClick.
        if (proListAdapter == null) {
            // 创建适配器
            proListAdapter = new ProListAdapter(getActivity());
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(proListAdapter);
            initLRecyclerView(lrv_pur, mLRecyclerViewAdapter, 2);
            GridItemDecoration divider = new GridItemDecoration.Builder(getActivity())
                    .setHorizontal(R.dimen.item_margin)
                    .setColorResource(R.color.bgColor)
                    .build();
            lrv_pur.addItemDecoration(divider);
            lrv_pur.setHasFixedSize(true);
            lrv_pur.setPullRefreshEnabled(false);
            lrv_pur.setEmptyView(emptyView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            //设置头部
            View view = new View(getActivity());
            ViewGroup.LayoutParams paramsTop = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenSizeUtil.Dp2Px(getActivity(), 4.0F));
            view.setLayoutParams(paramsTop);
            mLRecyclerViewAdapter.addHeaderView(view);
            LinearLayout linearLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenSizeUtil.Dp2Px(getActivity(), 60.0F));
            linearLayout.setLayoutParams(params);
            mLRecyclerViewAdapter.setOnItemClickListener(this);
        }
        // Page 1 replaces the list, and higher pages are appended to it.
        if (page_num == 1) {
            setData(purchase.getPurchaseList());
        } else {
            setMoreData(purchase.getPurchaseList());
        }
        // Tells the recycler that loading has finished, passing the page size as the count.
        lrv_pur.refreshComplete(Integer.parseInt(page_size));
    }

    private void setData(List<Purchase.PurchaseListEntity> data) {
        // A short page marks the end of the data; for example, 10 results against a page size of
        // 16 sets no-more.
        if (data.size() < Integer.parseInt(page_size)) {
            lrv_pur.setNoMore(true);
        }
        lrv_pur.scrollToPosition(0);
        proListAdapter.setDataList(data);

    }

    private void setMoreData(List<Purchase.PurchaseListEntity> data) {
        // A non-empty page is appended and may mark the end if short; an empty page only marks the
        // end.
        if (data != null && data.size() > 0) {
            if (data.size() < Integer.parseInt(page_size)) {
                lrv_pur.setNoMore(true);
            }
            proListAdapter.addAll(data);
        } else if (data.size() == 0) {
            lrv_pur.setNoMore(true);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Reads from the adapter's data, which holds every appended page, not purchaseList, which
        // holds only the latest page.
        String goodsId = proListAdapter.getDataList().get(position).getGoodsId();
        Intent intent = new Intent(getActivity(), NewGoodsDetailActivity.class);
        intent.putExtra("goodsId", goodsId);
        startActivity(intent);
    }

    public void showLoading(String msg) {
        super.toggleShowLoading(true, msg);
    }

    public void hideLoading() {
        super.toggleShowLoading(false, null);
    }

    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        // reload_suc and load both rerun the search with the stored keyword; reload_fail is
        // ignored.
        if ("reload_suc".equals(msg.getMsg())) {
            searchPur(keyWord);
        } else if (msg.getMsg().equals("load")) {
            searchPur(keyWord);
        } else if ("reload_fail".equals(msg.getMsg())) {
        } else if ("user_clean".equals(msg.getMsg())) {
            AppManager.getAppManager().userClean(getActivity());
        }
    }
}
