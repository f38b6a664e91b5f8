/*
 * Searches stock by goods name through a SimpleSearchView that reports text changes, submits and
 * clears to this activity. Text changes request name suggestions for the view's dropdown, and a
 * submit requests the stock list shown in a ListView, with an empty view when nothing is found.
 * Login values come from the "meiyan" preference store, and the token is read again on every
 * request. EventBus messages rerun the last search or clear the user, and a row tap opens the
 * detail screen.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.StorageAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Storage;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.view.SimpleSearchView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * Description : 搜索仓库
 */
public class SearchStoActivity extends BaseActivity implements SimpleSearchView.SearchViewListener, AdapterView.OnItemClickListener{

    private SimpleSearchView searchView;
    private String goodsName;
    private ArrayAdapter<String> autoCompleteAdapter;
    private ListView listView;
    private LinearLayout ll_empty;
    private SPUtils spUtils;
    private String cid;
    private String token;
    private String companyId;
    private String shopId;
    private List<Storage.GoodsListEntity> mList;
    private StorageAdapter mAdapter;
    private TextView tv_cancel;
    private MyHttpParams params;
    /**
     * Server object and action sent with every stock request. client_action is the company-wide
     * list; suggestions switch to a shop action when orderShopSelf is "1".
     */
    private String client_object = "stock";
    private String client_action = "get_stock_list_company";
    private List<String> autoCompleteData = new ArrayList<>();
    /**
     * Flag read from preferences; suggestion requests check it with equals, so it must be non-null
     * before the first text change.
     */
    private String orderShopSelf;
    private String role;     //用户角色相关

    /**
     * Runs on the thread that built the activity. A message whose what is 1 reruns the stock
     * search with the last submitted goodsName.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg != null){
                if(1 == msg.what){
                    getSearchResult(goodsName);
                }
            }
        }
    };

    /**
     * Page name paired across onResume and onPause for page-start and page-end analytics.
     */
    String pageName = "SearchStoActivity_搜索仓储";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_sto);
        // The check prevents a double registration, which EventBus would reject with an exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        setTitle("搜索");
        spUtils = SPUtils.getInstance(this);
        getSpData();
        initView();
        setIsLoadSuc(true);
        initEvent();
    }

    private void getSpData() {
        // Each value is cast to String, so a key stored with another type would throw a
        // ClassCastException here.
        Map<String, ?> stringMap = spUtils.readData("meiyan");
        cid = (String) stringMap.get("cid");
        companyId = (String) stringMap.get("company_id");
        role = (String) stringMap.get("role");
        shopId = (String) stringMap.get("shop_id");
        orderShopSelf = (String) stringMap.get("orderShopSelf");
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void initEvent(){
        listView.setOnItemClickListener(this);
        searchView.setSearchViewListener(this);
    }

    private void initView() {
        searchView = (SimpleSearchView) findViewById(R.id.sv_act_search_sto);
        ll_empty = (LinearLayout) findViewById(R.id.ll_act_search_sto_empty);
        listView = (ListView) findViewById(R.id.lv_act_search_sto);
    }

    /**
     * 获取联想结果
     * @param text
     */
    private void getAutoComplterResult(String text) {
        // Old suggestions are dropped before the request, and the token is read fresh, so a token
        // renewed since onCreate is used.
        if(autoCompleteData != null && autoCompleteData.size() > 0){
            autoCompleteData.clear();
        }
        token = (String) spUtils.readData("meiyan").get("token");
        // A shop-ordering user gets suggestions from the shop goods action; everyone else gets
        // them from client_action.
        if(orderShopSelf.equals("1")) {
            params = new MyHttpParams(this,
                    "http://admin.example:80/app/client.do", client_object, "get_stock_list_goods_shop");
        }else{
            params = new MyHttpParams(this,
                    "http://admin.example:80/app/client.do", client_object, client_action);
        }       params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("companyId", companyId);
        params.addBodyParameter("shopId", shopId);
        params.addBodyParameter("roleCode", role);
        params.addBodyParameter("goodsName", text);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.optInt("res_code");
                    if(1 == res_code){
                        JSONArray jsonArray = jsonObject.optJSONArray("goodsList");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i=0; i<jsonArray.length(); i++){
                                autoCompleteData.add(jsonArray.optJSONObject(i).optString("goodsName"));
                            }
                            // A new ArrayAdapter is built on each success and wraps the shared
                            // list. An empty goodsList still gets an empty adapter, so the
                            // dropdown is cleared rather than left stale.
                            autoCompleteAdapter = new ArrayAdapter<>(mContext,android.R.layout.simple_list_item_1,autoCompleteData);
                        }else{
                            autoCompleteAdapter = new ArrayAdapter<>(mContext,android.R.layout.simple_list_item_1,new ArrayList<String>());
                        }
                        searchView.setAutoCompleteData(autoCompleteAdapter);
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
     * 获取搜索结果
     * @param goodsName
     */
    private void getSearchResult(String goodsName) {
        // Login values are reread from preferences on each search, so a rerun after "reload_suc"
        // sends the renewed token.
        Map<String, ?> stringMap = spUtils.readData("meiyan");
        cid = (String) stringMap.get("cid");
        token = (String) stringMap.get("token");
        companyId = (String) stringMap.get("company_id");
        shopId = (String) stringMap.get("shop_id");

        params = new MyHttpParams(this,
                "http://admin.example:80/app/client.do", client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("companyId", companyId);
        params.addBodyParameter("shopId", shopId);
        params.addBodyParameter("goodsName", goodsName);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Gson gson = new Gson();
                Storage storage = gson.fromJson(result, Storage.class);
                int res_code = storage.getRes_code();
                String res_msg = storage.getRes_msg();
                // res_code 1 shows the list or the empty view. 0 shows the server's res_msg. Any
                // other code goes to NetUtils.reLoading, whose "reload_suc" message brings control
                // back through getLoadState.
                if(res_code == 1){
                    List<Storage.GoodsListEntity> goodsList = storage.getGoodsList();
                    if(goodsList != null && goodsList.size() != 0){
                        ll_empty.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // mList is kept as the adapter's own data, so onItemClick positions and
                        // onEmpty's clear act on what is displayed.
                        mList = goodsList;
                        mAdapter = new StorageAdapter(SearchStoActivity.this, mList);
                        listView.setAdapter(mAdapter);
                    }else{
                        ll_empty.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }else if(res_code == 0){
                    WindowUtils.showMsg(SearchStoActivity.this, res_msg);
                }else{
                    NetUtils.reLoading(SearchStoActivity.this, spUtils);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mList is only set together with an adapter, so a row tap always has a matching entry at
        // that position.
        Storage.GoodsListEntity goodsListEntity = mList.get(position);
        Intent intent = new Intent(this, StorageDetailActivity.class);
        intent.putExtra("goods", goodsListEntity);
        startActivity(intent);
    }

    /**
     * 接收eventBus回调
     * @param msg
     */
    @Subscribe
    public void getLoadState(EventMsg msg){
        String message = msg.getMsg();
        // "exit" and "reload_suc" both repeat the search for the last submitted goodsName;
        // "user_clean" passes this activity to AppManager.userClean.
        if("exit".equals(message) || "reload_suc".equals(message)){
            getSearchResult(goodsName);
        }else if("user_clean".equals(msg.getMsg())){
            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so a destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefreshAutoComplete(String text) {
        getAutoComplterResult(text);
    }

    @Override
    public void onSearch(String text) {
        // The text is stored even when empty, so a later reload repeats what was last submitted,
        // but an empty text sends no request.
        goodsName = text;
        if(!TextUtils.isEmpty(goodsName)) {
            getSearchResult(goodsName);
        }
    }

    @Override
    public void onEmpty() {
        // Clearing mList empties the adapter's data, since the adapter wraps mList, and notify
        // redraws it. mAdapter is non-null whenever mList has items, because both are set
        // together.
        if(mList != null && mList.size() > 0){
            mList.clear();
            mAdapter.notifyDataSetChanged();
        }
        listView.setVisibility(View.GONE);
    }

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
