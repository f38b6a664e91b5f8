/*
 * Shows the signed-in user's daily-buy cart and lets them select items, change quantities, delete
 * items and move on to confirming a pickup order. onCreateFragmentView binds the views, then
 * initData checks the network and the stored login flag before getShopList fetches the cart.
 * setData fills the adapter, and reSetData recomputes the selected count, total and button states
 * from mList. mList is the shared state that item clicks, the select-all row, the quantity dialog
 * and the delete and modify requests all read or rewrite. When a response code is neither 0 nor 1,
 * the request's tag goes to NetUtils.reLoadingTag, and a later "reload_suc" EventBus message
 * carrying that tag replays the matching request.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.ConfirmPickOrderActivity;
import com.fenvatra.meiyan.adapter.ListBaseAdapter;
import com.fenvatra.meiyan.adapter.ShopAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Goods;
import com.fenvatra.meiyan.model.Shop;
import com.fenvatra.meiyan.model.StoragePick;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.EditNumDialog;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.fenvatra.meiyan.widget.MessageDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 购物车fragment
 */
public class DailyBuyShopFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, ListBaseAdapter.OnDataChangeListener, OnItemClickListener {
    private CheckBox cb_allPick; //全选按钮
    private TextView tv_amount;//选中商品数量
    private TextView tv_money;//选中商品金额
    private Button btn_buy; //购买按钮
    private Button btn_del;//删除按钮
    private LinearLayout ll_allPick;//全选布局
    private RelativeLayout rl_bottom;//底部布局
    private LinearLayout ll_fail;//网络不给力
    private LinearLayout ll_empty; //空购物车
    private LinearLayout ll_load; //需要登陆
    private TextView tv_reload;//网络获取失败--重新加载
    private TextView tv_load; //去登陆
    private TextView tv_edit;//编辑
    private TextView tv_finish;//完成
    private LRecyclerView lrv_shop; //商品list
    private LoadDialog dialog;
    private MyHttpParams params; //请求参数
    /**
     * Request tags handed to NetUtils.reLoadingTag and compared in getLoadState's "reload_suc"
     * branch to pick which request to replay, so the four values must stay distinct.
     */
    private int GET_SHOP = 30; //获取购物车
    private int DEL_GOODS = 31; //删除
    private int SET_NUM = 32; //修改数量
    private int GET_RECORD = 33; //获取商品信息

    private SPUtils spUtils;
    private LinearLayout ll_left; //标题--返回按钮
    /**
     * Backing list for selection and totals: setData replaces it with the server's page-1 list,
     * and a successful partial delete replaces it with the unselected entries. reSetData,
     * getCheckBoxStatus and the click handlers iterate it, so it must be non-null before they run.
     */
    private List<Shop.TrolleyListEntity> mList; //商品数据
    private String cid;
    private String token;
    private String role;
    /**
     * Object and action for the list request; client_object is reused for the delete and
     * quantity-update requests, which pass their own action strings.
     */
    private String client_object = "dailybuy";
    private String client_action = "dailBuyTrolleyList";
    /**
     * Both are overwritten by confirmOrder's success branch with the server's values; totalMoney
     * is also rewritten by reSetData with the formatted total of the selected items.
     */
    private String havePayMoney; //已支付金额
    private String totalMoney; //合计金额
    private EditNumDialog editNumDialog; //修改数量dialog
    private MessageDialog delDialog;//删除提示提示dialog


    /**
     * Sent as page_num; setData treats 1 as a full replace and any other value as an append.
     */
    private int page_num = 1; //请求页面page
    /**
     * When true, getShopList skips its blocking loading dialog; pull-to-refresh, the
     * login/exit/home-tab events and a successful quantity update set it.
     */
    private boolean isRefresh = false; //是否从刷新

    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private ShopAdapter mAdapter;
    private String goodsContent; //商品拼接内容
    /**
     * Kept as a field so a GET_RECORD replay can resend the same selection through confirmOrder.
     */
    List<Goods> goodsList = new ArrayList<>();
    private View emptyView;

    private View view;
    /**
     * Key for the analytics page start/end pair in onResume and onPause.
     */
    String pageName = "ShopFragment_购物车";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration only happens
        // when it is not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // spUtils must be ready before initView, which reads appModel, and initView must run
        // before initData and initEvent, which use the bound views.
        view = inflater.inflate(R.layout.fragment_daily_shop, container, false);
        spUtils = SPUtils.getInstance(getActivity());
        spUtils.readData("meiyan");
        initView();
        initData();
        initEvent();
        return view;
    }

    private void initEvent() {
        btn_buy.setOnClickListener(this);
        btn_del.setOnClickListener(this);
        ll_allPick.setOnClickListener(this);
        tv_reload.setOnClickListener(this);
        tv_load.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        ll_empty.setOnClickListener(this);

        lrv_shop.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1 without the blocking dialog; each
                // getShopList callback calls refreshComplete to end the spinner.
                page_num = 1;
                isRefresh = true;
                initData();
            }
        });
    }

    private void initData() {
        // Offline: hide the list and show the failure layout without sending any request.
        if (!NetUtils.isNetworkConnected(getActivity())) {
            setViewVisibility("noNatWork");
            ll_fail.setVisibility(View.VISIBLE);
        } else {
            ll_fail.setVisibility(View.GONE);
            // The login flag comes from stored preferences; a missing (null) or false flag counts
            // as logged out and shows the login layout.
            Boolean isLoad = (Boolean) spUtils.readData("meiyan").get("isLoad");
            if (isLoad != null && isLoad) {
                getShopList();
            } else {
                //未登录--显示登录布局
                setViewVisibility("login");
            }
        }
    }


    /********************************* 初始化布局 *************************************/

    /**
     * 设置返回按钮
     */
    public void setBackLeft() {
        // Inflates the back header into ll_left and finishes the host activity on tap; initView
        // calls it once per view creation, and only when appModel is not "1".
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_left_back_black, null);
        ll_left.addView(view);
        RelativeLayout rl_back = (RelativeLayout) view.findViewById(R.id.rl_header_left);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * 获取购物车数据
     */
    private void getShopList() {
        // A blocking dialog is only shown for non-refresh loads, and only when none is already
        // showing, so dialogs do not stack.
        if (!isRefresh && (dialog == null || !dialog.isShowing())) {
            dialog = new LoadDialog(getActivity(), false, "正在加载...");
            dialog.show();
        }
        // Credentials are re-read from preferences on every request, so a login or logout since
        // the last call takes effect.
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        role = (String) readData.get("role");
        params = new MyHttpParams(getActivity(),
                "http://admin.example:80/app/client.do", client_object, client_action);
        params.addBodyParameter("page_num", "" + page_num);
        params.addBodyParameter("userId", cid);
        params.addBodyParameter("token", token);
        // The response is parsed into Shop: code 1 fills the list, code 0 shows the server's
        // message, and any other code hands GET_SHOP to reLoadingTag for a later replay.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Shop shop = new Gson().fromJson(result, Shop.class);
                int res_code = shop.getRes_code();
                String res_msg = shop.getRes_msg();
                if (res_code == 1) {
                    List<Shop.TrolleyListEntity> trolley_list = shop.getTrolley_list();
                    setData(trolley_list, page_num);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // refreshComplete gets the number of loaded items, with a null list counted as
                    // 0.
                    lrv_shop.refreshComplete(trolley_list == null ? 0 : trolley_list.size());
                } else if (res_code == 0) {
                    WindowUtils.showMsg(getActivity(), res_msg);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    lrv_shop.refreshComplete(0);
                } else {
                    // The dialog stays up on this path; it is dismissed by a "reload_fail" or
                    // "user_clean" event, or by the replayed request.
                    NetUtils.reLoadingTag(getActivity(), spUtils, GET_SHOP);
                    lrv_shop.refreshComplete(0);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                lrv_shop.refreshComplete(0);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                lrv_shop.refreshComplete(0);
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * 设置商品数据
     */
    private void setData(final List<Shop.TrolleyListEntity> trolley_list, int page_nums) {
        // Page 1 builds the adapter, divider, empty view and click listener once, on first load;
        // later page-1 loads reuse them and only swap the data.
        if (page_nums == 1) {
            if (mAdapter == null) {
                mAdapter = new ShopAdapter(getActivity(), this, true);
                mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
                initLRecyclerView(lrv_shop, mLRecyclerViewAdapter);
                DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                        .setHeight(R.dimen.line_hight)
                        .setColorResource(R.color.line_color)
                        .build();
                lrv_shop.addItemDecoration(divider);//设置分隔线
                lrv_shop.setHasFixedSize(true);
                // Tapping the empty view reloads the cart from page 1.
                lrv_shop.setEmptyView(emptyView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.i("reload");
                        page_num = 1;
                        initData();
                    }
                });
                mLRecyclerViewAdapter.setOnItemClickListener(this);
            }
            // mList takes the server list itself, and every page-1 load leaves edit mode.
            mList = trolley_list;
            mAdapter.setEdit(false);
            // An empty or null list shows the "empty" layout and returns before reSetData, which
            // iterates mList.
            if (mList == null || mList.size() == 0) {
                setViewVisibility("empty");
                mAdapter.setDataList(mList);
                return;
            } else {
                setViewVisibility("finish");
                lrv_shop.setPullRefreshEnabled(true);
            }
            mAdapter.setDataList(mList);
        } else {
            // For pages after the first, the items are appended to the adapter only.
            mAdapter.addAll(trolley_list);
        }
        // Recomputes the count, total and button states after every load.
        reSetData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        cb_allPick = (CheckBox) view.findViewById(R.id.cb_frag_shop_allPick);
        tv_amount = (TextView) view.findViewById(R.id.tv_frag_shop_goodsNum);
        tv_money = (TextView) view.findViewById(R.id.tv_frag_shop_money);
        btn_buy = (Button) view.findViewById(R.id.btn_frag_shop_buy);
        btn_del = (Button) view.findViewById(R.id.btn_frag_shop_del);
        ll_left = (LinearLayout) view.findViewById(R.id.ll_header_left);
        ll_allPick = (LinearLayout) view.findViewById(R.id.ll_frag_shop_allPick);
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_frag_shop_bottom);
        ll_fail = (LinearLayout) view.findViewById(R.id.ll_frag_shop_fail);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_frag_shop_empty);
        // Inflated without a parent; setData hands it to lrv_shop.setEmptyView.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
        ll_load = (LinearLayout) view.findViewById(R.id.ll_frag_shop_load);
        tv_reload = (TextView) view.findViewById(R.id.tv_reLoading);
        tv_load = (TextView) view.findViewById(R.id.tv_layout_load_view);
        tv_edit = (TextView) view.findViewById(R.id.tv_frag_edit);
        tv_finish = (TextView) view.findViewById(R.id.tv_frag_finish);
        lrv_shop = (LRecyclerView) view.findViewById(R.id.lrv_frag_shop);
        //appModel不为"1"时显示返回按钮
        String appModel = (String) spUtils.readData("meiyan").get("appModel");
        // The back button is added when appModel is missing, empty or any value other than "1".
        if (StringUtils.isEmpty(appModel) || !appModel.equals("1")) {
            setBackLeft();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击ListView
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_frag_shop_del:
                // btn_del's selected state, set by reSetData, onItemClick and the pick events,
                // marks whether anything is selected. The ids collected here only size the prompt,
                // and delGoods collects them again. Example: three selected items produce a prompt
                // naming 3.
                if (btn_del.isSelected()) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).isGoodsSelect()) {
                            list.add(mList.get(i).getGoodId());
                        }
                    }
                    if (list.size() == 1) {
                        showDelDialog("是否删除该商品");
                    } else {
                        showDelDialog("是否删除这" + list.size() + "件商品");
                    }
                } else {
                    Toast.makeText(getActivity(), "请选择需要删除的商品", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_frag_shop_buy:  //确认购买
                //判断是否选中商品
                if (btn_buy.isSelected()) {
                    //角色为"5"时没有购买权限
                    if ("5".equals(role)) {
                        // Role "5" is refused before any goods are gathered.
                        WindowUtils.showMsg(getActivity(), getResources().getString(R.string.role_5_permission));
                    } else {
                        // goodsList is rebuilt on each purchase. Each selected entry becomes a
                        // Goods carrying the totalMoney that reSetData computed, passed twice,
                        // plus its send-self flag and spec.
                        goodsList = new ArrayList<>();
                        //上传需要购买的商品信息
                        if (mList.size() > 0) {
                            for (int i = 0; i < mList.size(); i++) {
                                if (mList.get(i).isGoodsSelect()) {
                                    Shop.TrolleyListEntity trolleyListEntity = mList.get(i);
                                    Goods goods = new Goods(trolleyListEntity.getGoodPhoto(),
                                            trolleyListEntity.getGoodName(),
                                            trolleyListEntity.getDescription(),
                                            trolleyListEntity.getGoodMoney(),
                                            "" + trolleyListEntity.getGoodNum(),
                                            trolleyListEntity.getUnit(),
                                            totalMoney,
                                            totalMoney,
                                            trolleyListEntity.getGoodId(),
                                            trolleyListEntity.getRebackRate(),
                                            trolleyListEntity.getProviderId());
                                    goods.setSendSelf(trolleyListEntity.getSendSelf());
                                    goods.setGuige(trolleyListEntity.getGuige());
                                    goodsList.add(goods);
                                }
                            }
                            // The server checks the selection before ConfirmPickOrderActivity
                            // opens.
                            confirmOrder(goodsList);

                        } else {
                            // Reached when mList is empty.
                            Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ll_frag_shop_allPick: //选择按钮
                //如果是选中状态  全部不选
                if (cb_allPick.isChecked()) {
                    // Checked becomes unchecked and every flag is cleared; unchecked becomes
                    // checked and every flag is set. The list is then pushed back to the adapter
                    // and the totals are recomputed.
                    cb_allPick.toggle();
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).setGoodsSelect(false);
                    }
                } else {//未选中  全选
                    cb_allPick.toggle();
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).setGoodsSelect(true);
                    }
                }
                mAdapter.setDataList(mList);
                reSetData();
                break;
            // The empty layout and the reload text both restart loading from page 1.
            case R.id.ll_frag_shop_empty: //空项目
                page_num = 1;
                initData();
                break;
            case R.id.tv_frag_edit: //编辑
                editData();

                break;
            case R.id.tv_frag_finish: //完成
                editFinish();

                break;
            case R.id.tv_layout_load_view: //去登陆
                toLoginActivity();
                break;
            case R.id.tv_reLoading: //页面加载失败
                page_num = 1;
                initData();
                break;
            default:
                break;
        }
    }


    /**
     * 删除商品提交
     */
    private void delGoods() {
        // The dialog is only created when none is showing, so an already open dialog stays in use.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(getActivity(), false, "正在删除...");
            dialog.show();
        }
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        role = (String) readData.get("role");
        params = new MyHttpParams(getActivity(), "http://admin.example:80/app/client.do", client_object, "del_dailybuy_from_trolley");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        // Selected ids are joined with a trailing comma; for example, ids a and b selected give
        // "a,b,".
        String del_goodsIds = "";
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isGoodsSelect()) {
                del_goodsIds += mList.get(i).getGoodId() + ",";
            }
        }
        params.addBodyParameter("goodsIds", del_goodsIds);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Shop shop = new Gson().fromJson(result, Shop.class);
                int res_code = shop.getRes_code();
                String res_msg = shop.getRes_msg();
                // On success with select-all checked, the adapter is cleared and the whole cart
                // reloaded. Otherwise the adapter drops the selected rows and mList is rebuilt
                // from the unselected entries, so the last reSetData counts only what remains.
                if (res_code == 1) {
                    reSetData();
                    if (mAdapter.getDataList() == null || mAdapter.getDataList().size() == 0) {
                        initData();
                    }
                    if (dialog.isShowing() && dialog != null) {
                        dialog.dismiss();
                    }
                    if (cb_allPick.isChecked()) {
                        mAdapter.clear();
                        initData();
                    } else {
                        // Removes the selected rows from the adapter's own list; mList is trimmed
                        // separately just below.
                        mAdapter.removieSelectedItem();
                        List<Shop.TrolleyListEntity> mLists = new ArrayList<>();
                        for (int i = 0; i < mList.size(); i++) {
                            if (!mList.get(i).isGoodsSelect()) {
                                mLists.add(mList.get(i));
                            }
                        }
                        mList = mLists;
                    }
                    reSetData();
                } else if (res_code == 0) {
                    WindowUtils.showMsg(getActivity(), res_msg);
                    if (dialog.isShowing() && dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    // A replay with DEL_GOODS calls delGoods again, which rebuilds the id list
                    // from the current selection.
                    NetUtils.reLoadingTag(getActivity(), spUtils, DEL_GOODS);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog.isShowing() && dialog != null) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog.isShowing() && dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 完成修改购物车商品数
     */
    private void editFinish() {
        // Leaving edit mode submits every quantity to the server through setGoodsNum.
        setGoodsNum();
    }

    /**
     * 修改商品数量
     */
    private void setGoodsNum() {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(getActivity(), false, "正在加载...");
            dialog.show();
        }

        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        role = (String) readData.get("role");
        params = new MyHttpParams(getActivity(), "http://admin.example:80/app/client.do", client_object, "modify_dailybuy_trolley_count");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        // Every item is sent, selected or not, as id~num~price with a trailing comma; for example,
        // two items give "g1~2~9.9,g2~1~5,".
        String modify_trolley_count = "";
        for (int i = 0; i < mList.size(); i++) {
            modify_trolley_count += getIdNumPrice(mList.get(i).getGoodId(),
                    mList.get(i).getGoodNum(), mList.get(i).getGoodMoney()) + ",";

        }
        params.addBodyParameter("goodsIdMount", modify_trolley_count);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                // Set so the reload that follows a success does not open a second blocking dialog.
                isRefresh = true;
                Shop shop = new Gson().fromJson(result, Shop.class);
                int res_code = shop.getRes_code();
                String res_msg = shop.getRes_msg();
                // After the server accepts the counts, edit mode ends and the cart is reloaded
                // from the server.
                if (res_code == 1) {
                    setViewVisibility("finish");
                    mAdapter.setEdit(false);
                    initData();
                    if (dialog.isShowing() && dialog != null) {
                        dialog.dismiss();
                    }
                } else if (res_code == 0) {
                    WindowUtils.showMsg(getActivity(), res_msg);
                    if (dialog.isShowing() && dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    NetUtils.reLoadingTag(getActivity(), spUtils, SET_NUM);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog.isShowing() && dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog.isShowing() && dialog != null) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onFinished() {
            }
        });

    }

    /***********************************
     * 购物车业务逻辑
     *********************************/
    /**
     * 确认购买
     */
    private void confirmOrder(final List<Goods> orderList) {
        // These locals shadow the token and cid fields; shop_id is read only here.
        Map<String, ?> readData = spUtils.readData("meiyan");
        String token = (String) readData.get("token");
        String cid = (String) readData.get("cid");
        final String shopId = (String) readData.get("shop_id");
        // A dialog is created only when none is showing, but show runs either way.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(getActivity(), false, "正在校验数据...");
        }
        dialog.show();

        MyHttpParams params = new MyHttpParams(getActivity(),
                "http://admin.example:80/app/client.do", "stock", "get_shop_and_take_info");
        // goodsContent uses the id~num~unit format from getGoods, which differs from the
        // id~num~price format used for the quantity update.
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

                // On success the intent carries the order list, the shop id, the shop, take and
                // storage info, the freight and the server's paid and total money, then the
                // confirm activity starts.
                if (1 == res_code) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    Intent orderIntent = new Intent(getActivity(), ConfirmPickOrderActivity.class);
                    // The cast holds because both callers pass goodsList, which is always built as
                    // an ArrayList.
                    orderIntent.putParcelableArrayListExtra("orderList", (ArrayList<Goods>) orderList);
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
                    orderIntent.putExtra("dailytrolley", "1");
                    orderIntent.putExtra("vipcommitOrder", "vipcommitOrder");
                    startActivity(orderIntent);

                } else if (res_code == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String res_msg = storagePick.getRes_msg();
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                } else {
                    // A GET_RECORD replay resends goodsList through confirmOrder.
                    NetUtils.reLoadingTag(getActivity(), spUtils, GET_RECORD);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(getActivity(), "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
                // Runs after every outcome, so the buy button is re-enabled whether the check
                // succeeded, failed or was cancelled.
                btn_buy.setEnabled(true);
            }
        });

    }

    /**
     * 获取需要购买的商品Id、购买数量和单位
     */
    private String getGoods(List<Goods> orderList) {
        // Joins id~num~unit for each item with commas and no trailing comma; for example, two
        // goods give "g1~2~box,g2~1~kg". Double.parseDouble throws NumberFormatException if a
        // price or num is not numeric.
        String result = "";
        double money = 0;
        for (int i = 0; i < orderList.size(); i++) {
            String goodsId = orderList.get(i).getGoodsId();
            String num = orderList.get(i).getNum();
            String unit = orderList.get(i).getUnit();
            money += Double.parseDouble(orderList.get(i).getPrice())
                    * Double.parseDouble(num);
            if (i == orderList.size() - 1) {
                result += goodsId + "~" + num+"~"+unit;
            } else {
                result += goodsId + "~" + num+"~"+unit + ",";
            }
        }
        return result;
    }

    /**
     * 编辑数据
     */
    private void editData() {
        // Edit mode shows Delete and Finish, hides Buy and Edit, and turns off pull-to-refresh,
        // since a reload through setData would reset the adapter's edit flag.
        setViewVisibility("edit");
        lrv_shop.setPullRefreshEnabled(false);
        mAdapter.setEdit(true);
    }


    /**
     * Each message string is checked by its own if, so every branch matching the message runs.
     */
    @Subscribe
    public void getLoadState(EventMsg eventMsg) {
        String msg = eventMsg.getMsg();
        if ("load".equals(msg)) { //登陆状态
            isRefresh = true;
            initData();
        }
        if ("exit".equals(msg)) {
            isRefresh = true;
            initData();
        }
        if ("noNetWork".equals(msg)) {// 获取失败 重新加载
            initData();
        }
        if ("refreshShop".equals(msg)) {
            initData();
        }
        // Selection events from the adapter sync the bottom controls: all selected checks the box,
        // part selected leaves it unchecked, and in both cases Buy and Delete are marked selected;
        // nothing selected clears all three.
        if ("allPick".equals(msg)) {
            cb_allPick.setChecked(true);
            btn_buy.setSelected(true);
            btn_del.setSelected(true);
        }
        if ("partPick".equals(msg)) {
            cb_allPick.setChecked(false);
            btn_buy.setSelected(true);
            btn_del.setSelected(true);
        }
        if ("noPick".equals(msg)) {
            cb_allPick.setChecked(false);
            btn_buy.setSelected(false);
            btn_del.setSelected(false);
        }
        if ("addShop".equals(msg)) {
            initData();
        }
        if ("hometabshoprefresh".equals(msg)) {
            //来自hometab购物车刷新
            isRefresh = true;
            initData();
        }

        if ("reload_fail".equals(msg)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        //token过期 清空本地数据
        if ("user_clean".equals(msg)) {
            // An expired token dismisses any loading dialog and clears the stored user data
            // through AppManager.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(getActivity());
        }

        if ("reload_suc".equals(msg)) {
            // The tag says which request to replay; it must be one of the four tag fields, and any
            // other value is ignored.
            int tag = eventMsg.getTag();
            LogUtil.e("tag---------------------" + tag);
            if (GET_SHOP == tag) {
                getShopList();
            } else if (DEL_GOODS == tag) {
                delGoods();
            } else if (SET_NUM == tag) {
                setGoodsNum();
            } else if (GET_RECORD == tag) {
                confirmOrder(goodsList);
            }
        }
    }

    /**
     * 显示修改选择数量Dialog
     */
    private void showEditDialog(final int poision, final Shop.TrolleyListEntity shop) {

        // Integer.parseInt throws if goodNum is not numeric. The dialog is created once and
        // reused, but its confirm listener is replaced on every call so it writes to the current
        // position and entity.
        final int num = Integer.parseInt(shop.getGoodNum());
        if (editNumDialog == null) {
            editNumDialog = new EditNumDialog(getActivity(),
                    "提示", "取消", "确定", num, false, getActivity());
            editNumDialog.setTitleShow(false);
            editNumDialog.setAutoDismiss2(false);
        }

        editNumDialog.setBtn2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts below 1 are refused with a toast, and the dialog stays open because
                // auto-dismiss is off.
                if (1 <= editNumDialog.getNum()) {
                    if (editNumDialog != null && editNumDialog.isShowing()) {
                        editNumDialog.dismiss();
                    }
                    shop.setGoodNum("" + editNumDialog.getNum());
                    mList.get(poision).setGoodNum("" + editNumDialog.getNum());
                    // The change is local only; the server hears about it when editFinish sends
                    // all quantities.
                    mAdapter.notifyItemChanged(poision, shop);
                } else {
                    Toast.makeText(getActivity(), "购买商品数量不能小于1", Toast.LENGTH_SHORT).show();
                }
            }
        });

        editNumDialog.setNum(num);
        editNumDialog.show();

    }

    /**
     * 显示删除对话框
     */
    private void showDelDialog(String msg) {
        // The first call creates the dialog and wires its confirm button to delGoods; later calls
        // only swap the message and show it again.
        if (delDialog == null) {
            delDialog = new MessageDialog(getActivity(),
                    "提示", "取消", "确定", msg, false);
            delDialog.setTitleShow(false);
            delDialog.show();
            delDialog.setBtn2ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    delGoods();

                }
            });
        } else {
            delDialog.setMessage(msg);
            delDialog.show();
        }
    }

    /**
     * 获取需要修改商品数量的商品id和数量
     * 商品id,修改数量,商品单价
     */

    private String getIdNumPrice(String Id, String Num, String Price) {
        // For example, ("g1", "2", "9.9") gives "g1~2~9.9".
        return Id + "~" + Num + "~" + Price;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onDataChange(int position, Object object, int tag) {
        // Tag 0 opens the quantity dialog, which updates the row later when confirmed. Whatever
        // the tag, the entity is stored at its position, the row refreshed and the totals
        // recomputed at once.
        Shop.TrolleyListEntity trolleyListEntity = (Shop.TrolleyListEntity) object;
        switch (tag) {
            case 0:
                showEditDialog(position, trolleyListEntity);
                break;
        }
        mList.set(position, trolleyListEntity);
        mAdapter.notifyItemChanged(position, trolleyListEntity);
        reSetData();
    }

    /**
     * 处理数据
     */
    private void reSetData() {
        // Counts the selected items and sums price × quantity for them. Example: 9.90 × 2 plus 5 ×
        // 1 gives 24.8, shown as "(2)" and "￥24.8".
        int selectNum = 0;
        float totalMoneys = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isGoodsSelect()) {
                selectNum++;
                // Integer.parseInt and Double.parseDouble throw if a selected item's count or
                // price is not numeric.
                int goodNum = Integer.parseInt(mList.get(i).getGoodNum());
                totalMoneys += (Double.parseDouble(mList.get(i).getGoodMoney()) * goodNum);
            }
        }
        if (selectNum > 0) {
            tv_amount.setVisibility(View.VISIBLE);
            CommonUtils.setTextForTV(tv_amount, " (" + selectNum + ")");
        } else {

            tv_amount.setVisibility(View.GONE);
        }

        // Buy and Delete are first cleared whenever not everything is selected, then re-marked if
        // anything is selected. So a partial selection leaves the checkbox unchecked but both
        // buttons selected.
        if (!getCheckBoxStatus(true)) { //没有全选 checkbox不选中 去结算不可点击
            cb_allPick.setChecked(false);
            btn_buy.setSelected(false);
            btn_del.setSelected(false);
        } else { // 全选
            cb_allPick.setChecked(true);
        }
        if (getCheckBoxStatus(false)) { //存在选中商品 结算可点击
            btn_buy.setSelected(true);
            btn_del.setSelected(true);
        }
        // "#.##" keeps at most two decimals and drops trailing zeros; for example, 20.0 becomes
        // "20".
        DecimalFormat df = new DecimalFormat("#.##");
        totalMoney = df.format(totalMoneys);
        CommonUtils.setTextForTV(tv_money, "￥" + totalMoney);
    }

    /**
     * isAllChenked为true时判断是否全部选中，为false时判断是否存在选中商品
     */
    private boolean getCheckBoxStatus(boolean isAllChenked) {
        // In all-selected mode, returns false at the first unselected item; in any-selected mode,
        // returns true at the first selected item. If the loop finds neither, for example on an
        // empty list, it returns the argument unchanged.
        for (int i = 0; i < mList.size(); i++) {
            //判断是否是全选商品
            if (isAllChenked) {
                if (!mList.get(i).isGoodsSelect()) {
                    return isAllChenked = false;
                }
            } else {
                //判断是否有选中商品
                if (mList.get(i).isGoodsSelect()) {
                    return isAllChenked = true;
                }
            }
        }
        return isAllChenked;
    }

    /**
     * 设置View可见性
     * "login"--需要登录
     * "empty"--空环境
     * "finish"--未编辑
     * "edit"--编辑模式
     * "noNatWork"--网络异常
     */
    private void setViewVisibility(String tag) {
        // Each tag sets visibility for the list, the bottom bar, the edit/finish toggles and the
        // login layout; an unknown tag changes nothing, and ll_fail is handled in initData.
        if (tag.equals("edit")) {
            lrv_shop.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.VISIBLE);
            btn_buy.setVisibility(View.GONE);
            btn_del.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            tv_finish.setVisibility(View.VISIBLE);
            ll_load.setVisibility(View.GONE);
        } else if (tag.equals("empty")) {
            // The empty state hides the bottom bar and leaves the Buy and Delete visibility as it
            // was.
            lrv_shop.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);
            tv_finish.setVisibility(View.GONE);
            ll_load.setVisibility(View.GONE);
        } else if (tag.equals("finish")) {
            lrv_shop.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.VISIBLE);
            btn_buy.setVisibility(View.VISIBLE);
            btn_del.setVisibility(View.GONE);
            tv_edit.setVisibility(View.VISIBLE);
            tv_finish.setVisibility(View.GONE);
            ll_load.setVisibility(View.GONE);
        } else if (tag.equals("login")) {
            // Login and no-network both hide the list and the bottom bar; only login shows the
            // login layout.
            ll_load.setVisibility(View.VISIBLE);
            lrv_shop.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);
            tv_finish.setVisibility(View.GONE);

        } else if (tag.equals("noNatWork")) {
            ll_load.setVisibility(View.GONE);
            lrv_shop.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);
            tv_finish.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        //点击item
        Shop.TrolleyListEntity trolleyListEntity = mList.get(position);
        // Tapping a row flips its selection, then the select-all box and the buttons follow the
        // same rule as in reSetData before the row is redrawn.
        if (trolleyListEntity.isGoodsSelect()) {
            trolleyListEntity.setGoodsSelect(false);
        } else {
            trolleyListEntity.setGoodsSelect(true);
        }
        //判断btn是否可用
        if (!getCheckBoxStatus(true)) {  //没有全选 checkbox不选中 去结算不可点击
            cb_allPick.setChecked(false);
            btn_buy.setSelected(false);
            btn_del.setSelected(false);
        } else {      //全选
            cb_allPick.setChecked(true);

        }
        if (getCheckBoxStatus(false)) { //存在选中商品 结算可点击
            btn_buy.setSelected(true);
            btn_del.setSelected(true);
        }
        mAdapter.notifyItemChanged(position, trolleyListEntity);
        mList.set(position, trolleyListEntity);
        reSetData();
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {

    }
}
