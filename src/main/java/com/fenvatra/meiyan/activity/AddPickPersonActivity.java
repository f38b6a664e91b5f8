/*
 * Lets the user add a new pick-up contact or edit an existing one, then submits it to the server.
 * Launch extras choose the mode: "from" equal to "modify" loads a PickPerson.TakeGoodsInfoEntity
 * and pre-fills the form. Otherwise the form starts empty with the default flag on. Pressing save
 * validates the fields and sends an add or update request with the cached cid and token. Success
 * posts an EventBus message and closes the screen. Other result codes start a re-login, and the
 * EventBus subscriber then retries the save or stops.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.PickPerson;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class AddPickPersonActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_name;
    private EditText et_phone;
    private EditText et_card;
    private Button btn_save;
    private CheckBox cb_isDefault;
    private LinearLayout ll_isDefault;

    private SPUtils spUtils;
    /**
     * Object/action pair for the add request; the edit path keeps this object but uses the update
     * action instead.
     */
    private String client_object = "stock";
    private String client_action = "add_shop_taker_info";
    private LoadDialog dialog;
    private MyHttpParams params;
    /**
     * Sent as "1" or "0", so a new contact is submitted as the default unless the user toggles it
     * off.
     */
    private String isDefault = "1";

    /**
     * Set once in onCreate; chooses the request action, the dialog text and which EventBus message
     * is posted on success.
     */
    private boolean isModify;
    private PickPerson.TakeGoodsInfoEntity takeGoodsInfoEntity;

    private String contactName;
    private String contactPhone;

    private String cid;
    private String token;

    /**
     * Only filled in modify mode, where it is sent as the "id" of the record to update.
     */
    private String pickId;
    private String shopId;

    /**
     * A message with what == 1 reruns saveInfo on the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg != null){
                if(1 == msg.what){
                    saveInfo();
                }
            }
        }
    };
    //页面统计名称
    String pageName="AddPickPersonActivity_新增收提货人Activity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pick_person);
        setTitle("新增收提货人信息");
        // The guard avoids registering twice; onDestroy unregisters.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        if(intent != null){
            shopId = intent.getStringExtra("shopId");
            String from = intent.getStringExtra("from");
            if(from.equals("modify")){
                isModify = true;
                takeGoodsInfoEntity = intent.getParcelableExtra("entity");
            }else{
                isModify = false;
            }
        }
        spUtils = SPUtils.getInstance(this);
        et_name = (EditText) findViewById(R.id.et_act_add_pick_person_name);
        et_phone = (EditText) findViewById(R.id.et_act_add_pick_person_phone);
        et_card = (EditText) findViewById(R.id.et_act_add_pick_person_card);
        btn_save = (Button) findViewById(R.id.btn_act_add_pick_person_save);

        ll_isDefault = (LinearLayout) findViewById(R.id.ll_act_add_pick_person_isDefault);
        cb_isDefault = (CheckBox) findViewById(R.id.cb_act_add_pick_person_isDefault);

        if(isModify){
            if(takeGoodsInfoEntity != null){
                // In modify mode the entity's shopId replaces the one from the intent extra.
                shopId = takeGoodsInfoEntity.getShopId();
                pickId = takeGoodsInfoEntity.getId();
                et_name.setText(takeGoodsInfoEntity.getContactName());
                et_phone.setText(takeGoodsInfoEntity.getContactPhone());
                //情况分析是默认的or不是默认的
                String idDefault = takeGoodsInfoEntity.getIsDefault();
                // Only the exact string "1" counts as default; any other value, for example "0" or
                // "2", is treated as not default.
                if(idDefault.equals("1")){
                    cb_isDefault.setChecked(true);
                    isDefault = "1";
                }else{
                    cb_isDefault.setChecked(false);
                    isDefault = "0";
                }
            }
        }
        setIsLoadSuc(true);
        //标记与当前选中状态保持一致
        cb_isDefault.setTag("1".equals(isDefault) ? "yes" : "no");
        btn_save.setOnClickListener(this);
        ll_isDefault.setOnClickListener(this);
        cb_isDefault.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    /**
     * Reads the two fields, checks them, then sends the add or update request and handles the
     * reply. It is also the retry entry point after a successful re-login, so it rebuilds
     * everything it sends each time it runs.
     */
    private void saveInfo() {
        contactName = et_name.getText().toString();
        contactPhone = et_phone.getText().toString();
        if(!TextUtils.isEmpty(contactName) && !TextUtils.isEmpty(contactPhone)){
            // The number is rejected only if it is neither a mobile nor a fixed-line number by
            // CommonUtils.
            if(!CommonUtils.isPhone(contactPhone) && !CommonUtils.isFixedPhone(contactPhone)){
                WindowUtils.showMsg(AddPickPersonActivity.this, "请填写正确的联系方式");
            }else{
                // Credentials are re-read on every call, so a retry after re-login sends whatever
                // the "meiyan" store holds at that moment.
                Map<String, ?> readData = spUtils.readData("meiyan");
                cid = (String) readData.get("cid");
                token = (String) readData.get("token");
                //获取网络身份
                if(isModify){
                    // An already-showing dialog is reused, so a retry does not stack a second
                    // dialog on top.
                    if(dialog == null || !dialog.isShowing()){
                        dialog = new LoadDialog(this,false,"正在编辑...");
                        dialog.show();
                    }
                    // Edit mode switches to the update action and adds the record id; the
                    // remaining parameters are the same for both modes.
                    params = new MyHttpParams(this, "http://api.example:80/app/client.do", client_object,"update_shop_taker_info");
                    params.addBodyParameter("id",pickId);
                }else{
                    if(dialog == null || !dialog.isShowing()){
                        dialog = new LoadDialog(this,false,"正在新增...");
                        dialog.show();
                    }
                    params = new MyHttpParams(this, "http://api.example:80/app/client.do", client_object,client_action);
                }
                params.addBodyParameter("cid",cid);
                params.addBodyParameter("token",token);
                params.addBodyParameter("contactName",contactName);
                params.addBodyParameter("contactPhone",contactPhone);
                params.addBodyParameter("contactIdCard","");//证件号为空
                params.addBodyParameter("shopId",shopId);
                params.addBodyParameter("isDefault",isDefault);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.e(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // res_code 1 means success, 0 means the server sent a message to show,
                            // and any other value starts a re-login.
                            int res_code = jsonObject.getInt("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            if(1 == res_code){//请求成功
                                if(dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                    // Clearing the reference makes the next save create a fresh
                                    // dialog.
                                    dialog = null;
                                }
                                if(isModify){//编辑
                                    EventBus.getDefault().post(new EventMsg("editPick"));
                                }else{//新增
                                    EventBus.getDefault().post(new EventMsg("addPick"));
                                }
                                // The event is posted before finishing, so screens listening for
                                // "editPick" or "addPick" can refresh their lists.
                                AppManager.getAppManager().finishActivity(AddPickPersonActivity.this);
                            }else if(res_code == 0){
                                WindowUtils.showMsg(AddPickPersonActivity.this, res_msg);
                                if(dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }else{
                                // The dialog stays up here; reLoadMsg either retries the save or
                                // dismisses it once the re-login outcome arrives.
                                NetUtils.reLoading(AddPickPersonActivity.this,spUtils);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                            dialog = null;
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                            dialog = null;
                        }
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }else{
            // Runs when either the name or the phone field is empty.
            Toast.makeText(AddPickPersonActivity.this,"请补全信息",Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void reLoadMsg(EventMsg msg){
        if("reload_suc".equals(msg.getMsg())){//重新登陆成功
            saveInfo();
        } else if ("reload_fail".equals(msg.getMsg())) {
            Toast.makeText(AddPickPersonActivity.this,"新增失败",Toast.LENGTH_SHORT).show();
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }
        }else if("user_clean".equals(msg.getMsg())){//用户信息已清空
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }
            AppManager.getAppManager().userClean(this);
        }
    }
    //页面切换开始
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the page time covers only the visible period.
        MobclickAgent.onPageStart(pageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
    //页面切换结束
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if(v != null){
            switch (v.getId()){
                case R.id.ll_act_add_pick_person_isDefault:
                case R.id.cb_act_add_pick_person_isDefault:
                    // The tag, not isChecked(), holds the state because tapping the CheckBox
                    // itself has already flipped its checked state before onClick runs, while
                    // tapping the row has not. For example, with the tag "yes", either tap leaves
                    // the box unchecked, sets isDefault to "0" and sets the tag to "no".
                    String tag = (String) cb_isDefault.getTag();
                    if("yes".equals(tag)){//非默认
                        cb_isDefault.setChecked(false);
                        isDefault = "0";
                        cb_isDefault.setTag("no");
                    }else{//是默认的
                        cb_isDefault.setChecked(true);
                        isDefault = "1";
                        cb_isDefault.setTag("yes");
                    }
                    break;
                case R.id.btn_act_add_pick_person_save:
                    saveInfo();
                    break;
            }
        }
    }
}
