/*
 * Refreshes the account tab on each resume and on each successful reload. initData rebuilds the
 * six-item function grid, reads shop id, role, portrait path and name from preferences, and shows
 * the avatar and name only when isLoad is true. The avatar is taken first from a cached file in
 * the app's external files directory. If there is none, it falls back to a role-based drawable
 * when no portrait path is stored, or else to a server download that is written to the same cached
 * file for later loads. initData relies on the views found in initViewsAndEvents. Analytics page
 * timing brackets onResume and onPause.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.AboutUsActivity;
import com.fenvatra.meiyan.activity.AccountInfoActivity;
import com.fenvatra.meiyan.activity.BillInfoActivity;
import com.fenvatra.meiyan.activity.ChildOrderActivity;
import com.fenvatra.meiyan.activity.MyCollectActivity;
import com.fenvatra.meiyan.activity.MyOrderActivity;
import com.fenvatra.meiyan.activity.PersonInfoActivity;
import com.fenvatra.meiyan.activity.PickPersonManageActivity;
import com.fenvatra.meiyan.activity.StoreManageActivity;
import com.fenvatra.meiyan.adapter.MineFunctionGVAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.ButtonModel;
import com.fenvatra.meiyan.utils.BitmapUtils;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.FileUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.view.CircleImageView;
import com.fenvatra.meiyan.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The "mine" tab shows the function grid, order shortcuts, and the avatar and name read from the
 * "meiyan" preferences. Pull-down starts a reload, and its end is signalled by the
 * "reload_suc" event.
 */
public class NewMineFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private View view;
    private CircleImageView civ_userhead;
    private TextView tv_mineName, tv_orderAll;
    private ImageView iv_setting;
    private LinearLayout ll_waitPay, ll_waitCollect, ll_finish;
    private NoScrollGridView gv_function;
    private SPUtils spUtils;
    /**
     * Labels and icons are parallel arrays read by the same index in initData, so they must stay
     * the same length. Their order also fixes the grid positions handled in onItemClick.
     */
    private String[] functions = {"账号管理", "店铺管理", "发票管理", "我的收藏", "收提货人", "关于我们"};
    private int[] functionImageIds = {R.mipmap.zhanghaoguanli, R.mipmap.dainpuguanli, R.mipmap.fapiaoguanli, R.mipmap.wodeshoucang, R.mipmap.shoutihuoren, R.mipmap.guanyuwomen};

    private PullToRefreshScrollView sv_mine;

    /**
     * Filled by initData from preferences. shopId is passed on to the pick-up person screen, and
     * role picks the fallback avatar.
     */
    private String shopId, role;

    /**
     * The same name goes to onPageStart and onPageEnd, so each visit is counted as one pair.
     */
    String pageName = "MineFragment_我的";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so "reload_suc" is received for
        // the whole life of the fragment, not just of its view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_mine, container, false);

        spUtils = SPUtils.getInstance(getActivity());

        return view;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        gv_function = (NoScrollGridView) view.findViewById(R.id.gv_frag_mine_function);
        tv_orderAll = (TextView) view.findViewById(R.id.tv_frag_mine_order_all);
        ll_waitPay = (LinearLayout) view.findViewById(R.id.ll_frag_mine_order_wait_pay);
        ll_waitCollect = (LinearLayout) view.findViewById(R.id.ll_frag_mine_order_wait_collect);
        ll_finish = (LinearLayout) view.findViewById(R.id.ll_frag_mine_order_finish);
        civ_userhead = (CircleImageView) view.findViewById(R.id.civ_frag_goods_comment_userhead);
        iv_setting = (ImageView) view.findViewById(R.id.iv_frag_mine_setting);
        tv_mineName = (TextView) view.findViewById(R.id.tv_frag_mine_name);

        sv_mine = (PullToRefreshScrollView) view.findViewById(R.id.sv_frag_mine);


        tv_orderAll.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        ll_waitPay.setOnClickListener(this);
        ll_waitCollect.setOnClickListener(this);
        ll_finish.setOnClickListener(this);
        civ_userhead.setOnClickListener(this);
        gv_function.setOnItemClickListener(this);
        sv_mine.setOnRefreshListener(this);
    }

    private void initData() {

        // The list and adapter are rebuilt on every call, so the grid is reset on each resume and
        // each successful reload.
        List<ButtonModel> btns = new ArrayList<>();
        for (int i = 0; i < functions.length; i++) {
            ButtonModel btn = new ButtonModel();
            btn.setText(functions[i]);
            // The id holds the icon's drawable resource, not a separate key.
            btn.setId(functionImageIds[i]);

            btns.add(btn);

        }

        MineFunctionGVAdapter functionAdapter = new MineFunctionGVAdapter(getActivity(), btns);
        gv_function.setAdapter(functionAdapter);

        Map<String, ?> readData = spUtils.readData("meiyan");

        shopId = (String) readData.get("shop_id");
        role = (String)readData.get("role");
        // isLoad is a Boolean, so a missing key reads as null. Null or false leaves the avatar and
        // name views unchanged.
        Boolean isLoad = (Boolean) readData.get("isLoad");
        String portraitUrl = (String) readData.get("portrait");
        String name = (String) readData.get("name");

        if (isLoad != null) {
            if (isLoad) {
                // This file name must match the one written in initNetUserPhoto, or the downloaded
                // copy would never be found.
                getExternafFileImage("meiyanPortrait.jpg", portraitUrl);
                CommonUtils.setTextForTV(tv_mineName, name);
            }
        }

    }

    /**
     * 获取外部存储路径
     * 用户的头像
     */
    private void getExternafFileImage(String imageName, String portraitUrl) {
        // getExternalFilesDir returns null when shared storage is unavailable; in that case no
        // avatar is set, not even the role fallback.
        File file = getActivity().getExternalFilesDir(null);

        if (file != null && file.exists()) {
            String imagePath = file.getPath() + "/" + imageName;
            // A cached file wins over the stored portrait path, so a newly stored portrait is not
            // fetched while the old file exists.
            if (FileUtils.isHaveImage(new File(imagePath))) {
                civ_userhead.setImageBitmap(BitmapUtils.decodeBitmapPath(imagePath, 150, 150));
            } else {
                if (TextUtils.isEmpty(portraitUrl)) {
                    // Roles other than the five listed leave the view with whatever image it
                    // already had.
                    switch (role) {
                        case "1":
                            civ_userhead.setImageResource(R.mipmap.my_boss);
                            break;
                        case "2":
                          civ_userhead.setImageResource(R.mipmap.my_manage);
                            break;
                        case "3":
                            civ_userhead.setImageResource(R.mipmap.my_purchase);
                            break;
                        case "4":
                            civ_userhead.setImageResource(R.mipmap.my_cook);
                            break;
                        case "10":
                            civ_userhead.setImageResource(R.mipmap.my_person);
                            break;
                        default:
                            break;
                    }
                } else {
                    initNetUserPhoto(portraitUrl);
                }
            }
        }
    }

    private void initNetUserPhoto(String portraitUrl) {
        // Shows default_32 while loading and on failure. The image is not cropped but stretched
        // with FIT_XY, and the memory cache lets repeated binds of the same url reuse the decoded
        // image.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setCrop(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.default_32)
                .setLoadingDrawableId(R.mipmap.default_32)
                .setUseMemCache(true)
                .build();
        String url = "http://admin.shop.example:80" + portraitUrl;
        x.image().bind(civ_userhead, url, imageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                // getActivity is null once the fragment is detached, and the file location needs
                // it, so the save is skipped then.
                if (result != null && getActivity() != null) {

                    // 将下载的头像缓存到外部存储
                    File file = new File(getActivity().getExternalFilesDir(null), "meiyanPortrait.jpg");

                    Bitmap bitmap = ((BitmapDrawable) result).getBitmap();
                    // The downloaded bitmap is re-encoded as JPEG at quality 100 and written to
                    // the file that getExternafFileImage checks first.
                    byte[] bitmapdata = BitmapUtils.Bitmap2Bytes(Bitmap.CompressFormat.JPEG, 100, bitmap);
                    FileOutputStream fos = null;
                    try {
                        // Opening the stream inside try means a failed open or write is only
                        // logged; finally closes the stream whenever it was opened.
                        fos = new FileOutputStream(file);
                        fos.write(bitmapdata);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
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

    @Subscribe
    public void getLoadState(EventMsg eventMsg) {
        // Only a successful reload refreshes the data and ends the pull-to-refresh; other messages
        // are ignored here.
        if ("reload_suc".equals(eventMsg.getMsg())) {
            initData();
            sv_mine.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on each resume picks up preference changes made while another screen was on
        // top.
        initData();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onClick(View view) {
        // Each order tile opens ChildOrderActivity with a fixed orderStatus string: "1" for the
        // wait-pay tile, "5" for wait-collect and "6" for finished. The all-orders text opens
        // MyOrderActivity instead.
        switch (view.getId()) {
            case R.id.tv_frag_mine_order_all:
                Intent orderIntent = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(orderIntent);
                break;
            case R.id.ll_frag_mine_order_wait_pay:
                Intent waitPayIntent = new Intent(getActivity(), ChildOrderActivity.class);
                waitPayIntent.putExtra("orderStatus", "1");
                startActivity(waitPayIntent);
                break;
            case R.id.ll_frag_mine_order_wait_collect:
                Intent waitCollectIntent = new Intent(getActivity(), ChildOrderActivity.class);
                waitCollectIntent.putExtra("orderStatus", "5");
                startActivity(waitCollectIntent);
                break;
            case R.id.ll_frag_mine_order_finish:
                Intent orderFinishIntent = new Intent(getActivity(), ChildOrderActivity.class);
                orderFinishIntent.putExtra("orderStatus", "6");
                startActivity(orderFinishIntent);
                break;
            // The settings icon falls through to the avatar case, so both open PersonInfoActivity.
            case R.id.iv_frag_mine_setting:
            case R.id.civ_frag_goods_comment_userhead:
                Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of the functions array. Position 2 also passes "come" =
        // "mine" to BillInfoActivity, and position 4 passes the shopId read in initData with
        // isManage set to true.
        switch (position) {
            case 0: //跳转到账号管理界面
                Intent accountIntent = new Intent(getActivity(), AccountInfoActivity.class);
                startActivity(accountIntent);
                break;
            case 1:
                Intent storeIntent = new Intent(getActivity(), StoreManageActivity.class);
                startActivity(storeIntent);
                break;
            case 2: //跳转到发票管理界面
                Intent billIntent = new Intent(getActivity(), BillInfoActivity.class);
                billIntent.putExtra("come", "mine");
                startActivity(billIntent);
                break;
            case 3:
                startActivity(new Intent(getActivity(), MyCollectActivity.class));
                break;
            case 4:
                Intent pickPersonIntent = new Intent(getActivity(), PickPersonManageActivity.class);
                pickPersonIntent.putExtra("shopId", shopId);
                pickPersonIntent.putExtra("isManage", true);
                startActivity(pickPersonIntent);
                break;
            case 5:
                Intent aboutUsIntent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(aboutUsIntent);
                break;
        }
    }

    /**
     * The refresh completes when NetUtils.reLoading leads to "reload_suc" in getLoadState.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        NetUtils.reLoading(getActivity(), spUtils);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }
}
