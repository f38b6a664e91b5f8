/*
 * Drives the app's activities under Robolectric through the storage list, search and goods detail,
 * picking goods into an order, pick-person upkeep, sub-order cancel and receipt, and receiving
 * addresses. It checks both the text on screen and the records that Req reads back afterward. Each
 * test logs in, launches a screen and taps its views, then follows the activity that a tap
 * started. It polls with waitFor until a result that arrives later shows up. The static helpers
 * build list rows through the list's own adapter and hand a finished screen's result back to its
 * caller. Several steps first overwrite the stored token to check that a request still goes
 * through afterward.
 */
package com.fenvatra.meiyan;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatra.meiyan.activity.AddPickPersonActivity;
import com.fenvatra.meiyan.activity.AddReceiverActivity;
import com.fenvatra.meiyan.activity.AddressActivity;
import com.fenvatra.meiyan.activity.ChildStorageOrderActivity;
import com.fenvatra.meiyan.activity.ConfirmOrderActivity;
import com.fenvatra.meiyan.activity.ConfirmPickOrderActivity;
import com.fenvatra.meiyan.activity.ConfirmReceiptActivity;
import com.fenvatra.meiyan.activity.ConfirmReceiptSuccessActivity;
import com.fenvatra.meiyan.activity.MainActivity;
import com.fenvatra.meiyan.activity.PickOrderSuccessActivity;
import com.fenvatra.meiyan.activity.PickPersonActivity;
import com.fenvatra.meiyan.activity.PickPersonManageActivity;
import com.fenvatra.meiyan.activity.SearchStoActivity;
import com.fenvatra.meiyan.activity.SelectReceiverActivity;
import com.fenvatra.meiyan.activity.SelectStallsActivity;
import com.fenvatra.meiyan.activity.ShopAddActivity;
import com.fenvatra.meiyan.activity.StoOrderDetailActivity;
import com.fenvatra.meiyan.activity.StorageDetailActivity;
import com.fenvatra.meiyan.activity.StoragePickActivity;
import com.fenvatra.meiyan.model.Storage;
import com.fenvatra.meiyan.server.Req;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.view.SimpleSearchView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The storage jobs: storage lists and detail, picking goods, pick persons, third-party orders, receiving addresses. */
public class StorageJobsTest extends AppTest {

    /**
     * Looks the view up in the activity's current layout and taps it through the View overload.
     */
    private static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** The list's own adapter (header rows left out). */
    private static Adapter rows(ListView lv) {
        // Once a ListView has header or footer views, it wraps its adapter in a
        // HeaderViewListAdapter. Unwrapping it makes position 0 the first data row, so row(lv, 0)
        // and the counts here match the data and not the headers.
        Adapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Builds a condition for waitFor that is true only when the list's own adapter holds exactly n
     * rows. For example, count(list, 3) after an add passes only once the reloaded data is in.
     */
    private static Callable<Boolean> count(final ListView lv, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Checks the adapter and the unwrapped adapter for null first, so the poll returns
                // false instead of throwing while the data has not loaded yet.
                return lv.getAdapter() != null && rows(lv) != null && rows(lv).getCount() == n;
            }
        };
    }

    /** A row of the list built by its adapter, with the listeners the adapter sets. */
    private static View row(ListView lv, int position) {
        // A null convertView makes the adapter build a fresh row from its current data on each
        // call. A row fetched earlier keeps its old text, so the tests fetch the row again inside
        // waitFor after any change.
        return rows(lv).getView(position, null, lv);
    }

    private static String text(View row, int id) {
        // The cast also covers CheckBox rows, since CheckBox is a TextView; the default-box checks
        // read their label this way.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Hands the result that callee set back to caller, as the system does when callee finishes. */
    private static void returnResult(Activity caller, Activity callee) {
        // Asserting that the callee is finishing comes first, so a screen that never called finish
        // fails here instead of handing back a result it never meant to send.
        assertTrue(callee.isFinishing());
        // Passes the callee's starting intent as the request, with the result code and data the
        // callee set, to the caller's onActivityResult.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        // Runs the work queued by the caller's result handling before the test reads the caller's
        // views.
        idle();
    }

    /**
     * Logs in as the boss, launches the main screen and clears the queue of started activities.
     */
    private MainActivity main() {
        login(BOSS_PHONE);
        MainActivity main = launch(MainActivity.class);
        // The empty loop pops every intent the launch queued, so the next getNextStartedActivity
        // or follow sees only intents from the test's own taps.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    /** The boss (a VIP of a company ordering per shop) opens the 仓库 tab: the company's stock, grouped by goods. */
    private RecyclerView storageTab(MainActivity main) {
        // Switches to the storage tab and waits until the stock list holds 5 items.
        tap(main, R.id.rl_main_storage);
        final RecyclerView rv = (RecyclerView) main.findViewById(R.id.lrv_frag_storage);
        waitFor("company stock", items(rv, 5));
        // Measuring and laying out at a fixed 1080 by 4000 pixels makes the layout manager bind
        // its children. Without it, findViewByPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * Walks from the stock list to a goods detail, through search with a hit, a miss and a hit
     * again, then into stock per shop and the pick page. A second company then switches the pick
     * page's shop.
     */
    @Test
    public void storageListSearchAndGoodsDetail() {
        MainActivity main = main();
        RecyclerView rv = storageTab(main);
        View first = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("黄心土豆", text(first, R.id.tv_storage_lv_item_name));
        // The row shows the count that can be picked and, on its own line, the count not yet
        // stored.
        assertEquals("20", text(first, R.id.tv_storage_lv_item_pick_num));
        assertEquals("未入库8袋", text(first, R.id.tv_storage_lv_item_save));
        tap(first);
        // getNextStartedActivity pops the intent without starting it, so only the parcelable goods
        // extra is checked here.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("503", ((Storage.GoodsListEntity) detail.getParcelableExtra("goods")).getGoodsId());

        tap(main, R.id.ll_frag_storage_search);
        final SearchStoActivity search = follow(main, SearchStoActivity.class);
        SimpleSearchView sv = (SimpleSearchView) search.findViewById(R.id.sv_act_search_sto);
        sv.setText("醋");
        // Sends the search key action to the view, just as the keyboard's search button would.
        sv.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView found = (ListView) search.findViewById(R.id.lv_act_search_sto);
        waitFor("search result", count(found, 1));
        assertEquals("清徐老陈醋", text(row(found, 0), R.id.tv_storage_lv_item_name));
        sv.setText("海参");
        sv.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A miss is proven by the empty layout turning visible, not by a row count.
        waitFor("empty result", new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(R.id.ll_act_search_sto_empty).getVisibility() == View.VISIBLE;
            }
        });
        // Running the first query again must bring the list back to one row after the empty state.
        sv.setText("醋");
        sv.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("search result again", count(found, 1));
        // Clicks the first result by position and id alone, with no row view.
        found.performItemClick(null, 0, 0);

        StorageDetailActivity sto = follow(search, StorageDetailActivity.class);
        ListView shops = (ListView) sto.findViewById(R.id.lv_act_storage_detail);
        waitFor("stock per shop", count(shops, 1));
        assertEquals("晋味轩（柳巷总店）", text(row(shops, 0), R.id.tv_storageDetail_lv_item_name));
        // The header of the stock-per-shop screen shows 12 that can be picked.
        assertEquals("12", text(sto, R.id.tv_sto_detail_header_pick));
        tap(sto, R.id.btn_act_sto_detail_pick);
        follow(sto, StoragePickActivity.class);

        // a company that picks for any of its shops chooses the shop on the pick page
        login("18635100011");
        // Same launch and queue drain as main(), but for the other login.
        MainActivity own = launch(MainActivity.class);
        while (shadowOf(own).getNextStartedActivity() != null) { }
        tap(own, R.id.rl_main_storage);
        final RecyclerView stock = (RecyclerView) own.findViewById(R.id.lrv_frag_storage);
        // This company's stock list holds 2 items.
        waitFor("company stock", items(stock, 2));
        tap(own, R.id.btn_frag_storage_pick);
        StoragePickActivity pick = follow(own, StoragePickActivity.class);
        // The pick page opens on one shop of the company.
        assertEquals("老陈醋坊（钟楼街店）", text(pick, R.id.tv_header_storage_pick_shopName));
        tap(pick, R.id.rl_header_storage_pick_shopInfo);
        ShopAddActivity shopChoice = follow(pick, ShopAddActivity.class);
        ListView shopList = (ListView) shopChoice.findViewById(R.id.lv_act_shop_add);
        waitFor("shops", count(shopList, 2));
        // Choosing the second shop in the list and confirming returns it to the pick page, whose
        // header then shows that shop's name.
        shopList.performItemClick(null, 1, 1);
        // The first child of the header's right area is the confirm control.
        tap(((android.view.ViewGroup) shopChoice.findViewById(R.id.ll_header_right)).getChildAt(0));
        returnResult(pick, shopChoice);
        assertEquals("老陈醋坊（府东街店）", text(pick, R.id.tv_header_storage_pick_shopName));
    }

    @Test
    public void pickGoodsFromStorage() {
        MainActivity main = main();
        storageTab(main);
        tap(main, R.id.btn_frag_storage_pick);
        final StoragePickActivity pick = follow(main, StoragePickActivity.class);
        ListView goods = (ListView) pick.findViewById(R.id.lv_act_storage_pick);
        // Pressing next with nothing ticked only shows a toast.
        tap(pick, R.id.btn_act_storage_pick_next);
        assertEquals("请选择提货商品", ShadowToast.getTextOfLatestToast());
        View oil = row(goods, 3);  // 压榨花生油: stored for the other shop, none for this one
        assertEquals("0", text(oil, R.id.tv_storage_show_num));
        // Ticking a goods item with 0 for this shop is refused at next.
        tap(oil.findViewById(R.id.cb_storage_pick));
        tap(pick, R.id.btn_act_storage_pick_next);
        assertEquals("请确认选择的商品可提货", ShadowToast.getTextOfLatestToast());
        tap(row(goods, 3).findViewById(R.id.tv_storage_add_num));  // one taken from the other shop's stock
        // The potato row is ticked and lowered by one, and row 2 is ticked as it comes.
        View potato = row(goods, 0);
        tap(potato.findViewById(R.id.cb_storage_pick));
        tap(potato.findViewById(R.id.tv_storage_subtract_num));
        tap(row(goods, 2).findViewById(R.id.cb_storage_pick));
        tap(pick, R.id.btn_act_storage_pick_next);
        // peekNextStartedActivity leaves the intent queued, so follow can still take it once it is
        // there.
        waitFor("confirm page", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(pick).peekNextStartedActivity() != null;
            }
        });
        ConfirmPickOrderActivity confirm = follow(pick, ConfirmPickOrderActivity.class);
        assertEquals("姓名 : 李秀梅", text(confirm, R.id.tv_act_confirm_pick_order_contactName));
        // Committing before a stall is chosen is refused with a toast.
        tap(confirm, R.id.btn_act_confirm_pick_order_commit);
        assertEquals("请选择档口", ShadowToast.getTextOfLatestToast());

        tap(confirm, R.id.rl_act_confirm_pick_order_stalls);
        SelectStallsActivity stalls = follow(confirm, SelectStallsActivity.class);
        ListView stallList = (ListView) stalls.findViewById(R.id.lv_act_select_stalls);
        // Six stalls load; the second, 热菜, is chosen and shown on the confirm page.
        waitFor("stalls", count(stallList, 6));
        stallList.performItemClick(null, 1, 1);
        returnResult(confirm, stalls);
        assertEquals("热菜", text(confirm, R.id.tv_act_confirm_pick_order_stalls));

        tap(confirm, R.id.rl_act_confirm_pick_order_contact);
        PickPersonActivity persons = follow(confirm, PickPersonActivity.class);
        ListView personList = (ListView) persons.findViewById(R.id.lv_act_pick_person);
        waitFor("pick persons", count(personList, 2));
        // Choosing the second pick person swaps the contact shown on the confirm page.
        personList.performItemClick(null, 1, 1);
        returnResult(confirm, persons);
        assertEquals("姓名 : 孙师傅", text(confirm, R.id.tv_act_confirm_pick_order_contactName));

        stock("11", "512").addProperty("goodsInStock", "0");  // another pick took the vinegar meanwhile
        tap(confirm, R.id.btn_act_confirm_pick_order_commit);
        // The failed order leaves the commit button enabled so the order can be sent again.
        waitForToast("下单失败");
        assertTrue(confirm.findViewById(R.id.btn_act_confirm_pick_order_commit).isEnabled());
        stock("11", "512").addProperty("goodsInStock", "12");
        store("token", "expired");  // logs in again and orders, once
        tap(confirm, R.id.btn_act_confirm_pick_order_commit);
        // A final copy of confirm lets the anonymous Callable below read it.
        final ConfirmPickOrderActivity c = confirm;
        waitFor("order placed", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(c).peekNextStartedActivity() != null;
            }
        });
        PickOrderSuccessActivity done = follow(confirm, PickOrderSuccessActivity.class);

        // Exactly one order for taker 902 shows that neither the failed try nor the retry after
        // the new login left a second order.
        List<JsonObject> orders = Req.all("stockOrders", "shopTakerId", "902");
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0);
        assertEquals("订单号    " + Req.str(order, "serialNo"), text(done, R.id.tv_act_pick_order_succ_orderNum));
        assertEquals("1", Req.str(order, "orderType"));
        // Worked stock: shop 11's goods 512 goes from 12 to 0, and shop 12's 511 goes from 4 to 3,
        // the unit added on the oil row. Goods 503 of shop 11 ends at 1.
        assertEquals("1", Req.str(stock("11", "503"), "goodsInStock"));
        assertEquals("0", Req.str(stock("11", "512"), "goodsInStock"));
        assertEquals("3", Req.str(stock("12", "511"), "goodsInStock"));
        // The order is split into two third-party sub-orders, one per provider.
        assertEquals(2, order.getAsJsonArray("thirdOrders").size());
        tap(done, R.id.btn_act_pick_order_succ_orderDetail);
        ChildStorageOrderActivity child = follow(done, ChildStorageOrderActivity.class);
        // The order detail screen gets the new order's id as its extra.
        assertEquals(Req.str(order, "orderId"), child.getIntent().getStringExtra("orderId"));

        // the vinegar and oil provider's sub-order cancelled: each goes back to the shop it was taken from
        final ListView subOrders = (ListView) child.findViewById(R.id.lv_act_child_storage_order);
        waitFor("sub-orders", count(subOrders, 2));
        // Cancelling the second sub-order returns 12 vinegar to shop 11 and the one oil to shop
        // 12, 3 to 4. No 511 record appears under shop 11.
        tap(row(subOrders, 1).findViewById(R.id.btn_child_storage_order_cancle));
        waitForToast("订单取消成功");
        assertEquals("12", Req.str(stock("11", "512"), "goodsInStock"));
        assertEquals("4", Req.str(stock("12", "511"), "goodsInStock"));
        assertNull(stock("11", "511"));
    }

    @Test
    public void pickPersonsAddEditDefaultDelete() {
        MainActivity main = main();
        tap(main, R.id.rl_main_mine);
        click(main, R.id.rl_frag_mine_pick_person_manage);
        PickPersonManageActivity manage = follow(main, PickPersonManageActivity.class);
        final ListView list = (ListView) manage.findViewById(R.id.lv_act_pick_person);
        waitFor("pick persons", count(list, 2));
        // The default row's checkbox carries the default label as its text.
        assertEquals("默认收提货人", text(row(list, 0), R.id.cb_pick_person_default));

        tap(manage, R.id.btn_act_pick_person_add);
        AddPickPersonActivity add = follow(manage, AddPickPersonActivity.class);
        // An empty form is refused, and then a six-digit phone is refused.
        tap(add, R.id.btn_act_add_pick_person_save);
        assertEquals("请补全信息", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_act_add_pick_person_name, "王师傅");
        type(add, R.id.et_act_add_pick_person_phone, "139123");
        tap(add, R.id.btn_act_add_pick_person_save);
        assertEquals("请填写正确的联系方式", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_act_add_pick_person_phone, "13912345678");
        tap(add, R.id.cb_act_add_pick_person_isDefault);  // not the default
        tap(add, R.id.btn_act_add_pick_person_save);
        // The list reloads to 3 rows after the save.
        waitFor("added", count(list, 3));
        waitForToast("添加成功");
        JsonObject added = Req.find("pickPersons", "contactPhone", "13912345678");
        // The new person is not the default, and person 901 keeps it.
        assertEquals("0", Req.str(added, "isDefault"));
        assertEquals("1", Req.str(Req.find("pickPersons", "id", "901"), "isDefault"));

        // Editing opens the same form filled with the row's data.
        tap(row(list, 2).findViewById(R.id.ll_pick_person_modify));
        AddPickPersonActivity edit = follow(manage, AddPickPersonActivity.class);
        assertEquals("王师傅", text(edit, R.id.et_act_add_pick_person_name));
        // A landline number with an area code passes the phone check.
        type(edit, R.id.et_act_add_pick_person_phone, "0351-7023366");
        tap(edit, R.id.btn_act_add_pick_person_save);
        waitForToast("编辑成功");
        assertEquals("0351-7023366", Req.str(added, "contactPhone"));

        store("token", "stale");  // the login ran out: the app logs in again, then sets the default
        tap(row(list, 2).findViewById(R.id.cb_pick_person_default));
        waitForToast("设置成功");
        // Setting the new person as default clears 901, so only one is default.
        assertEquals("1", Req.str(added, "isDefault"));
        assertEquals("0", Req.str(Req.find("pickPersons", "id", "901"), "isDefault"));
        waitFor("default shown", new Callable<Boolean>() {
            public Boolean call() {
                return "默认收提货人".equals(text(row(list, 2), R.id.cb_pick_person_default));
            }
        });

        store("token", "stale");  // and again before the delete
        tap(row(list, 2).findViewById(R.id.ll_pick_person_del));
        // Once the default person is deleted, the list drops to 2 and 901 is the default again.
        waitFor("deleted", count(list, 2));
        assertNull(Req.find("pickPersons", "contactName", "王师傅"));
        assertEquals("1", Req.str(Req.find("pickPersons", "id", "901"), "isDefault"));
    }

    @Test
    public void thirdPartyOrdersReceiveAndCancel() {
        login(BOSS_PHONE);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChildStorageOrderActivity.class);
        i.putExtra("orderId", "3004");
        i.putExtra("orderNo", "MY202405050820004");
        i.putExtra("orderTime", "2024-05-05 08:20:00");
        // Launched with the order id, number and time that the screen reads from its intent.
        ChildStorageOrderActivity child = launch(ChildStorageOrderActivity.class, i);
        final ListView list = (ListView) child.findViewById(R.id.lv_act_child_storage_order);
        waitFor("sub-orders", count(list, 2));
        // Rows built once here are used for their listeners. Their text is read again through
        // row() after each change.
        View waiting = row(list, 0), sent = row(list, 1);
        assertEquals("太原鲜丰蔬菜批发有限公司", text(waiting, R.id.tv_act_child_storage_order_provider));
        assertEquals("待发货", text(waiting, R.id.tv_act_child_storage_order_status));
        assertEquals("已发货", text(sent, R.id.tv_act_child_storage_order_status));
        // A sent sub-order has no cancel button.
        assertEquals(View.GONE, sent.findViewById(R.id.btn_child_storage_order_cancle).getVisibility());
        ((ListView) sent.findViewById(R.id.lv_child_storage_order_goods)).performItemClick(null, 0, 0);
        // Clicking a goods line of the sent sub-order opens its detail, which must show the same
        // sent status.
        final StoOrderDetailActivity detail = follow(child, StoOrderDetailActivity.class);
        waitFor("the sub-order's status", new Callable<Boolean>() {
            public Boolean call() {
                return "已发货".equals(text(detail, R.id.tv_act_sto_order_detail_status));
            }
        });

        // Cancelling the waiting sub-order puts its goods back, so shop 11's goods 503 reads 22.
        // The order's status becomes 5.
        tap(waiting.findViewById(R.id.btn_child_storage_order_cancle));
        waitForToast("订单取消成功");
        waitFor("cancelled shown", new Callable<Boolean>() {
            public Boolean call() {
                return "已取消".equals(text(row(list, 0), R.id.tv_act_child_storage_order_status));
            }
        });
        assertEquals("22", Req.str(stock("11", "503"), "goodsInStock"));
        assertEquals("5", Req.str(Req.find("stockOrders", "orderId", "3004"), "orderStatus"));

        // the receipt screen: two cases of vinegar sent, one received
        tap(row(list, 1).findViewById(R.id.btn_child_storage_order_ok));
        // The receipt screen lists the sent goods in a RecyclerView, so it is measured and laid
        // out like the stock list.
        ConfirmReceiptActivity receipt = follow(child, ConfirmReceiptActivity.class);
        RecyclerView goodsSent = (RecyclerView) receipt.findViewById(R.id.lrv_act_confirm_order);
        goodsSent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        goodsSent.layout(0, 0, 1080, 4000);
        View vinegar = goodsSent.getLayoutManager().findViewByPosition(0);
        assertEquals("清徐老陈醋", text(vinegar, R.id.tv_shop_name));
        // One tap on minus lowers the vinegar from two to one, which is saved as receiveNum 1.
        tap(vinegar.findViewById(R.id.tv_shop_subtract_num));
        // The header's first right-side child submits the receipt; next then moves on to the
        // success screen.
        tap(((android.view.ViewGroup) receipt.findViewById(R.id.ll_header_right)).getChildAt(0));
        next(receipt, ConfirmReceiptSuccessActivity.class);
        waitFor("received shown", new Callable<Boolean>() {
            public Boolean call() {
                return "已收货".equals(text(row(list, 1), R.id.tv_act_child_storage_order_status));
            }
        });
        // The vinegar sub-order is the second entry of thirdOrders.
        JsonObject vinegarOrder = Req.find("stockOrders", "orderId", "3004").getAsJsonArray("thirdOrders").get(1).getAsJsonObject();
        assertEquals("1", Req.str(vinegarOrder.getAsJsonArray("goods").get(0).getAsJsonObject(), "receiveNum"));
        // With the one sub-order left now received, the order's status becomes 6.
        assertEquals("6", Req.str(Req.find("stockOrders", "orderId", "3004"), "orderStatus"));
        // Shop 11's goods 512 reads 12 after the receipt.
        assertEquals("12", Req.str(stock("11", "512"), "goodsInStock"));
    }

    /**
     * A personal buyer, who keeps no stock, orders from the cart: the order's receiver is chosen from its addresses,
     * which it manages there.
     */
    @Test
    public void receivingAddressesAddEditDefault() throws Exception {
        // Logs in as a personal buyer and keeps the token it started with.
        login("15035100007");
        MainActivity main = launch(MainActivity.class);
        final String before = (String) stored("token");
        // Opening the storage tab makes the app log in again, which shows as a changed token.
        tap(main, R.id.rl_main_storage);
        waitFor("a new login", new Callable<Boolean>() {
            public Boolean call() {
                return !before.equals(stored("token"));
            }
        });
        // After a second of sleep and an idle, the token has not changed again, so that login ran
        // only once.
        String once = (String) stored("token");
        Thread.sleep(1000);
        idle();
        assertEquals("no login after that", once, stored("token"));
        // The cart tab holds one line, and buying opens the order confirm page with the default
        // receiver.
        tap(main, R.id.rl_main_shop);
        final RecyclerView cart = (RecyclerView) main.findViewById(R.id.lrv_frag_shop);
        waitFor("cart line", items(cart, 1));
        tap(main, R.id.btn_frag_shop_buy);
        final ConfirmOrderActivity confirm = follow(main, ConfirmOrderActivity.class);
        waitFor("default receiver", new Callable<Boolean>() {
            public Boolean call() {
                return "周晓燕".equals(text(confirm, R.id.tv_act_confirm_order_receiverName));
            }
        });
        tap(confirm, R.id.rl_act_confirm_order_receiver);
        SelectReceiverActivity select = follow(confirm, SelectReceiverActivity.class);
        Map<String, Object> stale = new HashMap<String, Object>();
        stale.put("token", "stale");  // the session ran out: the list comes after the app logs in again
        // Writes the stale token straight into the preferences group "meiyan".
        SPUtils.getInstance(select).writeData("meiyan", stale);
        tap(select, R.id.rl_act_sel_receiver_manage);
        AddressActivity manage = follow(select, AddressActivity.class);
        // The list sits inside a PullToRefreshListView; getRefreshableView returns the inner
        // ListView that holds the rows.
        final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                manage.findViewById(R.id.pull_to_refresh_address)).getRefreshableView();
        waitFor("addresses", count(list, 2));
        // The addresses loaded only after the stale token was replaced.
        assertTrue(!"stale".equals(stored("token")));
        assertEquals("山西省太原市万柏林区和平北路长风小区5号楼2单元", text(row(list, 0), R.id.tv_address_content));

        tap(manage, R.id.btn_act_address_add);
        AddReceiverActivity add = follow(manage, AddReceiverActivity.class);
        type(add, R.id.et_act_add_receiver_name, "郝永明");
        type(add, R.id.et_act_add_receiver_phone, "13912345678");
        // Saving with only a name and phone is refused; with the address filled, a six-digit phone
        // is still refused.
        tap(add, R.id.btn_act_add_receiver_save);
        assertEquals("请补全信息", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_act_add_receiver_province, "山西省");
        type(add, R.id.et_act_add_receiver_city, "太原市");
        type(add, R.id.et_act_add_receiver_county, "小店区");
        type(add, R.id.et_act_add_receiver_address, "南内环街98号");
        type(add, R.id.et_act_add_receiver_phone, "139123");
        tap(add, R.id.btn_act_add_receiver_save);
        assertEquals("请填写正确的联系方式", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_act_add_receiver_phone, "13912345678");
        tap(add, R.id.btn_act_add_receiver_save);  // kept as the default
        waitFor("added", count(list, 3));
        JsonObject added = Req.find("addresses", "receiverPhone", "13912345678");
        // Addresses mark the default as "1" and the others as "2", so the new address takes it and
        // 703 drops to 2.
        assertEquals("1", Req.str(added, "isDefault"));
        assertEquals("2", Req.str(Req.find("addresses", "id", "703"), "isDefault"));

        tap(row(list, 0).findViewById(R.id.ll_address_modify));  // the default is listed first
        AddReceiverActivity edit = follow(manage, AddReceiverActivity.class);
        assertEquals("南内环街98号", text(edit, R.id.et_act_add_receiver_address));
        type(edit, R.id.et_act_add_receiver_address, "南内环街100号");
        // Unticking default on the default address gives it back to 703 and moves the edited
        // address to row 2.
        tap(edit, R.id.cb_act_add_receiver_isDefault);
        edit = turn(edit);  // the unticked box stands
        tap(edit, R.id.btn_act_add_receiver_save);
        waitFor("edited", new Callable<Boolean>() {
            public Boolean call() {
                return text(row(list, 2), R.id.tv_address_content).endsWith("南内环街100号");
            }
        });
        assertEquals("2", Req.str(added, "isDefault"));
        assertEquals("1", Req.str(Req.find("addresses", "id", "703"), "isDefault"));

        // Making row 1 the default lists 周建华 first and sets 704 to "1" and 703 to "2".
        tap(row(list, 1).findViewById(R.id.cb_address_default));
        waitFor("default set", new Callable<Boolean>() {
            public Boolean call() {
                return "周建华".equals(text(row(list, 0), R.id.tv_address_name));
            }
        });
        assertEquals("1", Req.str(Req.find("addresses", "id", "704"), "isDefault"));
        assertEquals("2", Req.str(Req.find("addresses", "id", "703"), "isDefault"));
        // Row 1 is now 703; deleting it leaves 2 rows and no 703 record.
        tap(row(list, 1).findViewById(R.id.ll_address_del));
        waitFor("deleted", count(list, 2));
        assertEquals(null, Req.find("addresses", "id", "703"));

        // the receiver list of the order shows the change; the row tapped is the receiver that comes back
        final ListView choices = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                select.findViewById(R.id.pull_to_refresh_address)).getRefreshableView();
        // The receiver list under the manage screen reloads to the same two addresses, with 郝永明
        // second.
        waitFor("receivers", new Callable<Boolean>() {
            public Boolean call() {
                return rows(choices) != null && rows(choices).getCount() == 2 && text(row(choices, 1), R.id.tv_address_name).equals("郝永明");
            }
        });
        // choices.getAdapter() is the wrapping adapter, so the position counts the header rows. A
        // real row view is passed along with that position.
        int position = choices.getHeaderViewsCount() + 1;  // the second row, as a finger finds it
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
        // The chosen receiver's name and full address come back to the confirm page.
        returnResult(confirm, select);
        assertEquals("郝永明", text(confirm, R.id.tv_act_confirm_order_receiverName));
        assertEquals("山西省太原市小店区南内环街100号", text(confirm, R.id.tv_act_confirm_order_receiverAdd));

        confirm.onBackPressed();  // a new order page starts with the default receiver
        idle();
        tap(main, R.id.btn_frag_shop_buy);
        // The new confirm page shows 周建华, the default set above.
        final ConfirmOrderActivity again = follow(main, ConfirmOrderActivity.class);
        waitFor("default receiver", new Callable<Boolean>() {
            public Boolean call() {
                return "周建华".equals(text(again, R.id.tv_act_confirm_order_receiverName));
            }
        });
    }
}
