/*
 * Shows the signed-in user's profile from the "meiyan" preference map and lets the user edit the
 * portrait, name, gender and phone, switch app mode, sign out, or cancel the account. initData
 * fills the views from cached preferences and picks a portrait from a local file, the server, or a
 * role-based default. Name and gender edits return through onActivityResult by request code. A new
 * portrait goes from a popup to the camera (after CAMERA permission) or the gallery, then through
 * UCrop cropping, and the cropped bitmap is shown. The sign-out and cancel requests share the
 * LoadDialog and the cid/token/role fields. When the server returns code 2, the request calls
 * NetUtils.reLoadingTag with a tag, and an EventBus "reload_suc" message carrying that tag reruns
 * the matching request.
 */
package com.fenvatra.meiyan.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kevin.crop.UCrop;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Shop;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.BitmapUtils;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.DensityUtil;
import com.fenvatra.meiyan.utils.FileUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.view.CircleImageView;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.fenvatra.meiyan.widget.MessageDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 类功能 :Activity 个人信息
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Click targets wired in initEvent; onClick dispatches on their view IDs.
     */
    private RelativeLayout rl_portrait;  // 用户头像布局
    private RelativeLayout rl_name;      // 用户昵称布局
    private RelativeLayout rl_gender;    // 用户性别布局
    private RelativeLayout rl_phone;     // 用户手机号布局
    private TextView tv_name;            // 用户昵称
    private TextView tv_gender;          // 用户性别
    private TextView tv_phone;           // 用户手机号
    private TextView tv_iCode;           // 用户服务编号
    private TextView tv_company;         // 用户公司名
    private TextView tv_child;           // 用户分店名
    private TextView tv_type;            // 用户账户类型
    private TextView tv_role;            // 用户账户角色
    private CircleImageView civ_portrait;// 用户头像
    private LinearLayout ll_userExit;    // 退出或注销Button
    /**
     * Hidden by initData when the cached role code is "10".
     */
    private LinearLayout ll_userinfor_company;
    /**
     * Visible only when the cached is_vip value is "1"; clicking it stores appModel "1" and opens
     * DaliyBuyActivity.
     */
    private TextView tv_switchModel;

    private SPUtils spUtils;
    /**
     * Shared by the sign-out and cancel requests; each request reuses it while it is showing, so a
     * rerun after reload_suc does not open a second loading dialog.
     */
    private LoadDialog dialog;


    /**
     * Reloaded from preferences at the start of every request, so a rerun picks up whatever token
     * is stored at that moment.
     */
    private String cid;
    private String token;
    /**
     * initData first uses the raw code from preferences for the portrait and layout checks, then
     * overwrites it with a display label; the request methods reload the raw code.
     */
    private String role;

    /**
     * Display options passed to xUtils when binding the network portrait.
     */
    private ImageOptions options;// 头像配置
    private String phone;        // 手机号
    private String name;         // 用户昵称
    private String gender;       // 用户性别
    private String iCode;        // 用户服务编号
    private String vipMark;      // 用户是否是VIP

    /**
     * Recreated by every showPortraitPop call; the ll_take, ll_pick and ll_cancel handlers dismiss
     * it, so they rely on it having been shown first.
     */
    private PopupWindow portraitWindow;// 修改头像PopupWindow
    private MyHttpParams params;
    /**
     * Passed to NetUtils.reLoadingTag and compared with the EventMsg tag in changePhone to decide
     * which request to rerun: 566 for sign-out, 666 for cancel.
     */
    private int TAG_EXIT = 566;
    private int TAG_LOGOUT = 666;
    /**
     * client_object is used by both requests; client_action only by sign-out, since cancel sends
     * "cancle_user".
     */
    private String client_object = "user";
    private String client_action = "user_logout";
    private String mTempPhotoName = "tempPhoto.jpeg";
    /**
     * The camera writes its full-size photo here, in the external storage root; the file is
     * deleted once cropping finishes or fails.
     */
    private String mTempPhotoPath = Environment.getExternalStorageDirectory() + File.separator + mTempPhotoName;
    private int page_num = 1;
    /**
     * Page name reported to analytics in onResume and onPause.
     */
    String pageName = "PersonInfoActivity_个人信息";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must exist before initView, and initData writes into those
        // views, reading through spUtils and, for the network portrait, options.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_person_info);
        setTitle("个人信息");
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        options = MyHttpParams.getOptions();
        spUtils = SPUtils.getInstance(this);
        initView();
        initData();
        setIsLoadSuc(true);
        initEvent();
    }

    /**
     * A short click on the exit button asks to sign out and a long press asks to cancel the
     * account; the long-press handler returns true to consume the gesture, so the short-click
     * handler does not also fire.
     */
    private void initEvent() {
        rl_portrait.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        rl_gender.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        ll_userExit.setOnClickListener(this);
        // 长按退出按钮: 注销账户
        ll_userExit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UserLogout();
                return true;
            }
        });
        tv_switchModel.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The whole preference map is read at once; any key missing from it yields null from get.
        Map<String, String> data = (Map<String, String>) spUtils.readData("meiyan");
        String portrait = data.get("portrait");
        name = data.get("name");
        gender = data.get("gender");
        phone = data.get("phone");
        iCode = data.get("serialNo");
        vipMark = data.get("is_vip");
        String company_name = data.get("company_name");
        String shop_name = data.get("shop_name");
        String account_type = data.get("account_type");
        role = data.get("role");

        // Called while role still holds the raw code, because the default avatar is chosen by
        // code; the switch below replaces role with a label.
        getExternafFileImage("meiyanPortrait.jpg", portrait);

        CommonUtils.setTextForTV(tv_name, name);
        if (role.equals("10")) {
            ll_userinfor_company.setVisibility(View.GONE);
        }
        CommonUtils.setTextForTV(tv_iCode, iCode);
        // Any value other than "F", including null, is shown as male.
        if ("F".equals(gender)) {
            tv_gender.setText("女");
        } else {
            tv_gender.setText("男");
        }
        CommonUtils.setTextForTV(tv_phone, phone);
        CommonUtils.setTextForTV(tv_company, company_name);
        CommonUtils.setTextForTV(tv_child, shop_name);
        // Only "0" is shown as a main account; any other value, including null, is shown as a
        // sub-account.
        if ("0".equals(account_type)) {
            tv_type.setText("主帐户");
        } else {
            tv_type.setText("子帐户");
        }
        // 账户角色 0：财务，1：老板，2：管理员，3：采购，4：厨师
        switch (role) {
            case "0":
                role = "财务";
                break;
            case "1":
                role = "老板";
                break;
            case "2":
                role = "管理员";
                break;
            case "3":
                role = "采购";
                break;
            case "4":
                role = "厨师";
                break;
            default:
                break;
        }
        tv_role.setText(role);
        if ("1".equals(vipMark)) {
            tv_switchModel.setVisibility(View.VISIBLE);
        } else {
            tv_switchModel.setVisibility(View.GONE);
        }
    }

    /**
     * Portrait precedence: a cached meiyanPortrait.jpg in the app's external files directory, then
     * the server path in portrait, then a default chosen by role code. For example, with no cached
     * file, an empty portrait and role "3", my_purchase is shown. A code with no case, such as
     * "0", leaves the image set by the layout. If the external files directory is unavailable,
     * nothing is set.
     */
    private void getExternafFileImage(String name, String portrait) {
        File externalFilesDir = this.getExternalFilesDir(null);
        if (externalFilesDir == null || !externalFilesDir.exists()) {
            return;
        }
        String path = externalFilesDir.getPath();
        path = path + "/" + name;
        File file = new File(path);

        if (FileUtils.isHaveImage(file)) {
            // The cached file is decoded with 150 by 150 passed to the bitmap helper.
            Bitmap bitmap = BitmapUtils.decodeBitmapPath(path, 150, 150);
            civ_portrait.setImageBitmap(bitmap);
        } else {
            if (TextUtils.isEmpty(portrait)) {
                // 按账户角色显示默认头像
                switch (role) {
                    case "1":
                        civ_portrait.setImageResource(R.mipmap.my_boss);
                        break;
                    case "2":
                        civ_portrait.setImageResource(R.mipmap.my_manage);
                        break;
                    case "3":
                        civ_portrait.setImageResource(R.mipmap.my_purchase);
                        break;
                    case "4":
                        civ_portrait.setImageResource(R.mipmap.my_cook);
                        break;
                    case "10":
                        civ_portrait.setImageResource(R.mipmap.my_person);
                        break;
                    default:
                        break;
                }
            } else {
                initNetUserPhoto(portrait);
            }
        }

    }

    /**
     * The server path is appended to the fixed host and bound into civ_portrait by xUtils. On
     * success the bitmap is written as a quality-100 JPEG to meiyanPortrait.jpg, the file
     * getExternafFileImage checks first, so later visits load it locally.
     */
    private void initNetUserPhoto(String portrait) {
        // 网络获取头像，并保存到本地
        x.image().bind(civ_portrait, "http://admin.shop.example:80" + portrait, options, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                if (drawable != null) {
                    File file = new File(getExternalFilesDir(null), "meiyanPortrait.jpg");
                    // Assumes the loader hands back a BitmapDrawable.
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                    byte[] bitmapdata = BitmapUtils.Bitmap2Bytes(Bitmap.CompressFormat.JPEG, 100, bitmap);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        fos.write(bitmapdata);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 初始化布局
     */
    private void initView() {
        rl_portrait = (RelativeLayout) findViewById(R.id.rl_act_person_info_portrait);
        rl_name = (RelativeLayout) findViewById(R.id.rl_act_person_info_name);
        rl_gender = (RelativeLayout) findViewById(R.id.rl_act_person_info_gender);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_act_person_info_phone);
        tv_name = (TextView) findViewById(R.id.tv_act_person_info_name);
        tv_gender = (TextView) findViewById(R.id.tv_act_person_info_gender);
        tv_phone = (TextView) findViewById(R.id.tv_act_person_info_phone);
        tv_iCode = (TextView) findViewById(R.id.tv_act_person_info_iCode);
        tv_company = (TextView) findViewById(R.id.tv_act_person_info_company);
        tv_child = (TextView) findViewById(R.id.tv_act_person_info_child);
        tv_type = (TextView) findViewById(R.id.tv_act_person_info_type);
        tv_role = (TextView) findViewById(R.id.tv_act_person_info_role);
        civ_portrait = (CircleImageView) findViewById(R.id.iv_act_person_info_portrait);
        ll_userExit = (LinearLayout) findViewById(R.id.ll_act_person_user_exit);
        ll_userinfor_company = (LinearLayout) findViewById(R.id.ll_userinfor_company);
        tv_switchModel = (TextView) findViewById(R.id.tv_act_person_user_switch_model);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.rl_act_person_info_portrait:
                    showPortraitPop();
                    break;
                case R.id.rl_act_person_info_name:
                    String title2 = tv_name.getText().toString();
                    Intent intent2 = new Intent(this, SelectNameActivity.class);
                    intent2.putExtra("type", "name");
                    intent2.putExtra("name", title2);
                    intent2.putExtra("userId", "");
                    intent2.putExtra("change", "mine");
                    // Request code 2 pairs with case 2 in onActivityResult, which reads the
                    // "nameAfter" extra.
                    startActivityForResult(intent2, 2);
                    break;
                case R.id.rl_act_person_info_gender:
                    Intent intent3 = new Intent(this, SelectGenderActivity.class);
                    intent3.putExtra("userId", "");
                    intent3.putExtra("change", "mine");
                    // Request code 3 pairs with case 3 in onActivityResult, which reads the
                    // "gender" extra.
                    startActivityForResult(intent3, 3);
                    break;
                case R.id.rl_act_person_info_phone:
                    // Started without a result; the new number comes back through the "mobile"
                    // EventBus message handled in changePhone.
                    startActivity(new Intent(this, ChangePhoneActivity.class));
                    break;
                case R.id.ll_act_person_user_exit:
                    UserExit();
                    break;
                case R.id.ll_take:
                    // Request code 101 matches the @PermissionSuccess and @PermissionFail methods
                    // below, which PermissionGen calls after onRequestPermissionsResult forwards
                    // the result.
                    PermissionGen.with(PersonInfoActivity.this)
                            .addRequestCode(101)
                            .permissions(Manifest.permission.CAMERA)
                            .request();
                    break;
                case R.id.ll_pick:
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Request code 23457 is handled in onActivityResult, which passes the picked
                    // image Uri to the cropper.
                    startActivityForResult(pickIntent, 23457);
                    portraitWindow.dismiss();
                    break;
                case R.id.tv_act_person_user_switch_model:
                    Map<String, Object> map = new HashMap<>();
                    map.put("appModel", "1");
                    // Only the appModel key is passed; the "model" event is posted before the next
                    // screen starts.
                    spUtils.writeData("meiyan", map);
                    Intent intentAppModel = new Intent(PersonInfoActivity.this, DaliyBuyActivity.class);
                    EventBus.getDefault().post(new EventMsg("model"));
                    startActivity(intentAppModel);
                    AppManager.getAppManager().finishActivity();
                    break;

                case R.id.ll_cancel:
                    portraitWindow.dismiss();
                    break;
            }
        }
    }

    /**
     * 用户退出
     */
    private void UserExit() {
        // Only the second button (确定) sends the request. An exception while building or showing
        // the dialog is swallowed, so nothing happens.
        try {
            MessageDialog dialog = new MessageDialog(this, "提示", "取消", "确定", "确定退出登陆", false);
            dialog.setTitleShow(false);
            dialog.show();
            dialog.setBtn2ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserExitRequest();
                }
            });
        } catch (Exception e) {
        }
    }

    private void UserExitRequest() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, "正在退出...");
            dialog.show();
        }
        // 读取缓存
        Map<String, ?> data = spUtils.readData("meiyan");
        cid = (String) data.get("cid");
        token = (String) data.get("token");
        role = (String) data.get("role");
        params = new MyHttpParams(this, "http://admin.shop.example:80/app/client.do", client_object, client_action);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        // The response is parsed into Shop: res_code 1 means success, 0 shows the server message,
        // and 2 starts the reload path tagged TAG_EXIT.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtil.e(response);
                Shop shop = new Gson().fromJson(response, Shop.class);
                int res_code = shop.getRes_code();
                String res_msg = shop.getRes_msg();
                if (res_code == 1) {
                    // The success steps run only while the loading dialog is still showing. After
                    // a 500 ms pause they store isLoad false, post "exit", finish this screen,
                    // clear app data, and then dismiss the dialog.
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("isLoad", false);
                        spUtils.writeData("meiyan", map);
                        EventBus.getDefault().post(new EventMsg("exit"));
                        AppManager.getAppManager().finishActivity(PersonInfoActivity.class);
                        AppManager.getAppManager().cleanAppData(PersonInfoActivity.this);
                        dialog.dismiss();
                    }
                } else if (res_code == 0) {
                    WindowUtils.showMsg(PersonInfoActivity.this, res_msg);
                    if (dialog.isShowing() && dialog != null) {
                        dialog.dismiss();
                    }
                } else if (2 == res_code) {
                    // The loading dialog stays open here; changePhone later dismisses it on
                    // "user_clean" or "reload_fail", or reuses it when "reload_suc" reruns the
                    // request.
                    NetUtils.reLoadingTag(PersonInfoActivity.this, spUtils, TAG_EXIT);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellation only close the dialog; no message is shown.
                if (dialog.isShowing() && dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (dialog.isShowing() && dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 用户注销
     */
    private void UserLogout() {
        try {
            // Same confirmation pattern as UserExit, but it opens from the long press and triggers
            // account cancellation.
            MessageDialog dialog = new MessageDialog(this, "提示", "取消", "确定", "确定要注销此账户吗？", false);
            dialog.setTitleShow(false);
            dialog.show();
            dialog.setBtn2ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserLogoutRequest();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors UserExitRequest with these differences: the action is "cancle_user", cid is sent as
     * "userId", isLoad is not written, "exit" is posted after cleanup, and retries use TAG_LOGOUT.
     */
    private void UserLogoutRequest() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(this, false, "正在注销...");
            dialog.show();
        }
        // 读取缓存
        Map<String, ?> data = spUtils.readData("meiyan");
        cid = (String) data.get("cid");
        token = (String) data.get("token");
        role = (String) data.get("role");
        params = new MyHttpParams(this, "http://admin.shop.example:80/app/client.do", client_object, "cancle_user");
        params.addBodyParameter("userId", cid);
        params.addBodyParameter("token", token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtil.e(response);
                Shop shop = new Gson().fromJson(response, Shop.class);
                int res_code = shop.getRes_code();
                String res_msg = shop.getRes_msg();
                if (res_code == 1) {
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        AppManager.getAppManager().finishActivity(PersonInfoActivity.class);
                        AppManager.getAppManager().cleanAppData(PersonInfoActivity.this);
                        dialog.dismiss();
                        EventBus.getDefault().post(new EventMsg("exit"));
                    }
                } else if (res_code == 0) {
                    WindowUtils.showMsg(PersonInfoActivity.this, res_msg);
                    if (dialog.isShowing() && dialog != null) {
                        dialog.dismiss();
                    }
                } else if (2 == res_code) {
                    NetUtils.reLoadingTag(PersonInfoActivity.this, spUtils, TAG_LOGOUT);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog.isShowing() && dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (dialog.isShowing() && dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 修改头像
     */
    private void showPortraitPop() {
        // The popup is inflated anew on every call and is as wide as the screen minus 48. Being
        // focusable with a background drawable lets a touch outside dismiss it, and setWindowDark
        // dims the screen behind it.
        View view = getLayoutInflater().inflate(R.layout.window_portrait, null);
        LinearLayout ll_take = (LinearLayout) view.findViewById(R.id.ll_take);
        ll_take.setOnClickListener(this);
        LinearLayout ll_pick = (LinearLayout) view.findViewById(R.id.ll_pick);
        ll_pick.setOnClickListener(this);
        LinearLayout ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
        ll_cancel.setOnClickListener(this);
        portraitWindow = new PopupWindow(view, DensityUtil.getScreenWidth(this) - 48, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        portraitWindow.setOutsideTouchable(true);
        portraitWindow.setBackgroundDrawable(new BitmapDrawable());
        portraitWindow.setAnimationStyle(R.style.mypopupwindow_anim_style);
        portraitWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        WindowUtils.setWindowDark(this, portraitWindow);
    }


    /**
     * 处理其他页面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each check below runs independently. Name and gender are applied only on RESULT_OK,
        // while the crop, gallery and camera branches test their own request and result codes.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    String nameAfter = data.getStringExtra("nameAfter");
                    name = nameAfter;
                    tv_name.setText(nameAfter);
                    break;
                case 3:
                    String genderAfter = data.getStringExtra("gender");
                    gender = genderAfter;
                    // Here only "M" shows male and anything else shows female, whereas initData
                    // shows female only for "F".
                    if ("M".equals(gender)) {
                        tv_gender.setText("男");
                    } else {
                        tv_gender.setText("女");
                    }
                    break;
            }
        }

        // Runs whatever the result code; handleCropResult checks for a null intent and a null
        // output Uri.
        if (requestCode == UCrop.REQUEST_CROP) {
            handleCropResult(data);
        }
        // Checks only the result code, not the request code.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }

        if (requestCode == 23457) {
            // A cancelled pick returns null data; the resulting NullPointerException is caught and
            // logged, so a cancel starts no crop.
            try {
                startSelectProtraitActivity(data.getData());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // The photo was written to mTempPhotoPath through EXTRA_OUTPUT, so the result intent's
        // data is not needed.
        if (requestCode == 23456 && resultCode == RESULT_OK) {
            Log.e("TAG", "PersonalDetailActivity  onActivityResult: 收到相机返回信息");
            File temp = new File(mTempPhotoPath);
            startSelectProtraitActivity(Uri.fromFile(temp));
        }

    }

    /**
     * 处理UCrop裁剪出错
     */
    private void handleCropError(Intent result) {
        // The temporary camera photo is deleted on crop failure as well as on success.
        deleteTempPhotoFile();
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e("TAG", "handleCropError: ", cropError);
        }
    }

    /**
     * 处理UCrop裁剪结果
     */
    private void handleCropResult(Intent result) {
        // Shows the cropped image from meiyanPortrait0.jpg. This does not overwrite
        // meiyanPortrait.jpg, the file that initData loads first.
        deleteTempPhotoFile();
        if (null != result) {
            final Uri resultUri = UCrop.getOutput(result);
            if (null != resultUri) {
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    civ_portrait.setImageBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除照片的临时文件
     */
    private void deleteTempPhotoFile() {
        // Rebuilds the same path as the field initializer before checking and deleting.
        mTempPhotoPath = Environment.getExternalStorageDirectory() + File.separator + mTempPhotoName;
        File tempFile = new File(mTempPhotoPath);
        if (tempFile.exists() && tempFile.isFile()) {
            tempFile.delete();
            Log.e("TAG", "PersonalDetailActivity  deleteTempPhotoFile: 删除拍照临时文件");
        }
    }

    /**
     * Crops to a 1:1 square of at most 512 by 512 into meiyanPortrait0.jpg, using
     * SelectPortraitActivity as the crop screen; the result returns with UCrop.REQUEST_CROP.
     */
    private void startSelectProtraitActivity(Uri uri) {
//      裁剪后保存到文件中
        Uri destinationUri = Uri.fromFile(new File(getExternalFilesDir(null), "meiyanPortrait0.jpg"));

        int MAX_CROP = 512;
        UCrop.of(uri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(MAX_CROP, MAX_CROP)
                .withTargetActivity(SelectPortraitActivity.class)
                .start(PersonInfoActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open portrait popup and consumes the key; otherwise default
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && portraitWindow != null) {
            if (portraitWindow.isShowing()) {
                portraitWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void changePhone(EventMsg eventMsg) {
        int tag = eventMsg.getTag();
        String msg = eventMsg.getMsg();
        LogUtil.e(tag + "-----------------" + msg);
        switch (msg) {
            case "mobile":
                Map<String, ?> data = spUtils.readData("meiyan");
                // This local shadows the phone field, so only the TextView is updated.
                String phone = (String) data.get("phone");
                CommonUtils.setTextForTV(tv_phone, phone);
                break;
            case "user_clean":
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AppManager.getAppManager().userClean(this);
                break;
            case "reload_suc":
                // The tag decides which request reruns: 566 reruns sign-out and 666 reruns cancel.
                if (TAG_EXIT == tag) {
                    UserExitRequest();
                } else if (TAG_LOGOUT == tag) {
                    UserLogoutRequest();
                }
                break;
            case "reload_fail":
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(PersonInfoActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @PermissionSuccess(requestCode = 101)
    public void requsetTakeSuccess() {
        // The camera writes to mTempPhotoPath through EXTRA_OUTPUT; request code 23456 is handled
        // in onActivityResult, and the popup closes once the camera starts.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mTempPhotoPath = Environment.getExternalStorageDirectory() + File.separator + mTempPhotoName;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempPhotoPath)));
        startActivityForResult(intent, 23456);
        portraitWindow.dismiss();
    }

    @PermissionFail(requestCode = 101)
    public void requsetTakeFailed() {
        // On denial only a toast is shown; the portrait popup stays open.
        Toast.makeText(this, "请允许拍照", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 权限请求回调，交给PermissionGen处理
        PermissionGen.onRequestPermissionsResult(PersonInfoActivity.this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics time each visit to this page.
        MobclickAgent.onPageStart(pageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
