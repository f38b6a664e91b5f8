/*
 * Loads the signed-in shop's purchase orders from the server and shows them in a pull-to-refresh
 * list; tapping a row opens the order detail screen. Every getOrderList call rereads the ids and
 * token from the "meiyan" preferences and builds a new request. View creation, pull-to-refresh and
 * several EventBus messages all start getOrderList. Its callback passes the parsed list to
 * setData, which creates the adapter, divider, header and refresh listener only the first time
 * there is data. The fragment stays registered on EventBus from onCreate until onDestroy.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.PurOrderDetailActivity;
import com.fenvatra.meiyan.adapter.OrderAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Order;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 *采购订单页面
 */

public class PurchaseOrderFragment extends BaseFragment  implements OnItemClickListener {

    /**
     * cid, token, shopId, roleCode and companyId are refilled from preferences by every
     * getOrderList call, so they always hold the values sent with the last request.
     */
    private String cid;
    private String shopId;
    /**
     * Shown only for loads that are not refreshes, and dismissed on success, on result code 0, on
     * error, on cancel and in onPause.
     */
    private LoadDialog dialog;
    private String token;
    /**
     * The latest server list; onItemClick indexes into it, and setData hands this same list to the
     * adapter, so positions line up.
     */
    private List<Order.OrderListEntity> mList;
    private View view;
    private String roleCode;
    private String client_object = "stock";
    private String client_action = "get_stock_order_list";
    private MyHttpParams params;

    private LRecyclerView myLRecyclerView;
    private OrderAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private View emptyView;
    /**
     * Set to true by the pull-to-refresh listener and never reset, so after the first pull every
     * later load, including event-triggered ones, runs without the dialog.
     */
    private boolean isRefresh = false;
    private SPUtils spUtils;
    /**
     * Optional status filter taken from the fragment arguments; it is sent only when it is
     * non-empty.
     */
    private String orderStatus;
    private String orderType;
    private String companyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard prevents a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments orderStatus stays null, and the request then carries no status
            // filter.
            orderStatus = bundle.getString("orderStatus");
        }
        myLRecyclerView = (LRecyclerView) view.findViewById(R.id.lrv_act_my_order);
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
        spUtils = SPUtils.getInstance(getActivity());
        // The first load starts before the list has an adapter; setData attaches one when
        // non-empty data arrives.
        getOrderList();
        return view;
    }

    String pageName = "PurchaseOrderFragment_采购订单";


    private void getOrderList() {
        if (!isRefresh) {
            // A new dialog is created only when none is showing, so overlapping calls share one
            // visible dialog.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new LoadDialog(getActivity(), false, "正在加载...");
                dialog.show();
            }
        }
        // Preferences are read again on each call, so login data changed after a re-login is
        // picked up on the next load.
        Map<String, ?> sp = spUtils.readData("meiyan");
        cid = (String) sp.get("cid");
        token = (String) sp.get("token");
        shopId = (String) sp.get("shop_id");
        roleCode = (String) sp.get("role");
        companyId = (String) sp.get("company_id");
        // A new params object is built per call, so body parameters from earlier requests never
        // pile up.
        params = new MyHttpParams(getActivity(), "http://admin.shop-service.example:80/app/client.do", client_object,
                client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("shopId", shopId);
        params.addBodyParameter("roleCode", roleCode);
        params.addBodyParameter("orderType", "0");
        params.addBodyParameter("companyId", companyId);

        // Requests with an empty status go out with no orderStatus parameter at all.
        if (!TextUtils.isEmpty(orderStatus)) {
            params.addBodyParameter("orderStatus", orderStatus);
        }
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                Log.e("PurchaseOrderFragment", s);
                // res_code picks the branch: 1 shows the list, 0 shows the server's message, and
                // any other value hands over to NetUtils.reLoading.
                Order order = new Gson().fromJson(s, Order.class);
                int res_code = order.getRes_code();
                if (1 == res_code) {
                    // Posted after every successful load; this fragment does not react to
                    // "updateStoOrder" itself.
                    EventBus.getDefault().post(new EventMsg("updateStoOrder"));
                    mList = order.getOrderList();
                    setData(mList);
                    // The item count is passed to the list, for example 12 for twelve orders, or 0
                    // when the server sent no list.
                    myLRecyclerView.refreshComplete(mList == null ? 0 : mList.size());
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else if (res_code == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    myLRecyclerView.refreshComplete(0);
                    WindowUtils.showMsg(getActivity(), order.getRes_msg());
                } else {
                    // This branch leaves the dialog and refresh state as they are; a later
                    // "reload_suc" event calls getOrderList again.
                    NetUtils.reLoading(getActivity(), spUtils);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The refresh is completed with 0 so the pull-to-refresh header stops after a
                // failed request.
                myLRecyclerView.refreshComplete(0);
                WindowUtils.showMsg(getActivity(), "加载失败");
            }

            @Override
            public void onCancelled(CancelledException e) {
                // Cancelling only closes the dialog; refreshComplete is not called on this path.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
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

    @Subscribe
    public void updateList(EventMsg msg){
        // "updatePurOrder", "reOrder" and "reload_suc" all reload the list, "reload_fail" is
        // ignored, and "user_clean" is passed to AppManager with this activity.
        if ("updatePurOrder".equals(msg.getMsg())) {
            getOrderList();
        } else if ("reOrder".equals(msg.getMsg())) {
            getOrderList();
        } else if ("reload_suc".equals(msg.getMsg())) {
            getOrderList();
        } else if ("reload_fail".equals(msg.getMsg())) {
        } else if ("user_clean".equals(msg.getMsg())) {
            AppManager.getAppManager().userClean(getActivity());
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate; after it, no events reach this fragment.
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
        // Closes any loading dialog so it does not stay on screen after the fragment leaves the
        // foreground.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Null or empty data clears an existing adapter and shows the empty view, then returns before
     * any setup. Because of this, the refresh listener is installed only after the first non-empty
     * response.
     */
    private void setData(List<Order.OrderListEntity> mList) {
        if (mList != null && mList.size() != 0) {

        } else {
            if (mAdapter != null) {
                mAdapter.setDataList(new ArrayList<Order.OrderListEntity>());
            }
            WindowUtils.setEmptyView(getActivity(), myLRecyclerView);
            return;
        }
        // One-time wiring; later calls only swap the adapter's data.
        if (mAdapter == null) {
            mAdapter = new OrderAdapter(getActivity(), true);
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
            initLRecyclerView(myLRecyclerView, mLRecyclerViewAdapter);
            DividerDecoration divider2 = new DividerDecoration.Builder(getActivity())
                    .setHeight(R.dimen.wide_line_hight)
                    .setColorResource(R.color.transparent)
                    .build();
            myLRecyclerView.setHasFixedSize(true);
            myLRecyclerView.addItemDecoration(divider2);
            mLRecyclerViewAdapter.setOnItemClickListener(this);
            // The 5 dp blank header adds a gap above the first order.
            LinearLayout headerView = new LinearLayout(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenSizeUtil.Dp2Px(getActivity(), 5.0F));
            headerView.setLayoutParams(layoutParams);
            mLRecyclerViewAdapter.addHeaderView(headerView);
            myLRecyclerView.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefresh = true;
                    getOrderList();
                }
            });
            mLRecyclerViewAdapter.removeFooterView();
        }
        mAdapter.setDataList(mList);
    }


    @Override
    public void onItemClick(View view, int position) {
        // The detail screen receives only the orderId of the tapped order.
        Intent intent = new Intent(new Intent(getActivity(), PurOrderDetailActivity.class));
        intent.putExtra("orderId", mList.get(position).getOrderId());
        startActivity(intent);
    }
}
