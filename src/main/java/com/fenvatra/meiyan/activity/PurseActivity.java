/*
 * Shows the wallet balance and its return-record list for the stored user. initData opens a
 * loading dialog and calls getBackRecord, which sends the stored cid and token and fills the
 * balance text and the ListView from the response. On an unexpected response code, the class calls
 * NetUtils.reLoading and uses mHandler to repeat the request three seconds later; isRetried limits
 * this to one retry. Two click targets open the return-record screen and either the card-info or
 * add-card screen.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.PurseAdapter;
import com.fenvatra.meiyan.model.Purse;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 我的钱包
 */
public class PurseActivity extends BaseActivity implements View.OnClickListener {
    private String client_object = "mywallet";
    private String client_action = "get_return_record_list";

    private LinearLayout ll_back, ll_card;
    private TextView tv_money, tv_card;
    private ListView mListView;
    private PurseAdapter mAdapter;
    private List<Purse.RecordListEntity> mList;

    private String cid;
    private String token;
    private MyHttpParams params;
    private LoadDialog dialog;
    private SPUtils spUtils;
    /**
     * Set only inside the card click handler, from whether a bank card number is stored.
     */
    private boolean isCardExist;
    /**
     * Becomes true on the first unexpected res_code and is never reset, so at most one relogin and
     * retry happen while this activity lives.
     */
    private boolean isRetried;

    // 重新登录后延时再次请求
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                getBackRecord();
            }
        }
    };
    String pageName = "PurseActivity_钱包";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purse);
        setTitle("我的钱包");
        spUtils = SPUtils.getInstance(this);

        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        ll_back.setOnClickListener(this);
        ll_card.setOnClickListener(this);
    }

    /**
     * The dialog opened here stays up through a retry and is dismissed by whichever callback ends
     * the load.
     */
    private void initData() {
        dialog = new LoadDialog(this, false, "正在加载...");
        dialog.show();

        getBackRecord();
    }

    /**
     * cid and token are read from preferences on every call, so the delayed retry sends whatever
     * values are stored by then, not those of the first attempt.
     */
    private void getBackRecord() {
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        params = new MyHttpParams(this, "http://admin.shop-api.example:80/app_api/client.do", client_object,
                client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);

                Purse purse = new Gson().fromJson(result, Purse.class);
                int res_code = purse.getRes_code();
                String res_msg = purse.getRes_msg();
                // res_code 1 fills the screen, and 0 shows res_msg. Any other code triggers one
                // relogin and retry, and a second unexpected code shows res_msg. Every branch
                // except the retry dismisses the dialog and calls setIsLoadSuc(true).
                if (1 == res_code) {
                    String walletTotal = purse.getWalletTotal();
                    // A missing balance, or the literal text "null", is shown as 0.00.
                    if (TextUtils.isEmpty(walletTotal) || "null".equals(walletTotal)) {
                        tv_money.setText("0.00");
                    } else {
                        tv_money.setText(walletTotal);
                    }
                    List<Purse.RecordListEntity> recordList = purse.getRecordList();
                    mList = recordList;
                    // An empty or missing record list shows an empty view instead of an adapter;
                    // otherwise a fresh PurseAdapter replaces any earlier one.
                    if (mList == null || mList.size() == 0) {
                        WindowUtils.setEmptyView(PurseActivity.this, mListView, "");
                    } else {
                        mAdapter = new PurseAdapter(PurseActivity.this, mList);
                        mListView.setAdapter(mAdapter);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    setIsLoadSuc(true);
                } else if (0 == res_code) {
                    WindowUtils.showMsg(PurseActivity.this, res_msg);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    setIsLoadSuc(true);
                } else if (!isRetried) {
                    isRetried = true;
                    NetUtils.reLoading(PurseActivity.this, spUtils);
                    // The dialog stays open while waiting; mHandler message 1 calls getBackRecord
                    // after 3000 ms.
                    mHandler.sendEmptyMessageDelayed(1, 3000);
                } else {
                    WindowUtils.showMsg(PurseActivity.this, res_msg);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    setIsLoadSuc(true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                setIsLoadSuc(true);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                setIsLoadSuc(true);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void initView() {
        tv_money = (TextView) findViewById(R.id.tv_act_purse_money);
        ll_back = (LinearLayout) findViewById(R.id.ll_act_purse_back);
        ll_card = (LinearLayout) findViewById(R.id.ll_act_purse_card);
        tv_card = (TextView) findViewById(R.id.tv_act_purse_card);
        mListView = (ListView) findViewById(R.id.lv_act_purse);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.ll_act_purse_back:
                    Intent intent = new Intent(PurseActivity.this, BackRecordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_act_purse_card:
                    // The stored card number is read at click time, so a card stored since this
                    // screen opened is taken into account. An empty or missing value opens
                    // AddCardActivity; otherwise CardInfoActivity opens.
                    String cardNo = (String) spUtils.readData("meiyan").get("bankAccountCard");
                    if (TextUtils.isEmpty(cardNo)) {
                        tv_card.setText("添加银行卡");
                        isCardExist = false;
                    } else {
                        tv_card.setText("银行卡信息");
                        isCardExist = true;
                    }

                    if (isCardExist) {
                        Intent mIntent = new Intent(PurseActivity.this, CardInfoActivity.class);
                        startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(PurseActivity.this, AddCardActivity.class);
                        startActivity(mIntent);
                    }
                    break;
            }
        }
    }

    /**
     * onPageStart and onPageEnd must use the same pageName to pair up.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName );
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
