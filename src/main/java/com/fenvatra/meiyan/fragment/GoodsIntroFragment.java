/*
 * Displays the introduction of one purchase entry: text fields such as name, brand, origin and
 * specs, plus a list of extra photos that open in a pager dialog when tapped. The data does not
 * come from arguments; the fragment registers itself on the default EventBus in onCreate, receives
 * a GoodsDetail.PurchaseEntity through the getData subscriber and unregisters in onDestroy.
 * initView binds the views and uses the stored "meiyan" preferences to decide whether the
 * reback-rate row is shown. getData writes into those views, so it relies on onCreateFragmentView
 * having run before an entity is posted.
 */
package com.fenvatra.meiyan.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.adapter.GoodsImageAdapter;
import com.fenvatra.meiyan.model.GoodsDetail;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.view.MyLinearLayoutForListView;
import com.fenvatra.meiyan.widget.ImagePagerDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Description: 商品详情-商品介绍Fragment
 */
public class GoodsIntroFragment extends BaseFragment {
    private TextView tv_name;
    private TextView tv_brand;
    private TextView tv_add;
    private TextView tv_provider;
    private TextView tv_unit;
    private TextView tv_keepDay;
    private TextView tv_back;
    private TextView tv_guige;
    private TextView tv_licenseNo;
    private TextView tv_storeWay;
    private TextView tv_makeInfo;
    private TextView tv_des;
    private MyLinearLayoutForListView mListView;
    private LinearLayout ll_back;
    private SPUtils spUtils;
    private View view;

    public GoodsIntroFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps the same instance from being registered a second time if
        // onCreate runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_goods_intro, container, false);
        spUtils = SPUtils.getInstance(getActivity());
        initView();

        return view;
    }

    private void initView() {
        tv_name = (TextView) view.findViewById(R.id.tv_goods_detail_introduce_name);
        tv_brand = (TextView) view.findViewById(R.id.tv_goods_detail_introduce_brand);
        tv_add = (TextView) view.findViewById(R.id.tv_goods_detail_introduce_add);
        tv_provider = (TextView) view.findViewById(R.id.tv_goods_detail_introduce_provider);
        tv_unit = (TextView) view.findViewById(R.id.tv_goods_detail_introduce_unit);
        tv_keepDay = (TextView) view.findViewById(R.id.tv_goods_detail_introduce_keepDay);
        tv_back = (TextView) view.findViewById(R.id.tv_goods_detail_introduce_back);
        tv_guige = (TextView) view.findViewById(R.id.tv_goods_detail_introduce_guige);
        tv_licenseNo = (TextView) view.findViewById(R.id.tv_goods_detail_introduce_licenseNo);
        tv_storeWay = (TextView) view.findViewById(R.id.tv_goods_detail_introduce_storeWay);
        tv_makeInfo = (TextView) view.findViewById(R.id.tv_goods_detail_introduce_makeInfo);
        tv_des = (TextView) view.findViewById(R.id.tv_goods_detail_introduce_des);
        mListView=(MyLinearLayoutForListView)view.findViewById(R.id.lv_goods_detail_introduce);
        ll_back=(LinearLayout)view.findViewById(R.id.ll_frag_goods_intro_back);
        // Reads isLoad and role from the "meiyan" preference store; isLoad is cast to a Boolean
        // object, so a missing entry yields null, which the check below treats like a logged-out
        // user.
        Map<String, ?> readData = spUtils.readData("meiyan");
        Boolean isLoad = (Boolean) readData.get("isLoad");
        String role = (String) readData.get("role");
        // Roles 1, 2, 3, 4 and 5 (and logged-out users) do not see the reback-rate row
        if ((isLoad != null&&isLoad) && !TextUtils.isEmpty(role) && !"null".equals(role)
                && !"1".equals(role) && !"2".equals(role) && !"5".equals(role)) {
            // Reached only when isLoad is true and role is a non-empty string other than "null",
            // "1", "2" or "5"; roles 3 and 4 are hidden here. For example, role "6" keeps the row
            // visible, and every case that falls to the else branch hides it.
            if ("3".equals(role) || "4".equals(role)) {
                ll_back.setVisibility(View.GONE);
            }
        }else{
            ll_back.setVisibility(View.GONE);
        }

    }

    @Subscribe
    public void getData(final GoodsDetail.PurchaseEntity entity) {
        // A null entity is ignored, and the views keep whatever text they had before.
        if (entity != null) {
            String name = entity.getName();
            String brand = entity.getBrand();
            String providerName = entity.getProviderName();
            String productAddr = entity.getProductAddr();
            String unit = entity.getUnit();
            String keepDay = entity.getKeepDay();
            String rebackRate = entity.getRebackRate();
            String guige = entity.getGuige();
            String licenseNo = entity.getLicenseNo();
            String storeWay = entity.getStoreWay();
            String makeInfo = entity.getMakeInfo();
            String detail = entity.getDetail();
            CommonUtils.setTextForTV(tv_name, name);
            CommonUtils.setTextForTV(tv_brand, brand);
            CommonUtils.setTextForTV(tv_add, productAddr);
            CommonUtils.setTextForTV(tv_provider, providerName);
            CommonUtils.setTextForTV(tv_unit, unit);
            CommonUtils.setTextForTV(tv_guige, guige);
            CommonUtils.setTextForTV(tv_licenseNo, licenseNo);
            CommonUtils.setTextForTV(tv_storeWay, storeWay);
            CommonUtils.setTextForTV(tv_makeInfo, makeInfo);
            CommonUtils.setTextForTV(tv_keepDay, keepDay);
            CommonUtils.setTextForTV(tv_back, rebackRate);
            CommonUtils.setTextForTV(tv_des, detail);

            // The photo list is dereferenced right away, so the entity must carry a non-null list.
            final List<String> otherPhotosUrl = entity.getOtherPhotosUrl();
            // Only more than one URL fills the list; with zero or one URL no adapter is set and
            // the list keeps its earlier contents.
            if(otherPhotosUrl.size()>1){
                // The first photo is the cover; the rest are shown here
                final List<String> imgList = otherPhotosUrl.subList(1, otherPhotosUrl.size());
                // subList is a view over the original list, so the adapter and the dialog share
                // it. For example, with 4 URLs imgList holds indices 1 to 3.
                GoodsImageAdapter mAdapter = new GoodsImageAdapter(getActivity(), imgList);
                mListView.setAdapter(mAdapter);

                mListView.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener() {
                    @Override
                    public void onItemClicked(View v, Object item, int position) {
                        // The position indexes imgList, not otherPhotosUrl. Tapping the first
                        // shown image opens the pager at imgList entry 0, which is the second URL
                        // overall.
                        ImagePagerDialog imagePagerDialog = new ImagePagerDialog(mContext, position, imgList);
                        imagePagerDialog.show(getChildFragmentManager(), null);
                    }
                });
            }

        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so that the bus stops delivering entities to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shared by onPageStart in onResume and onPageEnd in onPause so that the two analytics calls
     * pair up.
     */
    String pageName = "GoodsIntroFragment_商品介绍";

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
