/*
 * Shows the bank card saved in the "meiyan" preferences and lets the user delete it on the server
 * or edit it in ChangeCardActivity. onCreate reads the four card fields plus cid and token, wraps
 * the card fields in a BankCard and fills the text views. The modify icon passes that BankCard to
 * the editor, and onActivityResult replaces both fields and views with the card sent back.
 * Deleting calls del_bank_info: on success the stored card fields are blanked and the screen
 * closes; on an unrecognised res_code it asks NetUtils.reLoading, and the later "reload_suc"
 * EventBus message retries the delete once.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.BankCard;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 银行卡信息
 */
public class CardInfoActivity extends BaseActivity{

    /**
     * Request code for the editor; onActivityResult never checks it and looks only at resultCode.
     */
    private static final int CODE_CARD = 12121;
    private TextView tv_bank; //银行
    private TextView tv_bankOpen; //开户行
    private TextView tv_card; //卡号
    private TextView tv_cardTaker; //持卡人
    private TextView tv_delete; //删除按钮

    private String bankName;
    private String bankOpenName;
    private String bankAccountCard;
    private String bankAccountName;
    private String token;
    private String cid;
    /**
     * Set only when a delete reply needs a reload, so that a "reload_suc" event retries a delete
     * only if this screen asked for the reload; cleared before retrying, so one event gives at
     * most one retry.
     */
    private boolean waitReload;

    private BankCard bankCard;
    ImageView iv_modify;
    private SPUtils spUtils;
    String pageName = "CardInfoActivity_银行卡信息";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_info);

        setTitle("银行卡信息");
        // EventBus throws if the same subscriber registers twice, hence the guard; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        spUtils = SPUtils.getInstance(this);
        // Each value is cast to String, so every key read here must hold a String or be absent; an
        // absent key gives null, which the views and BankCard then carry.
        Map<String,?> readData = spUtils.readData("meiyan");

        bankName = (String) readData.get("bankName");
        bankOpenName = (String) readData.get("bankOpenName");
        bankAccountCard = (String) readData.get("bankAccountCard");
        bankAccountName = (String) readData.get("bankAccountName");

        // Argument order is bank, branch, holder, card number, which is not the order of the
        // fields above; ChangeCardActivity builds its card in the same order.
        bankCard = new BankCard(bankName, bankOpenName, bankAccountName, bankAccountCard);

        cid = (String) readData.get("cid");
        token = (String) readData.get("token");

        initView();
        initData();
        setIsLoadSuc(true);
        setModify();

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCard();
            }
        });
    }

    /**
     * 删除银行卡
     */
    private void deleteCard() {
        MyHttpParams params = new MyHttpParams(this, "http://api.example:80/app/client.do", "mywallet", "del_bank_info");

        params.addBodyParameter("cid", cid);
        // The token is read again at send time, so a retry after "reload_suc" uses the token
        // stored at that moment, not the one from onCreate; cid is not re-read.
        token = (String) spUtils.readData("meiyan").get("token");
        params.addBodyParameter("token", token);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // getInt and getString throw if a key is missing, so a reply without res_msg
                    // ends in the catch block even when res_code is 1.
                    int res_code = jsonObject.getInt("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    // res_code 1 means deleted, 0 means refused with a message to show, and any
                    // other value is handled as a session that needs reloading.
                    if(1 == res_code){
                        Toast.makeText(CardInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

                        // Empty strings, not removed keys, mark "no card"; the map holds only the
                        // four card keys, so cid and token are not in it.
                        Map<String , Object> map = new HashMap<>();
                        map.put("bankName", "");
                        map.put("bankOpenName", "");
                        map.put("bankAccountCard", "");
                        map.put("bankAccountName", "");
                        spUtils.writeData("meiyan", map);

                        AppManager.getAppManager().finishActivity(CardInfoActivity.this);

                    }else if(res_code == 0 ) {
                        Toast.makeText(CardInfoActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    }else {
                        // Must be set before reLoading so that the "reload_suc" event, whenever it
                        // arrives, finds the flag already true.
                        waitReload = true;
                        NetUtils.reLoading(CardInfoActivity.this, spUtils);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors, cancellation and completion change nothing on screen; the user gets
            // no message.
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
    /**
     * Shows the values read in onCreate; any of them may be null when no card was stored.
     */
    private void initData() {
        CommonUtils.setTextForTV(tv_bank, bankName);
        CommonUtils.setTextForTV(tv_bankOpen, bankOpenName);
        CommonUtils.setTextForTV(tv_card, bankAccountCard);
        CommonUtils.setTextForTV(tv_cardTaker, bankAccountName);
    }

    private void initView() {
        tv_bank = (TextView) findViewById(R.id.tv_act_card_info_bank);
        tv_bankOpen = (TextView) findViewById(R.id.tv_act_card_info_branch);
        tv_card = (TextView) findViewById(R.id.tv_act_card_info_num);
        tv_cardTaker = (TextView) findViewById(R.id.tv_act_card_info_owner);
        tv_delete = (TextView) findViewById(R.id.tv_act_card_info_delete);
    }

    /**
     * The icon is built in code and put in the title bar's right slot through
     * BaseActivity.setRight.
     */
    private void setModify() {
        iv_modify = new ImageView(this);
        iv_modify.setImageResource(R.mipmap.card_modify);
        setRight(iv_modify);
        iv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardInfoActivity.this, ChangeCardActivity.class);
                // Sent under "bankcard"; the editor returns its result under the different key
                // "backcard".
                intent.putExtra("bankcard",bankCard);
                startActivityForResult(intent,CODE_CARD);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        // Only RESULT_OK changes anything; leaving the editor with Back gives RESULT_CANCELED and
        // the shown card stays as it was.
        if(RESULT_OK == resultCode){
            // Replacing bankCard means a later tap on the modify icon opens the editor with the
            // edited values.
            bankCard = (BankCard) data.getParcelableExtra("backcard");

            bankName = bankCard.getBankName();
            bankOpenName = bankCard.getBankOpenName();
            bankAccountName = bankCard.getBankAccountName();
            bankAccountCard = bankCard.getBankAccountCard();

            CommonUtils.setTextForTV(tv_bank, bankName);
            CommonUtils.setTextForTV(tv_bankOpen, bankOpenName);
            CommonUtils.setTextForTV(tv_card, bankAccountCard);
            CommonUtils.setTextForTV(tv_cardTaker, bankAccountName);
        }
    }

    /**
     * Receives EventMsg posts from EventBus; "user_clean" is passed on to AppManager.userClean for
     * this activity.
     */
    @Subscribe
    public void reLoadMsg(EventMsg msg){
        if("reload_suc".equals(msg.getMsg())) {
            if (waitReload) {
                waitReload = false;
                deleteCard();
            }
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
