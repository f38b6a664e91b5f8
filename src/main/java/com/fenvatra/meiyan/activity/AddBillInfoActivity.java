/*
 * Lets the user create a new invoice record, or edit or delete an existing one, by sending the
 * form fields to the server with xUtils HTTP GET requests. onCreate reads the launch intent first;
 * when "from" is "modify" it copies the passed entity into fields and sets isModify, and initView
 * then uses those fields to prefill the form, so that order must hold. onClick keeps invoiceType
 * and isDefault in step with the selectors, and the confirm button calls insertBillInfo after a
 * phone check. Results travel over EventBus: a success posts a message for other subscribers, and
 * the answer to a session reload arrives in reLoadMsg, which repeats the submission.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.BillInfo;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.fenvatra.meiyan.widget.MessageDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * Description :添加发票信息页面
 * PackageName :com.fenvatra.meiyan.activity
 */
public class AddBillInfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_company;
    private LinearLayout ll_person;

    private ImageView rb_company;
    private ImageView rb_person;

    private EditText et_name;
    private EditText et_receiver;
    private EditText et_phone;
    private EditText et_add;

    private Button btn_confirm;
    private TextView tv_cancel;

    private LinearLayout ll_isDefault;

    private CheckBox cb_isDefault;

    private ImageView iv_delete;

    private LoadDialog dialog;

    /**
     * Object and action names sent for a new invoice; an edit uses a different pair that
     * insertBillInfo builds directly.
     */
    private String client_object = "invoice";
    private String client_action = "insert_invoice";

    private String role;
    private String cid;
    private String token;
    private String companyId;

    private String invoiceName;
    /**
     * "1" marks the company choice and "0" the personal one, matching the two selector rows in
     * onClick; new records start as company.
     */
    private String invoiceType = "1";
    private String invoicePerson;
    private String invoiceMobile;
    private String invoiceAddress;
    private String invoiceId;
    /**
     * Sent as the isDefault body value, "1" for default and "0" otherwise; new records start as
     * default, and both the checkbox and its row rewrite it.
     */
    private String isDefault = "1";

    private MyHttpParams params;

    private SPUtils spUtils;
    private String from;

    /**
     * Set only in onCreate when the intent asks to modify; it selects the edit wording, the edit
     * request and the extra id parameter.
     */
    private boolean isModify = false;
    private BillInfo.InvoiceListEntity invoiceListEntity;

    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && 1 == msg.what) {
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bill_info);

        // The check keeps a second registration from throwing; reLoadMsg depends on this
        // registration to receive reload results, and onDestroy removes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getIntent() != null) {
            Intent intent = getIntent();

            // insertBillInfo later overwrites this value with the stored company_id, so it holds
            // only until the first submission.
            if (intent.hasExtra("companyId")) {
                companyId = intent.getStringExtra("companyId");
            }

            if (intent.hasExtra("from")) {
                from = intent.getStringExtra("from");
                if (from.equals("modify")) {
                    // The delete icon exists only in modify mode; it goes into the title bar
                    // through setRight and asks for confirmation before delBill runs, and a tap
                    // does nothing when there is no network.
                    iv_delete = new ImageView(this);
                    iv_delete.setImageResource(R.mipmap.add_del);
                    setRight(iv_delete);
                    iv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            if (NetUtils.isNetworkConnected(AddBillInfoActivity.this)) {
                                MessageDialog dialog =
                                        new MessageDialog(AddBillInfoActivity.this, "提示", "取消",
                                                "确定", "确定要删除该发票信息吗？", false);
                                dialog.setTitleShow(false);
                                dialog.show();
                                dialog.setBtn2ClickListener(new View.OnClickListener() {
                                    @Override public void onClick(View v) {
                                        delBill();
                                    }
                                });
                            }
                        }
                    });

                    isModify = true;
                    // The entity must arrive as the parcelable "entity" extra; its values are
                    // copied into the plain fields so that initView and insertBillInfo work the
                    // same way in both modes.
                    invoiceListEntity =
                            (BillInfo.InvoiceListEntity) getIntent().getParcelableExtra("entity");
                    invoiceName = invoiceListEntity.getInvoiceName();
                    // Any type other than "0", such as "1", is treated as company, so invoiceType
                    // only ever holds one of the two values.
                    if (invoiceListEntity.getInvoiceType().equals("0")) {
                        invoiceType = "0";
                    } else {
                        invoiceType = "1";
                    }

                    invoicePerson = invoiceListEntity.getInvoicePerson();
                    invoiceMobile = invoiceListEntity.getInvoiceMobile();
                    invoiceAddress = invoiceListEntity.getInvoiceAddress();
                    invoiceId = invoiceListEntity.getInvoiceId();
                    // Replaces the default "1" with the stored flag, which initView uses to tick
                    // or clear the checkbox.
                    isDefault = invoiceListEntity.getIsDefault();

                    setTitle("编辑发票信息");
                }
            } else {
                setTitle("新增发票信息");
            }
        }

        // Must be set before any request, because insertBillInfo and delBill read the session from
        // it.
        spUtils = SPUtils.getInstance(this);
        // initView must run after the intent is read, because it prefills the form only when
        // isModify is already true.
        initView();
        initEvent();
    }

    private void initEvent() {
        ll_company.setOnClickListener(this);
        ll_person.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        ll_isDefault.setOnClickListener(this);
        cb_isDefault.setOnClickListener(this);
    }

    private void initView() {
        ll_company = (LinearLayout) findViewById(R.id.ll_act_add_bill_company);
        ll_person = (LinearLayout) findViewById(R.id.ll_act_add_bill_person);

        rb_company = (ImageView) findViewById(R.id.rb_act_add_bill_company);
        rb_person = (ImageView) findViewById(R.id.rb_act_add_bill_person);

        et_name = (EditText) findViewById(R.id.et_act_add_bill_name);
        et_receiver = (EditText) findViewById(R.id.et_act_add_bill_receive);
        et_phone = (EditText) findViewById(R.id.et_act_add_bill_phone);
        et_add = (EditText) findViewById(R.id.et_act_add_bill_add);

        btn_confirm = (Button) findViewById(R.id.btn_act_add_bill_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_act_add_bill_cancel);

        ll_isDefault = (LinearLayout) findViewById(R.id.ll_act_add_bill_info_isDefault);

        cb_isDefault = (CheckBox) findViewById(R.id.cb_act_add_bill_info_isDefault);
        cb_isDefault.setTag("yes");

        setIsLoadSuc(true);

        // In edit mode the cancel link is hidden and the form shows the copied values; a type of
        // "0" highlights the personal image, and any other type highlights the company one.
        if (isModify) {
            tv_cancel.setVisibility(View.GONE);
            et_name.setText(invoiceName);
            et_phone.setText(invoiceMobile);
            et_add.setText(invoiceAddress);
            et_receiver.setText(invoicePerson);
            if (invoiceType.equals("0")) {
                rb_company.setImageResource(R.mipmap.bill_pitch_no);
                rb_person.setImageResource(R.mipmap.bill_pitch);
            } else {
                rb_company.setImageResource(R.mipmap.bill_pitch);
                rb_person.setImageResource(R.mipmap.bill_pitch_no);
            }

            if (isDefault.equals("1")) {
                cb_isDefault.setChecked(true);
            } else {
                cb_isDefault.setChecked(false);
            }
        }
    }

    /**
     * Handles every click wired in initEvent; each type row swaps the highlighted image and sets
     * invoiceType, and the default checkbox and its surrounding row both update isDefault.
     */
    @Override public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.ll_act_add_bill_company:
                    rb_company.setImageResource(R.mipmap.bill_pitch);
                    rb_person.setImageResource(R.mipmap.bill_pitch_no);
                    invoiceType = "1";
                    break;

                case R.id.ll_act_add_bill_person:
                    rb_company.setImageResource(R.mipmap.bill_pitch_no);
                    rb_person.setImageResource(R.mipmap.bill_pitch);
                    invoiceType = "0";
                    break;

                case R.id.btn_act_add_bill_confirm:
                    invoiceMobile = et_phone.getText().toString();
                    // Only the phone number is checked before submitting; the raw text is tested
                    // here, and insertBillInfo reads it again trimmed.
                    if (CommonUtils.isPhone(invoiceMobile)) {
                        insertBillInfo();
                    } else {
                        WindowUtils.showMsg(AddBillInfoActivity.this, "请填写正确的联系方式");
                    }

                    break;

                case R.id.tv_act_add_bill_cancel:
                    AppManager.getAppManager().finishActivity(this);
                    break;

                case R.id.cb_act_add_bill_info_isDefault:
                    // The CheckBox has already flipped itself when this listener runs, so
                    // isChecked gives the new state; for example, a box that is now unticked sends
                    // "0".
                    isDefault = cb_isDefault.isChecked() ? "1" : "0";
                    break;

                case R.id.ll_act_add_bill_info_isDefault:
                    // A tap on the row outside the box must toggle the box by hand and set
                    // isDefault to match.
                    if (cb_isDefault.isChecked()) {
                        cb_isDefault.setChecked(false);
                        isDefault = "0";
                    } else {
                        cb_isDefault.setChecked(true);
                        isDefault = "1";
                    }
                    break;
            }
        }
    }

    /**
     * 方法描述：新增或编辑发票信息
     */
    private void insertBillInfo() {
        // If a dialog is already showing, as when reLoadMsg repeats the call after a session
        // reload, it is reused instead of a second one being stacked.
        if (dialog == null || !dialog.isShowing()) {
            if (isModify) {
                dialog = new LoadDialog(this, false, "正在编辑...");
            } else {
                dialog = new LoadDialog(this, false, "正在新增...");
            }
            dialog.show();
        }

        // The session is read again on every call, so a retry after a reload picks up the
        // refreshed token; the companyId from the intent is replaced here by the stored
        // company_id.
        Map<String, ?> readData = spUtils.readData("meiyan");
        role = (String) readData.get("role");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        companyId = (String) readData.get("company_id");

        invoiceName = et_name.getText().toString().trim();

        invoicePerson = et_receiver.getText().toString().trim();

        invoiceMobile = et_phone.getText().toString().trim();

        invoiceAddress = et_add.getText().toString().trim();

        // An edit uses the "stock"/"update_invoice_info" pair and adds the record id; a new record
        // uses this class's insert pair.
        if (isModify) {
            params = new MyHttpParams(this, "http://admin.service.example:80/app/client.do", "stock",
                    "update_invoice_info");
        } else {
            params = new MyHttpParams(this, "http://admin.service.example:80/app/client.do",
                    client_object, client_action);
        }
        params.addBodyParameter("invoiceType", invoiceType);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("invoiceName", invoiceName);
        params.addBodyParameter("invoicePerson", invoicePerson);
        params.addBodyParameter("invoiceMobile", invoiceMobile);
        params.addBodyParameter("invoiceAddress", invoiceAddress);

        if (isModify) params.addBodyParameter("id", invoiceId);

        // For role "10" the user's own cid is sent as companyId; any other role sends the stored
        // company_id.
        if (role.equals("10")) {
            params.addBodyParameter("companyId", cid);
        } else {
            params.addBodyParameter("companyId", companyId);
        }

        params.addBodyParameter("isDefault", isDefault);

        // res_code 1 means success and 0 carries a message for the user; any other code starts
        // NetUtils.reLoading, whose outcome comes back to reLoadMsg.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = (Integer) jsonObject.get("res_code");
                    String res_msg = (String) jsonObject.get("res_msg");
                    if (res_code == 1) {
                        // "addbill" is posted to other subscribers before this screen is finished;
                        // the toast and the dialog dismissal come after the finish call.
                        EventBus.getDefault().post(new EventMsg("addbill"));
                        AppManager.getAppManager().finishActivity(AddBillInfoActivity.this);
                        if (isModify) {
                            Toast.makeText(AddBillInfoActivity.this, "编辑成功", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(AddBillInfoActivity.this, "新增成功", Toast.LENGTH_SHORT)
                                    .show();
                        }

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else if (res_code == 0) {
                        Toast.makeText(AddBillInfoActivity.this, res_msg, Toast.LENGTH_SHORT)
                                .show();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        // The dialog stays up in this branch; if the reload succeeds, reLoadMsg
                        // calls insertBillInfo again, and its guard reuses the same dialog.
                        NetUtils.reLoading(AddBillInfoActivity.this, spUtils);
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

            @Override public void onCancelled(Callback.CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override public void onFinished() {

            }
        });
    }

    /**
     * Deletes the current invoice by sending the edit's update action with the record id and
     * cancelMark "1"; it relies on the invoiceId copied in modify mode.
     */
    private void delBill() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, "正在删除...");
            dialog.show();
        }

        // Follows the same company rule as insertBillInfo: role "10" sends its own cid, and other
        // roles send the stored company_id.
        token = (String) spUtils.readData("meiyan").get("token");
        role = (String) spUtils.readData("meiyan").get("role");
        if (role.equals("10")) {
            companyId = (String) spUtils.readData("meiyan").get("cid");
        } else {
            companyId = (String) spUtils.readData("meiyan").get("company_id");
        }

        // This constructor takes no context, unlike the other requests in this class.
        params = new MyHttpParams("http://admin.service.example:80/app/client.do", "stock",
                "update_invoice_info");
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", invoiceId);
        params.addBodyParameter("companyId", companyId);
        params.addBodyParameter("cancelMark", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (1 == res_code) {
                        // On success "updateBill" is posted and the screen is finished by class
                        // rather than by instance; onFinished closes the dialog whatever the
                        // outcome.
                        EventBus.getDefault().post(new EventMsg("updateBill"));
                        Toast.makeText(AddBillInfoActivity.this, res_msg, Toast.LENGTH_SHORT)
                                .show();
                        AppManager.getAppManager().finishActivity(AddBillInfoActivity.class);
                    } else if (res_code == 0) {
                        Toast.makeText(AddBillInfoActivity.this, res_msg, Toast.LENGTH_SHORT)
                                .show();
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

            @Override public void onCancelled(Callback.CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override public void onFinished() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Receives the results of a session reload started by NetUtils.reLoading: "reload_suc" repeats
     * insertBillInfo with the refreshed session, "reload_fail" shows a failure toast and closes
     * the dialog, and "user_clean" closes the dialog and passes this screen to
     * AppManager.userClean.
     */
    @Subscribe public void reLoadMsg(EventMsg msg) {
        if ("reload_suc".equals(msg.getMsg())) {
            insertBillInfo();
        } else if ("reload_fail".equals(msg.getMsg())) {
            Toast.makeText(this, "新增发票信息失败", Toast.LENGTH_SHORT).show();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(this);
        }
    }

    /*友盟统计*/
    String pageName = "AddBillInfoActivity_添加发票信息";

    /**
     * Page start and page end are paired in onResume and onPause under pageName, so each visible
     * period is reported once.
     */
    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * Unregisters so that reload messages no longer reach a destroyed screen.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
