/*
 * Lists the shop's pickup contacts and returns the tapped one to the caller as the "backContact"
 * extra. The list comes from a GET request that uses the cid and token saved under "meiyan" and
 * the shopId passed in. The request runs again when the manage screen returns OK, and when an
 * EventMsg reports an added contact or a successful new login. The "管理" title button opens the
 * manage screen, and the add button opens the add screen. finish() sends an empty backContact when
 * there is no list or it is empty.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.PickPersonAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.PickPerson;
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

/**
 * 门店-收提货人信息
 */

public class PickPersonActivity extends BaseActivity {
    private LoadDialog dialog;
    private String client_object = "stock";
    private String client_action = "get_shop_taker_list";
    private Button btn_add;
    private SPUtils spUtils;
    private MyHttpParams params;
    private ListView mListView;
    private List<PickPerson.TakeGoodsInfoEntity> mList;
    private PickPersonAdapter mAdapter;
    private TextView tv_right;
    /**
     * Set to the tapped row position, which indexes mList.
     */
    private int selectPositon = -1;


    /**
     * Once an event sets this, later loads skip the loading dialog; none of the code shown ever
     * sets it back to false.
     */
    private boolean isRefresh;
    private String shopId;
    private String cid;
    private String token;

    /**
     * Request code for the manage screen; onActivityResult reloads only when it is matched.
     */
    private int PICK_MANAGE = 0x1;

    String pageName = "PickPersonActivity_收提货人信息";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_person);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        if (intent != null) {
            shopId = intent.getStringExtra("shopId");
        }
        spUtils = SPUtils.getInstance(this);
        btn_add = (Button) findViewById(R.id.btn_act_pick_person_add);
        // Stays disabled until the first response has been parsed; onSuccess enables it whatever
        // res_code is.
        btn_add.setEnabled(false);
        mListView = (ListView) findViewById(R.id.lv_act_pick_person);
        getPickPersonList();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPositon = position;
                if (selectPositon >= 0) {
                    // mList is the same list the adapter was built from in setData, so row
                    // positions line up with its entries.
                    PickPerson.TakeGoodsInfoEntity backContact = mList.get(selectPositon);
                    Intent intent = new Intent();
                    // The entity is put in the Intent through the Serializable or Parcelable
                    // putExtra overload.
                    intent.putExtra("backContact", backContact);
                    PickPersonActivity.this.setResult(RESULT_OK, intent);
                    AppManager.getAppManager().finishActivity(PickPersonActivity.this);
                } else {
                    Toast.makeText(PickPersonActivity.this, "请选择收提货人", Toast.LENGTH_SHORT).show();
                }
            }
        });
        setTitle("收提货人信息");
        tv_right = new TextView(this);
        tv_right.setText("管理");
        tv_right.setTextColor(getResources().getColor(R.color.whiteColor));
        setRight(tv_right);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PickPersonActivity.this, PickPersonManageActivity.class);
                intent.putExtra("shopId", shopId);
                intent.putExtra("isManage", true);
                startActivityForResult(intent, PICK_MANAGE);
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PickPersonActivity.this, AddPickPersonActivity.class);
                intent.putExtra("shopId", shopId);
                intent.putExtra("from", "add");
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on first load, on a manage OK result and on list-changing events. res_code 1 fills the
     * list, and 0 shows the server message. Any other code goes to NetUtils.reLoading, whose later
     * "reload_suc" event brings the request back here through updateList.
     */
    private void getPickPersonList() {
        if (!isRefresh) {
            dialog = new LoadDialog(this, false, "正在加载...");
            dialog.show();
        }
        // Expects the saved map to hold cid and token as strings; the casts fail for any other
        // type.
        Map<String, ?> user = spUtils.readData("meiyan");
        cid = (String) user.get("cid");
        token = (String) user.get("token");
        params = new MyHttpParams(PickPersonActivity.this, "http://admin.shop.example:80/app_client/client.do", client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("shopId", shopId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                PickPerson pickPerson = new Gson().fromJson(result, PickPerson.class);
                btn_add.setEnabled(true);
                int res_code = pickPerson.getRes_code();
                if (1 == res_code) {
                    List<PickPerson.TakeGoodsInfoEntity> takeGoodsInfo = pickPerson.getTakeGoodsInfo();
                    setData(takeGoodsInfo);
                    BaseActivity.setIsLoadSuc(true);
                } else if (res_code == 0) {
                    Toast.makeText(PickPersonActivity.this, pickPerson.getRes_msg(), Toast.LENGTH_SHORT).show();
                } else {
                    NetUtils.reLoading(PickPersonActivity.this, spUtils);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed or cancelled request only sets the load flag; nothing is shown to the
                // user and the add button stays disabled.
                BaseActivity.setIsLoadSuc(true);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                BaseActivity.setIsLoadSuc(true);
            }
            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog opened above is always
                // dismissed; refresh loads may leave it null.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void setData(List<PickPerson.TakeGoodsInfoEntity> takeGoodsInfo) {
        // An empty or missing list clears the adapter and shows the empty view; WindowUtils is
        // called only the first time, before an empty view exists.
        if (takeGoodsInfo == null || takeGoodsInfo.size() == 0) {
            if (mAdapter != null) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
            if (mListView.getEmptyView() != null ) {
                mListView.getEmptyView().setVisibility(View.VISIBLE);
            } else {
                WindowUtils.setEmptyView(this, mListView, "暂无数据");
            }
        } else {
            mList = takeGoodsInfo;
            if (mAdapter != null) {
                // Unregisters the previous adapter before it is replaced, so only the adapter on
                // screen gets EventBus events.
                EventBus.getDefault().unregister(mAdapter);
            }
            mAdapter = new PickPersonAdapter(this, mList);
            // The adapter retries a set-default or delete after a new login (its @Subscribe method).
            EventBus.getDefault().register(mAdapter);
            if (mListView.getEmptyView() != null) {
                mListView.getEmptyView().setVisibility(View.GONE);
            }
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //刷新
        if (resultCode == RESULT_OK && requestCode == PICK_MANAGE) {
            getPickPersonList();
        }
    }

    /**
     * 添加收提货人或重新登录成功时刷新
     *
     * @param eventMsg
     */
    @Subscribe
    public void updateList(EventMsg eventMsg) {
        if (!TextUtils.isEmpty(eventMsg.getMsg())) {
            String getMsg = eventMsg.getMsg();
            if ("addPick".equals(getMsg) || "reload_suc".equals(getMsg)) {
                // "addPick" and "reload_suc" reload without a dialog; "reload_fail" and
                // "user_clean" only open one, and "user_clean" also hands the activity to
                // AppManager.userClean.
                isRefresh = true;
                getPickPersonList();
            } else if ("reload_fail".equals(getMsg)) {
                dialog = new LoadDialog(this, false, "正在加载...");
                dialog.show();
            } else if("user_clean".equals(getMsg)){
                dialog = new LoadDialog(this, false, "正在加载...");
                dialog.show();
                AppManager.getAppManager().userClean(PickPersonActivity.this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is unregistered too, because setData registered it separately from this
        // activity.
        EventBus.getDefault().unregister(this);
        if (mAdapter != null) {
            EventBus.getDefault().unregister(mAdapter);
        }
    }

    /**
     * 当提货人为空的时候回传backContact = ""
     */
    @Override
    public void finish() {
        // && binds tighter than ||, so this reads as "mList is empty or null". When the list has
        // entries, a result already set by a row tap is left unchanged.
        if (mList != null && mList.size() == 0 || mList == null) {
            Intent intent = new Intent();
            intent.putExtra("backContact", "");
            setResult(RESULT_OK, intent);
        }
        super.finish();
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
