/*
 * Shows one list of stock orders, filtered by the status string in the launching intent ("1"
 * awaiting payment, "5" awaiting receipt, "6" completed), and titles the screen to match.
 * getOrderList reads the session values from the "meiyan" preferences, sends them in an xUtils
 * GET, parses the JSON with Gson and passes the order list to setData. setData builds the recycler
 * adapter on the first non-empty result and afterwards only swaps its data. EventBus messages
 * trigger reloads or a session clean-up. The mList field is written by the network callback and
 * read by the item-click handler, so clicks index the most recently loaded list.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.OrderAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Order;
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
 * 已完成订单，待收货订单，未支付订单都是用这个activity
 */
public class ChildOrderActivity extends BaseActivity implements OnItemClickListener {
    private LoadDialog dialog;
    private SPUtils spUtils;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LRecyclerView myLRecyclerView;
    private LinearLayout ll_empty;
    private OrderAdapter mAdapter;
    private String cid;
    /**
     * Last list received from the server; onItemClick resolves a tapped position against it.
     */
    private List<Order.OrderListEntity> mList;
    private MyHttpParams params;
    private String token;
    private String client_object = "stock",
            client_action = "get_stock_order_list";
    private String shopId;
    private String roleCode;
    private String companyId;

    /**
     * A message with what == 1 re-runs getOrderList, and any other message is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != msg && 1 == msg.what) {
                getOrderList();
            }
        }
    };
    private String orderStatus;
    private String orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_order);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        if (null != intent) {
            orderStatus = intent.getStringExtra("orderStatus");
        }
        //1 待支付， 5待收货， 6已完成
        switch (orderStatus) {
            case "1":
                setTitle("待支付订单");
                break;
            case "5":
                setTitle("待收货订单");
                break;
            case "6":
                setTitle("已完成订单");
                break;
        }
        myLRecyclerView = (LRecyclerView) findViewById(R.id.lrv_act_child_order);
        // Pull-to-refresh is off, so the list reloads only when getOrderList is called again, from
        // updateList or mHandler.
        myLRecyclerView.setPullRefreshEnabled(false);
        ll_empty = (LinearLayout) findViewById(R.id.ll_act_child_order_empty);
        spUtils = SPUtils.getInstance(this);
        getOrderList();
    }

    /**
     * 获取订单列表
     */
    private void getOrderList() {
        // The session values are read again on every request, so a reload after "reload_suc" sends
        // whatever token is stored at that moment.
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        shopId = (String) readData.get("shop_id");
        roleCode = (String) readData.get("role");
        companyId = (String) readData.get("company_id");
        params = new MyHttpParams(this, "http://admin.shop.example:80/app_shop/client.do",
                client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("shopId", shopId);
        params.addBodyParameter("roleCode", roleCode);
        params.addBodyParameter("companyId", companyId);
        // The status filter is sent only when present; without it the request carries just the
        // session fields.
        if (!TextUtils.isEmpty(orderStatus)) {
            params.addBodyParameter("orderStatus", orderStatus);
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Order order = new Gson().fromJson(result, Order.class);
                int res_code = order.getRes_code();
                // Code 1 shows the list and 0 shows the server's message. Any other code goes to
                // NetUtils.reLoading, and in that branch neither the dialog nor setIsLoadSuc is
                // touched.
                if (1 == res_code) {
                    mList = order.getOrderList();
                    setData(mList);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    setIsLoadSuc(true);
                } else if (res_code == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    setIsLoadSuc(true);
                    WindowUtils.showMsg(ChildOrderActivity.this, order.getRes_msg());
                } else {
                    // updateList handles the follow-up: "reload_suc" re-fetches the list and
                    // "reload_fail" only dismisses the dialog.
                    NetUtils.reLoading(ChildOrderActivity.this, spUtils);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                setIsLoadSuc(true);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                setIsLoadSuc(true);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Subscribe
    public void updateList(EventMsg eventMsg) {
        if ("updatePurOrder".equals(eventMsg.getMsg()) ||
                "reOrder".equals(eventMsg.getMsg()) ||
                "reload_suc".equals(eventMsg.getMsg())) {
            getOrderList();
        } else if ("reload_fail".equals(eventMsg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(eventMsg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(ChildOrderActivity.this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus stops holding and delivering to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The same name goes to onPageStart in onResume and onPageEnd in onPause, so the analytics
     * page start and end stay matched.
     */
    String pageName = this.getClass().getSimpleName() + "_" + "未支付、待收货和已完成订单";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * A null or empty list only calls WindowUtils.setEmptyView. The adapter, divider and click
     * listener are created once, on the first non-empty list, so later reloads only replace the
     * data and never stack decorations or listeners.
     */
    private void setData(List<Order.OrderListEntity> mList) {
        if (null == mList || mList.size() == 0) {
            WindowUtils.setEmptyView(ChildOrderActivity.this, myLRecyclerView);
        } else {
            if (null == mAdapter) {
                mAdapter = new OrderAdapter(this, true);
                mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
                initLRecyclerView(myLRecyclerView, mLRecyclerViewAdapter);
                DividerDecoration divider = new DividerDecoration.Builder(this)
                        .setHeight(R.dimen.wide_line_hight)
                        .setColorResource(R.color.transparent).build();
                myLRecyclerView.setHasFixedSize(true);
                myLRecyclerView.addItemDecoration(divider);
                mLRecyclerViewAdapter.setOnItemClickListener(this);
                mLRecyclerViewAdapter.removeFooterView();
            }
            mAdapter.setDataList(mList);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is used directly as an index into mList, the same list last handed to the
        // adapter. For example, order type "10" opens PurOrderDetailActivity and "3" opens
        // StoOrderDetailActivity.
        String orderType = mList.get(position).getOrderType();
        Intent intent = null;
        if ("0".equals(orderType) || "10".equals(orderType)) {
            intent = new Intent(new Intent(this, PurOrderDetailActivity.class));
        } else {
            intent = new Intent(new Intent(this, StoOrderDetailActivity.class));
        }
        intent.putExtra("orderId", mList.get(position).getOrderId());
        startActivity(intent);
    }
}
