/*
 * Edit form for the bank card: it takes a BankCard under "bankcard", fills four inputs, and on
 * save sends the trimmed inputs with cid and token to the add_bank_info action. When res_code is
 * 1, the new values go back into the "meiyan" preferences, a new BankCard is returned under
 * "backcard" with RESULT_OK and the screen closes. Code 0 shows the server message; any other code
 * calls NetUtils.reLoading, and the "reload_suc" EventBus message then calls addBankCard again.
 * Registration with EventBus in onCreate is matched by unregister in onDestroy.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.BankCard;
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
 * 修改银行卡
 */
public class ChangeCardActivity extends BaseActivity{
    private EditText et_bank;//银行
    private EditText et_branch;//开户行
    private EditText et_cardNum;//卡号
    private EditText et_owner;//持卡人
    private Button btn_save;//保存按钮
    private String bankName;
    private String bankOpenName;
    private String bankAccountCard;
    private String bankAccountName;
    private BankCard bankCard;
    /**
     * Object and action name sent with every save request through MyHttpParams.
     */
    private String client_object = "mywallet";
    private String client_action = "add_bank_info";
    private MyHttpParams params;
    private SPUtils spUtils;
    private String cid;
    private String token;
    String pageName = "ChangeCardActivity_修改银行卡";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_card);

        setTitle("修改银行卡");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Intent intent = getIntent();
        if(intent != null) {
            // The caller puts a BankCard under this key, and its getters are called on it directly
            // with no null check.
            bankCard = (BankCard) intent.getParcelableExtra("bankcard");
            bankName = bankCard.getBankName();
            bankOpenName = bankCard.getBankOpenName();
            bankAccountName = bankCard.getBankAccountName();
            bankAccountCard = bankCard.getBankAccountCard();
        }
        spUtils = SPUtils.getInstance(this);
        initView();
        initData();
        setIsLoadSuc(true);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBankCard();
            }
        });

    }

    private void initData() {
        setBankInfo(et_bank, bankName);
        setBankInfo(et_branch, bankOpenName);
        setBankInfo(et_cardNum, bankAccountCard);
        setBankInfo(et_owner, bankAccountName);
    }

    /**
     * Null or empty values give an empty field instead of the text "null".
     */
    private void setBankInfo(EditText editText, String name) {
        if (TextUtils.isEmpty(name)) {
            editText.setText("");
        } else {
            editText.setText(name);
        }
    }

    private void addBankCard(){
        // The whole preference map is kept, so when it is written back on success, cid, token and
        // any other keys go back unchanged and only the four card keys are replaced.
        Map<String,Object> readData = (Map<String, Object>) spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        // Values are taken and trimmed at send time; empty fields are sent as empty strings, since
        // nothing here checks them.
        bankName = et_bank.getText().toString().trim();
        bankOpenName = et_branch.getText().toString().trim();
        bankAccountCard = et_cardNum.getText().toString().trim();
        bankAccountName = et_owner.getText().toString().trim();

        // A new params object for each call, so a retry after reload carries the current inputs
        // and session values.
        params = new MyHttpParams(ChangeCardActivity.this, "http://api.example:80/app/client.do", client_object, client_action);

        params.addBodyParameter("cid",cid);
        params.addBodyParameter("token",token);
        params.addBodyParameter("bankName",bankName);
        params.addBodyParameter("bankOpenName",bankOpenName);
        params.addBodyParameter("bankAccountCard",bankAccountCard);
        params.addBodyParameter("bankAccountName",bankAccountName);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LogUtil.e(result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    // Only this branch stores the new card; codes 0 and others leave the
                    // preferences and the caller's card unchanged.
                    if(1 == res_code){
                        readData.put("bankName", bankName);
                        readData.put("bankOpenName", bankOpenName);
                        readData.put("bankAccountCard", bankAccountCard);
                        readData.put("bankAccountName", bankAccountName);
                        spUtils.writeData("meiyan", readData);

                        // Same argument order as in CardInfoActivity: bank, branch, holder, card
                        // number.
                        BankCard backCard = new BankCard(bankName, bankOpenName, bankAccountName, bankAccountCard);
                        Intent intent = new Intent();
                        intent.putExtra("backcard", backCard);
                        // setResult must come before finishing so that
                        // CardInfoActivity.onActivityResult gets RESULT_OK and this card.
                        setResult(RESULT_OK, intent);
                        AppManager.getAppManager().finishActivity(ChangeCardActivity.this);

                    }else if(res_code == 0 ) {
                        String res_msg = jsonObject.getString("res_msg");
                        Toast.makeText(ChangeCardActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    }else {
                        // No retry flag is kept, so any "reload_suc" event that arrives while this
                        // screen lives calls addBankCard again.
                        NetUtils.reLoading(ChangeCardActivity.this, spUtils);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Errors, cancellation and completion are ignored; the form stays open with no
            // message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void initView() {
        et_cardNum = (EditText) findViewById(R.id.et_act_change_card_num);
        et_bank = (EditText) findViewById(R.id.et_act_change_card_bank);
        et_branch = (EditText) findViewById(R.id.et_act_change_card_branch);
        et_owner = (EditText) findViewById(R.id.et_act_change_card_owner);
        btn_save = (Button) findViewById(R.id.btn_act_change_card_save);

    }
    @Subscribe
    public void reLoadMsg(EventMsg msg){
        // Saves again with the values now in the inputs and the cid and token then stored.
        if("reload_suc".equals(msg.getMsg())) {
            addBankCard();
        } else if("user_clean".equals(msg.getMsg())){
            AppManager.getAppManager().userClean(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * onResume and onPause mark start and end of this page for MobclickAgent under pageName.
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
