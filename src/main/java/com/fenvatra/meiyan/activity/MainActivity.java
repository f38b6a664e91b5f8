/*
 * Hosts the app's bottom-tab screen: tab views switch between fragments stacked in one container,
 * and an update check can download and install a newer APK. Each fragment is created on its first
 * selection, added to R.id.ll_main_fragment, and from then on only shown or hidden, with
 * oldFragment tracking which one is visible. The storage, shop and mine tabs need an isLoad flag
 * read from SharedPreferences; without it a login screen is started for a result, and
 * onActivityResult completes the switch. The update path runs checkAppUpdate, then a dialog
 * button, a Handler message, a storage permission request, downloadApp, and a signature check
 * before installAPK.
 */
package com.fenvatra.meiyan.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.fragment.BaseFragment;
import com.fenvatra.meiyan.fragment.HomeFragment;
import com.fenvatra.meiyan.fragment.MineFragment;
import com.fenvatra.meiyan.fragment.NewTypeFragment;
import com.fenvatra.meiyan.fragment.ShopFragment;
import com.fenvatra.meiyan.fragment.StorageFragment;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.AppDownLoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Registered on the default EventBus from onCreate to onDestroy, so EventMsg posts from anywhere
 * can change the visible tab.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance and readable without a reference; onResume sets it
     * true and onPause sets it false.
     */
    public static boolean isForeground = false;
    private FragmentManager mFragmentManger;
    /**
     * Request codes passed to startActivityForResult for the login screen; onActivityResult
     * compares against them to know which tab to open once login succeeds.
     */
    public static int HOME_STORAGE = 91;
    public static int HOME_SHOP = 92;
    public static int HOME_MINE = 93;
    private RelativeLayout rl_main_purchase;//进货
    private RelativeLayout rl_main_storage;
    private RelativeLayout rl_main_shop;
    private RelativeLayout rl_main_mine;
    private RelativeLayout rl_main_type;
    private ImageView iv_main_purchase, iv_home_shop;
    private ImageView iv_main_storage;
    private ImageView iv_main_shop;
    private ImageView iv_main_mine;
    private ImageView iv_main_type;
    private TextView tv_main_purchase;
    private TextView tv_main_storage;
    private TextView tv_mian_shop;
    private TextView tv_main_mine;
    private TextView tv_main_type;

    private HomeFragment purchaseFragment;
    private StorageFragment storageFragment;
    private ShopFragment shopFragment;
    private MineFragment mineFragment;
    private NewTypeFragment NewTypeFragment;
    /**
     * The fragment currently shown; setCurrentFragment hides it before showing the next one and
     * then replaces it. onCreate sets it only on a fresh start, so after recreation it begins as
     * null.
     */
    private BaseFragment oldFragment;
    /**
     * True until the tab is shown for the first time; the first display sends no refresh event and
     * every later one does.
     */
    private boolean isStorgeFirst = true;
    private boolean isShopFirst = true;
    /**
     * Login flag copied from the "isLoad" preference on every click; a missing value counts as
     * false.
     */
    private Boolean isLoad;
    private PopupWindow window_newyear;
    private AppDownLoadDialog downLoadDialog;
    /**
     * Download address from the version response; it is read again after the storage permission is
     * granted, so it must be set before the dialog button is pressed.
     */
    private String appUrl;
    private ProgressDialog pd;
    /**
     * Preference helper; every read and write in this class uses the "meiyan" file.
     */
    private SPUtils spUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setHeadVisibility(View.GONE);
        spUtils = SPUtils.getInstance(MainActivity.this);
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A missing "is_vip" entry makes NetUtils.reLoading run before the screen is built; the
        // cast expects the stored value to be a String.
        String vipMark = (String) spUtils.readData("meiyan").get("is_vip");
        if (vipMark == null) {
            NetUtils.reLoading(MainActivity.this, spUtils);
        }
        // Writes isFristIn=false each time this screen is created.
        saveDatas();
        initView();
        mFragmentManger = getSupportFragmentManager();
        // Only a fresh start creates and adds the home fragment; after recreation the support
        // FragmentManager restores its own fragments, while the fields here stay null.
        if (savedInstanceState == null) {
            purchaseFragment = new HomeFragment();
            mFragmentManger.beginTransaction().add(R.id.ll_main_fragment, purchaseFragment)
                    .commitAllowingStateLoss();
            // Passing null as the old fragment skips the hide step, since nothing is shown yet;
            // the call also disables the home tab views to mark them selected.
            setCurrentFragment(purchaseFragment, null, tv_main_purchase, iv_main_purchase);
            oldFragment = purchaseFragment;
        }
        // Does nothing offline; otherwise the answer arrives later on an xUtils callback.
        checkAppUpdate();

        setIsLoadSuc(true);
        // Listeners are attached last, after initView has found the views.
        initEvents();
    }

    /**
     * Stores the flag as a one-entry map through SPUtils.writeData.
     */
    private void saveDatas() {
        Map<String,Object> map=new HashMap<>();
        map.put("isFristIn",false);
        SPUtils.getInstance(this).writeData("meiyan",map);
    }

    /**
     * Only looks up views; the fields are null until this runs, so clearState and
     * setCurrentFragment must not be called before it.
     */
    private void initView() {
        rl_main_purchase = (RelativeLayout) findViewById(R.id.rl_main_purchase);
        rl_main_storage = (RelativeLayout) findViewById(R.id.rl_main_storage);
        rl_main_shop = (RelativeLayout) findViewById(R.id.rl_main_shop);
        rl_main_mine = (RelativeLayout) findViewById(R.id.rl_main_mine);
        rl_main_type = (RelativeLayout) findViewById(R.id.rl_main_type);
        iv_main_purchase = (ImageView) findViewById(R.id.iv_main_purchase);
        iv_main_storage = (ImageView) findViewById(R.id.iv_main_storage);
        iv_main_shop = (ImageView) findViewById(R.id.iv_main_shop);
        iv_main_mine = (ImageView) findViewById(R.id.iv_main_mine);
        iv_main_type = (ImageView) findViewById(R.id.iv_main_type);
        iv_home_shop = (ImageView) findViewById(R.id.iv_home_shop);
        tv_main_purchase = (TextView) findViewById(R.id.tv_main_purchase);
        tv_main_storage = (TextView) findViewById(R.id.tv_main_storage);
        tv_mian_shop = (TextView) findViewById(R.id.tv_main_shop);
        tv_main_mine = (TextView) findViewById(R.id.tv_main_mine);
        tv_main_type = (TextView) findViewById(R.id.tv_main_type);

    }

    /**
     * Both rl_main_shop and iv_home_shop get this listener, and onClick sends them to the same
     * branch.
     */
    private void initEvents() {
        rl_main_purchase.setOnClickListener(this);
        rl_main_storage.setOnClickListener(this);
        rl_main_shop.setOnClickListener(this);
        rl_main_mine.setOnClickListener(this);
        rl_main_type.setOnClickListener(this);
        iv_home_shop.setOnClickListener(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Logs when the garbage collector reclaims an instance, which shows whether the activity
        // is being released.
        Log.e("TAG", "MainActivity  finalize: ");
    }

    @Override
    public void onClick(View v) {
        // Without a network a noNetWork event is posted for subscribers, but the tab switch still
        // goes ahead.
        if (!NetUtils.isNetworkConnected(MainActivity.this)) {
            EventBus.getDefault().post(new EventMsg("noNetWork"));
        }
        Map<String, ?> readData = spUtils.readData("meiyan");
        // Read fresh on each click so a login made elsewhere takes effect at once; a null value
        // becomes false instead of being unboxed.
        isLoad = (Boolean) readData.get("isLoad") == null ? false : (Boolean) readData.get("isLoad");
        if (v != null) {
            // A tap filtered by isFastClick does nothing at all.
            if (!WindowUtils.isFastClick()) {
                // One transaction is begun per click and committed only when a branch adds a new
                // fragment; otherwise it is dropped. The hide and show steps run in their own
                // transactions inside setCurrentFragment.
                FragmentTransaction fragmentTransaction = mFragmentManger.beginTransaction();
                switch (v.getId()) {
                    case R.id.rl_main_purchase://进货
                        // The home tab needs no login check; purchaseFragment is assigned only in
                        // onCreate on a fresh start.
                        setCurrentFragment(purchaseFragment, oldFragment, tv_main_purchase, iv_main_purchase);
                        break;
                    case R.id.rl_main_storage://仓库
                        // Without login the tab does not change; the login screen opens with
                        // HOME_STORAGE, and onActivityResult repeats these steps on success.
                        if (isLoad) {
                            if (storageFragment == null) {
                                storageFragment = new StorageFragment();
                                // commitAllowingStateLoss lets the add go through even after state
                                // was saved, at the cost of losing the change if the activity is
                                // then recreated.
                                fragmentTransaction.add(R.id.ll_main_fragment, storageFragment)
                                        .commitAllowingStateLoss();
                            }
                            // For example, the first tap adds and shows the fragment without an
                            // event; the second tap posts hometabstoragerefresh and then shows it
                            // again.
                            if (!isStorgeFirst) {
                                EventBus.getDefault().post(new EventMsg("hometabstoragerefresh"));
                            }
                            isStorgeFirst = false;

                            setCurrentFragment(storageFragment, oldFragment, tv_main_storage, iv_main_storage);
                        } else {
                            startActivityForResult(new Intent(MainActivity.this, LoginOrRegisterActivity.class), HOME_STORAGE);
                            // Slides the login screen in from the bottom.
                            overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_normal);
                        }

                        break;
                    // Both the tab and the iv_home_shop image land here and follow the storage
                    // tab's pattern with HOME_SHOP.
                    case R.id.rl_main_shop://商城
                    case R.id.iv_home_shop://商城
                        if (isLoad) {
                            if (shopFragment == null) {
                                shopFragment = new ShopFragment();
                                fragmentTransaction.add(R.id.ll_main_fragment, shopFragment)
                                        .commitAllowingStateLoss();
                            }
                            if (!isShopFirst) {
                                EventBus.getDefault().post(new EventMsg("hometabshoprefresh"));
                            }
                            isShopFirst = false;
                            setCurrentFragment(shopFragment, oldFragment, tv_mian_shop, iv_main_shop);
                        } else {
                            startActivityForResult(new Intent(MainActivity.this, LoginOrRegisterActivity.class), HOME_SHOP);
                            overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_normal);
                        }

                        break;
                    // Unlike storage and shop, this tab sends no refresh event on repeat visits.
                    case R.id.rl_main_mine://我的
                        if (isLoad) {
                            if (mineFragment == null) {
                                mineFragment = new MineFragment();
                                fragmentTransaction.add(R.id.ll_main_fragment, mineFragment)
                                        .commitAllowingStateLoss();
                            }
                            setCurrentFragment(mineFragment, oldFragment, tv_main_mine, iv_main_mine);
                        } else {
                            startActivityForResult(new Intent(MainActivity.this, LoginOrRegisterActivity.class), HOME_MINE);
                            overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_normal);
                        }

                        break;
                    // Open to everyone, with no isLoad check. The field shares its name with the
                    // class; Java reads the name as the field in expressions and as the class
                    // after new, so both uses compile.
                    case R.id.rl_main_type://分类
                        if (NewTypeFragment == null) {
                            NewTypeFragment = new NewTypeFragment();
                            fragmentTransaction.add(R.id.ll_main_fragment, NewTypeFragment)
                                    .commitAllowingStateLoss();
                        }
                        setCurrentFragment(NewTypeFragment, oldFragment, tv_main_type, iv_main_type);
                        break;
                }
            }
        }
    }

    //app版本更新
    private void checkAppUpdate() {
        if (NetUtils.isNetworkConnected(MainActivity.this)) {
            // A plain HTTP GET with a 5 second connect timeout; MyHttpParams builds it from the
            // address and the two extra strings.
            MyHttpParams params = new MyHttpParams(this, "http://api.app-update.example:80/app_client/client.do", "androidVersion", "get_version");
            params.setConnectTimeout(5 * 1000);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    // An empty body is ignored.
                    if (!TextUtils.isEmpty(result)) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Each key is read with get and cast, so a missing key throws
                            // JSONException, which is caught below; versionCode arrives as a
                            // string and is parsed with Integer.valueOf.
                            int res_code = (int) jsonObject.get("res_code");
                            String versionMsg = (String) jsonObject.get("versionMsg");
                            String versionCode = (String) jsonObject.get("versionCode");
                            String versionName = (String) jsonObject.get("versionName");
                            appUrl = (String) jsonObject.get("versionUrl");
                            // The update is offered only when the server code is strictly greater:
                            // server "12" against an installed 11 shows the dialog, while "11"
                            // shows nothing.
                            if (Integer.valueOf(versionCode) > getVersion().versionCode) {
                                // The dialog is kept in a field because the download callbacks
                                // later drive its progress display and dismiss it.
                                downLoadDialog = new AppDownLoadDialog
                                        (MainActivity.this, "暂不下载", "立即下载", false);
                                downLoadDialog.setAutoDismiss2(false);
                                downLoadDialog.show();
                                // The second button does not start the download directly; it goes
                                // through mHandler so the permission request runs first.
                                downLoadDialog.setBtn2ClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mHandler.sendEmptyMessage(0);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Failure, cancellation and completion of the check are ignored, and the user sees
                // nothing.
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
    }

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, so messages
     * run on the main thread. Only message 0 is handled: it asks PermissionGen for
     * WRITE_EXTERNAL_STORAGE under request code 222, whose result reaches the methods annotated
     * with that code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        PermissionGen.with(MainActivity.this)
                                .addRequestCode(222)
                                .permissions(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                                .request();
                        break;
                }
            }
        }
    };

    /**
     * Does nothing for an empty URL. The APK is saved as update.apk in the app's external files
     * directory, and progress and the result come back through xUtils' ProgressCallback.
     */
    private void downloadApp(String apkUrl) {
        if (!TextUtils.isEmpty(apkUrl)) {
            File externalFilesDir = getExternalFilesDir(null);
            File file = new File(externalFilesDir, "update.apk");
            RequestParams params = new RequestParams(apkUrl);
            params.setSaveFilePath(file.getPath());
            x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                    // Makes the dialog's progress display visible once the transfer starts.
                    downLoadDialog.setVisiable(true);
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // Byte counts are narrowed from long to int for the progress bar.
                    downLoadDialog.setProgressBar((int) total, (int) current);
                }

                @Override
                public void onSuccess(File result) {
                    Log.e("TAG", "MainActivity  onSuccess: " + result.getPath());
                    if (downLoadDialog != null && downLoadDialog.isShowing()) {
                        downLoadDialog.dismiss();
                    }
                    // The file is installed only when its package name and signing certificates
                    // match the running app; otherwise it is deleted.
                    if (hasSameSignature(result)) {
                        installAPK(result);
                    } else {
                        result.delete();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e("TAG", "MainActivity  onError: ");
                    // On failure or cancellation the dialog just closes and nothing is installed.
                    if (downLoadDialog != null && downLoadDialog.isShowing()) {
                        downLoadDialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    Log.e("TAG", "MainActivity  onCancelled: ");
                    if (downLoadDialog != null && downLoadDialog.isShowing()) {
                        downLoadDialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {
                }
            });


        }
    }

    /**
     * 获取当前应用的PackageInfo
     *
     * @return PackageInfo，获取失败时为null
     */
    private PackageInfo getVersion() {
        // Flag 0 requests no extra data; versionCode is part of the basic info.
        PackageInfo pi = null;
        PackageManager pm = getPackageManager();
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Reads signatures from both the archive file and the installed package. It returns false when
     * the installed package can't be found, when the archive can't be parsed or has no signatures,
     * or when the package names differ; otherwise the two arrays must match.
     */
    private boolean hasSameSignature(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        PackageInfo current;
        try {
            current = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (archive == null || archive.signatures == null || current.signatures == null
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        // Arrays.equals requires the same length and each Signature equal at the same position,
        // and Signature.equals compares the encoded certificate bytes.
        return Arrays.equals(archive.signatures, current.signatures);
    }

    private void installAPK(File updateFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // A file URI with the APK MIME type hands the file to the system installer through
        // ACTION_VIEW.
        intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * PermissionGen calls this after the grant by matching request code 222, and the URL saved by
     * checkAppUpdate is then downloaded.
     */
    @PermissionSuccess(requestCode = 222)
    public void requsetLocationSuccess() {
        if (!TextUtils.isEmpty(appUrl)) {
            downloadApp(appUrl);
        }
    }

    /**
     * Called for the same request when the permission is denied; the update is not downloaded.
     */
    @PermissionFail(requestCode = 222)
    public void requsetLocationFailed() {
        Toast.makeText(MainActivity.this, "请打开SD卡权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forward, the annotated success and fail methods would never be called.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    /**
     * Re-enables every tab icon and label; setCurrentFragment then disables only the chosen pair,
     * so the disabled state is what marks the selected tab.
     */
    private void clearState() {
        iv_main_purchase.setEnabled(true);
        iv_main_storage.setEnabled(true);
        iv_main_shop.setEnabled(true);
        iv_main_mine.setEnabled(true);
        iv_main_type.setEnabled(true);
        tv_main_purchase.setEnabled(true);
        tv_main_storage.setEnabled(true);
        tv_mian_shop.setEnabled(true);
        tv_main_mine.setEnabled(true);
        tv_main_type.setEnabled(true);
    }

    /**
     * Hides the previous fragment and shows the new one in two transactions committed in that
     * order, then records the new one in the field. The parameter shadows the field, hence
     * this.oldFragment on the assignment. If both are the same fragment it is hidden and then
     * shown, so it stays visible.
     */
    private void setCurrentFragment(BaseFragment currFragment, BaseFragment oldFragment, TextView selectTv, ImageView selectIv) {

        if (oldFragment != null) {
            mFragmentManger.beginTransaction().hide(oldFragment).commitAllowingStateLoss();
        }

        mFragmentManger.beginTransaction().show(currFragment).commitAllowingStateLoss();
        this.oldFragment = currFragment;
        clearState();
        // Either view may be null; a null one is skipped.
        if (selectTv != null) {
            selectTv.setEnabled(false);
        }
        if (selectIv != null) {
            selectIv.setEnabled(false);
        }
    }

    //旋转之后fragment会重新恢复之前状态
//在重新加载fragment之前隐藏所有菜单
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart on recreation, and the hides are batched into one transaction. Each
        // field is non-null only if this instance has created that tab, so only those fragments
        // are hidden.
        super.onRestoreInstanceState(savedInstanceState);
        FragmentTransaction fragmentTransaction = mFragmentManger.beginTransaction();
        if (purchaseFragment != null) {
            fragmentTransaction.hide(purchaseFragment);
        }
        if (storageFragment != null) {
            fragmentTransaction.hide(storageFragment);
        }
        if (shopFragment != null) {
            fragmentTransaction.hide(shopFragment);
        }
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }
        if (NewTypeFragment != null) {
            fragmentTransaction.hide(NewTypeFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        //友盟统计
        MobclickAgent.onPageStart(pageName);

    }

    /**
     * Shared by onResume and onPause; instance fields are set at construction, before any
     * lifecycle call.
     */
    String pageName = "MainActivity_首页";

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        //友盟统计
        MobclickAgent.onPageEnd(pageName);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers EventMsg posts here on the posting thread by default. "exit" returns to
     * the home tab, "model" calls AppManager.finishActivity, and any other message is ignored.
     */
    @Subscribe
    public void Event(EventMsg msg) {
        String sMsg = msg.getMsg();
        if (sMsg.equals("exit")) {
            setCurrentFragment(purchaseFragment, oldFragment, tv_main_purchase, iv_main_purchase);
        } else if (sMsg.equals("model")) {
            AppManager.getAppManager().finishActivity();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of login, leaves the tab unchanged.
        if (resultCode == RESULT_OK) {
            FragmentTransaction fragmentTransaction = mFragmentManger.beginTransaction();
            // Each branch repeats the matching onClick branch, so a successful login opens the tab
            // that was tapped; the mine tab again sends no refresh.
            if (requestCode == HOME_MINE) {
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.ll_main_fragment, mineFragment)
                            .commitAllowingStateLoss();
                }
                setCurrentFragment(mineFragment, oldFragment, tv_main_mine, iv_main_mine);
            } else if (requestCode == HOME_SHOP) {
                if (shopFragment == null) {
                    shopFragment = new ShopFragment();
                    fragmentTransaction.add(R.id.ll_main_fragment, shopFragment)
                            .commitAllowingStateLoss();
                }
                // Same first-visit rule as in onClick; the flag is shared, so a visit made either
                // way counts.
                if (!isShopFirst) {
                    EventBus.getDefault().post(new EventMsg("hometabshoprefresh"));
                }
                isShopFirst = false;
                setCurrentFragment(shopFragment, oldFragment, tv_mian_shop, iv_main_shop);
            } else if (requestCode == HOME_STORAGE) {
                if (storageFragment == null) {
                    storageFragment = new StorageFragment();
                    fragmentTransaction.add(R.id.ll_main_fragment, storageFragment)
                            .commitAllowingStateLoss();
                }
                if (!isStorgeFirst) {
                    EventBus.getDefault().post(new EventMsg("hometabstoragerefresh"));
                }
                isStorgeFirst = false;
                setCurrentFragment(storageFragment, oldFragment, tv_main_storage, iv_main_storage);
            }
        }
    }
}
