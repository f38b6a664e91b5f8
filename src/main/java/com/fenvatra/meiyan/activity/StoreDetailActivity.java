/*
 * Shows one shop's details and, for accounts whose account_type is "0", lets the user delete that
 * shop. The shop id comes from the launching intent, and cid and token are read from the "meiyan"
 * preferences; all three are sent with both requests. When a request returns a code it cannot
 * handle, it passes NetUtils.reLoadingTag a tag: 1 for delete, 2 for detail. getUpdateMsg then
 * uses that tag from incoming EventBus messages to repeat the matching request. EventBus
 * registration is made in onCreate before any request is sent and is undone in onDestroy.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.StoreDetail;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

// 门店详情

public class StoreDetailActivity extends BaseActivity {
    /**
     * Stays null if the intent lacks the "shopId" extra, and is sent to the server as is.
     */
    private String shopId;
    private TextView tv_companyName;
    private TextView tv_branch;
    private TextView tv_city;
    private TextView tv_add;
    private TextView tv_phone;
    private String cid;
    private String token;
    /**
     * Overwritten with a fresh object by each request, so only the latest request's parameters
     * remain here.
     */
    private MyHttpParams params;
    private String client_object = "shop";
    private String client_action = "get_shopDetails";
    /**
     * Shown only while a delete is in progress; the success, error, cancel and reload handlers
     * dismiss it if it is showing.
     */
    private LoadDialog dialog;
    private SPUtils spUtils;
    private TextView tv_delete;
    private String accountType;
    String pageName="StoreDetailActivity_店铺详情";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        setTitle("店铺详情");
        // EventBus throws if the same subscriber registers twice, so the check keeps repeated
        // creation paths from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        if (intent!=null){
            shopId = intent.getStringExtra("shopId");
        }
        spUtils = SPUtils.getInstance(this);
        // Must run before the account check below, because tv_delete is looked up here.
        initView();
        Map<String, ?> info = spUtils.readData("meiyan");
        accountType = (String) info.get("account_type");
        // A missing account_type reads as null, which hides the delete button.
        if ("0".equals(accountType)){
            tv_delete.setVisibility(View.VISIBLE);
        }else {
            tv_delete.setVisibility(View.GONE);
        }
        getStoreDetail();
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteShop();
            }
        });
    }

    private void deleteShop() {
        // If a dialog is already showing, it is reused rather than covered by a second one.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, true, "正在删除...");
        }
        dialog.show();
        // cid and token are read again on every call rather than cached, so a retry from
        // getUpdateMsg sends whatever the preferences hold at that moment.
        Map<String, ?> info = spUtils.readData("meiyan");
        cid = (String) info.get("cid");
        token = (String) info.get("token");
        params = new MyHttpParams(this, "http://admin.app.example:80/app/client.do", client_object, "delete_shop");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("shopId", shopId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code 1 means deleted and code 0 shows the server's res_msg. Any other code
                    // is passed to reLoadingTag with tag 1, and getUpdateMsg maps tag 1 back to
                    // deleteShop.
                    int res_code = (int) jsonObject.get("res_code");
                    if (res_code==1){
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        Toast.makeText(StoreDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        // The activity closes first, then EventMsg("Shop") is posted so other
                        // subscribers can refresh their shop lists.
                        AppManager.getAppManager().finishActivity(StoreDetailActivity.this);
                        EventBus.getDefault().post(new EventMsg("Shop"));
                    }else if (res_code==0){
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        String res_msg = (String) jsonObject.get("res_msg");
                        Toast.makeText(StoreDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    }else {
                        NetUtils.reLoadingTag(StoreDetailActivity.this,spUtils,1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getStoreDetail() {
        Map<String, ?> info = spUtils.readData("meiyan");
        cid = (String) info.get("cid");
        token = (String) info.get("token");
        params = new MyHttpParams(this, "http://admin.app.example:80/app/client.do", client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("shopId", shopId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                // Only res_code 1 fills the views. Code 2 starts a reload with tag 2, and any
                // other code leaves the views unchanged.
                StoreDetail storeDetail = new Gson().fromJson(result, StoreDetail.class);
                int res_code = storeDetail.getRes_code();
                if (res_code==1){
                    // Only the first entry of the returned shop list is displayed.
                    StoreDetail.ShopEntity shopEntity = storeDetail.getShop().get(0);
                    String companyName = shopEntity.getCompanyName();
                    String shopName = shopEntity.getShopName();
                    String shopAddress = shopEntity.getShopAddress();
                    String shopPhone = shopEntity.getShopPhone();
                    String city = shopEntity.getCity();
                    CommonUtils.setTextForTV(tv_companyName,companyName);
                    CommonUtils.setTextForTV(tv_branch,shopName);
                    CommonUtils.setTextForTV(tv_add,shopAddress);
                    CommonUtils.setTextForTV(tv_phone,shopPhone);
                    CommonUtils.setTextForTV(tv_city,city);
                }else if (res_code==2){
                    NetUtils.reLoadingTag(StoreDetailActivity.this,spUtils,2);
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
                // onFinished runs after success, error and cancel alike, so the load flag is set
                // whatever the outcome.
                setIsLoadSuc(true);
            }
        } );
    }

    private void initView() {
        tv_companyName = (TextView) findViewById(R.id.tv_act_store_detail_name);
        tv_branch = (TextView) findViewById(R.id.tv_act_store_detail_branch);
        tv_city = (TextView) findViewById(R.id.tv_act_store_detail_city);
        tv_add = (TextView) findViewById(R.id.tv_act_store_detail_add);
        tv_phone = (TextView) findViewById(R.id.tv_act_store_detail_phone);
        tv_delete = (TextView) findViewById(R.id.tv_act_store_detail_delete);
    }

    @Subscribe
    public void getUpdateMsg(EventMsg eventMsg){
        // The tag echoes the value given to reLoadingTag, which tells this handler which request
        // to repeat.
        int tag = eventMsg.getTag();
        String msg = eventMsg.getMsg();
        switch (msg) {
            case "reload_suc":
                // For example, a delete that returned code 5 reaches here with tag 1 and calls
                // deleteShop again. Tags other than 1 and 2 are ignored.
                if (1==tag){
                    deleteShop();
                }else if (2==tag){
                    getStoreDetail();
                }
                break;
            case "reload_fail":
                // The delete dialog would otherwise stay on screen, because no retry follows a
                // failed reload.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                break;
            case "user_clean":
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // The dialog is dismissed first so it is not left attached when the user state is
                // cleared.
                AppManager.getAppManager().userClean(this);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
    public void onResume() {
        super.onResume();
        // The same pageName is used in onPause, so each start is matched by an end for this page.
        MobclickAgent.onPageStart(pageName); //统计页面
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
