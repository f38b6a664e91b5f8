// Backend stand-in: the cart, order and payment actions: cart lines, purchase orders made from the chosen goods,
// the order lists and details, cancel (a pick order's goods back to the stock), receive (with counts), cash collection
// (a paid purchase order's goods into the stock), the online payment check, the cash
// collector of a shop, and the reviews of an order's goods.
package com.fenvatra.meiyan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.fenvatra.meiyan.server.Req.*;

final class OrderActions {
    private OrderActions() { }

    static void register() {
        Backend.on("user", "add_shopping_trolley", OrderActions::addToCart);
        Backend.on("user", "trolleyList", OrderActions::cart);
        Backend.on("user", "modify_trolley_count", OrderActions::cartCounts);
        Backend.on("user", "del_from_trolley", OrderActions::cartDelete);
        Backend.on("order", "insert_order", OrderActions::insertOrder);
        Backend.on("order", "check_order", OrderActions::checkOrder);
        Backend.on("operater", "get_operater", OrderActions::operator);
        Backend.on("stock", "get_stock_order_list", OrderActions::orderList);
        Backend.on("stock", "get_stock_order_info", OrderActions::orderInfo);
        Backend.on("stock", "stock_order_cancel", OrderActions::cancel);
        Backend.on("stock", "receive_confirm", OrderActions::receive);
        Backend.on("stock", "receive_confirm_have_detail", OrderActions::receiveDetail);
        Backend.on("user", "collect_money_confirm", OrderActions::collect);
        Backend.on("comment", "get_comment_orderId", OrderActions::orderComments);
        Backend.on("comment", "add_comment", OrderActions::addComment);
    }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    static double toDouble(String s, double dflt) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static String now(String pattern, long ms) { return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(ms)); }

    private static boolean onSale(JsonObject g) { return g != null && "1".equals(str(g, "status")); }

    // ---- cart ----

    private static JsonObject line(JsonObject me, String goodsId) {
        for (JsonObject l : all("trolley", "userId", str(me, "id"))) if (str(l, "goodsId").equals(goodsId)) return l;
        return null;
    }

    /** The goods detail's add-to-cart (userId and token): the count adds to a line of the same goods. */
    private static JsonObject addToCart(Req r) {
        JsonObject me = r.user(), g = find("goods", "goodsId", r.p("goodId"));
        if (!onSale(g)) return fail("该商品已下架");
        int num = toInt(r.p("num"), 0);
        if (num < 1) return fail("请选择购买数量");
        JsonObject l = line(me, str(g, "goodsId"));
        if (l == null) {
            l = obj("id", newId(), "userId", str(me, "id"), "goodsId", str(g, "goodsId"), "num", "0");
            arr("trolley").add(l);
        }
        l.addProperty("num", String.valueOf(toInt(str(l, "num"), 0) + num));
        return ok(obj("res_msg", "新增成功"));
    }

    /** The cart as ShopFragment reads it: each line with the goods' current price, name and photo. */
    private static JsonObject cart(Req r) {
        return cartList(r, "trolley", 100);
    }

    /** The lines of a cart array (the cart, or the daily cart) of the requester, with their goods. */
    static JsonObject cartList(Req r, String array, int pageSize) {
        JsonObject me = r.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : all(array, "userId", str(me, "id"))) {
            JsonObject g = find("goods", "goodsId", str(l, "goodsId"));
            if (g == null) continue;
            JsonObject e = obj("id", str(l, "id"), "userId", str(me, "id"), "shopId", str(me, "shopId"), "goodId", str(g, "goodsId"),
                    "goodName", str(g, "name"), "description", str(g, "description"), "goodMoney", str(g, "priceSingle"),
                    "goodNum", str(l, "num"), "goodPhoto", str(g, "mainPhotoUrl"), "rebackRate", str(g, "rebackRate"),
                    "sellMin", str(g, "sellMin"), "unit", str(g, "unit"), "providerId", str(g, "providerId"), "guige", str(g, "guige"));
            e.addProperty("sendSelf", toInt(str(g, "sendSelf"), 0));
            list.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("trolley_list", r.page(list, pageSize));
        return ok(o);
    }

    /** goodsIdMount "goodsId~num~price," for every line; each count a whole number of at least 1. */
    private static JsonObject cartCounts(Req r) {
        JsonObject me = r.user();
        Map<JsonObject, Integer> counts = new HashMap<>();
        for (String item : r.p("goodsIdMount").split(",")) {
            if (item.trim().isEmpty()) continue;
            String[] f = item.split("~");
            JsonObject l = line(me, f[0]);
            if (l == null) return fail("购物车中没有该商品");
            int num = f.length > 1 ? toInt(f[1], 0) : 0;
            if (num < 1) return fail("商品数量不正确");
            counts.put(l, num);
        }
        if (counts.isEmpty()) return fail("购物车为空");
        for (Map.Entry<JsonObject, Integer> e : counts.entrySet()) e.getKey().addProperty("num", String.valueOf(e.getValue()));
        return ok(obj("res_msg", "修改成功"));
    }

    /** goodsIds "a,b," of the requester's lines. */
    private static JsonObject cartDelete(Req r) {
        JsonObject me = r.user();
        List<String> ids = new ArrayList<>();
        for (String id : r.p("goodsIds").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        if (ids.isEmpty()) return fail("请选择需要删除的商品");
        int removed = 0;
        for (String id : ids) {
            JsonObject l = line(me, id);
            if (l != null && arr("trolley").remove(l)) removed++;
        }
        if (removed == 0) return fail("购物车中没有该商品");
        return ok(obj("res_msg", "删除成功"));
    }

    // ---- orders ----

    /** Company users see their company's orders (buyers 3 and cooks 4 only their shop's); personal users (10) their own. */
    static boolean canSee(JsonObject me, JsonObject o) {
        String role = str(me, "roleCode");
        if ("10".equals(role) || str(me, "companyId").isEmpty()) return str(o, "userId").equals(str(me, "id"));
        if (!str(o, "companyId").equals(str(me, "companyId"))) return false;
        return !("3".equals(role) || "4".equals(role)) || str(o, "shopId").equals(str(me, "shopId"));
    }

    static JsonObject visibleOrder(JsonObject me, String orderId) {
        JsonObject o = find("stockOrders", "orderId", orderId);
        return o != null && canSee(me, o) ? o : null;
    }

    static double total(JsonObject o) {
        double t = 0;
        for (JsonElement e : o.getAsJsonArray("goods")) t += toDouble(str(e.getAsJsonObject(), "paidMoney"), 0);
        return t;
    }

    /** The child (third) orders of a split pick order, kept in the order as "thirdOrders" when there are any. */
    static JsonArray thirdOrders(JsonObject o) {
        return o.has("thirdOrders") && o.get("thirdOrders").isJsonArray() ? o.getAsJsonArray("thirdOrders") : new JsonArray();
    }

    /**
     * A purchase order from the chosen goods ("goodsId=..,num=..,paidMoney=..,unitPrice=..,unit=..,rebackRate=..;...");
     * prices come from the goods, and copeMoney must match them. trolley "1" takes the goods out of the cart;
     * srcOrderId (an edited order) cancels the order it replaces.
     */
    private static JsonObject insertOrder(Req r) {
        JsonObject me = r.user();
        boolean personal = "10".equals(str(me, "roleCode"));
        if ("5".equals(str(me, "roleCode"))) return fail("您没有此操作的权限");
        JsonObject shop = personal ? null : find("shops", "shopId", r.p("shopId"));
        if (!personal && (shop == null || !str(shop, "companyId").equals(str(me, "companyId")))) return fail("请选择门店");
        JsonObject address = null;
        if (personal) {
            address = find("addresses", "id", r.p("receiveId"));
            if (address == null || !str(address, "userId").equals(str(me, "id"))) return fail("请输入收货人信息");
        }
        String payMethod = r.p("payMethod", "4");
        if (!payMethod.matches("[1-4]")) return fail("请选择支付方式");
        if (personal && !payMethod.matches("[12]")) return fail("您当前账户暂只支持在线支付");
        String invoiceId = r.p("invoiceId");
        if (!invoiceId.isEmpty() && !"null".equals(invoiceId)) {
            JsonObject inv = find("invoices", "invoiceId", invoiceId);
            String owner = personal ? str(me, "id") : str(me, "companyId");
            if (inv == null || !str(inv, "companyId").equals(owner)) return fail("发票信息不存在");
        } else {
            invoiceId = "";
        }
        JsonArray goods = new JsonArray();
        double sum = 0;
        for (String item : r.p("goods").split(";")) {
            Map<String, String> f = new HashMap<>();
            for (String kv : item.split(",")) {
                int i = kv.indexOf('=');
                if (i > 0) f.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
            }
            if (f.isEmpty()) continue;
            JsonObject g = find("goods", "goodsId", String.valueOf(f.get("goodsId")));
            if (!onSale(g)) return fail("商品已下架，请重新下单");
            int num = toInt(String.valueOf(f.get("num")), 0);
            if (num < 1) return fail("商品数量不正确");
            double price = toDouble(str(g, "priceSingle"), 0);
            sum += price * num;
            goods.add(obj("goodsId", str(g, "goodsId"), "num", String.valueOf(num), "unitPrice", money(price),
                    "paidMoney", money(price * num), "unit", str(g, "unit"), "receiveNum", "0", "weightNum", "0"));
        }
        if (goods.size() == 0) return fail("请选择商品");
        if (r.has("copeMoney") && Math.abs(toDouble(r.p("copeMoney"), -1) - sum) > 0.005) return fail("商品价格已变动，请重新下单");
        JsonObject src = null;
        if (!r.p("srcOrderId").isEmpty()) {
            src = visibleOrder(me, r.p("srcOrderId"));
            if (src == null || !"1".equals(str(src, "orderStatus"))) return fail("原订单已不能修改");
        }
        String relation = r.p("relation", "1");
        if (!relation.matches("[123]")) relation = "1";
        long t = System.currentTimeMillis();
        String id = newId();
        JsonObject o = obj("orderId", id, "serialNo", "MY" + now("yyyyMMddHHmm", t) + id, "orderType", personal ? "10" : "0",
                "orderStatus", "1", "payMethod", payMethod, "payType", "", "orderPeriods", relation, "paidPeriod", "0",
                "userId", str(me, "id"), "companyId", str(me, "companyId"), "shopId", personal ? "" : str(shop, "shopId"),
                "storageId", r.p("storageId"), "orderTime", now("yyyy-MM-dd HH:mm:ss", t), "deliveryDate", "",
                "timecycleId", r.p("timecycleId"), "copeMoney", money(sum), "freight", "0", "invoiceId", invoiceId,
                "cashId", "4".equals(payMethod) ? r.p("cashId") : "", "usersecId", r.p("usersecId"),
                "receiveId", address == null ? "" : str(address, "id"), "shopTakerId", "",
                "somethingElse", r.p("somethingElse"), "srcOrderId", r.p("srcOrderId"));
        o.addProperty("timeEndDate", t + 24L * 3600 * 1000);
        o.add("goods", goods);
        arr("stockOrders").add(o);
        if (src != null) src.addProperty("orderStatus", "4");
        if ("1".equals(r.p("trolley"))) {
            for (JsonElement e : goods) {
                JsonObject l = line(me, str(e.getAsJsonObject(), "goodsId"));
                if (l != null) arr("trolley").remove(l);
            }
        }
        return ok(obj("res_msg", "下单成功", "id", id, "serialNo", str(o, "serialNo")));
    }

    /** What is still to pay: the open instalment, a pick order's freight (its deposit for a big company), or the total. */
    static double due(JsonObject o) {
        if ("1".equals(str(o, "orderType"))) {
            JsonObject c = find("companies", "id", str(o, "companyId"));
            return toDouble("1".equals(str(c, "bigCompanyMark")) ? str(o, "copeMoney") : str(o, "freight"), 0);
        }
        return periodMoney(o);
    }

    /** The open instalment of a purchase order: halves of two, or 30 %, 50 % and the rest of three (as StageMethodActivity splits). */
    static double periodMoney(JsonObject o) {
        int periods = Math.max(1, toInt(str(o, "orderPeriods"), 1)), paid = toInt(str(o, "paidPeriod"), 0);
        double total = toDouble(str(o, "copeMoney"), 0);
        if (periods != 3) return total / periods;
        return paid == 0 ? total * 0.3 : paid == 1 ? total * 0.5 : total - total * 0.8;
    }

    /** Before an online payment: the order must be the requester's and unpaid; answers what the payment SDK is given. */
    private static JsonObject checkOrder(Req r) {
        JsonObject me = r.user(), o = visibleOrder(me, r.p("orderId"));
        if (o == null) return fail("订单不存在");
        if (!Arrays.asList("1", "7", "9", "10").contains(str(o, "orderStatus"))) return fail("该订单无需支付");
        String fee = money(due(o)), no = str(o, "serialNo");
        if ("alipay".equals(r.p("payType"))) {
            o.addProperty("payChannel", "alipay");
            return ok(obj("payInfo", "partner=\"meiyan\"&out_trade_no=\"" + no + "\"&subject=\"美宴订单" + no
                    + "\"&total_fee=\"" + fee + "\"&notify_url=\"http://api.example:80/app/alipay_notify.do\""));
        }
        if ("weixin".equals(r.p("payType"))) {
            o.addProperty("payChannel", "weixin");
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            return ok(obj("appid", "YOUR_WX_APP_ID", "partnerid", "meiyan", "prepayid", "wx" + ts + str(o, "orderId"),
                    "package", "Sign=WXPay", "noncestr", digitsOf(no), "timestamp", ts, "sign", Integer.toHexString((no + fee + ts).hashCode())));
        }
        return fail("请选择支付方式");
    }

    private static String digitsOf(String s) { return Integer.toHexString(s.hashCode()) + Long.toHexString(System.nanoTime()); }

    /** The cash collector ("上门收款") of the shop's company. */
    private static JsonObject operator(Req r) {
        JsonObject s = find("shops", "shopId", r.p("shopId"));
        JsonObject c = s == null ? null : find("companies", "id", str(s, "companyId"));
        JsonObject col = c == null || !c.has("collector") ? null : c.getAsJsonObject("collector");
        JsonArray list = new JsonArray();
        JsonObject o = new JsonObject();
        o.add("operator", list);
        if (col == null) {
            o.addProperty("res_code", 0);
            o.addProperty("res_msg", "暂无收款人员");
            return o;
        }
        list.add(obj("cashId", str(col, "id"), "name", str(col, "userName"), "mobile", str(col, "userPhone"),
                "idCard", str(col, "identityCard"), "describes", "上门收款服务人员"));
        return ok(o);
    }

    /** Orders the requester may see, newest first; orderType "0" (purchase, with personal "10") or "1" (pick); orderStatus. */
    private static JsonObject orderList(Req r) {
        JsonObject me = r.user();
        String type = r.p("orderType"), status = r.p("orderStatus");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all("stockOrders", null, null)) {
            String t = str(o, "orderType");
            if (!canSee(me, o) || !status.isEmpty() && !status.equals(str(o, "orderStatus"))) continue;
            if ("0".equals(type) && !("0".equals(t) || "10".equals(t)) || "1".equals(type) && !"1".equals(t)) continue;
            list.add(listEntry(o));
        }
        list.sort(Comparator.comparing((JsonObject e) -> str(e, "orderTime")).reversed());
        JsonObject o = new JsonObject();
        o.add("orderList", r.page(list, 100));
        return ok(o);
    }

    private static JsonObject listEntry(JsonObject o) {
        JsonArray goods = o.getAsJsonArray("goods");
        JsonObject first = goods.size() == 0 ? null : find("goods", "goodsId", str(goods.get(0).getAsJsonObject(), "goodsId"));
        int periods = Math.max(1, toInt(str(o, "orderPeriods"), 1)), paid = toInt(str(o, "paidPeriod"), 0);
        JsonObject e = pick(o, "orderId", "orderStatus", "orderTime", "orderType", "payMethod", "copeMoney");
        e.addProperty("orderNo", str(o, "serialNo"));
        e.addProperty("countGood", String.valueOf(goods.size()));
        e.addProperty("goodsId", str(first, "goodsId"));
        e.addProperty("orderPhoto", str(first, "mainPhotoUrl"));
        e.addProperty("guige", str(first, "guige"));
        e.addProperty("orderPeriods", String.valueOf(periods));
        e.addProperty("paidPeriod", String.valueOf(paid));
        e.addProperty("noPaidPeriod", String.valueOf(periods - paid));
        e.addProperty("periodMoney", money(periodMoney(o)));
        e.addProperty("periodStatus", paid >= periods ? "1" : "0");
        e.addProperty("nextPaidTime", "");
        e.addProperty("stalls", str(find("stalls", "stallsId", str(find("users", "id", str(o, "userId")), "stallsId")), "name"));
        e.addProperty("thirdOrderCount", thirdOrders(o).size());
        return e;
    }

    /** One order as both order-detail screens read it: goods with their names, the shop, storage, taker, invoice. */
    private static JsonObject orderInfo(Req r) {
        JsonObject me = r.user(), o = visibleOrder(me, r.p("orderId"));
        if (o == null) return fail("订单不存在");
        JsonObject d = pick(o, "orderStatus", "orderTime", "orderType", "orderPeriods", "serialNo", "payMethod", "payType",
                "copeMoney", "freight", "deliveryDate", "timecycleId", "shopId", "somethingElse");
        d.addProperty("id", str(o, "orderId"));
        d.addProperty("paidPeriod", String.valueOf(toInt(str(o, "paidPeriod"), 0)));
        d.addProperty("periodMoney", money(periodMoney(o)));
        JsonObject shop = find("shops", "shopId", str(o, "shopId")), sto = find("storages", "storageId", str(o, "storageId"));
        d.addProperty("shopName", str(shop, "shopName"));
        d.addProperty("shopPhone", str(shop, "shopPhone"));
        d.addProperty("shopAddress", str(shop, "province") + str(shop, "city") + str(shop, "shopAddress"));
        d.addProperty("storageName", str(sto, "name"));
        d.addProperty("storageContacts", str(sto, "name"));
        d.addProperty("storageMobile", str(sto, "phone"));
        d.addProperty("storageAddress", str(sto, "address"));
        JsonObject taker = find("pickPersons", "id", str(o, "shopTakerId"));
        d.addProperty("contactName", str(taker, "contactName"));
        d.addProperty("contactPhone", str(taker, "contactPhone"));
        d.addProperty("contactIdCard", str(taker, "contactIdCard"));
        JsonObject inv = find("invoices", "invoiceId", str(o, "invoiceId"));
        d.addProperty("invoiceName", inv == null ? "不需要发票" : str(inv, "invoiceName"));
        d.addProperty("guanlianName", str(find("users", "id", str(o, "usersecId")), "userName"));
        d.addProperty("timeEndDate", o.has("timeEndDate") ? o.get("timeEndDate").getAsLong() : 0);
        d.addProperty("orderOverTime", o.has("timeEndDate") ? o.get("timeEndDate").getAsLong() : 0);
        JsonArray goods = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("goods")) {
            JsonObject l = e.getAsJsonObject(), g = find("goods", "goodsId", str(l, "goodsId"));
            JsonObject p = find("providers", "providerId", str(g, "providerId"));
            JsonObject x = obj("id", str(l, "goodsId"), "goodsName", str(g, "name"), "goodsNameDesc", str(g, "description"),
                    "description", str(g, "description"), "goodsUrl", str(g, "mainPhotoUrl"), "goodsUnit", str(l, "unit"),
                    "money", str(l, "unitPrice"), "num", str(l, "num"), "sellMin", str(g, "sellMin"), "guige", str(g, "guige"),
                    "providerId", str(g, "providerId"), "providerName", str(p, "providerName"), "orderStatus", str(o, "orderStatus"),
                    "secUnit", str(l, "unit"));
            x.addProperty("sendSelf", toInt(str(g, "sendSelf"), 0));
            x.addProperty("secNum", toDouble(str(l, "weightNum"), 0));
            x.addProperty("receiveNum", toDouble(str(l, "receiveNum"), 0));
            goods.add(x);
        }
        d.add("goodsList", goods);
        JsonObject out = new JsonObject();
        out.add("orderDetail", d);
        JsonObject a = find("addresses", "id", str(o, "receiveId"));
        if (a != null) {
            JsonObject ai = pick(a, "receiverName", "receiverPhone", "receiverProvince", "receiverCity", "receiverCounty", "receiverAddress");
            ai.addProperty("sendStatus", "5".equals(str(o, "orderStatus")) ? "2" : "6".equals(str(o, "orderStatus")) ? "4" : "1");
            ai.addProperty("expressName", "");
            ai.addProperty("expressNum", "");
            out.add("addressInfo", ai);
        }
        return ok(out);
    }

    /** Adds a count of the goods to what the shop can pick (a stock row in the order's storage is made when there is none). */
    static void intoStock(JsonObject o, String shopId, String goodsId, int num) {
        JsonObject row = null;
        for (JsonObject s : all("stock", "shopId", shopId)) if (str(s, "goodsId").equals(goodsId)) row = s;
        if (row == null) {
            row = obj("storageId", str(o, "storageId"), "shopId", shopId, "goodsId", goodsId, "goodsInStock", "0", "goodsOutStock", "0");
            arr("stock").add(row);
        }
        row.addProperty("goodsInStock", String.valueOf(toInt(str(row, "goodsInStock"), 0) + num));
    }

    /**
     * Unpaid (or still being confirmed) orders can be cancelled, before any instalment is paid and before a sub-order is
     * sent; not by a collector. A pick order's goods taken from the stock (fromStock "1") go back to the shop's stock,
     * but for a sub-order already cancelled (its goods went back then); its open sub-orders are cancelled.
     */
    private static JsonObject cancel(Req r) {
        JsonObject me = r.user(), o = visibleOrder(me, r.p("orderId"));
        if (o == null) return fail("订单不存在");
        if ("5".equals(str(me, "roleCode"))) return fail("您没有此操作的权限");
        String s = str(o, "orderStatus");
        boolean open = "1".equals(s) || "8".equals(s) || "7".equals(s) && toInt(str(o, "paidPeriod"), 0) == 0;
        if (!open) return fail("该订单当前不能取消");
        for (JsonElement e : thirdOrders(o)) if (str(e.getAsJsonObject(), "orderStatus").matches("[24]")) return fail("该订单已发货，不能取消");
        o.addProperty("orderStatus", "4");
        List<String> returned = new ArrayList<>();
        for (JsonElement e : thirdOrders(o)) {
            JsonObject t = e.getAsJsonObject();
            if ("8".equals(str(t, "orderStatus"))) for (JsonElement g : t.getAsJsonArray("goods")) returned.add(str(g.getAsJsonObject(), "goodsId"));
            t.addProperty("orderStatus", 8);
        }
        for (JsonElement e : o.getAsJsonArray("goods")) {
            JsonObject l = e.getAsJsonObject();
            if (!returned.contains(str(l, "goodsId"))) StorageActions.giveBack(o, l);
        }
        return ok(obj("res_msg", "订单取消成功"));
    }

    private static JsonObject receiveAll(JsonObject o) {
        if (!"5".equals(str(o, "orderStatus"))) return fail("该订单当前不能确认收货");
        for (JsonElement e : o.getAsJsonArray("goods")) {
            JsonObject l = e.getAsJsonObject();
            if (toDouble(str(l, "receiveNum"), 0) == 0) l.addProperty("receiveNum", str(l, "num"));
        }
        o.addProperty("orderStatus", "6");
        return ok(obj("res_msg", "收货成功"));
    }

    /** A delivered order (待收货 5) becomes received (6); every goods counts as received in full. */
    private static JsonObject receive(Req r) {
        JsonObject me = r.user(), o = visibleOrder(me, r.p("orderId"));
        if (o == null) return fail("订单不存在");
        if ("5".equals(str(me, "roleCode"))) return fail("您没有此操作的权限");
        return receiveAll(o);
    }

    /**
     * Receipt with the counts received (no token is sent): goodsCountDetail "goodsId~price~num[~weight]," each count
     * between 0 and the count ordered. With haveThird "1" the child order thirdId is received, and the order once all are.
     */
    private static JsonObject receiveDetail(Req r) {
        JsonObject o = find("stockOrders", "orderId", r.p("orderId"));
        if (o == null) return fail("订单不存在");
        JsonObject third = null;
        if ("1".equals(r.p("haveThird"))) {
            for (JsonElement e : thirdOrders(o)) if (str(e.getAsJsonObject(), "id").equals(r.p("thirdId"))) third = e.getAsJsonObject();
            if (third == null && thirdOrders(o).size() > 0) return fail("子订单不存在");
        }
        JsonObject target = third != null ? third : o;
        if (third == null && !"5".equals(str(o, "orderStatus")) || third != null && !str(third, "orderStatus").matches("[12]")) {
            return fail("该订单当前不能确认收货");
        }
        Map<JsonObject, String[]> counts = new HashMap<>();
        for (String item : r.p("goodsCountDetail").split(",")) {
            if (item.trim().isEmpty()) continue;
            String[] f = item.split("~");
            JsonObject l = null;
            JsonArray lines = target.has("goods") ? target.getAsJsonArray("goods") : target.getAsJsonArray("goodsList");
            for (JsonElement e : lines) if (str(e.getAsJsonObject(), "goodsId").equals(f[0])) l = e.getAsJsonObject();
            if (l == null) return fail("商品不在该订单中");
            double num = f.length > 2 ? toDouble(f[2], -1) : -1, ordered = toDouble(str(l, l.has("num") ? "num" : "goodsNum"), 0);
            if (num < 0 || num > ordered) return fail("收货数量不能大于订单数量");
            counts.put(l, new String[] {f[2], f.length > 3 ? f[3] : "0"});
        }
        if (counts.isEmpty()) return fail("请填写收货数量");
        for (Map.Entry<JsonObject, String[]> e : counts.entrySet()) {
            e.getKey().addProperty("receiveNum", e.getValue()[0]);
            e.getKey().addProperty("weightNum", e.getValue()[1]);
        }
        if (third != null) {
            StorageActions.moveThird(o, third, true);
        } else {
            o.addProperty("orderStatus", "6");
        }
        return ok(obj("res_msg", "收货成功"));
    }

    /** A collector (role 5) of the company takes the cash for an unpaid "上门收款" order: one instalment at a time. */
    private static JsonObject collect(Req r) {
        JsonObject me = r.user(), o = visibleOrder(me, r.p("orderId"));
        if (o == null) return fail("订单不存在");
        if (!"5".equals(str(me, "roleCode"))) return fail("您没有此操作的权限");
        boolean cash = "4".equals(str(o, "payMethod")) || "4".equals(str(o, "payType"));
        if (!cash || !("1".equals(str(o, "orderStatus")) || "7".equals(str(o, "orderStatus")))) return fail("该订单无需上门收款");
        if ("1".equals(str(o, "orderType"))) {
            o.addProperty("orderStatus", "5");
        } else {
            int periods = Math.max(1, toInt(str(o, "orderPeriods"), 1)), paid = toInt(str(o, "paidPeriod"), 0) + 1;
            o.addProperty("paidPeriod", String.valueOf(paid));
            o.addProperty("orderStatus", paid >= periods ? "2" : "7");
            // paid, a purchase order's goods are in the storage to pick ("请您前往仓储，进行货品调配管理")
            if (paid == 1 && "0".equals(str(o, "orderType"))) {
                for (JsonElement e : o.getAsJsonArray("goods")) {
                    intoStock(o, str(o, "shopId"), str(e.getAsJsonObject(), "goodsId"), toInt(str(e.getAsJsonObject(), "num"), 0));
                }
            }
        }
        o.addProperty("collectorId", str(me, "id"));
        return ok(obj("res_msg", "收款成功"));
    }

    // ---- reviews ----

    private static JsonObject commentOf(String orderId, String goodsId) {
        for (JsonObject c : all("comments", "orderId", orderId)) if (str(c, "goodsId").equals(goodsId)) return c;
        return null;
    }

    /** The order's goods, each with its review when written (grade "" when not). */
    private static JsonObject orderComments(Req r) {
        JsonObject o = find("stockOrders", "orderId", r.p("orderId"));
        if (o == null) return fail("订单不存在");
        JsonArray list = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("goods")) {
            String goodsId = str(e.getAsJsonObject(), "goodsId");
            JsonObject g = find("goods", "goodsId", goodsId), c = commentOf(str(o, "orderId"), goodsId);
            list.add(obj("goodsId", goodsId, "orderId", str(o, "orderId"), "goodsName", str(g, "name"), "mainPhotoUrl", str(g, "mainPhotoUrl"),
                    "grade", str(c, "grade"), "content", str(c, "content"),
                    "commentTime", c == null ? "" : now("yyyy-MM-dd HH:mm", c.get("commentTime").getAsLong())));
        }
        JsonObject out = new JsonObject();
        out.add("commentList", list);
        return ok(out);
    }

    /** A review (cid, no token) of a goods of a paid or received order of the user's company; once per goods. */
    private static JsonObject addComment(Req r) {
        JsonObject me = find("users", "id", r.p("cid"));
        if (me == null) return fail("请先登录");
        JsonObject o = visibleOrder(me, r.p("orderId"));
        if (o == null) return fail("订单不存在");
        if (!"2".equals(str(o, "orderStatus")) && !"6".equals(str(o, "orderStatus"))) return fail("该订单还不能评价");
        boolean bought = false;
        for (JsonElement e : o.getAsJsonArray("goods")) bought |= str(e.getAsJsonObject(), "goodsId").equals(r.p("goodsId"));
        if (!bought) return fail("商品不在该订单中");
        if (commentOf(str(o, "orderId"), r.p("goodsId")) != null) return fail("您已评价过该商品");
        long grade = Math.round(toDouble(r.p("grade"), 0));
        if (grade < 1 || grade > 5) return fail("请为商品评分");
        String content = r.p("content").trim();
        if (content.length() > 100) return fail("评价内容不能超过100字");
        JsonObject c = obj("id", newId(), "orderId", str(o, "orderId"), "goodsId", r.p("goodsId"), "userId", str(me, "id"),
                "companyId", str(me, "companyId"), "grade", String.valueOf(grade), "content", content);
        c.addProperty("commentTime", System.currentTimeMillis());
        arr("comments").add(c);
        return ok(obj("res_msg", "评价成功"));
    }
}
