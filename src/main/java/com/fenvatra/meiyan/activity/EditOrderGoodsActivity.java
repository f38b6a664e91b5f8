/*
 * Lets the user edit the goods of an existing order before sending them on to
 * ConfirmOrderActivity. The order arrives as JSON in the "result" extra and is parsed into
 * goodsLists. That list is shared with EditGoodsAdapter: every checkbox, quantity or dialog change
 * edits its entries in place, then pushes the list back to the adapter and recomputes the count
 * and the total. The Next button is usable only while at least one item is checked. For role "3",
 * a user-list request must finish before moving on, and a login retry can come back through
 * EventBus and repeat that request.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.EditGoodsAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.BackContact;
import com.fenvatra.meiyan.model.Goods;
import com.fenvatra.meiyan.model.StoOrderDetail;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.EditNumDialog;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 编辑商品--去确认订单
 */
public class EditOrderGoodsActivity extends BaseActivity implements View.OnClickListener, EditGoodsAdapter.onEditChangedListener {

    private ListView myListView;
    private CheckBox cb_allPick;//全选操作
    private Button btn_GoodsNext;//下一步操作
    private TextView tv_goodsMoney;//总金额
    private TextView tv_goodsNum;//选中的商品数
    private TextView tv_money;//进货总金额
    private SPUtils spUtils;
    private EditGoodsAdapter myAdapter;
    private String result;
    /**
     * Parsed from the intent in initData and handed to the adapter. All selection and quantity
     * changes are written into these entities, so this list is the only source for totals and for
     * the goods passed on.
     */
    private List<StoOrderDetail.OrderDetailEntity.GoodsListEntity> goodsLists;//订单商品信息
    private List<Goods> orderList = new ArrayList<>();
    /**
     * Rebuilt on each Next click from the checked entries only. It is declared as an ArrayList, so
     * the cast in jumpActicity holds.
     */
    private List<Goods> goodsList = new ArrayList<>();//传递给确认订单页面的商品信息
    /**
     * Written by updateTotalMoneyNum as a two-decimal string and read back from tv_money when Next
     * is clicked.
     */
    private String totalMoney;//总价
    private String timecycledId;
    private String endDate;//结束日期
    private String srcOrderId;//原订单id
    private EditNumDialog editNumDialog;
    private String role;
    private MyHttpParams params;
    private String cid;
    private String token;
    /**
     * Set to true only when the user-list request returns at least one user; it is then passed to
     * the next screen as "hasGl".
     */
    private boolean hasGl;//此公司下是否有关联用户
    private LoadDialog dialog;
    /**
     * Tag passed to NetUtils.reLoadingTag; reLoadMsg retries getRecordList only when an event
     * carries this same tag.
     */
    private int GET_RECORD = 34;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("订单商品编辑");
        setContentView(R.layout.activity_edit_goods);
        // Registration is paired with the unregister in onDestroy, so reLoadMsg can receive events
        // only while the activity exists.
        EventBus.getDefault().register(this);
        spUtils = SPUtils.getInstance(this);
        initView();
        initData();
        initEvent();
    }


    private void initView() {
        myListView = (ListView) findViewById(R.id.pull_to_refresh_edit_goods);
        cb_allPick = (CheckBox) findViewById(R.id.cb_activity_edit_goods_allPick);
        btn_GoodsNext = (Button) findViewById(R.id.btn_activity_edit_goods_next);
        tv_goodsMoney = (TextView) findViewById(R.id.tv_activity_edit_goods_money);
        tv_goodsNum = (TextView) findViewById(R.id.tv_activity_edit_goods_goodsNum);
        tv_money = (TextView) findViewById(R.id.tv_activity_edit_goods_money);
    }

    private void initEvent() {
        btn_GoodsNext.setOnClickListener(this);
        cb_allPick.setOnClickListener(this);
    }

    /**
     * Must run after initView, because it attaches the adapter to myListView.
     */
    private void initData() {
        role = (String) spUtils.readData("meiyan").get("role");
        result = getIntent().getStringExtra("result");
        StoOrderDetail stoOrderDetail = new Gson().fromJson(result, StoOrderDetail.class);
        //截取信息用于传给确认订单
        timecycledId = stoOrderDetail.getOrderDetail().getTimecycleId();
        // The end date is treated as epoch milliseconds and formatted in the device's default time
        // zone.
        long data= (long) stoOrderDetail.getOrderDetail().getTimeEndDate();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        endDate = format.format(data);
        srcOrderId = stoOrderDetail.getOrderDetail().getId();
        goodsLists = stoOrderDetail.getOrderDetail().getGoodsList();

        myAdapter = new EditGoodsAdapter(this, goodsLists,this);
        myListView.setAdapter(myAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.btn_activity_edit_goods_next:
                    // The selected state stands for "at least one item checked"; it is maintained
                    // by both setGoodsChecked overloads.
                    if (btn_GoodsNext.isSelected()) {
                        // Role "5" is stopped here with a permission message before any goods are
                        // collected.
                        if ("5".equals(role)) {
                            WindowUtils.showMsg(this, getResources().getString(R.string.role_5_permission));
                            return;
                        }
                        goodsList.clear();
                        // The total is read from the label rather than recomputed, so it reflects
                        // the last updateTotalMoneyNum call.
                        totalMoney = tv_money.getText().toString().trim();
                        if (btn_GoodsNext.isSelected()) {

                            for (StoOrderDetail.OrderDetailEntity.GoodsListEntity list : goodsLists) {
                                if (list.isChecked()) {
                                    // Each checked entry becomes one Goods, carrying its own unit
                                    // price and quantity; the order total is placed in both total
                                    // positions.
                                    Goods goods = new Goods(
                                            list.getGoodsUrl(), list.getGoodsName(), list.getGoodsNameDesc(),
                                            list.getMoney() + "", list.getNum() + "", list.getGoodsUnit(),
                                            totalMoney, totalMoney, list.getId(), "0");
                                    goodsList.add(goods);
                                }
                            }

                            // Only role "3" queries the user list before moving on; every other
                            // role goes straight to the confirm screen with hasGl unchanged.
                            if("3".equals(role)){
                                getRecordList();
                            }else{
                                jumpActicity();
                            }

                        } else {
                            Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.cb_activity_edit_goods_allPick:

                    // The checkbox has already toggled itself by the time onClick runs, so
                    // isChecked gives the new state, which is then applied to every item.
                    CheckBox cb = (CheckBox) v;
                    if (cb.isChecked()) {
                        cb.setChecked(true);
                    } else {
                        cb.setChecked(false);
                    }
                    setGoodsChecked(cb.isChecked());
                    break;
            }
        }

    }

    //adapter中的点击事件
    @Override
    public void onEditChanged(int position, Object object, int tag) {
        // The boolean returned is "all items checked", which keeps the select-all box in step with
        // per-row checkboxes.
        if(tag == EditGoodsAdapter.CHECK_BOX){
            if(setGoodsChecked(position,(boolean) object)){
                cb_allPick.setChecked(true);
            }else{
                cb_allPick.setChecked(false);
            }
        }else if(tag == EditGoodsAdapter.ADD_NUM){
            StoOrderDetail.OrderDetailEntity.GoodsListEntity entity = (StoOrderDetail.OrderDetailEntity.GoodsListEntity) object;
            // Quantities are stored as strings, so a non-numeric value makes Integer.parseInt
            // throw.
            int num = Integer.parseInt(entity.getNum());
            // Increments have no upper bound here.
            ++num;
            setGoodsNum(position,num);
        }else if(tag == EditGoodsAdapter.SHOW_NUM){
            StoOrderDetail.OrderDetailEntity.GoodsListEntity entity = (StoOrderDetail.OrderDetailEntity.GoodsListEntity) object;
            int num = Integer.parseInt(entity.getNum());
            showEditDialog(position,num);
        }else if(tag == EditGoodsAdapter.SUBTRACT_NUM){
            StoOrderDetail.OrderDetailEntity.GoodsListEntity entity = (StoOrderDetail.OrderDetailEntity.GoodsListEntity) object;
            int num = Integer.parseInt(entity.getNum());
            // Decrement is allowed only while the quantity is above sellMin. For example, with
            // sellMin 2, a quantity of 3 becomes 2, while a quantity of 2 stays and shows the
            // minimum message.
            if(num > Integer.parseInt(entity.getSellMin())){
                --num;
                setGoodsNum(position,num);
            }else{
                WindowUtils.showMsg(this,"购买数量不可小于"+entity.getSellMin()+entity.getGoodsUnit());
            }
        }
        // Runs for every tag, so the count and total are refreshed after any adapter event.
        updateTotalMoneyNum(goodsLists);
    }

    /**
     * 判断订单商品是否全部选中
     * 更新页面选中商品数量
     * @param position
     * @param isChecked
     */
    private boolean setGoodsChecked(int position,boolean isChecked) {
        goodsLists.get(position).setChecked(isChecked);
        myAdapter.updateData(goodsLists);
        // Called with false, this returns true if any item is checked, which is what enables the
        // Next button.
        if(getAllCheckedStatus(goodsLists,false)){
            btn_GoodsNext.setSelected(true);
        }else{
            btn_GoodsNext.setSelected(false);
        }

        // Called with true, this returns true only if every item is checked, and also when the
        // list is empty.
        return getAllCheckedStatus(goodsLists,true);

    }

    /**
     * Applies one state to every item, then updates the Next button and returns the all-checked
     * state exactly as the single-item overload does.
     */
    private boolean setGoodsChecked(boolean isAllChecked) {
        for (int i = 0; i < goodsLists.size(); i++) {
            goodsLists.get(i).setChecked(isAllChecked);
        }
        myAdapter.updateData(goodsLists);
        if(getAllCheckedStatus(goodsLists,false)){
            btn_GoodsNext.setSelected(true);
        }else{
            btn_GoodsNext.setSelected(false);
        }

        return getAllCheckedStatus(goodsLists,true);
    }

    /**
     * 判断所有商品是否全部选中或不全部选中
     * @param data
     * @param isAllChecked
     * @return
     */
    private boolean getAllCheckedStatus(List<StoOrderDetail.OrderDetailEntity.GoodsListEntity> data,boolean isAllChecked){
        // As a side effect, each call also refreshes the total and count labels.
        updateTotalMoneyNum(data);
        // With seed false, the loop stops at the first checked item; with seed true, it stops at
        // the first unchecked one. For [checked, unchecked], seed false returns true and seed true
        // returns false.
        for (int i = 0; i < data.size(); i++) {
            if(isAllChecked){
                if(data.get(i).isChecked()){
                    isAllChecked = true;
                }else{
                    isAllChecked = false;
                    break;
                }
            }else{
                if(data.get(i).isChecked()){
                    isAllChecked = true;
                    break;
                }
            }

        }
        return isAllChecked;
    }
    private void getRecordList() {
        // A new loading dialog is created only if none is showing, so a retry after re-login
        // reuses the one already on screen.
        if(dialog == null || dialog.isShowing() == false){
            dialog = new LoadDialog(this, true, "正在确认订单");
            dialog.show();
        }
        //读取管理员信息
        Map map = spUtils.readData("meiyan");
        cid = (String) map.get("cid");
        token = (String) map.get("token");
        String companyId = (String) map.get("company_id");
        params = new MyHttpParams(this, "http://api.shop.example:80/app/client.do", "userInfo", "get_userList");


        params.addBodyParameter("companyId", companyId);
        params.addBodyParameter("page_num", "1");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                BackContact backContact = new Gson().fromJson(result, BackContact.class);
                int res_code = backContact.getRes_code();
                String res_msg = backContact.getRes_msg();
                // Code 1 closes the dialog and continues to the confirm screen. In this branch
                // alone, a non-empty user list sets hasGl.
                if (res_code == 1) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    List<BackContact.UserListEntity> userList = backContact.getUserList();
                    if(userList.size()>0){
                        hasGl = true;
                    }
                    jumpActicity();
                } else if (res_code == 0) {
                    // A "please log in" message starts a re-login tagged GET_RECORD. The dialog is
                    // closed here, and reLoadMsg later reopens it by calling getRecordList again.
                    if ("请先登录".equals(res_msg)) {
                        NetUtils.reLoadingTag(EditOrderGoodsActivity.this, spUtils, GET_RECORD);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    // Any other code also starts the re-login but leaves the dialog showing until
                    // reLoadMsg handles the outcome.
                    NetUtils.reLoadingTag(EditOrderGoodsActivity.this, spUtils, GET_RECORD);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(EditOrderGoodsActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * 更新数量
     *
     * @param position
     * @param num
     */
    private void setGoodsNum(int position, int num) {
        // The entity is changed in place, and the adapter receives the same list so the row
        // redraws.
        goodsLists.get(position).setNum(String.valueOf(num));
        myAdapter.updateData(goodsLists);
    }

    /**
     * 显示编辑的dialog
     *
     * @param position
     * @param num
     */
    private void showEditDialog(final int position, int num) {
        // The dialog is built once with the first quantity and then reused. setNum below loads the
        // current quantity on each later show.
        if (editNumDialog == null) {
            editNumDialog = new EditNumDialog(this, "提示", "取消", "确定",
                    num, false);
            editNumDialog.setTitleShow(false);
            editNumDialog.setAutoDismiss2(false);
        }
        // The listener is replaced on each call so that it captures the current row position.
        editNumDialog.setBtn2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value below sellMin is rejected with a toast, and the dialog stays open so the
                // user can correct it.
                if (Integer.parseInt(goodsLists.get(position).getSellMin()) > editNumDialog.getNum()) {
                    Toast.makeText(EditOrderGoodsActivity.this, "购买商品数量不能小于" + goodsLists.get(position).getSellMin(), Toast.LENGTH_SHORT).show();
                } else {
                    if (editNumDialog != null && editNumDialog.isShowing()) {
                        editNumDialog.dismiss();
                    }
                    goodsLists.get(position).setNum(editNumDialog.getNum() + "");
                    myAdapter.updateData(goodsLists);
                    updateTotalMoneyNum(goodsLists);

                }
            }
        });
        editNumDialog.setNum(num);
        editNumDialog.show();
    }

    private void jumpActicity() {
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        //传递商品数据
        intent.putParcelableArrayListExtra("orderList", (ArrayList<Goods>) goodsList);
        intent.putExtra("totalMoney", totalMoney);
        intent.putExtra("endDate", endDate);
        intent.putExtra("timecycledId", timecycledId);
        intent.putExtra("come", "shop");
        intent.putExtra("hasGl", hasGl);
        intent.putExtra("srcOrderId", srcOrderId);
        // Request code 0; the result is handled in onActivityResult, which checks only the result
        // code.
        startActivityForResult(intent, 0);
    }

    /**
     * 刷新数量
     */
    private void updateTotalMoneyNum(List<StoOrderDetail.OrderDetailEntity.GoodsListEntity> data) {
        int num = 0;
        float totalMoney = 0;
        // Only checked items count. Price and quantity are parsed as floats, so each item adds
        // money × num; for example, "12.5" × "3" adds 37.5.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isChecked()) {
                num++;
                float v1 = Float.parseFloat(data.get(i).getMoney());
                totalMoney += (Float.parseFloat(data.get(i).getNum()) * v1);
            }
        }
        if(totalMoney == 0){
            this.totalMoney = "0.00";
        }
        if (num == 0) {
            // The "(n)" count label is hidden when nothing is checked.
            tv_goodsNum.setVisibility(View.GONE);
        } else {
            tv_goodsNum.setVisibility(View.VISIBLE);
        }
        DecimalFormat df = new DecimalFormat("0.00");
        // Formats with two decimals, so 37.5 becomes "37.50"; this value overwrites whatever the
        // zero check above set.
        this.totalMoney = df.format(totalMoney);
        CommonUtils.setTextForTV(tv_money, this.totalMoney);
        CommonUtils.setTextForTV(tv_goodsNum, "(" + num + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the confirm screen reports EDIT_ORDER, the same result code is passed up to this
        // activity's caller, and this screen closes.
        if(resultCode == PurOrderDetailActivity.EDIT_ORDER){
            setResult(PurOrderDetailActivity.EDIT_ORDER);
            AppManager.getAppManager().finishActivity(this);
        }
    }

    /**
     * 登录成功之后重新获取
     * @param msg
     */
    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        // "reload_suc" retries only when the event carries this activity's tag. The failure and
        // "user_clean" events are handled whatever their tag.
        if ("reload_suc".equals(msg.getMsg()) && GET_RECORD == msg.getTag()) {
            getRecordList();
        } else if ("reload_fail".equals(msg.getMsg())) {
            Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
                // Clearing the field lets a later getRecordList build a fresh dialog.
                dialog = null;
            }
        } else if ("user_clean".equals(msg.getMsg())) {
            if(dialog!= null && dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }
            // Closes any loading dialog first, then hands the clean-up to AppManager.
            AppManager.getAppManager().userClean(EditOrderGoodsActivity.this);
        }
    }
    /**
     * The same name is passed to both onPageStart and onPageEnd, so the Umeng page timing pairs up
     * across onResume and onPause.
     */
    String pageName = "EditGoodsActivity_编辑订单Activity";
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
        EventBus.getDefault().unregister(this);
    }
}
