/*
 * Collects the details an existing user needs to register (role, company, shop, a stall for the
 * chef role "4", name and gender) and submits them in one HTTP request. The mobile number comes
 * from the launching intent. Clicks either open the role popup, which reports back through
 * selectRole, or open picker activities whose results onActivityResult stores in fields. The
 * register click validates those fields and calls confirmRegister. A company must be chosen before
 * a shop, and a new company or role clears the shop or stall chosen under the old one. On success
 * the user goes to the review-waiting screen and the earlier login and registration screens are
 * finished.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.pop.SelectRolePopup;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.ta.utdid2.android.utils.StringUtils;

import kankan.wheel.widget.WheelView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 老用户注册
 */
public class OldRegisterActivity extends BaseActivity implements View.OnClickListener, SelectRolePopup.RoleSelector {

    /**
     * Request codes that tell onActivityResult which picker returned, so its result lands in the
     * right fields.
     */
    private static final int SELECT_COMPANY = 1001;
    private static final int SELECT_SHOP = 1002;
    private static final int SELECT_STALLS = 1003;
    /**
     * The company fields below are all filled together from a SELECT_COMPANY result; only
     * companyId and the displayed name are used afterwards.
     */
    private String companyProvinceName;
    private String companyCityName;
    private String companyAdd;
    private String companyId;
    private String companyName;
    private TextView tv_role;
    private SelectRolePopup mSelectRolePopup;
    private LoadDialog dialog;
    private ImageView iv_arrowRole;
    private RelativeLayout rl_company;
    private RelativeLayout rl_shop;
    private LinearLayout ll_man;
    private LinearLayout ll_woman;
    private TextView iv_register;
    private MyHttpParams params;
    private EditText et_name;
    private TextView tv_companyName;
    private TextView tv_storeName;
    private TextView tv_stalls;
    private LinearLayout ll_stalls;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    protected String[] mProvinceDatas;
    protected String mCurrentProviceName = "";
    protected String mCurrentCityName = "";
    protected String mCurrentDistrictName = "";
    protected String mCurrentZipCode = "";

    /**
     * These object and action strings are passed to MyHttpParams with the endpoint when the
     * request is built.
     */
    private String client_object = "user"; // 注册所属对象
    private String client_action = "new_user_regist_info_add";// 注册行为(实名制)
    private String roleCode;
    private String shopName;
    private String shopId;
    private String userName;
    private String stallsId;
    private String stalls;
    private String mobile;
    /**
     * Starts as "M" to match the male row that initView marks selected; the gender rows switch it
     * between "M" and "F".
     */
    private String userGender = "M";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_register);
        setTitle("老用户注册");
        // The number is sent unchanged as the "mobile" parameter; it is null if the launching
        // intent has no such extra.
        mobile = getIntent().getStringExtra("mobile");
        initView();
        initEvent();
    }

    private void initView() {
        tv_role = (TextView) findViewById(R.id.tv_act_old_register_info_role);
        iv_arrowRole = (ImageView) findViewById(R.id.iv_arrow_role);
        rl_company = (RelativeLayout) findViewById(R.id.rl_act_old_register_info_company);
        rl_shop = (RelativeLayout) findViewById(R.id.rl_act_old_register_info_shop);
        tv_companyName = (TextView) findViewById(R.id.tv_act_old_register_info_company_name);
        tv_storeName = (TextView) findViewById(R.id.tv_act_old_register_info_shop);
        tv_stalls = (TextView) findViewById(R.id.tv_act_old_register_info_stalls);
        ll_man = (LinearLayout) findViewById(R.id.ll_act_old_register_man);
        ll_stalls = (LinearLayout) findViewById(R.id.ll_act_old_register_info_stalls);
        // The male row is preselected so the visible state agrees with the userGender default.
        ll_man.setSelected(true);
        ll_woman = (LinearLayout) findViewById(R.id.ll_act_old_register_woman);
        iv_register = (TextView) findViewById(R.id.iv_act_old_register_zhuce);
        et_name = (EditText) findViewById(R.id.et_act_old_register_info_name);
    }

    private void initEvent() {
        tv_role.setOnClickListener(this);
        iv_arrowRole.setOnClickListener(this);
        rl_company.setOnClickListener(this);
        rl_shop.setOnClickListener(this);
        ll_man.setOnClickListener(this);
        ll_woman.setOnClickListener(this);
        iv_register.setOnClickListener(this);
        ll_stalls.setOnClickListener(this);
    }

    /**
     * 选择角色
     */
    private void showRoleSelPopupWindow() {
        // 设置popwind背景透明
        if (mSelectRolePopup == null) {
            // The popup is created once and reused on later clicks; its dismiss listener restores
            // full window opacity.
            mSelectRolePopup = new SelectRolePopup(this, this);
            mSelectRolePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                }
            });
        }
        // Shows the popup under the role label, shifted 60 px left and 10 px down, and dims the
        // window to 0.9 alpha until it is dismissed.
        mSelectRolePopup.showAsDropDown(tv_role, -60, 10);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.9f;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 注册
            case R.id.iv_act_old_register_zhuce:
                // Checks run in a fixed order: role, company, shop, stall (only for role "4"),
                // then name. The first missing value shows a message and returns, so no request is
                // sent.
                if (StringUtils.isEmpty(roleCode)) {
                    WindowUtils.showMsg(this, "请选择用户角色");
                    return;
                }
                if (StringUtils.isEmpty(companyId)) {
                    WindowUtils.showMsg(this, "请选择公司/酒店");
                    return;
                }
                if (StringUtils.isEmpty(shopId)) {
                    WindowUtils.showMsg(this, "请选择店铺");
                    return;
                }
                // roleCode is already known to be non-empty here, so calling equals on it is safe.
                if (roleCode.equals("4") && StringUtils.isEmpty(stallsId)) {
                    WindowUtils.showMsg(this, "请选择档口");
                    return;
                }
                userName = et_name.getText().toString().trim();
                if (StringUtils.isEmpty(userName)) {
                    WindowUtils.showMsg(this, "请填写姓名");
                    return;
                }
                // Disabled so repeated taps cannot send duplicate registrations; onFinished
                // re-enables it.
                iv_register.setEnabled(false);
                confirmRegister();// 确认注册
                break;
            // 弹出popwindow选择角色
            case R.id.tv_act_old_register_info_role:
            case R.id.iv_arrow_role:
                // 点击弹出popvindow加载角色列表
                showRoleSelPopupWindow();
                break;
            // 点击选择厨师档口
            case R.id.ll_act_old_register_info_stalls:
                Intent stallsIntent = new Intent(this, SelectStallsActivity.class);
                // The current stall id is passed only when one is set; after a role change
                // selectRole has emptied it, so none is passed.
                if (!StringUtils.isEmpty(stallsId)) {
                    stallsIntent.putExtra("stallsId", stallsId);
                }
                stallsIntent.putExtra("from", "register");
                startActivityForResult(stallsIntent, SELECT_STALLS);
                break;
            // 点击选择性别-男
            case R.id.ll_act_old_register_man:
                userGender = "M";
                ll_man.setSelected(true);
                ll_woman.setSelected(false);
                break;
            // 点击选择性别-女
            case R.id.ll_act_old_register_woman:
                userGender = "F";
                ll_man.setSelected(false);
                ll_woman.setSelected(true);
                break;
            // 点击选择所在公司
            case R.id.rl_act_old_register_info_company:
                Intent intentCompany = new Intent(this, SelectCompanyActivity.class);
                startActivityForResult(intentCompany, SELECT_COMPANY);
                break;
            // 点击选择所在店铺
            case R.id.rl_act_old_register_info_shop:
                // Shops are listed per company, so the company id is sent to the shop picker and a
                // company must be chosen first.
                if (companyId == null) {
                    WindowUtils.showMsg(this, "请选择公司/酒店");
                    return;
                }
                Intent intentStore = new Intent(this, StoreManageActivity.class);
                intentStore.putExtra("register", "register");
                intentStore.putExtra("companyId", companyId);
                startActivityForResult(intentStore, SELECT_SHOP);
                break;
            default:
                break;
        }
    }

    @Override
    public void selectRole(String role) {
        // Any role choice resets the stall. For example, choosing "4", picking a stall, then
        // choosing "1" leaves stallsId as "", so no stall is sent and the stall row stays hidden.
        roleCode = role;
        stallsId = "";
        tv_stalls.setText("请选择");
        ll_stalls.setVisibility(View.GONE);
        // Only role "4" shows the stall row again. A code outside 1–4 still sets roleCode but
        // leaves the label text unchanged.
        switch (role) {
            case "1":
                tv_role.setText("老板");
                break;
            case "2":
                tv_role.setText("管理员");
                break;
            case "4":
                tv_role.setText("厨师");
                ll_stalls.setVisibility(View.VISIBLE);
                break;
            case "3":
                tv_role.setText("采购");
                break;
        }
    }

    private void confirmRegister() {
        // A new parameter object is built on each submit, so fields from an earlier attempt are
        // not carried over.
        params = new MyHttpParams(this, "http://admin.service.example:80/app_service/client.do", client_object, client_action);
        //角色
        params.addBodyParameter("roleCode", roleCode);
        //手机号码
        params.addBodyParameter("mobile", mobile);
        // 标识是以前的用户
        params.addBodyParameter("old", "1");

        //公司id
        params.addBodyParameter("companyId", companyId);
        //店铺id
        params.addBodyParameter("shopId", shopId);
        //姓名
        params.addBodyParameter("userName", userName);
        //性别
        params.addBodyParameter("userGender", userGender);
        // The stall id is sent only when it is non-empty, which in practice means the chef role
        // after a stall was picked.
        if (!StringUtils.isEmpty(stallsId)) {
            params.addBodyParameter("stallsId", stallsId);
        }
        params.addBodyParameter("userGender", userGender);
        LogUtil.e(params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A res_code of 1 means success and 0 means failure with a message in res_msg;
                    // any other value shows the user nothing.
                    int res_code = (int) jsonObject.get("res_code");
                    if (res_code == 1) {
                        // 跳到等待审核页面
                        startActivity(new Intent(OldRegisterActivity.this, WaitCheckActivity.class));
                        // 销毁之前的activity
                        AppManager.getAppManager().finishActivity(OldRegisterActivity.this);
                        // Finishes the earlier login and registration screens so that going back
                        // from the waiting screen does not return into this flow.
                        AppManager.getAppManager().finishActivity(RegisterChooseActivity.class);
                        AppManager.getAppManager().finishActivity(RegisterActivity.class);
                        AppManager.getAppManager().finishActivity(LoginActivity.class);
                        AppManager.getAppManager().finishActivity(LoginOrRegisterActivity.class);

                    } else if (res_code == 0) {
                        // 注册失败
                        String res_msg = (String) jsonObject.get("res_msg");
                        Toast.makeText(OldRegisterActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, with no message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error path only closes the dialog; the register button is re-enabled in
                // onFinished.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFinished() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Re-enables the button that was disabled before submitting, so the user can try
                // again after a failed or rejected attempt.
                iv_register.setEnabled(true);
            }
        });
    }

    /**
     * 前一个页面获取回来的数据显示
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 判断是否有值
        if (resultCode == RESULT_OK) {
            // 是否来自公司选择
            if (requestCode == SELECT_COMPANY) {
                // The shop belonged to the previous company, so it is cleared and the register
                // check requires a new shop. The stall is not cleared here.
                shopId = "";
                shopName = "";
                tv_storeName.setText("请选择");
                companyName = data.getStringExtra("companyName");
                companyId = data.getStringExtra("companyId");
                companyProvinceName = data.getStringExtra("companyProvinceName");
                companyCityName = data.getStringExtra("companyCityName");
                companyAdd = data.getStringExtra("companyAdd");
                CommonUtils.setTextForTV(tv_companyName, companyName);

                // 是否来自店铺选择
            } else if (requestCode == SELECT_SHOP) {
                // The shop picker returns both the id that is sent and the name that is displayed.
                shopId = data.getStringExtra("shopId");
                shopName = data.getStringExtra("shopName");
                tv_storeName.setText(shopName);
                // 是否来自档口选择
            } else if (requestCode == SELECT_STALLS) {
                // Storing stallsId lets the role "4" check pass and adds the stall to the request.
                stalls = data.getStringExtra("stalls");
                stallsId = data.getStringExtra("stallsId");
                tv_stalls.setText(stalls);
            }
        }
    }
}
