/*
 * Confirms receipt of a stock sub-order. The goods passed in the intent are listed, the user
 * adjusts each item's quantity or weight through reusable dialogs, and a header button submits the
 * result. initData resets every item's weight to 0 and records its received count. onDataChange
 * routes list-item taps to the edit dialogs. comitOrder encodes the edited list with
 * getGoodsCountDetail and sends it with orderId and thirdId. On success it opens the success
 * screen, posts "updateStoChildOrder" over EventBus and finishes.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.ConfirmOrdersAdapter;
import com.fenvatra.meiyan.adapter.ListBaseAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.StorageChildOrder;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.widget.EditNumDialog;
import com.fenvatra.meiyan.widget.EditWeightDialog;
import com.fenvatra.meiyan.widget.LoadDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class ConfirmReceiptActivity extends BaseActivity implements ListBaseAdapter.OnDataChangeListener{

    private LRecyclerView lrv_confirmOrder;

    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private ConfirmOrdersAdapter mAdapter;

    private SPUtils spUtils;
    private String client_object="stock";
    private String client_action="receive_confirm_have_detail";

    private MyHttpParams params;

    /**
     * Handed to the adapter in initData; the dialogs and onDataChange edit its elements in place,
     * and comitOrder reads them at submit time.
     */
    private List<StorageChildOrder.Goods> goodsList;
    private String orderId;
    private String thirdId;

    private LoadDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_receipt);
        setTitle("确认收货");

        // EventBus throws if the same subscriber is registered twice, hence the check;
        // registration also needs the @Subscribe method further down.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        spUtils=SPUtils.getInstance(this);
        Intent intent=getIntent();
        // The intent must carry goodsList, since initData and getGoodsCountDetail iterate it
        // directly.
        goodsList= intent.getParcelableArrayListExtra("goodsList");
        orderId=intent.getStringExtra("orderId");
        thirdId=intent.getStringExtra("thirdId");

        setRight();
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        lrv_confirmOrder = (LRecyclerView) findViewById(R.id.lrv_act_confirm_order);
    }

    private void initEvent() {

    }

    /**
     * Builds a white text view as the header's right-hand action; tapping it submits the order.
     */
    private void setRight() {
        TextView tv_editRight=new TextView(this);
        tv_editRight.setText("提交");
        tv_editRight.setTextColor(Color.WHITE);
        tv_editRight.setTextSize(15);
        setRight(tv_editRight);

        tv_editRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comitOrder();
            }
        });
    }

    private void comitOrder() {
        // The loading dialog is built once and reused across submissions; onFinished dismisses it
        // whatever the outcome.
        if(dialog==null) {
            dialog = new LoadDialog(ConfirmReceiptActivity.this, false, "正在提交...");
        }
        dialog.show();

        String goodsCountDetail=getGoodsCountDetail(goodsList);
        params = new MyHttpParams(ConfirmReceiptActivity.this, "http://admin.shop.example:80/app_shop/client.do",client_object,client_action);
        params.addBodyParameter("orderId",orderId);
        params.addBodyParameter("thirdId",thirdId);
        params.addBodyParameter("haveThird",1+"");
        params.addBodyParameter("goodsCountDetail",goodsCountDetail);

        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                // The reply is parsed straight into StorageChildOrder and only res_code is used. 1
                // opens the success screen, 0 shows a failure toast, and any other value calls
                // NetUtils.reLoading without resubmitting.
                StorageChildOrder storageChildOrder = new Gson().fromJson(result, StorageChildOrder.class);
                int res_code=storageChildOrder.getRes_code();
                if (1 == res_code) {
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Intent intent=new Intent(ConfirmReceiptActivity.this, ConfirmReceiptSuccessActivity.class);
                    startActivity(intent);
                    // Subscribers receive this event before this screen is finished.
                    EventBus.getDefault().post(new EventMsg("updateStoChildOrder"));
                    AppManager.getAppManager().finishActivity();
                }else if(res_code==0){
                    //接口错误
                    Toast.makeText(ConfirmReceiptActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }else {
                    NetUtils.reLoading(ConfirmReceiptActivity.this,spUtils);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ConfirmReceiptActivity.this, "提交失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog does not stay up; the success
                // branch may already have dismissed it, hence the isShowing check.
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }

            }
        });

    }

    /**
     *
     * @param goodsList 商品
     * @return 商品拼接
     */
    private String getGoodsCountDetail(List<StorageChildOrder.Goods> goodsList) {
        // Each item becomes id~price~count, with ~weight appended only when the weight is above 0.
        // Items are joined by commas, with none after the last. Example: ids 12 and 40, counts 2
        // and 1, weights 0 and 1.5 give "12~<price>~2,40~<price>~1~1.5". An empty list yields "".
        String str="";
        for(int i=0;i<goodsList.size();i++){
            if(i==goodsList.size()-1){
                if(goodsList.get(i).getWeightNum()>0){
                    str+=goodsList.get(i).getGoodsId()+"~"+goodsList.get(i).getGoodsPrice()+"~"+goodsList.get(i).getGoodsNum()+"~"+goodsList.get(i).getWeightNum();
                }else{
                    str+=goodsList.get(i).getGoodsId()+"~"+goodsList.get(i).getGoodsPrice()+"~"+goodsList.get(i).getGoodsNum();
                }
            }else{
                if(goodsList.get(i).getWeightNum()>0) {
                    str += goodsList.get(i).getGoodsId() + "~" + goodsList.get(i).getGoodsPrice() + "~" + goodsList.get(i).getGoodsNum() + "~" + goodsList.get(i).getWeightNum() + ",";
                }else{
                    str+=goodsList.get(i).getGoodsId()+"~"+goodsList.get(i).getGoodsPrice()+"~"+goodsList.get(i).getGoodsNum()+",";
                }
            }
        }
        return str;
    }

    /**
     * Ignores every event; it is the subscriber method that EventBus registration requires.
     */
    @Subscribe
    public void updateList(EventMsg eventMsg){
    }

    private void initData() {
        if (mAdapter == null) {
            // Adapter, wrapper, divider and list settings are set up only on the first call; later
            // calls just reset and reload the data.
            mAdapter = new ConfirmOrdersAdapter(ConfirmReceiptActivity.this,ConfirmReceiptActivity.this,true);
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
            initLRecyclerView(lrv_confirmOrder, mLRecyclerViewAdapter);
            DividerDecoration divider = new DividerDecoration.Builder(this)
                    .setHeight(R.dimen.line_hight)
                    .setColorResource(R.color.line_color)
                    .build();
            lrv_confirmOrder.addItemDecoration(divider);
            lrv_confirmOrder.setHasFixedSize(true);
            lrv_confirmOrder.setLoadMoreEnabled(false);
            lrv_confirmOrder.setPullRefreshEnabled(false);
        }
        // Weight starts at 0, so no weight is encoded unless the user enters one; maxNum keeps the
        // count as received.
        for(int i=0;i< goodsList.size();i++){
            StorageChildOrder.Goods good= goodsList.get(i);
            good.setWeightNum(0);
            good.setMaxNum(good.getGoodsNum());
        }
        mAdapter.setDataList(goodsList);
    }

    @Override
    public void onDataChange(int position, Object object, int tag) {
        final StorageChildOrder.Goods good= (StorageChildOrder.Goods)object;
        if(tag==0){
            showEditDialog(position,good);
        }else if(tag==3){
            showEditWeightDialog(position,good);
        }
        goodsList.set(position,good);
        mAdapter.notifyItemChanged(position,good);
    }

    private EditNumDialog editNumDialog;
    /**
     * The dialog is created once, and its constructor count applies only then. On every call the
     * confirm listener is replaced so that it writes to the tapped position and item, and setNum
     * loads that item's current count. On confirm, the dialog's number is written into both the
     * captured item and the list entry, and that row is refreshed.
     */
    private void showEditDialog(final int poision, final StorageChildOrder.Goods good) {
        final int num= good.getGoodsNum();
        final int maxNum=good.getMaxNum();
        final double weightNum=good.getWeightNum();
        if(editNumDialog==null){
            editNumDialog=new EditNumDialog(ConfirmReceiptActivity.this,"提示","取消","确定",num,false,ConfirmReceiptActivity.this);
            editNumDialog.setTitleShow(false);
            editNumDialog.setAutoDismiss2(false);
        }
        editNumDialog.setBtn2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editNumDialog!=null&&editNumDialog.isShowing()){
                    editNumDialog.dismiss();
                }
                good.setGoodsNum(editNumDialog.getNum());
                goodsList.get(poision).setGoodsNum(editNumDialog.getNum());
                mAdapter.notifyItemChanged(poision,good);
            }
        });
        editNumDialog.setNum(num);
        editNumDialog.show();
    }

    private EditWeightDialog editWeightDialog;
    /**
     * Follows the same reuse pattern as showEditDialog, but for the weight, a double. The stored
     * weight decides whether getGoodsCountDetail appends a ~weight part for this item.
     */
    private void showEditWeightDialog(final int poision, final StorageChildOrder.Goods good) {
        final double weightNum=good.getWeightNum();
        if(editWeightDialog==null){
            editWeightDialog=new EditWeightDialog(ConfirmReceiptActivity.this,"提示","取消","确定",weightNum,false,ConfirmReceiptActivity.this);
            editWeightDialog.setTitleShow(false);
            editWeightDialog.setAutoDismiss2(false);
        }
        editWeightDialog.setBtn2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editWeightDialog!=null&&editWeightDialog.isShowing()){
                    editWeightDialog.dismiss();
                }
                good.setWeightNum(editWeightDialog.getNum());
                goodsList.get(poision).setWeightNum(editWeightDialog.getNum());
                mAdapter.notifyItemChanged(poision,good);
            }
        });
        editWeightDialog.setNum(weightNum);
        editWeightDialog.show();
    }

    @Override
    public void finish() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(lrv_confirmOrder.getWindowToken(), 0);
        super.finish();
    }

}
