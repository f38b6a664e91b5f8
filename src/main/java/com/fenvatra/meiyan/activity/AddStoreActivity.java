/*
 * Creates a shop under the company stored in the user's preferences. The save button runs addShop,
 * which requires all four fields, checks the phone number, shows a blocking dialog, and sends the
 * form with the cid, token and company_id read from "meiyan". A res_code of 1 posts a "Shop" event
 * and closes the screen, 0 toasts the server message, and any other value goes to
 * NetUtils.reLoading with the dialog still up. The EventBus subscription, active from onCreate to
 * onDestroy, lets getUpdateMsg rerun addShop on "reload_suc" only while that dialog exists.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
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

// 新增店铺

public class AddStoreActivity extends BaseActivity {
    private EditText et_name;
    private EditText et_city;
    private EditText et_add;
    private EditText et_phone;
    private Button btn_save;
    private SPUtils spUtils;
    private MyHttpParams params;
    /**
     * client_object and client_action are fixed; together they choose the server operation handed
     * to MyHttpParams.
     */
    private String client_object = "shop";
    private String client_action = "add_shop";
    private LoadDialog dialog;
    String pageName = "AddStoreActivity_新增店铺";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_store);
        setTitle("新增店铺");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        spUtils = SPUtils.getInstance(this);
        et_name = (EditText) findViewById(R.id.et_act_add_store_name);
        et_city = (EditText) findViewById(R.id.et_act_add_store_city);
        et_add = (EditText) findViewById(R.id.et_act_add_store_add);
        et_phone = (EditText) findViewById(R.id.et_act_add_store_phone);
        btn_save = (Button) findViewById(R.id.btn_act_add_store_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addShop();
            }
        });
        setIsLoadSuc(true);
    }

    private void addShop() {
        String shopName = et_name.getText().toString().trim();
        String city = et_city.getText().toString().trim();
        String shopAddress = et_add.getText().toString().trim();
        String shopPhone = et_phone.getText().toString().trim();
        // All four trimmed fields are required, so input that is only whitespace is rejected
        // before any request.
        if (TextUtils.isEmpty(shopName) || TextUtils.isEmpty(city) || TextUtils.isEmpty(shopAddress)
                || TextUtils.isEmpty(shopPhone)) {
            Toast.makeText(this, "请补全信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // The number is accepted when either the mobile check or the fixed-line check in
        // CommonUtils passes.
        if (!CommonUtils.isPhone(shopPhone) && !CommonUtils.isFixedPhone(shopPhone)) {
            WindowUtils.showMsg(this, "请填写正确的联系方式");
            return;
        }
        // A dialog still showing from the first attempt is reused when a retry arrives through
        // getUpdateMsg.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, "正在新增...");
            dialog.show();
        }
        // Session values are read on each call, so a retry sends whatever is stored when it runs.
        Map<String, ?> info = spUtils.readData("meiyan");
        params = new MyHttpParams(this, "http://admin.app.example:80/app/client.do", client_object, client_action);
        params.addBodyParameter("cid", (String) info.get("cid"));
        params.addBodyParameter("token", (String) info.get("token"));
        // company_id comes from the same preference map and links the new shop to that company.
        params.addBodyParameter("companyId", (String) info.get("company_id"));
        params.addBodyParameter("shopName", shopName);
        params.addBodyParameter("city", city);
        params.addBodyParameter("shopAddress", shopAddress);
        params.addBodyParameter("shopPhone", shopPhone);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    if (res_code == 1) {
                        dismissDialog();
                        Toast.makeText(AddStoreActivity.this, "新增成功", Toast.LENGTH_SHORT).show();
                        // The "Shop" event lets other subscribers react to the new shop before
                        // this screen is finished.
                        EventBus.getDefault().post(new EventMsg("Shop"));
                        AppManager.getAppManager().finishActivity(AddStoreActivity.this);
                    } else if (res_code == 0) {
                        dismissDialog();
                        Toast.makeText(AddStoreActivity.this, jsonObject.getString("res_msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog is left showing here because getUpdateMsg uses it to decide
                        // whether to retry.
                        NetUtils.reLoading(AddStoreActivity.this, spUtils);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                    Toast.makeText(AddStoreActivity.this, "新增失败", Toast.LENGTH_SHORT).show();
                }
            }

            // Errors and cancellation close the dialog without a message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dismissDialog();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Setting the field to null after dismissing means getUpdateMsg will not retry a save that has
     * already ended.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Subscribe
    public void getUpdateMsg(EventMsg msg) {
        if ("reload_suc".equals(msg.getMsg())) {//重新登陆成功，正在新增时重试
            // The retry runs only while a save is pending; otherwise "reload_suc" events from
            // other screens are ignored here.
            if (dialog != null) {
                addShop();
            }
        } else if ("reload_fail".equals(msg.getMsg())) {
            dismissDialog();
        } else if ("user_clean".equals(msg.getMsg())) {
            dismissDialog();
            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Page start here and page end in onPause use the same pageName so the analytics agent can
     * pair them.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
