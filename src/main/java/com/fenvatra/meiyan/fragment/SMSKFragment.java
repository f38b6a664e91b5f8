/*
 * Shows collector details for the on-site payment screen. Name, phone and ID card are first filled
 * from the "meiyan" preferences, then replaced by the first operator the server returns for the
 * shop. getSpData must run before initData, because it sets the shopId that the request sends. On
 * success the operator entity is also posted on EventBus as an object event for other subscribers.
 */
package com.fenvatra.meiyan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.PayType;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 上门收款页面
 */

public class SMSKFragment extends BaseFragment {
    private View view;
    private TextView tv_name;
    private TextView tv_card;
    private TextView tv_phone;
    private Button btn_confirm;
    private SPUtils spUtils;
    private String shopId;
    /**
     * Cash id of the first returned operator; it stays null until a successful response arrives.
     */
    private String cashId;
    private MyHttpParams params;
    private String client_object = "operater";
    private String client_action = "get_operater";
    private String payType = "4";
    private String name;
    private String phone;
    private String card;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_smsk, container, false);
        spUtils = SPUtils.getInstance(getActivity());
        tv_name = (TextView) view.findViewById(R.id.tv_payType_smsk_name);
        tv_card = (TextView) view.findViewById(R.id.tv_payType_smsk_card);
        tv_phone = (TextView) view.findViewById(R.id.tv_payType_smsk_phone);
        getSpData();
        initData();
        return view;
    }

    private void getSpData() {
        // These cached values fill the fields at once, before the server answers.
        Map<String, ?> sp = spUtils.readData("meiyan");
        name = (String) sp.get("collectName");
        phone = (String) sp.get("collectPhone");
        card = (String) sp.get("collectIDCard");
        shopId = (String) sp.get("shop_id");
        CommonUtils.setTextForTV(tv_name, name);
        CommonUtils.setTextForTV(tv_phone, phone);
        CommonUtils.setTextForTV(tv_card, card);
    }

    private void initData() {
        params = new MyHttpParams(getActivity(), "http://admin.shop-service.example:80/app/client.do", client_object,
                client_action);
        params.addBodyParameter("shopId", shopId);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e(s);
                // This local payType hides the field of the same name inside this callback.
                PayType payType = new Gson().fromJson(s, PayType.class);
                int res_code = payType.getRes_code();
                if (1 == res_code) {
                    // If the operator list is empty, the values from preferences stay on screen.
                    if (payType.getOperator().isEmpty()) {
                        return;
                    }
                    // Only the first operator is used; any others are ignored.
                    PayType.OperatorEntity entity = payType.getOperator().get(0);
                    if (entity == null) {
                        return;
                    }
                    cashId = entity.getCashId();
                    // The entity object itself is the event, so subscribers receive it by its type
                    // rather than through an EventMsg.
                    EventBus.getDefault().post(entity);
                    CommonUtils.setTextForTV(tv_name, entity.getName());
                    CommonUtils.setTextForTV(tv_phone, entity.getMobile());
                    CommonUtils.setTextForTV(tv_card, entity.getIdCard());
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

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
    }

    String pageName = "SMSKFragment_上门收款";

    @Override
    public void onResume() {
        super.onResume();
        // Starts page timing for MobclickAgent; it pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart(pageName);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
