/*
 * Builds the "mine" tab, which shows the cached user's name, phone and portrait or login/register
 * buttons, plus rows that open order, wallet, store, account, bill, favourites, address and
 * pickup-person screens. initData reads the "meiyan" shared-preference store on every resume and
 * on some bus events, then switches header and row visibility by login flag and role. Most row
 * clicks first need a network connection and a logged-in user, and role "5" is refused four
 * management screens. The wallet row starts an HTTP query whose result dealResult turns into the
 * input-password or set-password screen. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.AboutUsActivity;
import com.fenvatra.meiyan.activity.AccountInfoActivity;
import com.fenvatra.meiyan.activity.AddressActivity;
import com.fenvatra.meiyan.activity.BillInfoActivity;
import com.fenvatra.meiyan.activity.ChildOrderActivity;
import com.fenvatra.meiyan.activity.InputPassWordActivity;
import com.fenvatra.meiyan.activity.MyCollectActivity;
import com.fenvatra.meiyan.activity.MyOrderActivity;
import com.fenvatra.meiyan.activity.PersonInfoActivity;
import com.fenvatra.meiyan.activity.PickPersonManageActivity;
import com.fenvatra.meiyan.activity.RegisterActivity;
import com.fenvatra.meiyan.activity.SetPassWordActivity;
import com.fenvatra.meiyan.activity.StoreManageActivity;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.BitmapUtils;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.FileUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.view.CircleImageView;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * function: “我的”页面 Fragment
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateFragmentView; initView looks up every child view from it, so
     * it must be set first.
     */
    private View view;
    /**
     * Menu rows; initData toggles their visibility by role and onClick dispatches on their ids.
     */
    private RelativeLayout rl_info,rl_order,rl_purse,rl_address,rl_aboutOur,
            rl_account,rl_store,rl_bill,rl_collect,rl_pickPerson;
    private TextView tv_name,tv_phone;
    private CircleImageView civ_portrait;
    private LinearLayout ll_login,ll_waitPay,ll_waitCollect,ll_complete;
    private Button btn_register,btn_login;
    private String role;
    private ImageOptions options;
    private SPUtils spUtils;
    /**
     * cid and token are re-read from preferences on each wallet query; shopId is refreshed by
     * initData and passed to the pickup-person screen.
     */
    private String cid,token,shopId;
    /**
     * Loading dialog created lazily by getPWSetStatus and reused for later queries.
     */
    private LoadDialog dialog;
    private MyHttpParams params;
    //以下两个参数用于查询钱包密码设置情况
    private String client_object="mywallet";
    private String client_action="is_has_pwd";
    /**
     * Set only when the wallet row is clicked; dealResult ignores results unless it is true.
     */
    private boolean isMyWallet; //是否点击了钱包
    private String vipMark;  //用于标记该用户是否是vip用户
    /**
     * Same name is passed to both page start and page end, so the two calls pair up for
     * statistics.
     */
    String pageName="MineFragment_我的";  //用于umeng 统计各个页面

    /**
     * Registers in onCreate rather than onCreateView so that view recreation does not register
     * twice; the isRegistered check also guards against a repeated onCreate on the same instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查当前事件总线是否已注册
        if (!EventBus.getDefault().isRegistered(this))
        {
            // 注册事件总线
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the caller attaches the returned view to the
        // container.
        view=inflater.inflate(R.layout.fragment_mine,container,false);
        spUtils=SPUtils.getInstance(getActivity());

        // initView must run before initEvent, because initEvent sets listeners on the fields
        // initView assigns.
        initView();
        initEvent();


        return view;
    }

    /**
     * Every row and button shares this fragment as listener, so onClick tells them apart by view
     * id.
     */
    private void initEvent() {
        rl_info.setOnClickListener(this);
        rl_order.setOnClickListener(this);
        ll_waitPay.setOnClickListener(this);
        ll_waitCollect.setOnClickListener(this);
        ll_complete.setOnClickListener(this);
        rl_purse.setOnClickListener(this);
        rl_account.setOnClickListener(this);
        rl_store.setOnClickListener(this);
        rl_bill.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        rl_collect.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_pickPerson.setOnClickListener(this);
        rl_aboutOur.setOnClickListener(this);
    }

    /**
     * Reads the cached login data and rebuilds the header and role-dependent rows; called on every
     * resume and on the "load" and "exit" events, so it must stay idempotent.
     */
    private void initData() {
        Map<String,?> map=spUtils.readData("meiyan");
        // Stored as a Boolean; a missing key gives null, which the check below treats as logged
        // out.
        Boolean isLoad= (Boolean) map.get("isLoad");
        //获取对应图标的url地址
        String portraitUrl= (String) map.get("portrait");
        String name= (String) map.get("name");
        String phone= (String) map.get("phone");
        role= (String) map.get("role");
        shopId = (String) map.get("shop_id");
        //角色为10时只显示收货地址，隐藏店铺、账户、收藏和提货人管理
        if("10".equals(role)) {
            rl_store.setVisibility(View.GONE);
            rl_account.setVisibility(View.GONE);
            rl_address.setVisibility(View.VISIBLE);
            rl_collect.setVisibility(View.GONE);
            rl_pickPerson.setVisibility(View.GONE);
        }else{
            rl_store.setVisibility(View.VISIBLE);
            rl_account.setVisibility(View.VISIBLE);
            rl_collect.setVisibility(View.VISIBLE);
            rl_pickPerson.setVisibility(View.VISIBLE);
            rl_address.setVisibility(View.GONE);
            if("1".equals(role)){

            }else if("2".equals(role)) {

            }else if(!TextUtils.isEmpty(role) && !"null".equals(role) && "5".equals(role)){

            }
        }
        // Logged in shows the info header and hides the login box; otherwise the reverse, so
        // exactly one of the two is visible.
        if (isLoad!=null && isLoad){
            rl_info.setVisibility(View.VISIBLE);
            ll_login.setVisibility(View.GONE);
            //查询本地是否有该图片
            getExternafFileImage("meiyanPortrait.jpg",portraitUrl);

            CommonUtils.setTextForTV(tv_name,name);
            CommonUtils.setTextForTV(tv_phone,phone);
        }else{
            ll_login.setVisibility(View.VISIBLE);
            rl_info.setVisibility(View.GONE);
        }

    }

    /**
     * @param imageName 存储的头像文件名字
     * @param portraitUrl 本地无头像文件时用于下载头像的网络地址
     */
    private void getExternafFileImage(String imageName, String portraitUrl) {
        // A null external files directory, for example when shared storage is unavailable, leaves
        // the portrait unchanged.
        File rootPath = getActivity().getExternalFilesDir(null);
        if(rootPath==null){
            return;
        }else{
            if(rootPath.exists()){
                String path = rootPath.getPath()+"/"+imageName;
                File file = new File(path);
                // The same file name is written by the download callback and read by the
                // "portrait" event, which is how a downloaded portrait is reused on later visits.
                if (FileUtils.isHaveImage(file)){ //如果已存在本地目录
                    civ_portrait.setImageBitmap(BitmapUtils.decodeBitmapPath(path, 150, 150));
                } else { //如果不存在本地目录
                    // With no URL the portrait falls back to an icon chosen by role; roles not
                    // listed, such as "5", keep whatever image the view already shows.
                    if(TextUtils.isEmpty(portraitUrl)){
                        switch (role){
                            case "3": //采购
                                civ_portrait.setImageResource(R.mipmap.my_purchase);
                                break;
                            case "10":
                                civ_portrait.setImageResource(R.mipmap.my_person);
                                break;
                            case "4": //厨师
                                civ_portrait.setImageResource(R.mipmap.my_cook);
                                break;
                            case "2":
                                civ_portrait.setImageResource(R.mipmap.my_manage);
                                break;
                            case "1": //店长
                                civ_portrait.setImageResource(R.mipmap.my_boss);
                                break;
                        }
                    }else {
                        // Loading and caching happen asynchronously, so the header may first show
                        // the loading placeholder.
                        initNetUserPhoto(portraitUrl);   //根据网络地址请求下载图片，并更改本地图标
                    }
                }
            }
        }
    }

    /**
     * Downloads the portrait into civ_portrait and, on success, caches it as a JPEG for
     * getExternafFileImage to find next time.
     */
    private void initNetUserPhoto(String portraitUrl) {
        ImageOptions options=new ImageOptions.Builder()
                .setCrop(false)// 不进行裁剪
                .setImageScaleType(ImageView.ScaleType.FIT_XY)  // 自适应view的大小
                .setFailureDrawableId(R.mipmap.default_32) //加载失败显示的图片
                .setLoadingDrawableId(R.mipmap.default_32)  //加载中显示的图片
                .setUseMemCache(true) // 使用内存
                .build();
        // portraitUrl is appended to a fixed server prefix, so it is expected to be a path on that
        // server rather than a full URL.
        x.image().bind(civ_portrait, "http://admin.shop.example:80"+portraitUrl, options, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                // getActivity is checked because the fragment may have been detached before the
                // download finished.
                if(result!=null && getActivity()!=null){
                    File rootFile = getActivity().getExternalFilesDir(null);
                    File file = new File(rootFile,"meiyanPortrait.jpg");
                    // The cast assumes the image loader returns a BitmapDrawable for the
                    // downloaded picture.
                    Bitmap bitmap=((BitmapDrawable) result).getBitmap();
                    // Quality 100 keeps the JPEG as close to the decoded bitmap as the format
                    // allows; the bytes then overwrite any earlier cached file.
                    byte assist[]= BitmapUtils.Bitmap2Bytes(Bitmap.CompressFormat.JPEG, 100, bitmap);
                    FileOutputStream fos = null;
                    try {
                        fos=new FileOutputStream(file);
                        fos.write(assist);
                    }catch (FileNotFoundException e){
                        e.printStackTrace();
                    }catch (IOException e){
                        e.printStackTrace();
                    }finally {
                        try {
                            if(fos!=null)
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Casts must match the widget types in the layout, or a ClassCastException is thrown at
     * inflate time.
     */
    private void initView() {
        rl_info= (RelativeLayout) view.findViewById(R.id.rl_frag_mine_info);
        civ_portrait= (CircleImageView) view.findViewById(R.id.iv_frag_mine_portrait);
        tv_name= (TextView) view.findViewById(R.id.tv_frag_mine_name);
        tv_phone= (TextView) view.findViewById(R.id.tv_frag_mine_phone);
        ll_login= (LinearLayout) view.findViewById(R.id.ll_frag_mine_login);
        rl_order= (RelativeLayout) view.findViewById(R.id.rl_frag_mine_order);
        ll_waitPay= (LinearLayout) view.findViewById(R.id.ll_frag_mine_waitPay);
        ll_waitCollect= (LinearLayout) view.findViewById(R.id.ll_frag_mine_waitCollect);
        ll_complete= (LinearLayout) view.findViewById(R.id.ll_frag_mine_complete);
        rl_purse= (RelativeLayout) view.findViewById(R.id.rl_frag_mine_purse);
        rl_account= (RelativeLayout) view.findViewById(R.id.rl_frag_mine_account);
        rl_store= (RelativeLayout) view.findViewById(R.id.rl_frag_mine_store);
        rl_bill= (RelativeLayout) view.findViewById(R.id.rl_frag_mine_bill);
        rl_collect= (RelativeLayout) view.findViewById(R.id.rl_frag_mine_collect);
        rl_address= (RelativeLayout) view.findViewById(R.id.rl_frag_mine_address);
        rl_pickPerson= (RelativeLayout) view.findViewById(R.id.rl_frag_mine_pick_person_manage);
        rl_aboutOur= (RelativeLayout) view.findViewById(R.id.rl_frag_mine_about_us);
        btn_login= (Button) view.findViewById(R.id.btn_frag_mine_login);
        btn_register= (Button) view.findViewById(R.id.btn_frag_mine_register);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    /**
     * The network check comes before every case, so while offline even the About Us, address and
     * register entries only show a toast.
     */
    @Override
    public void onClick(View v) {
        if(!NetUtils.isNetworkConnected(getActivity())){
            Toast.makeText(getActivity(),"网络连接不可用",Toast.LENGTH_SHORT).show();
            return;
        }
        if(v==null)
            return;
        Intent intent=null;
        // Login-gated cases call CommonUtils.isLoad each time instead of using the flag initData
        // read, so a login change in another screen is respected at once.
        switch (v.getId()){
            //点击查看或编辑个人信息
            case R.id.rl_frag_mine_info:
                intent=new Intent(getActivity(),PersonInfoActivity.class);
                startActivity(intent);
                break;
            //点击查看全部订单
            case R.id.rl_frag_mine_order:
                Map<String,?> map=spUtils.readData("meiyan");
                vipMark= (String) map.get("is_vip");
                if(CommonUtils.isLoad(getActivity())) {
                    intent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivity(intent);
                } else {
                    toLoginActivity();
                }
                break;
            //点击查看待付款的订单
            case R.id.ll_frag_mine_waitPay:
                if(CommonUtils.isLoad(getActivity())) {
                    intent = new Intent(getActivity(), ChildOrderActivity.class);
                    // Order status codes passed on: "1" is awaiting payment, "5" is awaiting
                    // receipt and "6" is completed.
                    intent.putExtra("orderStatus","1");
                    startActivity(intent);
                } else {
                   toLoginActivity();
                }
                break;
            //点击查看待收货的订单
            case R.id.ll_frag_mine_waitCollect:
                if(CommonUtils.isLoad(getActivity())) {
                    intent = new Intent(getActivity(), ChildOrderActivity.class);
                    intent.putExtra("orderStatus","5");//传递订单的状态
                    startActivity(intent);
                } else {
                    toLoginActivity();
                }
                break;
            //点击查看已完成的订单
            case R.id.ll_frag_mine_complete:
                if(CommonUtils.isLoad(getActivity())) {
                    intent = new Intent(getActivity(), ChildOrderActivity.class);
                    intent.putExtra("orderStatus","6");//传递订单的状态
                    startActivity(intent);
                } else {
                    toLoginActivity();
                }
                break;
            //点击设置或查看钱包相关信息
            case R.id.rl_frag_mine_purse:
                if(CommonUtils.isLoad(getActivity())) {
                    // The flag is set before the query so dealResult will act on its result.
                    isMyWallet=true;
                    getPWSetStatus();  //查询是否设置有密码
                } else {
                    toLoginActivity();
                }
                break;
            //点击查看或编辑店铺信息
            case R.id.rl_frag_mine_store:
                if(CommonUtils.isLoad(getActivity())) {
                    // Role "5" is refused store, account, bill and pickup-person management with a
                    // message; every other role opens the screen.
                    if("5".equals(role)) {
                        WindowUtils.showMsg(getActivity(), "您没有权限执行此操作");
                    } else {
                        intent = new Intent(getActivity(), StoreManageActivity.class);
                        startActivity(intent);
                    }
                } else {
                    toLoginActivity();
                }
                break;
            //点击查看或编辑账户信息
            case R.id.rl_frag_mine_account:
                if(CommonUtils.isLoad(getActivity())) {
                    if("5".equals(role)) {
                        WindowUtils.showMsg(getActivity(), "您没有权限执行此操作");
                    } else {
                        intent = new Intent(getActivity(), AccountInfoActivity.class);
                        startActivity(intent);
                    }
                } else {
                    toLoginActivity();
                }
                break;
            //点击查看关于我们
            case R.id.rl_frag_mine_about_us:
                intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                break;
            //点击登录按钮
            case R.id.btn_frag_mine_login:
                    toLoginActivity();
                break;
            //点击注册按钮
            case R.id.btn_frag_mine_register:
                // 跳到注册界面
                intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
                break;
            //点击查看账单信息
            case R.id.rl_frag_mine_bill:
                boolean isLoadOne=CommonUtils.isLoad(getActivity());
                if(isLoadOne) {
                    if("5".equals(role)) {
                        WindowUtils.showMsg(getActivity(), "您没有权限执行此操作");
                    } else {
                        intent = new Intent(getActivity(), BillInfoActivity.class);
                        // The "come" extra tells the bill screen it was opened from this page.
                        intent.putExtra("come","mine");
                        startActivity(intent);
                    }
                }else{
                    toLoginActivity();
                }
                break;
            //点击编辑或查看我的收藏
            case R.id.rl_frag_mine_collect:
                boolean isLoadTwo=CommonUtils.isLoad(getActivity());
                if(isLoadTwo) {
                    intent = new Intent(getActivity(), MyCollectActivity.class);
                    startActivity(intent);
                }else{
                    toLoginActivity();
                }
                break;

            //点击查看收货地址
            case R.id.rl_frag_mine_address:
                intent = new Intent(getActivity(), AddressActivity.class);
                startActivity(intent);
                break;
            //点击管理提货人
            case R.id.rl_frag_mine_pick_person_manage:
                boolean isLoadThree=CommonUtils.isLoad(getActivity());
                if(isLoadThree) {
                    if("5".equals(role)) {
                        WindowUtils.showMsg(getActivity(), "您没有权限执行此操作");
                    } else {
                        intent = new Intent(getActivity(), PickPersonManageActivity.class);
                        // shopId comes from the last initData run, with isManage marking the
                        // screen as opened for management.
                        intent.putExtra("shopId",shopId);
                        intent.putExtra("isManage",true);
                        startActivity(intent);
                    }
                }else{
                    toLoginActivity();
                }
                break;
        }
    }
    //获取钱包密码的状态
    private void getPWSetStatus(){
        // The dialog is shown only if it is not already showing, so a repeated query, such as one
        // from "reload_suc", does not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            if(dialog==null) {
                dialog = new LoadDialog(getActivity(), false, "正在加载...");
            }
            dialog.show();
        }
        // Credentials are read fresh on each call so a re-login that updates the store is picked
        // up.
        Map<String,Object> map= (Map<String, Object>) spUtils.readData("meiyan");
        cid= (String) map.get("cid");
        token= (String) map.get("token");
        params=new MyHttpParams(getActivity(),"http://admin.shop.example:80/app_shop/client.do",client_object,client_action);
        params.addBodyParameter("cid",cid);
        params.addBodyParameter("token",token);
        // The client_object and client_action fields tell the endpoint which check to run, with
        // cid and token identifying the user.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed before parsing, so the later dismiss calls in dealResult
                // are only a second guard.
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                LogUtil.e(result);
                boolean has=false;
                String pwdLength =null;
                int res_code=2;
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // optBoolean defaults to false and optString to an empty string when a key is
                    // absent.
                    has=jsonObject.optBoolean("has");
                    pwdLength=jsonObject.optString("pwdLength");
                    // getInt throws when res_code is missing or not numeric; the catch then skips
                    // dealResult, so nothing opens and the dialog is already closed.
                    res_code=jsonObject.getInt("res_code");
                    dealResult(res_code,has,pwdLength);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                WindowUtils.showMsg(getActivity(),"请求失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    //密码状态返回结果处理
    private void dealResult(int res_code, boolean has, String pwdLength) {
        // Routes a wallet query result: code 1 opens the input or set password screen, code 0 only
        // closes the dialog, and any other code hands off to NetUtils.reLoading.
        Intent intent=null;
        if(isMyWallet){ //点击钱包则直接查看是否已经设置过密码，有则输入密码进入钱包界面，没有则设置密码
            //用户成功获取了对应信息
            if(1 == res_code){
               if(has){
                   //输入钱包密码
                   intent = new Intent(getActivity(), InputPassWordActivity.class);
                   // Only the length of the returned string is passed, so the input screen gets a
                   // digit count; for example "123456" gives 6.
                   intent.putExtra("pwdLength",pwdLength.length());
                   startActivity(intent);
               }else{  //用户没有设置钱包密码
                   //设置钱包密码
                   intent = new Intent(getActivity(), SetPassWordActivity.class);
                   startActivity(intent);
               }
                if(dialog!=null && dialog.isShowing())
                    dialog.dismiss();
            }else if(res_code == 0){
                if(dialog!=null && dialog.isShowing())
                    dialog.dismiss();
            }else { //其他返回码，重新登录
                // The dialog is not dismissed here; the "reload_suc" event re-runs the wallet
                // query, and "reload_fail" shows a message and closes the dialog.
                NetUtils.reLoading(getActivity(),spUtils);
            }

        }
    }

    /**
     * 接受事件 并接受从其他地方发布的消息
     * @param msg 收到的消息对象
     */
    @Subscribe
    public void getLoadState(EventMsg msg) {
        // @Subscribe with no thread mode runs on the posting thread, and this handler touches
        // views, so events must be posted from the main thread. Each message string is checked
        // separately, and only the last three form an else-if chain.
        if("load".equals(msg.getMsg())){
            initData();
        }
        if("portrait".equals(msg.getMsg())){
            // Unlike getExternafFileImage, this refresh only reads the local file and has no
            // role-icon or download fallback.
            File rootPath = getActivity().getExternalFilesDir(null);
            if(rootPath==null){
                return;
            }else{
                if(rootPath.exists()){
                    String path = rootPath.getPath()+"/"+"meiyanPortrait.jpg";
                    File file = new File(path);
                    if (FileUtils.isHaveImage(file)){ //如果已存在本地目录
                        civ_portrait.setImageBitmap(BitmapUtils.decodeBitmapPath(path, 150, 150));
                    }
                }
            }
        }
        // A logout re-runs initData so the header switches back to the login buttons.
        if("exit".equals(msg.getMsg())){
            initData();
        }
        if("reload_suc".equals(msg.getMsg())){
            getPWSetStatus();
        } else if("reload_fail".equals(msg.getMsg())){
            WindowUtils.showMsg(getActivity(),"请求失败");
            if (dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
        } else if("user_clean".equals(msg.getMsg())){
            // Clearing user data is delegated to AppManager with the current activity.
            AppManager.getAppManager().userClean(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy to match the registration in onCreate, so events keep arriving
        // while the fragment is paused or its view is destroyed.
        EventBus.getDefault().unregister(this); // 解绑事件总线
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume keeps the header in step with changes made in activities this
        // page opened, such as login or profile edits.
        initData();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page that onResume started, so statistics time only the visible period.
        MobclickAgent.onPageEnd(pageName);
    }
}
