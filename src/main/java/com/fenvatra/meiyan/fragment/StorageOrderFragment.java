/*
 * Shows a list of stock orders for the signed-in user, fetched from the app server with
 * credentials read from the "meiyan" preference store. onCreateFragmentView reads the orderStatus
 * and vipMark arguments. Only when vipMark is "1" does it fetch at once and build the title bar;
 * otherwise a fetch starts only when an EventBus message asks for one. getOrderList sends the
 * request, and its callback hands the parsed orders to setData. On the first non-empty result
 * setData builds the adapter, divider, header spacer and pull-to-refresh listener, then it swaps
 * the list. The same mList field backs both the adapter and onItemClick, which opens either a
 * child-order screen or a detail screen.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.ChildStorageOrderActivity;
import com.fenvatra.meiyan.activity.MainActivity;
import com.fenvatra.meiyan.activity.StoOrderDetailActivity;
import com.fenvatra.meiyan.adapter.StorageOrderAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Order;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

//订单查询－－库存

public class StorageOrderFragment extends BaseFragment implements OnItemClickListener{

    private View view;
    private LRecyclerView myLRecyclerView;
    /**
     * Latest order list from the server, replaced on every successful fetch and read by position
     * in onItemClick.
     */
    private List<Order.OrderListEntity> mList;

    private StorageOrderAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    private MyHttpParams params;
    private SPUtils spUtils;

    /**
     * Object and action names passed to MyHttpParams to pick the server operation that returns
     * stock order lists.
     */
    private String client_object = "stock";
    private String client_action = "get_stock_order_list";
    /**
     * Optional filter from the fragment arguments, sent as orderStatus only when it is non-empty.
     */
    private String orderStatus;
    private String shopId;
    private String cid;
    private String token, roleCode, companyId;
    private View emptyView;
    String pageName = "StorageOrderFragment_仓储订单";
    /**
     * Created at most once and only when vipMark is "1", so later fetches never show it again. It
     * is dismissed on success, for role "10", and in onFinished.
     */
    private LoadDialog loadDialog;
    private RelativeLayout rl_title;
    private TextView tv_title;
    private LinearLayout ll_left,ll_right;
    private LinearLayout ll_headLine;
    private String orderType;
    /**
     * Set from the arguments; the value "1" turns on the immediate fetch, the loading dialog and
     * the visible title bar.
     */
    private String vipMark;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, rather than when the view is created, keeps one subscription across
        // view recreation. The isRegistered check avoids a second registration, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_order, container, false);

        // Arguments may be absent; then orderStatus and vipMark stay null and this method fetches
        // nothing.
        Bundle arguments = getArguments();
        if (arguments != null) {
            orderStatus = arguments.getString("orderStatus");
            if (arguments.containsKey("vipMark")) {
                vipMark = arguments.getString("vipMark");
            }
        }

        ll_left = (LinearLayout) view.findViewById(R.id.ll_header_left);
        myLRecyclerView = (LRecyclerView) view.findViewById(R.id.lrv_act_my_order);
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_frag_storage_title);
        tv_title = (TextView) view.findViewById(R.id.tv_frag_storage);
        ll_headLine = (LinearLayout) view.findViewById(R.id.ll_frag_home_head_line);
        ll_right= (LinearLayout) view.findViewById(R.id.ll_header_right);

        spUtils = SPUtils.getInstance(getActivity());

        if (vipMark != null && vipMark.equals("1")) {
            getOrderList();
            rl_title.setVisibility(View.VISIBLE);
            //切换模式
            String appModel = (String) spUtils.readData("meiyan").get("appModel");
            if(!StringUtils.isEmpty(appModel) && appModel.equals("1")){
                setModelRight();
            }else{
                setBackLeft();
            }

            rl_title.setBackgroundColor(Color.rgb(255, 255, 255));
            tv_title.setTextColor(Color.rgb(102, 102, 102));

            ll_headLine.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Inflates a back button into the left header container; each call adds another copy, so it
     * runs once per view creation. Tapping it finishes the host activity.
     */
    public void setBackLeft() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_left_back_black, null);
        ll_left.addView(view);
        RelativeLayout rl_back = (RelativeLayout) view.findViewById(R.id.rl_header_left);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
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

    /** 右侧显示切换到采购模式的按钮*/
    public void setModelRight() {
        TextView tv = new TextView(getActivity());
        tv.setText("采购模式");
        tv.setTextSize(15f);
        tv.setTextColor(Color.rgb(102, 102, 102));
        ll_right.addView(tv);
        // A click stores appModel "0" in the preference store, so the next time this screen's
        // title is built it takes the back-button branch. It then starts MainActivity and calls
        // AppManager's finishActivity.
        ll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> wrightData = new HashMap<String, Object>();
                wrightData.put("appModel", "0");
                spUtils.writeData("meiyan", wrightData);
                Intent intent= new Intent(getActivity(),MainActivity.class);
                startActivity(intent);
                AppManager.getAppManager().finishActivity();
            }
        });
    }

    /**
     * Credentials are read from preferences on every call, so a fetch triggered after a reload
     * event sends whatever token is stored at that moment.
     */
    private void getOrderList() {
        if (vipMark != null && vipMark.equals("1") && loadDialog == null) {
            loadDialog = new LoadDialog(getActivity(), false, "正在加载...");
            loadDialog.show();
        }
        Map<String, ?> readData = spUtils.readData("meiyan");

        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        shopId = (String) readData.get("shop_id");
        roleCode = (String) readData.get("role");
        companyId = (String) readData.get("company_id");
        // Role code "10" never reaches the server: the dialog is closed and the list shows the
        // empty view directly.
        if ("10".equals(roleCode)) {
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            WindowUtils.setEmptyView(getActivity(), myLRecyclerView);
        }else {

            // orderType is always sent as "1"; the other credentials are sent exactly as read from
            // preferences.
            params = new MyHttpParams(getActivity(), "http://admin.appserver.example:80/app/client.do", client_object,
                    client_action);
            params.addBodyParameter("cid", cid);
            params.addBodyParameter("token", token);
            params.addBodyParameter("shopId", shopId);
            params.addBodyParameter("orderType", "1");
            params.addBodyParameter("roleCode", roleCode);
            params.addBodyParameter("companyId", companyId);

            if (!TextUtils.isEmpty(orderStatus)) {
                params.addBodyParameter("orderStatus", orderStatus);
            }

            // xUtils calls one of onSuccess, onError or onCancelled and then onFinished in every
            // case, which is where the dialog is closed on the failure paths.
            x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("StorageOrderFragment", result);
                    Gson gson = new Gson();
                    // The whole response is parsed into Order. res_code 1 is success, 0 carries a
                    // message to show, and any other value is passed to NetUtils.reLoading along
                    // with the preference store.
                    Order order = gson.fromJson(result, Order.class);
                    int res_code = order.getRes_code();
                    if (1 == res_code) {
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }

                        mList = order.getOrderList();
                        // The item count passed here ends the list's refreshing state; for
                        // example, 12 orders gives 12, and a null list counts as 0.
                        myLRecyclerView.refreshComplete(mList == null ? 0 : mList.size());
                        setData(mList);


                    } else if (res_code == 0) {
                        myLRecyclerView.refreshComplete(0);
                        // On code 0 the previous list and adapter are left as they were, and only
                        // the message is shown.
                        WindowUtils.showMsg(getActivity(), order.getRes_msg());

                    } else {
                        NetUtils.reLoading(getActivity(), spUtils);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                    // Errors and cancellation only end the refresh state; the old list stays, and
                    // the dialog is closed in onFinished.
                    myLRecyclerView.refreshComplete(0);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    myLRecyclerView.refreshComplete(0);
                }

                @Override
                public void onFinished() {
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Both updateStoOrder and reload_suc trigger a new fetch with the stored filter. reload_fail
     * does nothing, and user_clean passes the activity to AppManager.userClean.
     */
    @Subscribe
    public void updateList(EventMsg msg) {
        if ("updateStoOrder".equals(msg.getMsg())) {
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
        // Pairs with the registration in onCreate, so events stop arriving once the fragment is
        // destroyed.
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

    /**
     * Null or empty data clears an existing adapter with a new empty list before the empty view is
     * shown, so earlier orders do not stay visible.
     */
    private void setData(List<Order.OrderListEntity> mList) {
        if (mList == null || mList.size() == 0) {
            if (mAdapter != null) {
                mAdapter.setDataList(new ArrayList<Order.OrderListEntity>());
            }
            WindowUtils.setEmptyView(getActivity(), myLRecyclerView);
        } else {
            // The adapter, divider, header and listeners are built only once, on the first
            // non-empty result. Pull-to-refresh is wired only here, so it becomes active only
            // after some orders have loaded.
            if (mAdapter == null) {
                mAdapter = new StorageOrderAdapter(getActivity(), true);
                mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
                initLRecyclerView(myLRecyclerView, mLRecyclerViewAdapter);
                DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                        .setHeight(R.dimen.wide_line_hight)
                        .setColorResource(R.color.transparent)
                        .build();
                myLRecyclerView.setHasFixedSize(true);
                // A 5 dp empty LinearLayout is added as a header to leave space above the first
                // order.
                LinearLayout linearLayout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenSizeUtil.Dp2Px(getActivity(), 5));
                linearLayout.setLayoutParams(params);
                mLRecyclerViewAdapter.addHeaderView(linearLayout);
                myLRecyclerView.addItemDecoration(divider);
                mLRecyclerViewAdapter.setOnItemClickListener(this);
                myLRecyclerView.setOnRefreshListener(new OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getOrderList();
                    }
                });
                // The footer is removed; this list is loaded in one request with no page
                // parameters.
                mLRecyclerViewAdapter.removeFooterView();
            }

            // mList is handed to the adapter as is, so adapter rows and onItemClick positions
            // refer to the same list.
            mAdapter.setDataList(mList);
        }
    }

    //item的点击事件
    @Override
    public void onItemClick(View view, int position) {
        // Orders with a positive third-order count open ChildStorageOrderActivity with the id,
        // number and time. All others open StoOrderDetailActivity with only the order id.
        if (mList.get(position).getThirdOrderCount() > 0) {
            Intent intent = new Intent(new Intent(getActivity(), ChildStorageOrderActivity.class));
            intent.putExtra("orderId", mList.get(position).getOrderId());
            intent.putExtra("orderNo", mList.get(position).getOrderNo());
            intent.putExtra("orderTime", mList.get(position).getOrderTime());
            startActivity(intent);
        } else {
            Intent intent = new Intent(new Intent(getActivity(), StoOrderDetailActivity.class));
            intent.putExtra("orderId", mList.get(position).getOrderId());
            LogUtil.e(mList.get(position) + "");
            startActivity(intent);
        }
    }
}
