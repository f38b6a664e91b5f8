/*
 * Shows the search screen's saved keyword history and a server-loaded row of hot keywords, and
 * reports a tap on either back to the host through SearchFragmentInteraction. History is kept in
 * preferences under "meiyan" as a JSON string array, oldest entry first. setSearchHistory reloads
 * it into two lists: saveList for editing and a reversed copy, list, for display. addSearchHistory
 * and the clear button rewrite that JSON and then call setSearchHistory again, so the list view
 * always matches what was stored. initView runs when the view is inflated, while initEvent and
 * initDate run from initViewsAndEvents, and the host must call setSearchFragmentInteraction before
 * any tap arrives.
 */
package com.fenvatra.meiyan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.SearchHistoryAdapter;
import com.fenvatra.meiyan.model.Home;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.view.MyHorizontalLinearLayout;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 搜索界面的历史记录和热搜
 */

public class SearchHotFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView lv_history;
    private LinearLayout ll_history;
    private LinearLayout ll_hot;
    private MyHorizontalLinearLayout ll_hotSearch;
    private TextView tv_clear;
    private SPUtils sPUtils;
    private String searchHistory;
    /**
     * Newest-first copy of the history that backs the list adapter, so a position from onItemClick
     * indexes into it directly.
     */
    private List<String> list;
    /**
     * Oldest-first history that is edited and written back; index 0 is the entry dropped when the
     * cap is reached.
     */
    private List<String> saveList;

    private SearchFragmentInteraction mSearchFragmentInteraction;        //回调接口
    private MyHttpParams params;
    private List<String> hotList;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_hot, container, false);
        initView();
        return view;
    }

    private void initView() {
        lv_history = (ListView) view.findViewById(R.id.lv_frag_search_history);
        lv_history.setFocusable(false);
        ll_history = (LinearLayout) view.findViewById(R.id.ll_frag_search_history);
        ll_hot = (LinearLayout) view.findViewById(R.id.ll_frag_search_hot);
        tv_clear = (TextView) view.findViewById(R.id.tv_clear_search_history);
        ll_hotSearch = (MyHorizontalLinearLayout) view.findViewById(R.id.ll_frag_hot_search);
        list = new ArrayList<>();
        saveList = new ArrayList<>();
        // Needs the view lookups above, since it sets the adapter and the history visibility
        // immediately.
        setSearchHistory();
    }

    private void initEvent() {
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> map = new HashMap<>();
                // Writing an empty string makes the next setSearchHistory take its empty branch
                // and hide the history section.
                map.put("searchHistory", "");
                sPUtils.writeData("meiyan", map);
                // Both lists are cleared here because setSearchHistory replaces them only when
                // stored history is non-empty.
                saveList.clear();
                list.clear();
                setSearchHistory();
            }
        });

        lv_history.setOnItemClickListener(this);
    }

    private void initDate() {
        // Requests the hot keyword list from the index object's get_hot_serach_list action.
        params = new MyHttpParams(getActivity(), "http://admin.host.example:80/app/client.do", "index", "get_hot_serach_list");
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                // Each entry in the response's RSBK list contributes its ad title as one hot
                // keyword, in server order.
                Home home = new Gson().fromJson(result, Home.class);
                List<Home.RSBK> rsbkList = home.getRsbkList();
                hotList = new ArrayList<>();
                for (int i = 0; i < rsbkList.size(); i++) {
                    hotList.add(rsbkList.get(i).getAdTitle());
                }
                ll_hotSearch.setDate(hotList);
                ll_hotSearch.setOnItemClickListener(new MyHorizontalLinearLayout.onItemClickListener() {
                    @Override
                    public void onItemClick(String keyWord) {
                        mSearchFragmentInteraction.hotClick(keyWord);

                    }
                });
                // The hot section becomes visible only after a successful load; error and
                // cancellation leave it as it was.
                ll_hot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void setSearchFragmentInteraction(SearchFragmentInteraction mSearchFragmentInteraction) {
        this.mSearchFragmentInteraction = mSearchFragmentInteraction;
    }

    private void setSearchHistory() {
        sPUtils = SPUtils.getInstance(getActivity());
        searchHistory = (String) sPUtils.readData("meiyan").get("searchHistory");
        if (!StringUtils.isEmpty(searchHistory)) {
            // The same JSON is parsed twice so saveList keeps stored order while list can be
            // reversed on its own.
            saveList = (List<String>) new Gson().fromJson(searchHistory, new TypeToken<List<String>>() {
            }.getType());
            list = (List<String>) new Gson().fromJson(searchHistory, new TypeToken<List<String>>() {
            }.getType());
            // Stored order is oldest first, so reversing puts the latest search at the top; stored
            // ["a","b","c"] is shown as c, b, a.
            Collections.reverse(list);
            // A fresh adapter is built on every reload instead of updating the old one.
            SearchHistoryAdapter adapter = new SearchHistoryAdapter(getActivity(), list);
            lv_history.setAdapter(adapter);
            ll_history.setVisibility(View.VISIBLE);
        } else {
            // An empty stored value hides the whole history section.
            ll_history.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // list has the same reversed order as the adapter, so this returns the tapped row's
        // keyword.
        mSearchFragmentInteraction.historyClick(list.get(position));

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        initEvent();
        initDate();
    }

    /**
     * 添加一条历史记录
     */
    public void addSearchHistory(String keyWord) {
        // A repeated keyword is removed first so it moves to the newest end instead of appearing
        // twice; adding "a" to ["a","b"] gives ["b","a"].
        if (saveList.contains(keyWord)) {
            saveList.remove(keyWord);
        }
        // History is capped at ten; when full, the oldest entry at index 0 is dropped before
        // appending, so the size never goes above ten.
        if (saveList.size() == 10){
            saveList.remove(0);
        }
        saveList.add(keyWord);
        Gson gson = new Gson();
        String searchHistory = gson.toJson(saveList);
        Map<String, Object> map = new HashMap<>();
        map.put("searchHistory", searchHistory);
        // Relies on sPUtils having been set by setSearchHistory during initView.
        sPUtils.writeData("meiyan", map);
        setSearchHistory();
    }

    /**
     * Implemented by the host to receive the keyword of a tapped history row or hot keyword.
     */
    public interface SearchFragmentInteraction {
        void historyClick(String keyWord);

        void hotClick(String keyWord);
    }
}
