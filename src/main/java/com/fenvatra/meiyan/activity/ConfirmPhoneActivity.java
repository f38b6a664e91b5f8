/*
 * Final step of changing the account's phone number: the user enters a new number, which is
 * checked locally and then sent to the server. The request also carries the verification code and
 * previous number passed in by the launching screen, plus the cid and token kept in the "meiyan"
 * shared preferences. A success result stores the new number locally, broadcasts a "mobile" event
 * and closes both this screen and ChangePhoneActivity. When the server answers with a code other
 * than 1 or 0, the session is reloaded and the same request is resent three seconds later through
 * mHandler.
 */
package com.fenvatra.meiyan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class ConfirmPhoneActivity extends BaseActivity {
    private EditText et_phone;
    private Button btn_confirm;
    /**
     * Holds the last number entered and validated; the delayed retry reuses it rather than
     * rereading the input field.
     */
    private String mobile;
    private String cid;
    private String token;
    private String client_object="user";
    private String client_action="modify_user_phone";

    private SPUtils spUtils;
    private String code;
    private String srcMobile;

    /**
     * Built on the UI thread, so a retry runs there too; message 1 is the only one acted on, and
     * it resends the request.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg!=null){
                if(1==msg.what){
                    confirmPhone();
                }
            }
        }
    };
    /**
     * Key reported to the analytics agent; onResume and onPause bracket each visit to the page
     * with it.
     */
    String pageName="confirmPhoneActivity_确认手机号";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_phone);
        setTitle("确认手机号");
        spUtils=SPUtils.getInstance(this);

        Intent intent=getIntent();
        if(intent!=null){
            // Either extra is null when absent, and is then sent unchanged as code or srcMobile.
            code=intent.getStringExtra("code");
            srcMobile=intent.getStringExtra("srcMobile");
        }
        et_phone = (EditText) findViewById(R.id.et_act_confirm_phone_phone);
        btn_confirm= (Button) findViewById(R.id.btn_act_confirm_phone);

        setIsLoadSuc(true);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = et_phone.getText().toString().trim();
                // Empty input, or a number rejected by CommonUtils.isPhone, only shows a toast and
                // nothing is sent.
                if(TextUtils.isEmpty(mobile)){
                    Toast.makeText(ConfirmPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                }else{
                    if(CommonUtils.isPhone(mobile)){
                        confirmPhone();
                    }else{
                        Toast.makeText(ConfirmPhoneActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    private void confirmPhone() {
        // Credentials are reread on every call, so a retry after NetUtils.reLoading uses whatever
        // cid and token that call left in preferences.
        Map<String, ?> readData=spUtils.readData("meiyan");
        cid= (String) readData.get("cid");
        token= (String) readData.get("token");

        MyHttpParams params = new MyHttpParams(ConfirmPhoneActivity.this, "http://admin.shop.example:80/app_shop/client.do",client_object,client_action);

        params.addBodyParameter("cid",cid);
        params.addBodyParameter("token",token);
        params.addBodyParameter("mobile",mobile);
        params.addBodyParameter("srcMobile",srcMobile);
        params.addBodyParameter("code",code);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    int res_code=jsonObject.getInt("res_code");
                    // 1 means success and 0 a refusal whose text is in res_msg; any other value
                    // triggers a reload and a retry after 3000 ms.
                    if(1==res_code){
                        Toast.makeText(ConfirmPhoneActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        Map<String,Object> map=new HashMap<>();
                        map.put("phone",mobile);
                        // Only the phone key is passed in; whether other stored keys survive
                        // depends on SPUtils.writeData.
                        spUtils.writeData("meiyan",map);
                        EventBus.getDefault().post(new EventMsg("mobile"));
                        AppManager.getAppManager().finishActivity(ChangePhoneActivity.class);
                        AppManager.getAppManager().finishActivity(ConfirmPhoneActivity.this);
                    }else if(res_code==0){
                        String res_msg=jsonObject.getString("res_msg");
                        Toast.makeText(ConfirmPhoneActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    }else{
                        NetUtils.reLoading(ConfirmPhoneActivity.this,spUtils);
                        // Each such answer schedules one more attempt, so attempts repeat until
                        // the server returns 1 or 0.
                        mHandler.sendEmptyMessageDelayed(1,3000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
