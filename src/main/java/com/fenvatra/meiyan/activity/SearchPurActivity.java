/*
 * Runs the purchase search screen: a search box, a suggestion list under it, and a content area
 * that swaps between a hot/history fragment and a purchase result list. Each edit of the box
 * requests suggestions from the server and fills the list. Typing, tapping a suggestion, a hot or
 * history keyword, the search button or the keyboard action all end in search, which hides the
 * keyboard, shows the result fragment, starts the query and records history. The show flag links a
 * search to the next suggestion response so that the popup stays hidden after a search.
 */
package com.fenvatra.meiyan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.SearchKeyWordAdapter;
import com.fenvatra.meiyan.fragment.BaseFragment;
import com.fenvatra.meiyan.fragment.PurListFragment;
import com.fenvatra.meiyan.fragment.SearchHotFragment;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 采购搜索页
 */

public class SearchPurActivity extends BaseActivity implements View.OnClickListener, SearchHotFragment.SearchFragmentInteraction, AdapterView.OnItemClickListener{

    private SearchHotFragment mSearchHotFragment;
    private PurListFragment mPurListFragment;
    private FragmentManager mFragmentManger;
    private ImageView iv_del;
    private ImageView iv_back;
    private EditText et_search;
    private TextView tv_search;
    private RelativeLayout rl_header;
    /**
     * Fragment shown in the content area at present; setCurrentFragment reads it as the one to
     * hide and updates it on every switch.
     */
    private BaseFragment oldFragment;
    /**
     * Caller-supplied keyword from the "key" extra, or the default prompt. When the box is empty,
     * a value other than the default prompt is searched directly.
     */
    private String hint;
    private ListView lv_keyWord;
    private MyHttpParams params;
    private SearchKeyWordAdapter adapter;
    private LinearLayout ll_keyWord;
    /**
     * Suggestion names from the last successful response. onItemClick indexes it by list position,
     * so it must stay in the same order the adapter shows.
     */
    private List<String> autoCompleteData = new ArrayList<>();
    /**
     * When false, the next non-empty suggestion response fills the list but keeps the popup
     * hidden, then resets to true. search sets it from its argument, which every caller passes as
     * false.
     */
    private boolean show = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadVisibility(View.GONE);
        setContentView(R.layout.activity_new_search);
        Intent intent = getIntent();
        // The default prompt assigned below doubles as a sentinel: the submit handlers compare
        // hint against it with equals to decide between a warning and a search.
        if(intent.hasExtra("key")){
            hint = intent.getStringExtra("key");
        }else{
            hint = "请输入关键字";
        }
        initView();
        initEvent();
    }


    private void initView() {
        mFragmentManger = getSupportFragmentManager();
        mSearchHotFragment = new SearchHotFragment();
        oldFragment = mSearchHotFragment;
        mPurListFragment = new PurListFragment();

        iv_del = (ImageView) findViewById(R.id.iv_act_del);
        iv_back = (ImageView) findViewById(R.id.iv_header_back);
        et_search = (EditText) findViewById(R.id.et_act_search);
        if(hint != null){
            et_search.setHint(hint);
        }
        tv_search = (TextView) findViewById(R.id.tv_header_search);
        rl_header = (RelativeLayout) findViewById(R.id.layout_header);
        lv_keyWord = (ListView) findViewById(R.id.lv_act_search_key_word);
        lv_keyWord.setFocusable(false);
        ll_keyWord = (LinearLayout) findViewById(R.id.ll_act_search_key_word);

        // Both fragments go into the same container once, and later switches only show or hide
        // them, so the result list keeps its state across switches. The hot fragment is added last
        // so it starts on top.
        mFragmentManger.beginTransaction().add(R.id.fl_content_layout, mPurListFragment, "pruList").commitAllowingStateLoss();
        mFragmentManger.beginTransaction().add(R.id.fl_content_layout, mSearchHotFragment, "searchHot").commitAllowingStateLoss();
        setCurrentFragment(mSearchHotFragment, null);
    }

    private void initEvent(){
        iv_back.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        mSearchHotFragment.setSearchFragmentInteraction(this);
        et_search.setOnClickListener(this);
        lv_keyWord.setOnItemClickListener(this);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty box fetches suggestions for its whole text. An empty box, including
                // one emptied by the delete icon, returns to the hot fragment and hides the delete
                // icon and the suggestions.
                if(editable.length() > 0){
                    iv_del.setVisibility(View.VISIBLE);
                    getAutoComplterResult(editable.toString());
                }else{
                    // Passing oldFragment lets setCurrentFragment do nothing when the hot fragment
                    // is already current.
                    setCurrentFragment(mSearchHotFragment, oldFragment);
                    iv_del.setVisibility(View.GONE);
                    ll_keyWord.setVisibility(View.GONE);
                }
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME "send" action or hardware enter key (only on key down)
                if((actionId == EditorInfo.IME_ACTION_SEND || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)){
                    // With an empty box the hint is searched, unless it is still the default
                    // prompt; then only a message is shown. Returning true consumes the action so
                    // the editor does not also process it.
                    if(StringUtils.isEmpty(et_search.getText().toString())){
                        if(hint.equals("请输入关键字")){
                            WindowUtils.showMsg(SearchPurActivity.this, "请输入关键字");
                        }else{
                            search(hint, false);
                        }
                    }else{
                        search(et_search.getText().toString(), false);
                    }
                    return true;
                }

                return false;
            }
        });
    }


    /**
     * 获取联想结果
     * @param text
     */
    private void getAutoComplterResult(String text) {
        LogUtil.e(text + "=======================text");
        // Stale suggestions are cleared and the adapter told at once, so the list never shows
        // results for an earlier text while the new request is in flight.
        if(autoCompleteData != null && autoCompleteData.size() > 0){
            autoCompleteData.clear();
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }

        params = new MyHttpParams(this,
                "http://admin.example:80/app/client.do", "index", "search_goods_list");
        params.addBodyParameter("name", text);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.optInt("res_code");
                    // Only res_code 1 fills the list. Any other code, or an empty goodsList, hides
                    // the popup, and failed or cancelled requests change nothing.
                    if(1 == res_code){
                        JSONArray jsonArray = jsonObject.optJSONArray("goodsList");
                        autoCompleteData.clear();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i=0; i<jsonArray.length(); i++){
                                autoCompleteData.add(jsonArray.optJSONObject(i).optString("name"));
                            }
                            setKeyWord(autoCompleteData);
                            // After a search, show is false, so this response fills the adapter
                            // without reopening the popup; the reset to true lets later typing
                            // show suggestions again.
                            if(show){
                                ll_keyWord.setVisibility(View.VISIBLE);
                            }
                            show = true;
                        }else{
                            ll_keyWord.setVisibility(View.GONE);
                        }
                    }else{
                        ll_keyWord.setVisibility(View.GONE);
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
     * 切换fragment
     * @param currFragment
     * @param oldFragment
     */
    private void setCurrentFragment(BaseFragment currFragment, BaseFragment oldFragment) {
        // Each show and hide runs in its own state-loss-tolerant commit. When both arguments are
        // the same fragment, no transaction runs, but the field is still set.
        if (currFragment != oldFragment) {
            mFragmentManger.beginTransaction().show(currFragment).commitAllowingStateLoss();
            if (oldFragment != null) {
                mFragmentManger.beginTransaction().hide(oldFragment).commitAllowingStateLoss();
            }
        }
        // Always records the fragment just shown, so the next call hides it.
        this.oldFragment = currFragment;
    }

    /**
     * 设置关键词adapter
     * @param dates
     */
    private void setKeyWord(List<String> dates) {
        // The adapter is created on the first non-empty response. Later responses hand it the list
        // again and scroll to the first row, so a shorter new list is not seen from an old scroll
        // offset.
        if(adapter == null){
            adapter = new SearchKeyWordAdapter(mContext, dates);
            lv_keyWord.setAdapter(adapter);
        }else{
            adapter.setmDatas(dates);
            lv_keyWord.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_header_search:
                // Same rule as the keyboard action: an empty box searches the hint, unless the
                // hint is the default prompt.
                if(StringUtils.isEmpty(et_search.getText().toString())){
                    if(hint.equals("请输入关键字")){
                        WindowUtils.showMsg(this, "请输入关键字");
                    }else{
                        search(hint, false);
                    }
                }else{
                    search(et_search.getText().toString(), false);
                }
                break;
            case R.id.et_act_search:
                // Tapping the box reopens a suggestion popup hidden by a search, but only while
                // there is text.
                if(et_search.getText().toString().length() > 0){
                    ll_keyWord.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_act_del:
                // Clearing the text fires afterTextChanged with length 0, which does the hiding
                // and the switch back to the hot fragment.
                et_search.getText().clear();
                break;
            case R.id.iv_header_back:
                finish();
                break;
        }
    }

    @Override
    public void hotClick(String keyWord) {
        setEtSearch(keyWord);
        search(keyWord, false);
    }

    @Override
    public void historyClick(String keyWord) {
        setEtSearch(keyWord);
        search(keyWord, false);
    }

    /**
     * 搜索
     * @param keyWord
     * @param showKeyWord
     */
    private void search(String keyWord, boolean showKeyWord){
        // Hides the keyboard first, then switches to the result list, closes the suggestions,
        // starts the query, and adds the keyword to the hot fragment's history.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        setCurrentFragment(mPurListFragment, oldFragment);
        ll_keyWord.setVisibility(View.GONE);
        mPurListFragment.searchPur(keyWord);
        mSearchHotFragment.addSearchHistory(keyWord);
        // Stored for the next suggestion response, not the current one: false keeps the popup
        // closed for the request that setEtSearch triggers.
        show = showKeyWord;
    }

    /**
     * 设置搜索框内容
     * @param keyWord
     */
    private void setEtSearch(String keyWord){
        et_search.setText(keyWord);
        // Puts the cursor after the last character, so typing continues at the end of the keyword.
        et_search.setSelection(keyWord.length());
    }

    /**
     * 联想的listView的点击事件
     * @param adapterView
     * @param view
     * @param i
     * @param l
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // search runs before setEtSearch, so show is already false when the text change starts a
        // new suggestion request. Both calls read position i before the watcher clears
        // autoCompleteData.
        search(autoCompleteData.get(i), false);
        setEtSearch(autoCompleteData.get(i));
    }

}
