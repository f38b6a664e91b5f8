/*
 * Lets the user pick one cash-back contact from the company's user list and returns it to the
 * caller. onCreate adds a 确定 button that stays disabled until a list arrives. getBackList reads
 * cid, token and company_id from the meiyan preferences and requests the list. Tapping a row
 * stores selectPositon and marks only that row in the adapter's selection map. Pressing 确定 puts
 * the matching entry in the result Intent under back, with RESULT_OK, and closes the screen.
 * Session failures go through NetUtils.reLoading, and the EventBus subscriber repeats the request
 * on reload_suc.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.BackContactAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.BackContact;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**返现联系人
 */
public class BackContactActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Holds the list from the last successful response; the confirm handler reads the chosen row
     * from it with selectPositon.
     */
    private List<BackContact.UserListEntity> mList;
    private BackContactAdapter mAdapter;
    private MyHttpParams params;
    private LoadDialog dialog;
    private SPUtils spUtils;
    private String client_object = "userInfo";
    private String client_action = "get_userList";
    /**
     * Read again from preferences on every getBackList call, so a retry after reload_suc sends
     * whatever is stored at that moment.
     */
    private String cid,token,companyId;
    /**
     * Never changed in this class, so only the first page is requested.
     */
    private int page_num = 1;
    private String shopId;
    private TextView tv_right;

    /**
     * -1 means no row is chosen yet; the confirm handler will not finish until a tap sets it.
     */
    private int selectPositon = -1;
    /**
     * Page name given to the analytics agent on resume and pause, so this screen is tracked as one
     * page.
     */
    String pageName = "BackContactActivity_返现联系人";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_contact);
        setTitle("选择返现联系人");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The confirm button is built in code and placed in the title bar through setRight. It
        // starts disabled so it cannot act before the list arrives.
        tv_right = new TextView(this);
        tv_right.setText("确定");
        tv_right.setTextColor(getResources().getColor(R.color.whiteColor));
        setRight(tv_right);
        tv_right.setEnabled(false);

        spUtils = SPUtils.getInstance(this);

        if(getIntent() != null){
            shopId = getIntent().getStringExtra("shopId");
        }

        mListView = (ListView) findViewById(R.id.lv_act_back_contact);

        getBackList();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position maps straight into mList, because this ListView has no header
                // views.
                selectPositon = position;
                // Every row's flag is cleared first, so only one row is marked: tapping row 3
                // after row 1 leaves only row 3 true.
                for (int i = 0; i < mListView.getCount(); i++) {
                    mAdapter.getIsSelected().put(i, false);
                }
                mAdapter.getIsSelected().put(position, true);
                mAdapter.notifyDataSetChanged();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the list is missing or empty; with a list but no selection it
                // asks the user to choose.
                if(mList != null && mList.size() > 0){
                    if(selectPositon >= 0){
                        BackContact.UserListEntity userListEntity = mList.get(selectPositon);
                        Intent it = new Intent();
                        // The caller reads the chosen entry from the back extra after RESULT_OK.
                        it.putExtra("back",userListEntity);
                        setResult(RESULT_OK,it);
                        AppManager.getAppManager().finishActivity(BackContactActivity.this);
                    }else{
                        Toast.makeText(BackContactActivity.this,"请选择返现联系人", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * A dialog that is already up is reused, which happens when reload_suc calls this method again
     * while the first dialog is still showing.
     */
    private void getBackList() {
        /** 如果进度对话框显示不显示进度对话框 */
        if(dialog == null || !dialog.isShowing()){
            dialog = new LoadDialog(this, false, "正在加载...");
            dialog.show();
        }

        // Each value is cast to String, so the stored entries must be strings.
        Map<String,?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        companyId = (String) readData.get("company_id");

        params = new MyHttpParams(this, "http://admin.app.example:80/app_client/client.do", client_object, client_action);
        params.addBodyParameter("companyId",companyId);
        params.addBodyParameter("page_num",page_num+"");
        params.addBodyParameter("cid",cid);
        params.addBodyParameter("token",token);

        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);

                BackContact backContact = new Gson().fromJson(result, BackContact.class);
                int res_code = backContact.getRes_code();
                String res_msg = backContact.getRes_msg();
                if (res_code == 1) {
                    List<BackContact.UserListEntity> userList = backContact.getUserList();
                    //将联系人列表赋值给mList
                    mList = userList;
                    // An empty or absent list shows the empty view and leaves mAdapter unset; the
                    // confirm handler then returns early because mList is empty.
                    if(mList == null || mList.size() == 0){
                        WindowUtils.setEmptyView(BackContactActivity.this,mListView,"");
                    }else{
                        mAdapter = new BackContactAdapter(BackContactActivity.this, mList);
                        mListView.setAdapter(mAdapter);
                    }
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // Enabled only on this path, so the confirm button does nothing after a failed
                    // load.
                    tv_right.setEnabled(true);
                    setIsLoadSuc(true);
                }else if(res_code == 0){
                    // The message 请先登录 is treated as an expired session: it goes to
                    // NetUtils.reLoading with the dialog still showing. Any other message is shown
                    // and the dialog is closed.
                    if("请先登录".equals(res_msg)){
                        NetUtils.reLoading(BackContactActivity.this,spUtils);
                    }else{
                        WindowUtils.showMsg(BackContactActivity.this,res_msg);
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                    setIsLoadSuc(true);
                }else{
                    // Other codes take the same reloading path, and the subscriber below carries
                    // on from there.
                    NetUtils.reLoading(BackContactActivity.this,spUtils);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                setIsLoadSuc(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                setIsLoadSuc(true);
            }

            @Override
            public void onFinished() {
            }
        });

    }


    /*
 * 加载数据改变界面
 */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message with what 1 repeats getBackList.
            if (msg != null && 1 == msg.what) {
                getBackList();
            }
        };
    };
    /*
       * 网络加载
       */
    @Subscribe
    public void undateList(EventMsg msg) {
        // reload_suc repeats the request with the preferences as stored now. reload_fail shows a
        // toast and closes the dialog. user_clean closes it and hands the activity to
        // AppManager.userClean.
        if ("reload_suc".equals(msg.getMsg())) {
            getBackList();
        } else if ("reload_fail".equals(msg.getMsg())) {
            Toast.makeText(this, "获取列表失败", Toast.LENGTH_SHORT).show();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(this);
        }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the guarded register in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
