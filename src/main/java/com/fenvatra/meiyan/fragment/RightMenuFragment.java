/*
 * Side filter panel: fetches the shop's provider filter groups, shows them as a checkable list,
 * and keeps the checked entries as a comma-separated string of type~shortNameId pairs. Every check
 * change rebuilds that string and fetches again with it, which replaces the adapter. Tapping OK
 * passes the search keyword and the string to the registered onFiltrateListener.
 * initViewsAndEvents runs initData and then initEvent, and both rely on the views that initView
 * found during onCreateFragmentView. Each request posts a "finish" EventMsg when it ends.
 */
package com.fenvatra.meiyan.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.FilterAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Filter;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.view.NoSlideListView;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class RightMenuFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private EditText et_serach;
    private NoSlideListView lv_screen;
    private MyHttpParams params;
    private SPUtils spUtils;
    private String client_object = "dailybuy";
    private String client_action = "get_shop_provider";
    private List<Filter.FilterEntity> mList;
    private FilterAdapter mAdapter;
    private String shopId = "";
    private TextView tv_reset;
    private TextView tv_ok;
    /**
     * Checked entries as pairs joined by commas; types "A" and "B" with ids "3" and "7" give
     * "A~3,B~7". An empty string means nothing is selected.
     */
    public String searchItems = "";
    /**
     * Mirrors the search box and is updated on every edit.
     */
    public String keyWord = "";
    private ImageView iv_clear;
    /**
     * Must be set before OK is tapped, because onClick calls it without a null check.
     */
    private onFiltrateListener mOnFiltrateListener;

    private boolean isResfresh = false;

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_right_menu, container, false);
        // Registration happens in view creation; the guard stops a recreated view from registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        spUtils = SPUtils.getInstance(getActivity());
        initView();
        return view;
    }

    private void initView() {
        et_serach = (EditText) view.findViewById(R.id.et_frag_screen_serach);
        lv_screen = (NoSlideListView) view.findViewById(R.id.lv_frag_screen_serach);
        tv_reset = (TextView) view.findViewById(R.id.tv_frag_right_reset);
        tv_ok = (TextView) view.findViewById(R.id.tv_frag_right_ok);
        iv_clear = (ImageView) view.findViewById(R.id.iv_edit_clear);
    }

    private void initEvent() {
        tv_reset.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        et_serach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keyWord = s.toString();
                // The clear icon is visible only while the box holds text.
                if (StringUtils.isEmpty(keyWord)) {
                    iv_clear.setVisibility(View.GONE);
                } else {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setOnFiltrateListener(onFiltrateListener onFiltrateListener) {
        this.mOnFiltrateListener = onFiltrateListener;
    }

    /**
     * The callback that receives the keyword and the selection string when OK is tapped.
     */
    public interface onFiltrateListener {
        public void onFiltrateChangde(String keyword, String screeningId);
    }

    private void initData() {
        if (!isResfresh) {

        }
        Map<String, ?> sp = spUtils.readData("meiyan");
        // The shop id is reread from preferences on every fetch.
        shopId = (String) sp.get("shop_id");
        params = new MyHttpParams(getActivity(), "http://admin.shop-service.example:80/app/client.do", client_object,
                client_action);
        params.addBodyParameter("shopId", shopId);
        // The first fetch and any fetch after a reset send only shopId.
        if (!StringUtils.isEmpty(searchItems)) {
            params.addBodyParameter("searchItems", searchItems);
        }
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e(s);
                Filter filter = new Gson().fromJson(s, Filter.class);
                int res_code = filter.getRes_code();
                if (res_code == 1) {
                    mList = filter.getList();
                    // A new adapter is built on every success, so check states come from the
                    // fetched data.
                    mAdapter = new FilterAdapter(getActivity(), mList);
                    mAdapter.setmOnDataChangeListener(new FilterAdapter.onDataChangeListener() {
                        @Override
                        public void onDataChanged(int firstPosition, int childPosition, boolean isCheck) {
                            // Checking appends one pair to the existing string through
                            // getSearchItems, for example "A~3" becomes "A~3,B~7".
                            if (isCheck) {
                                searchItems = getSearchItems(mList.get(firstPosition).getType(),
                                        mList.get(firstPosition).getList().get(childPosition).getShortNameId());
                            } else {
                                // Unchecking rebuilds the string from empty, adding every entry
                                // marked selected "1" whose shortNameId differs from the unchecked
                                // one. Entries in other groups that share that id are left out as
                                // well.
                                searchItems = "";
                                for (int i = 0; i < mList.size(); i++) {
                                    for (int j = 0; j < mList.get(i).getList().size(); j++) {
                                        if (!mList.get(i).getList().get(j).getShortNameId().equals(mList.get(firstPosition).getList().get(childPosition).getShortNameId())) {
                                            if (mList.get(i).getList().get(j).getSelected().equals("1")) {
                                                searchItems = getSearchItems(mList.get(i).getType(), mList.get(i).getList().get(j).getShortNameId());
                                            }
                                        }
                                    }
                                }
                            }
                            isResfresh = true;
                            // The list is fetched again with the new selection.
                            initData();
                        }
                    });
                    lv_screen.setAdapter(mAdapter);
                } else if (res_code == 0) {

                } else {
                    // Any result code other than 0 or 1 hands over to NetUtils.reLoading.
                    NetUtils.reLoading(getActivity(), spUtils);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so "finish" is posted for every
                // request.
                EventBus.getDefault().post(new EventMsg("finish"));
            }
        });
    }

    @Override
    protected View getLoadingTargetView() {
        return view.findViewById(R.id.lv_frag_screen_serach);
    }

    @Override
    protected void initViewsAndEvents() {
        // The data is loaded first, then the listeners are attached.
        initData();
        initEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void undateList(EventMsg eventMsg) {
        eventMsg.getTag();
        String msg = eventMsg.getMsg();
        if ("updateFilter".equals(msg)) {

        } else if ("reload_suc".equals(msg)) {

        } else if ("reload_fail".equals(eventMsg.getMsg())) {

        } else if ("user_clean".equals(eventMsg.getMsg())) {
            AppManager.getAppManager().userClean(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_frag_right_reset:
                // Clearing the text fires afterTextChanged, which empties keyWord and hides the
                // clear icon; the selection is then dropped and the list fetched unfiltered.
                et_serach.getText().clear();
                searchItems = "";
                initData();
                break;
            case R.id.tv_frag_right_ok:
                // Reread from the box so the listener gets the current text.
                keyWord = et_serach.getText().toString();
                mOnFiltrateListener.onFiltrateChangde(keyWord, searchItems);
                break;
            case R.id.iv_edit_clear:
                et_serach.getText().clear();
                break;
            default:
                break;
        }

    }

    /**
     * Changes the field as well as returning it; callers assign the result back to searchItems, so
     * the net effect is one appended pair.
     */
    private String getSearchItems(String type, String shortNameId) {
        if (StringUtils.isEmpty(searchItems)) {
            searchItems = type + "~" + shortNameId;
        } else {
            searchItems = searchItems + "," + type + "~" + shortNameId;
        }
        return searchItems;
    }
}
