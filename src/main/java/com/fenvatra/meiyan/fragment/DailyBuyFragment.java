/*
 * Fragment that shows a paged two-column grid of goods and opens the goods detail screen for the
 * tapped item with from="daily". The header depends on the stored appModel flag: "1" shows a
 * button that switches back to purchase mode, any other value shows a back button. getGoodsList is
 * the only loader; page_num decides whether a response replaces or extends the list, and
 * load-more, empty-view taps and EventBus messages all change page_num first and then call it. The
 * fragment is registered on EventBus from onCreate until onDestroy.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.MainActivity;
import com.fenvatra.meiyan.activity.NewGoodsDetailActivity;
import com.fenvatra.meiyan.adapter.ProListAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Purchase;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 每日买菜首页：商品列表，点击进入商品详情（from="daily"，加入日常采购购物车）
 */
public class DailyBuyFragment extends BaseFragment implements OnItemClickListener {
    private View view, emptyView;
    private MyHttpParams params;
    /**
     * Object and action names sent with every list request to pick the server operation.
     */
    private String client_object = "purchase", client_action = "get_purchase";
    private SPUtils spUtils;
    private LRecyclerView lrv_daily;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private ProListAdapter proListAdapter;
    private LinearLayout ll_left;
    private LinearLayout ll_right;
    //地址
    private String city = "太原市", cityId = "48";
    //分页
    private int page_num = 1;
    /**
     * Kept as a string because it is sent as a request parameter; it is parsed to int when
     * checking whether a page was full.
     */
    private String page_size = "16";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps register from being called twice for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_daily_buy, container, false);
        spUtils = SPUtils.getInstance(getActivity());
        lrv_daily = (LRecyclerView) view.findViewById(R.id.lrv_frag_daily_buy);
        ll_left = (LinearLayout) view.findViewById(R.id.ll_header_left);
        ll_right = (LinearLayout) view.findViewById(R.id.ll_header_right);
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
        //每日买菜模式下显示切换到采购模式的按钮，否则显示返回
        String appModel = (String) spUtils.readData("meiyan").get("appModel");
        if ("1".equals(appModel)) {
            setModelRight();
        } else {
            setBackLeft();
        }
        // The list must be set up before the first request so the response has an adapter to fill.
        initList();
        getGoodsList();
        return view;
    }

    @Override
    protected View getLoadingTargetView() {
        return lrv_daily;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    public void setBackLeft() {
        View back = LayoutInflater.from(getActivity()).inflate(R.layout.layout_left_back_black, null);
        ll_left.addView(back);
        RelativeLayout rl_back = (RelativeLayout) back.findViewById(R.id.rl_header_left);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /** 右侧显示切换到采购模式的按钮*/
    public void setModelRight() {
        TextView tv = new TextView(getActivity());
        tv.setText("采购模式");
        tv.setTextSize(15f);
        tv.setTextColor(Color.rgb(102, 102, 102));
        ll_right.addView(tv);
        ll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting appModel to "0" means the next DailyBuyFragment will show the back
                // button instead of this switch.
                Map<String, Object> wrightData = new HashMap<String, Object>();
                wrightData.put("appModel", "0");
                spUtils.writeData("meiyan", wrightData);
                startActivity(new Intent(getActivity(), MainActivity.class));
                AppManager.getAppManager().finishActivity();
            }
        });
    }

    private void initList() {
        proListAdapter = new ProListAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(proListAdapter);
        initLRecyclerView(lrv_daily, mLRecyclerViewAdapter, 2);
        GridItemDecoration divider = new GridItemDecoration.Builder(getActivity())
                .setHorizontal(R.dimen.item_margin)
                .setColorResource(R.color.bgColor)
                .build();
        lrv_daily.addItemDecoration(divider);
        lrv_daily.setHasFixedSize(true);
        // Only load-more paging is used; pull-to-refresh is disabled.
        lrv_daily.setPullRefreshEnabled(false);
        lrv_daily.setEmptyView(emptyView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view restarts from the first page.
                page_num = 1;
                getGoodsList();
            }
        });
        lrv_daily.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page_num is raised before the request; onError lowers it again if the request
                // fails.
                page_num++;
                getGoodsList();
            }
        });
        mLRecyclerViewAdapter.setOnItemClickListener(this);
    }

    private void getGoodsList() {
        Map<String, ?> readData = spUtils.readData("meiyan");
        String role = (String) readData.get("role");
        String companyId = (String) readData.get("company_id");
        params = new MyHttpParams(getActivity(), "http://admin.api.example:80/app_api/client.do", client_object, client_action);
        params.addBodyParameter("page_num", page_num + "");
        params.addBodyParameter("page_size", page_size);
        params.addBodyParameter("cityId", cityId);
        params.addBodyParameter("city", city);
        // A missing role is sent as an empty string, while companyId is left out completely when
        // it is empty.
        params.addBodyParameter("roleCode", role == null ? "" : role);
        if (!StringUtils.isEmpty(companyId)) {
            params.addBodyParameter("companyId", companyId);
        }
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Purchase purchase = new Gson().fromJson(result, Purchase.class);
                if (purchase.getRes_code() == 1) {
                    List<Purchase.PurchaseListEntity> data = purchase.getPurchaseList();
                    // Page 1 replaces the data even when it is null; later pages append only
                    // non-null data.
                    if (page_num == 1) {
                        proListAdapter.setDataList(data);
                    } else if (data != null) {
                        proListAdapter.addAll(data);
                    }
                    // A short page ends paging: with page_size 16, a page of 10 items sets noMore
                    // so load-more stops firing.
                    if (data == null || data.size() < Integer.parseInt(page_size)) {
                        lrv_daily.setNoMore(true);
                    }
                    lrv_daily.refreshComplete(Integer.parseInt(page_size));
                } else if (purchase.getRes_code() != 0) {
                    NetUtils.reLoading(getActivity(), spUtils);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(ex.getMessage());
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again; page 1 is never lowered.
                if (page_num > 1) {
                    page_num--;
                }
                // Called on failure too so the list leaves its loading state.
                lrv_daily.refreshComplete(Integer.parseInt(page_size));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), NewGoodsDetailActivity.class);
        // position indexes straight into the adapter's data list, which matches because header and
        // footer handling happens inside LRecyclerViewAdapter.
        intent.putExtra("goodsId", proListAdapter.getDataList().get(position).getGoodsId());
        // The detail screen reads "daily" to know the item was opened from this list.
        intent.putExtra("from", "daily");
        startActivity(intent);
    }

    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        // "reload_suc" and "load" both reload from page 1; "user_clean" passes to
        // AppManager.userClean.
        if ("reload_suc".equals(msg.getMsg()) || "load".equals(msg.getMsg())) {
            page_num = 1;
            getGoodsList();
        } else if ("user_clean".equals(msg.getMsg())) {
            AppManager.getAppManager().userClean(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
