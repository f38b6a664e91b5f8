/*
 * Shows one purchase order, fetched from the server by the order id in the launching intent, and
 * lets the user act on it: cancel, confirm receipt, confirm a collected payment, pay, comment,
 * edit or phone. Every request re-reads cid and token from the "meiyan" preferences and sends them
 * with the order id to one client endpoint, which picks the operation from an object and action
 * pair. getOrderDetail fills the goods list and the order fields first, and setOrderStatus and
 * setPayMethodData then read those fields, so they depend on that order. A result code other than
 * 0 or 1 passes a numeric tag to NetUtils.reLoadingTag, and a later "reload_suc" EventBus message
 * carrying that tag reruns the matching request.
 */
package com.fenvatra.meiyan.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.ConfirmOrderAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.fragment.DGZZFragment;
import com.fenvatra.meiyan.fragment.SMSKFragment;
import com.fenvatra.meiyan.fragment.ZXZFFragment;
import com.fenvatra.meiyan.model.Goods;
import com.fenvatra.meiyan.model.StoOrderDetail;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.view.NoSlideListView;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.fenvatra.meiyan.widget.MessageDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Serves as its own click listener for the action buttons, the arrow and the phone row, and as the
 * pull-down refresh listener of the scroll view; the pull-up callback is empty, and the view is
 * set to pull from the start only.
 */
public class PurOrderDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private TextView tv_amount;
    private NoSlideListView mListView;
    private RelativeLayout rl_arrow;
    private ImageView iv_arrow;
    private TextView tv_orderStatus;
    private TextView tv_orderType;
    private TextView tv_orderTime;
    private TextView tv_orderNum;
    private TextView tv_shopName;
    private TextView tv_shopAdd;
    private TextView tv_shopPhone;
    private TextView tv_billInfo;
    //支付方式
    private TextView tv_payMethod;
    private LinearLayout ll_payMethod;
    private LinearLayout ll_shouldPay;
    private TextView tv_paidMoney;

    //备注
    private TextView tv_remarkContent;
    private RelativeLayout rl_remark;

    private Button btn_cancel;
    private Button btn_getCargo;
    private Button btn_confirm;
    private Button btn_take;
    private Button btn_comment;

    private RelativeLayout rl_button;
    /**
     * Re-read from the "meiyan" preferences at the start of every request method, so each call
     * sends the values stored at that moment.
     */
    private String token;
    private String cid;
    private LoadDialog loadDialog;


    private String orderId;
    /**
     * Request tags passed to NetUtils.reLoadingTag and matched again in reLoadMsg; GET_DETAIL,
     * CONFIRM_RECEIVE, TAKE_MONEY and CANCLE_ORDER hold 1 to 4 and must stay distinct, or a retry
     * would rerun the wrong request.
     */
    private int GET_DETAIL = 1;
    private String role;
    /**
     * Replaced by each request method before sending; cancelOrder builds its own local instance
     * instead.
     */
    private MyHttpParams params;
    private int CONFIRM_RECEIVE = 2;
    private int TAKE_MONEY = 3;
    private int CANCLE_ORDER = 4;
    private String orderTime;
    private MessageDialog dialog;
    /**
     * Server pay method code; setOrderStatus uses it to choose buttons and setPayMethodData uses
     * it to choose the label and payment fragment.
     */
    private String payMethod;

    private SPUtils spUtils;
    private LinearLayout ll_pay;
    private TextView tv_stage;
    /**
     * Server status code; each value from "1" to "8" has its own case in setOrderStatus.
     */
    private String orderStatus;
    private LinearLayout ll_orderLeft;
    private TextView tv_orderLeft;
    private RelativeLayout rl_stage;
    private ImageOptions options;
    private LinearLayout ll_fullMoney, ll_stageMoney;
    private TextView tv_stageFullMoney, tv_stageMoney;
    private String shopId;
    /**
     * Full goods list from the last successful detail load; it is cleared and refilled only when
     * the response has goods, and its size is the count shown in the header.
     */
    private List<Goods> orderList = new ArrayList<>();
    /**
     * Holds only the first item, as a List.subList view over orderList rather than a copy; it is
     * shown while the list is collapsed.
     */
    private List<Goods> subList = new ArrayList<>();
    /**
     * Object and action pair that selects the order-detail operation on the server; the other
     * requests pass their own pairs inline.
     */
    private String client_object = "stock";
    private String client_action = "get_stock_order_info";
    private String goods;
    private LinearLayout ll_surplusTime, ll_nextPayTime;
    private TextView tv_nextPayTime;
    private CountdownView cdv_surplusTime;
    /**
     * Amount of one instalment; it replaces the full amount in the collect prompt and the payment
     * screen when the order has more than one instalment.
     */
    private String periodMoney;
    private String nextPayTIme;
    private TextView tv_orderPaidMoney;
    private String orderPaidMoney;
    /**
     * Read from preferences on each detail load; the value "1" hides the whole payment-method
     * block.
     */
    private String big_mark;
    private String somethingElse;
    private PullToRefreshScrollView pull_to_refresh_sv;
    /**
     * Set only by pull-down refresh; setOrderStatus checks it so that a refresh of an unpaid order
     * does not add a second edit action to the title bar.
     */
    private boolean isRefresh=false;
    private String shopAdd;
    private String shopPhone;
    private String shopName;
    private RelativeLayout rl_shopInfo;
    private LinearLayout ll_phone;
    private TextView tv_receiverAdd;
    private TextView tv_expressCompany;
    private TextView tv_expressNum;
    private TextView tv_expressStatus;
    private LinearLayout ll_express;
    private LinearLayout ll_expressAll;
    private TextView tv_receiverName;
    private TextView tv_receiverPhone;
    private RelativeLayout rl_receiver;
    private String receiverName;
    private String receiverPhone;

    private String receiverAdd;

    private String serialNo;
    private String storageAddress;
    private String storageMobile;
    private String storageContacts;
    private String storageName;
    private String invoiceName;
    private String contactPhone;
    private String contactCard;
    private String contactName;
    private String deliveryDate;
    private String orderType;
    private String paidMoney;


    /**
     * Instalment count as a string; "1" or empty counts as full payment, which decides whether
     * paidMoney or periodMoney is shown and charged.
     */
    private String orderPeriods;
    /**
     * Instalments already paid, as a string; read only in the instalment case of setOrderStatus.
     */
    private String paidPeriod;
    /**
     * Payment deadline in epoch milliseconds; setOrderStatus subtracts System.currentTimeMillis()
     * from it to get the countdown length.
     */
    private double timeEndDate;

    /**
     * A message whose what is 1 runs takeMoney on this handler's thread; any other message is only
     * passed to the superclass.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && 1 == msg.what) {
                takeMoney();
            }
        }

    };
    private String expressCompany;
    private String expressNum;
    private String expressStatus;
    /**
     * Result code that makes onActivityResult close this screen, whatever the request code; it
     * shares the value 2 with CONFIRM_RECEIVE, but the two are compared in different places.
     */
    public static int EDIT_ORDER=2;
    private ConfirmOrderAdapter mAdapter;
    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    String pageName = "PurOrderDetailActivity_采购订单详情";

    /**
     * The layout views must be looked up by initView before getOrderDetail runs, because that
     * method changes the visibility of the receiver and shop blocks before it sends the request.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setTitle("订单详情");
        // The guard avoids registering twice, which EventBus rejects with an exception; the
        // registration is undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // orderId is the only value taken from the intent; every request, the comment screen
            // and the payment screen use it.
            orderId = intent.getStringExtra("orderId");

        }
        spUtils = SPUtils.getInstance(this);
        options = MyHttpParams.getOptions();
        initView();
        getOrderDetail();
        initEvent();
    }

    private void initEvent() {
        rl_arrow.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_take.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        btn_getCargo.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        pull_to_refresh_sv.setOnRefreshListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void getOrderDetail() {
        // Login and company values are re-read on every load, so the role and big_mark used by
        // setOrderStatus and setPayMethodData in the callback match the current preferences.
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        role = (String) readData.get("role");
        big_mark = (String) readData.get("big_mark");

        shopName = (String) readData.get("company_name");
        // A missing part adds an empty string and no separator is inserted, so a province "A", no
        // city and an address "B" give "AB".
        shopAdd = (TextUtils.isEmpty((String) readData.get("company_province"))?"":(String) readData.get("company_province"))
                +(TextUtils.isEmpty((String) readData.get("company_city"))?"":(String) readData.get("company_city"))
                +(TextUtils.isEmpty((String)readData.get("company_add"))?"":(String)readData.get("company_add"));
        shopPhone = (String) readData.get("company_phone");
        // Role "10" sees the receiver block in place of the shop block; setOrderStatus also gives
        // this role no edit action.
        if ("10".equals(role)) {
            rl_receiver.setVisibility(View.VISIBLE);
            rl_shopInfo.setVisibility(View.GONE);
        } else {
            rl_receiver.setVisibility(View.GONE);
            rl_shopInfo.setVisibility(View.VISIBLE);
        }

        // The request goes out as a GET; xUtils delivers the callbacks on the main thread, so they
        // update views directly.
        params = new MyHttpParams(this, "http://admin.shop.example:80/app/client.do", client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("roleCode", role);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Gson gson = new Gson();
                // Gson maps the body onto StoOrderDetail. res_code 1 fills the screen, 0 shows the
                // server message in a toast, and any other code starts the reload path with
                // GET_DETAIL.
                StoOrderDetail stoOrderDetail = gson.fromJson(result, StoOrderDetail.class);
                int res_code = stoOrderDetail.getRes_code();
                if (1 == res_code) {
                    //订单商品
                    List<StoOrderDetail.OrderDetailEntity.GoodsListEntity> goodsList = stoOrderDetail.getOrderDetail().getGoodsList();
                    // An empty or missing goods list leaves orderList untouched, so the items from
                    // the previous load stay on screen.
                    if (goodsList != null && goodsList.size() > 0) {
                        if (orderList != null) {
                            orderList.clear();
                        }
                        for (int i = 0; i < goodsList.size(); i++) {
                            StoOrderDetail.OrderDetailEntity.GoodsListEntity goodsListEntity = goodsList.get(i);
                            // getMoney() supplies all three money arguments of Goods, and the last
                            // argument is an empty string.
                            Goods goods = new Goods(goodsListEntity.getGoodsUrl(),
                                    goodsListEntity.getGoodsName(), goodsListEntity.getGoodsNameDesc(), goodsListEntity.getMoney(),
                                    goodsListEntity.getNum(), goodsListEntity.getGoodsUnit(), goodsListEntity.getMoney(), goodsListEntity.getMoney(), goodsListEntity.getId(),"");
                            orderList.add(goods);
                        }
                    }
                    // The first load builds the adapter and later loads reuse it through
                    // changeDatas. With more than one item the list starts collapsed: for three
                    // items the header shows a count of 3, only the first item is listed, and the
                    // arrow is tagged "down" so the next click expands it.
                    if (mAdapter==null){
                        if (orderList.size() > 1) {
                            tv_amount.setText("订单商品（共" + orderList.size() + "种）");
                            rl_arrow.setVisibility(View.VISIBLE);
                            subList = orderList.subList(0, 1);
                            mAdapter = new ConfirmOrderAdapter(PurOrderDetailActivity.this, subList, "purchase");
                            rl_arrow.setTag("down");
                            iv_arrow.setImageResource(R.mipmap.order_detail_down);
                        } else {
                            tv_amount.setText("订单商品");
                            rl_arrow.setVisibility(View.GONE);
                            mAdapter = new ConfirmOrderAdapter(PurOrderDetailActivity.this, orderList, "purchase");
                        }
                    }else{
                        if (orderList.size() > 1) {
                            tv_amount.setText("订单商品（共" + orderList.size() + "种）");
                            rl_arrow.setVisibility(View.VISIBLE);
                            subList = orderList.subList(0, 1);
                            mAdapter.changeDatas(subList);
                            rl_arrow.setTag("down");
                            iv_arrow.setImageResource(R.mipmap.order_detail_down);
                        } else {
                            tv_amount.setText("订单商品");
                            rl_arrow.setVisibility(View.GONE);
                            mAdapter.changeDatas(orderList);
                        }
                    }

                    // The adapter is set again on every load, which rebinds the list after
                    // changeDatas as well.
                    mListView.setAdapter(mAdapter);
                    goods = getGoods(orderList);

                    //订单基本信息
                    shopId = stoOrderDetail.getOrderDetail().getShopId();
                    orderStatus = stoOrderDetail.getOrderDetail().getOrderStatus();
                    orderTime = stoOrderDetail.getOrderDetail().getOrderTime();
                    serialNo = stoOrderDetail.getOrderDetail().getSerialNo();
                    orderType = stoOrderDetail.getOrderDetail().getOrderType();
                    deliveryDate = stoOrderDetail.getOrderDetail().getDeliveryDate();
                    contactName = stoOrderDetail.getOrderDetail().getContactName();
                    contactCard = stoOrderDetail.getOrderDetail().getContactIdCard();
                    contactPhone = stoOrderDetail.getOrderDetail().getContactPhone();
                    payMethod = stoOrderDetail.getOrderDetail().getPayMethod();
                    invoiceName = stoOrderDetail.getOrderDetail().getInvoiceName();
                    storageName = stoOrderDetail.getOrderDetail().getStorageName();
                    storageContacts = stoOrderDetail.getOrderDetail().getStorageContacts();
                    storageMobile = stoOrderDetail.getOrderDetail().getStorageMobile();
                    storageAddress = stoOrderDetail.getOrderDetail().getStorageAddress();
                    // copeMoney is parsed as a double and formatted to two decimals, so "12.5"
                    // becomes "12.50"; this string is the full amount shown and passed on by the
                    // payment actions.
                    paidMoney = String.format("%.2f", Double.parseDouble(stoOrderDetail.getOrderDetail().getCopeMoney()));

                    orderPeriods = stoOrderDetail.getOrderDetail().getOrderPeriods();
                    paidPeriod = stoOrderDetail.getOrderDetail().getPaidPeriod();
                    periodMoney = stoOrderDetail.getOrderDetail().getPeriodMoney();
                    timeEndDate=stoOrderDetail.getOrderDetail().getTimeEndDate();
                    somethingElse=stoOrderDetail.getOrderDetail().getSomethingElse();
                    // The remark row is shown only when the server sends non-empty remark text,
                    // and is hidden again if a later load has none.
                    if(!StringUtils.isEmpty(somethingElse)){
                        rl_remark.setVisibility(View.VISIBLE);
                        tv_remarkContent.setText(somethingElse);
                    }else{
                        rl_remark.setVisibility(View.GONE);
                    }
                    stoOrderDetail.getOrderDetail().getGuanlianName();
                    Log.d("PurOrderDetailActivity", String.valueOf(orderPeriods));
                    // Order type "10" carries an address block, so receiver details and shipping
                    // state fill the screen in place of the shop details and the full-amount row.
                    if (orderType.equals("10")) {
                        receiverName = stoOrderDetail.getAddressInfo().getReceiverName();
                        receiverPhone = stoOrderDetail.getAddressInfo().getReceiverPhone();
                        // The four address parts are joined with no separator and no check for
                        // empty parts.
                        receiverAdd = stoOrderDetail.getAddressInfo().getReceiverProvince() + stoOrderDetail.getAddressInfo().
                                getReceiverCity() + stoOrderDetail.getAddressInfo().getReceiverCounty() +
                                stoOrderDetail.getAddressInfo().getReceiverAddress();
                        expressStatus = stoOrderDetail.getAddressInfo().getSendStatus();
                        expressCompany = stoOrderDetail.getAddressInfo().getExpressName();
                        expressNum = stoOrderDetail.getAddressInfo().getExpressNum();

                        CommonUtils.setTextForTV(tv_orderType, "采购订单");
                        CommonUtils.setTextForTV(tv_receiverName, receiverName);
                        CommonUtils.setTextForTV(tv_receiverAdd, receiverAdd);
                        CommonUtils.setTextForTV(tv_receiverPhone, receiverPhone);
                        // Shipping state "1" shows the section with only the status label for
                        // awaiting shipment, "0" hides the whole section, and any other value also
                        // shows company and tracking number, labelled as shipped for "2" and
                        // signed for on "4"; other values leave the label as it was.
                        if (expressStatus.equals("1")) {
                            ll_expressAll.setVisibility(View.VISIBLE);
                            ll_express.setVisibility(View.GONE);
                            CommonUtils.setTextForTV(tv_expressStatus, "待发货");
                        } else if (expressStatus.equals("0")) {
                            ll_expressAll.setVisibility(View.GONE);
                        } else {
                            ll_expressAll.setVisibility(View.VISIBLE);
                            ll_express.setVisibility(View.VISIBLE);
                            CommonUtils.setTextForTV(tv_expressCompany, expressCompany);
                            CommonUtils.setTextForTV(tv_expressNum, expressNum);
                            if(expressStatus.equals("2")){
                                CommonUtils.setTextForTV(tv_expressStatus, "已发货");
                            }else if(expressStatus.equals("4")){
                                CommonUtils.setTextForTV(tv_expressStatus, "已签收");

                            }
                        }
                        CommonUtils.setTextForTV(tv_paidMoney, getResources().getString(R.string.rmb) + paidMoney);
                    } else {
                        // For other order types the full-amount row replaces the instalment rows
                        // only for full payment; instalment orders keep whatever visibility the
                        // layout gives those rows.
                        ll_expressAll.setVisibility(View.GONE);
                        //全款
                        if ("1".equals(orderPeriods) || TextUtils.isEmpty(orderPeriods)) {
                            ll_stageMoney.setVisibility(View.GONE);
                            ll_fullMoney.setVisibility(View.VISIBLE);
                            rl_stage.setVisibility(View.GONE);
                            CommonUtils.setTextForTV(tv_paidMoney, getResources().getString(R.string.rmb) + paidMoney);
                        }
                        timeEndDate=stoOrderDetail.getOrderDetail().getTimeEndDate();
                        setShopInfo();
                    }


                    // Must run after every order field above is assigned, because the status logic
                    // reads role, payMethod, orderPeriods, paidPeriod and timeEndDate; the raw
                    // response is passed along for the edit screen.
                    setOrderStatus(orderStatus, result);

                    CommonUtils.setTextForTV(tv_billInfo, invoiceName);
                    // Uses big_mark, loaded at the start of getOrderDetail.
                    setPayMethodData(payMethod);

                } else if (res_code == 0) {
                    Toast.makeText(PurOrderDetailActivity.this, stoOrderDetail.getRes_msg(), Toast.LENGTH_SHORT).show();
                } else {
                    NetUtils.reLoadingTag(PurOrderDetailActivity.this, spUtils, GET_DETAIL);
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
                // onFinished follows success, error and cancel alike, so the pull indicator stops
                // even when the request fails.
                pull_to_refresh_sv.onRefreshComplete();
            }
        });
    }

    /**
     * Fills the shop block from the preference values read in getOrderDetail, not from the order
     * response.
     */
    private void setShopInfo() {
        CommonUtils.setTextForTV(tv_shopName, shopName);
        CommonUtils.setTextForTV(tv_shopAdd, shopAdd);
        CommonUtils.setTextForTV(tv_shopPhone, shopPhone);
    }


    /**
     * Maps the status code to a label and decides which action buttons and timers appear. An empty
     * status skips the switch and an unknown code changes nothing, but the order time and number
     * are set in every case. A button that a case does not touch keeps its earlier visibility,
     * which matters when a reload moves the order to a new status.
     */
    @SuppressLint("SetTextI18n")
    private void setOrderStatus(String orderStatus, final String result) {
        if (!TextUtils.isEmpty(orderStatus)) {
            switch (orderStatus) {
                case "1":
                    btn_getCargo.setVisibility(View.GONE);
                    tv_orderStatus.setText("待支付");
                    rl_button.setVisibility(View.VISIBLE);
                    ll_surplusTime.setVisibility(View.VISIBLE);
                    // The double difference is truncated to milliseconds: with the deadline 60,000
                    // ms ahead the countdown starts at one minute; a deadline already past leaves
                    // the row visible but not started.
                    long needMills=(long)(timeEndDate-System.currentTimeMillis());
                    if(needMills>0){
                        cdv_surplusTime.start(needMills);
                    }
                    // Role "5" can only confirm a collected payment, and only for pay method "4";
                    // other roles get cancel and can pay here only for pay methods "1" and "2".
                    if ("5".equals(role)) {
                        btn_confirm.setVisibility(View.GONE);
                        btn_cancel.setVisibility(View.GONE);

                        if ("4".equals(payMethod)) {
                            btn_take.setVisibility(View.VISIBLE);
                        } else {
                            btn_take.setVisibility(View.GONE);
                        }
                    } else {
                        btn_take.setVisibility(View.GONE);
                        btn_cancel.setVisibility(View.VISIBLE);
                        if ("1".equals(payMethod) || "2".equals(payMethod)) {
                            btn_confirm.setVisibility(View.VISIBLE);
                        } else {
                            btn_confirm.setVisibility(View.GONE);

                        }
                    }
                    // The edit action hands the raw response to EditOrderGoodsActivity under
                    // request code 1, and onActivityResult handles what comes back.
                    if (!role.equals("10")&&!isRefresh) {
                        TextView tv_editRight = new TextView(this);
                        tv_editRight.setText("编辑订单");
                        tv_editRight.setTextColor(Color.WHITE);
                        tv_editRight.setTextSize(15F);
                        setRight(tv_editRight);
                        tv_editRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(PurOrderDetailActivity.this, EditOrderGoodsActivity.class);
                                intent.putExtra("result", result);
                                startActivityForResult(intent, 1);
                            }
                        });
                    }


                    break;
                // A paid order hides the amount-due row and offers only the comment button.
                case "2":
                    btn_getCargo.setVisibility(View.GONE);
                    tv_orderStatus.setText("已付款");
                    rl_button.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.GONE);
                    btn_take.setVisibility(View.GONE);
                    ll_shouldPay.setVisibility(View.GONE);
                    btn_getCargo.setVisibility(View.GONE);
                    btn_comment.setVisibility(View.VISIBLE);
                    break;
                // Refunded, cancelled, awaiting-receipt and received orders show the button bar
                // with every action hidden except receipt confirmation, which appears only for
                // code "5".
                case "3":
                    tv_orderStatus.setText("已退款");
                    rl_button.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.GONE);
                    btn_take.setVisibility(View.GONE);
                    btn_getCargo.setVisibility(View.GONE);
                    break;
                case "4":
                    tv_orderStatus.setText("已取消");
                    rl_button.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.GONE);
                    btn_take.setVisibility(View.GONE);
                    btn_getCargo.setVisibility(View.GONE);
                    break;
                case "5":
                    tv_orderStatus.setText("待收货");
                    rl_button.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.GONE);
                    btn_take.setVisibility(View.GONE);
                    btn_getCargo.setVisibility(View.VISIBLE);
                    break;
                case "6":
                    tv_orderStatus.setText("已收货");
                    rl_button.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.GONE);
                    btn_take.setVisibility(View.GONE);
                    btn_getCargo.setVisibility(View.GONE);
                    break;
                case "7":
                    btn_getCargo.setVisibility(View.GONE);
                    tv_orderStatus.setText("分期付款未完成");
                    rl_button.setVisibility(View.VISIBLE);
                    ll_surplusTime.setVisibility(View.VISIBLE);
                    // three days beyond the end date
                    long needMills2=(long)(timeEndDate-System.currentTimeMillis()+3*24*60*60*1000);
                    if(needMills2>0){
                        cdv_surplusTime.start(needMills2);
                    }
                    // Same role rule as for unpaid orders: role "5" only collects, and only for
                    // pay method "4".
                    if ("5".equals(role)) {
                        btn_confirm.setVisibility(View.GONE);
                        btn_cancel.setVisibility(View.GONE);
                        if ("4".equals(payMethod)) {
                            btn_take.setVisibility(View.VISIBLE);
                        } else {
                            btn_take.setVisibility(View.GONE);
                        }
                    } else {
                        btn_take.setVisibility(View.GONE);
                        if ("1".equals(payMethod) || "2".equals(payMethod)) {
                            btn_confirm.setVisibility(View.VISIBLE);
                        } else {
                            btn_confirm.setVisibility(View.GONE);

                        }
                        // For two or three instalments, cancel and the countdown appear only while
                        // paidPeriod is "0"; once any instalment is paid, the next-payment row
                        // replaces them. Any other instalment count shows cancel and keeps the
                        // countdown row shown above.
                        if ("2".equals(orderPeriods)) {
                            if ("0".equals(paidPeriod)) {
                                btn_cancel.setVisibility(View.VISIBLE);
                                ll_surplusTime.setVisibility(View.VISIBLE);
                                ll_nextPayTime.setVisibility(View.GONE);
                            } else if ("1".equals(paidPeriod)) {
                                btn_cancel.setVisibility(View.GONE);
                                ll_surplusTime.setVisibility(View.GONE);
                                ll_nextPayTime.setVisibility(View.VISIBLE);

                            }else {
                                btn_cancel.setVisibility(View.GONE);
                                ll_surplusTime.setVisibility(View.GONE);
                                ll_nextPayTime.setVisibility(View.VISIBLE);
                            }
                        } else if ("3".equals(orderPeriods)) {
                            if ("0".equals(paidPeriod)) {
                                btn_cancel.setVisibility(View.VISIBLE);
                                ll_surplusTime.setVisibility(View.VISIBLE);
                                ll_nextPayTime.setVisibility(View.GONE);
                            } else if ("1".equals(paidPeriod)) {
                                btn_cancel.setVisibility(View.GONE);
                                ll_surplusTime.setVisibility(View.GONE);
                                ll_nextPayTime.setVisibility(View.VISIBLE);
                            } else if ("2".equals(paidPeriod)) {
                                btn_cancel.setVisibility(View.GONE);
                                ll_surplusTime.setVisibility(View.GONE);
                                ll_nextPayTime.setVisibility(View.VISIBLE);
                            }else{
                                btn_cancel.setVisibility(View.GONE);
                                ll_surplusTime.setVisibility(View.GONE);
                                ll_nextPayTime.setVisibility(View.VISIBLE);
                            }
                        } else {
                            btn_cancel.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // An order awaiting confirmation can still be cancelled, but shows no pay or
                // receipt action.
                case "8":
                    tv_orderStatus.setText("订单确认中");
                    rl_button.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_take.setVisibility(View.GONE);
                    btn_getCargo.setVisibility(View.GONE);
                    break;

            }
        }
        CommonUtils.setTextForTV(tv_orderTime, orderTime);
        CommonUtils.setTextForTV(tv_orderNum, serialNo);
    }

    /**
     *
     * 收货确认
     */
    private void receiveConfirm() {
        // Confirms receipt of the goods. On success it closes the loader, posts "reOrder" and
        // "pay" on EventBus, and reloads this detail to show the new status.
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        // A new loader is created only when none is showing, so a retry through reLoadMsg does not
        // stack dialogs.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = new LoadDialog(this, false, "正在确认确认收货...");
            loadDialog.show();
        }
        params = new MyHttpParams(this, "http://admin.shop.example:80/app/client.do", "stock", "receive_confirm");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("roleCode", role);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (1 == res_code) {
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                        //成功
                        EventBus.getDefault().post(new EventMsg("reOrder"));
                        EventBus.getDefault().post(new EventMsg("pay"));
                        WindowUtils.showMsg(PurOrderDetailActivity.this, "收货成功");
                        getOrderDetail();
                    } else if (res_code == 0) {
                        WindowUtils.showMsg(PurOrderDetailActivity.this, res_msg);
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                    } else {
                        // Any other code leaves the loader open and starts the reload path with
                        // CONFIRM_RECEIVE; a later "reload_suc" calls this method again.
                        NetUtils.reLoadingTag(PurOrderDetailActivity.this, spUtils, CONFIRM_RECEIVE);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks res_code or res_msg, is only printed,
                    // and no message is shown to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                Toast.makeText(PurOrderDetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 设置支付方式布局
     *
     * @param payMethod
     */
    private void setPayMethodData(String payMethod) {
        // Outside the big_mark case, codes "1" to "4" map to 0 to 3. "1" only sets the online
        // label; "2" also shows ZXZFFragment, "3" DGZZFragment and "4" SMSKFragment. An unknown
        // code leaves the label and container unchanged, though the block is still made visible.
        if ("1".equals(big_mark)) {
            ll_pay.setVisibility(View.GONE);
        } else {
            ll_pay.setVisibility(View.VISIBLE);
            /*
             * 选中局部fragment实现
             */
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            int payType = -1;
            switch (payMethod) {
                case "1":
                    payType = 0;
                    break;
                case "2":
                    payType = 1;
                    break;
                case "3":
                    payType = 2;
                    break;
                case "4":
                    payType = 3;
                    break;
            }
            switch (payType) {
                case 0:

                    tv_payMethod.setText("在线支付");
                    break;
                case 1:
                    tv_payMethod.setText("在线支付");
                    // replace swaps out any fragment left from a previous load, so repeated loads
                    // do not stack payment views in the container.
                    transaction.replace(R.id.ll_act_purchase_order_detail_payMethod, new ZXZFFragment());
                    transaction.commit();
                    break;
                case 2:
                    tv_payMethod.setText("对公转账");
                    transaction.replace(R.id.ll_act_purchase_order_detail_payMethod, new DGZZFragment());
                    transaction.commit();
                    break;
                case 3:
                    tv_payMethod.setText("上门收款");
                    transaction.replace(R.id.ll_act_purchase_order_detail_payMethod, new SMSKFragment());
                    transaction.commit();
                    break;
            }
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Only looks up views, except for two defaults: the countdown row starts hidden, since
        // only the unpaid and instalment statuses show it, and pull-to-refresh is limited to
        // pulling from the start.
        tv_amount = (TextView) findViewById(R.id.tv_act_order_detail_amount);
        mListView = (NoSlideListView) findViewById(R.id.lv_act_order_detail);
        rl_arrow = (RelativeLayout) findViewById(R.id.rl_act_order_detail_arrow);
        iv_arrow = (ImageView) findViewById(R.id.iv_act_order_detail_arrow);
        tv_orderStatus = (TextView) findViewById(R.id.tv_act_order_detail_status);
        tv_orderType = (TextView) findViewById(R.id.tv_act_order_detail_type);
        tv_orderTime = (TextView) findViewById(R.id.tv_act_order_detail_time);
        tv_orderNum = (TextView) findViewById(R.id.tv_act_order_detail_num);
        tv_shopName = (TextView) findViewById(R.id.tv_act_order_detail_shopName);
        tv_shopAdd = (TextView) findViewById(R.id.tv_act_order_detail_shopAdd);
        tv_shopPhone = (TextView) findViewById(R.id.tv_act_order_detail_phone);

        tv_billInfo = (TextView) findViewById(R.id.tv_act_order_detail_billInfo);

        tv_payMethod = (TextView) findViewById(R.id.tv_act_order_detail_payType);
        ll_payMethod = (LinearLayout) findViewById(R.id.ll_act_purchase_order_detail_payMethod);
        ll_shouldPay = (LinearLayout) findViewById(R.id.ll_act_order_detail_shuold_pay);
        tv_paidMoney = (TextView) findViewById(R.id.tv_act_order_detail_paidMoney);
        btn_comment = (Button) findViewById(R.id.btn_act_order_detail_comment);


        rl_button = (RelativeLayout) findViewById(R.id.rl_act_order_detail_button);

        tv_remarkContent = (TextView) findViewById(R.id.tv_act_order_detail_remark_content);
        rl_remark = (RelativeLayout) findViewById(R.id.rl_act_order_detail_remark);
        btn_cancel = (Button) findViewById(R.id.btn_act_order_detail_cancelOrder);
        btn_getCargo = (Button) findViewById(R.id.btn_act_order_detail_getCargo);
        btn_confirm = (Button) findViewById(R.id.btn_act_order_detail_rightOrder);
        btn_take = (Button) findViewById(R.id.btn_act_order_detail_takeOrder);
        ll_surplusTime = (LinearLayout) findViewById(R.id.ll_act_order_detail_surplus_time);
        ll_nextPayTime = (LinearLayout) findViewById(R.id.ll_act_order_detail_next_pay_time);
        cdv_surplusTime = (CountdownView) findViewById(R.id.cdv_act_order_detail_surplus_time);
        ll_surplusTime.setVisibility(View.GONE);
        rl_stage = (RelativeLayout) findViewById(R.id.rl_act_order_detail_stage);
        tv_stage = (TextView) findViewById(R.id.tv_act_order_detail_stage);
        ll_fullMoney = (LinearLayout) findViewById(R.id.ll_act_order_detail_fullMoney);
        ll_stageMoney = (LinearLayout) findViewById(R.id.ll_act_order_detail_stageMoney);
        tv_stageFullMoney = (TextView) findViewById(R.id.tv_act_order_detail_stage_totalMoney);
        tv_stageMoney = (TextView) findViewById(R.id.tv_act_order_detail_stage_stageMoney);
        tv_nextPayTime = (TextView) findViewById(R.id.tv_act_order_detail_next_pay_time);
        tv_orderPaidMoney = (TextView) findViewById(R.id.tv_act_order_detail_paid_money);
        tv_receiverAdd = (TextView) findViewById(R.id.tv_act_confirm_order_receiverAdd);
        tv_expressCompany = (TextView) findViewById(R.id.tv_act_order_detail_express_company);

        tv_expressNum = (TextView) findViewById(R.id.tv_act_order_detail_express_num);
        tv_expressStatus = (TextView) findViewById(R.id.tv_act_order_detail_express_status);
        ll_express = (LinearLayout) findViewById(R.id.ll_act_order_detail_express);
        ll_expressAll = (LinearLayout) findViewById(R.id.ll_act_order_detail_express_all);

        tv_receiverName = (TextView) findViewById(R.id.tv_act_confirm_order_receiverName);
        tv_receiverPhone = (TextView) findViewById(R.id.tv_act_confirm_order_receiverPhone);
        rl_receiver = (RelativeLayout) findViewById(R.id.rl_act_confirm_order_receiver);
        rl_shopInfo = (RelativeLayout) findViewById(R.id.rl_act_order_detail_shopInfo);
        ll_phone = (LinearLayout) findViewById(R.id.ll_act_order_detail_phone);
        pull_to_refresh_sv = (PullToRefreshScrollView) findViewById(R.id.pull_to_refresh_sv_pur);
        pull_to_refresh_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ll_pay = (LinearLayout) findViewById(R.id.ll_payMethod);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_act_order_detail_cancelOrder:
                //取消订单
                if (!TextUtils.isEmpty(orderId)) {

                    cancelOrder(orderId);
                }

                break;
            case R.id.btn_act_order_detail_comment:
                Intent commentIntent = new Intent(this, CommentGoodsListActivity.class);
                commentIntent.putExtra("orderId", orderId);
                startActivity(commentIntent);

                break;
            case R.id.btn_act_order_detail_getCargo:
                receiveConfirm();
                break;
            case R.id.btn_act_order_detail_rightOrder:
                sendOrderInfo();
                break;
            case R.id.btn_act_order_detail_takeOrder:
                // Any open prompt is closed first so that only one exists. The amount is paidMoney
                // for full payment and periodMoney otherwise, so a full order of 12.50 reads as
                // collecting 12.50 yuan.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                String money;
                if ("1".equals(orderPeriods) || TextUtils.isEmpty(orderPeriods)) {
                    money = paidMoney;
                } else {
                    money = periodMoney;
                }
                dialog = new MessageDialog(this, "", "取消", "确认收款", "收款" + money + "元", true);
                dialog.show();
                dialog.setBtn1ClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setBtn2ClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming runs takeMoney directly, with the same loader and retry
                        // handling as any other collect request.
                        takeMoney();

                    }

                });
                break;
            case R.id.ll_act_order_detail_phone:
                // Request code 333 links this request to the two annotated methods below;
                // PermissionGen calls one of them from onRequestPermissionsResult.
                PermissionGen.with(this).addRequestCode(333).permissions(Manifest.permission.CALL_PHONE).request();
                break;
            // The arrow tag tracks whether the list is expanded. "down" means collapsed, so a
            // click builds an adapter over the full orderList and sets the tag to "up"; the next
            // click goes back to the one-item subList. Each click creates a new adapter, and that
            // adapter is the one getOrderDetail reuses on the next load.
            case R.id.rl_act_order_detail_arrow:
                String tag = (String) rl_arrow.getTag();
                if ("down".equals(tag)) {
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


    @PermissionSuccess(requestCode = 333)
    public void requsetLocationSuccess() {
        // Dials the number from the company_phone string resource, not the shop phone shown on
        // screen.
        String telNum = getResources().getString(R.string.company_phone);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + telNum));
        startActivity(intent);
    }

    @PermissionFail(requestCode = 333)
    public void requsetLocationFailed() {
        Toast.makeText(this, "请允许拨打电话", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result so PermissionGen can call the success or failure method for
        // code 333.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Confirms that payment was collected for this order. It uses the same loader, result handling
     * and reload path as receiveConfirm, but with the TAKE_MONEY tag and without sending roleCode.
     */
    private void takeMoney() {
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = new LoadDialog(this, false, "正在确认收款...");
            loadDialog.show();
        }
        params = new MyHttpParams(this, "http://admin.shop.example:80/app/client.do", "user", "collect_money_confirm");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("orderId", orderId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (1 == res_code) {
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                        //成功
                        EventBus.getDefault().post(new EventMsg("reOrder"));
                        EventBus.getDefault().post(new EventMsg("pay"));
                        WindowUtils.showMsg(PurOrderDetailActivity.this, "收款成功");
                        getOrderDetail();
                    } else if (res_code == 0) {
                        WindowUtils.showMsg(PurOrderDetailActivity.this, res_msg);
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }


                    } else {
                        NetUtils.reLoadingTag(PurOrderDetailActivity.this, spUtils, TAKE_MONEY);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                Toast.makeText(PurOrderDetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Opens the payment screen with the amount due now: the full amount when the instalment count
     * is "1" or empty, else a single instalment. The order id, serial number and pay method go
     * along as extras.
     */
    public void sendOrderInfo() {
        final String money;
        if ("1".equals(orderPeriods) || TextUtils.isEmpty(orderPeriods)) {
            money = paidMoney;
        } else {
            money = periodMoney;
        }
        Intent intent = new Intent(this, PayOrderActivity.class);
        intent.putExtra("paidMoney", money);
        intent.putExtra("id", orderId);
        intent.putExtra("serialNo", serialNo);
        intent.putExtra("payMethod", payMethod);
        startActivity(intent);
    }

    /**
     * Writes each item as comma-separated key=value pairs and joins the items with ";" with none
     * at the end, so two items give "goodsId=a,...,rebackRate=x;goodsId=b,...,rebackRate=y". An
     * empty list returns an empty string.
     */
    public String getGoods(List<Goods> orderList) {
        String goods = "";
        for (int i = 0; i < orderList.size(); i++) {
            String goodsId = orderList.get(i).getGoodsId();
            String num = orderList.get(i).getNum();
            String paidMoney = orderList.get(i).getPaidMoney();
            String copeMoney = orderList.get(i).getCopeMoney();
            String unit = orderList.get(i).getUnit();
            String rebackRate = orderList.get(i).getRebackRate();
            if (i == orderList.size() - 1) {
                goods = goods + "goodsId=" + goodsId + ",num=" + num + ",paidMoney=" + paidMoney + ",copeMoney=" + paidMoney + ",unit=" + unit + ",rebackRate=" + rebackRate;
            } else {
                goods = goods + "goodsId=" + goodsId + ",num=" + num + ",paidMoney=" + paidMoney + ",copeMoney=" + paidMoney + ",unit=" + unit + ",rebackRate=" + rebackRate + ";";
            }
        }
        return goods;
    }

    /**
     * 取消订单
     *
     * @param orderId
     */
    private void cancelOrder(String orderId) {
        // Cancels the order on the server without a loader. On success it posts "updatePurOrder"
        // and closes this screen through AppManager. It uses its orderId argument, which reLoadMsg
        // passes back in on retry.
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        MyHttpParams params = new MyHttpParams(this, "http://admin.shop.example:80/app/client.do", "stock", "stock_order_cancel");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("orderId", orderId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (1 == res_code) {
                        Toast.makeText(PurOrderDetailActivity.this, "订单取消成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new EventMsg("updatePurOrder"));
                        AppManager.getAppManager().finishActivity(PurOrderDetailActivity.this);
                    } else if (res_code == 0) {
                        Toast.makeText(PurOrderDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                    } else {
                        NetUtils.reLoadingTag(PurOrderDetailActivity.this, spUtils, CANCLE_ORDER);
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

    /**
     * Handles the reload path that NetUtils.reLoadingTag starts. "reload_fail" closes the loader
     * and reports a timeout; "user_clean" closes it and passes control to AppManager.userClean;
     * "reload_suc" reruns the request whose tag it carries. Other messages, including "reOrder"
     * and "pay" posted by this screen, match no case and are ignored.
     */
    @Subscribe
    public void reLoadMsg(EventMsg eventMsg) {
        int tag = eventMsg.getTag();
        String msg = eventMsg.getMsg();
        switch (msg) {
            case "reload_fail":
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }

                Toast.makeText(this,"请求超时",Toast.LENGTH_SHORT).show();
                break;
            case "user_clean":
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                AppManager.getAppManager().userClean(this);
                break;
            case "reload_suc":
                //成功重新请求接口


                if (GET_DETAIL == tag) {
                    getOrderDetail();
                } else if (CONFIRM_RECEIVE == tag) {
                    receiveConfirm();
                } else if (TAKE_MONEY == tag) {
                    takeMoney();
                } else if (CANCLE_ORDER == tag) {
                    cancelOrder(orderId);

                }
                break;


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the guarded registration in onCreate, so no events reach this screen after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in pairs, so the time counted for pageName covers only
        // the time the screen is in the foreground.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Marks the load as a refresh before requesting, so setOrderStatus skips the edit action;
        // nothing here clears the flag afterwards.
        isRefresh=true;
        getOrderDetail();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of EDIT_ORDER (2) closes this screen by class through AppManager, whatever the
        // request code.
        if(resultCode==EDIT_ORDER){
            AppManager.getAppManager().finishActivity(PurOrderDetailActivity.class);
        }
    }
}
