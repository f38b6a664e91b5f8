/*
 * Builds and drives the home screen: an auto-turning image banner with page dots, a fixed
 * five-entry shortcut grid, a headline marquee, five category tiles, a promotion grid, a search
 * bar and a single promo image, all filled from one GET request. Creating the view runs initView,
 * then initEvent, then initData. The request's callback turns the JSON into a Home object, and
 * setData spreads its lists over the widgets and keeps them in fields. The click handlers later
 * index those same fields, so every click depends on the last successful load. A pull-down or an
 * EventBus "load"/"exit" message repeats the request, and scrolling fades the title bar in over
 * the banner.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ConflictScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshCustomScrollView;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.BuildingActivity;
import com.fenvatra.meiyan.activity.DaliyBuyActivity;
import com.fenvatra.meiyan.activity.ExamineActivity;
import com.fenvatra.meiyan.activity.MyOrderActivity;
import com.fenvatra.meiyan.activity.NewBuyWayActivity;
import com.fenvatra.meiyan.activity.NewGoodsDetailActivity;
import com.fenvatra.meiyan.activity.ProviderActivity;
import com.fenvatra.meiyan.activity.PurListActivity;
import com.fenvatra.meiyan.activity.SearchPurActivity;
import com.fenvatra.meiyan.activity.WebViewActivity;
import com.fenvatra.meiyan.adapter.HomeFragmentPromotionAdapter;
import com.fenvatra.meiyan.adapter.HomeFragmentTypeAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.BillInfo;
import com.fenvatra.meiyan.model.Home;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.DensityUtil;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.ScreenSizeUtil;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.view.MarqueeView;
import com.fenvatra.meiyan.view.NetworkImageHolderView;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 主页
 */
public class HomeFragment extends BaseFragment implements OnItemClickListener, ConflictScrollView.ScrollViewListener, ConflictScrollView.ISmartScrollChangedListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ConflictScrollView>, View.OnClickListener {
    /**
     * Title bar over the banner; onScrollChanged sets its background alpha and selected state, and
     * the head-scroll listener hides it while the list is pulled down.
     */
    private LinearLayout ll_titleHome;
    //搜索
    private TextView tv_Search;
    //搜索
    private LinearLayout ll_search;
    //翻页点
    private LinearLayout ll_points;
    // 主页滚动栏
    private PullToRefreshCustomScrollView myScrollView;
    //滚动栏
    private ConflictScrollView myConflictScrollView;
    private View view;
    //banner图
    private ConvenientBanner convenientBanner;
    /**
     * Banner image URLs. setData clears and refills this list on every successful load so the
     * banner never keeps stale pages.
     */
    private List<String> bannerList = new ArrayList<>();

    //Type控件
    private GridView gv_type;
    /**
     * Labels for the shortcut grid. These are index-aligned with bs, and
     * onItemClick(AdapterView...) routes by the same positions 0 to 4, so reordering one means
     * reordering all three.
     */
    private String[] typeNames = new String[]{"最热新品", "供应商", "日常采购", "品鉴会", "我的订单"};
    /**
     * Icon resources paired by index with typeNames. It must hold at least typeNames.length
     * entries, because initView reads bs[i] for every label.
     */
    private int[] bs = new int[]{R.mipmap.home_hot, R.mipmap.home_supplier, R.mipmap.home_daily_purchasing, R.mipmap.home_tasting, R.mipmap.home_order};

    //促销map
    private GridView gv_promotion;
    private LoadDialog loadDialog;
    private ImageOptions options;

    /**
     * Display width in pixels. onCreateFragmentView sets it before initView runs, because
     * initHotType sizes the category tiles from it.
     */
    private int screenWidth;

    private NetworkImageHolderView holderView;
    private SPUtils spUtils;// 存储SP的类

    /**
     * Object and action names sent with every home-data request in initData.
     */
    private String client_object = "index";
    private String client_action = "home_data";
    /**
     * Promotion items from the last load. The promotion grid's click handler reads this by grid
     * position, so it must stay the same list given to promotionAdapter.
     */
    private List<Home.JRCX> jrcxs;
    private TextView tv_noTouTiao;
    private ImageView iv_proAds;

    private ImageView hotTypeLeft;
    private ImageView hotTypeMiddleTop;
    private ImageView hotTypeMiddleBottom;
    private ImageView hotTypeRightTop;
    private ImageView hotTypeRightBottom;

    private RelativeLayout rl_warning;
    /**
     * Banner entries from the last load. onItemClick(int) reads this by banner position to choose
     * between a web page and a goods page.
     */
    private List<Home.LbtList> lbtList;
    /**
     * Headline entries shown in the marquee. The marquee click handler reads the tapped position
     * from this list.
     */
    private List<Home.MYTT> myttList;
    /**
     * Category tiles from the last load. Indexes 0 to 4 map to left, middle-top, right-top,
     * middle-bottom and right-bottom, both in setData and in onClick.
     */
    private List<Home.RMFL> rmflList;

    private boolean canLoadMore = true;
    /**
     * Default city name and id; onClick sends both unchanged with every search intent.
     */
    private String city = "太原市";
    private String cityId = "48";


    private ProgressBar loadProgressBar;
    private TextView loadTv;
    /**
     * Search keyword taken from the first hot-search entry; it is passed to the search screen as
     * "key".
     */
    private String key;

    private HomeFragmentPromotionAdapter promotionAdapter;

    private MarqueeView mv_home;

    private List<Home.RMSS> rmssList;
    /**
     * First hot-search entry; its title fills the search hint and key.
     */
    private Home.RMSS rmss;
    /**
     * First promo-ad entry. It stays null until a load supplies one, and the promo image click
     * does nothing while it is null.
     */
    private Home.SPGG spgg;

    private LinearLayout ll_bottomLine;
    private LinearLayout ll_proAd;
    private SPUtils utils;
    private String companyId;
    /**
     * When true, initData skips showing the loading dialog so that only the pull-to-refresh header
     * shows progress. Nothing in this class sets it back to false, so after the first refresh or
     * reload message the dialog never appears again.
     */
    private boolean isRefresh;
    /**
     * Loading dialog. initData creates it once and reuses it, and every request outcome and some
     * EventBus messages dismiss it.
     */
    private LoadDialog dialog;
    private MyHttpParams params;
    private String vipMark;
    /**
     * Boxed because the stored login flag may be absent. The null check before unboxing keeps a
     * missing value from throwing.
     */
    private Boolean isLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for EventBus once. The isRegistered guard stops a second register call, which
        // would throw if the fragment is created again while still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each field that initView and initEvent look up comes from this inflated layout, so it
        // must be assigned before they run.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        utils = SPUtils.getInstance(getActivity());
        options = MyHttpParams.getOptions();
        WindowManager wm = this.getActivity().getWindowManager();
        // Must be set before initView, because initHotType inside it divides this width into tile
        // sizes.
        screenWidth = wm.getDefaultDisplay().getWidth();
        spUtils = SPUtils.getInstance(getActivity());
        // Order matters: views are looked up first, then listeners are attached to them, then data
        // is requested. The callback in initData touches views that only exist after initView.
        initView();
        initEvent();
        initData();
        return view;
    }


    /**
     * Wires every tap and scroll callback. Each tap handler reads the data lists filled by
     * setData, so taps before the first successful load fall back to null checks or index lookups
     * on empty fields.
     */
    private void initEvent() {
        gv_type.setOnItemClickListener(this);
        myScrollView.setOnRefreshListener(this);
        hotTypeLeft.setOnClickListener(this);
        hotTypeMiddleTop.setOnClickListener(this);
        hotTypeMiddleBottom.setOnClickListener(this);
        hotTypeRightTop.setOnClickListener(this);
        rl_warning.setOnClickListener(this);
        hotTypeRightBottom.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        iv_proAds.setOnClickListener(this);
        gv_promotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No connection means no navigation. onRefreshComplete also resets any
                // pull-to-refresh header left spinning.
                if (!NetUtils.isNetworkConnected(getActivity())) {
                    WindowUtils.showMsg(getActivity(), "请检查当前网络状况！");
                    myScrollView.onRefreshComplete();
                } else {
                    Intent goodsDetailsIntent = new Intent(getActivity(), NewGoodsDetailActivity.class);
                    // Uses the grid position as an index into jrcxs. This works because the same
                    // list backs promotionAdapter.
                    goodsDetailsIntent.putExtra("goodsId", jrcxs.get(position).getGoodsId());
                    startActivity(goodsDetailsIntent);
                }
            }
        });

        mv_home.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, LinearLayout linearLayout) {
                // 根据position做对应的跳转
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", myttList.get(position).getAdUrl());
                intent.putExtra("title", myttList.get(position).getAdTitle());
                startActivity(intent);
            }
        });
        //顶部下拉时隐藏标题栏，否则显示
        myScrollView.setonHeadScrollListener(new PullToRefreshBase.onHeadScrollListener() {
            @Override
            public void onHeadScroll(int i) {
                if (i < 0) {
                    ll_titleHome.setVisibility(View.GONE);
                    ll_bottomLine.setVisibility(View.GONE);
                } else {
                    ll_titleHome.setVisibility(View.VISIBLE);
                    ll_bottomLine.setVisibility(View.GONE);
                }
            }
        });


        // The fragment itself handles banner taps through onItemClick(int). The page listener only
        // keeps the dot indicators in step with the current page.
        convenientBanner.setOnItemClickListener(this).
                setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Marks only the dot at the selected index. For example, with four banner
                        // pages and position 2, only the third dot is selected.
                        if (ll_points.getChildCount() > 0) {

                            int size = ll_points.getChildCount();
                            for (int i = 0; i < size; i++) {

                                // The cast holds because initPoints adds only ImageViews to
                                // ll_points.
                                ImageView imageView = (ImageView) ll_points.getChildAt(i);

                                if (i == position) {
                                    imageView.setSelected(true);
                                } else {
                                    imageView.setSelected(false);
                                }

                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
    }

    /**
     * Looks up all widgets, sizes the promo ad, the banner and the category tiles from the screen
     * width, and fills the fixed shortcut grid.
     */
    private void initView() {
        gv_type = ((GridView) view.findViewById(R.id.gv_frag_home_type));
        gv_promotion = ((GridView) view.findViewById(R.id.gv_frag_home_promotion));
        myScrollView = (PullToRefreshCustomScrollView) view.findViewById(R.id.sv_frag_home);
        ll_titleHome = ((LinearLayout) view.findViewById(R.id.ll_frag_home_head));
        ll_bottomLine = ((LinearLayout) view.findViewById(R.id.ll_frag_home_head_line));
        ll_search = ((LinearLayout) view.findViewById(R.id.ll_frag_home_search));
        ll_points = ((LinearLayout) view.findViewById(R.id.ll_frag_home_points));
        loadProgressBar = ((ProgressBar) view.findViewById(R.id.progress_listview_add_more));
        loadTv = ((TextView) view.findViewById(R.id.tv_listview_add_more));
        tv_noTouTiao = ((TextView) view.findViewById(R.id.tv_frag_home_no_touyiao));
        mv_home = ((MarqueeView) view.findViewById(R.id.mv_frag_home_touyiao));
        tv_Search = ((TextView) view.findViewById(R.id.tv_frag_home_search));
        ll_proAd = ((LinearLayout) view.findViewById(R.id.ll_frag_pur_ads));
        iv_proAds = ((ImageView) view.findViewById(R.id.iv_frag_pro_ads));
        rl_warning = ((RelativeLayout) view.findViewById(R.id.rl_warning));


        convenientBanner = ((ConvenientBanner) view.findViewById(R.id.banner_frag_home));
        //手机屏幕宽度
        int weight = ScreenSizeUtil.getScreenWidth(getActivity());
        //广告栏高度：宽度的1/3  注意顺序（先宽度再高度）
        int hight = weight / 3;
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(weight, hight);
        adParams.setMargins(0, ScreenSizeUtil.Dp2Px(getActivity(), 5), 0, 0);
        ll_proAd.setLayoutParams(adParams);


        // Scroll callbacks come from the inner scroll view, not from the pull-to-refresh wrapper.
        // Over-scroll glow is turned off so it does not compete with the pull gesture.
        myConflictScrollView = myScrollView.getRefreshableView();
        myConflictScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        myConflictScrollView.setScrollViewListener(this);
        myConflictScrollView.setScanScrollChangedListener(this);
// 获取屏幕总宽度
        int width = ScreenSizeUtil.getScreenWidth(getActivity());

// 设置控件宽度
        ViewGroup.LayoutParams p = convenientBanner.getLayoutParams();
        p.width = width;
        // Keeps a 1080:520 aspect ratio. On a 1080 px screen the banner becomes 520 px tall, and
        // on a 720 px screen it becomes 346 px, since integer division drops the fraction.
        p.height = width * 520 / 1080;
        convenientBanner.setLayoutParams(p);
        hotTypeLeft = ((ImageView) view.findViewById(R.id.iv_frag_hot_type_left));
        hotTypeMiddleTop = ((ImageView) view.findViewById(R.id.iv_frag_hot_type_middle_top));
        hotTypeMiddleBottom = ((ImageView) view.findViewById(R.id.iv_frag_hot_type_middle_bottom));
        hotTypeRightTop = ((ImageView) view.findViewById(R.id.iv_frag_hot_type_right_top));
        hotTypeRightBottom = ((ImageView) view.findViewById(R.id.iv_frag_hot_type_right_bottom));
        // Must run after the five tile ImageViews above are assigned, or it would dereference null
        // fields.
        initHotType();


// 中间类型部分展示
        List<BillInfo> datas = new ArrayList<>();
        BillInfo b;
        for (int i = 0; i < typeNames.length; i++) {
            b = new BillInfo();
            b.setRes_msg(typeNames[i]);
            b.setRes_code(bs[i]);
            datas.add(b);
        }
        HomeFragmentTypeAdapter adapter = new HomeFragmentTypeAdapter(getActivity(), datas);
        gv_type.setAdapter(adapter);


        // One holder instance is created here and handed back by every createHolder call in
        // setData.
        holderView = new NetworkImageHolderView();
    }

    /**
     * Each tile is one third of the screen wide and keeps a 240:190 ratio. With 1080 px, each
     * small tile is 360 × 285, since 360 × 190 / 240 = 285. The left tile spans two rows, so it is
     * 285 × 2 + 1 = 571 px tall; the extra pixel is added to the doubled height.
     */
    private void initHotType() {
        hotTypeLeft.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, screenWidth / 3 * 190 / 240 * 2 + 1));
        hotTypeMiddleTop.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, screenWidth / 3 * 190 / 240));
        hotTypeMiddleBottom.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, screenWidth / 3 * 190 / 240));
        hotTypeRightTop.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, screenWidth / 3 * 190 / 240));
        hotTypeRightBottom.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, screenWidth / 3 * 190 / 240));
    }

    @Override
    public void onItemClick(int position) {
        if (!NetUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), "当前无网络，请检查您的网络设置", Toast.LENGTH_SHORT).show();
        } else {
            String goodsId = lbtList.get(position).getGoodsId();
            if (StringUtils.isEmpty(goodsId)) {
                String url = lbtList.get(position).getAdUrl();
                String adTitle = lbtList.get(position).getAdTitle();
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", adTitle);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), NewGoodsDetailActivity.class);
                intent.putExtra("goodsId", goodsId);
                startActivity(intent);
            }
        }
    }

    /**
     * Requests the home data. Offline, it only shows a message and resets the refresh header.
     * Online, it shows the dialog unless this is a refresh, adds companyId when one is stored, and
     * issues the GET through xUtils.
     */
    private void initData() {
        if (!NetUtils.isNetworkConnected(getActivity())) {
            WindowUtils.showMsg(getActivity(), "请检查当前网络状况！");
            myScrollView.onRefreshComplete();
        } else {
            if (dialog==null){
                dialog=new LoadDialog(getActivity(),true,"正在加载...");
            }
            if (!isRefresh){
                dialog.show();
            }
            // Reads the company id from the stored "meiyan" map. An empty or missing value means
            // the request goes out without the companyId parameter.
            companyId = (String) spUtils.readData("meiyan").get("company_id");

            params = new MyHttpParams(getActivity(), "http://admin.example:80/app_meiyan/client.do",
                    client_object, client_action);
            if (!StringUtils.isEmpty(companyId)) {
                params.addBodyParameter("companyId", companyId);
            }
            LogUtil.e(params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    // Stops the refresh header and closes the dialog before parsing. This way UI
                    // state is reset even if parsing or setData throws afterwards.
                    myScrollView.onRefreshComplete();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Home home = new Gson().fromJson(result, Home.class);
                    int res_code = home.getRes_code();
                    // 1 means success and the data is applied; 0 means the server's message is
                    // shown as a toast; any other code is handed to NetUtils.reLoading with the
                    // stored preferences.
                    if (res_code == 1) {
                        setData(home);
                    } else if (res_code == 0) {
                        Toast.makeText(getActivity(), home.getRes_msg(), Toast.LENGTH_SHORT).show();
                    } else {
                        NetUtils.reLoading(getActivity(), utils);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    myScrollView.onRefreshComplete();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    myScrollView.onRefreshComplete();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {
                    // xUtils calls onFinished after success, error or cancel, so this repeats the
                    // cleanup. The isShowing check makes the second dismiss harmless.
                    myScrollView.onRefreshComplete();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }


    /**
     * Applies one response to every section and stores the lists that click handlers later read. A
     * response missing the banner, category or hot-search lists, or with fewer than five category
     * entries, makes the calls below throw.
     */
    private void setData(Home home) {
        // Clears the old list object before the field is pointed at the new one from the response.
        if (lbtList != null) {
            lbtList.clear();
        }
        lbtList = home.getLbtList();

        if (bannerList != null) {
            bannerList.clear();
        }
        for (int i = 0; i < lbtList.size(); i++) {
            bannerList.add(lbtList.get(i).getRemarkImage());
        }
        // One dot per banner page, rebuilt on every load so the dot count matches the new page
        // count.
        initPoints(lbtList.size());
        //设置图片集合
        convenientBanner.setPages(
                new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return holderView;
                    }
                }, bannerList)
                //设置自动切换（同时设置了切换时间间隔）
                .startTurning(3000);

        myttList = home.getMyttList();
        if (myttList != null && myttList.size() > 0) {
            tv_noTouTiao.setVisibility(View.GONE);
            mv_home.setVisibility(View.VISIBLE);
        } else {
            tv_noTouTiao.setVisibility(View.VISIBLE);
            mv_home.setVisibility(View.GONE);
        }
        // Shows the warning strip only when zytz is exactly "1". This call requires zytz to be
        // non-null.
        if (home.getZytz().equals("1")) {
            rl_warning.setVisibility(View.VISIBLE);
        } else {
            rl_warning.setVisibility(View.GONE);
        }
        // Clears previous marquee children before starting the new list, so reloads do not stack
        // old headlines.
        mv_home.removeAllViews();
        myttList = home.getMyttList();
        mv_home.startWithList(myttList);


        jrcxs = home.getJrcxList();

        // A new adapter is built on each load; the grid click handler reads jrcxs, which is this
        // same list.
        promotionAdapter = new HomeFragmentPromotionAdapter(getActivity(), jrcxs);
        gv_promotion.setAdapter(promotionAdapter);

        rmflList = home.getRmflList();
        //左侧
        setImage(hotTypeLeft, rmflList.get(0).getRemarkImage(), options);
        setImage(hotTypeMiddleTop, rmflList.get(1).getAdImage(), options);
        setImage(hotTypeMiddleBottom, rmflList.get(3).getAdImage(), options);
        setImage(hotTypeRightTop, rmflList.get(2).getAdImage(), options);
        setImage(hotTypeRightBottom, rmflList.get(4).getAdImage(), options);

        rmssList = home.getRmssList();
        // Only the first hot-search entry is used, for both the visible hint and the key passed to
        // search.
        rmss = rmssList.get(0);

        CommonUtils.setTextForTV(tv_Search, rmss.getAdTitle());


        key = rmss.getAdTitle();


        // The promo box is hidden when the list is missing, empty or starts with null. Once
        // hidden, nothing in this class shows it again on a later load.
        if (home.getSpggList() != null && !home.getSpggList().isEmpty()) {
            spgg = home.getSpggList().get(0);
            if (spgg != null) {
                setImage(iv_proAds, spgg.getAdImage(), options);
            } else {
                ll_proAd.setVisibility(View.GONE);
            }

        } else {
            ll_proAd.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    /**
     * 翻页点初始化
     *
     * @param num 页数
     */
    private void initPoints(int num) {
        // Removes old dots so a reload does not append a second set.
        if (ll_points != null) {
            ll_points.removeAllViews();
        }

        for (int i = 0; i < num; i++) {
            ImageView imageView = new ImageView(getActivity());
            // Each dot is 12 × 8 dp with 3 px side margins. The first dot starts selected,
            // matching the banner's first page.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 12), DensityUtil.dip2px(getActivity(), 8));
            param.setMargins(3, 0, 3, 0);
            imageView.setLayoutParams(param);
            imageView.setImageResource(R.drawable.icon_banner_point);
            if (i == 0) {
                imageView.setSelected(true);
            }
            ll_points.addView(imageView);
        }

    }

    @Override
    public void onScrollChanged(ConflictScrollView scrollView, int x, int y, int oldx, int oldy) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                int mHeight = getHeight();

                //滚动距离乘以220，再除以可滚动高度
                int mPrecent = y * 220 / mHeight;

                //设置透明度
                if (mPrecent <= 110 && mPrecent > 0) {
                    ll_titleHome.setBackgroundColor(Color.argb(mPrecent, 255, 255, 255));
                    ll_titleHome.setSelected(false);
                    ll_bottomLine.setVisibility(View.GONE);
                } else if (mPrecent <= 0) {
                    ll_titleHome.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    ll_titleHome.setSelected(false);
                    ll_bottomLine.setVisibility(View.GONE);
                } else {
                    ll_titleHome.setBackgroundColor(Color.argb(242, 255, 255, 255));
                    ll_titleHome.setSelected(true);
                    ll_bottomLine.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * 获取图片和头部高度的的差
     *
     * @return
     */
    private int getHeight() {
        // Distance the content can scroll before the title bar fully covers the banner. It is
        // measured from laid-out heights, so it is 0 before layout.
        int mHeight = convenientBanner.getHeight() - ll_titleHome.getHeight();
        return mHeight;
    }

    @Override
    public void onScrolledToBottom() {

    }

    @Override
    public void onScrolledToTop() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!NetUtils.isNetworkConnected(getActivity())) {
            WindowUtils.showMsg(getActivity(), "请检查当前网络状况！");
            myScrollView.onRefreshComplete();
        } else {
            switch (position) {
                case 0:
                    Intent intent = new Intent(getActivity(), PurListActivity.class);
                    intent.putExtra("isHot", "1");
                    intent.putExtra("title", "最热新品");
                    startActivity(intent);
                    break;
                case 1:
                    startActivity(new Intent(getActivity(), ProviderActivity.class));
                    break;
                case 2:
                    // isLoad is null when the flag was never stored. The combined null-and-true
                    // check treats that the same as logged out.
                    isLoad=(Boolean) utils.readData("meiyan").get("isLoad");
                    if (isLoad!=null&&isLoad){
                        //日常采购
                        vipMark=(String) spUtils.readData("meiyan").get("is_vip");
                        if (!StringUtils.isEmpty(vipMark)) {
                            // A VIP mark of "1" opens daily purchasing. Any other value, including
                            // an empty or missing one, opens the placeholder screen titled 日常采购.
                            if (vipMark.equals("1")) {
                                Intent intent1 = new Intent(getActivity(), DaliyBuyActivity.class);
                                startActivity(intent1);
                        } else {
                            Intent intent1 = new Intent(getActivity(), BuildingActivity.class);
                            intent1.putExtra("title", "日常采购");

                            startActivity(intent1);
                        }
                    } else {
                        Intent intent1 = new Intent(getActivity(), BuildingActivity.class);
                        intent1.putExtra("title", "日常采购");
                        startActivity(intent1);
                    }
                    }else {
                        toLoginActivity();
                    }

                    break;
                case 3:
                    //品鉴会
                    startActivity(new Intent(getActivity(), ExamineActivity.class));
                    break;
                case 4:
                    //我的订单
                    isLoad=(Boolean) utils.readData("meiyan").get("isLoad");
                    if (isLoad!=null&&isLoad) {
                        Intent orderIntent = new Intent(getActivity(), MyOrderActivity.class);
                        startActivity(orderIntent);
                    }else {
                        toLoginActivity();
                    }
                    break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ConflictScrollView> refreshView) {
        isRefresh = true;
        initData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ConflictScrollView> refreshView) {
    }


    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (!NetUtils.isNetworkConnected(getActivity())) {
            WindowUtils.showMsg(getActivity(), "请检查当前网络状况！");
            myScrollView.onRefreshComplete();
        } else {
            switch (v.getId()) {
                case R.id.ll_frag_home_search:
                    //搜索
                    Intent searchIntent = new Intent(getActivity(), SearchPurActivity.class);
                    searchIntent.putExtra("city", city);
                    searchIntent.putExtra("cityId", cityId);
                    // key is null until a load has set it, so a search opened before the first
                    // successful load carries no keyword.
                    searchIntent.putExtra("key", key);
                    startActivity(searchIntent);
                    break;
                case R.id.iv_frag_pro_ads:
                    // 根据指定goodsId跳转到指定的商品详情
                    if (spgg != null) {
                        Intent goodsDetailsIntent = new Intent(getActivity(), NewGoodsDetailActivity.class);
                        goodsDetailsIntent.putExtra("goodsId", spgg.getGoodsId());
                        startActivity(goodsDetailsIntent);
                    }
                    break;
                case R.id.rl_warning:
                    startActivity(new Intent(getActivity(), NewBuyWayActivity.class));
                    break;
                case R.id.iv_frag_hot_type_left:
                    if (rmflList != null) {
                        // The left tile opens the list in "banquet" mode titled with its remark.
                        // Taps do nothing when the entry's adTitle is null or empty.
                        if (rmflList.get(0).getAdTitle() != null && !StringUtils.isEmpty(rmflList.get(0).getAdTitle())) {
                            Intent intent = new Intent(getActivity(), PurListActivity.class);
                            intent.putExtra("banquet", "1");
                            intent.putExtra("title", rmflList.get(0).getRemark());
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.iv_frag_hot_type_middle_top:
                    if (rmflList != null) {
                        if (rmflList.get(1).getAdTitle() != null && !StringUtils.isEmpty(rmflList.get(1).getAdTitle())) {
                            Intent intent = new Intent(getActivity(), PurListActivity.class);
                            // For the other four tiles adTitle is the category code, and adInfo is
                            // the list title, with 商品列表 used when adInfo is empty.
                            intent.putExtra("categoryCode", rmflList.get(1).getAdTitle());
                            intent.putExtra("title", setCategoryCodeTitle(rmflList.get(1).getAdInfo(), "商品列表"));
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.iv_frag_hot_type_middle_bottom:
                    if (rmflList != null) {
                        if (rmflList.get(3).getAdTitle() != null && !StringUtils.isEmpty(rmflList.get(3).getAdTitle())) {
                            Intent intent = new Intent(getActivity(), PurListActivity.class);
                            intent.putExtra("categoryCode", rmflList.get(3).getAdTitle());
                            intent.putExtra("title", setCategoryCodeTitle(rmflList.get(3).getAdInfo(), "商品列表"));
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.iv_frag_hot_type_right_top:
                    if (rmflList != null) {
                        if (rmflList.get(2).getAdTitle() != null && !StringUtils.isEmpty(rmflList.get(2).getAdTitle())) {
                            Intent intent = new Intent(getActivity(), PurListActivity.class);
                            intent.putExtra("categoryCode", rmflList.get(2).getAdTitle());
                            intent.putExtra("title", setCategoryCodeTitle(rmflList.get(2).getAdInfo(), "商品列表"));
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.iv_frag_hot_type_right_bottom:
                    if (rmflList != null) {
                        if (rmflList.get(4).getAdTitle() != null && !StringUtils.isEmpty(rmflList.get(4).getAdTitle())) {
                            Intent intent = new Intent(getActivity(), PurListActivity.class);
                            intent.putExtra("categoryCode", rmflList.get(4).getAdTitle());
                            intent.putExtra("title", setCategoryCodeTitle(rmflList.get(4).getAdInfo(), "商品列表"));
                            startActivity(intent);
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Returns title unless it is empty. For example, ("", "商品列表") returns "商品列表", while ("饮品",
     * "商品列表") returns "饮品".
     */
    private String setCategoryCodeTitle(String title, String defaultTitle) {
        if (!StringUtils.isEmpty(title)) {
            return title;

        } else {
            return defaultTitle;
        }

    }

    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        if (msg.getMsg().equals("load") || msg.getMsg().equals("exit")) {

            isRefresh = true;
            initData();
        } else if ("reload_fail".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(getActivity());
        }
    }

    /**
     * Page name given to MobclickAgent. onResume and onPause use the same value, so each page
     * start is matched by a page end.
     */
    String pageName = "HomeFragment_主页";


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
