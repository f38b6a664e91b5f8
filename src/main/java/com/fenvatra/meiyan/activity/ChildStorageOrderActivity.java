/*
 * Shows the sub-orders of one stock order whose id, number and time arrive as intent extras.
 * initData fetches the sub-orders by id and keeps the raw JSON response in result for the edit
 * screen. setData gives each entry a one-item goods preview, decides once whether to add the "edit
 * order" header button, and builds a fresh adapter that is itself registered with EventBus. The
 * activity handles reload and session events, reacts to expand/collapse callbacks from the
 * adapter, and finishes when the edit screen returns with result code EDIT_STORAGE_ORDER.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.StorageChildOrderAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.StorageChildOrder;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 分订单
 */
public class ChildStorageOrderActivity extends BaseActivity implements StorageChildOrderAdapter.onDataChangedListener {

    private String client_object = "stock",
            client_action = "get_third_order_list";
    private LoadDialog dialog;
    private MyHttpParams params;
    private List<StorageChildOrder.StorageChildOrderEntity> mList;
    private SPUtils spUtils;
    private ListView lv_childOrder;
    private TextView tv_orderNum, tv_orderTime;
    private String storageOrderId;
    private String storageOrderNo;
    private String storageOrderTime;
    private StorageChildOrderAdapter mAdapter;
    /**
     * Raw JSON of the latest response, overwritten before parsing, and forwarded unchanged to the
     * edit screen as the "result" extra.
     */
    private String result;
    /**
     * Set to true only by event-driven reloads and never reset, so after the first such reload the
     * loading dialog is no longer shown.
     */
    private boolean isRefresh;
    /**
     * Used both as the request code for the edit screen and as the result code checked in
     * onActivityResult.
     */
    public static int EDIT_STORAGE_ORDER = 2;
    /**
     * Cleared once the header button is added, so later reloads do not add a second button.
     */
    private boolean addRight = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_storage_order);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setTitle("分订单");
        spUtils = SPUtils.getInstance(this);
        storageOrderId = getIntent().getStringExtra("orderId");
        storageOrderNo = getIntent().getStringExtra("orderNo");
        storageOrderTime = getIntent().getStringExtra("orderTime");
        initView();
        initData();
    }

    private void initView() {
        lv_childOrder = (ListView) findViewById(R.id.lv_act_child_storage_order);
        tv_orderNum = (TextView) findViewById(R.id.tv_act_storage_order_num);
        tv_orderTime = (TextView) findViewById(R.id.tv_act_storage_order_time);
        tv_orderNum.setText("订单编号：" + storageOrderNo);
        // Only the part before the first space is displayed; a time with no space is shown whole.
        // The "orderTime" extra must be present for this split.
        String[] split = storageOrderTime.split(" ");
        tv_orderTime.setText(split[0]);
    }

    private void setRight() {
        TextView tv_editRight = new TextView(this);
        tv_editRight.setText("编辑订单");
        tv_editRight.setTextColor(Color.WHITE);
        tv_editRight.setTextSize(15);
        setRight(tv_editRight);
        tv_editRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity();
            }
        });
        addRight = false;
    }

    private void jumpActivity() {
        Intent intent = new Intent(ChildStorageOrderActivity.this, EditStorageOrderGoodsActivity.class);
        intent.putExtra("srcOrderId", storageOrderId);
        intent.putExtra("result", result);
        startActivityForResult(intent, EDIT_STORAGE_ORDER);
    }

    /**
     * 请求进货订单列表
     */
    private void initData() {
        if (dialog == null) {
            dialog = new LoadDialog(this, false, "正在加载中...");
        }
        // The dialog appears only on loads that are not event-driven refreshes.
        if (!isRefresh) {dialog.show();}

        params = new MyHttpParams(this, "http://admin.shop.example:80/app_shop/client.do",
                client_object, client_action);
        params.addBodyParameter("id", storageOrderId);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ChildStorageOrderActivity.this.result = result;
                LogUtil.e(result);
                StorageChildOrder storageChildOrder = new Gson().fromJson(result, StorageChildOrder.class);
                int res_code = storageChildOrder.getRes_code();
                // Code 1 rebuilds the list and 0 shows a short failure toast. Any other code goes
                // to NetUtils.reLoading, whose outcome returns here as "reload_suc" or
                // "reload_fail".
                if (1 == res_code) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    mList = storageChildOrder.getList();
                    setData(mList);
                } else if (res_code == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(ChildStorageOrderActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                } else {
                    NetUtils.reLoading(ChildStorageOrderActivity.this, spUtils);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(ChildStorageOrderActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void setData(List<StorageChildOrder.StorageChildOrderEntity> mLists) {
        // Each entry gets a singleGoodsList holding only the first item of its goodsList, so every
        // entry needs at least one goods item. The loop reads through both mLists and mList, which
        // are the same list when called from initData.
        for (int i = 0; i < mLists.size(); i++) {
            List<StorageChildOrder.Goods> mDatas = new ArrayList<>();
            StorageChildOrder.Goods goods = mList.get(i).getGoodsList().get(0);
            mDatas.add(goods);
            mList.get(i).setSingleGoodsList(mDatas);
            int orderStatus = mLists.get(i).getOrderStatus();
        }
        // getStatus scans mList, which was just assigned in initData, so the check reflects the
        // current response.
        if (getStatus()&&addRight){
            setRight();
        }
        if (mAdapter != null) {
            // The previous adapter is unregistered before it is replaced, so only the adapter
            // currently on screen receives bus events.
            EventBus.getDefault().unregister(mAdapter);
        }
        mAdapter = new StorageChildOrderAdapter(ChildStorageOrderActivity.this, mLists);
        // The adapter retries a receipt or cancel after a new login (its @Subscribe method).
        EventBus.getDefault().register(mAdapter);
        mAdapter.setOnDataChangedListener(ChildStorageOrderActivity.this);
        lv_childOrder.setAdapter(mAdapter);
    }

    /**
     * 子订单状态都不是4或2时返回true，此时显示编辑订单
     */
    private boolean getStatus() {
        // An empty list keeps true, so the edit button is added even when no sub-orders come back.
        boolean status = true;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getOrderStatus() == 4 || mList.get(i).getOrderStatus() == 2){
                status = false;
                break;
            }
        }
        return status;
    }

    @Subscribe
    public void updateList(EventMsg eventMsg) {
        // Both messages reload silently. "reload_fail" only dismisses the dialog, "user_clean"
        // hands the activity to AppManager.userClean, and other messages are ignored.
        if ("updateStoChildOrder".equals(eventMsg.getMsg())) {
            isRefresh = true;
            initData();
        } else if ("reload_suc".equals(eventMsg.getMsg())) {
            isRefresh = true;
            initData();
        } else if ("reload_fail".equals(eventMsg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(eventMsg.getMsg())) {
            AppManager.getAppManager().userClean(ChildStorageOrderActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The adapter was registered separately in setData, so it must be unregistered here as
        // well as the activity.
        if (mAdapter != null) {
            EventBus.getDefault().unregister(mAdapter);
        }
    }

    @Override
    public void onChanged(int position, boolean isArrowUp) {
        if (isArrowUp) {
            mList.get(position).setArrowUp(true);
        } else {
            mList.get(position).setArrowUp(false);
        }
        mAdapter.changeDatas(mList);
        lv_childOrder.smoothScrollToPositionFromTop(position, position);
    }


    String pageName = this.getClass().getSimpleName() + "_" + "子订单";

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is compared, not the request code, so the edit screen closes this
        // activity by returning EDIT_STORAGE_ORDER (2).
        if (resultCode == EDIT_STORAGE_ORDER) {
            AppManager.getAppManager().finishActivity(this);
        }
    }
}
