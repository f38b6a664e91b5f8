/*
 * Lets the user search companies by name and returns the chosen company to the caller. Each edit
 * of the search box trims the text and refetches the list from the server, sending it as tempName.
 * Each response replaces mList and the adapter. Tapping a row copies that company's name, id,
 * province, city and address into the result intent and finishes. The back arrow finishes without
 * a result, and the delete icon clears the box, which itself starts a fetch with an empty name.
 */
package com.fenvatra.meiyan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.CompanyAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Company;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 选择公司
 */
public class SelectCompanyActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    private ImageView iv_back, iv_delete;
    private TextView tv_search;
    private EditText et_name;
    private ListView mListView;
    private MyHttpParams params;
    private List<Company.CompanyListEntity> mList;
    private CompanyAdapter mAdapter;
    /**
     * These hold the tapped company's values only long enough to put them into the result intent.
     */
    private String companyName, companyId = "", companyProvinceName, companyCityName,companyAdd="";
    private LoadDialog dialog;
    String pageName="SelectCompanyActivity_选择公司Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_company);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Hides the base header. The back arrow and the search text are found in this activity's
        // own layout.
        setHeadVisibility(View.GONE);
        initView();
        initEvent();
        setIsLoadSuc(true);
        // The empty-name query lists companies before the user has typed anything.
        getCompanyList("");
    }

    /**
     * 初始化界面
     */
    private void initView() {
        iv_delete = (ImageView) findViewById(R.id.iv_act_company_del);
        iv_back = (ImageView) findViewById(R.id.iv_header_back);
        et_name = (EditText) findViewById(R.id.et_act_company_search);
        mListView = (ListView) findViewById(R.id.lv_act_company_sel);
        tv_search = (TextView) findViewById(R.id.tv_header_company_search);
    }

    /**
     * 初始化监听器
     */
    private void initEvent() {
        iv_back.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        et_name.addTextChangedListener(this);
        iv_delete.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        companyName = s.toString().trim();
        // The delete icon is visible only while the trimmed text is non-empty. Text of only spaces
        // counts as empty.
        if (companyName.length() > 0) {
            iv_delete.setVisibility(View.VISIBLE);
        } else {
            iv_delete.setVisibility(View.GONE);
        }
        // There is no delay between edits, so each keystroke sends its own request. Whichever
        // response arrives last sets the list.
        getCompanyList(companyName);
    }

    private void getCompanyList(String name) {
        // The dialog is created and shown only for the first request. Later searches run without a
        // loading dialog.
        if (dialog == null) {
            dialog = new LoadDialog(this, false, "正在加载...");
            dialog.show();
        }
        params = new MyHttpParams(this, "http://admin.example:80/app/client.do", "user", "get_company_list");
        params.addBodyParameter("tempName", name);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Gson gson = new Gson();
                Company company = gson.fromJson(result, Company.class);
                // Replaces mList with the response's list. onItemClick reads rows from this list
                // by position.
                mList = company.getCompanyList();
                mAdapter = new CompanyAdapter(SelectCompanyActivity.this, mList);
                // A fresh adapter is set on every response instead of updating the existing one.
                mListView.setAdapter(mAdapter);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On error the previous list and adapter stay in place, and only a toast is shown.
                Toast.makeText(SelectCompanyActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                // The back arrow finishes this activity by class through AppManager and sets no
                // result.
                AppManager.getAppManager().finishActivity(SelectCompanyActivity.class);
                break;
            case R.id.iv_act_company_del:
                // Clearing the text fires afterTextChanged. That hides the icon and reloads the
                // list with an empty name.
                et_name.getText().clear();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All five values come from the same row of mList, the list of the last response.
        companyName = mList.get(position).getName();
        companyId = mList.get(position).getId();
        companyProvinceName = mList.get(position).getProvince();
        companyCityName = mList.get(position).getCity();
        companyAdd=mList.get(position).getAddress();
        Intent intent = new Intent();
        intent.putExtra("companyName", companyName);
        intent.putExtra("companyId", companyId);
        intent.putExtra("companyProvinceName", companyProvinceName);
        intent.putExtra("companyCityName", companyCityName);
        intent.putExtra("companyAdd",companyAdd);
        // The caller reads the keys companyName, companyId, companyProvinceName, companyCityName
        // and companyAdd.
        setResult(Activity.RESULT_OK, intent);
        AppManager.getAppManager().finishActivity();
    }

    /**
     * 界面操作事件
     * @param msg
     */
    @Subscribe
    public void reLoadMsg(EventMsg msg) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause to time this page.
        MobclickAgent.onPageStart(pageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

}
