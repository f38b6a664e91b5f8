/*
 * Robolectric tests that drive the account screens end to end against the Backend data: welcome,
 * guide, SMS login, registration, personal info, sub-accounts, update check and session loss. Each
 * test sets state through AppTest helpers such as login, store, arr and find, then launches or
 * follows activities. It checks both the UI and the Backend records or stored preferences.
 * Asynchronous replies are awaited by polling with waitFor and its wrappers, while main-looper
 * delays are run with advance. The private helpers at the end chain steps; smsStep, for example,
 * runs phone, captcha and SMS code in that order.
 */
package com.fenvatra.meiyan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.fenvatra.meiyan.activity.*;
import com.fenvatra.meiyan.server.Backend;
import com.fenvatra.meiyan.view.IdentifyingCodeView;
import com.fenvatra.meiyan.widget.AppDownLoadDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.fenvatra.meiyan.server.Req.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: start, guide, login, register, personal info, sub-accounts, update check, about us. */
public class AccountJobsTest extends AppTest {
    /**
     * A phone absent from the starting Backend users: getting a login code for it reports it
     * unregistered, so tests can register or add it.
     */
    private static final String NEW_PHONE = "13700000009";

    // ---- start ----

    @Test
    public void startShowsTheAdThenHomeAndLoginOpensTheTab() {
        // Marks the app as launched before so the welcome screen skips the guide; without this key
        // firstLaunchShowsTheGuideOnce reaches GuideActivity.
        store("isFristIn", false);
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        waitForAd(welcome);
        // advance moves only the main looper's clock, firing the welcome screen's delayed move to
        // MainActivity without real waiting.
        advance(4000);
        MainActivity main = follow(welcome, MainActivity.class);
        assertFalse(main.findViewById(R.id.tv_main_purchase).isEnabled());
        tab(main, R.id.rl_main_mine);
        // Opening the mine tab while logged out starts the login screen instead of switching tabs.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginOrRegisterActivity.class.getName(), toLogin.getComponent().getClassName());
        login(BOSS_PHONE);
        // Feeding the login screen's OK result back to MainActivity is what moves it to the mine
        // tab, which the disabled mine label then shows.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        idle();
        assertFalse(main.findViewById(R.id.tv_main_mine).isEnabled());
    }

    @Test
    public void startGoesToDailyBuyInDailyModeAndTheAdOpensItsPage() {
        login(BOSS_PHONE);
        // appModel "1" sends the start to the daily-buy screen with no ad wait; "0" restores the
        // ad path used next.
        store("appModel", "1");
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        advance(5000);
        follow(welcome, DaliyBuyActivity.class);
        store("appModel", "0");
        welcome = launch(WelcomeActivity.class);
        waitForAd(welcome);
        // Tapping the ad image opens a WebViewActivity with the Backend's leadPage adUrl, and the
        // welcome screen still goes on to MainActivity.
        click(welcome, R.id.iv_act_wel);
        WebViewActivity page = follow(welcome, WebViewActivity.class);
        assertEquals(str(Backend.data().getAsJsonObject("leadPage"), "adUrl"), page.getIntent().getStringExtra("url"));
        follow(welcome, MainActivity.class);
    }

    // ---- guide ----

    @Test
    public void firstLaunchShowsTheGuideOnce() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        advance(5000);
        GuideActivity guide = follow(welcome, GuideActivity.class);
        View enter = guide.findViewById(R.id.tv_act_guide);
        // The enter button stays hidden until the banner reaches item 2, the third page.
        assertNotEquals(View.VISIBLE, enter.getVisibility());
        ((ConvenientBanner<?>) guide.findViewById(R.id.banner_act_guide)).setcurrentitem(2);
        idle();
        assertEquals(View.VISIBLE, enter.getVisibility());
        tab(guide, R.id.tv_act_guide);
        follow(guide, MainActivity.class);
        assertTrue(guide.isFinishing());
        // A second launch lands on MainActivity directly, so the guide appears only on the first.
        welcome = launch(WelcomeActivity.class);
        advance(5000);
        follow(welcome, MainActivity.class);
    }

    // ---- login ----

    @Test
    public void logInWithSmsCode() {
        login(BOSS_PHONE);
        // The login helper leaves the phone and a token in the stored preferences.
        assertEquals(BOSS_PHONE, stored("phone"));
        assertNotNull(stored("token"));
    }

    @Test
    public void loginRefusesWrongPhoneCaptchaAndCode() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_act_login_phone, "1383510");
        click(login, R.id.tv_act_login_getCode);
        // A seven-digit number is refused without a server call, so the latest toast is read at
        // once; the unregistered phone needs a reply and waitForToast.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_act_login_phone, NEW_PHONE);
        click(login, R.id.tv_act_login_getCode);
        waitForToast("该手机号尚未注册，请先注册");
        type(login, R.id.et_act_login_phone, BOSS_PHONE);
        click(login, R.id.tv_act_login_getCode);
        final String first = captcha(BOSS_PHONE);
        // A wrong captcha makes the Backend issue a new one; the wait polls until Backend.captcha
        // no longer equals the first.
        codeView().setText(wrong(first));
        waitForToast("图形验证码错误");
        waitFor("a new captcha", new Callable<Boolean>() {
            public Boolean call() {
                return !first.equals(Backend.captcha(BOSS_PHONE));
            }
        });
        sleep(500);  // the new picture reaches the dialog before a person types it
        idle();
        // sendSms types the current captcha, after which the Backend holds an SMS code for the
        // phone.
        sendSms(BOSS_PHONE);
        type(login, R.id.et_act_login_vCode, wrong(Backend.smsCode(BOSS_PHONE)));
        click(login, R.id.btn_act_login);
        waitForToast("验证码错误");
        // A rejected SMS code must leave the login button usable, the screen open and isLoad not
        // true.
        assertTrue(login.findViewById(R.id.btn_act_login).isEnabled() && !login.isFinishing());
        assertNotEquals(Boolean.TRUE, stored("isLoad"));
    }

    // ---- register ----

    @Test
    public void registerANewCompanyAndWaitForReview() {
        LoginOrRegisterActivity start = launch(LoginOrRegisterActivity.class);
        click(start, R.id.iv_act_login_register_register);
        RegisterActivity reg = follow(start, RegisterActivity.class);
        click(reg, R.id.rb_act_register_user_type_company);
        // Registers the new phone through the full captcha and SMS sequence before choosing the
        // company path.
        smsStep(reg, R.id.et_act_register_phone, R.id.tv_act_register_getCode, R.id.et_act_register_vCode, NEW_PHONE);
        click(reg, R.id.btn_act_register);
        RegisterChooseActivity choose = next(reg, RegisterChooseActivity.class);
        assertTrue("back from the choice, 下一步 works again", reg.findViewById(R.id.btn_act_register).isEnabled());
        click(choose, R.id.tv_act_new_register);
        NewRegisterActivity form = follow(choose, NewRegisterActivity.class);
        type(form, R.id.et_act_new_register_company, "太原汾河湾酒楼有限公司");
        type(form, R.id.et_act_new_register_company_add, "万柏林区滨河西路66号");
        type(form, R.id.et_act_new_register_shop, "汾河湾酒楼（滨河店）");
        type(form, R.id.et_act_new_register_name, "孙丽");
        form.findViewById(R.id.rb_act_new_register_woman).performClick();
        click(form, R.id.tv_act_new_register_zhuce);
        next(form, WaitCheckActivity.class);
        JsonObject u = find("users", "userPhone", NEW_PHONE);
        assertEquals("太原汾河湾酒楼有限公司", str(find("companies", "id", str(u, "companyId")), "name"));
        assertEquals("汾河湾酒楼（滨河店）", str(find("shops", "shopId", str(u, "shopId")), "shopName"));
        // fields joins values with |, so this reads roleCode 1, parentId 0, status 0, gender F and
        // the typed name.
        assertEquals("1|0|0|F|孙丽", fields(u, "roleCode", "parentId", "status", "gender", "userName"));
    }

    @Test
    public void registerAPersonalUserLogsIn() {
        RegisterActivity reg = launch(RegisterActivity.class);
        type(reg, R.id.et_act_register_phone, BOSS_PHONE);
        click(reg, R.id.tv_act_register_getCode);
        // An already registered phone is refused before the new one is used.
        waitForToast("该手机号已注册，请直接登录");
        smsStep(reg, R.id.et_act_register_phone, R.id.tv_act_register_getCode, R.id.et_act_register_vCode, NEW_PHONE);
        type(reg, R.id.et_act_register_vCode, wrong(Backend.smsCode(NEW_PHONE)));
        click(reg, R.id.btn_act_register);
        waitForToast("验证码错误");
        type(reg, R.id.et_act_register_vCode, Backend.smsCode(NEW_PHONE));
        type(reg, R.id.et_act_register_refereeNum, "MY000101");
        click(reg, R.id.btn_act_register);
        waitForToast("注册成功");
        waitStored("isLoad", true);
        // A personal registration stores role "10" and logs in at once, unlike the company path
        // that ends at WaitCheckActivity.
        assertEquals("10", stored("role"));
        assertEquals("MY000101", str(find("users", "userPhone", NEW_PHONE), "refereeNum"));
        PersonInfoActivity info = launch(PersonInfoActivity.class);
        assertEquals(NEW_PHONE, text(info, R.id.tv_act_person_info_phone));
        // A personal user gets no company row on the info screen.
        assertEquals(View.GONE, info.findViewById(R.id.ll_userinfor_company).getVisibility());
    }

    @Test
    public void registerWithAnOldCompanyChecksEachChoice() {
        // Seeds a Backend user for NEW_PHONE with empty roleCode and status, and opens the form
        // for that phone through the mobile extra.
        arr("users").add(obj("id", "990", "userPhone", NEW_PHONE, "roleCode", "", "parentId", "0", "status", ""));
        OldRegisterActivity old = launch(OldRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OldRegisterActivity.class).putExtra("mobile", NEW_PHONE));
        // Each submitOld taps register too early and expects the toast for the first missing
        // choice, checked in the order role, company, shop, stall, name.
        submitOld(old, "请选择用户角色");
        click(old, R.id.tv_act_old_register_info_role);
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(3).performClick();
        assertEquals("厨师", text(old, R.id.tv_act_old_register_info_role));
        submitOld(old, "请选择公司/酒店");
        click(old, R.id.rl_act_old_register_info_company);
        SelectCompanyActivity company = follow(old, SelectCompanyActivity.class);
        waitForCount(company, R.id.lv_act_company_sel, 3);
        type(company, R.id.et_act_company_search, "龙城");
        // After the search one company row remains; pick taps that row and returns its result to
        // the form.
        pick(old, company, R.id.lv_act_company_sel, 1);
        assertEquals("太原龙城国际大酒店有限公司", text(old, R.id.tv_act_old_register_info_company_name));
        submitOld(old, "请选择店铺");
        click(old, R.id.rl_act_old_register_info_shop);
        pick(old, follow(old, StoreManageActivity.class), R.id.lv_act_store_manage, 1);
        submitOld(old, "请选择档口");
        click(old, R.id.ll_act_old_register_info_stalls);
        // The stall list has seven rows, and pick taps the seventh.
        pick(old, follow(old, SelectStallsActivity.class), R.id.lv_act_select_stalls, 6);
        assertEquals("砧板", text(old, R.id.tv_act_old_register_info_stalls));
        submitOld(old, "请填写姓名");
        type(old, R.id.et_act_old_register_info_name, "吴师傅");
        click(old, R.id.iv_act_old_register_zhuce);
        next(old, WaitCheckActivity.class);
        // The created user must carry roleCode 4, companyId 2, shopId 21, stallsId 6, parentId 106
        // and status 0.
        assertEquals("4|2|21|6|106|0", fields(find("users", "userPhone", NEW_PHONE),
                "roleCode", "companyId", "shopId", "stallsId", "parentId", "status"));
    }

    // ---- personal info ----

    @Test
    public void changeNameAndGenderFromTheMineTab() {
        PersonInfoActivity info = personInfo();
        assertEquals("王建国", text(info, R.id.tv_act_person_info_name));
        click(info, R.id.rl_act_person_info_name);
        SelectNameActivity name = follow(info, SelectNameActivity.class);
        type(name, R.id.et_activity_name, "王建军");
        ((ViewGroup) name.findViewById(R.id.ll_header_right)).getChildAt(0).performClick();
        // The info screen shows the new name only after the name screen's result is delivered to
        // it.
        result(info, name);
        assertEquals("王建军", text(info, R.id.tv_act_person_info_name));
        click(info, R.id.rl_act_person_info_gender);
        SelectGenderActivity gender = follow(info, SelectGenderActivity.class);
        click(gender, R.id.rl_activity_gender_women);
        result(info, gender);
        assertEquals("女", text(info, R.id.tv_act_person_info_gender));
        // The change must reach both Backend user 101 and the stored preferences.
        assertEquals("王建军|F", fields(user("101"), "userName", "gender"));
        assertEquals("王建军|F", stored("name") + "|" + stored("gender"));
    }

    @Test
    public void changePhoneChecksTheCodeAndTheNewNumber() {
        PersonInfoActivity info = personInfo();
        click(info, R.id.rl_act_person_info_phone);
        ChangePhoneActivity change = follow(info, ChangePhoneActivity.class);
        type(change, R.id.et_act_change_phone_phone, "13835100002");
        click(change, R.id.tv_act_change_phone_getCode);
        // A number different from the logged-in one is refused.
        waitForToast("手机号与当前账号不一致");
        type(change, R.id.et_act_change_phone_phone, BOSS_PHONE);
        click(change, R.id.tv_act_change_phone_getCode);
        final View nextBtn = change.findViewById(R.id.btn_act_change_phone);
        // The next button becomes enabled once the code is sent, which means Backend.smsCode can
        // now be read.
        waitFor("code sent", new Callable<Boolean>() {
            public Boolean call() {
                return nextBtn.isEnabled();
            }
        });
        String code = Backend.smsCode(BOSS_PHONE);
        type(change, R.id.et_act_change_phone_vCode, wrong(code));
        click(change, R.id.btn_act_change_phone);
        // A wrong code is rejected without waiting, so the latest toast is read directly.
        assertEquals("校验失败", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_act_change_phone_vCode, code);
        click(change, R.id.btn_act_change_phone);
        ConfirmPhoneActivity confirm = follow(change, ConfirmPhoneActivity.class);
        type(confirm, R.id.et_act_confirm_phone_phone, "13835100002");
        click(confirm, R.id.btn_act_confirm_phone);
        // A number already used by another user is refused; NEW_PHONE is free and succeeds,
        // closing both phone screens.
        waitForToast("该手机号已被使用");
        type(confirm, R.id.et_act_confirm_phone_phone, NEW_PHONE);
        click(confirm, R.id.btn_act_confirm_phone);
        waitForToast("修改成功");
        assertTrue(confirm.isFinishing() && change.isFinishing());
        assertEquals(NEW_PHONE, text(info, R.id.tv_act_person_info_phone));
        assertEquals(NEW_PHONE, str(user("101"), "userPhone"));
    }

    @Test
    public void aPickedPortraitIsCroppedAndUploaded() throws Exception {
        PersonInfoActivity info = personInfo();
        click(info, R.id.rl_act_person_info_portrait);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pick).performClick();
        Intent pickIntent = shadowOf(info).getNextStartedActivity();
        File photo = new File(info.getExternalFilesDir(null), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // Writes a 300 by 200 JPEG into the external files dir and returns its file URI as the
        // picker's result.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(info).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        SelectPortraitActivity crop = follow(info, SelectPortraitActivity.class);
        click(crop, R.id.iv_image_save);
        waitFor("portrait stored", new Callable<Boolean>() {
            public Boolean call() {
                // Done once user 101's headUrl is non-empty; the next line checks the Backend
                // holds a file under that value.
                return !str(user("101"), "headUrl").isEmpty();
            }
        });
        assertNotNull(Backend.file(str(user("101"), "headUrl")));
    }

    @Test
    public void logOutAndCancelTheAccount() {
        final MainActivity main = mineTab(BOSS_PHONE);
        tab(main, R.id.rl_main_shop);
        waitFor("the boss's cart", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the cart total to load before logging out, so the cart's later switch
                // to the login view is a real change.
                return "￥258".equals(text(main, R.id.tv_frag_shop_money));
            }
        });
        tab(main, R.id.rl_main_mine);
        click(main, R.id.rl_frag_mine_info);
        PersonInfoActivity info = follow(main, PersonInfoActivity.class);
        // A long press asks to cancel the account, which is refused while sub-accounts exist; a
        // plain click then logs out.
        info.findViewById(R.id.ll_act_person_user_exit).performLongClick();
        confirmDialog();
        waitForToast("请先删除该账号下的子账号");
        click(info, R.id.ll_act_person_user_exit);
        confirmDialog();
        waitStored("isLoad", false);
        assertTrue(info.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_frag_shop_load).getVisibility());  // the cart asks for a login
        assertEquals(View.GONE, main.findViewById(R.id.lrv_frag_shop).getVisibility());
        // Logout empties the server token and removes the stored one.
        assertEquals("", str(user("101"), "token"));
        assertNull(stored("token"));
        // This user has no sub-accounts, so the long press removes user 107 and clears the stored
        // token.
        login("15035100007");
        info = launch(PersonInfoActivity.class);
        info.findViewById(R.id.ll_act_person_user_exit).performLongClick();
        confirmDialog();
        waitStored("token", null);
        assertNull(user("107"));
    }

    // ---- sub-accounts ----

    @Test
    public void addASubAccountFromTheMineTab() {
        MainActivity main = mineTab(BOSS_PHONE);
        click(main, R.id.rl_frag_mine_account);
        AccountInfoActivity list = follow(main, AccountInfoActivity.class);
        // company1 counts the company's Backend users at call time, so after the add the same call
        // gives the larger expected count.
        waitForCount(list, R.id.lv_act_account_info, company1());
        click(list, R.id.btn_act_account_info);
        AddAccountActivity add = follow(list, AddAccountActivity.class);
        waitForCount(add, R.id.spinner_act_add_account_branch, 2);
        type(add, R.id.et_act_add_account_name, "钱明");
        type(add, R.id.et_act_add_account_phone, NEW_PHONE);
        click(add, R.id.ll_act_add_account_women);
        select(add, R.id.spinner_act_add_account_branch, 1);
        // With branch 1 chosen the role spinner holds four entries; index 3 is the last.
        assertEquals(4, ((AdapterView<?>) add.findViewById(R.id.spinner_act_add_account_role)).getCount());
        select(add, R.id.spinner_act_add_account_role, 3);
        click(add, R.id.btn_act_add_account_save);
        waitForToast("添加成功");
        waitForCount(list, R.id.lv_act_account_info, company1());
        // The new user is stored with gender F, roleCode 4, shopId 12 and parentId 101, the id of
        // the logged-in main account.
        assertEquals("钱明|F|4|12|101", fields(find("users", "userPhone", NEW_PHONE), "userName", "gender", "roleCode", "shopId", "parentId"));
        // A different sub-account sees its role by name on the info screen.
        login("13835100005");  // a finance sub-account sees its role by name
        assertEquals("财务", text(launch(PersonInfoActivity.class), R.id.tv_act_person_info_role));
    }

    @Test
    public void onlyTheMainAccountEditsOrDeletesSubAccounts() {
        // For a non-main account the bottom bar and delete button are hidden, and editing the name
        // is refused with a toast.
        login("13835100002");
        AccountInfoActivity list = launch(AccountInfoActivity.class);
        waitForCount(list, R.id.lv_act_account_info, company1());
        assertEquals(View.GONE, list.findViewById(R.id.rl_act_account_info_bottom).getVisibility());
        AccountDetailActivity detail = openDetail(list, 3);
        assertEquals(View.GONE, detail.findViewById(R.id.tv_act_account_detail_delete).getVisibility());
        click(detail, R.id.rl_act_account_detail_name);
        assertEquals("您没有此权限", ShadowToast.getTextOfLatestToast());

        login(BOSS_PHONE);
        list = launch(AccountInfoActivity.class);
        waitForCount(list, R.id.lv_act_account_info, company1());
        click(list, R.id.btn_act_account_info);
        AddAccountActivity add = follow(list, AddAccountActivity.class);
        waitForCount(add, R.id.spinner_act_add_account_branch, 2);
        type(add, R.id.et_act_add_account_name, "钱明");
        type(add, R.id.et_act_add_account_phone, "13835100003");
        click(add, R.id.btn_act_add_account_save);
        // A phone already on the Backend is refused.
        waitForToast("该手机号已注册");
        // Changing the Backend record directly shows that the detail screen loads the name from
        // the server.
        user("104").addProperty("userName", "赵刚强");
        detail = openDetail(list, 3);
        waitText(detail, R.id.tv_act_account_detail_name, "赵刚强");
        assertEquals("厨师|子帐户", text(detail, R.id.tv_act_account_detail_role) + "|" + text(detail, R.id.tv_act_account_detail_type));
        click(detail, R.id.tv_act_account_detail_delete);
        waitForToast("删除成功");
        // Deleting removes user 104 from the Backend, and the list reloads to the new count.
        assertNull(user("104"));
        waitForCount(list, R.id.lv_act_account_info, company1());
    }

    // ---- update check ----

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() {
        // Write permission is granted so the download can run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets the Backend version record's versionCode so that MainActivity shows an
        // AppDownLoadDialog on start.
        Backend.data().getAsJsonObject("version").addProperty("versionCode", "141");
        MainActivity main = launch(MainActivity.class);
        waitFor("update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AppDownLoadDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.nprogress_app_download).getVisibility());  // an offer, no progress yet
        // The second button accepts the offer, after which the progress bar appears.
        dialog.findViewById(R.id.tv_dialog_base_btn2).performClick();
        final View bar = dialog.findViewById(R.id.nprogress_app_download);
        waitFor("download shown", new Callable<Boolean>() {
            public Boolean call() {
                return bar.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("发现新版本", ((TextView) ((ViewGroup) bar.getParent()).getChildAt(0)).getText().toString());  // no question left over the download
        waitFor("download done", new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        // The download finishes and closes the dialog, but nothing is started and no update.apk
        // remains in the external files dir.
        assertNull("a package of another signature is not installed", shadowOf(main).getNextStartedActivity());
        assertFalse(new File(main.getExternalFilesDir(null), "update.apk").exists());
    }

    // ---- about us, login again, other device ----

    @Test
    public void aboutUsShowsTheVersion() {
        MainActivity main = mineTab(BOSS_PHONE);
        click(main, R.id.rl_frag_mine_about_us);
        AboutUsActivity about = follow(main, AboutUsActivity.class);
        // The label uses the build's VERSION_NAME, so the check holds for any build.
        assertEquals("版本号 V" + BuildConfig.VERSION_NAME, text(about, R.id.tv_act_about_us_version));
    }

    @Test
    public void anExpiredLoginIsRenewedOrEndsAtTheLoginScreen() {
        login(BOSS_PHONE);
        // A stale server token forces a renewal; the list still loads and the stored token then
        // equals the server's new one.
        user("101").addProperty("token", "stale");
        AccountInfoActivity list = launch(AccountInfoActivity.class);
        waitForCount(list, R.id.lv_act_account_info, company1());
        assertNotEquals("stale", stored("token"));
        assertEquals(str(user("101"), "token"), stored("token"));

        login("13835100003");
        // With user 103 removed, renewal cannot succeed, so the app ends at the login-or-register
        // screen with isLoad false and no phone stored.
        arr("users").remove(user("103"));
        next(launch(AccountInfoActivity.class), LoginOrRegisterActivity.class);
        assertEquals(Boolean.FALSE, stored("isLoad"));
        assertNull(stored("phone"));
    }

    @Test
    public void aLoginOnAnotherDeviceSendsToLogin() {
        login(BOSS_PHONE);
        AboutUsActivity here = launch(AboutUsActivity.class);
        // Real time plus idle lets any pending check finish; with the same device nothing is
        // started.
        sleep(300);
        idle();
        assertNull(shadowOf(here).peekNextStartedActivity());
        // A different imei on the server makes the next screen report a login elsewhere and send
        // to the login screen.
        user("101").addProperty("imei", "another-device");
        AboutUsActivity about = launch(AboutUsActivity.class);
        waitForToast("您的账号已在其他设备登录，请重新登录");
        follow(about, LoginOrRegisterActivity.class);
        assertEquals(Boolean.FALSE, stored("isLoad"));
    }

    // ---- helpers ----

    private static void advance(long ms) {
        // Advances the main looper's virtual clock, running delayed tasks due within ms, without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void sleep(long ms) {
        try {
            // Real sleep, for waits measured in wall-clock time or replies arriving on another
            // thread, which advance does not cover.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** MainActivity and GuideActivity drop a tap that comes within 0.5 s of the last one. */
    private static void tab(Activity a, int id) {
        // 550 ms is above the 0.5 s window, so the tap is not dropped.
        sleep(550);
        click(a, id);
    }

    private static JsonObject user(String id) {
        return find("users", "id", id);
    }

    private static String fields(JsonObject o, String... keys) {
        StringBuilder b = new StringBuilder();
        // Joins with | and no leading or trailing separator; for keys a and b with values x and y
        // it gives x|y.
        for (String k : keys) b.append(b.length() > 0 ? "|" : "").append(str(o, k));
        return b.toString();
    }

    /** Another code of the same length. */
    private static String wrong(String code) {
        // Every digit becomes 2 if the code starts with 1, otherwise 1, so the first digit always
        // differs: 1357 gives 2222 and 5731 gives 1111.
        return code.replaceAll("\\d", code.startsWith("1") ? "2" : "1");
    }

    private static void waitForAd(final Activity welcome) {
        // One second of looper time first, then real polling until the ad image has a drawable.
        advance(1000);
        waitFor("ad picture", new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) welcome.findViewById(R.id.iv_act_wel)).getDrawable() != null;
            }
        });
    }

    private static void waitStored(final String key, final Object value) {
        waitFor(key + " stored", new Callable<Boolean>() {
            public Boolean call() {
                Object v = stored(key);
                // A null expected value waits for the key to be absent; otherwise equals compares,
                // so a stored Boolean matches Boolean.TRUE by value.
                return value == null ? v == null : value.equals(v);
            }
        });
    }

    private static void waitText(final Activity a, final int id, final String want) {
        waitFor(want, new Callable<Boolean>() {
            public Boolean call() {
                return want.equals(text(a, id));
            }
        });
    }

    private static IdentifyingCodeView codeView() {
        // The code view is found in the latest dialog, so the captcha dialog must be the most
        // recent one shown.
        return (IdentifyingCodeView) ShadowDialog.getLatestDialog().findViewById(R.id.icv_identifying);
    }

    /** Waits for the captcha dialog of the phone and answers its code. */
    private static String captcha(final String phone) {
        waitFor("captcha dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Ready once a dialog is showing and the Backend has issued a captcha for the
                // phone.
                return d != null && d.isShowing() && Backend.captcha(phone) != null;
            }
        });
        return Backend.captcha(phone);
    }

    private static void sendSms(final String phone) {
        codeView().setText(Backend.captcha(phone));
        waitFor("SMS code", new Callable<Boolean>() {
            public Boolean call() {
                // Typing the right captcha sends the SMS; done when the code exists and the dialog
                // has closed.
                return Backend.smsCode(phone) != null && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Phone, captcha and the SMS code typed in. */
    private static void smsStep(Activity a, int phoneId, int getCodeId, int codeId, String phone) {
        type(a, phoneId, phone);
        click(a, getCodeId);
        captcha(phone);
        sendSms(phone);
        type(a, codeId, Backend.smsCode(phone));
    }

    private static void submitOld(OldRegisterActivity old, String message) {
        click(old, R.id.iv_act_old_register_zhuce);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the picker's rows, taps the last and gives its result to the caller. */
    private static void pick(Activity caller, Activity picker, int listId, int rows) {
        waitForCount(picker, listId, rows);
        ((AdapterView<?>) picker.findViewById(listId)).performItemClick(null, rows - 1, rows - 1);
        result(caller, picker);
    }

    /** Waits until the screen finishes, and gives its result to the caller. */
    private static void result(Activity caller, final Activity screen) {
        waitFor("result", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // Uses the screen's own starting intent as the request, with the result code and data the
        // screen set.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** The accounts of the boss's company on the server. */
    private static int company1() {
        // Counted live from the Backend, so it reflects adds and deletes made earlier in the test.
        return all("users", "companyId", "1").size();
    }

    private static void waitForCount(Activity a, int id, final int count) {
        final AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
        waitFor(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // A list without an adapter counts as not ready.
                return v.getAdapter() != null && v.getAdapter().getCount() == count;
            }
        });
    }

    private static void select(Activity a, int id, int position) {
        AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
        v.setSelection(position);
        // A short looper advance lets the selection callback run before the check.
        advance(100);
        assertEquals(position, v.getSelectedItemPosition());
    }

    private MainActivity mineTab(String phone) {
        // Logs in first, so MainActivity opens in the logged-in state, then switches tabs with the
        // tap delay.
        login(phone);
        MainActivity main = launch(MainActivity.class);
        tab(main, R.id.rl_main_mine);
        return main;
    }

    private PersonInfoActivity personInfo() {
        MainActivity main = mineTab(BOSS_PHONE);
        click(main, R.id.rl_frag_mine_info);
        return follow(main, PersonInfoActivity.class);
    }

    private AccountDetailActivity openDetail(AccountInfoActivity list, int position) {
        ((AdapterView<?>) list.findViewById(R.id.lv_act_account_info)).performItemClick(null, position, position);
        return follow(list, AccountDetailActivity.class);
    }

}
