/*
 * Robolectric tests that drive the ordering screens by clicking views, then check both what the
 * screens show and the backend records read through Req (stockOrders, trolley, comments, users,
 * stock). Each test logs in, opens MainActivity on a tab, and follows the activities it starts
 * with follow or next. Screens opened for a result do not return by themselves, so result hands
 * their outcome back to the caller. Loads are waited on with waitFor and conditions built from
 * showing, items or record lookups, not with fixed sleeps. The exceptions are a tap that must
 * clear MainActivity's debounce and a pause that gives a duplicate request time to show. Some
 * tests change backend records before launching to set up a case, and the fake Alipay and WeChat
 * answers are reset after each test.
 */
package com.fenvatra.meiyan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.fenvatra.meiyan.activity.BackContactActivity;
import com.fenvatra.meiyan.activity.CommentActivity;
import com.fenvatra.meiyan.activity.CommentGoodsListActivity;
import com.fenvatra.meiyan.activity.ConfirmOrderActivity;
import com.fenvatra.meiyan.activity.ConfirmPickOrderActivity;
import com.fenvatra.meiyan.activity.EditStorageOrderGoodsActivity;
import com.fenvatra.meiyan.activity.EditOrderGoodsActivity;
import com.fenvatra.meiyan.activity.MainActivity;
import com.fenvatra.meiyan.activity.MyOrderActivity;
import com.fenvatra.meiyan.activity.ChildOrderActivity;
import com.fenvatra.meiyan.activity.ChildStorageOrderActivity;
import com.fenvatra.meiyan.activity.PayOrderActivity;
import com.fenvatra.meiyan.activity.PaySuccessActivity;
import com.fenvatra.meiyan.activity.PickOrderSuccessActivity;
import com.fenvatra.meiyan.activity.PickTypeActivity;
import com.fenvatra.meiyan.activity.PayTypeActivity;
import com.fenvatra.meiyan.activity.PurOrderDetailActivity;
import com.fenvatra.meiyan.activity.SelectBillActivity;
import com.fenvatra.meiyan.activity.SelectStallsActivity;
import com.fenvatra.meiyan.activity.StageMethodActivity;
import com.fenvatra.meiyan.activity.StoOrderDetailActivity;
import com.fenvatra.meiyan.activity.StoragePickActivity;
import com.fenvatra.meiyan.fragment.SMSKFragment;
import com.fenvatra.meiyan.fragment.StageThreeFragment;
import com.fenvatra.meiyan.fragment.ZXZFFragment;
import com.fenvatra.meiyan.server.Backend;
import com.fenvatra.meiyan.server.Req;
import com.fenvatra.meiyan.view.MonthDateView;
import com.fenvatra.meiyan.view.StarView;
import com.fenvatra.meiyan.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order jobs: the cart, confirming and paying an order, my orders, editing an order, reviews. */
public class OrderJobsTest extends AppTest {
    /**
     * Login used only by collectorTakesCash; that test expects this user's id 108 to be written as
     * the order's collectorId.
     */
    private static final String COLLECTOR_PHONE = "13835100008";

    /**
     * Runs after every test so a changed payment answer cannot leak into the next one: PayTask
     * goes back to a null answer, and WeChat goes back to a user cancel.
     */
    @After
    public void unpaid() {
        // payOnlineAlipayAndWeChat relies on this null answer ending its first Alipay try in the
        // 支付失败 toast.
        PayTask.setAnswerForTest(null);
        WXAPIFactory.setAnswerForTest(BaseResp.ErrCode.ERR_USER_CANCEL);
    }

    /** The 商城 tab lists the cart with its total; rows (un)select, a count changes, a line is deleted. */
    @Test
    public void cartListsCountsSelectsAndDeletes() {
        // cartTab returns only after the three cart lines are listed, and all three start
        // selected, as the first total shows.
        final MainActivity main = cartTab();
        final RecyclerView rv = (RecyclerView) main.findViewById(R.id.lrv_frag_shop);
        assertEquals("￥258", text(main, R.id.tv_frag_shop_money));  // 2 x 32 + 10 x 9.80 + 1 x 96
        // Outside edit mode a row click toggles its selection: unselecting row 1 drops its 10 x
        // 9.80 = 98, so 258 - 98 = 160.
        row(rv, 1).performClick();
        idle();
        assertEquals("￥160", text(main, R.id.tv_frag_shop_money));

        // Edit mode shows the count controls; the plus on row 0 raises 2 to 3, so 160 + 32 = 192
        // while row 1 stays unselected.
        click(main, R.id.tv_frag_edit);
        row(rv, 0).findViewById(R.id.tv_shop_add_num).performClick();
        idle();
        assertEquals("￥192", text(main, R.id.tv_frag_shop_money));
        tap(row(rv, 0).findViewById(R.id.tv_shop_show_num));  // a count typed into the dialog counts in the total
        // The count dialog is the latest one shown; its number field is the second child of the
        // av_dialog_editnum widget.
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) count.findViewById(R.id.av_dialog_editnum)).getChildAt(1)).setText("5");
        // The dialog's second button accepts the typed 5, which replaces the 3 set by the plus
        // button rather than adding to it.
        tap(count.findViewById(R.id.tv_dialog_base_btn2));
        assertEquals("￥256", text(main, R.id.tv_frag_shop_money));  // 5 x 32 + 96
        click(main, R.id.tv_frag_finish);
        waitFor("count stored", new Callable<Boolean>() {
            public Boolean call() {
                return "5".equals(Req.str(Req.find("trolley", "id", "401"), "num"));
            }
        });
        // The reload selects all three rows again, so the total becomes 5 x 32 + 10 x 9.80 + 96 =
        // 160 + 98 + 96 = 354.
        waitFor("reloaded", new Callable<Boolean>() {
            public Boolean call() {
                return text(main, R.id.tv_frag_shop_money).equals("￥354");
            }
        });

        click(main, R.id.tv_frag_edit);
        row(rv, 0).performClick();
        row(rv, 1).performClick();
        idle();
        click(main, R.id.btn_frag_shop_del);
        // Deleting asks first, and confirmDialog accepts the question.
        confirmDialog();
        // The wait needs both the backend line gone and the list down to two rows, because the
        // total and rows are only right after the list reloads.
        waitFor("line deleted", new Callable<Boolean>() {
            public Boolean call() {
                return Req.find("trolley", "id", "403") == null && rv.getAdapter().getItemCount() == 2;
            }
        });
        // The two lines left for user 101 are the ones unselected just above.
        assertEquals(2, Req.all("trolley", "userId", "101").size());
        click(main, R.id.btn_frag_shop_del);  // the rows left are the unselected ones
        // With nothing selected, delete stops at a toast and sends no request.
        assertEquals("请选择需要删除的商品", ShadowToast.getTextOfLatestToast());
    }

    /** The chosen cart goods become an order with invoice, cash-back contact, remark and collector, and leave the cart. */
    @Test
    public void confirmOrderFromCart() {
        // Both orders placed from the cart start from the same three selected lines.
        MainActivity main = cartTab();
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.lrv_frag_shop);
        row(rv, 1).performClick();  // 草鱼 stays in the cart
        idle();
        // Buying takes only the selected lines, so the confirm page shows ¥160; note it writes ¥
        // where the cart writes ￥, and it starts with 上门收款 as the pay type.
        click(main, R.id.btn_frag_shop_buy);
        ConfirmOrderActivity confirm = follow(main, ConfirmOrderActivity.class);
        assertEquals("¥160", text(confirm, R.id.tv_act_confirm_order_money));
        assertEquals("上门收款", text(confirm, R.id.tv_act_confirm_order_payType));

        // Commit checks the agreement box before the invoice, so the two toasts come in this
        // order.
        click(confirm, R.id.btn_act_confirm_order_commit);
        assertEquals("请同意《悦购平台协议》", ShadowToast.getTextOfLatestToast());
        tick(confirm, R.id.cb_act_confirm_order);
        click(confirm, R.id.btn_act_confirm_order_commit);
        assertEquals("请选择发票信息", ShadowToast.getTextOfLatestToast());

        // pick waits for the invoice list, chooses its first row and returns the result; the order
        // later carries that row's id 801.
        click(confirm, R.id.rl_act_confirm_order_billInfo);
        SelectBillActivity bill = follow(confirm, SelectBillActivity.class);
        pick(confirm, bill, R.id.lv_act_bill_info, 0);
        assertEquals("太原晋味轩餐饮管理有限公司", text(confirm, R.id.tv_act_confirm_order_billInfo));

        // On the cash-back contact page a row is clicked at position 1, and the header's
        // right-hand button (the first child of ll_header_right) confirms it.
        click(confirm, R.id.rl_act_confirm_order_backContact);
        BackContactActivity back = follow(confirm, BackContactActivity.class);
        waitForRows(back, R.id.lv_act_back_contact);
        AdapterView<?> contacts = (AdapterView<?>) back.findViewById(R.id.lv_act_back_contact);
        contacts.performItemClick(null, 1, 1);
        ((ViewGroup) back.findViewById(R.id.ll_header_right)).getChildAt(0).performClick();
        result(confirm, back);
        // The shown name is kept to check against the order's usersecId user below; it must have
        // replaced the 无 placeholder.
        String backName = text(confirm, R.id.tv_act_confirm_order_backContact);
        assertFalse("无".equals(backName));

        // Holding the Backend class monitor makes any code synchronized on that class wait until
        // the pay-type result has reached the confirm page.
        synchronized (Backend.class) {  // 上门收款 kept before the collector's answer comes
            click(confirm, R.id.rl_act_confirm_order_payType);
            PayTypeActivity payType = follow(confirm, PayTypeActivity.class);
            // Pressing the page's button without touching the options returns the pay type
            // unchanged.
            click(payType, R.id.btn_act_pay_type);
            result(confirm, payType);
        }
        type(confirm, R.id.et_act_confirm_order_remark, "早上八点前送到");
        click(confirm, R.id.btn_act_confirm_order_commit);
        // next gives the activity the commit started; the order just written is the newest
        // stockOrders record.
        PaySuccessActivity success = next(confirm, PaySuccessActivity.class);
        JsonObject o = lastOrder();
        // Status 1 and 160.00 show that only the two selected lines went into the order.
        assertEquals("1", Req.str(o, "orderStatus"));
        assertEquals("160.00", Req.str(o, "copeMoney"));
        // 801 and 61 are the ids of the invoice row and contact row chosen above.
        assertEquals("801", Req.str(o, "invoiceId"));
        assertEquals("61", Req.str(o, "cashId"));
        assertEquals("早上八点前送到", Req.str(o, "somethingElse"));
        assertEquals(backName, Req.str(Req.find("users", "id", Req.str(o, "usersecId")), "userName"));
        // Only 草鱼, left unselected, stays in the cart.
        assertEquals(1, Req.all("trolley", "userId", "101").size());
        assertEquals("订单号    " + Req.str(o, "serialNo"), text(success, R.id.tv_act_pay_succ_orderNum));
        // 上门收款 puts SMSKFragment on the success page, and the collector's name appears there once
        // it has loaded.
        assertTrue(hosts(success, SMSKFragment.class));
        waitFor("collector shown", showing(success, "刘芳"));
    }

    /** Online payment chosen on the pay-type page; Alipay answering unpaid leaves the order unpaid, paid opens the success page. */
    @Test
    public void payOnlineAlipayAndWeChat() {
        // No row is unselected here, so the whole 258 is ordered.
        MainActivity main = cartTab();
        click(main, R.id.btn_frag_shop_buy);
        ConfirmOrderActivity confirm = follow(main, ConfirmOrderActivity.class);
        click(confirm, R.id.rl_act_confirm_order_payType);
        PayTypeActivity payType = follow(confirm, PayTypeActivity.class);
        // The zxzf button picks online payment, and the page's button returns it to the confirm
        // page.
        click(payType, R.id.ib_act_pay_type_zxzf);
        click(payType, R.id.btn_act_pay_type);
        result(confirm, payType);
        assertEquals("在线支付", text(confirm, R.id.tv_act_confirm_order_payType));
        tick(confirm, R.id.cb_act_confirm_order);
        click(confirm, R.id.rl_act_confirm_order_billInfo);
        SelectBillActivity bill = follow(confirm, SelectBillActivity.class);
        // Cancelling the invoice page returns with no invoice; the order keeps an empty invoiceId,
        // and the commit is still let through.
        click(bill, R.id.tv_act_bill_info_cancel);
        result(confirm, bill);
        click(confirm, R.id.btn_act_confirm_order_commit);
        // Online payment leads to PayOrderActivity instead of the success page.
        PayOrderActivity pay = next(confirm, PayOrderActivity.class);
        final JsonObject o = lastOrder();
        assertEquals("2", Req.str(o, "payMethod"));
        assertEquals("", Req.str(o, "invoiceId"));
        // The pay page shows the amount with no currency sign and no decimals.
        assertEquals("258", text(pay, R.id.tv_act_pay_order_money));

        // With no Alipay answer set, paying fails: the order stays at status 1, yet its payChannel
        // is already recorded as alipay.
        click(pay, R.id.btn_act_pay_order_confirm);
        waitForToast("支付失败");
        assertEquals("1", Req.str(o, "orderStatus"));
        assertEquals("alipay", Req.str(o, "payChannel"));

        // Switching to WeChat records weixin as the channel; the answer is still the user cancel,
        // so the WXPayEntryActivity that opens is already finishing.
        click(pay, R.id.rl_act_pay_order_wx);
        click(pay, R.id.btn_act_pay_order_confirm);
        waitFor("WeChat answered", new Callable<Boolean>() {
            public Boolean call() {
                return "weixin".equals(Req.str(o, "payChannel"));
            }
        });
        WXPayEntryActivity cancelled = next(pay, WXPayEntryActivity.class);
        assertTrue(cancelled.isFinishing());
        // An ERR_OK answer keeps the WeChat result page open, and the order's serial number
        // appears on it.
        WXAPIFactory.setAnswerForTest(BaseResp.ErrCode.ERR_OK);
        click(pay, R.id.btn_act_pay_order_confirm);
        WXPayEntryActivity paid = next(pay, WXPayEntryActivity.class);
        assertFalse(paid.isFinishing());
        waitFor("order number", showing(paid, Req.str(o, "serialNo")));
        // The Alipay answer set here takes the flow to PaySuccessActivity, which hosts
        // ZXZFFragment for online payment.
        PayTask.setAnswerForTest("resultStatus={9000};result={};memo={}");
        click(pay, R.id.rl_act_pay_order_zfb);
        click(pay, R.id.btn_act_pay_order_confirm);
        PaySuccessActivity success = next(pay, PaySuccessActivity.class);
        assertTrue(hosts(success, ZXZFFragment.class));
    }

    /** My orders by type; a purchase order is cancelled, a delivered pick order received; an expired login logs in again. */
    @Test
    public void myOrdersCancelAndReceive() {
        MainActivity main = mineTab(BOSS_PHONE);
        // A stale token before the list opens makes its request log in again; the check below is
        // only that the stored token has changed.
        store("token", "stale");
        click(main, R.id.rl_frag_mine_order);
        MyOrderActivity orders = follow(main, MyOrderActivity.class);
        // The purchase list sits inside ll_act_my_order, while storageList reaches the storage
        // list through the second fragment.
        final RecyclerView pur = (RecyclerView) orders.findViewById(R.id.ll_act_my_order).findViewById(R.id.lrv_act_my_order);
        waitForItems(pur, 3);  // a spacer row, 3001 and 3002
        assertFalse("stale".equals(stored("token")));
        assertEquals("待支付", text(rowShowing(pur, "MY202405060930001").findViewById(R.id.tv_act_order_status)));

        // Rows are found by serial number, not position, because row 0 is a spacer.
        rowShowing(pur, "MY202405060930001").performClick();
        idle();
        PurOrderDetailActivity detail = follow(orders, PurOrderDetailActivity.class);
        waitFor("detail", showing(detail, "MY202405060930001"));
        assertEquals("待支付", text(detail, R.id.tv_act_order_detail_status));
        // Cancelling sets stockOrders 3001 to status 4, and the list row, looked up again by
        // serial, turns to 已取消.
        click(detail, R.id.btn_act_order_detail_cancelOrder);
        waitForToast("订单取消成功");
        assertEquals("4", Req.str(Req.find("stockOrders", "orderId", "3001"), "orderStatus"));
        waitFor("list updated", new Callable<Boolean>() {
            public Boolean call() {
                return "已取消".equals(text(rowShowing(pur, "MY202405060930001").findViewById(R.id.tv_act_order_status)));
            }
        });

        // The storage tab loads its pick orders later, so the wait checks for an adapter before it
        // searches the rows.
        click(orders, R.id.tv_act_my_order_storage);
        final RecyclerView sto = (RecyclerView) storageList(orders);
        waitFor("pick orders", new Callable<Boolean>() {
            public Boolean call() {
                return sto.getAdapter() != null && rowShowing(sto, "MY202405041400003") != null;
            }
        });
        store("token", "stale");  // the detail logs in again and loads
        rowShowing(sto, "MY202405041400003").performClick();
        idle();
        StoOrderDetailActivity stoDetail = follow(orders, StoOrderDetailActivity.class);
        waitFor("pick detail", showing(stoDetail, "配送中"));
        // The right-hand button on a 配送中 pick order receives it: status 6, and the first good's
        // receiveNum becomes 1.
        click(stoDetail, R.id.btn_act_sto_order_detail_rightOrder);
        waitForToast("收货成功");
        assertEquals("6", Req.str(Req.find("stockOrders", "orderId", "3003"), "orderStatus"));
        assertEquals("1", Req.str(((JsonObject) Req.find("stockOrders", "orderId", "3003").getAsJsonArray("goods").get(0)), "receiveNum"));
    }

    /** An instalment order with none paid yet: its detail can still cancel it, and pays the open (first) instalment. */
    @Test
    public void instalmentOrderDetail() {
        // The stored order is changed before login, so the app reads it as a three-period online
        // order with status 7.
        JsonObject o = Req.find("stockOrders", "orderId", "3001");
        o.addProperty("orderPeriods", "3");
        o.addProperty("orderStatus", "7");
        o.addProperty("payMethod", "2");
        MainActivity main = mineTab(BOSS_PHONE);
        click(main, R.id.rl_frag_mine_order);
        MyOrderActivity orders = follow(main, MyOrderActivity.class);
        RecyclerView pur = (RecyclerView) orders.findViewById(R.id.ll_act_my_order).findViewById(R.id.lrv_act_my_order);
        waitForItems(pur, 3);
        rowShowing(pur, "MY202405060930001").performClick();
        idle();
        PurOrderDetailActivity detail = follow(orders, PurOrderDetailActivity.class);
        waitFor("detail", showing(detail, "分期付款未完成"));
        // With no instalment paid, the cancel button stays visible beside the pay button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_act_order_detail_cancelOrder).getVisibility());
        // The right-hand button opens payment for the open instalment.
        click(detail, R.id.btn_act_order_detail_rightOrder);
        assertEquals("66.60", text(follow(detail, PayOrderActivity.class), R.id.tv_act_pay_order_money));  // 30 % of 222.00
    }

    /** The collector (role 5) sees "待支付" cash orders with a take button and collects; the order is paid, its goods in the stock. */
    @Test
    public void collectorTakesCash() {
        // The collector opens 待支付 from the mine tab; only order 3001 is listed, with the take
        // button on its row.
        MainActivity main = mineTab(COLLECTOR_PHONE);
        click(main, R.id.ll_frag_mine_waitPay);
        ChildOrderActivity waitPay = follow(main, ChildOrderActivity.class);
        final RecyclerView rv = (RecyclerView) waitPay.findViewById(R.id.lrv_act_child_order);
        waitForItems(rv, 1);
        View take = row(rv, 0).findViewById(R.id.btn_act_order_take);
        assertEquals(View.VISIBLE, take.getVisibility());
        // Taking asks for confirmation; once confirmed, order 3001 goes to status 2 and the
        // collector's id is stored on it.
        take.performClick();
        idle();
        confirmDialog();
        waitFor("collected", new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(Req.str(Req.find("stockOrders", "orderId", "3001"), "orderStatus"));
            }
        });
        assertEquals("108", Req.str(Req.find("stockOrders", "orderId", "3001"), "collectorId"));
        assertEquals("2", Req.str(stock("11", "501"), "goodsInStock"));  // paid, the goods can be picked
        // The 505 goods of the same order reach the stock as well, with their own count.
        assertEquals("1", Req.str(stock("11", "505"), "goodsInStock"));
    }

    /** An unpaid order's goods are edited (count raised) and confirmed again; the new order replaces the old one. */
    @Test
    public void editOrderGoods() throws Exception {
        MainActivity main = cartTab();  // the cart stays loaded
        // tab waits out MainActivity's tap guard before switching from the cart to the mine tab.
        tab(main, R.id.rl_main_mine);
        click(main, R.id.ll_frag_mine_waitPay);
        ChildOrderActivity waitPay = follow(main, ChildOrderActivity.class);
        RecyclerView rv = (RecyclerView) waitPay.findViewById(R.id.lrv_act_child_order);
        waitForItems(rv, 1);
        // The single unpaid order opens PurOrderDetailActivity, whose header shows 编辑订单 once the
        // order has loaded; that header button is the first child of ll_header_right.
        row(rv, 0).performClick();
        idle();
        PurOrderDetailActivity detail = follow(waitPay, PurOrderDetailActivity.class);
        waitFor("edit button", showing(detail, "编辑订单"));
        ((ViewGroup) detail.findViewById(R.id.ll_header_right)).getChildAt(0).performClick();
        EditOrderGoodsActivity edit = follow(detail, EditOrderGoodsActivity.class);
        // Next with nothing picked is refused; all-pick then selects every line before the first
        // count is raised.
        click(edit, R.id.btn_activity_edit_goods_next);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        click(edit, R.id.cb_activity_edit_goods_allPick);
        AdapterView<?> list = (AdapterView<?>) edit.findViewById(R.id.pull_to_refresh_edit_goods);
        // The row is a fresh view built by the adapter for position 0; its plus raises that count
        // by one.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_shop_add_num).performClick();
        idle();
        assertEquals("254.00", text(edit, R.id.tv_activity_edit_goods_money));  // 3 x 32 + 158
        click(edit, R.id.btn_activity_edit_goods_next);
        ConfirmOrderActivity confirm = follow(edit, ConfirmOrderActivity.class);
        tick(confirm, R.id.cb_act_confirm_order);
        click(confirm, R.id.rl_act_confirm_order_billInfo);
        SelectBillActivity bill = follow(confirm, SelectBillActivity.class);
        pick(confirm, bill, R.id.lv_act_bill_info, 0);
        store("token", "expired");  // logs in again and orders, once
        // The sleep and idle give a second order request, if one were sent, time to start another
        // screen or show a toast; the two asserts check that neither happened.
        click(confirm, R.id.btn_act_confirm_order_commit);
        next(confirm, PaySuccessActivity.class);
        Thread.sleep(1000);
        idle();
        assertNull("no second order screen", shadowOf(confirm).getNextStartedActivity());
        assertFalse("the detail below took no cash", ShadowToast.showedToast("您没有此操作的权限"));
        JsonObject o = lastOrder();
        // The new order points back at 3001 through srcOrderId and carries the raised count, while
        // 3001 itself is cancelled.
        assertEquals("3001", Req.str(o, "srcOrderId"));
        assertEquals("254.00", Req.str(o, "copeMoney"));
        assertEquals("3", Req.str(o.getAsJsonArray("goods").get(0).getAsJsonObject(), "num"));
        assertEquals("4", Req.str(Req.find("stockOrders", "orderId", "3001"), "orderStatus"));
    }

    /** A paid order's goods are reviewed; the written review is then shown to look at. */
    @Test
    public void commentOnBoughtGoods() {
        MainActivity main = mineTab(BOSS_PHONE);
        click(main, R.id.rl_frag_mine_order);
        MyOrderActivity orders = follow(main, MyOrderActivity.class);
        // Here the list is found by its id alone; findViewById gives the first match, which is the
        // purchase list.
        RecyclerView pur = (RecyclerView) orders.findViewById(R.id.lrv_act_my_order);
        waitForItems(pur, 3);
        View paid = rowShowing(pur, "MY202405021015002");
        assertEquals("已付款", text(paid.findViewById(R.id.tv_act_order_status)));
        // The comment link on the row of a paid order opens the list of that order's goods.
        paid.findViewById(R.id.tv_order_total_goto_comment).performClick();
        CommentGoodsListActivity goods = follow(orders, CommentGoodsListActivity.class);
        final AdapterView<?> list = (AdapterView<?>) goods.findViewById(R.id.lv_activity_goods_comment);
        waitForRows(goods, R.id.lv_activity_goods_comment);
        // Order 3002 has two goods, and the first can still be reviewed.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_goods_comment_item_goto_comment).getVisibility());
        first.findViewById(R.id.tv_goods_comment_item_goto_comment).performClick();
        CommentActivity write = follow(goods, CommentActivity.class);
        ((StarView) write.findViewById(R.id.rb_act_goods_comment)).setStarMark(4);
        type(write, R.id.et_act_goods_comment_content, "土豆个大，炖菜很面");
        click(write, R.id.btn_act_goods_comment_submit);
        // Order 3002 already has one comment, so the new one is the second (index 1) and belongs
        // to goods 503.
        waitFor("review stored", new Callable<Boolean>() {
            public Boolean call() {
                return Req.all("comments", "orderId", "3002").size() == 2;
            }
        });
        JsonObject c = Req.all("comments", "orderId", "3002").get(1);
        assertEquals("503", Req.str(c, "goodsId"));
        assertEquals("4", Req.str(c, "grade"));
        // The row is rebuilt from the adapter on each poll, so the look-over link is read after
        // the list reloads.
        waitFor("list shows the review", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getView(0, null, list).findViewById(R.id.tv_goods_comment_item_lookover_comment).getVisibility() == View.VISIBLE;
            }
        });
        // Looking over opens CommentActivity again, this time filled with the stored text and with
        // no submit button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_goods_comment_item_lookover_comment).performClick();
        CommentActivity look = follow(goods, CommentActivity.class);
        assertEquals("土豆个大，炖菜很面", text(look, R.id.et_act_goods_comment_content));
        assertEquals(View.GONE, look.findViewById(R.id.btn_act_goods_comment_submit).getVisibility());
    }

    /**
     * On a pick order's confirm page the delivery is set on PickTypeActivity (the company's cash receiver shown,
     * online pay, a day tapped on the calendar and a time); the order placed so is unpaid and, cancelled from its detail,
     * gives its goods back to the stock.
     */
    @Test
    public void pickTypeDateAndCancelGivesStockBack() {
        login("13935100006");  // a big company, not a member
        MainActivity main = launch(MainActivity.class);
        // The storage tab must list its two items before the pick button works.
        tab(main, R.id.rl_main_storage);
        waitForItems((RecyclerView) main.findViewById(R.id.lrv_frag_storage), 2);
        // The empty loop throws away every activity started so far, so the next one read is
        // StoragePickActivity.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        tab(main, R.id.btn_frag_storage_pick);
        StoragePickActivity pick = follow(main, StoragePickActivity.class);
        ListView goods = (ListView) pick.findViewById(R.id.lv_act_storage_pick);
        // The goods list has header views, so the row is built from the wrapped adapter; ticking
        // position 1 chooses 精品五花肉.
        tap(((HeaderViewListAdapter) goods.getAdapter()).getWrappedAdapter().getView(1, null, goods).findViewById(R.id.cb_storage_pick));
        tap(pick.findViewById(R.id.btn_act_storage_pick_next));  // all 8 of 精品五花肉
        ConfirmPickOrderActivity confirm = next(pick, ConfirmPickOrderActivity.class);
        tap(confirm.findViewById(R.id.rl_act_confirm_pick_order_payType));
        PickTypeActivity type = follow(confirm, PickTypeActivity.class);
        // PickTypeActivity loads the company's cash receiver, and its ID number appearing means
        // the load is done.
        waitFor("cash receiver", showing(type, "140106197907154413"));
        // Without a delivery time the page refuses to return.
        click(type, R.id.btn_act_pick_type);
        assertEquals("请选择配送时间", ShadowToast.getTextOfLatestToast());
        click(type, R.id.ib_act_pick_type_zxzf);
        click(type, R.id.iv_act_pick_type_time);
        // The calendar is a popup window; its content view is taken from Robolectric's latest
        // popup.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String day = tapDay(pop) + " 14:00-18:00";
        // cb_popup_calender_pm picks the afternoon slot, which is why 14:00-18:00 is added to the
        // day.
        pop.findViewById(R.id.cb_popup_calender_pm).performClick();
        pop.findViewById(R.id.btn_popup_calender).performClick();
        assertEquals(day, text(type, R.id.tv_act_pick_type_time));
        click(type, R.id.btn_act_pick_type);
        result(confirm, type);
        assertEquals(day, text(confirm, R.id.tv_act_confirm_pick_order_time));
        assertEquals("在线支付", text(confirm, R.id.tv_act_confirm_pick_order_smsk));
        tap(confirm.findViewById(R.id.rl_act_confirm_pick_order_billInfo));
        pick(confirm, follow(confirm, SelectBillActivity.class), R.id.lv_act_bill_info, 0);
        // The unpaid pick order takes its goods out of stock at once: all 8 of goods 505 leave
        // store 21, leaving 0.
        tap(confirm.findViewById(R.id.btn_act_confirm_pick_order_commit));
        PickOrderSuccessActivity done = next(confirm, PickOrderSuccessActivity.class);
        final JsonObject o = lastOrder();
        assertEquals(day, Req.str(o, "deliveryDate"));
        assertEquals("2", Req.str(o, "payType"));
        assertEquals("0", Req.str(stock("21", "505"), "goodsInStock"));

        // From the success page the order detail shows 待支付; cancelling sets status 4 and puts the
        // 8 back.
        click(done, R.id.btn_act_pick_order_succ_orderDetail);
        StoOrderDetailActivity detail = follow(done, StoOrderDetailActivity.class);
        waitFor("unpaid", showing(detail, "待支付"));
        click(detail, R.id.btn_act_sto_order_detail_cancelOrder);
        waitForToast("订单取消成功");
        assertEquals("4", Req.str(o, "orderStatus"));
        assertEquals("8", Req.str(stock("21", "505"), "goodsInStock"));
    }

    /** A large order's instalment way chosen on StageMethodActivity comes back to the confirm page and into the order. */
    @Test
    public void stageMethodComesBackToTheOrder() {
        Req.find("trolley", "id", "401").addProperty("num", "2000");  // ￥64194: over 60000, all three ways are offered
        MainActivity main = cartTab();
        click(main, R.id.btn_frag_shop_buy);
        ConfirmOrderActivity confirm = follow(main, ConfirmOrderActivity.class);
        // The instalment row opens StageMethodActivity; stage3 shows StageThreeFragment, and its
        // button returns 分三期.
        click(confirm, R.id.rl_act_confirm_order_stage);
        StageMethodActivity stage = follow(confirm, StageMethodActivity.class);
        click(stage, R.id.ib_act_stage_method_stage3);
        assertTrue(hosts(stage, StageThreeFragment.class));
        click(stage, R.id.btn_act_stage_method);
        result(confirm, stage);
        // The first instalment is 64194 x 0.30 = 19258.20.
        assertEquals("分三期", text(confirm, R.id.tv_act_confirm_order_stage));
        assertEquals("¥19258.20", text(confirm, R.id.tv_act_confirm_order_stage_stageMoney));  // 30 % first
        tick(confirm, R.id.cb_act_confirm_order);
        click(confirm, R.id.rl_act_confirm_order_billInfo);
        pick(confirm, follow(confirm, SelectBillActivity.class), R.id.lv_act_bill_info, 0);
        click(confirm, R.id.btn_act_confirm_order_commit);
        next(confirm, PaySuccessActivity.class);
        // The order stores three periods.
        assertEquals("3", Req.str(lastOrder(), "orderPeriods"));
    }

    /** A pick order not yet sent has its goods edited (a count raised) and is ordered again in place of the old one. */
    @Test
    public void editStorageOrderGoods() {
        // Order 3004's second thirdOrders entry is set to status 1 so the order can still be
        // edited.
        final JsonObject old = Req.find("stockOrders", "orderId", "3004");
        old.getAsJsonArray("thirdOrders").get(1).getAsJsonObject().addProperty("orderStatus", 1);  // the vinegar not sent yet
        MainActivity main = cartTab();  // the cart stays loaded
        tab(main, R.id.rl_main_mine);
        click(main, R.id.rl_frag_mine_order);
        MyOrderActivity orders = follow(main, MyOrderActivity.class);
        click(orders, R.id.tv_act_my_order_storage);
        final RecyclerView sto = (RecyclerView) storageList(orders);
        waitFor("pick orders", new Callable<Boolean>() {
            public Boolean call() {
                return sto.getAdapter() != null && rowShowing(sto, "MY202405050820004") != null;
            }
        });
        // The row opens ChildStorageOrderActivity, whose 编辑订单 header button opens the edit page.
        rowShowing(sto, "MY202405050820004").performClick();
        idle();
        ChildStorageOrderActivity child = follow(orders, ChildStorageOrderActivity.class);
        waitFor("edit button", showing(child, "编辑订单"));
        ((ViewGroup) child.findViewById(R.id.ll_header_right)).getChildAt(0).performClick();
        EditStorageOrderGoodsActivity edit = follow(child, EditStorageOrderGoodsActivity.class);
        click(edit, R.id.cb_activity_edit_goods_allPick);
        AdapterView<?> list = (AdapterView<?>) edit.findViewById(R.id.pull_to_refresh_edit_goods);
        // The plus on row 0 raises that count to 3, which gives the 387.00 below.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_shop_add_num).performClick();
        idle();
        assertEquals("387.00", text(edit, R.id.tv_activity_edit_goods_money));  // 3 x 65 + 2 x 96
        store("token", "expired");  // logs in again and goes on
        click(edit, R.id.btn_activity_edit_goods_next);
        ConfirmPickOrderActivity confirm = next(edit, ConfirmPickOrderActivity.class);
        // A stall must be chosen on the pick confirm page; SelectStallsActivity's row at position
        // 1 is taken.
        tap(confirm.findViewById(R.id.rl_act_confirm_pick_order_stalls));
        pick(confirm, follow(confirm, SelectStallsActivity.class), R.id.lv_act_select_stalls, 1);
        store("token", "expired");  // logs in again and orders
        tap(confirm.findViewById(R.id.btn_act_confirm_pick_order_commit));
        next(confirm, PickOrderSuccessActivity.class);
        // The confirm page's result goes back to the edit page, which then finishes.
        result(edit, confirm);
        assertNotNull("the daily cart keeps its line", Req.find("dailyTrolley", "id", "461"));
        assertTrue(edit.isFinishing());
        assertEquals("4", Req.str(old, "orderStatus"));
        assertEquals("3", Req.str(lastOrder().getAsJsonArray("goods").get(0).getAsJsonObject(), "num"));
        // Goods 503 in store 11 read 22 after the new order.
        assertEquals("22", Req.str(stock("11", "503"), "goodsInStock"));
    }

    // ---- helpers ----

    private MainActivity cartTab() {
        // Logs in as the boss, opens the 商城 tab and waits for its three lines, the state every
        // cart test starts from.
        login(BOSS_PHONE);
        MainActivity main = launch(MainActivity.class);
        tab(main, R.id.rl_main_shop);
        waitForItems((RecyclerView) main.findViewById(R.id.lrv_frag_shop), 3);
        return main;
    }

    private MainActivity mineTab(String phone) {
        // Opens the mine tab for the given user; unlike cartTab it waits for nothing.
        login(phone);
        MainActivity main = launch(MainActivity.class);
        tab(main, R.id.rl_main_mine);
        return main;
    }

    /** MainActivity drops a tap that comes within 0.5 s of the last one. */
    private static void tab(Activity main, int id) {
        // 550 ms clears the 0.5 s guard; an interrupt fails the test instead of tapping too early.
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        click(main, id);
    }

    /** Taps a day on the pop-up calendar (tomorrow, or next month's 1st when today is the last day that can be chosen); gives it as "Y-M-D". */
    private static String tapDay(View pop) {
        MonthDateView mdv = (MonthDateView) pop.findViewById(R.id.mdv_popup_calender);
        // Index 0 of the selectable days is taken as today, so index 1 is the next day that can be
        // chosen.
        List<Integer> days = mdv.getThisDaysCanSelect();
        Calendar c = Calendar.getInstance();
        // Setting the 1st first means adding a month in the else branch lands on next month's 1st,
        // whatever today's day is.
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (days.size() > 1) {
            c.set(Calendar.DAY_OF_MONTH, days.get(1));
        } else {
            // The arrow moves the popup to next month so the tapped cell matches the calendar c
            // now points at.
            pop.findViewById(R.id.rl_calender_arrow_right).performClick();
            c.add(Calendar.MONTH, 1);
        }
        // DAY_OF_WEEK runs 1 (Sunday) to 7; for example, if the 15th is a Wednesday (4), (4 - 1 +
        // 7) % 7 = 3, so the 1st is a Wednesday too.
        int first = (c.get(Calendar.DAY_OF_WEEK) - c.get(Calendar.DAY_OF_MONTH) % 7 + 7) % 7;  // weekday (Sunday 0) of the 1st
        // The cell counts from the top left: with the 1st at 3, the 15th is cell 17, column 3 and
        // row 2; a 31-day month then needs (3 + 31 + 6) / 7 = 5 rows.
        int cell = first + c.get(Calendar.DAY_OF_MONTH) - 1, rows = (first + c.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        // The view is laid out 700 px wide, giving seven 100 px columns, so touches can be placed
        // by arithmetic.
        mdv.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mdv.layout(0, 0, 700, mdv.getMeasuredHeight());
        // A single ACTION_UP at the cell's centre, column x 100 + 50 across and half a row down,
        // is taken as the tap.
        mdv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell % 7 * 100 + 50, (cell / 7 + 0.5f) * mdv.getHeight() / rows, 0));
        idle();
        // Month and day are written without leading zeros, matching what the page shows.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static JsonObject lastOrder() {
        // Req.all with null key and value is relied on here to give every stockOrders record; the
        // newest comes last, and an empty list makes get(-1) throw.
        List<JsonObject> all = Req.all("stockOrders", null, null);
        return all.get(all.size() - 1);
    }

    private static String text(View v) {
        // Casts without checking, so a view that is not a TextView throws ClassCastException.
        return ((android.widget.TextView) v).getText().toString();
    }

    /** Lays the recycler view out and gives its row at the adapter position. */
    private static View row(RecyclerView rv, int position) {
        // The exact 1080 x 4000 measure makes the layout manager lay out the rows;
        // findViewByPosition gives null for a position that did not fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** The row (laid out) that shows the text, or null. */
    private static View rowShowing(RecyclerView rv, String text) {
        // Lays the list out again for each position and returns the first row whose visible text
        // contains the string.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            if (v != null && shows(v, text)) {
                return v;
            }
        }
        return null;
    }

    private static void waitForItems(final RecyclerView rv, final int count) {
        // items is the base class's condition on the adapter's item count, here described by the
        // count.
        waitFor(count + " items", items(rv, count));
    }

    private static void waitForRows(Activity a, int id) {
        // The list is looked up once; the condition then polls its adapter until one is set and
        // has a row.
        final AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
        waitFor("rows", new Callable<Boolean>() {
            public Boolean call() {
                return v.getAdapter() != null && v.getAdapter().getCount() > 0;
            }
        });
    }

    /** The storage list of MyOrderActivity (the second fragment's recycler view). */
    private static View storageList(FragmentActivity a) {
        // Copies the fragment list and takes index 1, so MyOrderActivity must hold at least two
        // fragments in this order.
        List<Fragment> fs = new ArrayList<Fragment>(a.getSupportFragmentManager().getFragments());
        return fs.get(1).getView().findViewById(R.id.lrv_act_my_order);
    }

    private static boolean hosts(FragmentActivity a, Class<?> type) {
        // isInstance makes a subclass of the given type count as hosted.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The check is deferred, so each poll searches the whole decor view again.
     */
    private static Callable<Boolean> showing(final Activity a, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return shows(a.getWindow().getDecorView(), text);
            }
        };
    }

    private static boolean shows(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree, so text in a GONE layout never
        // counts.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Matching uses contains on any TextView, so buttons and edit fields count too, and part
        // of a longer text is enough.
        if (v instanceof android.widget.TextView && text(v).contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A check box has no click listener, so performClick answers false. */
    private static void tick(Activity a, int id) {
        // CompoundButton.performClick still toggles the checked state before returning.
        a.findViewById(id).performClick();
        idle();
    }

    private static void pick(Activity caller, Activity picker, int listId, int position) {
        waitForRows(picker, listId);
        AdapterView<?> list = (AdapterView<?>) picker.findViewById(listId);
        // The item is clicked with no view and with its position as the id; the picker is expected
        // to finish with a result.
        list.performItemClick(null, position, position);
        result(caller, picker);
    }

    /** Waits until the screen is finishing, and gives its result to the caller. */
    private static void result(Activity caller, final Activity screen) {
        // Waits until the screen is finishing, so its result code and intent are set before they
        // are read.
        waitFor("result", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // Takes the caller's oldest pending for-result start, so the screens must be finished in
        // the order they were opened.
        Intent req = shadowOf(caller).getNextStartedActivityForResult().intent;
        // receiveResult passes the request, code and data into the caller's onActivityResult, and
        // idle lets any work it posts run.
        shadowOf(caller).receiveResult(req, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }
}
