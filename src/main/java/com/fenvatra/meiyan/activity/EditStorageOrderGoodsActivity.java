/*
 * Lets the user choose goods from a storage child order, adjust their quantities and confirm
 * pickup of the chosen ones. The child orders arrive as JSON in the "result" extra, and initData
 * flattens the goods of every child order into goodsLists, which backs the list adapter. Adapter
 * callbacks in onEditChanged change the check flags and quantities in goodsLists and then refresh
 * the total count and price. The next button's selected state shows whether any row is checked.
 * Pressing it sends the checked goods to the server and opens ConfirmPickOrderActivity for a
 * result, and an EventBus reload message retries that request.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.fenvatra.meiyan.model.Goods;
import com.fenvatra.meiyan.model.StoOrderDetail;
import com.fenvatra.meiyan.model.StorageChildOrder;
import com.fenvatra.meiyan.model.StoragePick;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.EditNumDialog;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/*
* 编辑采购单订单的界面 包括到店自提或者寄存
* */
public class EditStorageOrderGoodsActivity extends BaseActivity implements View.OnClickListener, EditGoodsAdapter.onEditChangedListener {

    /**
     * Rows shown by the adapter; each row's check flag and quantity string are read back from here
     * for totals and for building the order.
     */
    private List<StoOrderDetail.OrderDetailEntity.GoodsListEntity> goodsLists;
    private EditGoodsAdapter myAdapter;
    private ListView myListView;
    private CheckBox cb_allPick;
    private Button btn_GoodsNext;
    /**
     * tv_goodsMoney and tv_money are both bound to the same view id; only tv_money has text
     * written to it.
     */
    private TextView tv_goodsMoney, tv_goodsNum, tv_money;
    private EditNumDialog editNumDialog;
    private List<StorageChildOrder.StorageChildOrderEntity> mList;
    private String token, cid;
    private SPUtils spUtils;
    private String result;
    private MyHttpParams params;
    private LoadDialog dialog;
    /**
     * Tag handed to NetUtils.reLoadingTag and matched in reLoadMsg, so only reloads started by
     * this screen's request run confirmOrder again.
     */
    private int GET_RECORD = 35;
    /**
     * Rebuilt on each press of the next button, holding only the checked rows converted to Goods.
     */
    private List<Goods> orderList = new ArrayList<>();
    /**
     * Holds the locally formatted total until a successful server reply replaces it with the
     * server's total.
     */
    private String totalMoney;
    private String goodsContent;
    private String role;
    /**
     * Forwarded unchanged to the confirm screen.
     */
    private String srcOrderId;

    /**
     * Page name reported to analytics in onResume and onPause.
     */
    String pageName = "EditGoodsActivity_编辑订单Activity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("订单商品编辑");
        setContentView(R.layout.activity_edit_goods);
        // Registration is paired with the unregister in onDestroy; reLoadMsg receives events only
        // while registered.
        EventBus.getDefault().register(this);
        spUtils = SPUtils.getInstance(this);
        // initView must run before initData, because initData sets the adapter on the ListView
        // found here.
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

    private void initData() {
        // Preferences store "meiyan" also holds the token, cid and shop_id that confirmOrder reads
        // later.
        Map<String, ?> readData = spUtils.readData("meiyan");
        role = (String) readData.get("role");
        result = getIntent().getStringExtra("result");
        srcOrderId = getIntent().getStringExtra("srcOrderId");
        // Gson parses the JSON that the previous screen passed in as the "result" extra.
        StorageChildOrder storageChildOrder = new Gson().fromJson(result, StorageChildOrder.class);
        mList = storageChildOrder.getList();
        List<StorageChildOrder.Goods> shopList = new ArrayList<>();
        // Flattens goods across all child orders; for example, two child orders with 2 and 3 goods
        // give 5 rows in one flat list.
        for (int i = 0; i < mList.size(); i++) {
            for (int j = 0; j < mList.get(i).getGoodsList().size(); j++) {
                shopList.add(mList.get(i).getGoodsList().get(j));
            }
        }
        goodsLists = new ArrayList<>();
        for (int i = 0; i < shopList.size(); i++) {
            // Numeric price, quantity and sendSelf are turned into strings with + "", because the
            // row entity stores them as strings and they are parsed back later.
            StoOrderDetail.OrderDetailEntity.GoodsListEntity goods = new StoOrderDetail.OrderDetailEntity.GoodsListEntity(shopList.get(i).getGoodsName(), shopList.get(i).getDescription(), shopList.get(i).getGoodsUnit(), shopList.get(i).getMainPhotoUrl(), shopList.get(i).getGoodsId(), shopList.get(i).getGoodsPrice() + "", shopList.get(i).getGoodsNum() + "", "", "1", "", "", shopList.get(i).getDescription(), shopList.get(i).getSendSelf() + "",shopList.get(i).getProviderId());
            goodsLists.add(goods);
        }
        myAdapter = new EditGoodsAdapter(this, goodsLists, this);
        myListView.setAdapter(myAdapter);
    }


    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.btn_activity_edit_goods_next:
                    //下一步
                    if (btn_GoodsNext.isSelected()) {
                        // Role "5" only gets a permission message and never reaches the server
                        // request.
                        if ("5".equals(role)) {
                            WindowUtils.showMsg(this, getResources().getString(R.string.role_5_permission));
                        } else {
                            orderList = new ArrayList<>();
                            // Rows are added in list order, so the goodsContent string follows the
                            // order shown on screen.
                            if (goodsLists.size() > 0) {
                                for (int i = 0; i < goodsLists.size(); i++) {
                                    if (goodsLists.get(i).isChecked()) {
                                        StoOrderDetail.OrderDetailEntity.GoodsListEntity goodsListEntity = goodsLists.get(i);
                                        Goods goods = new Goods(goodsListEntity.getGoodsUrl(), goodsListEntity.getGoodsName(), goodsListEntity.getDescription(), goodsListEntity.getMoney(), goodsListEntity.getNum(), goodsListEntity.getGoodsUnit(), goodsListEntity.getMoney(), goodsListEntity.getMoney(),goodsListEntity.getId(),goodsListEntity.getGoodsNameDesc(),goodsListEntity.getProviderId());
                                        goods.setSendSelf(goodsListEntity.getSendSelf());
                                        orderList.add(goods);
                                    }
                                }
                                confirmOrder();
                            } else {
                                Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.cb_activity_edit_goods_allPick:
                    CheckBox checkBox = (CheckBox) v;
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(true);

                    } else {
                        checkBox.setChecked(false);
                    }
                    // Applies the box's current state to every row; the return value is ignored
                    // because the box already shows that state.
                    setGoodsChecked(checkBox.isChecked());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEditChanged(int position, Object object, int tag) {
        if (tag == EditGoodsAdapter.CHECK_BOX) {
            // The return value says whether every row is now checked, so the select-all box
            // matches the rows after a single toggle.
            if (setGoodsChecked(position, (boolean) object)) {
                cb_allPick.setChecked(true);
            } else {
                cb_allPick.setChecked(false);
            }
        } else if (tag == EditGoodsAdapter.ADD_NUM) {
            StoOrderDetail.OrderDetailEntity.GoodsListEntity goodsListEntity = (StoOrderDetail.OrderDetailEntity.GoodsListEntity) object;
            // Quantities are stored as strings; a non-integer value would make parseInt throw
            // NumberFormatException.
            int num = Integer.parseInt(goodsListEntity.getNum());
            num++;
            setGoodsNum(position, num);
        } else if (tag == EditGoodsAdapter.SHOW_NUM) {
            StoOrderDetail.OrderDetailEntity.GoodsListEntity goodsListEntity = (StoOrderDetail.OrderDetailEntity.GoodsListEntity) object;
            int num = Integer.parseInt(goodsListEntity.getNum());
            showEditDialog(position, num);
        } else if (tag == EditGoodsAdapter.SUBTRACT_NUM) {
            StoOrderDetail.OrderDetailEntity.GoodsListEntity goodsListEntity = (StoOrderDetail.OrderDetailEntity.GoodsListEntity) object;
            int num = Integer.parseInt(goodsListEntity.getNum());
            // Decrements only while above the row's sell minimum; with num 3 and minimum 1 it
            // becomes 2, and at 1 the message is shown instead.
            if (num > Integer.parseInt(goodsListEntity.getSellMin())) {
                num--;
                setGoodsNum(position, num);
            } else {
                WindowUtils.showMsg(this, "购买数量不可小于" + goodsListEntity.getSellMin() + goodsListEntity.getGoodsUnit());
            }
        }
        // Runs after every tag, so totals also change after a quantity change on a checked row.
        updateTotalMoneyNum(goodsLists);

    }

    /*
    * 设置商品选择
    * */
    private boolean setGoodsChecked(int position, boolean isChecked) {
        // Pushes the changed list back into the adapter so the row's checkbox redraws.
        goodsLists.get(position).setChecked(isChecked);
        myAdapter.updateData(goodsLists);
        // The "any checked" mode drives the next button's selected state, which onClick uses to
        // decide whether to proceed.
        if (getAllCheckedStatus(goodsLists, false)) {
            btn_GoodsNext.setSelected(true);
        } else {
            btn_GoodsNext.setSelected(false);
        }
        // Second call in "all checked" mode; it also recomputes totals again.
        return getAllCheckedStatus(goodsLists, true);
    }

    /*
    * 设置全选
    * */
    private boolean setGoodsChecked(boolean isAllChecked) {
        // Select-all sets every row to the same flag before one adapter refresh.
        for (int i = 0; i < goodsLists.size(); i++) {
            goodsLists.get(i).setChecked(isAllChecked);
        }
        myAdapter.updateData(goodsLists);
        if (getAllCheckedStatus(goodsLists, false)) {
            btn_GoodsNext.setSelected(true);
        } else {
            btn_GoodsNext.setSelected(false);
        }
        return getAllCheckedStatus(goodsLists, true);
    }

    /**
     * Works in two modes and recomputes totals first as a side effect. With isAllChecked true it
     * returns false at the first unchecked row and otherwise true. With false it returns true at
     * the first checked row and otherwise false. On an empty list it returns the flag itself: "all
     * checked" is true and "any checked" is false.
     */
    private boolean getAllCheckedStatus(List<StoOrderDetail.OrderDetailEntity.GoodsListEntity> data, boolean isAllChecked) {
        updateTotalMoneyNum(data);
        for (int i = 0; i < data.size(); i++) {
            if (isAllChecked) {
                if (!data.get(i).isChecked()) {
                    return false;
                }
            } else {
                if (data.get(i).isChecked()) {
                    return true;
                }
            }
        }
        return isAllChecked;
    }

    /*
    * 进行自提拿货
    * */
    private void confirmOrder() {
        // These local token and cid values shadow the same-named fields and are read fresh on each
        // call, including retries from reLoadMsg.
        Map<String, ?> readData = spUtils.readData("meiyan");
        final String token = (String) readData.get("token");
        final String cid = (String) readData.get("cid");
        final String shopId = (String) readData.get("shop_id");
        // A new loading dialog is made only if none is showing, so a retry while one is visible
        // reuses it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, "正在校验数据...");
        }
        dialog.show();
        String url = "http://admin.shop.example:80/app_shop/client.do";
        String apiName = "stock";
        String funcName = "get_shop_and_take_info";
        MyHttpParams params = new MyHttpParams(this, url, apiName, funcName);
        // Each checked good becomes "id~num~unit" in the request body.
        goodsContent = getGoods(orderList);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("shopId", shopId);
        params.addBodyParameter("goodsContent", goodsContent);
        // xUtils runs the request asynchronously and delivers the callbacks on the main thread.
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                StoragePick storagePick = new Gson().fromJson(result, StoragePick.class);
                int res_code = storagePick.getRes_code();
                // Code 1 means the check passed; the shop, take and storage info plus the server's
                // freight and total are passed on to the confirm screen.
                if (1 == res_code) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Intent orderIntent = new Intent(EditStorageOrderGoodsActivity.this, ConfirmPickOrderActivity.class);
                    // The cast works because onClick always assigns a new ArrayList to orderList
                    // before calling this method.
                    orderIntent.putParcelableArrayListExtra("orderList", (ArrayList<? extends Parcelable>) orderList);
                    orderIntent.putExtra("shopId", shopId);
                    StoragePick.ShopInfoEntity shopInfo = storagePick.getShopInfo();
                    StoragePick.TakeInfoEntity takeInfo = storagePick.getTakeInfo();
                    StoragePick.StorageInfoEntity storageInfo = storagePick.getStorageInfo();
                    String freight = storagePick.getFreight();
                    totalMoney = storagePick.getTotalMoney();
                    orderIntent.putExtra("shopInfo", shopInfo);
                    orderIntent.putExtra("takeInfo", takeInfo);
                    orderIntent.putExtra("storageInfo", storageInfo);
                    orderIntent.putExtra("freight", freight);
                    orderIntent.putExtra("totalMoney", totalMoney);
                    orderIntent.putExtra("dailytrolley", "0");
                    orderIntent.putExtra("from", "edit");
                    orderIntent.putExtra("srcOrderId", srcOrderId);
                    orderIntent.putExtra("vipcommitOrder", "vipcommitOrder");
                    // Started for a result so onActivityResult can close this screen once the
                    // order is completed there.
                    startActivityForResult(orderIntent, ChildStorageOrderActivity.EDIT_STORAGE_ORDER);
                } else if (res_code == 0) {
                    String res_msg = storagePick.getRes_msg();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(EditStorageOrderGoodsActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                } else {
                    // Any other code hands over to NetUtils to reload and leaves the dialog open;
                    // the outcome comes back through reLoadMsg.
                    NetUtils.reLoadingTag(EditStorageOrderGoodsActivity.this, spUtils, GET_RECORD);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(EditStorageOrderGoodsActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the next button is always enabled again.
                btn_GoodsNext.setEnabled(true);
            }
        });
    }

    /**
     * Joins goods without a trailing comma; for example, ids A and B with quantities 2 and 1 and
     * units box and bag give "A~2~box,B~1~bag". An empty list gives an empty string.
     */
    private String getGoods(List<Goods> orderList) {
        //拼接商品信息
        String s = "";
        double money = 0;
        for (int i = 0; i < orderList.size(); i++) {
            String goodsId = orderList.get(i).getGoodsId();
            String num = orderList.get(i).getNum();
            String unit = orderList.get(i).getUnit();
            money += Double.parseDouble(orderList.get(i).getPrice()) * Double.parseDouble(num);
            //拼接该订单的各个商品id、number和单位
            if (i == orderList.size() - 1) {
                s = s + goodsId + "~" + num + "~" + unit;
            } else {
                s = s + goodsId + "~" + num + "~" + unit + ",";
            }
        }
        return s;
    }

    private void setGoodsNum(int position, int num) {
        // Updates only the row; onEditChanged recomputes totals afterwards.
        goodsLists.get(position).setNum(String.valueOf(num));
        myAdapter.updateData(goodsLists);
    }

    /*
    * 显示商品数量编辑Dialog
    * */
    private void showEditDialog(final int position, int num) {
        // The dialog is built once and reused, and auto-dismiss is turned off so it stays open
        // when input is rejected.
        if (editNumDialog == null) {
            editNumDialog = new EditNumDialog(this, "提示", "取消", "确定", num, false);
            editNumDialog.setTitleShow(false);
            editNumDialog.setAutoDismiss2(false);
        }
        // The listener is replaced on every show so it captures the current position; otherwise
        // the first position opened would be edited each time.
        editNumDialog.setBtn2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A quantity of zero is rejected with a toast, negatives fall through to the final
                // branch, and only positive values are saved.
                if (StringUtils.isEmpty(editNumDialog.getNum() + "") || editNumDialog.getNum() == 0) {
                    Toast.makeText(EditStorageOrderGoodsActivity.this, "购买商品数量不能小于1", Toast.LENGTH_SHORT).show();
                } else if (editNumDialog.getNum() >= 0) {
                    if (editNumDialog != null && editNumDialog.isShowing()) {
                        editNumDialog.dismiss();
                    }
                    goodsLists.get(position).setNum(editNumDialog.getNum() + "");
                    myAdapter.updateData(goodsLists);
                    updateTotalMoneyNum(goodsLists);
                } else {
                    Toast.makeText(EditStorageOrderGoodsActivity.this, "购买商品数量不能小于1", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Resets the shown value on every open, because the reused dialog would otherwise keep the
        // previous row's number.
        editNumDialog.setNum(num);
        editNumDialog.show();
    }

    /*
    * 更新商品总数和钱数
    * */
    private void updateTotalMoneyNum(List<StoOrderDetail.OrderDetailEntity.GoodsListEntity> data) {
        // Counts checked rows, not units; two checked rows with quantities 3 and 5 show "(2)".
        int goodsNum = 0;
        float totle = 0.00f;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isChecked()) {
                goodsNum++;
                // Total is the sum of price times quantity over checked rows; for example, 12.5 ×
                // 2 plus 3 × 1 gives 28.0, shown as "28.00".
                float parseFloat = Float.parseFloat(data.get(i).getMoney());
                totle += parseFloat * Float.parseFloat(data.get(i).getNum());
            }
        }
        if (totle == 0.00f) {
            totalMoney = "0.00";
        }
        if (goodsNum == 0) {
            tv_goodsNum.setVisibility(View.GONE);
        } else {
            tv_goodsNum.setVisibility(View.VISIBLE);
        }
        // The "0.00" pattern always shows two decimals, so an empty selection shows "0.00".
        DecimalFormat df = new DecimalFormat("0.00");
        totalMoney = df.format(totle);
        CommonUtils.setTextForTV(tv_money, totalMoney);
        CommonUtils.setTextForTV(tv_goodsNum, "(" + goodsNum + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is compared with the same constant used as the request code; on a match
        // the result goes back to the caller and this screen closes.
        if (resultCode == ChildStorageOrderActivity.EDIT_STORAGE_ORDER) {
            setResult(ChildStorageOrderActivity.EDIT_STORAGE_ORDER);
            AppManager.getAppManager().finishActivity(this);
        }
    }

    @Subscribe
    public void reLoadMsg(EventMsg msg) {
        // A reload success retries the request only when its tag matches GET_RECORD; reload
        // failure and user clean do not check the tag.
        if ("reload_suc".equals(msg.getMsg()) && GET_RECORD == msg.getTag()) {
            confirmOrder();
        } else if ("reload_fail".equals(msg.getMsg())) {
            Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } else if ("user_clean".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in pairs across resume and pause for analytics.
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
        // Must match the register in onCreate; otherwise EventBus would keep a reference to the
        // destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}
