/*
 * Shows the stall categories fetched from the server and returns the tapped one's name and id to
 * the caller. onCreate reads the optional "stallsId" and "from" extras before initData runs,
 * because both decide the request parameters. The response is parsed with Gson and kept in
 * userCategoryList, which onItemClick later indexes by row position.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.SelectStallsAdapter;
import com.fenvatra.meiyan.model.Stalls;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.SPUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class SelectStallsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private String client_object = "user";
    private String client_action = "get_user_category";
    private SPUtils spUtils;
    private MyHttpParams params;
    private String from;
    private String cid;
    private ListView lv_stalls;
    private String stallsId;
    private SelectStallsAdapter mAdapter;
    private List<Stalls.StallsEntity> userCategoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_stalls);
        setTitle("选择档口");
        spUtils = SPUtils.getInstance(this);
        Intent intent = getIntent();
        if(intent.hasExtra("stallsId")){
            stallsId = intent.getStringExtra("stallsId");
        }
        if(intent.hasExtra("from")){
            from = intent.getStringExtra("from");
        }
        initView();
        initData();
    }

    private void initView() {
        lv_stalls = (ListView) findViewById(R.id.lv_act_select_stalls);
        lv_stalls.setOnItemClickListener(this);
    }

    private void initData() {
        Map<String, ?> readData = spUtils.readData("meiyan");
        params = new MyHttpParams(this, "http://admin.example:80/app_demo/client.do" , client_object, client_action);
        // When launched from registration, the request sends regist=1 and no cid. Every other
        // caller sends the cid stored in the "meiyan" preferences.
        if(null != from && from.equals("register")){  // 如果是从注册页面跳转过来的
            params.addBodyParameter("regist", "1");
        }else{
            cid = (String) readData.get("cid");
            params.addBodyParameter("cid",cid);
        }

        // stallsId is added only when it is non-empty, so a caller without that extra sends the
        // request without the parameter.
        if(!StringUtils.isEmpty(stallsId)){
            params.addBodyParameter("stallsId",stallsId);
        }

        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Gson gson = new Gson();
                Stalls stalls = gson.fromJson(result,Stalls.class);
                userCategoryList = stalls.getUserCategoryList();
                // Each success replaces both the list and the adapter. Errors and cancellations
                // leave the screen unchanged and show no message.
                mAdapter = new SelectStallsAdapter(SelectStallsActivity.this,userCategoryList);
                lv_stalls.setAdapter(mAdapter);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain ListView has no header row, so position indexes userCategoryList directly. The
        // name goes back as "stalls" and the id as "stallsId".
        Intent intent = new Intent();
        intent.putExtra("stalls", userCategoryList.get(position).getName());
        intent.putExtra("stallsId",userCategoryList.get(position).getStallsId());
        setResult(RESULT_OK, intent);
        this.finish();

    }
}
