/*
 * Shows the confirmation screen for a pickup order of stored goods and submits that order to the
 * server. onCreate reads saved login values and flags from preferences, and reads the goods, shop,
 * taker and warehouse data from the launching intent. initView binds the views, initData renders
 * the goods list, shop, delivery mode, price and taker, and initEvent attaches the click listener.
 * Sub-screens started for result change the delivery mode, date, pay type, taker, stall and
 * invoice, and onActivityResult stores each choice in a field and re-renders. The commit button
 * checks those fields and sends either the regular submit or the VIP daily submit, and EventBus
 * reload messages can resume or end a submit that is still pending.
 */
package com.fenvatra.meiyan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.ConfirmOrderAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Goods;
import com.fenvatra.meiyan.model.PickPerson;
import com.fenvatra.meiyan.model.StoragePick;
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
 * 确认提货订单
 */
public class ConfirmPickOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on them to tell
     * which sub-screen returned, so they must stay distinct.
     */
    private final int CODE_CONTACT = 10001;
    private final int CODE_PAYMETHOD = 10002;
    private final int SELECT_STALLS = 10003;//选择档口
    private final int CODE_BILL = 23004;

    /**
     * Lists either every goods item or only the first one, as toggled by the arrow row.
     */
    private NoScrollListView mListView;

    private TextView tv_amount, tv_smsk;
    private TextView tv_pickType, tv_time;
    private TextView tv_shopName, tv_shopTel, tv_shopAdd;
    private TextView tv_billInfo, tv_price, tv_bigMark;
    private EditText et_remark;
    private ConfirmOrderAdapter mAdapter;
    private RelativeLayout rl_arrow, rl_payType, rl_contact;
    private Button btn_commit;
    private TextView tv_contactName, tv_contactCard;
    private RelativeLayout rl_stoInfo, rl_shopInfo, rl_billInfo, rl_billInfoAll;
    private TextView tv_stoName, tv_stoAdd, tv_stoContact;
    private TextView tv_stalls;
    private ImageView iv_arrow;
    private RelativeLayout rl_stalls;

    /**
     * cid, token and companyId are read again from preferences on every submit. shopTakerId starts
     * from the intent's take info, is replaced by the contact picker, and must be set before a
     * submit is allowed.
     */
    private String cid, companyId, shopId, shopTakerId, token, shopName, shopAdd, shopPhone;
    private String storageId, srcOrderId;
    private String rmb;
    private String billInfo;
    /**
     * Object and action sent with every regular submit. commitVipOrder keeps the same object but
     * sends its own action.
     */
    private String client_object = "stock";
    private String client_action = "stock_order_submit";
    /**
     * "4" renders and submits as home delivery, with freight and an invoice row. Any other value
     * is treated as warehouse self-pickup with zero freight. The pick-type screen's result
     * replaces this value.
     */
    private String payMethod = "4";//默认是送货上门
    /**
     * commitOrder recomputes this from invoiceId, so the value set here and in initView only
     * matters until the first submit.
     */
    private String isInvoiceId = "0";//是否有发票ID（0-无&1-有）
    /**
     * Stays empty until the pick-type screen returns a date. While it is empty, submits are
     * blocked for everyone except VIP users.
     */
    private String deliveryDate = "";

    /**
     * Optional intent extras that are forwarded to the server only when present. dailytrolley is
     * sent only when it equals "1".
     */
    private String trolley;
    private String dailytrolley;
    /**
     * Only read when big_mark is "1". setPayType then shows its label and commitOrder sends it.
     */
    private String payType = "4";//2是在线支付，3是对公转账，4是上门收款

    private SPUtils spUtils;

    /**
     * Goods taken from the intent. subList is a view of the first element only, and it is created
     * only when there is more than one item.
     */
    private List<Goods> orderList;
    private List<Goods> subList;
    private StoragePick storagePick;
    private StoragePick.ShopInfoEntity shopInfo;
    private StoragePick.TakeInfoEntity takeInfo;
    private StoragePick.StorageInfoEntity storageInfo;
    /**
     * freight is the delivery charge from the intent. paidMoney is the amount shown at the bottom,
     * and setPayMethod recomputes it on each render.
     */
    private String freight, paidMoney;
    private MyHttpParams params;
    private LoadDialog dialog;

    /**
     * The contact fields come from the take info and are later replaced by the contact picker.
     * stalls and stallsId come from the stall picker, and a chosen stall is required before a VIP
     * user can submit.
     */
    private String contactName, contactPhone, contactCard, stalls, stallsId, orderType;
    private String stoName, stoContactName, stoContactPhone, stoAdd;
    /**
     * goodsIdsAndCount is built once in initData. invoiceId stays null until an invoice is chosen,
     * so the submit sends an empty invoiceId with isInvoiceId "0".
     */
    private String cashId, totalMoney, havePayMoney, goodsIdsAndCount, invoiceId;

    /**
     * Flags read from preferences. big_mark "1" adds the goods amount and the payment type to the
     * price and the request. vipMark "1" switches the screen to stall selection and hides the
     * invoice and pay-type rows.
     */
    private String big_mark, vipMark;
    private SPUtils utils;

    /**
     * "edit" makes submits send srcOrderId. For VIP users on the regular submit, any other
     * non-null value sends from_storage instead.
     */
    private String from;
    /**
     * Becomes false when any goods item has getSendSelf() equal to 1, and is handed to the
     * pick-type screen.
     */
    private boolean canPickUpSelf = true;

    /**
     * Only whether this extra is present matters, not its value. Its presence switches both the
     * goods string format and the submit call to the VIP daily order.
     */
    private String vipcommitOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pick_order);
        setTitle("确认提货订单");
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        spUtils = SPUtils.getInstance(this);
        // Values saved under "meiyan", each cast to String, so a missing key leaves the field
        // null. Later checks compare with "1" using equals on the literal so that null is handled.
        Map<String, ?> readData = spUtils.readData("meiyan");
        cashId = (String) readData.get("collectId");
        big_mark = (String) readData.get("big_mark");
        vipMark = (String) readData.get("is_vip");
        rmb = getResources().getString(R.string.rmb);

        // Extras read only when present leave their fields null otherwise. Later branches rely on
        // that, such as vipcommitOrder != null and from != null.
        Intent intent = getIntent();
        if (intent != null) {
            shopId = intent.getStringExtra("shopId");
            orderList = intent.getParcelableArrayListExtra("orderList");
            shopInfo = intent.getParcelableExtra("shopInfo");
            takeInfo = intent.getParcelableExtra("takeInfo");
            storageInfo = intent.getParcelableExtra("storageInfo");
            freight = intent.getStringExtra("freight");
            if (intent.hasExtra("havePayMoney")) {
                havePayMoney = intent.getStringExtra("havePayMoney");
            }
            if (intent.hasExtra("vipcommitOrder")) {
                vipcommitOrder = intent.getStringExtra("vipcommitOrder");
            }
            totalMoney = intent.getStringExtra("totalMoney");
            if (intent.hasExtra("trolley")) {
                trolley = intent.getStringExtra("trolley");
            }
            if (intent.hasExtra("dailytrolley")) {
                dailytrolley = intent.getStringExtra("dailytrolley");
            }
            if (intent.hasExtra("from")) {
                from = intent.getStringExtra("from");
            }
            if (intent.hasExtra("srcOrderId")) {
                srcOrderId = intent.getStringExtra("srcOrderId");
            }
            // The shop address is province, city and address joined with no separator, in that
            // order.
            shopName = shopInfo.getShopName();
            shopAdd = shopInfo.getProvince() + shopInfo.getCity() + shopInfo.getAddress();
            shopPhone = shopInfo.getPhone();

            contactName = takeInfo.getContactName();
            contactPhone = takeInfo.getContactPhone();
            contactCard = takeInfo.getContactIdCard();
            shopTakerId = takeInfo.getId();

            stoName = storageInfo.getName();
            stoContactName = storageInfo.getContacts();
            stoContactPhone = storageInfo.getMobile();
            stoAdd = storageInfo.getAddress();
            storageId = storageInfo.getStorageId();

            // Checks every item. A single item with sendSelf 1 is enough to rule out self-pickup
            // for the whole order.
            for (int i = 0; i < orderList.size(); i++) {
                if (orderList.get(i).getSendSelf() == 1) {
                    canPickUpSelf = false;
                }
            }
        }
        // initView must run before initData, because initData writes into the bound views.
        // Listeners are attached last, so no click arrives before the screen is filled.
        initView();
        initData();
        setIsLoadSuc(true);
        initEvent();
    }

    /**
     * Builds the goods string for submission and renders the first state of the screen. With more
     * than one item, only the first row is listed and the arrow row appears tagged "down". For
     * example, three items show the header "订单商品（共3种）" above a single row. The default payMethod
     * "4" then drives the first price render, and the taker from the intent fills the contact
     * rows.
     */
    private void initData() {
        goodsIdsAndCount = getGoods(orderList);
        LogUtil.e("goodsIdsAndCount:" + goodsIdsAndCount);

        if (orderList.size() > 1) {
            int size = orderList.size();
            tv_amount.setText("订单商品（共" + size + "种）");
            rl_arrow.setVisibility(View.VISIBLE);
            subList = orderList.subList(0, 1);
            mAdapter = new ConfirmOrderAdapter(this, subList, "storage");
            rl_arrow.setTag("down");
        } else {
            tv_amount.setText("订单商品");
            rl_arrow.setVisibility(View.GONE);
            mAdapter = new ConfirmOrderAdapter(this, orderList, "storage");
        }
        mListView.setAdapter(mAdapter);

        setShopData();

        setPayMethod(payMethod);
        setTakeInfo(contactName, contactPhone, contactCard);
    }

    /**
     * Shows the taker rows only when both name and phone are non-empty. Otherwise both rows show
     * the prompt to choose, which is what the contact picker's empty result produces.
     */
    private void setTakeInfo(String contactName, String contactPhone, String contactCard) {
        if (!StringUtils.isEmpty(contactName) && !StringUtils.isEmpty(contactPhone)) {
            CommonUtils.setTextForTV(tv_contactName, "姓名 : " + contactName);
            CommonUtils.setTextForTV(tv_contactCard, "联系电话 : " + contactPhone);
        } else {
            CommonUtils.setTextForTV(tv_contactName, "去选择");
            CommonUtils.setTextForTV(tv_contactCard, "去选择");
        }
    }

    /**
     * Re-renders the delivery mode label, the visible rows and the bottom price; it runs at start
     * and after each pick-type result. Home delivery with big_mark "1" and both totals present
     * charges goods plus freight: totalMoney "100" and freight "8.5" give "108.50", formatted to
     * two decimals. Home delivery otherwise charges only the freight.
     */
    private void setPayMethod(String payMethod) {
        if ("4".equals(payMethod)) {//4：送货上门
            tv_pickType.setText("送货上门");
            tv_smsk.setVisibility(View.VISIBLE);
            rl_billInfo.setVisibility(View.VISIBLE);
            rl_stoInfo.setVisibility(View.GONE);

            // totalMoney and freight must both parse as numbers here, because parseDouble throws
            // on anything else.
            if ("1".equals(big_mark) && !TextUtils.isEmpty(totalMoney) && !TextUtils.isEmpty(havePayMoney)) {
                setPayType();
                paidMoney = String.format("%.2f",Double.parseDouble(totalMoney) + Double.parseDouble(freight));
                tv_bigMark.setVisibility(View.VISIBLE);
                tv_price.setText(rmb + paidMoney);
                tv_bigMark.setText("（货款：" + rmb + totalMoney + ",运费：" + rmb + freight + ")");
            } else {
                paidMoney = freight;
                tv_bigMark.setVisibility(View.GONE);
                CommonUtils.setTextForTV(tv_price, getResources().getString(R.string.rmb) + paidMoney);
            }
        } else {//其他：仓库自提
            tv_pickType.setText("仓库自提");
            rl_billInfo.setVisibility(View.GONE);
            rl_stoInfo.setVisibility(View.VISIBLE);

            CommonUtils.setTextForTV(tv_stoName, stoName);
            CommonUtils.setTextForTV(tv_stoContact, stoContactName + "    " + stoContactPhone);
            CommonUtils.setTextForTV(tv_stoAdd, stoAdd);

            // Self-pickup carries no freight. With big_mark "1" the price is the goods total
            // alone, so "100" shows "100.00" and the breakdown lists freight as 0.
            if ("1".equals(big_mark)) {
                tv_smsk.setVisibility(View.VISIBLE);
                setPayType();
                if (!StringUtils.isEmpty(totalMoney)) {
                    paidMoney = String.format("%.2f", Double.parseDouble(totalMoney));//去除运费
                } else {
                    paidMoney = freight;
                    tv_bigMark.setVisibility(View.GONE);
                    CommonUtils.setTextForTV(tv_price, getResources().getString(R.string.rmb) + paidMoney);
                }
                tv_bigMark.setVisibility(View.VISIBLE);
                tv_price.setText(rmb + paidMoney);
                tv_bigMark.setText("（货款：" + rmb + paidMoney + ",运费：" + rmb + "0)");
            } else {
                // Without big_mark, self-pickup charges nothing and hides the payment-type label.
                paidMoney = "0.0";
                tv_bigMark.setVisibility(View.GONE);
                tv_smsk.setVisibility(View.GONE);
                CommonUtils.setTextForTV(tv_price, getResources().getString(R.string.rmb) + paidMoney);
            }
        }
    }

    /**
     * Maps the payType codes 4, 3 and 2 to their labels. Any other value leaves the previous label
     * text unchanged.
     */
    private void setPayType() {
        if ("4".equals(payType)) {
            tv_smsk.setText("上门收款");
        }
        if ("3".equals(payType)) {
            tv_smsk.setText("对公转账");
        }
        if ("2".equals(payType)) {
            tv_smsk.setText("在线支付");
        }
    }

    /**
     * Fills the shop rows from the values cached in onCreate.
     */
    private void setShopData() {
        CommonUtils.setTextForTV(tv_shopName, shopName);
        CommonUtils.setTextForTV(tv_shopAdd, shopAdd);
        CommonUtils.setTextForTV(tv_shopTel, shopPhone);
    }


    // 拼接商品参数，每件商品以"~"分隔字段，多件商品以","分隔
    private String getGoods(List<Goods> orderList) {
        // In VIP mode each item is written as id~count~sendSelf~price~providerId~unit, as in
        // "G1~2~0~9.90~P7~box". Otherwise each item is id~count~unit, so two items give
        // "G1~2~box,G2~1~kg". The last item gets no trailing comma, and an empty list yields an
        // empty string.
        String orderCommit = "";

        if (vipcommitOrder != null) {
            for (int i = 0; i < orderList.size(); i++) {
                String id = orderList.get(i).getGoodsId();
                String price = orderList.get(i).getPrice();
                String count = orderList.get(i).getNum();
                String uuit = orderList.get(i).getUnit();
                String providerId = orderList.get(i).getProviderId();
                int sendSelf = orderList.get(i).getSendSelf();

                if (i == orderList.size() - 1) {
                    orderCommit = orderCommit + id + "~" + count + "~" + sendSelf + "~" + price + "~" + providerId + "~" + uuit;
                } else {
                    orderCommit = orderCommit + id + "~" + count + "~" + sendSelf + "~" + price + "~" + providerId + "~" + uuit + ",";
                }

            }
        } else {
            for (int i = 0; i < orderList.size(); i++) {
                String id = orderList.get(i).getGoodsId();
                String count = orderList.get(i).getNum();
                String uuit = orderList.get(i).getUnit();
                if (i == orderList.size() - 1) {
                    orderCommit = orderCommit + id + "~" + count + "~" + uuit;
                } else {
                    orderCommit = orderCommit + id + "~" + count + "~" + uuit + ",";
                }
            }
        }
        return orderCommit;
    }

    /**
     * Routes five rows and the commit button to onClick, which dispatches on the view id.
     */
    private void initEvent() {
        rl_payType.setOnClickListener(this);
        rl_billInfo.setOnClickListener(this);
        rl_arrow.setOnClickListener(this);
        rl_contact.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        rl_stalls.setOnClickListener(this);
    }

    /**
     * Binds every view by id. For VIP users it also hides the invoice and pay-type rows, shows the
     * stall row, and fixes the invoice text to "not needed". At submit the stall then takes the
     * place of the date as the required choice.
     */
    private void initView() {
        tv_amount = (TextView) findViewById(R.id.tv_act_confirm_pick_order_amount);
        mListView = (NoScrollListView) findViewById(R.id.lv_act_confirm_pick_order);
        rl_arrow = (RelativeLayout) findViewById(R.id.rl_act_confirm_pick_order_arrow);
        iv_arrow = (ImageView) findViewById(R.id.iv_act_confirm_pick_order_arrow);
        rl_payType = (RelativeLayout) findViewById(R.id.rl_act_confirm_pick_order_payType);
        rl_contact = (RelativeLayout) findViewById(R.id.rl_act_confirm_pick_order_contact);
        rl_stoInfo = (RelativeLayout) findViewById(R.id.rl_act_confirm_pick_order_stoInfo);
        rl_billInfo = (RelativeLayout) findViewById(R.id.rl_act_confirm_pick_order_billInfo);
        rl_billInfoAll = (RelativeLayout) findViewById(R.id.rl_act_confirm_pick_order_billInfo_all);
        tv_smsk = (TextView) findViewById(R.id.tv_act_confirm_pick_order_smsk);
        tv_pickType = (TextView) findViewById(R.id.tv_act_confirm_pick_order_pickType);
        tv_time = (TextView) findViewById(R.id.tv_act_confirm_pick_order_time);
        tv_shopName = (TextView) findViewById(R.id.tv_act_confirm_pick_order_shopName);
        tv_shopTel = (TextView) findViewById(R.id.tv_act_confirm_pick_order_phone);
        tv_shopAdd = (TextView) findViewById(R.id.tv_act_confirm_pick_order_shopAdd);
        tv_billInfo = (TextView) findViewById(R.id.tv_act_confirm_pick_order_billInfo);
        tv_price = (TextView) findViewById(R.id.tv_act_confirm_pick_order_money);
        btn_commit = (Button) findViewById(R.id.btn_act_confirm_pick_order_commit);
        tv_contactName = (TextView) findViewById(R.id.tv_act_confirm_pick_order_contactName);
        tv_contactCard = (TextView) findViewById(R.id.tv_act_confirm_pick_order_cardNum);

        tv_stoName = (TextView) findViewById(R.id.tv_act_confirm_pick_order_stoName);
        tv_stoAdd = (TextView) findViewById(R.id.tv_act_confirm_pick_order_stoAdd);
        tv_stoContact = (TextView) findViewById(R.id.tv_act_confirm_pick_order_stoContact);

        rl_shopInfo = (RelativeLayout) findViewById(R.id.rl_act_confirm_pick_order_shopInfo);
        rl_stalls = (RelativeLayout) findViewById(R.id.rl_act_confirm_pick_order_stalls);

        tv_bigMark = (TextView) findViewById(R.id.tv_act_confirm_pick_order_bigMark);
        tv_stalls = (TextView) findViewById(R.id.tv_act_confirm_pick_order_stalls);

        et_remark = (EditText) findViewById(R.id.et_act_confirm_storage_order_remark);

        if (vipMark != null) {
            if (vipMark.equals("1")) {
                rl_billInfoAll.setVisibility(View.GONE);
                rl_payType.setVisibility(View.GONE);
                rl_stalls.setVisibility(View.VISIBLE);
                isInvoiceId = "0";
                tv_billInfo.setText("不需要发票");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that isFastClick flags are dropped, so a quick double tap cannot open two
        // sub-screens or start two submits.
        if (WindowUtils.isFastClick() || v == null) {
            return;
        }
        Intent intent;
        String tag;
        switch (v.getId()) {
            case R.id.rl_act_confirm_pick_order_payType:
                intent = new Intent(this, PickTypeActivity.class);
                intent.putExtra("deliveryDate", deliveryDate);
                intent.putExtra("big_mark", big_mark);
                intent.putExtra("canPickUpSelf", canPickUpSelf);
                startActivityForResult(intent, CODE_PAYMETHOD);
                break;
            case R.id.rl_act_confirm_pick_order_contact:
                intent = new Intent(this, PickPersonActivity.class);
                intent.putExtra("shopId", shopId);
                startActivityForResult(intent, CODE_CONTACT);
                break;
            // Switches between the full list and the first-item sublist, swapping the arrow icon
            // and the tag. The row is visible only when subList exists. Each switch builds a new
            // adapter rather than changing the data in the current one.
            case R.id.rl_act_confirm_pick_order_arrow:
                tag = (String) rl_arrow.getTag();
                if ("down".equals(tag)) {
                    rl_arrow.setTag("up");
                    iv_arrow.setImageResource(R.mipmap.order_detail_up);
                    mAdapter = new ConfirmOrderAdapter(this, orderList, "storage");
                    mListView.setAdapter(mAdapter);
                } else {
                    rl_arrow.setTag("down");
                    iv_arrow.setImageResource(R.mipmap.order_detail_down);
                    mAdapter = new ConfirmOrderAdapter(this, subList, "storage");
                    mListView.setAdapter(mAdapter);
                }
                break;
            case R.id.rl_act_confirm_pick_order_billInfo:
                Intent billIntent = new Intent(this, SelectBillActivity.class);
                billIntent.putExtra("come", "order");
                startActivityForResult(billIntent, CODE_BILL);
                break;
            case R.id.btn_act_confirm_pick_order_commit:
                // The invoice row's current text, compared below with the placeholder "请选择". This
                // local shadows the billInfo field.
                String billInfo = tv_billInfo.getText().toString();

                // Checks run in order, and the first one that fails shows its message and stops.
                // VIP users need a stall; everyone else, including users whose vipMark is null,
                // needs a pickup date.
                if (vipMark != null) {
                    if (vipMark.equals("1")) { //vip
                        if (StringUtils.isEmpty(stalls)) {
                            WindowUtils.showMsg(this, "请选择档口");
                            break;
                        }
                    } else {
                        if (TextUtils.isEmpty(deliveryDate)) {
                            WindowUtils.showMsg(this, "请预约取货时间");
                            break;
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(deliveryDate)) {
                        WindowUtils.showMsg(this, "请预约取货时间");
                        break;
                    }
                }
                // The literal text "null" is treated the same as an empty taker id.
                if (TextUtils.isEmpty(shopTakerId) || "null".equals(shopTakerId)) {
                    WindowUtils.showMsg(this, "请选择提货人");
                    break;
                }


                // An invoice is demanded only for home delivery, and only while the row still
                // shows the placeholder.
                if ("请选择".equals(billInfo) && "4".equals(payMethod)) {
                    WindowUtils.showMsg(this, "请选择发票信息");
                    break;
                }

                // vipcommitOrder picks the request here, just as it picked the goods string format
                // in getGoods, so the format and the request always match.
                if (vipcommitOrder != null) {
                    commitVipOrder();
                } else {
                    commitOrder();
                }
                break;
            case R.id.rl_act_confirm_pick_order_stalls:
                Intent intent1 = new Intent(this, SelectStallsActivity.class);
                // Passes the current stall id back to the picker when one has already been chosen.
                if (!StringUtils.isEmpty(stallsId)) {
                    intent1.putExtra("stallsId", stallsId);
                }
                startActivityForResult(intent1, SELECT_STALLS);
                break;
        }
    }

    /**
     * A message whose what is 1 triggers a regular submit on the thread that created this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && 1 == msg.what) {
                commitOrder();
            }
        }
    };


    /**
     * Sends the regular pickup order. It disables the commit button first. The button is enabled
     * again only on a failure code, a network error, or a reload_fail event, and reLoadMsg treats
     * the disabled button as a sign that a submit is pending. The loading dialog is created and
     * shown only when none is showing.
     */
    private void commitOrder() {
        btn_commit.setEnabled(false);
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, "正在提交...");
            dialog.show();
        }

        // Credentials and cashId are read again on every submit. This replaces any cashId that
        // onActivityResult stored from the pick-type result.
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        companyId = (String) readData.get("company_id");
        cashId = (String) readData.get("collectId");

        params = new MyHttpParams(this, "http://admin.store-portal.example:80/app_portal/client.do", client_object, client_action);
        params.setConnectTimeout(50000);

        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("shopId", shopId);
        params.addBodyParameter("companyId", companyId);
        params.addBodyParameter("storageId", storageId);
        params.addBodyParameter("payMethod", payMethod);
        params.addBodyParameter("shopTakerId", shopTakerId);
        params.addBodyParameter("deliveryDate", deliveryDate);
        params.addBodyParameter("orderType", "1");
        params.addBodyParameter("cashId", cashId);

        // An empty remark is sent as an empty value, not left out of the request.
        if (StringUtils.isEmpty(et_remark.getText().toString())) {
            params.addBodyParameter("somethingElse", "");
        } else {
            params.addBodyParameter("somethingElse", et_remark.getText().toString());
        }

        // For VIP users opened with a from value, an edit resubmits against srcOrderId, and any
        // other from marks the order as coming from storage.
        if (vipMark != null) {
            if (vipMark.equals("1") && from != null) {
                if (from.equals("edit")) {
                    params.addBodyParameter("srcOrderId", srcOrderId);
                } else {
                    params.addBodyParameter("from_storage", "1");
                }
            }
        }


        if (trolley != null) {
            params.addBodyParameter("trolley", trolley);
        }

        if ("1".equals(dailytrolley)) {
            params.addBodyParameter("dailytrolley", "1");
        }

        // isInvoiceId follows invoiceId: "1" when an invoice was chosen, otherwise "0" with an
        // empty invoiceId.
        if (TextUtils.isEmpty(invoiceId)) {
            isInvoiceId = "0";
            params.addBodyParameter("invoiceId", "");
        } else {
            isInvoiceId = "1";
            params.addBodyParameter("invoiceId", invoiceId);
        }

        // Only big-order users send payType and the goods total as copeMoney.
        if ("1".equals(big_mark)) {
            params.addBodyParameter("payType", payType);
            params.addBodyParameter("copeMoney", totalMoney);
        }

        // Freight is charged only for home delivery, and self-pickup sends "0.0".
        if ("4".equals(payMethod)) {
            params.addBodyParameter("freight", freight);
        } else {
            params.addBodyParameter("freight", "0.0");
        }

        params.addBodyParameter("isInvoiceId", isInvoiceId);
        params.addBodyParameter("goodsIdsAndCount", goodsIdsAndCount);
        LogUtil.e(params.toString());
        // res_code 1 is success and 0 is a plain failure. Any other value goes to
        // NetUtils.reLoading while the button stays disabled, so a later reload_suc event can
        // resubmit.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");

                    if (1 == res_code) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String orderId = jsonObject.getString("orderId");
                        String orderNo = jsonObject.getString("orderNo");
                        int thirdOrder = jsonObject.getInt("thirdOrder");
                        String orderTime = jsonObject.getString("orderTime");
                        Intent intent = new Intent(ConfirmPickOrderActivity.this, PickOrderSuccessActivity.class);

                        intent.putExtra("payMethod", payMethod);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderNo", orderNo);
                        intent.putExtra("thirdOrder", thirdOrder);
                        intent.putExtra("orderTime", orderTime);

                        ConfirmPickOrderActivity.this.startActivity(intent);
                        // The result is set before this screen finishes, so the caller receives
                        // this code.
                        ConfirmPickOrderActivity.this.setResult(ChildStorageOrderActivity.EDIT_STORAGE_ORDER);

                        // Closes this screen and the two storage screens behind it. It then posts
                        // events so that subscribers elsewhere refresh their data.
                        AppManager.getAppManager().finishActivity(ConfirmPickOrderActivity.this);
                        AppManager.getAppManager().finishActivity(StoragePickActivity.class);
                        AppManager.getAppManager().finishActivity(StorageDetailActivity.class);

                        EventBus.getDefault().post(new EventMsg("refreshShop"));
                        EventBus.getDefault().post(new EventMsg("pick"));
                        EventBus.getDefault().post(new EventMsg("updateStoOrder"));

                    } else if (0 == res_code) {
                        WindowUtils.showMsg(ConfirmPickOrderActivity.this, "下单失败");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        btn_commit.setEnabled(true);
                    } else {
                        NetUtils.reLoading(ConfirmPickOrderActivity.this, spUtils);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                btn_commit.setEnabled(true);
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
     * Sends the VIP daily order with the same button, dialog and res_code handling as commitOrder.
     * It uses its own action and puts every parameter in the query string. It turns off auto
     * resume and uses 80 second connect and read timeouts. It sends no pay method, freight or
     * invoice data, and on success it also posts an updateDaily event.
     */
    private void commitVipOrder() {
        btn_commit.setEnabled(false);
        // Unlike commitOrder, show() is called whether or not the dialog is already up.
        if (dialog == null) {
            dialog = new LoadDialog(this, false, "正在提交...");
        }
        dialog.show();
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        companyId = (String) readData.get("company_id");
        // shopName is replaced with the name saved in preferences, overwriting the one taken from
        // the intent's shop info.
        shopName = (String) readData.get("shop_name");

        params = new MyHttpParams(this, "http://admin.store-portal.example:80/app_portal/client.do", client_object, "stock_daily_order_submit");
        params.setAutoResume(false);
        params.setConnectTimeout(80000);
        params.setReadTimeout(80000);

        params.addQueryStringParameter("cid", cid);
        params.addQueryStringParameter("token", token);
        params.addQueryStringParameter("shopId", shopId);
        params.addQueryStringParameter("companyId", companyId);
        params.addQueryStringParameter("shopName", shopName);
        params.addQueryStringParameter("shopTakerId", shopTakerId);
        if (StringUtils.isEmpty(et_remark.getText().toString())) {
            params.addQueryStringParameter("somethingElse", "");
        } else {
            params.addQueryStringParameter("somethingElse", et_remark.getText().toString());
        }
        // Only an edit adds srcOrderId. No from_storage flag is sent on this path.
        if (from != null) {
            if (from.equals("edit")) {
                params.addQueryStringParameter("srcOrderId", srcOrderId);
            }
        }
        if ("1".equals(dailytrolley)) {
            params.addQueryStringParameter("dailytrolley", "1");
        }
        // The stall id is sent only when a stall was picked.
        if (!StringUtils.isEmpty(stallsId)) {
            params.addQueryStringParameter("stallsId", stallsId);
        }
        params.addQueryStringParameter("goodsIdsAndCount", goodsIdsAndCount);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");

                    if (1 == res_code) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        WindowUtils.showMsg(ConfirmPickOrderActivity.this, "下单成功！");
                        String orderId = jsonObject.getString("orderId");
                        String orderNo = jsonObject.getString("orderNo");
                        int thirdOrder = jsonObject.getInt("thirdOrder");
                        String orderTime = jsonObject.getString("orderTime");
                        Intent intent = new Intent(ConfirmPickOrderActivity.this, PickOrderSuccessActivity.class);

                        intent.putExtra("payMethod", payMethod);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderNo", orderNo);
                        intent.putExtra("thirdOrder", thirdOrder);
                        intent.putExtra("orderTime", orderTime);


                        ConfirmPickOrderActivity.this.startActivity(intent);
                        ConfirmPickOrderActivity.this.setResult(ChildStorageOrderActivity.EDIT_STORAGE_ORDER);

                        AppManager.getAppManager().finishActivity(ConfirmPickOrderActivity.this);
                        AppManager.getAppManager().finishActivity(StoragePickActivity.class);
                        AppManager.getAppManager().finishActivity(StorageDetailActivity.class);

                        EventBus.getDefault().post(new EventMsg("refreshShop"));
                        EventBus.getDefault().post(new EventMsg("pick"));
                        EventBus.getDefault().post(new EventMsg("updateStoOrder"));
                        // The same events as the regular submit, plus updateDaily.
                        EventBus.getDefault().post(new EventMsg("updateDaily"));

                    } else if (0 == res_code) {
                        WindowUtils.showMsg(ConfirmPickOrderActivity.this, "下单失败");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        btn_commit.setEnabled(true);
                    } else {
                        NetUtils.reLoading(ConfirmPickOrderActivity.this, spUtils);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                btn_commit.setEnabled(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled sub-screen leaves every field as it was. data
        // is read without a null check on this path.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CODE_CONTACT:
                    PickPerson.TakeGoodsInfoEntity backContact = data.getParcelableExtra("backContact");
                    if (backContact != null) {
                        shopTakerId = backContact.getId();
                        contactName = backContact.getContactName();
                        contactPhone = backContact.getContactPhone();
                        contactCard = backContact.getContactIdCard();
                        setTakeInfo(contactName, contactPhone, contactCard);
                    } else {
                        // A null contact clears shopTakerId, so the next submit asks for a taker
                        // again.
                        shopTakerId = "";
                        setTakeInfo("", "", contactCard);
                    }
                    break;
                case CODE_PAYMETHOD:
                    payMethod = data.getStringExtra("payMethod");
                    deliveryDate = data.getStringExtra("deliveryDate");
                    payType = data.getStringExtra("payType");
                    // cashId is taken from the result only for collection on delivery (payType
                    // "4").
                    if ("4".equals(payType)) {
                        cashId = data.getStringExtra("cashId");
                    }

                    CommonUtils.setTextForTV(tv_time, deliveryDate);
                    // Re-rendering recalculates paidMoney and the visible rows for the new mode
                    // and pay type.
                    setPayMethod(payMethod);

                    break;
                case SELECT_STALLS:
                    // stallsId is what the VIP submit sends, and the stalls name is what the
                    // commit check requires.
                    stalls = data.getStringExtra("stalls");
                    stallsId = data.getStringExtra("stallsId");//档口id
                    tv_stalls.setText(stalls);
                    break;
                case CODE_BILL:
                    // invoiceId decides isInvoiceId at submit. The text set here replaces the
                    // placeholder that the commit check compares against.
                    invoiceId = data.getStringExtra("billId");
                    billInfo = data.getStringExtra("billInfo");
                    tv_billInfo.setText(billInfo);
                    break;
            }
        }
    }

    @Subscribe
    public void reLoadMsg(EventMsg eventMsg) {
        if ("reload_fail".equals(eventMsg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            btn_commit.setEnabled(true);

        } else if ("user_clean".equals(eventMsg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(ConfirmPickOrderActivity.this);

        } else if ("reload_suc".equals(eventMsg.getMsg()) && !btn_commit.isEnabled()) {
            if (vipcommitOrder != null) {
                commitVipOrder();
            } else {
                commitOrder();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the destroyed screen receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Page name reported to the analytics agent. onResume starts the page and onPause ends it, so
     * the two calls always come in pairs.
     */
    String pageName = "ConfirmPickOrderActivity_确认提货订单";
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
