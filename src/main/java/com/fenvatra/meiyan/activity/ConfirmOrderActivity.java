/*
 * Shows a purchase order built from goods passed in by the previous screen and submits it to the
 * server. onCreate reads intent extras and stored user and shop data. It then sets up views whose
 * visibility and default payment method depend on the stored role and big_mark values, and for
 * role 10 it also fetches the receiver address list. Taps open picker screens for follow-up
 * contact, invoice, payment type, instalments and receiver, and onActivityResult copies their
 * results into the fields that sendOrderInfo later sends. Network callbacks show and hide the
 * loading dialog through mHandler. When a response asks for a new login, the request is rerun from
 * updateList once an EventBus reload_suc event arrives with the matching tag.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.ConfirmOrderAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Address;
import com.fenvatra.meiyan.model.BackContact;
import com.fenvatra.meiyan.model.Goods;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.view.NoScrollListView;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 确认采购订单
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollListView mListView;
    private RelativeLayout rl_shopInfo, rl_payType, rl_billInfo, rl_arrow, rl_receiver, rl_stage,rl_fullMoney;
    private Button btn_commit;
    private TextView tv_amount, tv_topMoney, tv_bottomMoney, tv_shopName, tv_shopAdd, tv_shopContact,
            tv_receiverName,tv_receiverPhone,tv_receiverAdd,tv_backContact, tv_payType, tv_billInfo, tv_sendTime, tv_protocol,tv_stageMoney,tv_stageFullMoney,tv_stage;
    private EditText et_remark;
    private ImageView iv_arrow;
    private LoadDialog loadDialog;
    /**
     * What values for mHandler: DIALOG_DISMISS and DIALOG_SHOWING toggle the loading dialog, while
     * SEND_ORDER and GET_RECEIVER rerun the order or receiver request and are also the tags handed
     * to NetUtils.reLoadingTag.
     */
    private static final int DIALOG_DISMISS = 1;
    private CheckBox mCheckBox;
    private static final int DIALOG_SHOWING = 2;
    private static final int SEND_ORDER = 36;
    private static final int GET_RECEIVER = 37;

    private LoadDialog dialog;
    /**
     * Set to false in onFinished of each receiver request, so later calls keep the current
     * selection when it is still in the list instead of jumping to the first entry.
     */
    private boolean isFirst = true;//判断是否第一次获取收货人信息
    private ConfirmOrderAdapter mAdapter;
    /**
     * orderList holds every item from the intent; subList is a view of its first element only,
     * used while the goods list is collapsed.
     */
    private List<Goods> orderList, subList;
    /**
     * Ids filled by getSpData, the intent or picker results and sent by sendOrderInfo; invoiceId
     * and usersecId stay null until the invoice or contact picker returns a result.
     */
    private String goods, cid, token, companyId, shopId,
            usersecId, storageId, invoiceId, cashId, timecycleId, totalMoney, rmb,srcOrderId;
    /**
     * Payment method code sent with the order; the code maps 2, 3 and 4 to the labels 在线支付, 对公转账
     * and 上门收款. initView sets 2 for role 10 and 4 when big_mark is not 1.
     */
    private String payMethod = "4";
    private String client_object = "order"; //下单接口
    private String client_action = "insert_order";
    /**
     * Replaced by the STAGE_CODE result; 1 is shown as full payment, and 2 and 3 as two or three
     * instalments.
     */
    private String relation  = "1"; //还款方式
    private String backName,stageMoney;
    private SPUtils spUtils;
    private MyHttpParams params;
    private String shopName;
    private String shopPhone;
    private String shopAdd;
    private String role;
    private String endDate;
    private  String come;
    private boolean hasGl;
    private String orderShopSelf;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the pickers apart by these
     * distinct values.
     */
    private static int SHOP_CODE = 23001;
    private static int BACK_CODE = 23002;
    private static int PAY_CODE = 23003;
    private static int BILL_CODE = 23004;
    private static int STAGE_CODE = 23005;
    private static int RECEIVER_CODE = 23000;
    private LinearLayout ll_stageMoney;
    private String big_mark;
    private List<Address.AddressListEntity> addressList;
    private Address.AddressListEntity addressListEntity;
    private String receiverName;
    private String receiverPhone;
    private String receiverAdd;
    /**
     * Id of the chosen receiver. It is empty when the list is empty or the entry is null, and
     * sendOrderInfo refuses to send a role 10 order while it is empty or the text null.
     */
    private String receiverId;
    private String storageInfo;
    /**
     * Created while the activity is constructed, so every message posted from the callbacks is
     * handled on that thread in posting order; a DIALOG_SHOWING followed by DIALOG_DISMISS
     * therefore shows the dialog and then hides it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case DIALOG_DISMISS:
                        // dismiss dialog
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                        break;
                    case DIALOG_SHOWING:
                        // show dialog
                        if (loadDialog != null && !loadDialog.isShowing()) {
                            loadDialog.show();
                        }else if (loadDialog == null){
                            loadDialog = new LoadDialog(ConfirmOrderActivity.this, false, "正在校验...");
                            loadDialog.show();
                        }else if (loadDialog.isShowing()){

                        }
                        break;
                    // Retry paths: both methods read cid and token again from storage, so the
                    // rerun request carries whatever was stored after the relogin.
                    case SEND_ORDER:
                        sendOrderInfo();
                        break;
                    case GET_RECEIVER:
                        getReceiverInfo(isFirst);
                        break;

                    default:
                        break;
                }
            }
        }
    };
    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    String pageName = "ConfirmOrderActivity_确认采购订单";
    private TextView tv_storageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        setTitle("确认订单");
        // Guarded because EventBus rejects registering the same subscriber twice; onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        /** 获取本地存储的token */
        spUtils = SPUtils.getInstance(this);
        // The extras must be read before initData, which calls orderList.size() and shows
        // totalMoney. timecycleId is read under the key timecycledId.
        if (getIntent() != null) {
            orderList = getIntent().getParcelableArrayListExtra("orderList");
            totalMoney = getIntent().getStringExtra("totalMoney");
            timecycleId = getIntent().getStringExtra("timecycledId");
            endDate = getIntent().getStringExtra("endDate");
            hasGl = getIntent().getBooleanExtra("hasGl", false);
            come = getIntent().getStringExtra("come");
            if (getIntent().hasExtra("srcOrderId")){
                srcOrderId = getIntent().getStringExtra("srcOrderId");
            }
        }
        rmb = getResources().getString(R.string.rmb);
        // getSpData must run before initView, because initView branches on role and big_mark and
        // may start the receiver request. initView must run before initData and initEvent, which
        // write to and attach listeners on the views it looks up.
        getSpData();
        initView();
        initData();
        setIsLoadSuc(true);
        initEvent();
    }

    /**
     * 获取存储的信息（用户信息，店铺信息）
     */
    private void getSpData() {
        // Every value comes from the stored map named meiyan and is cast to String, so a missing
        // key leaves its field null.
        Map<String, ?> map = spUtils.readData("meiyan");
        cid = (String) map.get("cid");
        token = (String) map.get("token");
        companyId = (String) map.get("company_id");
        orderShopSelf = (String) map.get("orderShopSelf");
        shopId = (String) map.get("shop_id");
        storageId = (String) map.get("storage_id");
        storageInfo = (String) map.get("storage_name");
        // orderShopSelf equal to 1 shows the shop's own name, phone and address; any other value,
        // null included, uses the company entries. Each address part becomes an empty string when
        // null or empty, e.g. province A, empty city and street C give AC.
        if ("1".equals(orderShopSelf)){
            shopName = (String) map.get("shop_name");
            shopPhone = (String) map.get("shop_phone");
            shopAdd = (TextUtils.isEmpty((String)map.get("shop_province")) ? "" : (String)map.get("shop_province"))
                    + (TextUtils.isEmpty((String)map.get("shop_city")) ? "" : (String)map.get("shop_city"))
                    + (TextUtils.isEmpty((String)map.get("shop_add")) ? "" : (String)map.get("shop_add"));
        }else {
            shopName = (String) map.get("company_name");
            shopPhone = (String) map.get("company_phone");
            shopAdd = (TextUtils.isEmpty((String)map.get("company_province")) ? "" : (String)map.get("company_province"))
                    + (TextUtils.isEmpty((String)map.get("company_city")) ? "" : (String)map.get("company_city"))
                    + (TextUtils.isEmpty((String)map.get("company_add")) ? "" : (String)map.get("company_add"));
        }
        role = (String) map.get("role");
        // cashId starts as the stored collectId and is replaced only when the payment picker
        // returns method 4.
        cashId = (String) map.get("collectId");
        big_mark = (String) map.get("big_mark");
    }

    /**
     * 获取页面
     */
    private void initView() {
        tv_amount = (TextView) findViewById(R.id.tv_act_confirm_order_amount);
        btn_commit = (Button) findViewById(R.id.btn_act_confirm_order_commit);
        tv_topMoney = (TextView) findViewById(R.id.tv_act_confirm_order_money_top);
        tv_shopName = (TextView) findViewById(R.id.tv_act_confirm_order_shopName);
        mListView = (NoScrollListView) findViewById(R.id.lv_act_confirm_order);
        tv_shopContact = (TextView) findViewById(R.id.tv_act_confirm_order_phone);
        tv_shopAdd = (TextView) findViewById(R.id.tv_act_confirm_order_shopAdd);
        tv_backContact = (TextView) findViewById(R.id.tv_act_confirm_order_backContact);
        tv_payType = (TextView) findViewById(R.id.tv_act_confirm_order_payType);
        tv_billInfo = (TextView) findViewById(R.id.tv_act_confirm_order_billInfo);
        tv_protocol = (TextView) findViewById(R.id.tv_act_confirm_order_protocol);
        tv_sendTime = (TextView) findViewById(R.id.tv_act_confirm_order_sendTime);
        tv_bottomMoney = (TextView) findViewById(R.id.tv_act_confirm_order_money);
        rl_arrow = (RelativeLayout) findViewById(R.id.rl_act_confirm_order_arrow);
        iv_arrow = (ImageView) findViewById(R.id.iv_act_confirm_order_arrow);
        //收货人信息
        rl_receiver = (RelativeLayout) findViewById(R.id.rl_act_confirm_order_receiver);
        tv_receiverName = (TextView) findViewById(R.id.tv_act_confirm_order_receiverName);
        tv_receiverPhone = (TextView) findViewById(R.id.tv_act_confirm_order_receiverPhone);
        tv_receiverAdd = (TextView) findViewById(R.id.tv_act_confirm_order_receiverAdd);
        rl_shopInfo = (RelativeLayout) findViewById(R.id.rl_act_confirm_order_shopInfo);
        rl_payType = (RelativeLayout) findViewById(R.id.rl_act_confirm_order_payType);
        rl_billInfo = (RelativeLayout) findViewById(R.id.rl_act_confirm_order_billInfo);
        rl_fullMoney = (RelativeLayout) findViewById(R.id.rl_act_confirm_order_fullMoney);
        ll_stageMoney = (LinearLayout) findViewById(R.id.ll_act_confirm_order_stageMoney);
        tv_stageMoney = (TextView) findViewById(R.id.tv_act_confirm_order_stage_stageMoney);
        tv_stageFullMoney = (TextView) findViewById(R.id.tv_act_confirm_order_stage_totalMoney);
        tv_stage = (TextView) findViewById(R.id.tv_act_confirm_order_stage);
        rl_stage = (RelativeLayout) findViewById(R.id.rl_act_confirm_order_stage);
        mCheckBox = (CheckBox) findViewById(R.id.cb_act_confirm_order);
        et_remark = (EditText) findViewById(R.id.et_act_confirm_order_remark);
        // For role 10 the payment method is fixed to 2 and the receiver list is loaded at once.
        // Other roles hide the receiver row and, unless big_mark is 1, show the payment row with
        // method 4.
        if ("10".equals(role)) {// 如果是批发商（长期订单）
            rl_shopInfo.setVisibility(View.GONE);//商家信息不显示
            rl_stage.setVisibility(View.GONE);//分期付款不显示
            rl_receiver.setVisibility(View.VISIBLE);//收货人信息显示
            tv_sendTime.setVisibility(View.VISIBLE);//配送时间显示
            tv_payType.setText("在线支付");
            payMethod = "2";
            getReceiverInfo(isFirst);
        } else {//如果不是批发商
            rl_receiver.setVisibility(View.GONE);
            rl_shopInfo.setVisibility(View.VISIBLE);
            if ("3".equals(role)) {
            } else if ("4".equals(role)) {
            }
            if (!"1".equals(big_mark)){//big_mark不为1时显示支付方式
                rl_payType.setVisibility(View.VISIBLE);
                tv_payType.setText("上门收款");
                payMethod = "4";
            }
            tv_sendTime.setVisibility(View.GONE);
        }
    }

    /**
     * 获取收货人信息
     */
    private void getReceiverInfo(final boolean first) {
        // 显示dialog
        mHandler.sendEmptyMessage(DIALOG_SHOWING);
        // The first parameter decides whether the first address is taken unconditionally or only
        // when the current receiverId is no longer listed. cid and token are re-read here so a
        // retry after a relogin uses the refreshed values.
        Map<String, ?> map = spUtils.readData("meiyan");
        cid = (String) map.get("cid");
        token = (String) map.get("token");
        /** 通过网络请求发送请求 */
        params = new MyHttpParams(this, "http://admin.example:80/app_client/client.do", "user", "get_address");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        // The response is parsed with Gson into Address. res_code 1 is success and 0 shows the
        // server message, while any other code hands GET_RECEIVER to NetUtils.reLoadingTag so
        // updateList can rerun this request.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                /** 解析返回的json对象 */
                Address mAddress = new Gson().fromJson(result, Address.class);
                int res_code = mAddress.getRes_code();
                String res_msg = mAddress.getRes_msg();
                if (1 == res_code) {
                    mHandler.sendEmptyMessage(DIALOG_DISMISS);
                    addressList = mAddress.getAddressList();
                    // An empty or missing list clears receiverId, which later blocks a role 10
                    // order from being sent.
                    if (addressList == null || addressList.size() == 0){
                        receiverId = "";
                        tv_receiverName.setText("请添加收货人信息");
                        tv_receiverAdd.setText("");
                        tv_receiverPhone.setText("");
                    }else {
                        if (first){
                            addressListEntity = addressList.get(0);
                            setReceiverData(addressListEntity);
                        }else {
                            // 当前选中的收货人已不在列表中时，改用第一个
                            boolean flag = true;
                            // Example: with receiverId 7 and listed ids 3 and 7, the loop stops at
                            // the second entry with flag false, so the shown receiver is kept;
                            // with receiverId empty no non-empty id matches, so the first entry is
                            // shown.
                            for (int i = 0;i < addressList.size(); i ++){
                                String id = addressList.get(i).getId();
                                if (TextUtils.equals(receiverId,id)){
                                    flag = false;
                                    break;
                                }else {
                                    flag = true;
                                }
                            }
                            if (flag){
                                addressListEntity = addressList.get(0);
                                setReceiverData(addressListEntity);
                            }
                        }
                    }
                } else if (0 == res_code) {
                    mHandler.sendEmptyMessage(DIALOG_DISMISS);
                    Toast.makeText(ConfirmOrderActivity.this, res_msg, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    NetUtils.reLoadingTag(ConfirmOrderActivity.this, spUtils, GET_RECEIVER);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                mHandler.sendEmptyMessage(DIALOG_DISMISS);
            }

            @Override
            public void onCancelled(CancelledException e) {
                mHandler.sendEmptyMessage(DIALOG_DISMISS);
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so only the first request takes the
                // unconditional first-entry path.
                isFirst = false;
            }
        });
    }

    /**
     * Copies the entry into the receiver fields and labels, and the address joins province, city,
     * county and street with no separator. A null entry clears receiverId; an entry with an empty
     * name keeps its id but shows the add-receiver prompt.
     */
    private void setReceiverData(Address.AddressListEntity addressListEntity) {
        if (addressListEntity != null){
            receiverName = addressListEntity.getReceiverName();
            receiverPhone = addressListEntity.getReceiverPhone();
            receiverAdd = addressListEntity.getReceiverProvince() + addressListEntity.getReceiverCity() + addressListEntity.getReceiverCounty() + addressListEntity.getReceiverAddress();
            receiverId = addressListEntity.getId();
            if (TextUtils.isEmpty(receiverName)){
                tv_receiverName.setText("请添加收货人信息");
                tv_receiverAdd.setText("");
                tv_receiverPhone.setText("");
            }else {
                tv_receiverName.setText(receiverName);
                tv_receiverPhone.setText(receiverPhone);
                tv_receiverAdd.setText(receiverAdd);
            }
        }else {
            receiverId = "";
            tv_receiverName.setText("请添加收货人信息");
            tv_receiverAdd.setText("");
            tv_receiverPhone.setText("");
        }

    }

    /**
     * 具体内容填充
     */
    private void initData() {
        // 加入Goods
        goods = getGoods(orderList);
        // With more than one item only the first is listed and the arrow row is tagged down;
        // onClick swaps adapters on that tag. E.g. three items show the count 3 but a single row
        // until the arrow is tapped.
        if (orderList.size() > 1) {// 超过1个时先只显示第一个
            tv_amount.setText("订单商品（共" + orderList.size() + "种）");
            rl_arrow.setVisibility(View.VISIBLE);
            subList = orderList.subList(0, 1);
            mAdapter = new ConfirmOrderAdapter(this, subList, "purchase");
            rl_arrow.setTag("down");
        } else {
            tv_amount.setText("订单商品");
            rl_arrow.setVisibility(View.GONE);
            mAdapter = new ConfirmOrderAdapter(this, orderList, "purchase");
        }
        mListView.setAdapter(mAdapter);
        // 设定值
        CommonUtils.setTextForTV(tv_topMoney, rmb + totalMoney);
        CommonUtils.setTextForTV(tv_bottomMoney, rmb + totalMoney);
        CommonUtils.setTextForTV(tv_shopName, shopName);
        CommonUtils.setTextForTV(tv_shopAdd, shopAdd);
        CommonUtils.setTextForTV(tv_shopContact, shopPhone);
    }

    /**
     * 各组件点击事件
     */
    private void initEvent() {
        btn_commit.setOnClickListener(this);
        rl_payType.setOnClickListener(this);
        rl_billInfo.setOnClickListener(this);
        rl_arrow.setOnClickListener(this);
        rl_receiver.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        rl_stage.setOnClickListener(this);
        findViewById(R.id.rl_act_confirm_order_backContact).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // Submission needs the agreement box checked and an invoice chosen. The button is
                // disabled before sending and re-enabled by the success and error callbacks or by
                // the missing-receiver check.
                case R.id.btn_act_confirm_order_commit:
                    boolean checked = mCheckBox.isChecked();
                    if (checked){
                        String bill = tv_billInfo.getText().toString();
                        // The invoice label is compared with this literal prompt text, and only a
                        // BILL_CODE result replaces that text.
                        if ("去选择".equals(bill)){
                            WindowUtils.showMsg(this,"请选择发票信息");
                        }else {
                            btn_commit.setEnabled(false);
                            sendOrderInfo();
                        }
                    }else {
                        WindowUtils.showMsg(this,"请同意《悦购平台协议》");
                    }
                    break;
                case R.id.rl_act_confirm_order_backContact:// 选择回访对象
                    Intent backIntent = new Intent(this, BackContactActivity.class);
                    backIntent.putExtra("shopId", shopId);
                    startActivityForResult(backIntent, BACK_CODE);
                    break;
                case R.id.rl_act_confirm_order_billInfo:// 填写发票信息
                    Intent billIntent = new Intent(this, SelectBillActivity.class);
                    billIntent.putExtra("come", "order");
                    startActivityForResult(billIntent, BILL_CODE);
                    break;
                case R.id.rl_act_confirm_order_payType:// 支付方式
                    // Role 10 has method 2 fixed in initView, so the picker is not opened for it.
                    if ("10".equals(role)){
                        Toast.makeText(this,"您当前账户暂只支持在线支付",Toast.LENGTH_SHORT).show();
                    }else {
                        Intent payIntent = new Intent(this, PayTypeActivity.class);
                        startActivityForResult(payIntent, PAY_CODE);
                    }
                    break;
                case R.id.rl_act_confirm_order_stage:// 分期付款，结果见onActivityResult的STAGE_CODE
                    Intent stageIntent = new Intent(this, StageMethodActivity.class);
                    stageIntent.putExtra("totalMoney", totalMoney);
                    stageIntent.putExtra("endDate", endDate);
                    startActivityForResult(stageIntent, STAGE_CODE);
                    break;
                case R.id.rl_act_confirm_order_receiver:
                    Intent receiverIntent = new Intent(this, SelectReceiverActivity.class);
                    startActivityForResult(receiverIntent, RECEIVER_CODE);
                    break;
                case R.id.rl_act_confirm_order_arrow:// 点击查看全部
                    // The tag flips between down and up, and each tap sets a new adapter over
                    // either the full list or the one-item subList.
                    String tag = (String) rl_arrow.getTag();
                    if ("down".equals(tag)) {// 点击全部展开
                        rl_arrow.setTag("up");
                        iv_arrow.setImageResource(R.mipmap.order_detail_up);
                        mAdapter = new ConfirmOrderAdapter(this, orderList, "purchase");
                        mListView.setAdapter(mAdapter);
                    } else {
                        rl_arrow.setTag("down");
                        iv_arrow.setImageResource(R.mipmap.order_detail_down);
                        mAdapter = new ConfirmOrderAdapter(this, subList, "purchase");
                        mListView.setAdapter(mAdapter);
                    }
                    break;

            }
        }
    }

    /**
     * 发送订单详情
     */
    private void sendOrderInfo() {
        // 显示dialog
        mHandler.sendEmptyMessage(DIALOG_SHOWING);
        // cid is sent both as cid and as userId. The optional fields below are added only when
        // set, so an unset contact or source order id is left out of the request.
        Map<String, ?> map = spUtils.readData("meiyan");
        cid = (String) map.get("cid");
        token = (String) map.get("token");
        /** 通过网络请求发送请求 */
        params = new MyHttpParams(this, "http://admin.example:80/app_client/client.do", client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("goods", goods);
        params.addBodyParameter("companyId", companyId);
        params.addBodyParameter("shopId", shopId);
        params.addBodyParameter("userId", cid);
        String somethingElse = et_remark.getText().toString();
        // A non-empty remark goes under somethingElse; an empty one is sent as remark with an
        // empty value.
        if (!StringUtils.isEmpty(somethingElse))
            params.addBodyParameter("somethingElse", somethingElse);
        else {
            params.addBodyParameter("remark", "");
        }
        if (!TextUtils.isEmpty(usersecId)) {
            params.addBodyParameter("usersecId", usersecId);
        }
        if ("shop".equals(come)){
            params.addBodyParameter("trolley","1");//如果是购物车来的，就传这个
        }

        params.addBodyParameter("storageId", storageId);
        params.addBodyParameter("invoiceId", invoiceId);
        params.addBodyParameter("cashId", cashId);
        params.addBodyParameter("timecycleId", timecycleId);
        params.addBodyParameter("payMethod", payMethod);
        params.addBodyParameter("relation", relation);
        // Both copeMoney and paidMoney carry totalMoney from the intent, whatever instalment plan
        // relation selects.
        params.addBodyParameter("copeMoney",totalMoney);
        params.addBodyParameter("paidMoney", totalMoney);
        if (!StringUtils.isEmpty(srcOrderId)) {
            params.addBodyParameter("srcOrderId", srcOrderId);
        }
        // For role 10 a receiver id is required; an empty id or the text null stops here after
        // queuing the dismiss and re-enabling the button, so no request is sent.
        if ("10".equals(role)){//批发商（长期订单）
            params.addBodyParameter("roleCode",role);
            if (!TextUtils.isEmpty(receiverId) && !"null".equals(receiverId)){
                params.addBodyParameter("receiveId",receiverId);
            }else {
                Toast.makeText(this,"请输入收货人信息",Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessage(DIALOG_DISMISS);
                btn_commit.setEnabled(true);
                return;
            }
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                /** 解析返回的json对象 */
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = (int) jsonObject.get("res_code");
                    String res_msg = (String) jsonObject.get("res_msg");
                    if (1 == res_code) {
                        mHandler.sendEmptyMessage(DIALOG_DISMISS);
                        // getString throws JSONException when id or serialNo is absent, and the
                        // catch below only prints the stack trace.
                        String id = jsonObject.getString("id");
                        String serialNo = jsonObject.getString("serialNo");
                        // Methods 3 and 4, or an empty method, open the success page, set result
                        // EDIT_ORDER and finish both this screen and the goods detail screen.
                        // Method 2 opens the payment page with the total and leaves this screen
                        // open, and any other code starts neither screen.
                        if ("3".equals(payMethod) || "4".equals(payMethod) || TextUtils.isEmpty(payMethod)) {// 对公转账和上门收款直接进入成功页面
                            Intent sucIntent = new Intent(ConfirmOrderActivity.this, PaySuccessActivity.class);
                            sucIntent.putExtra("payMethod", payMethod);
                            sucIntent.putExtra("id",id);
                            sucIntent.putExtra("serialNo",serialNo);
                            startActivity(sucIntent);
                            ConfirmOrderActivity.this.setResult(PurOrderDetailActivity.EDIT_ORDER);
                            AppManager.getAppManager().finishActivity(ConfirmOrderActivity.this);
                            AppManager.getAppManager().finishActivity(NewGoodsDetailActivity.class);
                        } else if ("2".equals(payMethod)){//在线
                            Intent payIntent = new Intent(ConfirmOrderActivity.this, PayOrderActivity.class);
                            payIntent.putExtra("paidMoney", totalMoney);
                            payIntent.putExtra("id",id);
                            payIntent.putExtra("serialNo",serialNo);
                            payIntent.putExtra("payMethod", payMethod);
                            startActivity(payIntent);
                        }
                        // Both paths post refreshShop and updatePurOrder so other subscribers can
                        // reload their lists.
                        EventBus.getDefault().post(new EventMsg("refreshShop"));
                        EventBus.getDefault().post(new EventMsg("updatePurOrder"));
                        btn_commit.setEnabled(true);

                    } else if (0 == res_code) {
                        // A 0 code whose message is this login prompt is retried through
                        // NetUtils.reLoadingTag with SEND_ORDER; any other 0 code shows a failure
                        // message and hides the dialog.
                        if ("请先登录".equals(res_msg)) {
                            NetUtils.reLoadingTag(ConfirmOrderActivity.this, spUtils, SEND_ORDER);
                        } else {
                            WindowUtils.showMsg(ConfirmOrderActivity.this,
                                    "订单确认失败，请返回重新下单");
                            mHandler.sendEmptyMessage(DIALOG_DISMISS);

                        }
                    } else {
                        NetUtils.reLoadingTag(ConfirmOrderActivity.this, spUtils, SEND_ORDER);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Re-enabling the button lets the user submit again after a network error.
                mHandler.sendEmptyMessage(DIALOG_DISMISS);
                btn_commit.setEnabled(true);
            }

            @Override
            public void onCancelled(CancelledException e) {
                mHandler.sendEmptyMessage(DIALOG_DISMISS);
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 加入商品
     * @param orderList
     * @return
     */
    public String getGoods(List<Goods> orderList) {
        // Builds one string of comma-separated key=value pairs per item, joined by semicolons with
        // none after the last; rebackRate is written as 0 for each item. E.g. two items give
        // goodsId=a,num=2,...,rebackRate=0;goodsId=b,...,rebackRate=0, and an empty list yields an
        // empty string.
        String goods = "";
        for (int i = 0; i < orderList.size(); i++) {
            String goodsId = orderList.get(i).getGoodsId();
            String num = orderList.get(i).getNum();
            String paidMoney = orderList.get(i).getPaidMoney();
            String unitPrice = orderList.get(i).getPrice();
            String unit = orderList.get(i).getUnit();
            String rebackRate = orderList.get(i).getRebackRate();
            // Only the last item is written without the trailing semicolon.
            if (i == orderList.size() - 1) {
                goods += "goodsId=" + goodsId + ",num=" + num + ",paidMoney=" + paidMoney
                        + ",unitPrice=" + unitPrice + ",unit=" + unit + ",rebackRate=" + 0;
            } else {
                goods += "goodsId=" + goodsId + ",num=" + num + ",paidMoney=" + paidMoney
                        + ",unitPrice=" + unitPrice + ",unit=" + unit + ",rebackRate=" + 0 + ";";
            }
        }
        return goods;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used, so a picker that returns any other code leaves every
        // field unchanged.
        if (resultCode == RESULT_OK){
            if (requestCode == BACK_CODE){
                // The contact's name is shown and its user id becomes usersecId, which
                // sendOrderInfo adds only when non-empty.
                BackContact.UserListEntity backU = data.getParcelableExtra("back");
                backName = backU.getUserName();
                tv_backContact.setText(backName);
                usersecId = backU.getUserId();
            }
            if (requestCode == PAY_CODE){
                // payMethod takes whatever code is returned; only 2, 3 and 4 update the label, and
                // only 4 replaces cashId.
                payMethod = data.getStringExtra("payType");
                if ("4".equals(payMethod)){
                    tv_payType.setText("上门收款");
                    cashId = data.getStringExtra("cashId");
                }
                if ("3".equals(payMethod)){
                    tv_payType.setText("对公转账");
                }
                if ("2".equals(payMethod)){
                    tv_payType.setText("在线支付");
                }
            }
            if (requestCode == BILL_CODE){
                invoiceId = data.getStringExtra("billId");
                String billInfo = data.getStringExtra("billInfo");
                tv_billInfo.setText(billInfo);
            }
            if (requestCode == STAGE_CODE){
                // relation 1 shows the full-payment row and the total at the bottom. Any other
                // value shows the instalment block with stageMoney and the total, labelled for 2
                // or 3 instalments.
                relation = data.getStringExtra("relation");
                stageMoney = data.getStringExtra("stageMoney");
                if ("1".equals(relation)){
                    rl_fullMoney.setVisibility(View.VISIBLE);
                    ll_stageMoney.setVisibility(View.GONE);
                    CommonUtils.setTextForTV(tv_bottomMoney, rmb + totalMoney);
                }else {
                    rl_fullMoney.setVisibility(View.GONE);
                    ll_stageMoney.setVisibility(View.VISIBLE);
                    CommonUtils.setTextForTV(tv_stageMoney, rmb + stageMoney);
                    CommonUtils.setTextForTV(tv_stageFullMoney, rmb + totalMoney);
                    if ("2".equals(relation)){
                        tv_stage.setText("分两期");
                    }else if ("3".equals(relation)){
                        tv_stage.setText("分三期");
                    }
                }
            }

            if (requestCode == RECEIVER_CODE){
                // select defaults to no. A yes carries the chosen entry, while no refetches the
                // list with isFirst, false after the first request, so the current receiver is
                // kept if it is still listed.
                Bundle b = data.getBundleExtra("bundle");
                String isSelect = b.getString("select","no");
                Log.e("tag",isSelect);
                if ("yes".equals(isSelect)){
                    addressListEntity = b.getParcelable("receiver");
                    setReceiverData(addressListEntity);
                }else if ("no".equals(isSelect)){
                    Log.e("tag",isFirst+"");
                    getReceiverInfo(isFirst);

                }
            }
        }
    }

    /**
     * Receives EventMsg posts from EventBus. reload_suc reruns the request whose tag matches,
     * reload_fail only hides the dialog, and user_clean hides it and passes this activity to
     * AppManager.userClean.
     */
    @Subscribe
    public void updateList(EventMsg eventMsg) {
        //重新加载
        int tag = eventMsg.getTag();
        String msg = eventMsg.getMsg();
        switch (msg) {
            case "reload_suc":
                /** 重新加载，传进一个标志 */
                if (SEND_ORDER == tag) {
                    sendOrderInfo();
                }else if (GET_RECEIVER == tag){
                    getReceiverInfo(isFirst);
                }
                break;
            case "reload_fail":
                mHandler.sendEmptyMessage(DIALOG_DISMISS);
                break;
            case "user_clean":
                mHandler.sendEmptyMessage(DIALOG_DISMISS);
                AppManager.getAppManager().userClean(ConfirmOrderActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page timing under pageName; onPause ends it with the same name.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
