/*
 * Builds the right-side filter panel for the daily-buy list: a keyword box plus a list of filter
 * groups, loaded from the server using the cid stored in the "meiyan" preferences.
 * initViewsAndEvents wires the listeners and makes the first request. Every tap in a group
 * rebuilds searchItems as comma-joined type~id pairs and requests again, so the adapter is
 * replaced with the server's answer for the current selection. OK hands keyWord and searchItems to
 * the registered onFiltrateListener, and Reset clears both and reloads. Each finished request
 * posts a "finish" EventMsg.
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

public class MyDailyRightFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private NoSlideListView lv_screen;
    private TextView tv_reset, tv_ok;
    /**
     * Sent with every request as the client object and action of MyHttpParams; both stay fixed.
     */
    private String client_object = "dailybuy",client_action ="screen_privider_category";
    private boolean isResfresh;

    private MyHttpParams params;
    private SPUtils spUtils;

    private List<Filter.FilterEntity> mList;

    private FilterAdapter mAdapter;

    private EditText et_serach;
    private ImageView iv_clear;

    private String shopId = "";
    /**
     * Filter string sent to the server and to the listener, in the form A~1,B~2; when it is empty
     * the parameter is left out of the request.
     */
    public String searchItems ="";
    /**
     * Kept in step with the search box by afterTextChanged, and read again from the box when OK is
     * tapped.
     */
    public String keyWord = "";


    /**
     * onClick calls this without a null check, so setOnFiltrateListener must be called before OK
     * can be tapped.
     */
    private onFiltrateListener mOnFiltrateListener;

    private String cid = "";

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_right_menu, container, false);

        // The check avoids a second registration if the view is created again before onDestroy
        // unregisters, which EventBus would reject with an exception.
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the clear icon follows the text as it changes; no request is made per
                // keystroke, and the keyword goes out only through OK.
                keyWord = editable.toString();

                if (StringUtils.isEmpty(keyWord)) {
                    iv_clear.setVisibility(View.GONE);
                } else {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setOnFiltrateListener(onFiltrateListener onFiltrateListener) {
        mOnFiltrateListener = onFiltrateListener;
    }

    private void initData() {
        if (!isResfresh) {
        }

        // cid is read fresh on every call, so a change to the stored value takes effect on the
        // next load.
        Map<String, ?> map = spUtils.readData("meiyan");

        cid = (String) map.get("cid");

        params = new MyHttpParams(getActivity(), "http://admin.shop.example:80/app_meiyan/client.do", client_object, client_action);
        params.addBodyParameter("cid", cid);

        // Without a filter the request carries only cid, which is how Reset gets the unfiltered
        // groups back.
        if (!StringUtils.isEmpty(searchItems)) {
            params.addBodyParameter("searchItems", searchItems);
        }

        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LogUtil.e(result);
                Gson gson = new Gson();
                Filter filter = gson.fromJson(result, Filter.class);

                int res_code = filter.getRes_code();

                // Only code 1 builds the list. Code 0 leaves the current list in place, and any
                // other code hands over to NetUtils.reLoading.
                switch (res_code) {
                    case 1:// 加载成功
                        mList = filter.getList();

                        // A new adapter is made on each successful load, so the selection shown is
                        // whatever the server sent back, not what the old adapter held.
                        mAdapter = new FilterAdapter(getActivity(), mList);

                        mAdapter.setmOnDataChangeListener(new FilterAdapter.onDataChangeListener() {
                            @Override
                            public void onDataChanged(int position, int gvposition,boolean isHide) {
                                /* 点击gv对应的数据*/
                                if (isHide) {// 选中某行item
                                   // getSearchItems appends to the searchItems field itself and
                                   // returns it, so this assignment stores the string that was
                                   // just built. The tapped entry is appended with its getId.
                                   searchItems = getSearchItems(mList.get(position).getType(),
                                            mList.get(position).getList().get(gvposition).getId());
                                } else { // 遍历数据
                                    // When a choice is undone, the string is rebuilt from scratch:
                                    // every entry marked "1" in every group of another type is
                                    // appended again. Example: with A~1 selected in group A and
                                    // B~2 in group B, undoing B~2 skips all of group B and yields
                                    // "A~1".
                                    searchItems = "";

                                    for (int i = 0;i < mList.size();i++) {
                                        for (int j =0; j < mList.get(i).getList().size(); j++) {
                                            if (!mList.get(i).getType().equals(mList.get(position).getType())) {//不是当前点击的GridView对应的类型
                                                if (mList.get(i).getList().get(j).getSelected().equals("1")) {
                                                    /*拼接服务器需要的searchItems的字段格式数据*/
                                                    searchItems = getSearchItems(mList.get(i).getType(), mList.get(i).getList().get(j).getId());
                                                }
                                            }
                                        }
                                    }
                                }

                                // Each change reloads the groups at once with the new searchItems
                                // and replaces the adapter.
                                isResfresh = true;
                                initData();
                            }
                        });

                        lv_screen.setAdapter(mAdapter);
                        break;
                    case 0:// 加载失败
                        break;
                    default:
                        NetUtils.reLoading(getActivity(), spUtils);
                        break;

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so subscribers get one "finish" per
                // request.
                EventBus.getDefault().post(new EventMsg("finish"));

            }
        });
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        initEvent();
        initData();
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

        // Only "user_clean" has an effect; the other recognised messages are accepted and ignored.
        if ("updateFilter".equals(msg)) {

        } else if ("reload_suc".equals(msg)) {

        } else if ("reload_fail".equals(eventMsg.getMsg())) {

        } else if ("user_clean".equals(eventMsg.getMsg())) {
            AppManager.getAppManager().userClean(getActivity());
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_edit_clear:
                et_serach.getText().clear();
                break;
            case R.id.tv_frag_right_ok: //开始搜索
                keyWord = et_serach.getText().toString();
                mOnFiltrateListener.onFiltrateChangde(keyWord, searchItems);
                break;

            case R.id.tv_frag_right_reset:
                // Clearing the text also hides the clear icon through afterTextChanged.
                // searchItems is emptied before initData so the request goes out without the
                // filter.
                et_serach.getText().clear();
                searchItems = "";
                initData();
                break;
            default:
                break;
        }
    }
    /**
     * 拼接筛选条件，格式为 type~id，多个用逗号分隔
     * @param type
     * @param id
     * @return
     */
    private String getSearchItems(String type, String id) {
        // Example: from empty, ("A","1") gives "A~1", and a following ("B","2") gives "A~1,B~2".
        // Pairs are never removed or deduplicated here, so callers empty searchItems before
        // rebuilding it.
        if (StringUtils.isEmpty(searchItems)) {
            searchItems = type + "~" + id;
        } else {
            searchItems = searchItems+ "," + type + "~" + id;
        }
        return searchItems;
    }

    /**
     * 右滑筛选的点击OK  筛选的回调关键字 和接口数据
     */
    public interface onFiltrateListener {
        void onFiltrateChangde( String keyWord,String searchItems);
    }

}
