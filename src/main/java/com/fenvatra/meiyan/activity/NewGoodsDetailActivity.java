/*
 * Shows one product's detail page. onCreate reads the goods id and flags from the Intent and
 * cached user data from SPUtils. initView disables buy, add and collect, and initData fetches the
 * goods detail; setData renders its first purchase entry and then posts a handler message that
 * re-enables those buttons. Buy and add open a quantity popup whose buttons lead to normal cart
 * adds, daily-buy cart adds, pickup or normal order confirmation, or a user-list check, each an
 * xUtils GET parsed with Gson or JSONObject. Fields such as priceSingle, sellMin, sendself,
 * vipMark, paidMoney and purchaseNum are shared between these steps, so setData must run before
 * any of them. EventBus messages replay failed requests after a re-login, and a scroll listener
 * moves the tab bar between an inline slot and a pinned top slot.
 */
package com.fenvatra.meiyan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.fragment.GoodsCommentFragment;
import com.fenvatra.meiyan.fragment.GoodsIntroFragment;
import com.fenvatra.meiyan.fragment.GoodsNoticeFragment;
import com.fenvatra.meiyan.model.BackContact;
import com.fenvatra.meiyan.model.Goods;
import com.fenvatra.meiyan.model.GoodsDetail;
import com.fenvatra.meiyan.model.Storage;
import com.fenvatra.meiyan.model.StoragePick;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.pop.GoodsSpecSelectPopup;
import com.fenvatra.meiyan.utils.AnimUtil;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.DensityUtil;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.view.AmountView;
import com.fenvatra.meiyan.view.MyScrollView;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.fenvatra.meiyan.widget.MessageDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Acts as the click listener for the page views and for the views inside the quantity popup, so
 * one onClick switch on view id covers both. It is also the scroll listener that pins the tab bar.
 */
public class NewGoodsDetailActivity extends BaseActivity implements View.OnClickListener, MyScrollView.OnScrollListener {
    /**
     * client_object and client_action name the server handler for the detail request in initData
     * only; every other request builds its own object and action pair.
     */
    private String client_object = "index";
    private String client_action = "get_goods_detail";
    /**
     * Hold the last action name chosen from collect or dailyBuy; a re-login with tag 4 recomputes
     * collectAction from collect before replaying setCollect.
     */
    private String collectAction, dailyAction;
    /**
     * Shared request holder that initData, setCollect, setDaily, getRecordList and addToShop each
     * overwrite, so it only describes the most recent of those requests.
     */
    private MyHttpParams params;
    private ImageOptions options;
    /**
     * imgWidth is the screen width and imgHeight two thirds of it; both are set in onCreate before
     * initView sizes the main image with them.
     */
    private int imgWidth, imgHeight;
    private GoodsDetail goodsDetail;
    private ImageView iv_goods;
    /**
     * Copied from the purchase entry in setData. priceSingle and sellMin stay as strings and are
     * parsed again wherever a total or a minimum is needed, so they must hold numbers once setData
     * has run.
     */
    private String goodsUrl, name, priceSingle, unit, sellMin, rebackRate;
    /**
     * Server flags where "1" means set and "2" means not set; the click handlers choose the add or
     * cancel action from them, and the request callbacks flip them after a res_code of 1.
     */
    private String collect, dailyBuy, description;
    /**
     * Starts as the truncated sellMin, then follows the popup amount; it feeds the cart request
     * and the Goods built for the order screens.
     */
    private int purchaseNum;
    private TextView tv_name, tv_price, tv_unit, tv_info, tv_sold, tv_produce, tv_notice, tv_comment, tv_look, tv_phone, tv_newWay;
    private TextView tv_sendself, tv_shoppingNum;
    /**
     * Root layout used as the anchor when showSpecPopupWindow shows the spec popup from the
     * bottom.
     */
    private View parent;
    /**
     * 是否为会员
     */
    private String vipMark;
    /**
     * setData shows iv_daily for a member whose goods use sendself 1 and iv_collect in the other
     * cases when role is not "10"; a goodsBind other than "1" hides both.
     */
    private ImageView iv_collect, iv_daily;
    private View v_commentLine, v_noticeLine, v_produceLine;
    private LinearLayout ll_btn, ll_fragment, ll_bottomBtn;
    private FragmentManager mFragmentManager;
    private GoodsIntroFragment frag_goodsIntro;
    private GoodsNoticeFragment frag_goodsNotice;
    private GoodsCommentFragment frag_goodsComment;
    /**
     * Loaded from the "meiyan" preference map. cid, token and companyId are re-read before several
     * requests, so those later reads replace the values taken in initData.
     */
    private String city, cityId, cid, companyId, role, goodsId, period;
    private RelativeLayout rl_goods_bottom, rl_shop, rl_popup_shop;
    private RelativeLayout rl_popup_shoppingNum, rl_shoppingNum;
    private Button btn_add, btn_buy;
    private Button btn_popup_add, btn_popup_buy;
    /**
     * Single loading dialog reused across requests; a new one is created only when none exists or
     * the current one is hidden, so overlapping requests share whichever one is showing.
     */
    private LoadDialog dialog;
    private SPUtils utils;
    private String token;
    private AmountView av_popup_num;
    private ImageView iv_popup_goods;
    private TextView tv_popup_price, tv_popup_sellMin, tv_popup_shoppingNum;
    private String paidMoney;
    /**
     * Units added to the cart during this screen's life only. It starts at 0, grows by purchaseNum
     * on each successful addToShop, and drives the badge text and background.
     */
    private int shoppingNum;
    private TextView tv_totalMoney;
    private RelativeLayout rl_bottom;
    private List<Storage.GoodsListEntity> mList;
    /**
     * Delivery mode from the entity; the code branches on 1 and 2. With vipMark "1", sendself 1
     * selects the daily-buy flow: daily icon, popup minimum of 1, daily-buy cart and confirmOrder.
     */
    private int sendself;
    /**
     * Non-null only when the Intent has a "from" extra. It shows the bottom buttons instead of
     * tv_newWay, lowers the popup minimum to 1, and sends cart clicks to DailyBuyShopActivity.
     */
    private String from;
    /**
     * First purchase entry of the last successful detail response. The "load" and "exit" events
     * rerun setData with it, and it stays null if the purchase list was empty.
     */
    private GoodsDetail.PurchaseEntity entity;
    /**
     * Read from the "popup" extra; when true the quantity window opens as soon as a detail load
     * succeeds.
     */
    private boolean shopPopup;
    private String endDate;
    /**
     * goodsContent holds the string built by getGoods for confirmOrder; totalMoney and
     * havePayMoney keep the last values from the shop-and-take response.
     */
    private String goodsContent, goodsDailyContent, totalMoney, havePayMoney;
    /**
     * 是否已登录
     */
    private Boolean isLoad;
    /**
     * Out-of-stock button; setData shows it in place of buy and add when storage is present but
     * not "1".
     */
    private Button btn_noStorage;

    /**
     * The quantity popup. showSelectAmountWindow creates a new one on each call, and back,
     * onPause, onResume and a successful addToShop dismiss it.
     */
    private PopupWindow window;
    private LinearLayout ll_tip;
    private MyScrollView myScrollView;
    /**
     * ll_float is the inline slot for the tab bar ll_floatView and ll_floatTop is the pinned slot;
     * onScroll and homingFloatView move ll_floatView between them.
     */
    private LinearLayout ll_float, ll_floatTop, ll_floatView, ll_topView;
    /**
     * Top of ll_float, taken in onWindowFocusChanged once layout has run; onScroll compares
     * scrollY with it and homingFloatView scrolls to it.
     */
    private int LayoutTop;


    /**
     * Message code sent at the end of setData to re-enable buy, add and collect; handleMessage
     * also reacts to codes 2 and 3.
     */
    private static int what = 90016;
    /**
     * Becomes true when getRecordList finds at least one user, and is passed to
     * ConfirmOrderActivity as "hasGl"; nothing in this class sets it back to false.
     */
    private boolean hasGl = false;
    private GoodsSpecSelectPopup popup;
    /**
     * Current window alpha written by the spec popup animators.
     */
    private float bgAlpha = 1f;
    /**
     * Never assigned in this class, so the animator callbacks always use 1.5 minus progress.
     */
    private boolean bright = false;
    /**
     * Drives the background alpha animations of the spec popup; one instance is reused for both
     * the show and the dismiss animation.
     */
    private AnimUtil animUtil;
    /**
     * Price row; setData shows it only for a logged-in user and otherwise shows tv_look instead.
     */
    private LinearLayout ll_price;

    /**
     * Created on the main thread, so its messages run there. Code what re-enables the buttons
     * after setData, 2 reruns addToShop and 3 reruns getRecordList. getRecordList posts code 3
     * with a 3000 ms delay after a login-required reply.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The three checks have no else, but a message carries one code, so at most one branch
            // runs.
            if (msg != null && msg.what == what) {
                btn_buy.setEnabled(true);
                btn_add.setEnabled(true);
                iv_collect.setEnabled(true);
            }
            /*添加到购物车*/
            if (msg != null && msg.what == 2) {
                addToShop();
            }
            /*跳转到立即购买*/
            if (msg != null && msg.what == 3) {
                getRecordList();
            }
        }
    };
    /**
     * Page name passed to the analytics page start and end calls in onResume and onPause.
     */
    String pageName = "NewGoodsDetailActivity_新商品详情";//统计页面显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus throws if the same subscriber registers twice, hence the check; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_goods_detail);
        setTitle("商品详情");
        Intent getIntent = getIntent();
        animUtil = new AnimUtil();

        // goodsId keys the detail request and every later request. period chooses the price text
        // in setData, where "下期" shows a placeholder text instead of the price. popup opens the
        // quantity window after loading, and endDate is forwarded to ConfirmOrderActivity.
        if (getIntent != null) {
            goodsId = getIntent.getStringExtra("goodsId");
            period = getIntent.getStringExtra("period");
            shopPopup = getIntent.getBooleanExtra("popup", false);
            endDate = getIntent.getStringExtra("endDate");

            // from stays null unless the extra is present, which keeps the non-daily layout in
            // initView.
            if (getIntent.hasExtra("from")) {
                from = getIntent.getStringExtra("from");
            }
        }

        // Image options shared by the main and popup images: no crop, the same placeholder while
        // loading and on failure, and memory cache on.
        options = new ImageOptions.Builder()
                .setCrop(false)
                .setFailureDrawableId(R.mipmap.default_32)
                .setLoadingDrawableId(R.mipmap.default_32)
                .setUseMemCache(true).build();
        imgWidth = DensityUtil.getScreenWidth(this);
        // Keeps a 3:2 image: a screen 1080 px wide gives 1080 / 1.5 = 720 px high, truncated to
        // int.
        imgHeight = (int) (imgWidth / 1.5);
        mFragmentManager = getSupportFragmentManager();
        utils = SPUtils.getInstance(this);

        // Read once here, before initView and setData branch on it, so a change to the stored
        // value while this screen is open is not seen.
        vipMark = (String) utils.readData("meiyan").get("is_vip");

        // The order is required. initView finds the views, reads isLoad and from, and shows the
        // intro tab. initData needs those views for the loader and for setData, and initEvent
        // attaches listeners to the views initView found.
        initView();
        initData();
        initEvent();
    }

    /**
     * Popup buttons get their listeners in initPopupEvent instead, because they only exist after
     * the popup layout is inflated.
     */
    private void initEvent() {
        btn_add.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        tv_produce.setOnClickListener(this);
        tv_notice.setOnClickListener(this);
        rl_shop.setOnClickListener(this);
        iv_collect.setOnClickListener(this);
        iv_daily.setOnClickListener(this);
        tv_comment.setOnClickListener(this);
        myScrollView.setOnScrollListener(this);
        tv_newWay.setOnClickListener(this);
    }

    /**
     * Sends the detail GET and, on res_code 1, fills the page from the first purchase entry. Any
     * other code, or an error, leaves the buttons disabled, because only setData posts the
     * re-enable message.
     */
    private void initData() {
        // Reuses the dialog if one exists; the success and error callbacks dismiss it when it is
        // showing.
        if (dialog == null) {
            dialog = new LoadDialog(this, false, "正在加载...");
        }

        dialog.show();

        Map<String, ?> readData = SPUtils.getInstance(this).readData("meiyan");
        //取出城市信息
        city = (String) readData.get("city");
        cityId = (String) readData.get("cityId");
        // role is kept for setData, which hides collect for role "10"; cid and companyId become
        // optional parameters below.
        cid = (String) readData.get("cid");
        role = (String) readData.get("role");
        companyId = (String) readData.get("company_id");
        params = new MyHttpParams(this, "http://api.shop.example:80/app/client.do", client_object, client_action);

        params.addBodyParameter("goodsId", goodsId);
        params.addBodyParameter("limitCount", "5");
        params.addBodyParameter("", "5");

        // Both ids are added only when non-empty, so a guest request carries just goodsId and the
        // limit.
        if (!StringUtils.isEmpty(cid)) {
            params.addBodyParameter("cid", cid);
        }

        if (!StringUtils.isEmpty(companyId)) {
            params.addBodyParameter("companyId", companyId);
        }

        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                // Gson maps the whole body onto GoodsDetail, the same object the comment tab
                // receives as a Parcelable when it is first opened.
                goodsDetail = new Gson().fromJson(result, GoodsDetail.class);
                int res_code = goodsDetail.getRes_code();


                // Dismissed before res_code is checked, so the loader closes for every code.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }


                // Any other code leaves the page empty and the buttons disabled.
                if (res_code == 1) {


                    List<GoodsDetail.PurchaseEntity> purchase = goodsDetail.getPurchase();
                    // Only the first entry is used; a null or empty list leaves entity null and
                    // skips setData.
                    if (purchase != null && purchase.size() > 0) {
                        entity = purchase.get(0);

                        //设置数据
                        setData(entity);
                    }

                    // Opened after setData so the popup can read the price, minimum, unit and
                    // image fields.
                    if (shopPopup) {
                        showSelectAmountWindow();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike.
                setIsLoadSuc(true);
            }
        });

    }

    /**
     * Copies the entity into fields, then sets visibility in blocks: stock, membership and
     * sendself, phone, role icons, binding tip, price. Later blocks can override earlier ones. It
     * ends by posting the entity on EventBus and the re-enable message, and it runs again on the
     * "load" and "exit" events.
     */
    private void setData(GoodsDetail.PurchaseEntity entity) {
        // Uses the first other photo as the main image, so the list must hold at least one URL.
        goodsUrl = entity.getOtherPhotosUrl().get(0);
        setImage(iv_goods, goodsUrl, options);
        name = entity.getName();
        priceSingle = entity.getPriceSingle();
        unit = entity.getUnit();
        sellMin = entity.getSellMin();
        // sellMin may be decimal text: "5.0" gives 5, which becomes the starting quantity before
        // the popup changes it.
        purchaseNum = (int) Double.parseDouble(sellMin);
        rebackRate = entity.getRebackRate();
        description = entity.getDescription();
        collect = entity.getCollect();
        dailyBuy = entity.getDailyBuy();
        sendself = entity.getSendSelf();
        String goodsBind = entity.getGoodsBind();
        String phone = entity.getPhone();
        String storage = entity.getStorage();


        // storage "1" shows buy and add. Any other non-null value shows only the out-of-stock
        // button, and null is treated like "1".
        if (storage != null) {
            if (storage != null && storage.equals("1")) {
                btn_noStorage.setVisibility(View.GONE);
                btn_buy.setVisibility(View.VISIBLE);
                btn_add.setVisibility(View.VISIBLE);

            } else {
                btn_noStorage.setVisibility(View.VISIBLE);
                btn_buy.setVisibility(View.GONE);
                btn_add.setVisibility(View.GONE);
            }

        } else {
            btn_noStorage.setVisibility(View.GONE);
            btn_buy.setVisibility(View.VISIBLE);
            btn_add.setVisibility(View.VISIBLE);
        }


        //是否为vip
        if (vipMark != null) {

            // Members never see buy. With sendself 1, add is forced visible even when out of
            // stock. With sendself 2, the pickup label shows and add follows the stock flag again,
            // which requires storage to be non-null.
            if (vipMark.equals("1")) {
                btn_buy.setVisibility(View.GONE);

                if (sendself == 1) {
                    tv_sendself.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                } else if (sendself == 2) {
                    tv_sendself.setVisibility(View.VISIBLE);
                    if (storage.equals("1")) {
                        btn_add.setVisibility(View.VISIBLE);
                    } else {
                        btn_add.setVisibility(View.GONE);
                    }
                }


            } else {

                // Non-members with sendself 1 lose buy and with sendself 2 lose add, on top of the
                // stock choice above; other sendself values leave the stock choice as it was.
                if (sendself == 1) {
                    tv_sendself.setVisibility(View.GONE);
                    btn_buy.setVisibility(View.GONE);
                } else if (sendself == 2) {
                    tv_sendself.setVisibility(View.VISIBLE);
                    btn_add.setVisibility(View.GONE);
                }

            }
        } else {
            // With no stored vipMark, add is shown for both sendself values, overriding an
            // out-of-stock choice; buy keeps the stock choice.
            if (sendself == 1) {
                tv_sendself.setVisibility(View.GONE);
                btn_add.setVisibility(View.VISIBLE);
            } else if (sendself == 2) {
                tv_sendself.setVisibility(View.VISIBLE);
                btn_add.setVisibility(View.VISIBLE);
            }
        }


        // Falls back to a fixed number when the entity has no phone.
        if (!StringUtils.isEmpty(phone)) {
            tv_phone.setText(phone);
        } else {
            tv_phone.setText("13800000000");
        }


        //角色不为空时设置收藏/每日一购图标
        if (!StringUtils.isEmpty(role)) {
            // Role "10" hides collect. Other roles pick the daily icon for a member with sendself
            // 1 and the collect icon otherwise, then set its image from dailyBuy or collect, which
            // must be non-null. An empty role leaves both icons as initView left them.
            if (role.equals("10")) {
                iv_collect.setVisibility(View.GONE);
            } else {

                if (vipMark != null) {
                    if (vipMark.equals("1") && sendself == 1) {
                        iv_daily.setVisibility(View.VISIBLE);
                    } else {
                        iv_collect.setVisibility(View.VISIBLE);
                    }


                    if (vipMark.equals("1") && sendself == 1) {
                        if (dailyBuy.equals("1")) {
                            iv_daily.setImageResource(R.mipmap.commodity_daily_orange);
                        } else {
                            iv_daily.setImageResource(R.mipmap.commodity_daily);
                        }
                    } else {
                        if (collect.equals("1")) {
                            iv_collect.setImageResource(R.mipmap.commodity_collect_yes);
                        } else {
                            iv_collect.setImageResource(R.mipmap.commodity_collect);
                        }
                    }
                } else {
                    if (collect.equals("1")) {
                        iv_collect.setImageResource(R.mipmap.commodity_collect_yes);
                    } else {
                        iv_collect.setImageResource(R.mipmap.commodity_collect);
                    }
                }

            }
        }


        //未绑定显示提示信息
        if (!StringUtils.isEmpty(goodsBind)) {
            // A goodsBind other than "1" shows the tip and hides both icons, overriding the role
            // block; an empty value changes nothing.
            if (goodsBind.equals("1")) {
                ll_tip.setVisibility(View.GONE);
            } else {
                ll_tip.setVisibility(View.VISIBLE);
                iv_collect.setVisibility(View.GONE);
                iv_daily.setVisibility(View.GONE);
            }
        }


        String selledCount = entity.getSelledCount();

        // Total for the minimum quantity with two decimals: sellMin "10" and price "2.5" give
        // "25.00". Integer.parseInt needs sellMin as whole-number text here.
        paidMoney = String.format("%.2f", Integer.parseInt(sellMin) * Double.parseDouble(priceSingle));

        // isLoad decides between the price row and tv_look; for a logged-in user, period "下期"
        // replaces the price with a placeholder text.
        if (isLoad != null && isLoad) {
            ll_price.setVisibility(View.VISIBLE);
            tv_look.setVisibility(View.INVISIBLE);

            if (!"下期".equals(period)) {
                CommonUtils.setTextForTV(tv_price, priceSingle);
            }else {
                CommonUtils.setTextForTV(tv_price, "即将揭晓");
            }
        } else {
            ll_price.setVisibility(View.INVISIBLE);
            tv_look.setVisibility(View.VISIBLE);
        }

        CommonUtils.setTextForTV(tv_name, name);
        CommonUtils.setTextForTV(tv_unit, "/" + unit);
        CommonUtils.setTextForTV(tv_info, description);
        CommonUtils.setTextForTV(tv_sold, "已售" + selledCount + unit);
        // Posts the entity itself as an EventBus event for any subscriber of that type.
        EventBus.getDefault().post(entity);
        // Re-enables the buttons initView disabled, now that the fields the click paths read are
        // filled.
        handler.sendEmptyMessage(what);
    }

    /**
     * Finds the views, sizes the main image, and disables buy, add and collect until setData runs.
     * It then applies the isLoad and from layout choices and shows the intro tab.
     */
    private void initView() {
        iv_goods = (ImageView) findViewById(R.id.iv_act_goods_detail_goods);
        iv_goods.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));
        rl_goods_bottom = (RelativeLayout) findViewById(R.id.rl_goods_bottom);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_act_goods_detail_bottom);
        parent = (RelativeLayout) findViewById(R.id.rl_root);
        tv_name = (TextView) findViewById(R.id.tv_act_goods_detail_name);
        tv_price = (TextView) findViewById(R.id.tv_act_goods_detail_price);

        tv_unit = (TextView) findViewById(R.id.tv_act_goods_detail_unit);
        tv_info = (TextView) findViewById(R.id.tv_act_goods_detail_info);
        tv_sold = (TextView) findViewById(R.id.tv_act_goods_detail_sold);
        tv_produce = (TextView) findViewById(R.id.tv_act_goods_detail_produce);
        tv_notice = (TextView) findViewById(R.id.tv_act_goods_detail_notice);
        tv_comment = (TextView) findViewById(R.id.tv_act_goods_detail_comment);

        ll_price = (LinearLayout) findViewById(R.id.ll_act_goods_detail_price);
        tv_look = (TextView) findViewById(R.id.tv_act_goods_detail_look);
        tv_sendself = (TextView) findViewById(R.id.tv_act_goods_detail_price_send_self);


        myScrollView = (MyScrollView) findViewById(R.id.sv_top_float);
        ll_fragment = (LinearLayout) findViewById(R.id.ll_act_goods_detail);
        ll_float = (LinearLayout) findViewById(R.id.ll_act_goods_detail_float);
        ll_floatTop = (LinearLayout) findViewById(R.id.ll_act_goods_detail_float_top);
        ll_floatView = (LinearLayout) findViewById(R.id.ll_act_goods_detail_float_view);

        ll_topView = (LinearLayout) findViewById(R.id.ll_top_view);

        rl_shop = (RelativeLayout) findViewById(R.id.rl_act_goods_detail_shop);
        rl_shoppingNum = (RelativeLayout) findViewById(R.id.rl_act_goods_detail_shoppingNum);
        tv_shoppingNum = (TextView) findViewById(R.id.tv_act_goods_detail_shoppingNum);
        btn_add = (Button) findViewById(R.id.btn_act_goods_detail_add);
        btn_buy = (Button) findViewById(R.id.btn_act_goods_detail_buy);

        btn_noStorage = (Button) findViewById(R.id.btn_act_goods_detail_no_storage);

        iv_collect = (ImageView) findViewById(R.id.iv_act_goods_detail_collect);
        iv_daily = (ImageView) findViewById(R.id.iv_act_goods_detail_daily);
        v_commentLine = findViewById(R.id.tv_act_goods_detail_comment_line);
        v_noticeLine = findViewById(R.id.tv_act_goods_detail_notice_line);
        v_produceLine = findViewById(R.id.tv_act_goods_detail_produce_line);

        tv_newWay = (TextView) findViewById(R.id.tv_act_goods_detail_new_way);
        ll_tip = (LinearLayout) findViewById(R.id.ll_act_goods_detail_tip);
        tv_phone = (TextView) findViewById(R.id.tv_act_goods_detail_phone);

        ll_bottomBtn = (LinearLayout) findViewById(R.id.ll_act_goods_detail_bottom_btn);


        // Disabled until setData posts the re-enable message, so no click reads empty goods
        // fields.
        iv_collect.setEnabled(false);
        btn_add.setEnabled(false);
        btn_buy.setEnabled(false);


        if (!"本期".equals(period)) {
            rl_goods_bottom.setVisibility(View.VISIBLE);
        } else {
            rl_goods_bottom.setVisibility(View.VISIBLE);
        }


        // Stored as a Boolean, and null counts as logged out throughout the class. A logged-out
        // user sees the collect icon, whose click leads to login.
        isLoad = (Boolean) utils.readData("meiyan").get("isLoad");
        if (isLoad == null || !isLoad) {
            iv_collect.setVisibility(View.VISIBLE);
        }

        // With from set, the add, buy and cart buttons show and the alternative purchase link
        // hides; without it the reverse applies.
        if (from != null) {
            ll_bottomBtn.setVisibility(View.VISIBLE);
            tv_newWay.setVisibility(View.GONE);
        } else {
            ll_bottomBtn.setVisibility(View.GONE);
            tv_newWay.setVisibility(View.VISIBLE);
        }


        // The intro tab is created here, before the detail data arrives.
        showFragment(1);
    }

    /**
     * 切换Fragment
     *
     * @param i
     */
    private void showFragment(int i) {
        // Resets all three tab labels, hides every fragment already added, then shows or lazily
        // adds the chosen one into ll_act_goods_detail and marks its tab. Fragments are added once
        // and afterwards only hidden and shown, so each keeps its state. A value other than 1, 2
        // or 3 just hides all of them.
        cleanGoodsStatus();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);

        switch (i) {
            case 1:
                if (frag_goodsIntro != null) {
                    transaction.show(frag_goodsIntro);
                } else {
                    frag_goodsIntro = new GoodsIntroFragment();
                    transaction.add(R.id.ll_act_goods_detail, frag_goodsIntro);
                }

                // The active tab is made non-clickable so tapping it again does nothing;
                // cleanGoodsStatus restores clickability on the next switch.
                tv_produce.setTextColor(getResources().getColor(R.color.themeColor));
                tv_produce.setClickable(false);
                v_produceLine.setVisibility(View.VISIBLE);
                v_noticeLine.setVisibility(View.GONE);
                v_commentLine.setVisibility(View.GONE);
                break;

            case 2:
                if (frag_goodsNotice != null) {
                    transaction.show(frag_goodsNotice);
                } else {
                    frag_goodsNotice = new GoodsNoticeFragment();
                    transaction.add(R.id.ll_act_goods_detail, frag_goodsNotice);
                }

                tv_notice.setTextColor(getResources().getColor(R.color.themeColor));
                tv_notice.setClickable(false);

                v_produceLine.setVisibility(View.GONE);
                v_noticeLine.setVisibility(View.VISIBLE);
                v_commentLine.setVisibility(View.GONE);
                break;

            case 3:

                if (frag_goodsComment != null) {
                    transaction.show(frag_goodsComment);
                } else {
                    frag_goodsComment = new GoodsCommentFragment();

                    //传递对象
                    Bundle bundle = new Bundle();
                    // Arguments are set only on first creation, with whatever goodsDetail holds at
                    // that moment.
                    bundle.putParcelable("goodsDetail", goodsDetail);

                    frag_goodsComment.setArguments(bundle);

                    transaction.add(R.id.ll_act_goods_detail, frag_goodsComment);
                }

                tv_comment.setTextColor(getResources().getColor(R.color.themeColor));
                tv_comment.setClickable(false);

                v_produceLine.setVisibility(View.GONE);
                v_noticeLine.setVisibility(View.GONE);
                v_commentLine.setVisibility(View.VISIBLE);
                break;
        }

        // commit() schedules the change, so the fragment is not yet attached when this method
        // returns.
        transaction.commit();
    }

    /**
     * 清除(商品简介-商品需知-评论)状态
     */
    private void cleanGoodsStatus() {
        // Greys all three tab labels and makes them clickable, so showFragment can highlight
        // exactly one.
        tv_produce.setTextColor(getResources().getColor(R.color.text_color_grey));
        tv_notice.setTextColor(getResources().getColor(R.color.text_color_grey));
        tv_comment.setTextColor(getResources().getColor(R.color.text_color_grey));

        tv_produce.setClickable(true);
        tv_comment.setClickable(true);
        tv_notice.setClickable(true);
    }

    /**
     * Hides every fragment created so far in the given transaction; nulls are skipped because
     * fragments are created lazily.
     */
    public void hideFragments(FragmentTransaction ft) {           // 隐藏fragment避免重叠的方法

        if (frag_goodsNotice != null) {
            ft.hide(frag_goodsNotice);
        }
        if (frag_goodsIntro != null) {
            ft.hide(frag_goodsIntro);
        }

        if (frag_goodsComment != null) {
            ft.hide(frag_goodsComment);
        }
    }

    /**
     * WindowUtils.isFastClick filters repeated taps before any branch runs. Page add and buy both
     * open the quantity popup. Popup add and buy check role "5", then the minimum quantity, then
     * choose the daily-buy or the normal path.
     */
    @Override
    public void onClick(View v) {
        if (WindowUtils.isFastClick() || v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_act_goods_detail_add://加入购物车
            case R.id.btn_act_goods_detail_buy://购买
                //未登录-转入登录页面
                if (isLoad == null || !isLoad) {
                    // A logged-out user is sent to login, followed by AppManager's finishActivity
                    // call.
                    toLoginActivity();
                    AppManager.getAppManager().finishActivity();
                } else {
                    showSelectAmountWindow();
                }

                break;


            case R.id.btn_popup_add:
                // Role is re-read from preferences on each click; role "5" gets a permission
                // message and nothing is added.
                String role = (String) utils.readData("meiyan").get("role");
                if ("5".equals(role)) {
                    WindowUtils.showMsg(this, getResources().getString(R.string.role_5_permission));
                    return;
                }

                if (vipMark != null) {
                    // && binds tighter than ||, so this means (member and sendself 1) or from set.
                    // That is the daily-buy path with a minimum of 1, and it sends
                    // goodsId~count~price to addToShopCart: id 88 with 3 units at 2.5 gives
                    // "88~3~2.5".
                    if (vipMark.equals("1") && sendself == 1 || from != null) {

                        if (av_popup_num.getCurrentCount() < 1) {
                            MessageDialog dialog = new MessageDialog(this, "您选择的数量不能小于1");
                            dialog.show();
                            return;
                        }
                        purchaseNum = av_popup_num.getCurrentCount();
                        addToShopCart(goodsId + "~" + purchaseNum + "~" + priceSingle);
                    } else {

                        // The other cases must reach sellMin: with sellMin "10", a count of 9 is
                        // refused and a count of 10 goes on to addToShop.
                        if (av_popup_num.getCurrentCount() < Integer.parseInt(sellMin)) {
                            MessageDialog dialog = new MessageDialog(this, "您选择的数量不能小于最小起售数量");
                            dialog.show();
                            return;
                        }

                        addToShop();
                    }
                } else {
                    if (av_popup_num.getCurrentCount() < Integer.parseInt(sellMin)) {
                        MessageDialog dialog = new MessageDialog(this, "您选择的数量不能小于最小起售数量");
                        dialog.show();
                        return;
                    }

                    addToShop();
                }
                break;

            case R.id.btn_popup_buy:
                // Disabled first so a second tap cannot start another order while the checks run;
                // each early return below and jumpActicity re-enable it.
                btn_popup_buy.setEnabled(false);

                String role2 = (String) utils.readData("meiyan").get("role");
                if ("5".equals(role2)) {
                    WindowUtils.showMsg(this, getResources().getString(R.string.role_5_permission));
                    btn_popup_buy.setEnabled(true);
                    return;
                }

                if (vipMark != null) {
                    if (vipMark.equals("1") && sendself == 1 || from != null) {

                        if (av_popup_num.getCurrentCount() < 1) {
                            MessageDialog dialog = new MessageDialog(this, "您选择的数量不能小于最小1");
                            dialog.show();
                            btn_popup_buy.setEnabled(true);
                            return;
                        }

                        // Role "3" first loads the user list, which sets hasGl before
                        // jumpActicity; other roles go straight to jumpActicity.
                        if ("3".equals(role2)) {
                            getRecordList();
                        } else {
                            jumpActicity();
                        }
                    } else {

                        if (av_popup_num.getCurrentCount() < Integer.parseInt(sellMin)) {
                            MessageDialog dialog = new MessageDialog(this, "您选择的数量不能小于最小起售数量");
                            dialog.show();
                            btn_popup_buy.setEnabled(true);
                            return;
                        }

                        if ("3".equals(role2)) {
                            getRecordList();
                        } else {
                            jumpActicity();
                        }
                    }
                } else {
                    if (av_popup_num.getCurrentCount() < Integer.parseInt(sellMin)) {
                        MessageDialog dialog = new MessageDialog(this, "您选择的数量不能小于最小起售数量");
                        dialog.show();
                        btn_popup_buy.setEnabled(true);
                        return;
                    }

                    if ("3".equals(role2)) {
                        getRecordList();
                    } else {
                        jumpActicity();
                    }
                }

                break;


            //收藏
            case R.id.iv_act_goods_detail_collect:

                //未登录-转入登录页面
                if (isLoad == null || !isLoad) {
                    toLoginActivity();
                    AppManager.getAppManager().finishActivity();
                } else {
                    // collect "2" means not collected, so it adds; any other value cancels.
                    if (collect.equals("2")) {
                        collectAction = "add_new_collect";
                    } else {
                        collectAction = "cancel_collect";
                    }

                    setCollect(collectAction);
                }
                break;

            //每日一购
            case R.id.iv_act_goods_detail_daily:

                //未登录-转入登录页面
                if (isLoad == null || !isLoad) {
                    toLoginActivity();
                    AppManager.getAppManager().finishActivity();
                } else {
                    // dailyBuy "2" adds; any other value cancels with the "cancel_dailbuy" action
                    // name sent as it stands.
                    if (dailyBuy.equals("2")) {
                        dailyAction = "add_new_dailyBuy";
                    } else {
                        dailyAction = "cancel_dailbuy";
                    }
                    setDaily(dailyAction);
                }
                break;

            // Tab switches also return the tab bar to its inline slot if it was pinned.
            case R.id.tv_act_goods_detail_produce:
                showFragment(1);
                homingFloatView();
                break;


            case R.id.tv_act_goods_detail_new_way:
                // A logged-in user is sent to NewBuyWayActivity and this screen closes; other
                // users go to login.
                if (isLoad != null && isLoad) {
                    startActivity(new Intent(this, NewBuyWayActivity.class));
                    finish();
                } else {
                    toLoginActivity();
                    AppManager.getAppManager().finishActivity();
                }
                break;

            case R.id.tv_act_goods_detail_notice:
                showFragment(2);

                homingFloatView();
                break;

            case R.id.tv_act_goods_detail_comment:
                showFragment(3);
                homingFloatView();
                break;

            // The page cart and the popup cart share this branch. Logged-in users with role "5"
            // are refused. Otherwise, from == null with sendself != 1 opens ShopActivity, and
            // every other case opens DailyBuyShopActivity.
            case R.id.rl_act_goods_detail_shop:
            case R.id.rl_popup_button:
                if (isLoad != null && isLoad) {
                    String role3 = (String) utils.readData("meiyan").get("role");
                    if ("5".equals(role3)) {
                        WindowUtils.showMsg(this, getResources().getString(R.string.role_5_permission));
                        return;
                    }
                    if (from == null && sendself != 1) {
                        Intent intent = new Intent(this, ShopActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, DailyBuyShopActivity.class);
                        startActivity(intent);
                    }
                } else {
                    toLoginActivity();
                    AppManager.getAppManager().finishActivity();
                }

                break;

            // The popup cart has no login check here; the same role check and cart choice as above
            // apply.
            case R.id.rl_popup_shop:
                String role4 = (String) utils.readData("meiyan").get("role");
                if ("5".equals(role4)) {
                    WindowUtils.showMsg(this, getResources().getString(R.string.role_5_permission));
                    return;
                }
                if (from == null && sendself != 1) {
                    Intent intent1 = new Intent(this, ShopActivity.class);
                    startActivity(intent1);
                } else {
                    Intent intent2 = new Intent(this, DailyBuyShopActivity.class);
                    startActivity(intent2);
                }
                break;


        }


    }

    /**
     * A member with sendself 1 goes to confirmOrder for pickup information. Otherwise a single
     * Goods is sent to ConfirmOrderActivity with purchaseNum as text, paidMoney in both money
     * slots, endDate, hasGl and come "purchase". from does not affect this choice.
     */
    private void jumpActicity() {
        if (vipMark != null) {
            if (vipMark.equals("1") && sendself == 1) {
                confirmOrder();
            } else {
                Goods goods = new Goods(goodsUrl, name, description, priceSingle, purchaseNum + "", unit, paidMoney, paidMoney, goodsId, rebackRate);
                List<Goods> orderList = new ArrayList<Goods>();
                orderList.add(goods);
                Intent intent = new Intent(this, ConfirmOrderActivity.class);
                intent.putParcelableArrayListExtra("orderList", (ArrayList) orderList);
                intent.putExtra("totalMoney", paidMoney);
                intent.putExtra("endDate", endDate);
                intent.putExtra("hasGl", hasGl);
                intent.putExtra("come", "purchase");
                startActivity(intent);
            }
        } else {
            Goods goods = new Goods(goodsUrl, name, description, priceSingle, purchaseNum + "", unit, paidMoney, paidMoney, goodsId, rebackRate);
            List<Goods> orderList = new ArrayList<Goods>();
            orderList.add(goods);
            Intent intent = new Intent(this, ConfirmOrderActivity.class);
            intent.putParcelableArrayListExtra("orderList", (ArrayList) orderList);
            intent.putExtra("totalMoney", paidMoney);
            intent.putExtra("endDate", endDate);
            intent.putExtra("hasGl", hasGl);
            intent.putExtra("come", "purchase");
            startActivity(intent);
        }

        // 恢复购买按钮
        btn_popup_buy.setEnabled(true);
    }

    /**
     * 确认订单（获取门店和提货信息）
     */
    private void confirmOrder() {
        // Reads token, cid and shop_id fresh, builds a one-item goods string with getGoods, and
        // asks the stock handler for shop and take info. On res_code 1 it forwards all of it to
        // ConfirmPickOrderActivity.
        Map<String, ?> readData = utils.readData("meiyan");
        String token = (String) readData.get("token");
        String cid = (String) readData.get("cid");
        final String shopId = (String) readData.get("shop_id");

        MyHttpParams params = new MyHttpParams(this, "http://api.shop.example:80/app/client.do", "stock", "get_shop_and_take_info");

        // Takes the current popup count directly, so the order uses what the AmountView shows.
        purchaseNum = av_popup_num.getCurrentCount();
        final Goods goods = new Goods(goodsUrl, name, description, priceSingle, purchaseNum + "", unit, paidMoney, paidMoney, goodsId, rebackRate);
        final List<Goods> orderList = new ArrayList<>();
        orderList.add(goods);

        // getGoods joins id, count and unit with "~"; one item gives a string like "88~3~box".
        goodsContent = getGoods(orderList);

        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("shopId", shopId);
        params.addBodyParameter("goodsContent", goodsContent);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                StoragePick storagePick = new Gson().fromJson(result, StoragePick.class);
                int res_code = storagePick.getRes_code();
                // Code 1 opens the pickup order screen, 0 shows the server message, and any other
                // code goes to NetUtils.reLoading.
                if (1 == res_code) {
                    Intent orderIntent = new Intent(NewGoodsDetailActivity.this, ConfirmPickOrderActivity.class);
                    orderIntent.putParcelableArrayListExtra("orderList", (ArrayList) orderList);
                    orderIntent.putExtra("shopId", shopId);

                    StoragePick.ShopInfoEntity shopInfo = storagePick.getShopInfo();
                    StoragePick.TakeInfoEntity takeInfo = storagePick.getTakeInfo();
                    StoragePick.StorageInfoEntity storageInfo = storagePick.getStorageInfo();
                    String freight = storagePick.getFreight();
                    havePayMoney = storagePick.getHavePayMoney();
                    totalMoney = storagePick.getTotalMoney();
                    orderIntent.putExtra("shopInfo", shopInfo);
                    orderIntent.putExtra("takeInfo", takeInfo);
                    orderIntent.putExtra("storageInfo", storageInfo);
                    orderIntent.putExtra("freight", freight);
                    orderIntent.putExtra("havePayMoney", havePayMoney);
                    orderIntent.putExtra("totalMoney", totalMoney);
                    orderIntent.putExtra("totalMoney", "1");
                    startActivity(orderIntent);

                } else if (res_code == 0) {
                    String res_msg = storagePick.getRes_msg();
                    Toast.makeText(NewGoodsDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                } else {
                    NetUtils.reLoading(NewGoodsDetailActivity.this, utils);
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
                // Re-enables the page buy button after every outcome.
                btn_buy.setEnabled(true);
            }
        });
    }

    /**
     * 每日一购加入购物车
     */
    private void addToShopCart(String goodsDailyContent) {
        // Daily-buy cart add: sends cid and the goodsId~count~price string to the dailybuy
        // handler. On success it posts a "load" event, which this class also receives and answers
        // by rerunning setData.
        Map<String, ?> readData = utils.readData("meiyan");
        final String cid = (String) readData.get("cid");

        // A new loader is made only when none is showing; a loader already on screen is reused.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, true, "正在校验数据...");
        }
        dialog.show();

        MyHttpParams params = new MyHttpParams(this, "http://api.shop.example:80/app/client.do", "dailybuy", "add_daily_buy_trolley");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("goodsContent", goodsDailyContent);

        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                StoragePick storagePick = new Gson().fromJson(result, StoragePick.class);
                int res_code = storagePick.getRes_code();

                if (1 == res_code) {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    Toast.makeText(NewGoodsDetailActivity.this, "添加成功，到购物车购买！", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new EventMsg("load"));

                } else if (0 == res_code) {
                    String res_msg = storagePick.getRes_msg();
                    Toast.makeText(NewGoodsDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                } else {
                    // Tag 1 is passed to the re-login helper, but onEvent here replays only tags
                    // 2, 3 and 4.
                    NetUtils.reLoadingTag(NewGoodsDetailActivity.this, utils, 1);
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
                // Re-enables the page add button after any outcome.
                btn_add.setEnabled(true);
            }
        });

    }

    /**
     * 设置收藏/取消收藏
     *
     * @param client_action
     */
    private void setCollect(final String client_action) {
        // Sends the add or cancel collect action for goodsId; cancel also sends signStatus 2. On
        // res_code 1 the icon and the collect flag flip and a refreshCollectList event is posted.
        // Code 0 shows the message, and other codes start a re-login with tag 4, after which
        // onEvent recomputes the action and calls this again.
        Map<String, ?> readData = SPUtils.getInstance(this).readData("meiyan");
        //取出城市信息
        city = (String) readData.get("city");
        cityId = (String) readData.get("cityId");
        String cid = (String) readData.get("cid");

        params = new MyHttpParams(this, "http://api.shop.example:80/app/client.do", "user", client_action);
        params.addBodyParameter("goodsId", goodsId);
        params.addBodyParameter("cid", cid);

        if (client_action.equals("cancel_collect")) {
            params.addBodyParameter("signStatus", "2");
        }

        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // The casts require res_code to be a JSON integer and res_msg a string.
                    int res_code = (int) jsonObject.get("res_code");
                    String res_msg = (String) jsonObject.get("res_msg");

                    if (res_code == 1) {
                        EventBus.getDefault().post(new EventMsg("refreshCollectList"));
                        WindowUtils.showMsg(NewGoodsDetailActivity.this, res_msg);
                        // The flip follows the action that was sent, not the response body.
                        if (client_action.equals("add_new_collect")) {
                            iv_collect.setImageResource(R.mipmap.commodity_collect_yes);
                            collect = "1";
                        } else {
                            iv_collect.setImageResource(R.mipmap.commodity_collect);
                            collect = "2";
                        }

                    } else if (res_code == 0) {

                        Toast.makeText(NewGoodsDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        NetUtils.reLoadingTag(NewGoodsDetailActivity.this, SPUtils.getInstance(NewGoodsDetailActivity.this), 4);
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
                setIsLoadSuc(true);
            }
        });
    }

    /**
     * 每日一购设置/取消每日一购
     *
     * @param client_action
     */
    private void setDaily(final String client_action) {
        // Same flow as setCollect, for the daily-buy flag. Cancel adds cancelMark 1, success flips
        // dailyBuy and the daily icon and posts updateDaily, and other codes re-login with tag 4.
        // The tag 4 replay in onEvent calls setCollect, not this method.
        Map<String, ?> readData = SPUtils.getInstance(this).readData("meiyan");
        //取出城市信息
        city = (String) readData.get("city");
        cityId = (String) readData.get("cityId");
        String cid = (String) readData.get("cid");

        params = new MyHttpParams(this, "http://api.shop.example:80/app/client.do", "user", client_action);
        params.addBodyParameter("goodsId", goodsId);
        params.addBodyParameter("cid", cid);

        if (client_action.equals("cancel_dailbuy")) {
            params.addBodyParameter("cancelMark", "1");
        }

        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int res_code = (int) jsonObject.get("res_code");
                    String res_msg = (String) jsonObject.get("res_msg");

                    if (res_code == 1) {
                        EventBus.getDefault().post(new EventMsg("updateDaily"));
                        WindowUtils.showMsg(NewGoodsDetailActivity.this, res_msg);
                        if (client_action.equals("add_new_dailyBuy")) {
                            iv_daily.setImageResource(R.mipmap.commodity_daily_orange);
                            dailyBuy = "1";
                        } else {
                            iv_daily.setImageResource(R.mipmap.commodity_daily);
                            dailyBuy = "2";
                        }

                    } else if (res_code == 0) {
                        Toast.makeText(NewGoodsDetailActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    } else {
                        NetUtils.reLoadingTag(NewGoodsDetailActivity.this, SPUtils.getInstance(NewGoodsDetailActivity.this), 4);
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
                setIsLoadSuc(true);
            }
        });
    }

    /**
     * 获取用户列表后跳转下单
     */
    private void getRecordList() {
        // Fetches the first page of the company user list to learn whether any users exist, then
        // continues to jumpActicity. A login-required message triggers a re-login and a retry 3000
        // ms later through handler code 3. Other codes besides 0 and 1 re-login with tag 3, which
        // onEvent replays.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, true, "正在确认订单");
            dialog.show();

        }
        Map<String, ?> readData = utils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        String companyId = (String) readData.get("company_id");

        params = new MyHttpParams(this, "http://api.shop.example:80/app/client.do", "userInfo", "get_userList");
        params.addBodyParameter("companyId", companyId);
        params.addBodyParameter("page_num", "1");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                BackContact backContact = new Gson().fromJson(result, BackContact.class);
                int res_code = backContact.getRes_code();
                String res_msg = backContact.getRes_msg();

                if (res_code == 1) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    List<BackContact.UserListEntity> userList = backContact.getUserList();
                    // One or more users sets hasGl; an empty list leaves it as it was.
                    if (userList.size() > 0) {
                        hasGl = true;
                    }
                    jumpActicity();
                } else if (0 == res_code) {
                    if ("请先登录".equals(res_msg)) {
                        NetUtils.reLoading(NewGoodsDetailActivity.this, utils);
                        handler.sendEmptyMessageDelayed(3, 3000);
                    }

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                } else {
                    NetUtils.reLoadingTag(NewGoodsDetailActivity.this, utils, 3);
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
     * Normal cart add: sends goodsId, cid as userId, token, count, paidMoney and unit price. On
     * res_code 1 it updates the local badge count, posts "addShop" and closes the quantity popup.
     * Code 0 and errors show a failure message, and other codes re-login with tag 2, which onEvent
     * and handler code 2 replay.
     */
    private void addToShop() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, true, "正在新增购物车");
            dialog.show();
        }

        Map<String, ?> readData = utils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");

        params = new MyHttpParams(this, "http://api.shop.example:80/app/client.do", "user", "add_shopping_trolley");

        params.addBodyParameter("goodId", goodsId);
        params.addBodyParameter("userId", cid);
        params.addBodyParameter("token", token);

        // The count comes from the popup, so this must run after the popup has been shown at least
        // once and av_popup_num exists.
        purchaseNum = av_popup_num.getCurrentCount();
        params.addBodyParameter("num", purchaseNum + "");

        params.addBodyParameter("money", paidMoney);
        params.addBodyParameter("priceSingle", priceSingle);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = (int) jsonObject.get("res_code");
                    String s = (String) jsonObject.get("res_msg");
                    if (res_code == 1) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // The badge count is local: 3 already added plus 2 gives 5. Above 99 both
                        // badges switch to the oval background, otherwise the round one.
                        shoppingNum = shoppingNum + purchaseNum;
                        if (shoppingNum == 0) {
                            rl_popup_shoppingNum.setVisibility(View.GONE);
                            rl_shoppingNum.setVisibility(View.GONE);
                        } else {
                            rl_popup_shoppingNum.setVisibility(View.VISIBLE);
                            if (shoppingNum > 99) {
                                rl_shoppingNum.setBackgroundResource(R.mipmap.commodity_num_tuoyuan);
                                rl_popup_shoppingNum.setBackgroundResource(R.mipmap.commodity_num_tuoyuan);
                            } else {
                                rl_shoppingNum.setBackgroundResource(R.mipmap.commodity_num_yuan);
                                rl_popup_shoppingNum.setBackgroundResource(R.mipmap.commodity_num_yuan);
                            }

                            tv_popup_shoppingNum.setText(shoppingNum + "");
                            rl_shoppingNum.setVisibility(View.VISIBLE);
                            tv_shoppingNum.setText(shoppingNum + "");
                        }
                        EventBus.getDefault().post(new EventMsg("addShop"));
                        Toast.makeText(NewGoodsDetailActivity.this, "新增成功", Toast.LENGTH_SHORT).show();

                        if (window != null && window.isShowing()) {
                            window.dismiss();
                        }

                    } else if (res_code == 0) {
                        WindowUtils.showMsg(NewGoodsDetailActivity.this, "新增失败");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        NetUtils.reLoadingTag(NewGoodsDetailActivity.this, SPUtils.getInstance(NewGoodsDetailActivity.this), 2);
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
                WindowUtils.showMsg(NewGoodsDetailActivity.this, "新增失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                WindowUtils.showMsg(NewGoodsDetailActivity.this, "新增失败");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 订货弹出框
     */
    private void showSpecPopupWindow() {
        // Creates the spec popup once, at 55% of screen height (a 2000 px screen gives 1100 px).
        // It then shows the popup from the bottom of parent and animates the window alpha.
        int height = ScreenSizeUtil.getScreenHeight(this);
        if (popup == null) {
            popup = new GoodsSpecSelectPopup(this, ViewGroup.LayoutParams.MATCH_PARENT, height * 55 / 100);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On dismiss, progress runs from 1 to 0.5, so 1.5 minus progress runs from 0.5
                    // back to 1 and restores full brightness.
                    animUtil.setValueAnimator(1f, 0.5f, 300);
                    animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
                        @Override
                        public void progress(float progress) {
                            bgAlpha = bright ? progress : (1.5f - progress);
                            backgroundAlpha(bgAlpha);
                        }
                    });
                    animUtil.startAnimator();
                }
            });
        }
        popup.setImage(goodsUrl);
        //设置Popupwindow显示位置（从底部弹出）
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        //背景透明度动画

        animUtil.setValueAnimator(0.5f, 1f, 300);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                // On show, progress runs from 0.5 to 1, so 1.5 minus progress runs from 1 down to
                // 0.5 and dims the activity window.
                bgAlpha = bright ? progress : (1.5f - progress);
                backgroundAlpha(bgAlpha);
            }
        });
        animUtil.startAnimator();


    }

    /**
     * Writes the alpha into this activity's window attributes and keeps FLAG_DIM_BEHIND set.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 选择数量弹出框
     */
    private void showSelectAmountWindow() {
        //加载弹出界面
        View view = LayoutInflater.from(this).inflate(R.layout.layout_popup_buy_goods, null);
        //得到View的大小
        view.measure(0, 0);

        // The popup views must be found first, then filled, then wired, because the data and event
        // steps use the fields initPopupView assigns.
        initPopupView(view);

        initPopupData();

        initPopupEvent();

        int[] location = new int[2];

        //设置和显示Popupwindow
        window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // Focusable, with outside touch and a background drawable set so a touch outside can
        // dismiss it; soft input starts hidden and the window resizes when the keyboard opens.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        rl_bottom.getLocationOnScreen(location);
        window.setAnimationStyle(R.style.mypopupwindow_anim_style);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        WindowUtils.setWindowDark(this, window);

        //菜单键关闭弹窗
        window.getContentView().setOnKeyListener(new View.OnKeyListener() {
            // The first down press of the menu key closes the popup and consumes the event; other
            // keys pass through.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * The amount listener recomputes paidMoney and purchaseNum on every change: price "2.5" and
     * amount 4 give "10.00". Only this listener and setData set paidMoney, so the cart and order
     * paths send whatever it last computed.
     */
    private void initPopupEvent() {
        btn_popup_add.setOnClickListener(this);
        btn_popup_buy.setOnClickListener(this);

        av_popup_num.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                paidMoney = String.format("%.2f", (Double.parseDouble(priceSingle) * amount));
                purchaseNum = amount;
                tv_totalMoney.setText(paidMoney);
            }
        });

        rl_popup_shop.setOnClickListener(this);
    }

    /**
     * Sets the price text and an initial total, then the AmountView minimum before setAmount: 1 on
     * the daily-buy path, otherwise the truncated sellMin. The initial total uses Double's
     * toString, so 10 × 2.5 shows "25.0" until the amount listener writes the two-decimal form.
     */
    private void initPopupData() {
        tv_popup_price.setText(getResources().getString(R.string.rmb) + priceSingle + "/" + unit);
        if (vipMark != null) {
            if (vipMark.equals("1") && sendself == 1 || from != null) {
                tv_totalMoney.setText((1 * Double.parseDouble(priceSingle)) + "");
            } else {

                tv_totalMoney.setText((Double.parseDouble(sellMin) * Double.parseDouble(priceSingle)) + "");
            }
        } else {
            tv_totalMoney.setText((Double.parseDouble(sellMin) * Double.parseDouble(priceSingle)) + "");
        }
        setImage(iv_popup_goods, goodsUrl, options);
        tv_popup_sellMin.setText(sellMin + unit + "起售");
        if (vipMark != null) {
            if (vipMark.equals("1") && sendself == 1 || from != null) {
                av_popup_num.setGoods_bottom(1);
            } else {

                av_popup_num.setGoods_bottom((int) Double.parseDouble(sellMin));
            }
        } else {
            av_popup_num.setGoods_bottom((int) Double.parseDouble(sellMin));
        }
        av_popup_num.setAmount();
        // The popup badge mirrors shoppingNum from earlier successful adds on this screen.
        if (shoppingNum > 0) {
            rl_popup_shoppingNum.setVisibility(View.VISIBLE);
            tv_popup_shoppingNum.setText(shoppingNum + "");
        } else {
            rl_popup_shoppingNum.setVisibility(View.GONE);
        }
    }

    /**
     * Members see only popup add. For everyone else, only popup add is set visible, and popup buy
     * keeps its layout setting.
     */
    private void initPopupView(View view) {
        rl_popup_shop = (RelativeLayout) view.findViewById(R.id.rl_popup_shop);
        iv_popup_goods = (ImageView) view.findViewById(R.id.iv_popup_goods);
        tv_popup_price = (TextView) view.findViewById(R.id.tv_popup_price);
        tv_popup_sellMin = (TextView) view.findViewById(R.id.tv_popup_min);
        av_popup_num = (AmountView) view.findViewById(R.id.av_popup_num);
        rl_popup_shoppingNum = (RelativeLayout) view.findViewById(R.id.rl_popup_shoppingNum);
        tv_popup_shoppingNum = (TextView) view.findViewById(R.id.tv_popup_shoppingNum);
        btn_popup_add = (Button) view.findViewById(R.id.btn_popup_add);
        btn_popup_buy = (Button) view.findViewById(R.id.btn_popup_buy);
        tv_totalMoney = (TextView) view.findViewById(R.id.tv_popup_totalMoney);

        //是否为会员
        if (vipMark != null) {
            if (vipMark.equals("1")) {
                btn_popup_add.setVisibility(View.VISIBLE);
                btn_popup_buy.setVisibility(View.GONE);
            } else {
                if (sendself == 1) {
                    btn_popup_add.setVisibility(View.VISIBLE);
                } else {
                    btn_popup_add.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (sendself == 1) {
                btn_popup_add.setVisibility(View.VISIBLE);
            } else {
                btn_popup_add.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Back first closes the quantity popup and consumes the key; only when no popup is showing
     * does back reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && window != null && window.isShowing()) { // 返回键先关闭弹窗
            window.dismiss();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Any popup still showing on resume or pause is dismissed, so returning from another screen
     * never brings it back.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName); //统计页面
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }


    /**
     * 订阅事件
     */
    @Subscribe
    public void onEvent(EventMsg eventMsg) {
        // Handles events from other screens and from this class's own posts. "reload_suc" replays
        // the request matching the tag given to the re-login helper: 2 is addToShop, 3
        // getRecordList, and 4 setCollect with an action recomputed from collect. "load" and
        // "exit" rerun setData with the stored entity, and "user_clean" hands cleanup to
        // AppManager.
        int tag = eventMsg.getTag();
        String msg = eventMsg.getMsg();

        // A switch on a String throws NullPointerException when msg is null, so every posted
        // EventMsg must carry a message.
        switch (msg) {
            //重新加载
            case "reload_fail":
                // A failed re-login shows a loader if none is showing; it is not dismissed here.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new LoadDialog(this, true, "正在新增购物车");
                    dialog.show();
                }
                break;

            case "reload_suc":
                if (2 == tag) {
                    addToShop();
                } else if (3 == tag) {
                    getRecordList();
                } else if (4 == tag) {
                    if (collect.equals("2")) {
                        collectAction = "add_new_collect";
                    } else {
                        collectAction = "cancel_collect";
                    }

                    setCollect(collectAction);
                }

                break;

            //退出
            case "exit":
            case "load":
                // setData needs entity, so these events need a successful detail load first.
                setData(entity);
                break;

            //用户数据清理
            case "user_clean":
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new LoadDialog(this, true, "正在新增购物车");
                    dialog.show();
                }

                AppManager.getAppManager().userClean(this);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // getTop is relative to ll_float's parent and is only known after layout, which has run
        // once the window gains focus.
        LayoutTop = ll_float.getTop();
    }

    @Override
    public void onScroll(int scrollY) {
        // At or past LayoutTop the tab bar moves into ll_floatTop; above it the bar returns
        // inline. With LayoutTop 720, a scrollY of 800 pins it and 500 puts it back. The parent
        // checks keep the view from being added twice, which would throw.
        if (scrollY >= LayoutTop) {
            if (ll_floatView.getParent() != ll_floatTop) {

                ll_float.removeView(ll_floatView);
                ll_floatTop.addView(ll_floatView);
            }
        } else {
            if (ll_floatView.getParent() != ll_float) {

                ll_floatTop.removeView(ll_floatView);
                ll_float.addView(ll_floatView);
            }
        }
    }

    /**
     * When the bar is pinned, scrolls to LayoutTop and puts the bar back inline, so a tab switch
     * shows the new content from its start below the bar.
     */
    private void homingFloatView() {
        if (ll_floatView.getParent() != ll_float) {
            myScrollView.scrollTo(0, LayoutTop);
            ll_floatTop.removeView(ll_floatView);
            ll_float.addView(ll_floatView);
        }
    }


    /**
     * 拼接商品信息字符串（商品id~数量~单位）
     */
    private String getGoods(List<Goods> orderList) {
        // Joins each Goods as id~num~unit, with commas between items: two items give
        // "88~3~box,90~1~bag". money accumulates price × num, so both must parse as numbers, but
        // the method returns only the joined string.
        double money = 0;    //记录总金额
        String goodsContent_ = "";

        // 拼接货物信息
        for (int i = 0; i < orderList.size(); i++) {
            String goodsId = orderList.get(i).getGoodsId();
            String num = orderList.get(i).getNum();
            String unit = orderList.get(i).getUnit();
            String unitPrice = orderList.get(i).getPrice();
            money += Double.parseDouble(unitPrice) * Double.parseDouble(num);

            // The last item gets no trailing comma.
            if (i == orderList.size() - 1) {
                goodsContent_ += goodsId + "~" + num + "~" + unit;

            } else {
                goodsContent_ += goodsId + "~" + num + "~" + unit + ",";

            }
        }
        return goodsContent_;
    }
}
