/*
 * Lists a company's shops and, when a shop is tapped, either opens StoreDetailActivity or returns
 * the chosen shop. The screen is in selection mode when launched with a "register" extra; it then
 * returns the shop's id and name as the activity result. onCreate picks the mode from the Intent,
 * shows the add-shop bar only for account_type "0", and calls getShopListInfo. getShopListInfo
 * runs again whenever a "Shop" or "reload_suc" event arrives. mList backs both the adapter and
 * onItemClick, and it is replaced on every successful load.
 */
package com.fenvatra.meiyan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.StoreAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.ShopAdd;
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

// 店铺管理

public class StoreManageActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView mListView;
    private Button btn_add;
    private StoreAdapter mAdapter;
    private List<ShopAdd.ShopListEntity> mList;
    private String companyId;
    private MyHttpParams params;
    private String client_object = "shop";
    private String client_action = "get_shopList";
    private LoadDialog dialog;
    /**
     * Never changed here, so only the first page of shops is ever requested.
     */
    private int page_num = 1;
    /**
     * Non-null only in selection mode; it also decides whether companyId comes from the Intent or
     * from preferences.
     */
    private String from;
    private SPUtils spUtils;
    private String cid;
    private String token;
    private RelativeLayout rl_bottom;
    private String accountType;
    String pageName="StoreManagerActivity_店铺管理";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_manage);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // In selection mode companyId comes from the Intent and is kept across reloads. Otherwise
        // getShopListInfo reads company_id from preferences on every load.
        if (getIntent().hasExtra("register")) {
            from = getIntent().getStringExtra("register");
            companyId = getIntent().getStringExtra("companyId");
            setTitle("店铺选择");
        } else {
            setTitle("店铺管理");
        }
        mListView = (ListView) findViewById(R.id.lv_act_store_manage);
        btn_add = (Button) findViewById(R.id.btn_act_store_manage);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_act_store_manager_bottom);
        spUtils = SPUtils.getInstance(this);
        Map<String, ?> info = spUtils.readData("meiyan");
        accountType = (String) info.get("account_type");
        if ("0".equals(accountType)) {
            rl_bottom.setVisibility(View.VISIBLE);
        } else {
            rl_bottom.setVisibility(View.GONE);
        }
        getShopListInfo();
        mListView.setOnItemClickListener(this);
        btn_add.setOnClickListener(this);
    }

    // 获取门店列表
    private void getShopListInfo() {
        // Empties the current list in place before the new one is fetched.
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }
        // A new dialog is created only if none is showing, so back-to-back reloads (for example
        // "Shop" followed by "reload_suc") do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, "正在加载...");
            dialog.show();
        }

        if (from == null) {
            Map<String, ?> info = spUtils.readData("meiyan");
            companyId = (String) info.get("company_id");
        }
        params = new MyHttpParams(this, "http://admin.app.example:80/app/client.do", client_object, client_action);
        params.addBodyParameter("companyId", companyId);
        params.addBodyParameter("page_num", page_num + "");
        LogUtil.e(params.toString());
        // res_code 1 dismisses the dialog and shows the list, or the empty view. 0 only dismisses
        // the dialog. Any other code calls NetUtils.reLoading, and the dialog stays until a reload
        // event arrives.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                ShopAdd shopAdd = new Gson().fromJson(result, ShopAdd.class);
                int res_code = shopAdd.getRes_code();
                if (res_code == 1) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    mList = shopAdd.getShopList();
                    if (mList != null && mList.size() != 0) {
                        // A fresh adapter is built on each load; fromRegister(true) passes the
                        // selection mode on to it.
                        mAdapter = new StoreAdapter(StoreManageActivity.this, mList);
                        if (from != null) mAdapter.fromRegister(true);
                        mListView.setAdapter(mAdapter);
                    } else {
                        // Both a null list and an empty list show the "no data" empty view.
                        WindowUtils.setEmptyView(StoreManageActivity.this, mListView, "暂无数据");
                    }
                } else if (res_code == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {

                    NetUtils.reLoading(StoreManageActivity.this, spUtils);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();

                }
            }

            @Override
            public void onFinished() {
                // Called after success, error or cancel alike.
                setIsLoadSuc(true);

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_act_store_manage) {
            // The list is not reloaded when this screen resumes; only the EventBus events handled
            // below refresh it.
            startActivity(new Intent(this, AddStoreActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mList directly, which holds because the adapter was built from this
        // same list.
        String shopId = mList.get(position).getShopId();
        String shopName = mList.get(position).getShopName();
        if (from != null) {// 用于注册时返回值
            Intent intent = new Intent();
            intent.putExtra("shopId", shopId);
            intent.putExtra("shopName", shopName);
            // setResult must come before finishing, or the caller would not receive shopId and
            // shopName.
            setResult(Activity.RESULT_OK, intent);
            AppManager.getAppManager().finishActivity();
        } else {
            Intent intent = new Intent(this, StoreDetailActivity.class);
            intent.putExtra("shopId", shopId);
            startActivity(intent);
        }
    }

    @Subscribe
    public void getUpdateMsg(EventMsg msg) {
        if (msg != null) {
            // "Shop" is posted by StoreDetailActivity after a delete; "reload_suc" repeats the
            // load after NetUtils.reLoading succeeds.
            if ("Shop".equals(msg.getMsg()) || "reload_suc".equals(msg.getMsg())) {
                getShopListInfo();
            } else if ("reload_fail".equals(msg.getMsg())) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            } else if ("user_clean".equals(msg.getMsg())) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // Any open dialog is closed first, then AppManager's userClean handles this
                // screen.
                AppManager.getAppManager().userClean(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName); //统计页面
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
