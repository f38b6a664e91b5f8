/*
 * Collects bank card details from four text fields and submits them to the wallet service; on
 * success it also stores them in the "meiyan" preferences and moves on to CardInfoActivity.
 * addBankCard reads the session, builds the request and handles the reply. When the session has
 * expired, the reload result comes back over EventBus to reLoadMsg, which submits again.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * Description:添加银行卡
 * PackageName:com.fenvatra.meiyan.activity
 */
public class AddCardActivity extends BaseActivity {

    private EditText et_cardNum;
    private EditText et_bank;
    private EditText et_branch;
    private EditText et_owner;

    private Button btn_save;

    /**
     * Object and action names passed to MyHttpParams on every add request.
     */
    private String client_object = "mywallet";
    private String client_action = "add_bank_info";

    private String cid;
    private String token;

    private String bankName;
    private String bankOpenName;
    private String bankAccountCard;
    private String bankAccountName;

    private MyHttpParams params;
    private SPUtils spUtils;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);

        // Registration must happen before any request, because a reload result is delivered to
        // reLoadMsg; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setTitle("添加银行卡");
        spUtils = SPUtils.getInstance(this);
        // initView must run before the listener is set, because btn_save is looked up there.
        initView();
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                addBankCard();
            }
        });
    }

    /**
     * No field is checked before sending, so empty inputs go out as empty strings; every call
     * reads the session and the fields again, so a retry after a reload uses the refreshed token.
     */
    private void addBankCard() {
        // The map is final because the callback adds the four bank fields to this same map and
        // writes it back under "meiyan".
        final Map<String, Object> readData =
                (Map<String, Object>) spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        bankName = et_bank.getText().toString().trim();
        bankOpenName = et_branch.getText().toString().trim();
        bankAccountCard = et_cardNum.getText().toString().trim();
        bankAccountName = et_owner.getText().toString().trim();

        params = new MyHttpParams(this, "http://admin.service.example:80/app/client.do",
                client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("bankName", bankName);
        params.addBodyParameter("bankOpenName", bankOpenName);
        params.addBodyParameter("bankAccountCard", bankAccountCard);
        params.addBodyParameter("bankAccountName", bankAccountName);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // res_code 1 saves and navigates, 0 shows the server's message, and any other
                    // value starts NetUtils.reLoading, whose result arrives at reLoadMsg.
                    int res_code = jsonObject.getInt("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (1 == res_code) {
                        //***********保存银行卡信息到本地**************
                        readData.put("bankName", bankName);
                        readData.put("bankOpenName", bankOpenName);
                        readData.put("bankAccountCard", bankAccountCard);
                        readData.put("bankAccountName", bankAccountName);
                        spUtils.writeData("meiyan", readData);
                        //跳转页面
                        startActivity(new Intent(AddCardActivity.this, CardInfoActivity.class));
                        AppManager.getAppManager().finishActivity(AddCardActivity.this);
                    } else if (res_code == 0) {
                        Toast.makeText(AddCardActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        NetUtils.reLoading(AddCardActivity.this, spUtils);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override public void onCancelled(Callback.CancelledException cex) {

            }

            @Override public void onFinished() {

            }
        });
    }

    private void initView() {
        et_cardNum = (EditText) findViewById(R.id.et_act_add_card_num);
        et_bank = (EditText) findViewById(R.id.et_act_add_card_bank);
        et_branch = (EditText) findViewById(R.id.et_act_add_card_branch);
        et_owner = (EditText) findViewById(R.id.et_act_add_card_owner);
        btn_save = (Button) findViewById(R.id.btn_act_add_card_save);
        setIsLoadSuc(true);
    }

    /**
     * "reload_suc" repeats addBankCard with the refreshed session, "reload_fail" shows a failure
     * toast, and "user_clean" passes this screen to AppManager.userClean.
     */
    @Subscribe public void reLoadMsg(EventMsg msg) {
        if ("reload_suc".equals(msg.getMsg())) {
            addBankCard();
        } else if ("reload_fail".equals(msg.getMsg())) {
            Toast.makeText(this, "新增失败", Toast.LENGTH_SHORT).show();
        } else if ("user_clean".equals(msg.getMsg())) {
            AppManager.getAppManager().userClean(this);
        }
    }

    /*友盟统计*/
    String pageName = "AddCardInfoActivity_添加银行卡";

    /**
     * pageName is reported to MobclickAgent between onResume and onPause, one start and one end
     * for each time the page is visible.
     */
    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
