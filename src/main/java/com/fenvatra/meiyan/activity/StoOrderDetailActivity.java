/*
 * Shows the details of one storage order fetched from the server and offers the actions its status
 * allows: cancel, confirm receipt, pay, confirm collection of money, and calling customer service.
 * onCreate reads the order id, or, when the intent carries a "from" extra, a child order id and
 * provider id, then binds the views and starts getOrderDetail. When the response arrives,
 * getOrderDetail copies it into fields, and setOrderStatus, setShopInfo, setPayMethodData and
 * setPickData push those fields into the views. Whether from equals "child" decides which endpoint
 * and parameters each request uses. A response code other than 1 or 0 hands a request tag to
 * NetUtils.reLoadingTag, and reLoadMsg, an EventBus subscriber registered for the activity's
 * lifetime, replays the tagged request when a "reload_suc" message arrives.
 */
package com.fenvatra.meiyan.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.OrderDetailsAdapter;
import com.fenvatra.meiyan.event.EventMsg;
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
 * Implements OnClickListener so that a single onClick switch on the view id handles the arrow row,
 * pay, phone, cancel, confirm and take views that initEvent wires to this activity.
 */
public class StoOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    //-----------------------------仓/车--------------------------------
    //商品信息tv
    private TextView tv_amount;
    private NoSlideListView mListView;//商品列表
    private RelativeLayout rl_arrow;
    private ImageView iv_arrow;//展开，收缩箭头

    //订单状态tv
    private TextView tv_orderStatus;
    private TextView tv_orderTime;
    private TextView tv_orderNum;
    private TextView tv_shopName;
    private TextView tv_shopAdd;
    private TextView tv_shopPhone;

    //提货方式tv
    private RelativeLayout rl_sendMethod;
    private LinearLayout ll_pickMethod;
    private TextView tv_pickMethod;
    private TextView tv_payType;
    private TextView tv_pickTime;
    //提货方式-上门自提
    private TextView tv_contactName;
    private TextView tv_contactPhone;
    //提货方式-仓库自提
    private LinearLayout ll_stoInfo;
    private TextView tv_stoName;
    private TextView tv_stoContact;
    private TextView tv_stoPhone;
    private TextView tv_stoAdd;
    //发票信息
    private RelativeLayout rl_billInfo;
    private TextView tv_billInfo;

    //底部按钮
    private RelativeLayout rl_button;
    private TextView tv_paidMoney;//付款金额
    private Button btn_cancel;
    private Button btn_confirm;
    private Button btn_pay;//付款按钮
    private LinearLayout ll_surplusTime;//剩余时间
    private LinearLayout ll_phone;//客服电话
    //已经收款确认按钮
    private Button btn_take;
    //配送还款剩余时间
    private CountdownView cdv_surplusTime;

    //备注
    private TextView tv_reMark;

    /**
     * Replaced rather than updated whenever the list switches between the one-item preview and the
     * full list, and the ListView is re-bound to the new adapter each time.
     */
    private OrderDetailsAdapter mAdapter;

    //-----------------------------job--------------------------
    private String orderStatus;
    private String orderTime;
    private String serialNo;
    private String shopName;
    private String shopPhone;
    private String shopAdd;

    private String payMethod;//提货方式
    private String deliveryDate;
    private String invoiceName;//发票信息
    /**
     * copeMoney and freight hold the server amounts reprinted with two decimals, for example
     * "12.5" becomes "12.50". setOrderStatus parses copeMoney back to a double to decide whether
     * the pay button shows, and setPrice and sendOrderInfo pick one of the two by big_mark.
     */
    private String copeMoney;//订金
    private String freight;//运费
    private String reMark;
    /**
     * Null unless the launching intent carried a "from" extra. Only the value "child" switches
     * requests to the child-order endpoints and hides the delivery and invoice rows. Any non-null
     * value selects the shorter status table in setOrderStatus.
     */
    private String from;
    //------仓库提货
    private String storageName;
    private String storageContacts;
    private String storageMobile;
    private String storageAddress;
    //-----上门自提
    private String contactName;
    private String contactPhone;
    private String contactCard;

    //获取本地cid ，token
    private SPUtils spUtils;
    /**
     * Session values read from the "meiyan" preferences map. Each request method re-reads cid and
     * token just before it builds its parameters, so a replay after NetUtils.reLoadingTag uses
     * whatever is stored by then.
     */
    private String cid;
    private String token;
    /**
     * Compared with "5" in setOrderStatus, where together with payMethod "4" it makes the
     * collect-money button visible for pending orders.
     */
    private String role;//用户权限
    /**
     * When this is "1", the countdown uses orderOverTime, the amount shown and paid is copeMoney,
     * and the pay type label comes from setPayType. With any other value, timeEndDate plus three
     * days, freight and fixed texts are used instead.
     */
    private String big_mark;//用户类型
    //请求标识
    private int GET_DETAIL = 21;
    private int CONFIRM_GET = 22;
    private int CANCLE_ORDER = 23;
    private int TAKE_MONEY = 24;
    //countdown
    private long orderOverTime;
    private long timeEndDate;
    private String payType;


    /**
     * Object and action names for the normal, non-child detail request. Child orders use
     * "get_third_order_info" instead.
     */
    private String client_object = "stock";
    private String client_action = "get_stock_order_info";
    private ImageOptions options;
    //订单列表
    private List<Goods> orderList = new ArrayList<>();
    /**
     * Holds orderList.subList(0, 1) when the order has more than one item, and the collapsed list
     * shows it. Because it is a view onto orderList, it is only valid for the list it was cut
     * from.
     */
    private List<Goods> subList = new ArrayList<>();
    //请求参数各种类集合
    private MyHttpParams params;
    //订单id 根据id 查询订单详情
    private String orderId;
    //友盟统计
    String pageName = "StoOrderDetailActivity_仓储订单详情";
    //弹窗
    private MessageDialog dialog;
    /**
     * Progress dialog for takeMoney. A new one is made only if none is currently showing, so
     * repeated or replayed calls don't stack dialogs.
     */
    private LoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. EventBus registration comes first so reload messages can
        // reach this screen. from, id and providerId must be read before initView, which hides
        // rows for child orders, and before getOrderDetail, which picks the endpoint from them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sto_order_detail);
        EventBus.getDefault().register(this);

        setTitle("订单详情");

        spUtils = SPUtils.getInstance(this);
        options = MyHttpParams.getOptions();
        //接收orderId
        Intent intent = getIntent();
        if (null != intent) {
            orderId = intent.getStringExtra("orderId");
            // A child-order launch is recognised only when the "from" extra exists. In that case
            // id and providerId are read as well; orderId may then be absent or empty.
            if (intent.hasExtra("from")) {
                from = intent.getStringExtra("from");
                id = intent.getStringExtra("id");
                providerId = intent.getStringExtra("providerId");
            }
        }

        initView();
        // getOrderDetail is asynchronous, so attaching listeners after it is fine: the views are
        // filled later, in its callback.
        getOrderDetail();
        initEvent();

    }

    /**
     * Every listed view routes to this activity's onClick, and onClick tells them apart by view
     * id.
     */
    private void initEvent() {
        rl_arrow.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        btn_take.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
    }

    /**
     * Builds either the child-order request, with id and providerId and no session values, or the
     * normal one, with cid, token and orderId, and sends it as a GET. On res_code 1 it rebuilds
     * the item list and every shown field. res_code 0 toasts the server message. Any other code
     * passes GET_DETAIL to NetUtils.reLoadingTag. It is called again after a successful money
     * collection and on a GET_DETAIL replay.
     */
    private void getOrderDetail() {

        //获取本地cid,token
        Map<String, ?> readData = spUtils.readData("meiyan");
        // Also refreshes big_mark and role, which setOrderStatus, setPrice and setPayMethodData
        // read. The casts assume the stored values are strings or null.
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        big_mark = (String) readData.get("big_mark");
        role = (String) readData.get("role");
        // The null check comes first so equals is never called on a missing from.
        if (null != from && from.equals("child")) {

            params = new MyHttpParams(this, "http://shop.example:80/app/client.do", "stock", "get_third_order_info");
            params.addBodyParameter("id", id);
            params.addBodyParameter("providerId", providerId);

        } else {
            params = new MyHttpParams(this, "http://shop.example:80/app/client.do",
                    client_object, client_action);
            params.addBodyParameter("cid", cid);
            params.addBodyParameter("token", token);
            params.addBodyParameter("orderId", orderId);
        }
        // xUtils invokes onFinished after success, error or cancel, so the page is marked as
        // loaded whatever the outcome.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                //解析返回json数据
                StoOrderDetail stoOrderDetail = new Gson().fromJson(result, StoOrderDetail.class);
                // 1 means success and 0 means a business error carrying res_msg. Any other value
                // is passed to NetUtils.reLoadingTag so the request can be replayed later.
                int res_code = stoOrderDetail.getRes_code();
                if (1 == res_code) {
                    //重新加载时不保留上次的商品
                    orderList = new ArrayList<>();
                    //获取订单商品列表
                    List<StoOrderDetail.OrderDetailEntity.GoodsListEntity> goodsList =
                            stoOrderDetail.getOrderDetail().getGoodsList();
                    if (null != goodsList && goodsList.size() > 0) {
                        for (int i = 0; i < goodsList.size(); i++) {
                            StoOrderDetail.OrderDetailEntity.GoodsListEntity goodsListEntity =
                                    goodsList.get(i);
                            // Each server item becomes a Goods. getMoney fills three of the price
                            // arguments and an empty string fills one slot, following the
                            // constructor's argument order. The spec string is set separately
                            // afterwards.
                            Goods goods = new Goods(goodsListEntity.getGoodsUrl(), goodsListEntity.getGoodsName(),
                                    goodsListEntity.getGoodsNameDesc(), goodsListEntity.getMoney(), goodsListEntity.getNum(), goodsListEntity.getGoodsUnit(),
                                    goodsListEntity.getMoney(), goodsListEntity.getMoney(), goodsListEntity.getId(), "", goodsListEntity.getSecNum(),
                                    goodsListEntity.getSecUnit(), goodsListEntity.getReceiveNum());
                            goods.setGuige(goodsList.get(i).getGuige());
                            orderList.add(goods);
                        }
                    }
                    // With two or more items the list starts collapsed. For example, 3 items sets
                    // the "共3种" header, shows the arrow and shows only the first item, tagged
                    // "down" so the first tap expands it. One or zero items hide the arrow and
                    // bind the whole list directly.
                    if (orderList.size() > 1) {
                        tv_amount.setText("订单商品（共" + orderList.size() + "种）");
                        rl_arrow.setVisibility(View.VISIBLE);
                        subList = orderList.subList(0, 1);
                        mAdapter = new OrderDetailsAdapter(StoOrderDetailActivity.this, subList, "purchase");
                        rl_arrow.setTag("down");

                    } else {
                        tv_amount.setText("订单商品");
                        rl_arrow.setVisibility(View.GONE);
                        mAdapter = new OrderDetailsAdapter(StoOrderDetailActivity.this, orderList, "purchase");
                    }
                    mListView.setAdapter(mAdapter);

                    //订单状态相关
                    orderStatus = stoOrderDetail.getOrderDetail().getOrderStatus();
                    orderTime = stoOrderDetail.getOrderDetail().getOrderTime();
                    serialNo = stoOrderDetail.getOrderDetail().getSerialNo();

                    //商家信息
                    shopName = stoOrderDetail.getOrderDetail().getShopName();
                    shopPhone = stoOrderDetail.getOrderDetail().getShopPhone();
                    shopAdd = stoOrderDetail.getOrderDetail().getShopAddress();

                    //提货方式相关
                    deliveryDate = stoOrderDetail.getOrderDetail().getDeliveryDate();
                    //上门自提联系人，电话，身份证
                    contactName = stoOrderDetail.getOrderDetail().getContactName();
                    contactCard = stoOrderDetail.getOrderDetail().getContactIdCard();
                    contactPhone = stoOrderDetail.getOrderDetail().getContactPhone();
                    //提货方式
                    payMethod = stoOrderDetail.getOrderDetail().getPayMethod();
                    //发票信息
                    invoiceName = stoOrderDetail.getOrderDetail().getInvoiceName();

                    //-----------------------仓库相关--------------------------
                    //仓库名
                    storageName = stoOrderDetail.getOrderDetail().getStorageName();
                    //仓库联系人
                    storageContacts = stoOrderDetail.getOrderDetail().getStorageContacts();
                    //仓库联系电话
                    storageMobile = stoOrderDetail.getOrderDetail().getStorageMobile();
                    //仓库地址
                    storageAddress = stoOrderDetail.getOrderDetail().getStorageAddress();

                    //底部信息
                    //页面付款金额，订金
                    copeMoney = String.format("%.2f", Double.parseDouble(stoOrderDetail
                            .getOrderDetail().getCopeMoney()));
                    // Each amount is parsed and reprinted with two decimals, for example "8"
                    // becomes "8.00". A null or non-numeric value makes Double.parseDouble throw
                    // here, before any of the views below are updated.
                    freight = String.format("%.2f", Double.parseDouble(stoOrderDetail
                            .getOrderDetail().getFreight()));
                    // These deadlines and payType feed the countdown and button choices in
                    // setOrderStatus, so they must be assigned before it runs below.
                    timeEndDate = stoOrderDetail.getOrderDetail().getTimeEndDate();
                    payType = stoOrderDetail.getOrderDetail().getPayType();
                    orderOverTime = stoOrderDetail.getOrderDetail().getOrderOverTime();

                    reMark = stoOrderDetail.getOrderDetail().getSomethingElse();

                    //切换不同状态时视图变化
                    setOrderStatus(orderStatus);
                    setShopInfo();
                    // setOrderStatus has already used copeMoney, payMethod and the deadlines.
                    // setPayMethodData then reads big_mark, payType and the storage fields
                    // assigned above.
                    setPayMethodData(payMethod);
                    setPickData();

                    CommonUtils.setTextForTV(tv_reMark, reMark);

                } else if (0 == res_code) {
                    Toast.makeText(StoOrderDetailActivity.this, stoOrderDetail.getRes_msg(), Toast.LENGTH_SHORT).show();
                } else {
                    // A later "reload_suc" event carrying GET_DETAIL makes reLoadMsg run this
                    // request again.
                    NetUtils.reLoadingTag(StoOrderDetailActivity.this, spUtils, GET_DETAIL);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a toast here; onFinished still marks loading as done.
                Toast.makeText(StoOrderDetailActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                setIsLoadSuc(true);
            }
        });
    }

    /**
     * Fills the contact name and phone rows.
     */
    private void setPickData() {
        CommonUtils.setTextForTV(tv_contactName, contactName);
        CommonUtils.setTextForTV(tv_contactPhone, contactPhone);
    }

    /**
     * Copies the shop name, address and phone into their rows through CommonUtils.setTextForTV.
     */
    private void setShopInfo() {
        CommonUtils.setTextForTV(tv_shopName, shopName);
        CommonUtils.setTextForTV(tv_shopAdd, shopAdd);
        CommonUtils.setTextForTV(tv_shopPhone, shopPhone);
    }

    /**
     * Maps the status code to a label and to which bottom buttons show, using two separate tables.
     * A non-null from uses the codes 1, 2, 4 and 8, and otherwise the codes 1 to 10 apply. An
     * empty status leaves all of these views as they were. A code missing from the table changes
     * nothing, because neither switch has a default.
     */
    private void setOrderStatus(String orderStatus) {
        if (!TextUtils.isEmpty(orderStatus)) {
            if (from != null) {
                // Pay is never offered in the from branch, whatever the status.
                btn_pay.setVisibility(View.GONE);
                switch (orderStatus) {
                    // For this table, code 1 allows cancel only and code 2 allows confirming
                    // receipt only. Codes 4 and 8 hide the whole button bar.
                    case "1":
                        tv_orderStatus.setText("待发货");
                        btn_cancel.setVisibility(View.VISIBLE);
                        rl_button.setVisibility(View.VISIBLE);
                        btn_confirm.setVisibility(View.GONE);
                        ll_surplusTime.setVisibility(View.GONE);
                        break;
                    case "2":
                        tv_orderStatus.setText("已发货");
                        btn_cancel.setVisibility(View.GONE);
                        rl_button.setVisibility(View.VISIBLE);
                        btn_confirm.setVisibility(View.VISIBLE);
                        ll_surplusTime.setVisibility(View.GONE);
                        break;
                    case "4":
                        tv_orderStatus.setText("已收货");
                        btn_cancel.setVisibility(View.GONE);
                        rl_button.setVisibility(View.GONE);
                        btn_confirm.setVisibility(View.GONE);
                        ll_surplusTime.setVisibility(View.GONE);
                        break;
                    case "8":
                        tv_orderStatus.setText("已取消");
                        btn_cancel.setVisibility(View.GONE);
                        rl_button.setVisibility(View.GONE);
                        btn_confirm.setVisibility(View.GONE);
                        ll_surplusTime.setVisibility(View.GONE);
                        break;
                }
            } else {
                switch (orderStatus) {
                    // Pending payment. The bar and countdown are shown first, then the role check
                    // and the big_mark check override button visibility in that order. As a
                    // result, a big_mark "1" user ends with take hidden and cancel shown even when
                    // role is "5".
                    case "1":
                        tv_orderStatus.setText("待支付");
                        rl_button.setVisibility(View.VISIBLE);
                        btn_confirm.setVisibility(View.GONE);
                        btn_cancel.setVisibility(View.GONE);
                        ll_surplusTime.setVisibility(View.VISIBLE);
                        //计算剩余时间，做出变化
                        //大仓--支付剩余时间
                        if ("1".equals(big_mark)) {
                            // For example, an orderOverTime 60,000 ms after now starts a
                            // one-minute countdown. A deadline that has already passed gives a
                            // value of zero or less, and the countdown is not started.
                            long needMills = orderOverTime - System.currentTimeMillis();
                            if (needMills > 0) {
                                cdv_surplusTime.start(needMills);
                            }
                        } else {//小仓　--还款剩余时间，截止时间后再加3天
                            // 259200000 ms equals 3 × 24 × 3600 × 1000, the three extra days. For
                            // example, a timeEndDate one hour in the past still leaves about 71
                            // hours on the countdown.
                            long needMills = timeEndDate - System.currentTimeMillis() +
                                        259200000L;
                            if (needMills > 0){
                                cdv_surplusTime.start(needMills);
                            }
                        }
                        // This block sets only confirm, cancel and take; btn_pay is not touched
                        // here.
                        if ("5".equals(role)) {
                            btn_confirm.setVisibility(View.GONE);
                            btn_cancel.setVisibility(View.GONE);
                            if ("4".equals(payMethod)) {
                                btn_take.setVisibility(View.VISIBLE);
                            } else {
                                btn_take.setVisibility(View.GONE);
                            }
                        }
                        //大仓用户
                        if ("1".equals(big_mark)) {
                            btn_take.setVisibility(View.GONE);
                            btn_cancel.setVisibility(View.VISIBLE);

                            // Pay shows only for pay types "1" or "2" with a positive copeMoney.
                            // For example, "0.00" parses to 0 and hides the button.
                            if ("1".equals(payType) || "2".equals(payType)) {
                                if (Double.parseDouble(copeMoney) > 0) {
                                    btn_pay.setVisibility(View.VISIBLE);
                                } else {
                                    btn_pay.setVisibility(View.GONE);
                                }
                            } else {
                                btn_pay.setVisibility(View.GONE);
                            }
                        }

                        //判断页面付款金额来源 大小仓
                        setPrice();

                        break;
                    case "2":
                        tv_orderStatus.setText("已付款");
                        rl_button.setVisibility(View.GONE);
                        break;
                    case "3":
                        tv_orderStatus.setText("已退款");
                        rl_button.setVisibility(View.GONE);
                        break;
                    case "4":
                        tv_orderStatus.setText("已取消");
                        rl_button.setVisibility(View.GONE);
                        break;
                    // The label depends on payMethod: "4" shows in-transit, "5" shows awaiting
                    // pickup, and any other method leaves the label text as it was.
                    case "5":
                        if ("4".equals(payMethod)) {
                            tv_orderStatus.setText("配送中");
                        } else if ("5".equals(payMethod)) {
                            tv_orderStatus.setText("待提货");
                        }
                        rl_button.setVisibility(View.VISIBLE);
                        //配送中/待提货，只显示确认收货
                        btn_take.setVisibility(View.GONE);
                        btn_cancel.setVisibility(View.GONE);
                        btn_pay.setVisibility(View.GONE);
                        btn_confirm.setVisibility(View.VISIBLE);
                        //判断页面付款金额来源 大小仓
                        setPrice();

                        break;
                    case "10":
                        // Overdue payment. Only the pay button stays available in the bar.
                        tv_orderStatus.setText("付款逾期");
                        rl_button.setVisibility(View.VISIBLE);
                        btn_cancel.setVisibility(View.GONE);
                        btn_confirm.setVisibility(View.GONE);
                        btn_pay.setVisibility(View.VISIBLE);
                        btn_take.setVisibility(View.GONE);

                        if (Double.parseDouble(copeMoney) > 0) {
                            btn_pay.setVisibility(View.VISIBLE);
                        }
                        //判断页面付款金额来源 大小仓
                        setPrice();

                        break;
                    case "6":
                        tv_orderStatus.setText("已收货");
                        rl_button.setVisibility(View.GONE);
                        break;
                    case "7":
                        tv_orderStatus.setText("分期付款未完成");
                        rl_button.setVisibility(View.GONE);
                        break;
                    case "8":
                        //订单确认中
                        tv_orderStatus.setText("订单确认中");
                        rl_button.setVisibility(View.VISIBLE);
                        btn_cancel.setVisibility(View.VISIBLE);
                        btn_confirm.setVisibility(View.GONE);
                        btn_pay.setVisibility(View.GONE);
                        btn_take.setVisibility(View.GONE);

                        //判断页面付款金额来源 大小仓
                        setPrice();

                        break;
                    // Signed but unpaid. Pay is made visible only when copeMoney is positive;
                    // otherwise btn_pay keeps whatever visibility it had before.
                    case "9":
                        //签收未付款
                        tv_orderStatus.setText("签收未付款");
                        rl_button.setVisibility(View.VISIBLE);
                        btn_cancel.setVisibility(View.GONE);
                        btn_confirm.setVisibility(View.GONE);
                        btn_take.setVisibility(View.GONE);

                        if (Double.parseDouble(copeMoney) > 0) {
                            btn_pay.setVisibility(View.VISIBLE);
                        }
                        //判断页面付款金额来源 大小仓
                        setPrice();

                        break;

                }
            }

        }

        // The time and serial number are written even when the status is empty.
        CommonUtils.setTextForTV(tv_orderTime, orderTime);
        CommonUtils.setTextForTV(tv_orderNum, serialNo);
    }

    /**
     * The bottom amount is copeMoney when big_mark is "1" and freight otherwise, prefixed with the
     * rmb string resource. For example, freight "15.00" shows as the symbol followed by 15.00. An
     * empty value falls back to "0.0".
     */
    private void setPrice() {
        // 大仓
        if ("1".equals(big_mark)) {
            if (!TextUtils.isEmpty(copeMoney)) {
                tv_paidMoney.setText(getResources().getString(R.string.rmb) + copeMoney);
            } else {
                tv_paidMoney.setText(getResources().getString(R.string.rmb) + "0.0");
            }
            //小仓
        } else {
            if (!TextUtils.isEmpty(freight)) {
                tv_paidMoney.setText(getResources().getString(R.string.rmb) + freight);
            } else {
                tv_paidMoney.setText(getResources().getString(R.string.rmb) + "0.0");
            }
        }
    }

    /**
     * Only the methods "4" (delivery) and "5" (pickup from storage) change the pickup views; any
     * other value only sets the pick time. Delivery shows the invoice row, except for child
     * orders, and hides the storage block. Pickup does the reverse.
     */
    private void setPayMethodData(String payMethod) {
        if ("4".equals(payMethod)) {
            tv_pickMethod.setText("送货上门");
            rl_billInfo.setVisibility(View.VISIBLE);
            if (from != null && from.equals("child")) {
                rl_billInfo.setVisibility(View.GONE);
            }
            ll_stoInfo.setVisibility(View.GONE);
            CommonUtils.setTextForTV(tv_billInfo, invoiceName);
            //付款方式
            //大仓包括付款方式 复用payType
            if ("1".equals(big_mark)) {
                // setPayType switches on the string, so payType must be non-null when big_mark is
                // "1".
                setPayType(payType);
            } else {
                tv_payType.setText("配送运费（上门收款）");
            }

        } else if ("5".equals(payMethod)) {
            tv_pickMethod.setText("仓库自提");
            rl_billInfo.setVisibility(View.GONE);
            ll_stoInfo.setVisibility(View.VISIBLE);
            CommonUtils.setTextForTV(tv_stoName, storageName);
            CommonUtils.setTextForTV(tv_stoContact, storageContacts);
            CommonUtils.setTextForTV(tv_stoPhone, storageMobile);
            CommonUtils.setTextForTV(tv_stoAdd, storageAddress);

            if ("1".equals(big_mark)) {
                setPayType(payType);
            } else {
                // For users whose big_mark isn't "1", pickup hides the pay type line instead of
                // giving it a fixed text.
                tv_payType.setVisibility(View.GONE);
            }
        }
        CommonUtils.setTextForTV(tv_pickTime, deliveryDate);
    }

    //大仓　判断用户支付方式
    private void setPayType(String payType) {
        // The codes "2", "3" and "4" map to labels. "1" and any other code leave tv_payType's text
        // unchanged.
        switch (payType) {
            case "2":
                tv_payType.setText("在线支付");
                break;
            case "3":
                tv_payType.setText("对公转账");
                break;
            case "4":
                tv_payType.setText("上门收款");
                break;
        }
    }

    /**
     * Must run before initEvent and before any response arrives, since both use these views. The
     * child check at the end relies on from having already been read in onCreate.
     */
    private void initView() {
        //商品列表
        tv_amount = (TextView) findViewById(R.id.tv_act_sto_order_detail_amount);
        mListView = (NoSlideListView) findViewById(R.id.lv_act_sto_order_detail);
        rl_arrow = (RelativeLayout) findViewById(R.id.rl_act_sto_order_detail_arrow);
        iv_arrow = (ImageView) findViewById(R.id.iv_act_sto_order_detail_arrow);

        tv_orderStatus = (TextView) findViewById(R.id.tv_act_sto_order_detail_status);
        tv_orderTime = (TextView) findViewById(R.id.tv_act_sto_order_detail_time);
        tv_orderNum = (TextView) findViewById(R.id.tv_act_sto_order_detail_num);
        tv_shopName = (TextView) findViewById(R.id.tv_act_sto_order_detail_shopName);
        tv_shopAdd = (TextView) findViewById(R.id.tv_act_sto_order_detail_shopAdd);
        tv_shopPhone = (TextView) findViewById(R.id.tv_act_sto_order_detail_phone);

        ll_pickMethod = (LinearLayout) findViewById(R.id.ll_act_sto_order_detail_pickMethod);
        tv_pickMethod = (TextView) findViewById(R.id.tv_act_sto_order_detail_pickMethod);
        tv_payType = (TextView) findViewById(R.id.tv_act_sto_order_detail_payMethod);
        tv_pickTime = (TextView) findViewById(R.id.tv_act_sto_order_detail_pickTime);

        //上门自提
        tv_contactName = (TextView) findViewById(R.id.tv_act_sto_order_detail_contactName);
        tv_contactPhone = (TextView) findViewById(R.id.tv_act_sto_order_detail_contactPhone);
        //仓库自提
        ll_stoInfo = (LinearLayout) findViewById(R.id.ll_act_sto_order_detail_storageInfo);
        tv_stoName = (TextView) findViewById(R.id.tv_act_sto_order_detail_stoName);
        tv_stoContact = (TextView) findViewById(R.id.tv_act_sto_order_detail_stoContact);
        tv_stoPhone = (TextView) findViewById(R.id.tv_act_sto_order_detail_stoPhone);
        tv_stoAdd = (TextView) findViewById(R.id.tv_act_sto_order_detail_stoAdd);
        //上门自提--发票
        rl_billInfo = (RelativeLayout) findViewById(R.id.rl_act_sto_order_detail_billInfo);
        tv_billInfo = (TextView) findViewById(R.id.tv_act_sto_order_detail_billInfo);

        rl_button = (RelativeLayout) findViewById(R.id.rl_act_sto_order_detail_button);
        tv_paidMoney = (TextView) findViewById(R.id.tv_act_sto_order_detail_paidMoney);
        btn_cancel = (Button) findViewById(R.id.btn_act_sto_order_detail_cancelOrder);
        btn_confirm = (Button) findViewById(R.id.btn_act_sto_order_detail_rightOrder);

        ll_phone = (LinearLayout) findViewById(R.id.ll_act_sto_order_detail_phone);

        btn_pay = (Button) findViewById(R.id.btn_act_sto_detail_payOrder);
        ll_surplusTime = (LinearLayout) findViewById(R.id.ll_act_sto_order_detail_surplus_time);
        cdv_surplusTime = (CountdownView) findViewById(R.id.cdv_act_sto_order_detail_surplus_time);
        btn_take = (Button) findViewById(R.id.btn_act_sto_order_detail_takeOrder);

        tv_reMark = (TextView) findViewById(R.id.tv_act_sto_order_detail_remark_content);

        rl_sendMethod = (RelativeLayout) findViewById(R.id.rl_sto_detail_sendMethod);

        // Child orders hide the send-method and invoice rows up front, and setPayMethodData hides
        // the invoice row for them again.
        if (null != from && from.equals("child")){
            rl_sendMethod.setVisibility(View.GONE);
            rl_billInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_act_sto_order_detail_arrow:
                //商品信息箭头
                String tag = (String) rl_arrow.getTag();
                if ("down".equals(tag)) {
                    rl_arrow.setTag("up");
                    iv_arrow.setImageResource(R.mipmap.order_detail_up);
                    mAdapter = new OrderDetailsAdapter(this, orderList, "purchase");
                    mListView.setAdapter(mAdapter);
                } else {
                    rl_arrow.setTag("down");
                    iv_arrow.setImageResource(R.mipmap.order_detail_down);
                    mAdapter = new OrderDetailsAdapter(this, subList, "purchase");
                    mListView.setAdapter(mAdapter);
                }
                break;
            case R.id.btn_act_sto_detail_payOrder:
                //待支付去付款界面--跳转支付页面
                sendOrderInfo();
                break;
            case R.id.ll_act_sto_order_detail_phone:
                //获取客服电话授权
                PermissionGen.with(this)
                        .addRequestCode(333)
                        .permissions(Manifest.permission.CALL_PHONE)
                        .request();
                break;
            case R.id.btn_act_sto_order_detail_cancelOrder://取消订单　
                // Without a network connection nothing happens and no message is shown. orderId is
                // preferred, and id, set for child orders, is the fallback. If both are empty, the
                // tap does nothing.
                if (NetUtils.isNetworkConnected(this)) {
                    if (!TextUtils.isEmpty(orderId)) {
                        cancelOrder(orderId);
                    } else if (!TextUtils.isEmpty(id)) {
                        cancelOrder(id);
                    }
                }
                break;
            case R.id.btn_act_sto_order_detail_rightOrder://确认收货
                if (NetUtils.isNetworkConnected(this)) {
                    if (!TextUtils.isEmpty(orderId)) {
                        confirmGet(orderId);
                    } else if (!TextUtils.isEmpty(id)) {
                        confirmGet(id);
                    }
                }
                break;
            case R.id.btn_act_sto_order_detail_takeOrder:
                // Any dialog still showing is dismissed before a new one is built, so only one
                // confirmation is on screen. The message shows freight as the amount being
                // collected.
                if (null != dialog) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                dialog = new MessageDialog(this, "", "取消", "确认收款", "收款" + freight + "元", true);
                dialog.show();
                dialog.setBtn1ClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != dialog) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
                // The confirm button leaves this dialog open; takeMoney shows its own progress
                // dialog on top of it.
                dialog.setBtn2ClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确认收款
                        takeMoney();
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * Sends the collect-money confirmation for orderId with freshly read cid and token. On success
     * it posts "reOrder" and "pay" events and reloads this order's details in place instead of
     * closing the screen.
     */
    private void takeMoney() {
        //获取本地cid,token
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");

        if (null == loadDialog || !loadDialog.isShowing()) {
            loadDialog = new LoadDialog(this, false,"正在确认收款...");
            loadDialog.show();
        }
        params = new MyHttpParams(this, "http://shop.example:80/app/client.do", "user", "collect_money_confirm");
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
                    // The progress dialog is dismissed only on 1, 0 or a failure. On another code
                    // it stays up, and a TAKE_MONEY replay reuses it thanks to the isShowing check
                    // above.
                    if (1 == res_code) {

                        if (null != loadDialog && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                        EventBus.getDefault().post(new EventMsg("reOrder"));
                        EventBus.getDefault().post(new EventMsg("pay"));
                        WindowUtils.showMsg(StoOrderDetailActivity.this, "收款成功");
                        // Re-fetches the details so the status and buttons reflect the collection.
                        getOrderDetail();
                    } else if (0 == res_code) {
                        WindowUtils.showMsg(StoOrderDetailActivity.this, res_msg);
                        if (null != loadDialog && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                    } else {
                        NetUtils.reLoadingTag(StoOrderDetailActivity.this, spUtils, TAKE_MONEY);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (null != loadDialog && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    WindowUtils.showMsg(StoOrderDetailActivity.this, "收款失败，请稍后重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != loadDialog && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                WindowUtils.showMsg(StoOrderDetailActivity.this, "收款失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //待支付--付款
    public void sendOrderInfo() {
        // Passes the amount payable (copeMoney when big_mark is "1", freight otherwise) together
        // with orderId, serialNo and payMethod to PayOrderActivity. This screen is not finished
        // and stays underneath.
        Intent intent = new Intent(this, PayOrderActivity.class);
        //大仓付订金，小仓付运费
        if ("1".equals(big_mark)) {
            intent.putExtra("paidMoney", copeMoney);
        } else {
            intent.putExtra("paidMoney", freight);
        }
        intent.putExtra("id", orderId);
        intent.putExtra("serialNo", serialNo);
        intent.putExtra("payMethod", payMethod);
        startActivity(intent);
    }

    //子订单参数
    private String id;
    /**
     * id and providerId are filled only for child-order launches in onCreate and are sent by the
     * child detail request. id is also the fallback key for cancel and confirm.
     */
    private String providerId;

    //用户确认收货
    private void confirmGet(String orderId) {
        // The parameter shadows the orderId field. Child orders send it as id with no session
        // values, while normal orders send cid, token and orderId. On success both order lists are
        // told to refresh and the screen closes through AppManager.
        MyHttpParams paramsConfirm;
        //获取本地cid,token
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");

        if (null != from && from.equals("child")) {
            paramsConfirm = new MyHttpParams(this, "http://shop.example:80/app/client.do", "stock", "receive_third_order");
            paramsConfirm.addBodyParameter("id", orderId);
        } else {
            paramsConfirm = new MyHttpParams(this, "http://shop.example:80/app/client.do", "stock", "receive_confirm");
            paramsConfirm.addBodyParameter("cid", cid);
            paramsConfirm.addBodyParameter("token", token);
            paramsConfirm.addBodyParameter("orderId", orderId);
        }

        x.http().get(paramsConfirm, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    if (1 == res_code) {
                        Toast.makeText(StoOrderDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new EventMsg("updateStoOrder"));
                        EventBus.getDefault().post(new EventMsg("updateStoChildOrder"));
                        AppManager.getAppManager().finishActivity(StoOrderDetailActivity.this);
                    } else if (0 == res_code) {
                        Toast.makeText(StoOrderDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // A later "reload_suc" event with CONFIRM_GET makes reLoadMsg call this
                        // again, passing the orderId field.
                        NetUtils.reLoadingTag(StoOrderDetailActivity.this, spUtils, CONFIRM_GET);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors produce no message and no retry here.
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

    //获取电话权限，拨打电话
    @PermissionSuccess(requestCode = 333)
    public void requsetLocationSuccess() {
        // Places the call directly with ACTION_CALL to the company_phone string resource, which
        // needs the CALL_PHONE permission granted just before.
        String telNum = getResources().getString(R.string.company_phone);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CALL");
        intent.setData(Uri.parse("tel:" + telNum));
        startActivity(intent);
    }

    @PermissionFail(requestCode = 333)
    public void requsetLocationFailed() {
        // On denial the user only sees a reminder; no call is placed.
        Toast.makeText(this, "请允许拨打电话", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the system result is what lets PermissionGen dispatch to the annotated
        // methods above.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //取消订单
    private void cancelOrder(String orderId) {
        // Works like confirmGet but with the cancel actions. Success posts the same two refresh
        // events and closes the screen. Any other code passes CANCLE_ORDER so the cancel can be
        // replayed.
        MyHttpParams paramsCancle;
        //获取本地cid,token
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        if (null != from && from.equals("child")) {
            paramsCancle = new MyHttpParams(this, "http://shop.example:80/app/client.do", "stock", "cancel_third_order");
            paramsCancle.addBodyParameter("id", orderId);
        } else {
            paramsCancle = new MyHttpParams(this, "http://shop.example:80/app/client.do", "stock", "stock_order_cancel");
            paramsCancle.addBodyParameter("cid", cid);
            paramsCancle.addBodyParameter("token", token);
            paramsCancle.addBodyParameter("orderId", orderId);
        }

        x.http().get(paramsCancle, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (1 == res_code) {
                        Toast.makeText(StoOrderDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new EventMsg("updateStoOrder"));
                        EventBus.getDefault().post(new EventMsg("updateStoChildOrder"));
                        AppManager.getAppManager().finishActivity(StoOrderDetailActivity.this);
                    } else if (0 == res_code) {
                        Toast.makeText(StoOrderDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        NetUtils.reLoadingTag(StoOrderDetailActivity.this, spUtils, CANCLE_ORDER);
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

    //重新请求msg
    @Subscribe
    public void reLoadMsg(EventMsg eventMsg) {
        // Receives every EventMsg posted on the default bus while this activity is registered.
        // "reload_fail" toasts a timeout, "user_clean" hands this activity to
        // AppManager.userClean, and "reload_suc" replays the request whose tag matches. Other
        // messages, such as the refresh events posted by this screen, fall through unhandled.
        int tag = eventMsg.getTag();
        String msg = eventMsg.getMsg();
        switch (msg) {
            case "reload_fail":
                //重新加载失败，提示请求超时
                Toast.makeText(this, "请求超时", Toast.LENGTH_SHORT).show();
                break;
            case "user_clean":
                AppManager.getAppManager().userClean(this);
                break;
            case "reload_suc":
                //重新加载 标记 判断参数执行请求
                if (GET_DETAIL == tag) {
                    //订单详情
                    getOrderDetail();
                } else if (CONFIRM_GET == tag) {
                    // Replays pass the orderId field, and each request method re-reads cid and
                    // token, so the replay uses whatever session values are stored by then.
                    confirmGet(orderId);
                } else if (CANCLE_ORDER == tag) {
                    //取消订单
                    cancelOrder(orderId);
                } else if (TAKE_MONEY == tag) {
                    //确认收款
                    takeMoney();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate, so the bus stops delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page start here and the page end in onPause are paired under the same
        // pageName.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
