/*
 * Lets the user choose WeChat or Alipay for an order handed in through the intent, asks the server
 * to check that order for the chosen channel, and passes the server's reply to the matching
 * payment SDK. The field payMethod holds "1" for WeChat or "2" for Alipay and decides which
 * channel name is sent when the user confirms. On the Alipay path, a reply whose res_code is
 * neither 1 nor 0 makes mHandler repeat the check after 3 seconds. PayTask runs on a worker thread
 * and sends its result back to mHandler on the main thread. A successful Alipay result closes the
 * checkout screens, opens PaySuccessActivity and posts a "pay" event, while the WeChat path only
 * sends the request and saves orderId and serialNo to preferences.
 */
package com.fenvatra.meiyan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayActivity;
import com.alipay.sdk.app.PayTask;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.alipay.PayResult;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 订单支付（微信 / 支付宝）
 */
public class PayOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These two values are the message codes that mHandler switches on, so they must stay
     * distinct.
     */
    private static final int RE_CHECK = 2;
    private static final int SDK_PAY_FLAG = 1;
    private TextView tv_paidMoney;
    private String paidMoney;
    private RelativeLayout rl_wxzf, rl_zfb;
    private ImageView iv_wxzf, iv_zfb;
    private Button btn_pay;
    /**
     * The default "2" matches initView, which marks the Alipay icon as selected, so confirming
     * without tapping a row pays through Alipay.
     */
    private String payMethod = "2";
    private String cid, token;
    /**
     * The same client_object and client_action are sent on the first check and on every RE_CHECK
     * retry.
     */
    private String client_object = "order";
    private String client_action = "check_order";
    private MyHttpParams params;
    private LoadDialog loadDialog;
    private IWXAPI wxApi;
    private String orderId;
    private String serialNo;
    private String copeMoney;
    private String couponId;
    private String notify_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        setTitle("订单支付");

        // If the caller leaves out any of these extras, the matching field stays null and is used
        // as null by the order check and the success screen.
        Intent intent = getIntent();
        if (intent != null) {
            paidMoney = intent.getStringExtra("paidMoney");
            orderId = intent.getStringExtra("id");
            serialNo = intent.getStringExtra("serialNo");
        }
        initView();

        CommonUtils.setTextForTV(tv_paidMoney, paidMoney);

        setIsLoadSuc(true);

        //设置监听
        rl_wxzf.setOnClickListener(this);
        rl_zfb.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
    }

    private void initView() {
        tv_paidMoney = (TextView) findViewById(R.id.tv_act_pay_order_money);
        rl_wxzf = (RelativeLayout) findViewById(R.id.rl_act_pay_order_wx);
        rl_zfb = (RelativeLayout) findViewById(R.id.rl_act_pay_order_zfb);
        iv_wxzf = (ImageView) findViewById(R.id.iv_act_pay_order_wx);
        iv_zfb = (ImageView) findViewById(R.id.iv_act_pay_order_zfb);
        iv_wxzf.setImageResource(R.mipmap.order_payment_pitch_no);
        iv_zfb.setImageResource(R.mipmap.order_payment_pitch);
        btn_pay = (Button) findViewById(R.id.btn_act_pay_order_confirm);
    }


    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {


                // The field payMethod is turned into the channel name sent as payType: "1" becomes
                // "weixin" and "2" becomes "alipay". Any other value sends no request.
                case R.id.btn_act_pay_order_confirm:
                    if ("1".equals(payMethod)) {
                        checkOrder2Service("weixin", client_object, client_action);
                    } else if ("2".equals(payMethod)) {
                        checkOrder2Service("alipay", client_object, client_action);
                    }
                    break;
                // Tapping a row swaps the two icons so that only one looks selected, and records
                // that choice in payMethod.
                case R.id.rl_act_pay_order_wx:
                    iv_wxzf.setImageResource(R.mipmap.order_payment_pitch);
                    iv_zfb.setImageResource(R.mipmap.order_payment_pitch_no);
                    payMethod = "1";
                    break;
                case R.id.rl_act_pay_order_zfb:
                    iv_zfb.setImageResource(R.mipmap.order_payment_pitch);
                    iv_wxzf.setImageResource(R.mipmap.order_payment_pitch_no);
                    payMethod = "2";
                    break;
            }
        }
    }


    /**
     * 将选择的支付方式和订单号传到服务器
     *
     * @param client_action
     * @param client_object
     */
    private void checkOrder2Service(final String payMethod, String client_object, String client_action) {
        // cid and token are read from preferences again on every call, so each retry sends the
        // values that are stored at that moment.
        getSpData();
        params = new MyHttpParams(this, "http://api.example:80/app/client.do", client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("payType", payMethod);
        params.addBodyParameter("orderId", orderId);
        x.http().get(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // A new dialog is created each time a request starts, and the field points to the
                // newest one.
                loadDialog = new LoadDialog(PayOrderActivity.this, false, "正在支付...");
                loadDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                //根据支付类型确定走微信支付还是支付宝支付
                if ("weixin".equals(payMethod)) {
                    // The raw WeChat reply goes straight to wxPay without any res_code check.
                    wxPay(result);
                } else if ("alipay".equals(payMethod)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // If any of these three keys is missing, a JSONException goes to the catch
                        // below, which only prints the stack trace.
                        int res_code = jsonObject.getInt("res_code");
                        String res_msg = jsonObject.getString("res_msg");
                        String payInfo = jsonObject.getString("payInfo");
                        // res_code 1 starts the SDK payment, and 0 shows the server's res_msg. Any
                        // other value, for example 2, schedules RE_CHECK after 3000 ms and leaves
                        // the dialog showing.
                        if (1 == res_code) {
                            //在里面开始支付
                            alipay(payInfo);
                            if (loadDialog != null && loadDialog.isShowing()) {
                                loadDialog.dismiss();
                            }

                        } else if (res_code == 0) {
                            Toast.makeText(PayOrderActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            if (loadDialog != null && loadDialog.isShowing()) {
                                loadDialog.dismiss();
                            }

                        } else {
                            // RE_CHECK calls checkOrder2Service("alipay") again, so the check
                            // repeats every 3 seconds until it gets code 1 or 0, or the request
                            // fails.
                            mHandler.sendEmptyMessageDelayed(RE_CHECK, 3000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellations only close the dialog; the user is shown no message.
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void getSpData() {
        // The "meiyan" preference store holds the login values, and both entries are cast to
        // String.
        Map<String, ?> readData = SPUtils.getInstance(this).readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created while the activity is constructed, so it handles messages on
            // the main thread. That is why the Alipay result can show Toasts and start activities
            // here.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    //支付宝
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    LogUtil.e(resultStatus);
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        startPaySucActivity();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(PayOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case RE_CHECK:
                    // 只有支付宝校验会触发重新校验
                    checkOrder2Service("alipay", client_object, client_action);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * call alipay sdk pay. 调用SDK支付
     *
     */
    public void alipay(final String payInfo) {

        // An empty payInfo stops here, before any SDK call is made.
        if (TextUtils.isEmpty(payInfo)) {
            Toast.makeText(this, "订单校验失败", Toast.LENGTH_SHORT).show();
            return;
        }

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayOrderActivity.this);
                // 调用支付接口，获取支付结果
                // 参数1：订单信息
                // 参数2：是否调用支付宝的shell 进行支付
                String result = alipay.pay(payInfo, true);

                // The worker thread cannot touch the UI, so the result is handed to mHandler under
                // SDK_PAY_FLAG.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * get the sdk version. 获取SDK版本号
     *
     */
    public void getSDKVersion() {
        // Shows the PayTask version string in a Toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * 打开H5支付页面
     *
     */
    public void h5Pay(View v) {
        // Opens H5PayActivity and passes the page address in the "url" extra.
        Intent intent = new Intent(this, H5PayActivity.class);
        Bundle extras = new Bundle();
        String url = "http://baidu.com";
        extras.putString("url", url);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * 微信支付 【对应页面微信支付按钮】
     */
    private void wxPay(String res) {
        // The dialog is closed only when the reply is non-empty.
        if (!TextUtils.isEmpty(res) && loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");

        // The JSON keys appid, noncestr, package, partnerid, prepayid, sign and timestamp fill the
        // matching PayReq fields before sendReq.
        PayReq payReq = new PayReq();
        try {
            JSONObject json = new JSONObject(res);
            if (json != null) {
                payReq.appId = json.getString("appid");
                payReq.nonceStr = json.getString("noncestr");
                payReq.packageValue = json.getString("package");
                payReq.partnerId = json.getString("partnerid");
                payReq.prepayId = json.getString("prepayid");
                payReq.sign = json.getString("sign");
                payReq.timeStamp = json.getString("timestamp");
            } else {
                Toast.makeText(this, "返回错误", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        wxApi.sendReq(payReq);

        // orderId and serialNo are written to the same "meiyan" store that getSpData reads cid and
        // token from.
        saveOrderInfo(orderId, serialNo);
    }

    private void saveOrderInfo(String orderId, String serialNo) {
        SPUtils spUtils = SPUtils.getInstance(this);
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("serialNo", serialNo);
        spUtils.writeData("meiyan", map);
    }

    /**
     * 进入支付成功页面
     */
    private void startPaySucActivity() {
        // Uses AppManager to close this screen and the screens of the checkout chain before
        // opening the success page.
        Toast.makeText(PayOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
        AppManager.getAppManager().finishActivity(PayOrderActivity.this);
        AppManager.getAppManager().finishActivity(ConfirmOrderActivity.class);
        AppManager.getAppManager().finishActivity(ShopAddActivity.class);
        AppManager.getAppManager().finishActivity(NewGoodsDetailActivity.class);
        AppManager.getAppManager().finishActivity(ConfirmPickOrderActivity.class);
        AppManager.getAppManager().finishActivity(StoragePickActivity.class);
        AppManager.getAppManager().finishActivity(StorageDetailActivity.class);
        Intent intent = new Intent(this, PaySuccessActivity.class);
        intent.putExtra("paidMoney", paidMoney);
        intent.putExtra("id", orderId);
        intent.putExtra("serialNo", serialNo);
        // The success page receives the field value "1" or "2", and uses it to choose its title
        // and the payment fragment it shows.
        intent.putExtra("payMethod", payMethod);
        startActivity(intent);
        // Posts EventMsg("pay") so that EventBus subscribers learn that a payment finished.
        EventBus.getDefault().post(new EventMsg("pay"));
    }

    /**
     * The same name is passed to MobclickAgent in onResume and onPause, so page start and page end
     * are recorded as a pair.
     */
    String pageName = "PayOrderActivity_支付宝微信支付页面";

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
