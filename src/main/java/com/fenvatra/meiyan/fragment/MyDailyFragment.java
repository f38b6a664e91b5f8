/*
 * Shows the user's daily-purchase goods as a selectable list fetched from the server, and lets
 * them re-sort it by three columns, filter it through a right-hand drawer, edit quantities, delete
 * an entry by long-press and send the checked goods to the shopping cart. Every list request runs
 * through initData, built from the shared fields sortItem, sort, keyWord and searchItems. A
 * successful reply replaces mList, the single list that the adapter, the totals, the checkbox
 * logic and the cart request all read. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy. On the first successful load, setData builds the RecyclerView plumbing
 * and the scroll listener.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnItemLongClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.DailyBuyAdapter;
import com.fenvatra.meiyan.adapter.ListBaseAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Daily;
import com.fenvatra.meiyan.model.Goods;
import com.fenvatra.meiyan.model.StoragePick;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.EditNumDialog;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.fenvatra.meiyan.widget.MessageDialog;
import com.ta.utdid2.android.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * One object serves as the click handler, the adapter's item and data-change callback, and the
 * filter drawer's listener, so all of these share the fields below.
 */
public class MyDailyFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener, ListBaseAdapter.OnDataChangeListener, OnItemLongClickListener, MyDailyRightFragment.onFiltrateListener {

    /**
     * Server object and action names sent with every list request from initData.
     */
    private String client_object = "index";
    private String client_action = "get_rcdd_list";
    /**
     * Selects the sort column, which setData maps as "1" provider, "2" type and "3" times. sort is
     * "1" for ascending (up arrow) and "2" for descending (down arrow).
     */
    private String sortItem;
    private String sort;
    /**
     * Copied from the drawer fragment when the drawer closes. While empty, initData leaves the
     * matching request parameter out.
     */
    private String keyWord = "";
    private String searchItems = "";
    private String city = "太原市";
    private String cityId = "48";
    private View view;
    private SPUtils spUtils;
    private LoadDialog dialog;
    /**
     * True until the first setData call, so only the very first result can hide the filter header.
     */
    private boolean firstGet = true;

    private LRecyclerView lrv_my_daily;
    private LinearLayout ll_allPick;
    private CheckBox cb_all;
    private Button btn_add;
    private RelativeLayout rl_bottom;
    private RelativeLayout layout_header;
    private View emptyView;
    private DailyBuyAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private List<Daily.DailyListEntity> mList;
    /**
     * Shared by initData and setDaily; each call overwrites it with a new request.
     */
    private MyHttpParams params;
    private TextView tv_amount;
    private TextView tv_money;
    /**
     * Formatted total of the selected rows, written by reSetData and read by jumpActicity.
     */
    private String totalMoney;
    private String goodsContent;

    private LinearLayout ll_left;
    private LinearLayout ll_sortTimes;
    private LinearLayout ll_sortProvider;
    private LinearLayout ll_sortType;
    private TextView tv_sortTimes;
    private TextView tv_sortProvider;
    private TextView tv_sortType;


    private LinearLayout ll_right;
    private DrawerLayout drawer_lay;
    private FrameLayout right_drawer;
    private MyDailyRightFragment rightMenuFragment;
    private EditNumDialog editNumDialog;
    private LinearLayout ll_shaixuan;

    /**
     * Read once when the view is created; the value "1" lowers the quantity floor in
     * showEditDialog to 1 instead of the item's sell minimum.
     */
    private String vipMark;
    private RelativeLayout rl_layoutHeader;
    private ImageView iv_upProvider;
    private ImageView iv_downProvider;
    private ImageView iv_upType;
    private ImageView iv_downType;
    /**
     * When true, initData skips showing the loading dialog. Drawer, delete and event refreshes set
     * it; sort taps clear it.
     */
    private boolean isRefresh;

    /**
     * Stays 0 until HidingScrollListener is constructed in the first setData. After that, a
     * non-zero value makes each new data set reset the header and scroll position.
     */
    private int actionBarHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_daily, container, false);
        spUtils = SPUtils.getInstance(getActivity());
        vipMark = (String) spUtils.readData("meiyan").get("is_vip");
        intView();
        initEvent();
        // Sets the default sort to times, descending. This runs after intView, so it replaces the
        // value intView assigned to sort before the first request is sent.
        sortItem = "3";
        sort = "2";
        initData();
        return view;
    }

    private void initData() {
        // A loading dialog that is already showing is reused rather than stacked with a new one.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(getActivity(), false, "正在加载中...");
        }
        if (!isRefresh) {
            dialog.show();
        }
        // The stored cid is sent as userId; every request in this class reads it fresh from
        // preferences.
        final String cid = (String) SPUtils.getInstance(getActivity()).readData("meiyan").get("cid");
        params = new MyHttpParams(getActivity(), "http://admin.example:80/app/client.do", client_object, client_action);
        params.addBodyParameter("userId", cid);
        params.addBodyParameter("sortItem", sortItem);
        params.addBodyParameter("sort", sort);
        // Empty keyword and filter values are left out of the request rather than sent blank.
        if (!StringUtils.isEmpty(keyWord)) {
            params.addBodyParameter("keyWord", keyWord);
        }
        if (!StringUtils.isEmpty(searchItems)) {
            params.addBodyParameter("searchItems", searchItems);
        }
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                // The reply is parsed twice: Gson builds the list model and JSONObject reads
                // res_code.
                final Daily daily = new Gson().fromJson(result, Daily.class);
                try {
                    // A res_code of 1 replaces the list and a res_code of 0 only dismisses the
                    // dialog, keeping the current list. Any other code goes to NetUtils.reLoading
                    // and leaves the dialog up; onEvent handles the follow-up reload_suc or
                    // reload_fail message.
                    int res_code = (int) new JSONObject(result).get("res_code");
                    if (res_code == 1) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A null list becomes an empty one, so later loops over mList never meet
                        // null.
                        mList = daily.getRcddList() != null ? daily.getRcddList() : new ArrayList<Daily.DailyListEntity>();
                        setData(mList);
                    } else if (res_code == 0) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        NetUtils.reLoading(getActivity(), SPUtils.getInstance(getActivity()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only dismisses the dialog; mList and the screen keep their
                // previous contents.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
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
     * Looks up the views, marks times as the active column and sets up the filter drawer. It must
     * run before initEvent and initData, which use these views.
     */
    private void intView() {
        ll_left = (LinearLayout) view.findViewById(R.id.ll_header_left);
        lrv_my_daily = (LRecyclerView) view.findViewById(R.id.lrv_act_my_daily);
        ll_allPick = (LinearLayout) view.findViewById(R.id.ll_act_dmy_daily_allPick);
        cb_all = (CheckBox) view.findViewById(R.id.cb_act_my_daily_allPick);
        btn_add = (Button) view.findViewById(R.id.btn_act_my_daily_add);
        tv_amount = (TextView) view.findViewById(R.id.tv_act_my_daily_goodsNum);
        tv_money = (TextView) view.findViewById(R.id.tv_act_my_daily_money);
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_act_my_daily_bottom);
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);

        ll_right = (LinearLayout) view.findViewById(R.id.ll_header_right);
        drawer_lay = (DrawerLayout) view.findViewById(R.id.my_daoly_drawer_lay);
        right_drawer = (FrameLayout) view.findViewById(R.id.right_drawer);
        ll_shaixuan = (LinearLayout) view.findViewById(R.id.ll_frag_shaixuan);
        layout_header = (RelativeLayout) view.findViewById(R.id.layout_header);
        rl_layoutHeader = (RelativeLayout) view.findViewById(R.id.rl_layout_header);
        ll_sortTimes = (LinearLayout) view.findViewById(R.id.ll_frag_sort_times);
        ll_sortProvider = (LinearLayout) view.findViewById(R.id.ll_frag_sort_provider);
        ll_sortType = (LinearLayout) view.findViewById(R.id.ll_frag_sort_type);
        iv_upProvider = (ImageView) view.findViewById(R.id.arrow_up_provider);
        iv_downProvider = (ImageView) view.findViewById(R.id.arrow_down_provider);
        iv_upType = (ImageView) view.findViewById(R.id.arrow_up_type);
        iv_downType = (ImageView) view.findViewById(R.id.arrow_down_type);
        tv_sortTimes = (TextView) view.findViewById(R.id.tv_frag_sort_times);
        tv_sortProvider = (TextView) view.findViewById(R.id.tv_frag_sort_provider);
        tv_sortType = (TextView) view.findViewById(R.id.tv_frag_sort_type);
        sort = "times";
        // The active times column is disabled so it can't be tapped again; setArrow re-enables it
        // when another column takes over.
        ll_sortTimes.setEnabled(false);
        String appModel = (String) spUtils.readData("meiyan").get("appModel");
        // The back button is added only when appModel is missing or is anything other than "1".
        if (StringUtils.isEmpty(appModel) || !appModel.equals("1")) {
            setBackLeft();
        }

        initRightFragment();
    }

    /**
     * Adds a view to the right header slot with weight 1, so several added views share the width
     * evenly.
     */
    public void setRight(View view) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        ll_right.addView(view, lp);
    }


    /**
     * Sizes the drawer, puts MyDailyRightFragment in it and refreshes the list when the drawer
     * closes with changed filters.
     */
    private void initRightFragment() {
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams param = right_drawer.getLayoutParams(); //取控件当前的布局参数

        // The division runs first, in integers, giving about 25/29 of the screen width. For a
        // width of 1080, 1080 / 29 = 37 and 37 * 25 = 925 px.
        param.width = width / 29 * 25;
        right_drawer.setLayoutParams(param);

        rightMenuFragment = new MyDailyRightFragment();
        rightMenuFragment.setOnFiltrateListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.right_drawer, rightMenuFragment).commit();
        drawer_lay.setDrawerShadow(null, GravityCompat.START);//设置阴影图片
        // Swiping can't open the drawer; it opens only through openDrawer from the filter tap in
        // onClick.
        drawer_lay.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//禁止滑动打开
        drawer_lay.closeDrawer(Gravity.RIGHT);

        drawer_lay.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

                ll_right.setEnabled(true);
                // The drawer's values are read straight from the child fragment's fields, and a
                // request is sent only when one of them changed. Closing the drawer without
                // changes sends nothing.
                if (!searchItems.equals(rightMenuFragment.searchItems) || !keyWord.equals(rightMenuFragment.keyWord)) {
                    isRefresh = true;
                    searchItems = rightMenuFragment.searchItems;
                    keyWord = rightMenuFragment.keyWord;
                    initData();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Runs on every drawer state change so that a keyboard raised inside the drawer
                // doesn't stay open over the list.
                hindKeyBoard();
            }
        });
    }

    private void hindKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token of the list's window is used; it is the window that shows the whole fragment.
        imm.hideSoftInputFromWindow(lrv_my_daily.getWindowToken(), 0);//隐藏软键盘
    }

    private void initEvent() {
        ll_allPick.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        ll_right.setOnClickListener(this);
        ll_sortTimes.setOnClickListener(this);
        ll_sortProvider.setOnClickListener(this);
        ll_sortType.setOnClickListener(this);
        ll_shaixuan.setOnClickListener(this);
    }

    /**
     * Adds a back button to the left header slot that finishes the host activity.
     */
    public void setBackLeft() {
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

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // btn_add is selected only while at least one row is checked (see reSetData).
            // Disabling it blocks repeat taps from sending duplicate cart requests until
            // addToShopCart's onFinished enables it again.
            case R.id.btn_act_my_daily_add:
                if (btn_add.isSelected()) {
                    btn_add.setEnabled(false);
                    jumpActicity();
                } else {
                    WindowUtils.showMsg(getActivity(), "请选择商品");
                }
                break;
            case R.id.ll_act_dmy_daily_allPick:
                // The box is toggled and every row is set to the new state, so a partly checked
                // list becomes fully checked on the first tap.
                if (cb_all.isChecked()) {
                    cb_all.toggle();
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).setGoodsSelect(false);
                    }
                } else {
                    cb_all.toggle();
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).setGoodsSelect(true);
                    }
                }
                // The adapter gets the changed list and reSetData recounts the selection, the
                // total and the button states.
                mAdapter.setDataList(mList);
                reSetData();
                break;
            case R.id.ll_frag_sort_times:
                // Unlike the other two columns, times always resets to descending instead of
                // toggling.
                sortItem = "3";
                sort = "2";
                ll_sortTimes.setEnabled(false);
                isRefresh = false;
                initData();
                break;
            case R.id.ll_frag_sort_provider:
                // Tapping the active column flips the direction; tapping a new column starts it at
                // "2". For example, sortItem "1" with sort "2" becomes sort "1" after one tap.
                if (sortItem.equals("1")) {
                    if (sort.equals("1")) {
                        sort = "2";
                    } else {
                        sort = "1";
                    }
                } else {
                    sortItem = "1";
                    sort = "2";
                }
                isRefresh = false;
                initData();
                break;
            case R.id.ll_frag_sort_type:
                if (sortItem.equals("2")) {
                    if (sort.equals("1")) {
                        sort = "2";
                    } else {
                        sort = "1";
                    }
                } else {
                    sortItem = "2";
                    sort = "2";
                }
                isRefresh = false;
                initData();
                break;
            case R.id.ll_frag_shaixuan:
                // The header's right slot stays disabled while the drawer is open, and
                // onDrawerClosed enables it again.
                ll_right.setEnabled(false);
                drawer_lay.openDrawer(Gravity.RIGHT);
                break;
        }
    }

    /**
     * Builds the adapter, decoration, footer and scroll listener on the first call only, then on
     * every call binds the list, toggles the bottom bar, updates the sort arrows and recounts
     * totals.
     */
    private void setData(List<Daily.DailyListEntity> mList) {
        if (mAdapter == null) {
            mAdapter = new DailyBuyAdapter(getActivity(), this, true);
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
            initLRecyclerView(lrv_my_daily, mLRecyclerViewAdapter);
            DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                    .setHeight(R.dimen.line_hight)
                    .setColorResource(R.color.line_color)
                    .build();
            lrv_my_daily.addItemDecoration(divider);
            lrv_my_daily.setAdapter(mLRecyclerViewAdapter);
            lrv_my_daily.setEmptyView(emptyView);
            lrv_my_daily.setHasFixedSize(true);

            //禁用下拉刷新功能
            lrv_my_daily.setPullRefreshEnabled(false);

            //删除底部
            mLRecyclerViewAdapter.removeFooterView();

            //设置点击事件
            mLRecyclerViewAdapter.setOnItemClickListener(this);

            mLRecyclerViewAdapter.setOnItemLongClickListener(this);
            // Creating the listener stores layout_header's current height as the maximum hide
            // distance, and sets actionBarHeight to it.
            lrv_my_daily.setOnScrollListener(new HidingScrollListener(getActivity()) {
                @Override
                public void onMoved(int distance) {
                    // Moves the header up by the clamped offset, which lies between 0 and the
                    // header height.
                    rl_layoutHeader.setTranslationY(-distance);
                }
            });

            // Adds a 60dp blank footer below the last row.
            LinearLayout ll_bottom = new LinearLayout(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ScreenSizeUtil.Dp2Px(getActivity(), 60));
            ll_bottom.setLayoutParams(params);
            mLRecyclerViewAdapter.addFooterView(ll_bottom);
            lrv_my_daily.setNoMore(true);
        }
        // Once the scroll listener exists, new data moves the header back into view and sets
        // mToolbarOffset to 0, so the listener's offset matches the header's position when the
        // list scrolls to the top.
        if (actionBarHeight != 0) {
            rl_layoutHeader.setY(0);
            mToolbarOffset = 0;
            lrv_my_daily.scrollToPosition(0);
        }
        // Only an empty first result hides the filter header; later empty results leave it as it
        // is.
        if (firstGet && mList.size() <= 0) {
            ll_right.setVisibility(View.GONE);
        }
        firstGet = false;
        mAdapter.setDataList(mList);
        // The bottom bar with the total and the add button is shown only when there are rows.
        if (mList != null && mList.size() > 0) {
            rl_bottom.setVisibility(View.VISIBLE);
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.mipmap.auto_choose);
        } else if (mList != null && mList.size() == 0) {
            rl_bottom.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            mLRecyclerViewAdapter.notifyDataSetChanged();
        }
        // The arrows follow the current sortItem and sort, so they also match the server's result
        // after a sort tap.
        switch (sortItem) {
            case "1":
                if (sort.equals("1")) {
                    setArrow("provider", "up");
                } else {
                    setArrow("provider", "down");
                }
                break;
            case "2":
                if (sort.equals("1")) {
                    setArrow("type", "up");
                } else {
                    setArrow("type", "down");
                }

                break;
            case "3":
                if (sort.equals("1")) {
                    setArrow("times", "up");
                } else {
                    setArrow("times", "down");
                }
                break;
        }

        reSetData();
    }

    /**
     * Returns 0 if the header hasn't been laid out yet.
     */
    private int getActionBarHeight() {
        return layout_header.getHeight();
    }

    /**
     * Adds quantity × price over the checked rows and shows the count and the total. For example,
     * rows checked at "3" × "1.5" and "1" × "2" give 6.5, shown as "￥6.5". A non-numeric quantity
     * or price throws NumberFormatException.
     */
    private void reSetData() {

        double totalMoneys = 0;
        int selectNum = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isGoodsSelect()) {
                selectNum++;
                totalMoneys += Integer.parseInt(mList.get(i).getGoodNum()) * Double.parseDouble(mList.get(i).getGoodMoney());
            }
        }
        if (selectNum > 0) {
            tv_amount.setVisibility(View.VISIBLE);
            CommonUtils.setTextForTV(tv_amount, " (" + selectNum + ")");
        } else {
            tv_amount.setVisibility(View.GONE);
        }
        // The order matters here: btn_add is cleared whenever not every row is checked, then set
        // again below if any row is checked. The net result is selected exactly when at least one
        // row is checked.
        if (!getCheckBoxStatus(true)) {
            cb_all.setChecked(false);
            btn_add.setSelected(false);
        } else {
            cb_all.setChecked(true);
        }
        if (getCheckBoxStatus(false)) {
            btn_add.setSelected(true);
        }
        // "#.##" keeps at most two decimals and drops trailing zeros, so 10.0 shows as "10".
        // DecimalFormat rounds half-even by default.
        DecimalFormat df = new DecimalFormat("#.##");
        totalMoney = df.format(totalMoneys);
        CommonUtils.setTextForTV(tv_money, "￥" + totalMoney);
    }

    /**
     * Turns each checked row into a Goods and submits them. Every Goods receives the same overall
     * totalMoney for both of those arguments, not a per-row amount.
     */
    private void jumpActicity() {
        List<Goods> list = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isGoodsSelect()) {
                Daily.DailyListEntity dailyListEntity = mList.get(i);
                Goods goods = new Goods(dailyListEntity.getGoodPhoto(), dailyListEntity.getGoodName(), dailyListEntity.getDescription(), dailyListEntity.getGoodMoney(), "" + dailyListEntity.getGoodNum(), dailyListEntity.getUnit(),totalMoney,totalMoney, dailyListEntity.getGoodId(), dailyListEntity.getRebackRate());
                list.add(goods);
            }
        }
        addToShopCart(list);
    }

    private void addToShopCart(List<Goods> orderList) {
        String cid = (String) spUtils.readData("meiyan").get("cid");
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(getActivity(), false, "正在校验数据...");
        }
        dialog.show();
        MyHttpParams params = new MyHttpParams(getActivity(), "http://admin.example:80/app/client.do", "dailybuy", "add_daily_buy_trolley");
        // Automatic resume is turned off and both timeouts are 80 seconds, longer than the list
        // request uses.
        params.setAutoResume(false);
        params.setConnectTimeout(80000);
        params.setReadTimeout(80000);
        // The id~num~price string is also kept in goodsContent.
        goodsContent = getGoods(orderList);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("goodsContent", goodsContent);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                StoragePick storagePick = new Gson().fromJson(result, StoragePick.class);
                int res_code = storagePick.getRes_code();
                // On res_code 1 the selection is cleared and an EventMsg "load" goes to other
                // subscribers. On 0 the server's res_msg is shown. Any other code goes to
                // NetUtils.reLoadingTag with tag 1.
                if (1 == res_code) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    reSetChecked();
                    Toast.makeText(getActivity(), "添加成功，到购物车购买！", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new EventMsg("load"));
                } else if (res_code == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String res_msg = storagePick.getRes_msg();
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                } else {
                    NetUtils.reLoadingTag(getActivity(), spUtils, 1);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                WindowUtils.showMsg(getActivity(), "网络异常，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation alike, so btn_add is always enabled
                // again after the request ends.
                btn_add.setEnabled(true);
            }
        });
    }

    /**
     * Unchecks every row after a successful cart add, recounts the totals and redraws the list.
     */
    private void reSetChecked() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setGoodsSelect(false);
        }
        reSetData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the entries as id~num~price with commas and no trailing comma. For ("a", "2", "3.5")
     * and ("b", "1", "10") the result is "a~2~3.5,b~1~10.0", because the price goes through a
     * double. An empty list gives "".
     */
    private String getGoods(List<Goods> orderList) {
        String s = "";
        for (int i = 0; i < orderList.size(); i++) {
            String goodsId = orderList.get(i).getGoodsId();
            String num = orderList.get(i).getNum();
            double money = Double.parseDouble(orderList.get(i).getPrice());
            if (i == orderList.size() - 1) {
                s += (goodsId + "~" + num + "~" + money);
            } else {
                s += (goodsId + "~" + num + "~" + money + ",");
            }
        }
        return s;
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Tag 0 opens the quantity dialog; any other tag only redraws that row. The checkbox and
     * button states are then set the same way as in reSetData, which runs again at the end.
     */
    @Override
    public void onDataChange(int position, Object object, int tag) {
        Daily.DailyListEntity dailyListEntity = (Daily.DailyListEntity) object;
        if (tag == 0) {
            showEditDialog(position, dailyListEntity);
        } else {
            mAdapter.notifyItemChanged(position, dailyListEntity);
        }
        if (!getCheckBoxStatus(true)) {
            cb_all.setChecked(false);
            btn_add.setSelected(false);
        } else {
            cb_all.setChecked(true);
        }
        if (getCheckBoxStatus(false)) {
            btn_add.setSelected(true);
        }
        reSetData();
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // The position is used directly as an index into mList.
        cancleDaily(mList.get(position).getGoodId());
    }

    /**
     * Asks for confirmation; only the second button sends the delete request.
     */
    private void cancleDaily(final String goodsId) {
        try {
            MessageDialog dialog = new MessageDialog(getActivity(), "提示", "取消", "确定", "确定要删除该日常采购商品吗？", false);
            dialog.setTitleShow(false);
            dialog.show();

            dialog.setBtn2ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDaily(goodsId);
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Sends a cancel request for one good with cancelMark "1". On res_code 1 it shows the server
     * message and reloads the list without the loading dialog.
     */
    private void setDaily(final String goodsId) {
        String cid = (String) SPUtils.getInstance(getActivity()).readData("meiyan").get("cid");
        params = new MyHttpParams(getActivity(), "http://admin.example:80/app/client.do",
                "user", "cancel_dailbuy");
        params.addBodyParameter("goodsId", goodsId);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("cancelMark", "1");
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
                        WindowUtils.showMsg(getActivity(), res_msg);
                        isRefresh = true;
                        initData();
                    } else if (res_code == 0) {
                        Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                        // This refers to the LoadDialog field, not the MessageDialog created in
                        // cancleDaily.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        // Codes other than 0 and 1 go to NetUtils.reLoadingTag with tag 4.
                        NetUtils.reLoadingTag(getActivity(), SPUtils.getInstance(getActivity()), 4);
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
     * Clears every arrow and label state, then marks the chosen column. Times has no arrow images,
     * so only its label is selected.
     */
    private void setArrow(String type, String upDown) {
        iv_upProvider.setSelected(false);
        iv_downProvider.setSelected(false);
        iv_upType.setSelected(false);
        iv_downType.setSelected(false);
        tv_sortTimes.setSelected(false);
        tv_sortProvider.setSelected(false);
        tv_sortType.setSelected(false);
        // Times is left disabled while it is the active column, matching what onClick and intView
        // set.
        if (!type.equals("times")) {
            ll_sortTimes.setEnabled(true);
        }
        switch (type) {
            case "provider":
                tv_sortProvider.setSelected(true);
                if (upDown.equals("up")) {
                    iv_upProvider.setSelected(true);
                } else {
                    iv_downProvider.setSelected(true);
                }

                break;
            case "type":
                tv_sortType.setSelected(true);
                if (upDown.equals("up")) {
                    iv_upType.setSelected(true);
                } else {
                    iv_downType.setSelected(true);
                }
                break;
            case "times":
                tv_sortTimes.setSelected(true);
                if (upDown.equals("up")) {

                } else {
                }
                break;
        }
    }

    /**
     * @param isAllChenked true为全选标志位的检查，false为批量采购按钮选择检查
     */
    private boolean getCheckBoxStatus(boolean isAllChenked) {
        // With true, the result stays true only if every row is checked; with false, it turns true
        // as soon as one row is checked. If the list is empty, the loop never runs and the
        // argument comes back unchanged.
        for (int i = 0; i < mList.size(); i++) {
            if (isAllChenked) {
                if (!mList.get(i).isGoodsSelect()) {
                    isAllChenked = false;
                    break;

                }
            } else {
                if (mList.get(i).isGoodsSelect()) {
                    isAllChenked = true;
                    break;
                }
            }
        }
        return isAllChenked;
    }

    /**
     * One dialog is created and then reused. Its confirm listener is replaced on each call so that
     * it captures the current position and row.
     */
    private void showEditDialog(final int poision, final Daily.DailyListEntity dailyListEntity) {
        // The constructor receives the starting number only the first time, so setNum below
        // refreshes it on every call.
        int num = Integer.parseInt(dailyListEntity.getGoodNum());
        if (editNumDialog == null) {
            editNumDialog = new EditNumDialog(getActivity(),
                    "提示", "取消", "确定", num, false, getActivity());
            editNumDialog.setTitleShow(false);
            editNumDialog.setAutoDismiss2(false);
        }
        editNumDialog.setBtn2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // VIP users need at least 1; others need at least the row's sellMin. With sellMin
                // "5", entering 3 shows a message and keeps the dialog open, while entering 5
                // saves the number and closes it.
                if (vipMark != null && vipMark.equals("1")) {
                    if (editNumDialog.getNum() >= 1) {
                        if (editNumDialog != null && editNumDialog.isShowing()) {
                            editNumDialog.dismiss();
                        }
                        dailyListEntity.setGoodNum("" + editNumDialog.getNum());
                        mList.get(poision).setGoodNum("" + editNumDialog.getNum());
                        mAdapter.notifyItemChanged(poision, dailyListEntity);
                    } else {
                        Toast.makeText(getActivity(), "购买商品数量不能小于1", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (Integer.parseInt(mList.get(poision).getSellMin()) <= editNumDialog.getNum()) {
                        if (editNumDialog != null && editNumDialog.isShowing()) {
                            editNumDialog.dismiss();
                        }
                        dailyListEntity.setGoodNum("" + editNumDialog.getNum());
                        mList.get(poision).setGoodNum("" + editNumDialog.getNum());
                        mAdapter.notifyItemChanged(poision, dailyListEntity);
                    } else {
                        Toast.makeText(getActivity(), "购买商品数量不能小于" + mList.get(poision).getSellMin(), Toast.LENGTH_SHORT).show();
                    }
                }

                // The totals are recounted even when the number was rejected; in that case they
                // don't change.
                reSetData();
            }
        });
        editNumDialog.setNum(num);
        editNumDialog.show();
    }

    /**
     * Handles bus messages. reload_suc repeats initData with the current isRefresh, reload_fail
     * and user_clean dismiss the loading dialog, and user_clean also hands off to
     * AppManager.userClean.
     */
    @Subscribe
    public void onEvent(EventMsg eventMsg) {
        String msg = eventMsg.getMsg();
        if ("reload_suc".equals(msg)) {
            initData();
        } else if ("reload_fail".equals(msg)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(msg)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(getActivity());
        }

        // This is a separate if, not part of the chain above, and it reloads the list without the
        // loading dialog.
        if ("updateDaily".equals(msg)) {
            isRefresh = true;
            initData();

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so that the bus stops delivering to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFiltrateChangde(String keyWord, String filtrate) {
        drawer_lay.closeDrawer(Gravity.RIGHT);

    }

    /**
     * Shared by the scroll listener and setData, which sets it to 0 when new data arrives.
     */
    private int mToolbarOffset = 0;

    /**
     * An inner class, so it writes the fragment's actionBarHeight and mToolbarOffset directly.
     */
    public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

        private int mToolbarHeight;

        public HidingScrollListener(Context context) {
            // The header height is read once here and never updated afterwards.
            this.mToolbarHeight = getActionBarHeight();
            actionBarHeight = mToolbarHeight;
        }

        public abstract void onMoved(int distance);

        /**
         * The offset is clamped and reported before this event's dy is added, so the header trails
         * the scroll by one event. With a height of 120 and an offset of 100, dy 50 reports 100
         * and then stores 150, which the next event clamps to 120.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // 隐藏和显示的代码
            clipToolbarOffset();
            onMoved(mToolbarOffset);
            // dy is added only while the header still has room to move in that direction.
            if ((mToolbarOffset < mToolbarHeight && dy > 0) ||
                    (mToolbarOffset > 0 && dy < 0)) {
                mToolbarOffset += dy;
            }

        }

        // 将偏移量限制在 0 到头部高度之间
        private void clipToolbarOffset() {
            // Keeps the offset between 0 and mToolbarHeight.
            if (mToolbarOffset > mToolbarHeight) {
                mToolbarOffset = mToolbarHeight;
            } else if (mToolbarOffset < 0) {
                mToolbarOffset = 0;
            }
        }
    }
}
