/*
 * Lets the user choose one shop address from a server list and returns it when the "确定" title
 * button is pressed. getShopListInfo reads cid, token and company_id from the "meiyan"
 * preferences, requests page 1 and binds the result. The selection is kept both in selectPositon
 * and in the adapter's static selection map, where the click handler leaves exactly one entry
 * true. EventBus messages either rerun the request or close its dialog.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.ShopAddAdapter;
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

public class ShopAddActivity extends BaseActivity{
    private TextView tv_right;
    private ListView mListView;
    private ShopAddAdapter mAdapter;
    private String client_object = "shop";
    private String client_action = "get_shopList";
    private MyHttpParams params;
    private String cid;
    private String token;
    private String companyId;
    private List<ShopAdd.ShopListEntity> mList;
    private SPUtils spUtils;
    private LoadDialog dialog;
    private int page_num = 1;
    private int selectPositon = -1;
    String pageName = "ShopAddActivity_店铺地址";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_add);
        setTitle("店铺地址");
        //注册EventBus事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The confirm button is built in code and passed to the base title bar through setRight,
        // not declared in the layout.
        tv_right = new TextView(this);
        tv_right.setText("确定");
        tv_right.setTextColor(getResources().getColor(R.color.whiteColor));
        setRight(tv_right);
        mListView = (ListView) findViewById(R.id.lv_act_shop_add);
        spUtils = SPUtils.getInstance(this);
        getShopListInfo();
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectPositon stays -1 until a row is tapped, so confirming before that only
                // shows a toast. After a tap, the chosen entity goes back under "shop" with
                // RESULT_OK, and AppManager finishes this activity.
                if(selectPositon >= 0){
                    ShopAdd.ShopListEntity shopListEntity = mList.get(selectPositon);
                    Intent intent = new Intent();
                    intent.putExtra("shop",shopListEntity);
                    setResult(RESULT_OK, intent);
                    AppManager.getAppManager().finishActivity(ShopAddActivity.this);
                }else{
                    Toast.makeText(ShopAddActivity.this,"请选择店铺", Toast.LENGTH_SHORT).show();
                }
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection map is static and keyed by row index, so every row is reset before
                // the tapped one is set. For example, with 3 rows and a tap on row 1, the map ends
                // as 0 false, 1 true, 2 false, and notifyDataSetChanged redraws the checks.
                selectPositon = position;
                for (int i = 0; i < mListView.getCount(); i++) {
                    ShopAddAdapter.getIsSelected().put(i, false);
                }
                ShopAddAdapter.getIsSelected().put(position, true);
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    private void getShopListInfo() {
        // Any dialog still showing is dismissed and a fresh one is created on every call, so a
        // retry from reload_suc replaces the dialog left up by the reLoading branch.
        if(null != dialog && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = new LoadDialog(this, false, "正在加载...");
        dialog.show();
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        companyId = (String) readData.get("company_id");
        params = new MyHttpParams(this, "http://admin.example:80/app_demo/client.do", client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("companyId", companyId);
        // page_num is never changed in this class, so only the first page is requested.
        params.addBodyParameter("page_num",page_num+"");  // 页码
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Gson gson = new Gson();
                ShopAdd shopAdd = gson.fromJson(result,ShopAdd.class);
                int res_code = shopAdd.getRes_code();
                if (res_code == 1) {
                    if(null != dialog && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    mList = shopAdd.getShopList();

                    // A null or empty list shows the "暂无数据" empty view instead of building an
                    // adapter.
                    if(mList == null || mList.size() ==0){
                        WindowUtils.setEmptyView(ShopAddActivity.this,mListView,"暂无数据");
                    }else{
                        mAdapter = new ShopAddAdapter(ShopAddActivity.this,mList);
                        mListView.setAdapter(mAdapter);
                    }

                } else if (res_code == 0) {
                    if(null != dialog && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Toast.makeText(ShopAddActivity.this, shopAdd.getRes_msg(), Toast.LENGTH_SHORT).show();
                } else {
                    NetUtils.reLoading(ShopAddActivity.this,spUtils);
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures and cancellations only close the dialog; no message is shown and the
                // list is left as it was.
                if( null != dialog && dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if( null != dialog && dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error and cancellation alike, so
                // setIsLoadSuc(true) is reached however the request ends.
                setIsLoadSuc(true);
            }
        });

    }

    @Subscribe
    public void updateAccount(EventMsg msg) {
        if ("reload_suc".equals(msg.getMsg())) {
            getShopListInfo();
        } else if ("reload_fail".equals(msg.getMsg())) {
            if(null != dialog && dialog.isShowing()){
                dialog.dismiss();
            }
        }else if("user_clean".equals(msg.getMsg())){
            if(null != dialog && dialog.isShowing()){
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus事件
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
    }
}
