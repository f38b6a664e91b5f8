/*
 * Shows the company's or shop's stock list in a pull-to-refresh list. The list is fetched over
 * HTTP with session values read from shared preferences under the key "meiyan". initData chooses
 * between the no-network, empty and fetch paths. getStorageList builds and sends the request, and
 * its success callback hands the parsed goods list to setData, which builds the adapter once and
 * afterwards only swaps the data. EventBus messages from elsewhere re-run initData or
 * getStorageList, so the fragment stays registered from onCreate until onDestroy. The last fetched
 * list is kept in mList, which both the pick button and item clicks read.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.SearchStoActivity;
import com.fenvatra.meiyan.activity.StorageDetailActivity;
import com.fenvatra.meiyan.activity.StoragePickActivity;
import com.fenvatra.meiyan.adapter.LStorageAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Storage;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 首页仓储下模块界面
 */

public class StorageFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener {

    private LRecyclerView myLRecyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private RelativeLayout rl_search;
    private Button btn_pick;
    private View view;
    private LStorageAdapter mAdapter;
    private SPUtils spUtils;
    /**
     * Last goods list given to setData; item clicks index it by position and the pick button
     * forwards it, so it is replaced together with the adapter data.
     */
    private List<Storage.GoodsListEntity> mList;
    private RelativeLayout rl_bottom;
    private LinearLayout ll_load;
    private LinearLayout rl_succ;
    private LinearLayout ll_fail;
    private TextView tv_reload;
    private LinearLayout ll_search;
    private TextView tv_load;

    private MyHttpParams params;
    /**
     * Default request object and action. The action is swapped for the shop variant only when the
     * shop-self flag is "1" and the VIP flag is not "1".
     */
    private String client_object = "stock";
    private String client_action = "get_stock_list_company";

    /**
     * Session values reread from preferences on every getStorageList call; a missing key leaves
     * the field null.
     */
    private String cid = "";
    private String token = "";
    private String companyId = "";
    private String role = "";
    private String shopId = "";
    private String orderShopSelf;
    private String vipMark;
    private LoadDialog dialog;
    /**
     * Controls whether getStorageList shows the blocking loading dialog. Pull-to-refresh and the
     * tab refresh event set it to false, and this class never sets it back to true, so every later
     * fetch stays silent.
     */
    private boolean showDialog = true;

    /**
     * Inflated in initView without a parent, then attached to the list as its empty view the first
     * time setData runs.
     */
    private View emptyView;

    /**
     * Page name used by the analytics start and end calls in onResume and onPause.
     */
    String pageName = "StorageFragment_仓储";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids registering twice, since EventBus rejects a subscriber that is already
        // registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_storage, container, false);
        // Preferences and view lookups must be ready before initData, which reads both; listeners
        // are attached last.
        spUtils = SPUtils.getInstance(getActivity());
        initView();
        initData();
        initEvent();
        return view;
    }

    private void initEvent() {
        btn_pick.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        tv_reload.setOnClickListener(this);
        tv_load.setOnClickListener(this);
        myLRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turns the dialog off for this and all later fetches, then runs the same decision
                // path as the first load.
                showDialog = false;
                initData();
            }
        });
    }

    /**
     * Three outcomes: without a network only the failure panel is shown; with a missing or false
     * isLoad flag the empty state is shown; otherwise a fetch starts.
     */
    private void initData() {
        if (!NetUtils.isNetworkConnected(getActivity())) {
            setViewVisibility("noNetWork");
            ll_fail.setVisibility(View.VISIBLE);
        } else {
            ll_fail.setVisibility(View.GONE);
            // Read as a Boolean object, so an absent key yields null, which is treated like false.
            Boolean isLoad = (Boolean) spUtils.readData("meiyan").get("isLoad");
            if (isLoad != null && isLoad) {
                getStorageList();
            } else {
                setViewVisibility("empty");
            }
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    /**
     * 获取仓储列表
     */
    private void getStorageList() {
        if (showDialog) {
            // Created once on first use and reused by later fetches.
            if (dialog == null) {
                dialog = new LoadDialog(getActivity(), false, "正在加载...");
            }
            dialog.show();
        }
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        companyId = (String) readData.get("company_id");
        role = (String) readData.get("role");
        shopId = (String) readData.get("shop_id");
        orderShopSelf = (String) readData.get("orderShopSelf");
        vipMark = (String) readData.get("is_vip");

        // Without the shop-self flag no request is built: reLoading is called instead and the
        // dialog is closed. The "reload_suc" branch in getLoadState checks this same field, so it
        // retries only after a call that found the flag.
        if (StringUtils.isEmpty(orderShopSelf)) {
            NetUtils.reLoading(getActivity(), spUtils);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            return;
        }
        // Example: is_vip "1" selects the company action whatever orderShopSelf is; is_vip "0" or
        // absent with orderShopSelf "1" selects get_stock_list_shop; orderShopSelf other than "1"
        // selects the company action.
        if (vipMark != null) {
            if (vipMark.equals("1")) {
                params = new MyHttpParams(getActivity(), "http://admin.host.example:80/app/client.do", client_object, client_action);
            } else if (orderShopSelf.equals("1")) {
                params = new MyHttpParams(getActivity(), "http://admin.host.example:80/app/client.do", client_object, "get_stock_list_shop");
            } else {
                params = new MyHttpParams(getActivity(), "http://admin.host.example:80/app/client.do", client_object, client_action);
            }
        } else {
            if (orderShopSelf.equals("1")) {
                params = new MyHttpParams(getActivity(), "http://admin.host.example:80/app/client.do", client_object, "get_stock_list_shop");
            } else {
                params = new MyHttpParams(getActivity(), "http://admin.host.example:80/app/client.do", client_object, client_action);
            }
        }

        // Both actions receive the same five body parameters taken from the session fields above.
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("companyId", companyId);
        params.addBodyParameter("shopId", shopId);
        params.addBodyParameter("roleCode", role);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Storage storage = new Gson().fromJson(result, Storage.class);
                int res_code = storage.getRes_code();
                // res_code 1 delivers the list to setData; 0 ends the refresh with no items and
                // keeps the current list; any other code calls reLoading.
                if (res_code == 1) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    List<Storage.GoodsListEntity> goodsList = storage.getGoodsList();
                    setData(goodsList);
                } else if (res_code != 0) {
                    NetUtils.reLoading(getActivity(), spUtils);
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    myLRecyclerView.refreshComplete(0);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellation only close the dialog; the list and its visible state
                // are left as they were.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onFinished() {

            }
        });


    }

    private void setData(List<Storage.GoodsListEntity> goodsList) {
        mList = goodsList;
        // Both branches pass the list size, so an empty list reports 0 items to the refresh
        // header.
        if (goodsList.size() != 0) {
            myLRecyclerView.refreshComplete(goodsList.size());
        } else {
            myLRecyclerView.refreshComplete(0);
        }
        // Only the first call builds the adapter, divider, empty view and item listener and
        // removes the footer. Later calls skip this block, so decorations and listeners are not
        // added twice.
        if (mAdapter == null) {
            mAdapter = new LStorageAdapter(getActivity(), true);
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
            initLRecyclerView(myLRecyclerView, mLRecyclerViewAdapter);
            DividerDecoration divider = 
                new DividerDecoration.Builder(getActivity()).setHeight(R.dimen.line_hight).setColorResource(R.color.line_color).build();
            myLRecyclerView.setEmptyView(emptyView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the empty view reruns initData with the current dialog setting.
                    initData();
                }
            });
            myLRecyclerView.setHasFixedSize(true);
            myLRecyclerView.addItemDecoration(divider);
            mLRecyclerViewAdapter.setOnItemClickListener(this);
            mLRecyclerViewAdapter.removeFooterView();
        }
        // A non-empty list shows search and bottom bars. An empty one keeps the list area visible
        // so its empty view appears, but hides both bars.
        if (mList != null && mList.size() > 0) {
            setViewVisibility("ok");
            mAdapter.setDataList(mList);
        } else if (mList == null || mList.size() == 0) {
            setViewVisibility("empty");
            mAdapter.setDataList(mList);

        }
    }

    private void initView() {
        myLRecyclerView = (LRecyclerView) view.findViewById(R.id.lrv_frag_storage);
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_frag_storage_search);
        btn_pick = (Button) view.findViewById(R.id.btn_frag_storage_pick);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_frag_storage_search);
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_frag_storage_bottom);
        rl_succ = (LinearLayout) view.findViewById(R.id.rl_frag_storage_succ);
        ll_fail = (LinearLayout) view.findViewById(R.id.ll_frag_storage_fail);
        // Inflated here but shown only once setData attaches it to the list.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
        ll_load = (LinearLayout) view.findViewById(R.id.ll_frag_storage_load);
        tv_reload = (TextView) view.findViewById(R.id.tv_reLoading);
        tv_load = (TextView) view.findViewById(R.id.tv_layout_load_view);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any branch runs.
        if (WindowUtils.isFastClick()) {
            return;
        }
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_frag_storage_pick:
                // The button is disabled only while the role check and intent are handled, and is
                // re-enabled in the same call.
                btn_pick.setEnabled(false);
                Map<String, ?> readData = spUtils.readData("meiyan");
                String role = (String) readData.get("role");
                // Role code "5" gets a permission message instead of the pick screen.
                if ("5".equals(role)) {
                    WindowUtils.showMsg(getActivity(), getResources().getString(R.string.role_5_permission));
                } else {
                    Intent intent = new Intent(getActivity(), StoragePickActivity.class);
                    // Passes the goods currently held in mList, tagged with this screen as the
                    // origin.
                    intent.putParcelableArrayListExtra("storageList", (ArrayList<Storage.GoodsListEntity>) mList);
                    intent.putExtra("from", "from_storage");
                    startActivity(intent);
                }
                btn_pick.setEnabled(true);
                break;
            case R.id.ll_frag_storage_search:
                startActivity(new Intent(getActivity(), SearchStoActivity.class));
                break;
            case R.id.tv_reLoading:
                initData();
                break;

            case R.id.tv_layout_load_view:
                toLoginActivity();
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void getLoadState(EventMsg msg) {
        // Each message is tested independently rather than as an else-if chain, but any given
        // string matches only one branch. "load", "noNetWork", "pick", "exit" and "pay" rerun
        // initData with the current dialog setting.
        if ("load".equals(msg.getMsg()) || "noNetWork".equals(msg.getMsg()))
            initData();
        if ("pick".equals(msg.getMsg())) {
            initData();
        }
        if ("exit".equals(msg.getMsg())) {
            initData();
        }
        if ("pay".equals(msg.getMsg())) {
            initData();
        }
        if ("hometabstoragerefresh".equals(msg.getMsg())) {
            // Tab refresh reruns initData silently and leaves the dialog off for later fetches as
            // well.
            showDialog = false;
            initData();
        }
        if ("reload_fail".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A failed reload closes the dialog and shows a connection timeout toast.
            Toast.makeText(mContext, "连接超时", Toast.LENGTH_SHORT).show();
        }
        if ("user_clean".equals(msg.getMsg())) {
            // The dialog is closed before the activity is handed to AppManager.userClean.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(getActivity());
        }
        // Refetches directly, skipping the network and isLoad checks, but only once the shop-self
        // flag has been read.
        if ("reload_suc".equals(msg.getMsg()) && !StringUtils.isEmpty(orderShopSelf)) {
            getStorageList();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so messages stop reaching this fragment after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the page end call in onPause so time on this page is counted between them.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * Four named states toggle the list, bottom bar, login prompt, content container and search
     * bar; any other string changes nothing. The failure panel is not handled here, because
     * initData sets it separately.
     */
    private void setViewVisibility(String status) {
        if (status.equals("login")) {
            myLRecyclerView.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            ll_load.setVisibility(View.VISIBLE);
            rl_succ.setVisibility(View.GONE);
            rl_search.setVisibility(View.GONE);
        } else if (status.equals("ok")) {
            myLRecyclerView.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.VISIBLE);
            rl_succ.setVisibility(View.VISIBLE);
            ll_load.setVisibility(View.GONE);
            rl_search.setVisibility(View.VISIBLE);
        } else if (status.equals("empty")) {
            myLRecyclerView.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.GONE);
            ll_load.setVisibility(View.GONE);
            rl_search.setVisibility(View.GONE);
            rl_succ.setVisibility(View.VISIBLE);
        } else if (status.equals("noNetWork")) {
            // The no-network state hides all five views, leaving only the failure panel that
            // initData shows.
            myLRecyclerView.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            ll_load.setVisibility(View.GONE);
            rl_succ.setVisibility(View.GONE);
            rl_search.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The position indexes mList directly, so mList has to be the list last given to the
        // adapter.
        Storage.GoodsListEntity goodsListEntity = mList.get(position);
        Intent intent = new Intent(getActivity(), StorageDetailActivity.class);
        intent.putExtra("goods", goodsListEntity);
        intent.putExtra("from", "from_storage");
        startActivity(intent);
    }
}
