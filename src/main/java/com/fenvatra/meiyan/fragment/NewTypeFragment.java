/*
 * Shows a two-level category browser. When the view is created it checks connectivity, fetches the
 * first-level list, fills the left ListView and then loads the second-level categories of entry 0
 * into a recycler with an optional banner header. Picking another first-level row repeats the
 * second-level request with that row's code. Tapping a second-level item or the banner opens the
 * purchase list for that category. Both requests share one endpoint, object and action and differ
 * only by categoryCode, and each response overwrites the shared params, list and banner fields.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.PurListActivity;
import com.fenvatra.meiyan.activity.SearchPurActivity;
import com.fenvatra.meiyan.adapter.NewTypeFragmentAdapter;
import com.fenvatra.meiyan.adapter.TypeSecondAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.TypeFirst;
import com.fenvatra.meiyan.model.TypeSecond;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 分类Fragment
 * 1.一级类型
 * 2.二级类型
 *
 */
public class NewTypeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, OnItemClickListener {

    /**
     * Root inflated in onCreateFragmentView; initView finds every child through it, so it must be
     * assigned before initView runs.
     */
    private View view;
    private ListView lv_type;
    private NewTypeFragmentAdapter typeAdapter;

    /**
     * First-level entries from the latest response; setData and onItemClick index into it by
     * ListView position.
     */
    private List<TypeFirst.TypeFirstEntity> mList;
    /**
     * Second-level entries for the highlighted first-level row; the recycler click handler indexes
     * into it, so it must be the same list the adapter was last given.
     */
    private List<TypeSecond.TypeSecondEntity> mSecondList;
    private SPUtils spUtils;
    /**
     * Sent with both requests; only the extra categoryCode parameter makes a request a
     * second-level query.
     */
    private String client_object = "purchase";
    private String client_action = "get_category_list";
    //加载进度条
    private LoadDialog dialog;
    //网络异常
    private LinearLayout ll_fail;
    /**
     * emptyView is shown by the recycler when the second-level list is empty; headView holds the
     * banner and is attached once as a recycler header.
     */
    private View emptyView, headView;
    private LRecyclerView lrv_type_second;
    private TypeSecondAdapter adapter;

    private MyHttpParams params;
    /**
     * Fixed city and id passed to the search screen; nothing in this class changes them.
     */
    private String city = "太原市", cityId = "48";
    //二级类型头部数据
    private String imageUrl, indexCode, indexName;
    private ImageView iv_typeSecondHead;
    private LinearLayout ll_secondHead, ll_search;
    /**
     * Image options applied when the banner image is loaded in getType.
     */
    protected ImageOptions options;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Index of the highlighted first-level row; it starts at 0 to match setData selecting row 0,
     * so a first tap on row 0 sends no request.
     */
    private int poision = 0;
    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    String pageName = "NewTypeFragment_分类";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because onCreateFragmentView also registers; the check avoids a second register
        // call for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_type, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        spUtils = SPUtils.getInstance(getActivity());
        options = MyHttpParams.getOptions();
        // initView must run before initEvent, which attaches listeners to the views initView looks
        // up.
        initView();
        initEvent();
        // Offline, only the failure layout is shown; tapping it later calls initData, which checks
        // the connection again.
        if (!NetUtils.isNetworkConnected(getActivity())) {
            ll_fail.setVisibility(View.VISIBLE);
        } else {
            ll_fail.setVisibility(View.GONE);
            initData();
        }
        return view;
    }

    @Override
    protected View getLoadingTargetView() {
        // The base class draws its loading overlay over the second-level list, so showLoading and
        // hideLoading cover only that pane.
        return lrv_type_second;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    private void initView() {
        lv_type = (ListView) view.findViewById(R.id.lv_frag_type);
        lrv_type_second = (LRecyclerView) view.findViewById(R.id.lrv_frag_type_second);
        ll_fail = (LinearLayout) view.findViewById(R.id.ll_frag_type_fail);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_frag_type_search);
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
        // 二级分类的头部
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_type_second_head, null);
        iv_typeSecondHead = (ImageView) headView.findViewById(R.id.iv_frag_type_second_head);
        ll_secondHead = (LinearLayout) headView.findViewById(R.id.ll_frag_type_second_head);
    }

    private void initEvent() {
        lv_type.setOnItemClickListener(this);
        iv_typeSecondHead.setOnClickListener(this);
        ll_fail.setOnClickListener(this);
        ll_search.setOnClickListener(this);
    }

    /**
     * 访问网络，获取一级类型数据
     */
    private void initData() {
        if (!NetUtils.isNetworkConnected(getActivity())) {
            ll_fail.setVisibility(View.VISIBLE);
        } else {
            ll_fail.setVisibility(View.GONE);
            // An already-showing dialog is reused, so repeated retries from the failure layout
            // don't stack dialogs.
            if (null == dialog || (!dialog.isShowing())) {
                dialog = new LoadDialog(getActivity(), false, "正在加载...");
                dialog.show();
            }
            params = new MyHttpParams(getActivity(), "http://admin.api.example:80/app_api/client.do", client_object, client_action);
            params.addBodyParameter("newVersion", "1");
            LogUtil.e(params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    TypeFirst typeFirst = new Gson().fromJson(result, TypeFirst.class);
                    int res_code = typeFirst.getRes_code();
                    // Code 1 delivers data, code 0 only closes the dialog, and any other code goes
                    // to NetUtils.reLoading; that branch does not dismiss the dialog, and the
                    // reload_fail and user_clean handlers below do.
                    switch (res_code) {
                        case 1:
                            if (dialog.isShowing() && dialog != null) {
                                dialog.dismiss();
                            }
                            // Stored in the field because setData and onItemClick read entries
                            // from it by position.
                            mList = typeFirst.getCategoryList();
                            setData(mList);
                            break;
                        case 0:
                            if (null != dialog && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            break;
                        default:
                            NetUtils.reLoading(getActivity(), spUtils);
                            break;
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 设置一级类型数据
     */
    private void setData(List<TypeFirst.TypeFirstEntity> list) {
        // The ListView adapter is built only on the first call, using the list passed in.
        if (typeAdapter == null) {
            typeAdapter = new NewTypeFragmentAdapter(getActivity(), list);
            lv_type.setAdapter(typeAdapter);
        }
        // Highlights row 0 and loads its second-level data so the right pane shows row 0's
        // categories after the first load.
        typeAdapter.setSelectPosition(0);
        getType(mList.get(0).getCategoryCode());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate or onCreateFragmentView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start here and the page end in onPause must pair up under the same pageName.
        MobclickAgent.onPageStart(pageName); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }


    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        // Only reload_fail and user_clean act; the other listed messages are accepted and ignored.
        if ("reload_suc".equals(msg.getMsg())) {
        } else if (msg.getMsg().equals("load")) {
        } else if (msg.getMsg().equals("exit")) {
        } else if (msg.getMsg().equals("noNetWork")) {
        } else if ("reload_fail".equals(msg.getMsg())) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(msg.getMsg())) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Dismisses the dialog first, then hands off to AppManager.userClean with the hosting
            // activity.
            AppManager.getAppManager().userClean(getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // An offline tap shows the failure layout and leaves both the highlight and poision
        // unchanged.
        if (!NetUtils.isNetworkConnected(getActivity())) {
            ll_fail.setVisibility(View.VISIBLE);
        } else {
            // Tapping the highlighted row sends no request. For example, with poision 2 a tap on 2
            // is skipped, while a tap on 4 highlights row 4, loads mList.get(4)'s code and sets
            // poision to 4.
            if (i != poision) {
                typeAdapter.setSelectPosition(i);
                getType(mList.get(i).getCategoryCode());
            }
            poision = i;
        }
    }

    /**
     * 根据一级类型Code获取二级类型数据
     */
    private void getType(String categoryCode) {
        // Uses the base-class overlay on the recycler instead of the dialog; the message text is
        // not forwarded.
        showLoading("加载中...");
        params = new MyHttpParams(getActivity(), "http://admin.api.example:80/app_api/client.do", client_object, client_action);
        // Adding categoryCode turns the shared category-list request into a second-level query.
        params.addBodyParameter("categoryCode", categoryCode);
        params.addBodyParameter("newVersion", "1");
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                TypeSecond typeSecond = new Gson().fromJson(result, TypeSecond.class);
                int res_code = typeSecond.getRes_code();
                switch (res_code) {
                    case 1:
                        hideLoading();
                        // The list and banner fields are replaced together, so the banner click in
                        // onClick opens the category that matches the banner on screen.
                        mSecondList = typeSecond.getResultList();
                        imageUrl = typeSecond.getIndexImage();
                        indexCode = typeSecond.getIndexCode();
                        indexName = typeSecond.getIndexName();
                        setSecondType(mSecondList);
                        // The banner row is shown only when the response carries an image URL;
                        // otherwise it collapses to GONE but stays attached as the header.
                        if (!StringUtils.isEmpty(imageUrl)) {
                            setImage(iv_typeSecondHead, imageUrl, options);
                            ll_secondHead.setVisibility(View.VISIBLE);
                        } else {
                            ll_secondHead.setVisibility(View.GONE);
                        }
                        break;
                    case 0:

                        break;
                    default:
                        NetUtils.reLoading(getActivity(), spUtils);
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                // Also closes the first-level dialog if it is still showing.
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                hideLoading();
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setSecondType(List<TypeSecond.TypeSecondEntity> list) {
        // Recycler setup runs once, when the adapter is first needed: banner header, pull-refresh
        // off, item clicks routed to onItemClick(View, int), and an empty view whose click does
        // nothing.
        if (adapter == null) {
            adapter = new TypeSecondAdapter(getActivity());
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
            initLRecyclerView(lrv_type_second, mLRecyclerViewAdapter, 3);

            //设置头部
            RecyclerView.LayoutParams patams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            headView.setLayoutParams(patams);
            mLRecyclerViewAdapter.addHeaderView(headView);
            lrv_type_second.setPullRefreshEnabled(false);
            mLRecyclerViewAdapter.setOnItemClickListener(this);
            lrv_type_second.setEmptyView(emptyView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // Each call replaces the whole second-level list and scrolls to the top, so a new
        // first-level selection starts at its first item.
        adapter.setDataList(list);
        lrv_type_second.scrollToPosition(0);
    }

    @Override
    public void onClick(View view) {
        // All three click targets need a connection; offline, a toast is shown and no action is
        // taken.
        if (!NetUtils.isNetworkConnected(getActivity())) {
            WindowUtils.showMsg(getActivity(), "请检查当前网络状况！");
        } else {
            switch (view.getId()) {
                case R.id.iv_frag_type_second_head://头部跳转
                    Intent intent = new Intent(getActivity(), PurListActivity.class);
                    // Title and code come from indexName and indexCode, saved by the last
                    // successful second-level response.
                    intent.putExtra("title", indexName);
                    intent.putExtra("categoryCode", indexCode);
                    getActivity().startActivity(intent);
                    break;
                case R.id.ll_frag_type_fail:
                    // A retry from the failure layout reruns the whole first-level load.
                    initData();
                    break;
                case R.id.ll_frag_type_search:
                    Intent intentSearch = new Intent(getActivity(), SearchPurActivity.class);
                    intentSearch.putExtra("city", city);
                    intentSearch.putExtra("cityId", cityId);
                    startActivity(intentSearch);
                    break;
            }
        }
    }


    public void showLoading(String msg) {
        // The msg argument is ignored; the overlay is shown with null text.
        super.toggleShowLoading(true, null);
    }

    public void hideLoading() {
        super.toggleShowLoading(false, null);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), PurListActivity.class);
        // The position indexes mSecondList, the same list last passed to adapter.setDataList.
        intent.putExtra("title", mSecondList.get(position).getCategoryName());
        intent.putExtra("categoryCode", mSecondList.get(position).getCategoryCode());
        startActivity(intent);
    }
}
