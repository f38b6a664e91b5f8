/*
 * Shows the user's collected goods as a paged list from the client endpoint, opens an item's
 * detail page on tap, and cancels a collection after a long press and confirmation. initData sends
 * page_num, page_size and the stored cid. Its callback replaces the adapter data when page_num is
 * 1 and appends otherwise. When the server answers with a code other than 0 or 1,
 * NetUtils.reLoadingTag gets a tag, GET_COLLECT_LIST or SET_COLLECT. The EventBus subscriber
 * reLoadMsg then replays the matching request on "reload_suc". The activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnItemLongClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.MyCollectAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.MyCollect;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.fenvatra.meiyan.widget.MessageDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, OnItemLongClickListener {

    private MyHttpParams params;
    private LoadDialog dialog;
    private String client_object = "user";
    private String client_action = "get_my_collect";
    /**
     * initData reads this flag: while it is false, the first call creates and shows the loading
     * dialog.
     */
    private boolean isRefresh = false;
    /**
     * Tags handed to NetUtils.reLoadingTag and compared in reLoadMsg to pick the request to
     * replay.
     */
    private int GET_COLLECT_LIST = 1;
    private int SET_COLLECT = 2;
    private MyCollectAdapter adapter;
    /**
     * Sent with each list request; 1 makes the response replace the list, any other value appends
     * to it.
     */
    private int page_num = 1;
    /**
     * Sent as text and also parsed to the int 16: a response with fewer items than that marks the
     * list as having no more pages.
     */
    private String page_size = "16";
    private LRecyclerView myLRecyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * List from the latest response, assigned by both setData and setMoreData; the click handlers
     * and reLoadMsg index into it by position.
     */
    private List<MyCollect.MyCollectEntity> purchaseList;
    private View emptyView;
    /**
     * Position chosen for cancellation, kept so a SET_COLLECT retry in reLoadMsg cancels the same
     * item.
     */
    private int canclePosition;

    String pageName = "MyCollectActivity_我的收藏";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when the same subscriber is registered twice, so registration is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_collect);
        setTitle("我的收藏");
        initView();
        initData();
    }

    private void initView() {
        myLRecyclerView = (LRecyclerView) findViewById(R.id.lrv_act_my_collect);
        // Pull-to-refresh is off; the list reloads only through initData calls from this class.
        myLRecyclerView.setPullRefreshEnabled(false);
        // Inflated without a parent and attached later in setData as the list's empty view.
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_view, null);
    }

    private void initData() {
        // Only the first load creates and shows the dialog; later calls find it non-null and do
        // not show it again.
        if (!isRefresh && dialog == null) {
            dialog = new LoadDialog(this, true, "正在加载中...");
            dialog.show();
        }
        String cid = (String) SPUtils.getInstance(this).readData("meiyan").get("cid");
        params = new MyHttpParams(this, "http://admin.shop-service.example:80/app_client/client.do", client_object, client_action);
        params.addBodyParameter("page_num", page_num + "");
        params.addBodyParameter("page_size", page_size);
        params.addBodyParameter("cid", cid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                MyCollect myCollect = new Gson().fromJson(result, MyCollect.class);
                int res_code = myCollect.getRes_code();
                String res_msg = myCollect.getRes_msg();
                // Code 1 fills the list, 0 shows the server message, and any other code asks
                // NetUtils to recover and later re-run this request through reLoadMsg.
                if (res_code == 1) {
                    List<MyCollect.MyCollectEntity> purchaseList = myCollect.getCollectList();
                    if (page_num == 1) {//设置第一页的刷新数据
                        setData(purchaseList);
                    } else {//设置更多数据的加载数据
                        setMoreData(purchaseList);
                    }
                    // Ends the list's loading state, passing the page size of 16.
                    myLRecyclerView.refreshComplete(Integer.parseInt(page_size));
                    setIsLoadSuc(true);
                } else if (res_code == 0) {
                    Toast.makeText(MyCollectActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    NetUtils.reLoadingTag(MyCollectActivity.this, SPUtils.getInstance(MyCollectActivity.this), GET_COLLECT_LIST);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the load flag and dialog
                // dismissal happen in every outcome.
                setIsLoadSuc(true);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void setData(List<MyCollect.MyCollectEntity> list) {
        purchaseList = list;
        // The adapter, its wrapper and the listeners are created once on the first page; later
        // first-page loads only swap the data.
        if (adapter == null) {
            adapter = new MyCollectAdapter(this);
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
            initLRecyclerView(myLRecyclerView, mLRecyclerViewAdapter);
            myLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            myLRecyclerView.setHasFixedSize(true);
            myLRecyclerView.setEmptyView(emptyView);
            mLRecyclerViewAdapter.setOnItemLongClickListener(this);
            mLRecyclerViewAdapter.setOnItemClickListener(this);
        }
        adapter.setDataList(purchaseList);
        // Example: 10 items is fewer than 16, so loading more stops; exactly 16 leaves it open. A
        // null list skips the check.
        if (purchaseList != null && purchaseList.size() < Integer.parseInt(page_size)) {
            myLRecyclerView.setNoMore(true);
        }
    }

    private void setMoreData(List<MyCollect.MyCollectEntity> list) {
        purchaseList = list;
        if (purchaseList.size() < Integer.parseInt(page_size)) {
            myLRecyclerView.setNoMore(true);
        }
        adapter.addAll(purchaseList);
    }

    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        int tag = msg.getTag();
        // Dispatches on the message text; only "reload_suc" looks at the tag.
        if ("reload_suc".equals(msg.getMsg())) {
            if (tag == GET_COLLECT_LIST) {
                initData();
            } else if (tag == SET_COLLECT) {
                // Retries the cancel request for the item stored at canclePosition.
                setCollect(purchaseList.get(canclePosition).getGoodsId(), canclePosition);
            }
        } else if ("reload_fail".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(this);
        } else if ("refreshCollectList".equals(msg.getMsg())) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the guarded registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, both using pageName.
        MobclickAgent.onPageStart(pageName); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Items with goodsStatus 2 or a cancel mark of "1" ignore taps; others open the detail
        // page with their goodsId and a fixed period extra.
        if (purchaseList.get(position).getGoodsStatus() == 2
                || purchaseList.get(position).getGoodsCancelMark().equals("1")) {
        }//其中一条下架
        else {
            Intent intent = new Intent(this, NewGoodsDetailActivity.class);
            intent.putExtra("goodsId", purchaseList.get(position).getGoodsId());
            intent.putExtra("period", "本期");
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        // Any exception while building or showing the dialog is swallowed.
        try {
            MessageDialog dialog = new MessageDialog(this, "提示",
                    "取消", "确定",
                    "确定要取消该收藏？", false);
            dialog.setTitleShow(false);
            dialog.show();
            // Only the second button starts the cancel request; the position is recorded first so
            // a retry can reuse it.
            dialog.setBtn2ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    canclePosition = position;
                    setCollect(purchaseList.get(position).getGoodsId(), position);
                }
            });
        } catch (Exception e) {
        }
    }

//---------------取消收藏请求---------------

    private void setCollect(String goodsId, final int poisition) {
        // Unlike initData, this always shows the dialog, reusing an existing one.
        if (dialog == null) {
            dialog = new LoadDialog(this, true, "正在加载中...");
            dialog.show();
        } else {
            dialog.show();
        }
        String cid = (String) SPUtils.getInstance(this).readData("meiyan").get("cid");

        params = new MyHttpParams(this, "http://admin.shop-service.example:80/app_client/client.do", "user", "cancel_collect");
        params.addBodyParameter("goodsId", goodsId);
        params.addBodyParameter("cid", cid);
        // signStatus is always sent as "2" for this request.
        params.addBodyParameter("signStatus", "2");
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = (int) jsonObject.get("res_code");
                    String res_msg = (String) jsonObject.get("res_msg");
                    if (res_code == 1) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        WindowUtils.showMsg(MyCollectActivity.this, res_msg);
                        // The row is removed locally, then initData reloads the current page from
                        // the server.
                        adapter.remove(poisition);
                        initData();
                    } else if (res_code == 0) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(MyCollectActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Other codes start recovery with SET_COLLECT, so reLoadMsg later repeats
                        // this cancel.
                        NetUtils.reLoadingTag(MyCollectActivity.this, SPUtils.getInstance(MyCollectActivity.this), SET_COLLECT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
                // Here the dialog is dismissed only in the branches above, not in onFinished.
                setIsLoadSuc(true);
            }
        });
    }
}
