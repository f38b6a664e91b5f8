/*
 * Robolectric tests that drive the shop-side screens by tapping and typing, then check what the
 * screens show and what the backend's JSON data holds afterwards. Helpers at the top do three
 * jobs. records and field read the backend arrays. listSize, held, finishing and shows build
 * polling conditions for waitFor. inRow, findText and collectText search view trees, and layOut
 * pumps the main looper while measuring and drawing so lists and drawers really render. Each test
 * logs in as one account and walks a flow. Several plant an expired token to check that a request
 * is renewed and sent again, and activity results are handed back by hand with receiveResult.
 */
package com.fenvatra.meiyan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatra.meiyan.activity.*;
import com.fenvatra.meiyan.server.Backend;
import com.fenvatra.meiyan.utils.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop jobs: shops, invoices, the wallet (records, security code, bank card), the daily-buy mode, the mine page. */
public class ShopJobsTest extends AppTest {
    /**
     * The hash the tests expect in the user record and in local storage once the code 135790 is
     * confirmed; two tests also seed it so the wallet asks for a code instead of setting one.
     */
    private static final String MD5_135790 = "d3786ec2413a8cd9413bfcb24be95a73";

    /**
     * Scans the whole named array of the backend data on each call, so it sees changes the screens
     * just made; a null key returns every record.
     */
    private static List<JsonObject> records(String array, String key, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Backend.data().getAsJsonArray(array)) {
            JsonObject o = e.getAsJsonObject();
            // Parsed as key == null || (has && equals), so a record without the key never matches
            // a non-null key.
            if (key == null || o.has(key) && value.equals(o.get(key).getAsString())) out.add(o);
        }
        return out;
    }

    /**
     * Returns the field of the first matching record, or null if none matches; passing the key
     * itself as the field turns it into an existence check, as the delete tests do.
     */
    private static String field(String array, String key, String value, String field) {
        List<JsonObject> l = records(array, key, value);
        return l.isEmpty() ? null : l.get(0).get(field).getAsString();
    }

    /**
     * A condition for waitFor that stays false until the list has an adapter and exactly n rows,
     * so a list still loading or holding stale rows does not pass.
     */
    private static Callable<Boolean> listSize(final Activity a, final int id, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                AdapterView<?> l = (AdapterView<?>) a.findViewById(id);
                return l.getAdapter() != null && l.getAdapter().getCount() == n;
            }
        };
    }

    /**
     * Compares with want.equals so a missing record (field returns null) just reads as false
     * instead of throwing.
     */
    private static Callable<Boolean> held(final String array, final String key, final String value, final String f, final String want) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return want.equals(field(array, key, value, f));
            }
        };
    }

    /**
     * A condition that turns true once the activity has called finish, used to wait for screens
     * that close themselves after a request.
     */
    private static Callable<Boolean> finishing(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    /**
     * A condition on the exact text of one view, e.g. a money total that is only right after the
     * list reloads.
     */
    private static Callable<Boolean> shows(final Activity a, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(a, id));
            }
        };
    }

    /** Types a security code into the screen's code box (the box reports the code when full). */
    private static void code(Activity a, int id, String digits) {
        // Clearing the box first lets a screen be reused, as the set screen is after a refused
        // confirmation; without it the second entry would add to the old digits.
        type(a, id, "");
        type(a, id, digits);
        // Runs the events the full box posts, so the next screen is started before the caller
        // follows it.
        idle();
    }

    /** The view with this id in the list row bound to this position (rows tag their buttons with it). */
    private static View inRow(View root, int id, int position) {
        // Depth-first: the first view with both the id and a tag equal to the boxed position wins;
        // a null tag never equals, so untagged views are passed over.
        if (root.getId() == id && Integer.valueOf(position).equals(root.getTag())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = inRow(((ViewGroup) root).getChildAt(i), id, position);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Lays the screen out and draws it a while, so lists make their rows and the drawer slides open. */
    private static void layOut(Activity a) {
        View root = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels;  // the window's own width, which the drawer slides by
        // A fixed 1600-pixel-high canvas; measure and layout below use the same size so rows
        // beyond it are not created.
        Canvas canvas = new Canvas(Bitmap.createBitmap(w, 1600, Bitmap.Config.ARGB_8888));
        // 30 rounds of 20 ms advance the looper 600 ms in all, long enough for the drawer's slide;
        // each round measures, lays out and draws again so new rows are bound.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, 1600);
            root.draw(canvas);
        }
    }

    private static Context app() {
        // The application context, used to build the intents that carry a shopId into
        // StoreDetailActivity.
        return RuntimeEnvironment.getApplication();
    }

    private MainActivity mineTab() {
        // Launching alone leaves the first tab showing; one tap switches to the mine page.
        MainActivity main = launch(MainActivity.class);
        tap(main.findViewById(R.id.rl_main_mine));  // the tab bar drops a second tap within 500 ms
        return main;
    }

    /** Taps the mine page's wallet row and starts the screen that the code check leads to. */
    private <T extends Activity> T wallet(MainActivity main, Class<T> expected) {
        click(main, R.id.rl_frag_mine_purse);
        // Which screen comes next depends on whether the user already has a code, so the caller
        // names the class it expects.
        return next(main, expected);
    }

    // ---- shops ----

    @Test
    public void shopsListAddOpenDelete() {
        login(BOSS_PHONE);
        MainActivity main = mineTab();
        click(main, R.id.rl_frag_mine_store);
        final StoreManageActivity manage = follow(main, StoreManageActivity.class);
        assertEquals("店铺管理", titleOf(manage));
        // The boss account's company starts with two shops in the backend data.
        waitFor("two shops", listSize(manage, R.id.lv_act_store_manage, 2));

        click(manage, R.id.btn_act_store_manage);
        AddStoreActivity add = follow(manage, AddStoreActivity.class);
        type(add, R.id.et_act_add_store_name, "晋味轩（长风街店）");
        type(add, R.id.et_act_add_store_city, "太原市");
        type(add, R.id.et_act_add_store_add, "小店区长风街20号");
        type(add, R.id.et_act_add_store_phone, "0351-7021234");
        click(add, R.id.btn_act_add_store_save);
        waitForToast("新增成功");
        // Looked up by name from the backend, so the new shop can be checked by id after deletion.
        final String shopId = field("shops", "shopName", "晋味轩（长风街店）", "shopId");
        waitFor("three shops", listSize(manage, R.id.lv_act_store_manage, 3));

        ListView lv = (ListView) manage.findViewById(R.id.lv_act_store_manage);
        // Position 2 is the third row; the detail check below confirms it is the new shop by its
        // address.
        lv.performItemClick(null, 2, 2);
        final StoreDetailActivity detail = follow(manage, StoreDetailActivity.class);
        waitFor("shop detail", shows(detail, R.id.tv_act_store_detail_add, "小店区长风街20号"));
        click(detail, R.id.tv_act_store_detail_delete);
        waitForToast("删除成功");
        // field with field == key returns null once no record has this shopId.
        assertNull(field("shops", "shopId", shopId, "shopId"));
        waitFor("two shops again", listSize(manage, R.id.lv_act_store_manage, 2));
    }

    private static String titleOf(Activity a) {
        // Prefers the custom header's text and falls back to the window title when the screen has
        // no header.
        ViewGroup title = (ViewGroup) a.getWindow().getDecorView().findViewById(R.id.ll_header_title);
        return title == null ? a.getTitle().toString() : collectText(title);
    }

    private static String collectText(View v) {
        // A TextView ends the descent; other leaves add nothing, so a header of icons and texts
        // reads as its texts joined in order.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(collectText(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void shopRulesByRole() {
        // the head shop cannot go; a sub-account sees neither the add bar nor the delete link
        login(BOSS_PHONE);
        StoreDetailActivity head = launch(StoreDetailActivity.class,
                new Intent(app(), StoreDetailActivity.class).putExtra("shopId", "11"));
        store("token", "expired");  // logs in again and asks again
        click(head, R.id.tv_act_store_detail_delete);
        waitForToast("总店不能删除");
        assertEquals("11", field("shops", "shopId", "11", "shopId"));
        // Every dialog shown so far must be closed, so the loading dialog is not left open after
        // the refusal or the renewed login.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse("no loading dialog left", d.isShowing());

        login("13835100002");
        StoreManageActivity manage = launch(StoreManageActivity.class);
        // The bottom bar that holds the add button is hidden for this account.
        assertEquals(View.GONE, manage.findViewById(R.id.rl_act_store_manager_bottom).getVisibility());
        StoreDetailActivity detail = launch(StoreDetailActivity.class,
                new Intent(app(), StoreDetailActivity.class).putExtra("shopId", "12"));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_act_store_detail_delete).getVisibility());
        // The sub-account can still read the detail of another shop of its company.
        waitFor("detail of a shop of the company", shows(detail, R.id.tv_act_store_detail_branch, "晋味轩（亲贤街店）"));
    }

    // ---- invoices ----

    @Test
    public void invoicesAddEditDefaultDelete() {
        login(BOSS_PHONE);
        MainActivity main = mineTab();
        click(main, R.id.rl_frag_mine_bill);
        final BillInfoActivity bills = follow(main, BillInfoActivity.class);
        // One invoice is seeded for the boss's company, with id 801 as its default.
        waitFor("one invoice", listSize(bills, R.id.lv_act_bill_info, 1));

        click(bills, R.id.btn_act_bill_info_add);
        AddBillInfoActivity add = follow(bills, AddBillInfoActivity.class);
        // Picks the invoice kind that the backend records as invoiceType 0.
        click(add, R.id.ll_act_add_bill_person);
        type(add, R.id.et_act_add_bill_name, "王建国");
        type(add, R.id.et_act_add_bill_receive, "王建国");
        type(add, R.id.et_act_add_bill_add, "太原市迎泽区柳巷南路88号");
        type(add, R.id.et_act_add_bill_phone, "0351-1234");
        click(add, R.id.btn_act_add_bill_confirm);
        // Read right after the click without waiting, so the phone check must reject before any
        // request is sent.
        assertEquals("请填写正确的联系方式", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_act_add_bill_phone, "13835100001");
        click(add, R.id.cb_act_add_bill_info_isDefault);  // not the default one
        click(add, R.id.btn_act_add_bill_confirm);
        waitForToast("新增成功");
        final String id = field("invoices", "invoiceName", "王建国", "invoiceId");
        assertEquals("0", field("invoices", "invoiceId", id, "invoiceType"));
        assertEquals("0", field("invoices", "invoiceId", id, "isDefault"));
        // The seeded default stays the default when the new invoice is saved unchecked.
        assertEquals("1", field("invoices", "invoiceId", "801", "isDefault"));
        waitFor("two invoices", listSize(bills, R.id.lv_act_bill_info, 2));

        ListView lv = (ListView) bills.findViewById(R.id.lv_act_bill_info);
        // Builds a fresh row for position 1, the new invoice, so its buttons can be clicked
        // without laying the list out.
        View row = lv.getAdapter().getView(1, null, lv);
        row.findViewById(R.id.ll_bill_modify).performClick();
        AddBillInfoActivity edit = follow(bills, AddBillInfoActivity.class);
        assertEquals("王建国", text(edit, R.id.et_act_add_bill_name));
        type(edit, R.id.et_act_add_bill_add, "太原市小店区亲贤北街9号");
        click(edit, R.id.btn_act_add_bill_confirm);
        waitForToast("编辑成功");
        assertEquals("太原市小店区亲贤北街9号", field("invoices", "invoiceId", id, "invoiceAddress"));
        assertEquals("0", field("invoices", "invoiceId", id, "invoiceType"));

        // Built again because the list reloaded after the edit.
        row = lv.getAdapter().getView(1, null, lv);
        row.findViewById(R.id.cb_bill_default).performClick();
        waitFor("new default", held("invoices", "invoiceId", id, "isDefault", "1"));
        // Making one invoice the default clears the flag on the old one.
        assertEquals("0", field("invoices", "invoiceId", "801", "isDefault"));

        // Waits for the reload so position 1 is still the new invoice when it is deleted.
        waitFor("list reloaded", listSize(bills, R.id.lv_act_bill_info, 2));
        row = lv.getAdapter().getView(1, null, lv);
        row.findViewById(R.id.ll_bill_del).performClick();
        waitForToast("删除成功");
        assertNull(field("invoices", "invoiceId", id, "invoiceId"));
        // Deleting the default makes the seeded invoice 801 the default again.
        assertEquals("1", field("invoices", "invoiceId", "801", "isDefault"));
    }

    @Test
    public void invoiceRefusedThenExpiredLogin() {
        login("15035100007");  // a personal buyer: the invoices are its own
        BillInfoActivity bills = launch(BillInfoActivity.class);
        waitFor("own invoice", listSize(bills, R.id.lv_act_bill_info, 1));
        click(bills, R.id.btn_act_bill_info_add);
        AddBillInfoActivity add = follow(bills, AddBillInfoActivity.class);
        type(add, R.id.et_act_add_bill_receive, "周晓燕");
        type(add, R.id.et_act_add_bill_add, "太原市万柏林区和平北路");
        type(add, R.id.et_act_add_bill_phone, "15035100007");
        click(add, R.id.btn_act_add_bill_confirm);
        // The title field was left empty, so the screen refuses before sending.
        waitForToast("请填写发票抬头");
        // Still only the buyer's one seeded invoice; the refusal saved nothing.
        assertEquals(1, records("invoices", "companyId", "107").size());

        java.util.Map<String, Object> bad = new java.util.HashMap<String, Object>();
        bad.put("token", "expired");
        // Writes the expired token straight into the "meiyan" preferences, where the app reads its
        // token.
        SPUtils.getInstance(app()).writeData("meiyan", bad);
        type(add, R.id.et_act_add_bill_name, "周晓燕");
        click(add, R.id.btn_act_add_bill_confirm);
        waitForToast("新增成功");  // logged in again and sent again
        assertEquals(2, records("invoices", "companyId", "107").size());
        // The expired token was replaced by the renewed login.
        assertFalse("expired".equals(stored("token")));
    }

    // ---- wallet records and security code ----

    @Test
    public void walletCodeSetRecordsAndCheck() {
        login(BOSS_PHONE);
        MainActivity main = mineTab();
        // The boss has no code yet, so the wallet row leads to the set screen.
        SetPassWordActivity set = wallet(main, SetPassWordActivity.class);
        code(set, R.id.spet_act_set_password, "135790");
        ConfirmPassWordActivity wrong = follow(set, ConfirmPassWordActivity.class);
        code(wrong, R.id.spet_act_confirm_password, "135791");
        // A confirmation that differs from the first entry closes the confirm screen at once, and
        // the user record stays without a code.
        assertTrue(wrong.isFinishing());
        assertEquals("", field("users", "id", "101", "walletPwd"));

        // Back on the same set screen; code clears the box before typing again.
        code(set, R.id.spet_act_set_password, "135790");
        ConfirmPassWordActivity confirm = follow(set, ConfirmPassWordActivity.class);
        code(confirm, R.id.spet_act_confirm_password, "135790");
        waitFor("code saved", finishing(confirm));
        assertEquals(MD5_135790, field("users", "id", "101", "walletPwd"));
        assertEquals("the code is kept as its MD5, as at login", MD5_135790, stored("wallet_password"));
        final PurseActivity purse = follow(confirm, PurseActivity.class);
        // The seeded wallet records total 20.95, shown in two list rows.
        waitFor("wallet total", shows(purse, R.id.tv_act_purse_money, "20.95"));
        assertEquals(2, ((ListView) purse.findViewById(R.id.lv_act_purse)).getAdapter().getCount());
        click(purse, R.id.ll_act_purse_back);
        final BackRecordActivity back = follow(purse, BackRecordActivity.class);
        waitFor("records", new Callable<Boolean>() {
            public Boolean call() {
                // The empty placeholder is hidden once the records have loaded.
                return back.findViewById(R.id.ll_act_back_record_empty).getVisibility() == View.GONE;
            }
        });

        // Now that a code is saved, the same row leads to the input screen.
        final InputPassWordActivity input = wallet(main, InputPassWordActivity.class);
        code(input, R.id.spet_act_input_password, "111111");
        // A wrong code only shows a toast; the screen stays open for another try.
        waitForToast("安全码错误");
        code(input, R.id.spet_act_input_password, "135790");
        waitFor("wallet opened", finishing(input));
        // A right code closes the input screen and starts the wallet.
        assertEquals(PurseActivity.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void walletCodeForgotten() {
        // Gives the first seeded user a code, so the wallet row leads to the input screen.
        Backend.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("walletPwd", MD5_135790);
        login(BOSS_PHONE);
        MainActivity main = mineTab();
        store("token", "expired");  // logs in again and opens the wallet
        InputPassWordActivity input = wallet(main, InputPassWordActivity.class);
        click(input, R.id.tv_act_input_password_forget);
        final ForgetPassWordActivity forget = follow(input, ForgetPassWordActivity.class);

        type(forget, R.id.et_act_forget_password_phone, "13835100002");
        click(forget, R.id.tv_act_forget_password_getCode);
        // A phone number that is not the logged-in account's is refused before any SMS is sent.
        waitForToast("手机号与当前账号不一致");
        type(forget, R.id.et_act_forget_password_phone, BOSS_PHONE);
        click(forget, R.id.tv_act_forget_password_getCode);
        waitFor("SMS code", new Callable<Boolean>() {
            public Boolean call() {
                return Backend.smsCode(BOSS_PHONE) != null;
            }
        });
        // Picks a code sure to differ from the one sent: if 000000 was sent, 000001 is typed,
        // otherwise 000000.
        type(forget, R.id.et_act_forget_password_vCode, "000000".equals(Backend.smsCode(BOSS_PHONE)) ? "000001" : "000000");
        click(forget, R.id.btn_act_forget_password_next);
        waitForToast("验证码错误");
        type(forget, R.id.et_act_forget_password_vCode, Backend.smsCode(BOSS_PHONE));
        click(forget, R.id.btn_act_forget_password_next);
        // Waits until the verified step has started the next screen, since the check goes through
        // the server.
        waitFor("set screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(forget).peekNextStartedActivity() != null;
            }
        });
        SetPassWordActivity set = follow(forget, SetPassWordActivity.class);
        code(set, R.id.spet_act_set_password, "246810");
        ConfirmPassWordActivity confirm = follow(set, ConfirmPassWordActivity.class);
        code(confirm, R.id.spet_act_confirm_password, "246810");
        // The stored code changes to the hash expected for the new entry.
        waitFor("code replaced", held("users", "id", "101", "walletPwd", "b6af3f19458ec8e6faff8ee1e0440ecb"));
        // Finishing the set-and-confirm steps also closes the forgotten-code screen below them.
        waitFor("forgotten flow closed", finishing(forget));
    }

    // ---- bank card ----

    @Test
    public void bankCardShowChangeDeleteAdd() throws Exception {
        Backend.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("walletPwd", MD5_135790);
        login(BOSS_PHONE);
        InputPassWordActivity input = wallet(mineTab(), InputPassWordActivity.class);
        code(input, R.id.spet_act_input_password, "135790");
        PurseActivity purse = next(input, PurseActivity.class);
        click(purse, R.id.ll_act_purse_card);
        CardInfoActivity info = follow(purse, CardInfoActivity.class);
        // The card seeded for the boss account.
        assertEquals("6222020502001234567", text(info, R.id.tv_act_card_info_num));

        ((ViewGroup) info.getWindow().getDecorView().findViewById(R.id.ll_header_right)).getChildAt(0).performClick();
        final ChangeCardActivity change = follow(info, ChangeCardActivity.class);
        // Too short a number is refused with a toast and nothing is sent.
        type(change, R.id.et_act_change_card_num, "62220205");
        click(change, R.id.btn_act_change_card_save);
        waitForToast("请输入正确的银行卡号");
        type(change, R.id.et_act_change_card_num, "6217000010001234567");
        click(change, R.id.btn_act_change_card_save);
        waitFor("card changed", held("users", "id", "101", "bankAccountCard", "6217000010001234567"));
        waitFor("change screen closed", finishing(change));
        // Robolectric does not pass results between activities on its own, so the change screen's
        // result code and intent are delivered to the card screen here, which then shows the new
        // number.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("6217000010001234567", text(info, R.id.tv_act_card_info_num));

        // the edit screen opens on the changed card; a session that ran out is renewed and the
        // change sent again, and the card screen below it deletes nothing
        ((ViewGroup) info.getWindow().getDecorView().findViewById(R.id.ll_header_right)).getChildAt(0).performClick();
        ChangeCardActivity again = follow(info, ChangeCardActivity.class);
        assertEquals("6217000010001234567", text(again, R.id.et_act_change_card_num));
        store("token", "expired");
        type(again, R.id.et_act_change_card_num, "6217000010007654321");
        click(again, R.id.btn_act_change_card_save);
        waitFor("card changed again", held("users", "id", "101", "bankAccountCard", "6217000010007654321"));
        waitFor("change screen closed", finishing(again));
        // About a second of polling (50 rounds of 20 ms) in which the card screen must stay open,
        // so the renewed change does not also trigger its delete.
        for (int i = 0; i < 50; i++, Thread.sleep(20)) {
            idle();
            assertFalse("card deleted unasked", info.isFinishing());
        }
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());

        store("token", "expired");  // deleted after a new login too
        click(info, R.id.tv_act_card_info_delete);
        waitForToast("删除成功");
        // Both the user record on the server and the locally stored card are cleared.
        assertEquals("", field("users", "id", "101", "bankAccountCard"));
        assertEquals("", stored("bankAccountCard"));

        // With no card left, the same wallet row leads to the add screen.
        click(purse, R.id.ll_act_purse_card);
        AddCardActivity add = follow(purse, AddCardActivity.class);
        type(add, R.id.et_act_add_card_num, "6228480010001234567");
        type(add, R.id.et_act_add_card_bank, "中国农业银行");
        type(add, R.id.et_act_add_card_branch, "中国农业银行太原迎泽支行");
        type(add, R.id.et_act_add_card_owner, "王建国");
        click(add, R.id.btn_act_add_card_save);
        waitFor("card info", new Callable<Boolean>() {
            public Boolean call() {
                return "6228480010001234567".equals(stored("bankAccountCard"));
            }
        });
        // Saving a card opens the card screen, which shows the owner entered.
        CardInfoActivity shown = follow(add, CardInfoActivity.class);
        assertEquals("王建国", text(shown, R.id.tv_act_card_info_owner));
    }

    // ---- daily-buy mode ----

    @Test
    public void dailyListFilterCartAndCancel() {
        login(BOSS_PHONE);
        MainActivity main = launch(MainActivity.class);  // its cart loaded below the daily screens
        tap(main.findViewById(R.id.rl_main_shop));
        RecyclerView cart = (RecyclerView) main.findViewById(R.id.lrv_frag_shop);
        // The ordinary cart holds three goods for the boss.
        waitFor("cart", items(cart, 3));
        final DaliyBuyActivity daily = launch(DaliyBuyActivity.class);
        click(daily, R.id.rl_daily_mine);
        waitFor("daily list", new Callable<Boolean>() {
            public Boolean call() {
                // The bottom bar becomes visible once the daily list has loaded.
                return daily.findViewById(R.id.rl_act_my_daily_bottom).getVisibility() == View.VISIBLE;
            }
        });
        click(daily, R.id.ll_act_dmy_daily_allPick);
        assertEquals("￥384", text(daily, R.id.tv_act_my_daily_money));  // 32 + 158 + 10 x 9.8 + 96

        // the filter panel: a provider of the list's goods, chosen (the server answers it selected)
        chooseInFilter(daily, "太原鲜丰蔬菜批发有限公司");
        click(daily, R.id.btn_act_my_daily_add);
        waitForToast("添加成功，到购物车购买！");
        // The goods priced 9.8 per unit go in with a count of 10.
        assertEquals("10", field("dailyTrolley", "goodsId", "508", "num"));

        click(daily, R.id.rl_daily_shop);
        waitFor("daily cart", shows(daily, R.id.tv_frag_shop_money, "￥514"));  // 2 x 65 + 384
        click(daily, R.id.tv_frag_edit);
        layOut(daily);
        // Row 0 of the daily cart is goods 503 at 65, with a count of 2.
        View plus = inRow(daily.findViewById(R.id.lrv_frag_shop), R.id.tv_shop_add_num, 0);
        plus.performClick();
        click(daily, R.id.tv_frag_finish);
        waitFor("count saved", held("dailyTrolley", "goodsId", "503", "num", "3"));
        // One more unit at 65: 514 + 65 = 579.
        waitFor("cart reloaded", shows(daily, R.id.tv_frag_shop_money, "￥579"));
        click(daily, R.id.tv_frag_edit);
        store("token", "expired");  // logs in again and deletes
        click(daily, R.id.btn_frag_shop_del);
        assertEquals("是否删除这5件商品", collectText(ShadowDialog.getLatestDialog().findViewById(R.id.fl_dialog_base_content)));
        confirmDialog();
        waitFor("cart emptied", new Callable<Boolean>() {
            public Boolean call() {
                // Deleting after the renewed login removes every daily-cart record of user 101.
                return records("dailyTrolley", "userId", "101").isEmpty();
            }
        });

        // long press on a daily row takes it off the list
        click(daily, R.id.rl_daily_mine);
        layOut(daily);
        View row = findText(daily.findViewById(R.id.lrv_act_my_daily), "有机菠菜");
        while (row.getParent() != daily.findViewById(R.id.lrv_act_my_daily)) row = (View) row.getParent();
        row.performLongClick();
        idle();
        confirmDialog();
        waitFor("cancelled", new Callable<Boolean>() {
            public Boolean call() {
                return records("dailyBuys", "goodsId", "501").isEmpty();
            }
        });
        // The ordinary cart is untouched by any daily action.
        assertEquals("the cart keeps its goods", 3, records("trolley", "userId", "101").size());
        // Only goods 501 left the daily list; three daily buys remain.
        assertEquals(3, records("dailyBuys", "userId", "101").size());
    }

    @Test
    public void dailyCartBuysAnOrder() {
        login(BOSS_PHONE);
        final DaliyBuyActivity daily = launch(DaliyBuyActivity.class);
        click(daily, R.id.rl_daily_mine);
        chooseInFilter(daily, "太原鲜丰蔬菜批发有限公司");
        click(daily, R.id.tv_frag_right_ok);  // the drawer closes, and on closing the list is asked again
        // Polls until a goods item of another provider is no longer in the list, so the filter has
        // taken effect.
        waitFor("list of the provider", new Callable<Boolean>() {
            public Boolean call() {
                layOut(daily);
                return findText(daily.findViewById(R.id.lrv_act_my_daily), "精品五花肉") == null;
            }
        });
        click(daily, R.id.ll_act_dmy_daily_allPick);
        assertEquals("￥32", text(daily, R.id.tv_act_my_daily_money));  // 有机菠菜 alone
        click(daily, R.id.btn_act_my_daily_add);
        waitForToast("添加成功，到购物车购买！");
        click(daily, R.id.rl_daily_shop);
        waitFor("daily cart", shows(daily, R.id.tv_frag_shop_money, "￥162"));  // 2 x 65 seeded + 32
        click(daily, R.id.btn_frag_shop_buy);
        ConfirmPickOrderActivity confirm = next(daily, ConfirmPickOrderActivity.class);
        assertEquals("姓名 : 李秀梅", text(confirm, R.id.tv_act_confirm_pick_order_contactName));
        // Committing with no stall chosen is refused at once with a toast, read below without
        // waiting.
        tap(confirm.findViewById(R.id.btn_act_confirm_pick_order_commit));
        assertEquals("请选择档口", ShadowToast.getTextOfLatestToast());
        tap(confirm.findViewById(R.id.rl_act_confirm_pick_order_stalls));
        SelectStallsActivity stalls = follow(confirm, SelectStallsActivity.class);
        // Six stalls are offered.
        waitFor("stalls", listSize(stalls, R.id.lv_act_select_stalls, 6));
        ((ListView) stalls.findViewById(R.id.lv_act_select_stalls)).performItemClick(null, 1, 1);
        // Hands the stall screen's result back by hand, as Robolectric does not deliver it.
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent,
                shadowOf(stalls).getResultCode(), shadowOf(stalls).getResultIntent());
        assertEquals("热菜", text(confirm, R.id.tv_act_confirm_pick_order_stalls));
        tap(confirm.findViewById(R.id.btn_act_confirm_pick_order_commit));
        waitForToast("下单成功！");
        PickOrderSuccessActivity done = next(confirm, PickOrderSuccessActivity.class);
        // The first stock order marked daily is taken as the one just placed.
        JsonObject order = records("stockOrders", "daily", "1").get(0);
        assertEquals("订单号    " + order.get("serialNo").getAsString(), text(done, R.id.tv_act_pick_order_succ_orderNum));
        assertEquals("2", order.get("stallsId").getAsString());
        // The two goods are the seeded daily-cart item and the one added above.
        assertEquals(2, order.getAsJsonArray("goods").size());
        // Equals the cart total 162 written with two decimals.
        assertEquals("162.00", order.get("copeMoney").getAsString());
        assertEquals(1, order.getAsJsonArray("thirdOrders").size());  // one provider sends both
        // The daily cart is already emptied on the server once the success toast has shown.
        assertTrue(records("dailyTrolley", "userId", "101").isEmpty());
        waitFor("cart emptied", new Callable<Boolean>() {
            public Boolean call() {
                return daily.findViewById(R.id.rl_frag_shop_bottom).getVisibility() == View.GONE;
            }
        });
    }

    /** Opens the daily list's filter drawer and taps an option, until the server answers it selected. */
    private static void chooseInFilter(final Activity daily, final String option) {
        click(daily, R.id.ll_frag_shaixuan);
        // The options exist only once the drawer has been laid out, so each poll lays the screen
        // out first.
        waitFor("filter options", new Callable<Boolean>() {
            public Boolean call() {
                layOut(daily);
                return findText(daily.getWindow().getDecorView(), option) != null;
            }
        });
        findText(daily.getWindow().getDecorView(), option).performClick();
        waitFor("option chosen", new Callable<Boolean>() {
            public Boolean call() {
                layOut(daily);
                View v = findText(daily.getWindow().getDecorView(), option);
                // The option counts as chosen only when its view is selected, which happens after
                // the server answers.
                return v != null && v.isSelected();
            }
        });
    }

    private static View findText(View root, String text) {
        // isShown is true only when the view and all its ancestors are visible, so text in hidden
        // panels is skipped; the first match depth-first wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    // ---- the mine page ----

    @Test
    public void minePageRowsAndRoleRules() {
        login(BOSS_PHONE);
        MainActivity main = mineTab();
        assertEquals("王建国", text(main, R.id.tv_frag_mine_name));
        // The address row is hidden for the boss account.
        assertEquals(View.GONE, main.findViewById(R.id.rl_frag_mine_address).getVisibility());
        int[] ids = {R.id.rl_frag_mine_info, R.id.rl_frag_mine_order, R.id.ll_frag_mine_waitPay, R.id.ll_frag_mine_waitCollect,
                R.id.ll_frag_mine_complete, R.id.rl_frag_mine_account, R.id.rl_frag_mine_store, R.id.rl_frag_mine_bill,
                R.id.rl_frag_mine_collect, R.id.rl_frag_mine_pick_person_manage, R.id.rl_frag_mine_about_us};
        Class<?>[] to = {PersonInfoActivity.class, MyOrderActivity.class, ChildOrderActivity.class, ChildOrderActivity.class,
                ChildOrderActivity.class, AccountInfoActivity.class, StoreManageActivity.class, BillInfoActivity.class,
                MyCollectActivity.class, PickPersonManageActivity.class, AboutUsActivity.class};
        // The three arrays run in parallel: row i must start class i with orderStatus extra i,
        // e.g. the wait-pay row starts ChildOrderActivity with "1", and rows with null start their
        // screen with no status.
        String[] status = {null, null, "1", "5", "6", null, null, null, null, null, null};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            // Robolectric removes the intent it returns, so each loop pass sees only the screen
            // its own click started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(to[i].getName(), next.getComponent().getClassName());
            assertEquals(status[i], next.getStringExtra("orderStatus"));
        }
        click(main, R.id.rl_frag_mine_pick_person_manage);
        // The pick-person row carries the head shop's id 11.
        assertEquals("11", shadowOf(main).getNextStartedActivity().getStringExtra("shopId"));

        // a role-5 account is refused the company's rows
        login("13835100008");
        main = mineTab();
        for (int id : new int[]{R.id.rl_frag_mine_account, R.id.rl_frag_mine_store, R.id.rl_frag_mine_bill, R.id.rl_frag_mine_pick_person_manage}) {
            // Clears earlier toasts so a toast left from the previous row cannot satisfy the
            // check.
            ShadowToast.reset();
            click(main, id);
            assertEquals("您没有权限执行此操作", ShadowToast.getTextOfLatestToast());
            // A refused row starts no screen.
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        // a personal buyer sees its addresses and none of the company's rows
        login("15035100007");
        main = mineTab();
        for (int id : new int[]{R.id.rl_frag_mine_account, R.id.rl_frag_mine_store, R.id.rl_frag_mine_collect, R.id.rl_frag_mine_pick_person_manage}) {
            // Each company row is hidden for a personal buyer.
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        click(main, R.id.rl_frag_mine_address);
        final AddressActivity address = follow(main, AddressActivity.class);
        waitFor("own addresses", new Callable<Boolean>() {
            public Boolean call() {
                // The pull-to-refresh list puts header views first, so the first address row sits
                // at index getHeaderViewsCount.
                ListView l = ((com.handmark.pulltorefresh.library.PullToRefreshListView) address.findViewById(R.id.pull_to_refresh_address)).getRefreshableView();
                return l.getCount() > l.getHeaderViewsCount() && "周晓燕".equals(((TextView) l.getAdapter()
                        .getView(l.getHeaderViewsCount(), null, l).findViewById(R.id.tv_address_name)).getText().toString());
            }
        });
    }
}
