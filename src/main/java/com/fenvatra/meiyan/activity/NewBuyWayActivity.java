/*
 * Shows a contact name and phone for the company whose id is stored in preferences, and offers a
 * button that moves on to DaliyBuyActivity. onCreate wires the button first. It then calls
 * initView, which finds the text views, before initData sends the request, so the text views exist
 * when the callback fills them. The button reads the stored isLoad flag. When the user is logged
 * in, it opens DaliyBuyActivity and has AppManager finish this activity and three listed purchase
 * screens. Otherwise it goes to login.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class NewBuyWayActivity extends BaseActivity {

    private TextView tv_name;
    private TextView tv_phone;
    private Button btn_newWay;
    private MyHttpParams params;
    private String client_object = "index";
    private String client_action = "get_contact_company";
    private SPUtils spUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_buy_way);
        setTitle("新下单方式");
        spUtils = SPUtils.getInstance(this);
        btn_newWay = (Button) findViewById(R.id.btn_act_new_way);
        btn_newWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing isLoad entry reads as null and is treated the same as false.
                Boolean isLoad = (Boolean) spUtils.readData("meiyan").get("isLoad");
                if (isLoad != null && isLoad) {
                    Intent intent = new Intent(NewBuyWayActivity.this, DaliyBuyActivity.class);
                    startActivity(intent);
                    AppManager.getAppManager().finishActivity();
                    AppManager.getAppManager().finishActivity(NewGoodsDetailActivity.class);
                    AppManager.getAppManager().finishActivity(SearchPurActivity.class);
                    AppManager.getAppManager().finishActivity(PurListActivity.class);
                }else{
                    toLoginActivity();
                }
            }
        });
        // initView must run before initData, since the request callback writes to tv_name and
        // tv_phone.
        initView();
        initData();
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_act_new_way_name);
        tv_phone = (TextView) findViewById(R.id.tv_act_new_way_phone);
    }

    private void initData() {
        String companyId = (String) spUtils.readData("meiyan").get("company_id");
        params = new MyHttpParams(this, "http://admin.shop-service.example:80/app_client/client.do", client_object, client_action);
        params.addBodyParameter("companyId", companyId);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = (int) jsonObject.get("res_code");
                    // Only code 1 is handled; other codes, failures and cancellations leave the
                    // text views unchanged.
                    if (res_code == 1) {
                        JSONObject hsonCustome = jsonObject.getJSONObject("custome");
                        // The phone is read only when a name is present; if "phone" is missing,
                        // getString throws and the catch below only prints the trace.
                        if (hsonCustome.has("name")) {
                            String name = hsonCustome.getString("name");
                            String phone = hsonCustome.getString("phone");
                            tv_name.setText(name);
                            tv_phone.setText(phone);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

            }
        });
    }

}
