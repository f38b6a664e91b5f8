/*
 * Runs the warehouse pick-up screen: it lists the stored goods passed in the starting intent, lets
 * the user tick items and set quantities, and then asks the server for shop and pick-up details
 * before opening the order confirmation screen. The header shows shop details read from shared
 * preferences, and may be replaced by a shop picked in ShopAddActivity. The adapter owns the
 * selection state: a set of ticked list indices and a map from index to chosen quantity. The
 * adapter and the quantity dialog talk back to this activity through EventBus messages. When the
 * server reports an expired session, a re-login is started and the request is retried once when
 * "reload_suc" arrives.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.StoragePickAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Goods;
import com.fenvatra.meiyan.model.ShopAdd;
import com.fenvatra.meiyan.model.Storage;
import com.fenvatra.meiyan.model.StoragePick;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.EditNumDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 *
 * 仓库提货
 *
 */
public class StoragePickActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Storage entries from the "storageList" extra; their list indices are the keys used by the
     * adapter's selection set and quantity map.
     */
    private List<Storage.GoodsListEntity> mList;
    private ListView mListView;
    private StoragePickAdapter mAdapter;
    private RelativeLayout rl_allPick;
    private CheckBox cb_allPick;
    private TextView tv_count;
    private Button btn_next;

    private View headerView;
    private RelativeLayout rl_shopInfo;
    private TextView tv_shopName, tv_shopAdd, tv_shopPhone;

    private SPUtils spUtils;

    /**
     * Shop chosen in ShopAddActivity; it replaces the shop fields read from preferences.
     */
    private ShopAdd.ShopListEntity shopEntity;
    private String shopName;
    private String shopAdd;
    private String shopPhone;
    /**
     * Preference flag: "2" makes the header shop row clickable, and "1" hides its arrow.
     */
    private String orderShopSelf;
    private String shopId;  //仓库所属的shop_id
    private String storageId;

    /**
     * Request code that matches the ShopAddActivity result in onActivityResult.
     */
    private int SHOP_CODE = 23001;
    /**
     * Set when confirmOrder gets an unexpected res_code, so that only a "reload_suc" that follows
     * a re-login it started re-sends the request.
     */
    private boolean waitReload;

    private EditNumDialog editNumDialog;

    /**
     * Index into mList of the row whose quantity dialog is open; the dialog's confirm button reads
     * it at click time.
     */
    private int listPoision;//list下标

    private String goodsIdsAndCount ="";

    /**
     * Rebuilt on each tap of the next button from the ticked rows, then sent as the "orderList"
     * extra.
     */
    private List<Goods> goodsList = new ArrayList<>();

    //what 为 1 时确认提货
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Checking for null guards against a null message.
            if (msg != null && msg.what == 1)
            {
                confirmOrder();
            }
        }
    };

    /**
     * Cleared as soon as a ticked row has quantity 0. It decides whether the request is sent.
     */
    private boolean canTake;//可提货标识

    /**
     * Encoded selection from getGoods, sent as the goodsContent request parameter.
     */
    private String goodsContent;

    private String havePayMoney;
    private String totalMoney;

    /**
     * Optional caller tag; when present it is passed on to ConfirmPickOrderActivity unchanged.
     */
    private String from;
    private ImageView ivRight;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_pick);

        setTitle("仓储提货");

        // Registration is checked first so that a second register call does not throw. It is
        // undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        Intent i = getIntent();
        if (i != null)
        {
            mList = i.getParcelableArrayListExtra("storageList");
            if (i.hasExtra("from"))
            {
                from = i.getStringExtra("from");
            }
        }

        // 初始化sharepreference,得到用户信息
        spUtils = SPUtils.getInstance(this);
        Map<String, ?> userMap = spUtils.readData("meiyan");

        // 初始化shop_name shop_province shop add shop_phone shop_Id
        shopName = (String) userMap.get("shop_name");
        // Joins province, city and street into one address string; an empty or missing province or
        // city adds nothing, so "A" + "" + "Street 1" gives "AStreet 1".
        shopAdd = (TextUtils.isEmpty((String) userMap.get
                ("shop_province")) ? "" : (String) userMap.get("shop_province"))
                + (TextUtils.isEmpty((String) userMap.get("shop_city"))?"":(String)userMap.get
                ("shop_city"))+(String) userMap.get("shop_add");
        shopPhone = (String) userMap.get("shop_phone");
        shopId = (String) userMap.get("shop_id");

        //storageId
        storageId = (String) userMap.get("storage_id");
        orderShopSelf = (String) userMap.get("orderShopSelf");

        // Order matters: initView must find the header views before initHeader fills them, and
        // initEvent attaches listeners to views that initView created.
        initView();

        initHeader();

        initData();

        setIsLoadSuc(true);

        initEvent();
    }


    private void initEvent()
    {
        rl_allPick.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        // The shop can be changed only in mode "2"; in any other mode the header row gets no click
        // listener.
        if (orderShopSelf.equals("2"))
        {
            rl_shopInfo.setOnClickListener(this);
        }

    }


    private void initHeader()
    {

        /**
         * 初始化header
         * 设置地址
         */
        CommonUtils.setTextForTV(tv_shopName,shopName);
        CommonUtils.setTextForTV(tv_shopAdd,shopAdd);
        CommonUtils.setTextForTV(tv_shopPhone,shopPhone);

    }

    private void initView()
    {
        mListView = (ListView) findViewById(R.id.lv_act_storage_pick);
        rl_allPick = (RelativeLayout) findViewById(R.id.rl_act_storage_pick_allPick);
        cb_allPick = (CheckBox) findViewById(R.id.cb_act_storage_pick_allPick);
        tv_count = (TextView) findViewById(R.id.tv_act_storage_pick_goodsNum);
        btn_next = (Button) findViewById(R.id.btn_act_storage_pick_next);

        /**
         * listView 加入 header
         * 初始化header
         */

        headerView = LayoutInflater.from(this).inflate(R.layout.view_header_storage_pick, null);
        rl_shopInfo = (RelativeLayout) headerView.findViewById(R.id
                .rl_header_storage_pick_shopInfo);
        tv_shopName = (TextView) headerView.findViewById(R.id.tv_header_storage_pick_shopName);
        tv_shopAdd = (TextView) headerView.findViewById(R.id.tv_header_storage_pick_shopAdd);
        tv_shopPhone = (TextView) headerView.findViewById(R.id.tv_header_storage_pick_phone);
        // The header becomes ListView position 0. Adapter maps are keyed by mList index, so they
        // are unaffected.
        mListView.addHeaderView(headerView);
        ivRight = (ImageView) headerView.findViewById(R.id.iv_header_storage_pick_right);

        if (orderShopSelf.equals("1"))
        {
            ivRight.setVisibility(View.GONE);
        }
    }







    private void initData()
    {
        mAdapter = new StoragePickAdapter(this,mList,tv_count);
        mListView.setAdapter(mAdapter);
    }



    @Override
    public void onClick(View v)
    {
        if (WindowUtils.isFastClick() || v == null)
        {
            return;
        }

        Intent intent;

        switch (v.getId())
        {
            case R.id.rl_act_storage_pick_allPick:

                // The checkbox only mirrors state; tapping the row flips it and rebuilds both
                // adapter structures together, so the ticks and the position set stay consistent.
                if (cb_allPick.isChecked())
                {
                    cb_allPick.toggle();

                    //全选为false
                    HashMap<Integer,Boolean> isSelectedMap = new HashMap<>();
                    for (int i=0;i<mList.size();i++)
                    {
                        isSelectedMap.put(i,false);
                    }

                    // Unticks every row and empties the position set, so tapping next right after
                    // this shows the "select goods" prompt.
                    mAdapter.setIsSelected(isSelectedMap);

                    mAdapter.setSet(new HashSet<Integer>());
                }
                else
                {
                    cb_allPick.toggle();

                    HashMap<Integer,Boolean> isSelectedMap = new HashMap<>();
                    Set<Integer> set = new HashSet<>();
                    // For three items this builds the set {0,1,2} and marks indices 0, 1 and 2 as
                    // true.
                    for (int i=0;i<mList.size();i++)
                    {
                        set.add(i);
                        isSelectedMap.put(i,true);
                    }

                    mAdapter.setSet((HashSet<Integer>) set);
                    mAdapter.setIsSelected(isSelectedMap);

                }

                mAdapter.notifyDataSetChanged();

                break;
            case R.id.btn_act_storage_pick_next:


                /**
                 * 记录下所选的商品goodsId和数量
                 */
                if (goodsList!=null && goodsList.size()>0)
                {
                    goodsList.clear();
                }

                Set<Integer> set = mAdapter.getPositionSet();
                HashMap<Integer,Integer> intMap = mAdapter.getNumMap();

                Iterator<Integer> it = set.iterator();

                // With nothing ticked the user is prompted and no request is made.
                if (set == null || set.size() == 0 )
                {
                    WindowUtils.showMsg(this,"请选择提货商品");
                    return;
                }

                // Iteration follows HashSet order, so goodsList order is not guaranteed to match
                // the row order.
                while (it.hasNext())
                {
                    Integer index = it.next();

                    //判断取值次数为0，不可提货
                    if (intMap.get(index) == 0)
                    {
                        canTake = false;
                        break;
                    }

                    canTake = true;

                    Storage.GoodsListEntity entity = mList.get(index);
                    // Builds the order line from the row's data and the chosen quantity. The price
                    // is later multiplied by the quantity in getGoods.
                    Goods  goods = new Goods(entity.getGoodsMainPhotoUrl(), entity.getGoodsName(),
                            entity.getDescription(), entity.getPriceSingle(),
                            String.valueOf(intMap.get(index)),
                            entity.getUnit(), "", "", entity.getGoodsId(),"",
                            entity.getSendSelf());

                    goodsList.add(goods);
                }

                if (canTake)
                {
                    //获取货物信息
                    goodsContent = getGoods(goodsList);

                    //点击确认提货，获取其他信息
                    confirmOrder();
                }
                else
                {
                    WindowUtils.showMsg(this,"请确认选择的商品可提货");
                }

                break;
            // Reached only when orderShopSelf is "2", because that is the only case where
            // initEvent registers this row.
            case R.id.rl_header_storage_pick_shopInfo: //修改店铺

                intent = new Intent(this,ShopAddActivity.class);
                startActivityForResult(intent,SHOP_CODE);
                break;
        }
    }


    /**
     * 点击下一步，去确认提货方式和联系方式
     *
     */
    private void confirmOrder()
    {
        // The button stays disabled until onFinished, so repeated taps cannot start parallel
        // requests; onFinished runs on success, error and cancel alike.
        btn_next.setEnabled(false);

        Map<String, ?> userMap = spUtils.readData("meiyan");
        String token = (String) userMap.get("token");
        String cid = (String) userMap.get("cid");

        // Sends the session cid and token from preferences together with the current shopId, which
        // onActivityResult may have changed.
        MyHttpParams params = new MyHttpParams(
                this,  "http://admin.example:80/app_service/client.do",  "stock",  "get_shop_and_take_info");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("shopId", shopId);
        params.addBodyParameter("goodsContent", goodsContent);

        x.http().get(params, new Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                LogUtil.e(result);

                StoragePick pick = new Gson().fromJson(result,StoragePick.class);

                int res_code = pick.getRes_code();

                // res_code 1 opens the confirmation screen, 0 shows the server's message, and any
                // other value starts a re-login.
                if (1 == res_code)
                {

                    Intent intent = new Intent(StoragePickActivity.this, ConfirmPickOrderActivity.class);

                    // goodsList is declared as an ArrayList, so this cast holds; the extra carries
                    // the goods built in onClick.
                    intent.putParcelableArrayListExtra("orderList", (ArrayList<? extends Parcelable>) goodsList);
                    intent.putExtra("shopId",shopId);

                    StoragePick.ShopInfoEntity entity = pick.getShopInfo();
                    StoragePick.TakeInfoEntity entity1 = pick.getTakeInfo();

                    //仓库相关信息
                    StoragePick.StorageInfoEntity entity2 = pick.getStorageInfo();

                    String freight = pick.getFreight();
                    havePayMoney = pick.getHavePayMoney();
                    totalMoney = pick.getTotalMoney();

                    intent.putExtra("shopInfo",entity);
                    intent.putExtra("takeInfo",entity1);
                    intent.putExtra("storageInfo",entity2);
                    intent.putExtra("freight",freight);
                    intent.putExtra("havePayMoney",havePayMoney);
                    intent.putExtra("totalMoney",totalMoney);

                    if (from!=null)
                    {
                        intent.putExtra("from",from);
                    }

                    startActivity(intent);
                }
                else if (res_code == 0)
                {
                    String res_msg = pick.getRes_msg();
                    Toast.makeText(StoragePickActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Marks that a retry is pending. getPickState calls confirmOrder again when
                    // the re-login reports "reload_suc".
                    waitReload = true;
                    NetUtils.reLoading(StoragePickActivity.this, spUtils);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex)
            {

            }

            @Override
            public void onFinished()
            {
                btn_next.setEnabled(true);

            }
        });
    }

    /**
     * Encodes each order line as goodsId~num~unit and joins the lines with commas, with no
     * trailing comma: ids 12 and 7 with counts 3 and 1 and units box and kg give
     * "12~3~box,7~1~kg". Both price and num are parsed as doubles, so a value that is not numeric
     * throws NumberFormatException.
     */
    private String getGoods(List<Goods> orderList)
    {
        String goodsIdsAndCount = "";
        double money = 0;

        for (int i = 0; i < orderList.size(); i++)
        {
            String goodsId = orderList.get(i).getGoodsId();
            String num = orderList.get(i).getNum();
            String unit = orderList.get(i).getUnit();

            money = money + Double.parseDouble(orderList.get(i).getPrice()) * Double.parseDouble(num);

            if (i == orderList.size() - 1)
            {
                goodsIdsAndCount += goodsId + "~" + num+ "~" + unit;
            }
            else
            {
                goodsIdsAndCount += goodsId + "~" + num+ "~" + unit + ",";
            }
        }

        return goodsIdsAndCount;
    }

    private void showEditDialog(int num)
    {
        // The dialog is built once and reused; later calls only reset its number and show it
        // again.
        if (editNumDialog==null)
        {
            editNumDialog = new EditNumDialog(this, "提示", "取消", "确定",num,false);
            editNumDialog.setTitleShow(false);
            // Stops button 2 from closing the dialog on its own, so that it stays open when the
            // quantity is over the limit.
            editNumDialog.setAutoDismiss2(false);
            editNumDialog.setBtn2ClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //比较剩余可提货量与选择提货数量
                    if (Integer.parseInt(mList.get(listPoision).getMaxTake())>=editNumDialog.getNum())
                    {
                        if (editNumDialog!=null && editNumDialog.isShowing())
                        {
                            editNumDialog.dismiss();
                        }

                        mAdapter.getNumMap().put(listPoision,editNumDialog.getNum());

                        mAdapter.notifyDataSetChanged();

                    }
                    else
                    {
                        //提示
                        Toast.makeText(StoragePickActivity.this, "最大可提货量为"+mList.get
                                (listPoision).getMaxTake(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Shows the row's current quantity each time the dialog is reopened.
        editNumDialog.setNum(num);
        editNumDialog.show();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the shop picker is handled; a cancelled one keeps the
        // current shop.
        if (resultCode == RESULT_OK && requestCode == SHOP_CODE)
        {
            shopEntity = data.getParcelableExtra("shop");

            shopName = shopEntity.getShopName();
            shopAdd = shopEntity.getShopAddress();
            shopPhone = shopEntity.getMobile();
            shopId = shopEntity.getShopId();
            // The new shopId is used by the next confirmOrder request.
            storageId = shopEntity.getStorageId();

            CommonUtils.setTextForTV(tv_shopName, shopName);
            CommonUtils.setTextForTV(tv_shopAdd, shopAdd);
            CommonUtils.setTextForTV(tv_shopPhone, shopPhone);
        }


    }


    /**
     * Receives adapter and session events: selection-state changes, requests for the quantity
     * dialog, and re-login outcomes.
     */
    @Subscribe
    public void getPickState(EventMsg event)
    {
        // When the adapter reports that all or only some rows are ticked, the select-all checkbox
        // is kept in step with it.
        if ("stoAllPick".equals(event.getMsg()))
        {
            cb_allPick.setChecked(true);
        }

        if ("stoPartPick".equals(event.getMsg()))
        {
            cb_allPick.setChecked(false);
        }

        if ("showStoragePopu".equals(event.getMsg()))
        {
            //弹出框选择取货量
            showEditDialog(event.getNum());
            // Set after show() but before the user can tap confirm, because show() does not block
            // and the listener reads the index at click time.
            listPoision = event.getPoision();
        }


        // The flag is cleared before retrying, so a later "reload_suc" that this screen did not
        // request starts no second request.
        if ("reload_suc".equals(event.getMsg()) && waitReload)
        {
            waitReload = false;
            confirmOrder();

        }
        else if (!"reload_fail".equals(event.getMsg()) && "user_clean".equals(event.getMsg()))
        {
            // A "user_clean" message hands the session cleanup to AppManager.
            AppManager.getAppManager().userClean(this);
        }


    }



    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the guarded register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Page name reported to MobclickAgent in onResume and onPause; the two calls must use the same
     * string.
     */
    String pageName = "StoragePickActivity_仓储提货";

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(pageName); // 手动统计页面

    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(pageName); // 手动统计页面

        // Resets the goodsIdsAndCount field each time the screen goes into the background.
        goodsIdsAndCount = "";


    }

}
