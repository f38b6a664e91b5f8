/*
 * Shows stock details for one goods item received as a Parcelable "goods" extra. The item's name,
 * image and counts fill a list header. Per-shop stock rows come from a server request signed with
 * the session values stored in the "meiyan" preferences. If the server asks for re-authentication,
 * it starts NetUtils.reLoading and waits for a result on the EventBus: "reload_suc" repeats the
 * request, while "reload_fail" or "user_clean" end the wait. The pick button opens
 * StoragePickActivity with this single item, unless the stored role is "5".
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.StorageDetailAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Storage;
import com.fenvatra.meiyan.model.StorageDetail;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class StorageDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rebuilt on every initData call, so a retry after re-authentication sends the latest session
     * values.
     */
    private MyHttpParams params;
    private ListView mListView;
    private StorageDetailAdapter mAdapter;
    private SPUtils spUtils;
    private LoadDialog dialog;
    private Button btn_pick;
    private View headerView;
    private ImageView iv_header;
    private TextView tv_header_name, tv_header_pick, tv_header_save, tv_header_unit;

    /**
     * Session values read from preferences in initData on every load, not only once.
     */
    private String userId;
    private String pwd;
    private String companyId;
    private String bigMark;
    private String shopId;
    private String orderShopSelf;
    private String isMain;

    /**
     * Copied from the incoming goods item. They are shown in the header only after a successful
     * response.
     */
    private String goodsId;
    private String imgUrl;
    private String name;
    private String save;
    private String pick;
    private String unit;

    private ImageOptions options;
    /**
     * The default server action. initData replaces it with a shop-specific one when orderShopSelf
     * is "1".
     */
    private String client_object = "stock";
    private String client_action = "get_stock_list_goods";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_detail);

        // The guard avoids registering twice. The subscription is needed for updateAccount to
        // receive re-authentication results.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setTitle("仓储详情");

        Intent getIntent = getIntent();
        if (getIntent != null) {
            Storage.GoodsListEntity goods = getIntent.getParcelableExtra("goods");
            imgUrl = goods.getGoodsMainPhotoUrl();
            LogUtil.e(imgUrl);
            name = goods.getGoodsName();
            save = goods.getGoodsOutStock();
            pick = goods.getGoodsInStock();
            goodsId = goods.getGoodsId();
            unit = goods.getUnit();

            // The same goods item is kept as a one-element list so the pick button can pass it on
            // as a Parcelable list.
            mList.add(goods);
        }
        options = MyHttpParams.getOptions();

        // initView must run first, because the request callback fills mListView and the header
        // views.
        initView();
        initData();
        btn_pick.setOnClickListener(this);

    }

    private void initData() {
        spUtils = SPUtils.getInstance(this);
        final Map<String, ?> map = spUtils.readData("meiyan");
        userId = (String) map.get("cid");
        pwd = (String) map.get("token");
        companyId = (String) map.get("company_id");
        bigMark = (String) map.get("big_mark");
        shopId = (String) map.get("shop_id");
        isMain = (String) map.get("is_main");
        orderShopSelf = (String) map.get("orderShopSelf");
        isMain = (String) map.get("is_main");
        // initData runs again after a "reload_suc" event, so any dialog still showing is dismissed
        // before a new one is created.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new LoadDialog(this, false, "正在加载...");
        dialog.show();
        // "1" selects the per-shop stock action; any other value uses client_action.
        if (orderShopSelf.equals("1")) {
            params = new MyHttpParams(this, "http://api.shop.example:80/app_service/client.do", client_object,
                    "get_stock_list_goods_shop");
        } else {
            params = new MyHttpParams(this, "http://api.shop.example:80/app_service/client.do", client_object,
                    client_action);
        }
        params.addBodyParameter("cid", userId);
        params.addBodyParameter("token", pwd);
        params.addBodyParameter("companyId", companyId);
        params.addBodyParameter("shopId", shopId);
        params.addBodyParameter("goodsId", goodsId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                StorageDetail detail = new Gson().fromJson(result, StorageDetail.class);
                // 1 means success and 0 means a server message to show. Any other code starts
                // re-authentication and leaves the dialog open. updateAccount then either retries
                // or closes the dialog.
                int res_code = detail.getRes_code();
                if (res_code == 1) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    List<StorageDetail.GoodsShopListEntity> goodsShopList = detail.getGoodsShopList();
                    setHeaderData();
                    // A new adapter is built on each successful load, replacing the rows from any
                    // earlier load.
                    mAdapter = new StorageDetailAdapter(StorageDetailActivity.this, goodsShopList);
                    mListView.setAdapter(mAdapter);
                } else if (res_code == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(StorageDetailActivity.this, detail.getRes_msg(), Toast.LENGTH_SHORT).show();
                } else {
                    NetUtils.reLoading(StorageDetailActivity.this, spUtils);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the page is marked loaded whatever
                // the outcome.
                setIsLoadSuc(true);
            }
        });
    }

    private void setHeaderData() {
        setImage(iv_header, imgUrl, options);
        CommonUtils.setTextForTV(tv_header_name, name);
        // The "save" text is the goods item's out-stock value with the unit appended, shown after
        // a fixed label.
        CommonUtils.setTextForTV(tv_header_save, "未入库" + save + unit);
        CommonUtils.setTextForTV(tv_header_pick, pick);
        CommonUtils.setTextForTV(tv_header_unit, unit);
    }

    private List<Storage.GoodsListEntity> mList = new ArrayList<>();


    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_act_storage_detail);
        btn_pick = (Button) findViewById(R.id.btn_act_sto_detail_pick);

        // Inflated with no parent, and added as a header before any adapter is set. Older Android
        // versions allow addHeaderView only before setAdapter.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_storage_detail, null);
        mListView.addHeaderView(headerView);
        iv_header = (ImageView) headerView.findViewById(R.id.iv_sto_detail_header);
        tv_header_name = (TextView) headerView.findViewById(R.id.tv_sto_detail_header_name);
        tv_header_pick = (TextView) headerView.findViewById(R.id.tv_sto_detail_header_pick);
        tv_header_save = (TextView) headerView.findViewById(R.id.tv_sto_detail_header_save);
        tv_header_unit = (TextView) headerView.findViewById(R.id.tv_sto_detail_header_unit);
    }

    @Override
    public void onClick(View v) {
        // Quick repeated taps are ignored, so several pick screens are not opened at once.
        if (WindowUtils.isFastClick()) {
            return;
        }
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_act_sto_detail_pick:
                //权限5只可查看,不能出库
                Map<String, ?> spUtilsDatas = spUtils.readData("meiyan");
                // The role is read from preferences on every tap, so a role change after login
                // takes effect at once. Role "5" can only view stock; it gets a message instead of
                // the pick screen.
                String role = (String) spUtilsDatas.get("role");
                if ("5".equals(role)) {
                    WindowUtils.showMsg(this, getResources().getString(R.string.role_5_permission));
                } else {
                    Intent intent = new Intent(this, StoragePickActivity.class);
                    // The cast holds because mList is created as an ArrayList of Parcelable goods
                    // items.
                    intent.putParcelableArrayListExtra("storageList", (ArrayList<? extends Parcelable>) mList);
                    intent.putExtra("from", "from_storage");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Receives the outcome of the re-authentication started in onSuccess. On "reload_suc" the
     * whole request is sent again with fresh session values. On "reload_fail" the dialog is only
     * closed, and on "user_clean" the dialog is closed and the user is handed to
     * AppManager.userClean.
     */
    @Subscribe
    public void updateAccount(EventMsg msg) {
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
        // Matches the register call in onCreate, so events stop reaching this finished activity.
        EventBus.getDefault().unregister(this);
    }

    String pageName = "StorageDetailActivity_仓储详情";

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
