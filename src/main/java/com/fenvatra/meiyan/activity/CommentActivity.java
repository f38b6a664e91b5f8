/*
 * Shows the comment screen for one ordered item in one of two modes, chosen by the "from" extra.
 * In "edit" mode the user rates with stars and types text; in "look" mode the views are filled
 * from the passed comment and locked. Submitting builds a request from the cid and company_id
 * stored in preferences plus the entity's goods and order ids, and sends it with xUtils. On
 * res_code 1 it posts "updateCommentList" on EventBus so the order's comment list reloads, then
 * finishes. The single LoadDialog field is shared by the submit path, the callbacks and both bus
 * handlers, and each of them dismisses it only when it is showing.
 */
package com.fenvatra.meiyan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Comment;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.view.StarView;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CommentActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private ImageView iv_good;
    private TextView tv_goodName;
    private StarView sv_comment;
    private TextView tv_commentTime;
    private EditText et_commentContent;
    private TextView tv_contentSize;
    private Button btn_submit;
    /**
     * Parcelable entity read from the "comment" extra. initView dereferences it without a check,
     * so both modes need that extra.
     */
    private Comment.CommentEntity comment;
    /**
     * Only "edit" gets the rating title. Only "look" switches initView to read-only. Any other
     * value gets the viewing title but stays editable.
     */
    private String from;
    private ImageOptions options;
    private String client_object = "comment";
    String pageName = "CommentActivity_商品评价";
    private String client_action = "add_comment";
    private SPUtils spUtils;
    private MyHttpParams params;
    private LoadDialog dialog;
    private String companyId;
    private String cid;
    /**
     * Content and grade last sent, rebuilt on every submit from the current views.
     */
    private String cotent;
    private String grade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Guarded because greenrobot EventBus throws if the same subscriber registers twice;
        // onDestroy does the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        spUtils = SPUtils.getInstance(this);
        if (getIntent() != null) {
            if (getIntent().getStringExtra("from") != null) {
                from = getIntent().getStringExtra("from");
                // Both branches read the same "comment" extra; only the title differs.
                if (from.equals("edit")) {
                    comment = getIntent().getParcelableExtra("comment");
                    setTitle("评价商品");
                } else {
                    comment = getIntent().getParcelableExtra("comment");
                    setTitle("查看评价");
                }
            }
        }
        // Shared image options used by setImage for the goods photo.
        options = MyHttpParams.getOptions();
        initView();
        initEvent();
    }

    private void initEvent() {
        et_commentContent.addTextChangedListener(this);
        btn_submit.setOnClickListener(this);
    }


    private void initView() {
        iv_good = (ImageView) findViewById(R.id.iv_act_goods_comment);
        tv_goodName = (TextView) findViewById(R.id.tv_act_goods_comment_name);
        sv_comment = (StarView) findViewById(R.id.rb_act_goods_comment);
        tv_commentTime = (TextView) findViewById(R.id.tv_act_goods_comment_time);
        et_commentContent = (EditText) findViewById(R.id.et_act_goods_comment_content);
        tv_contentSize = (TextView) findViewById(R.id.tv_act_goods_comment_text_size);
        btn_submit = (Button) findViewById(R.id.btn_act_goods_comment_submit);
        CommonUtils.setTextForTV(tv_goodName, comment.getGoodsName());
        setImage(iv_good, comment.getMainPhotoUrl(), options);
        // Read-only mode hides the submit button and the counter, shows the saved text and time,
        // and disables both the text box and star changes.
        if (from.equals("look")) {// 查看评论
            String grade = comment.getGrade();
            btn_submit.setVisibility(View.GONE);
            tv_contentSize.setVisibility(View.GONE);
            CommonUtils.setTextForTV(et_commentContent, comment.getContent());
            CommonUtils.setTextForTV(tv_commentTime, comment.getCommentTime());
            et_commentContent.setEnabled(false);
            // The grade arrives as text and is parsed here; for example, "4.5" becomes a 4.5 star
            // mark. Text that is not numeric makes Float.valueOf throw.
            sv_comment.setStarMark(Float.valueOf(grade));
            sv_comment.setModification(false);
        }
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        // Reuses a dialog that is already showing, so a resubmit triggered by reload_suc does not
        // open a second one.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, true, "正在提交...");
            dialog.show();
        }
        cotent = et_commentContent.getText().toString();
        // Empty input is replaced with a fixed placeholder, so the content parameter is never
        // empty.
        if (StringUtils.isEmpty(cotent)) {
            cotent = "该用户未填写评论内容";
        }
        // String form of the current star mark, sent as the grade.
        grade = sv_comment.getStarMark() + "";
        params = new MyHttpParams(this, "http://admin.shop.example:80/app_shop/client.do", client_object,
                client_action);
        // The ids are read from the "meiyan" preferences map on every submit rather than kept from
        // onCreate.
        Map<String, ?> readData = SPUtils.getInstance(this).readData("meiyan");
        cid = (String) readData.get("cid");
        companyId = (String) readData.get("company_id");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("companyId", companyId);//公司id
        params.addBodyParameter("content", cotent);//评论商品的内容
        params.addBodyParameter("goodsId", comment.getGoodsId());
        params.addBodyParameter("orderId", comment.getOrderId());
        params.addBodyParameter("grade", grade);//评价星级
        params.addBodyParameter("goodsName", comment.getGoodsName());//商品名称
        // The body parameters go out with a GET call; the outcome is decided by res_code in the
        // JSON reply.
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jb = new JSONObject(result);
                    int res_code = jb.getInt("res_code");
                    String res_msg = jb.getString("res_msg");
                    // 1 means saved. The dialog closes, the list screen is told to refresh, this
                    // screen is finished by class, and res_msg is shown through WindowUtils.
                    if (1 == res_code) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        EventBus.getDefault().post(new EventMsg("updateCommentList"));
                        AppManager.getAppManager().finishActivity(CommentActivity.class);
                        WindowUtils.showMsg(CommentActivity.this, res_msg);
                    } else if (res_code == 0) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(CommentActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Other codes go to NetUtils.reLoading with the dialog still open; the bus
                        // handlers later resubmit or dismiss it.
                        NetUtils.reLoading(CommentActivity.this, spUtils);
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

            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Updates the counter after each edit; for example, 37 characters show "37/100".
        tv_contentSize.setText(s.length() + "/100");
    }

    /**
     * 重新登录后刷新或账号异常
     */
    @Subscribe
    public void onEvent(EventMsg eventMsg) {
        String msg = eventMsg.getMsg();
        if ("reload_suc".equals(msg)) {
            submitComment();
        } else if ("reload_fail".equals(msg)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(msg)) {// 账号异常
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, in initEvent.
        switch (v.getId()) {
            case R.id.btn_act_goods_comment_submit:
                submitComment();
                break;
        }
    }

    /**
     * 重新登录后刷新或账号异常
     */
    @Subscribe
    public void Event(EventMsg msg) {
        if ("reload_fail".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(msg.getMsg())) {// 账号异常
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AppManager.getAppManager().userClean(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the Umeng page timing under pageName; onPause ends it with the same name.
        MobclickAgent.onPageStart(pageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
