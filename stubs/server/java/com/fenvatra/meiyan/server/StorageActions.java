// Backend stand-in: the storage actions: stock lists of a company, a shop and a goods, picking goods (a pick order
// that lowers the stock, split into third-party orders per provider for the goods a provider sends itself),
// the daily (VIP) order, the shops' pick persons, the third-party orders, and the users' receiving addresses.
package com.fenvatra.meiyan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.fenvatra.meiyan.server.Req.*;

final class StorageActions {
    private static final String MOBILE = "1[3-9]\\d{9}";
    private static final String FIXED = "(0\\d{2,3}-?)?[1-9]\\d{6,7}";
    /** Freight of a pick order delivered to the shop (payMethod 4); self-pickup (5) is free. */
    private static final double FREIGHT = 20.0;

    private StorageActions() { }

    static void register() {
        Backend.on("stock", "get_stock_list_company", r -> list(r, false));
        Backend.on("stock", "get_stock_list_shop", r -> list(r, true));
        Backend.on("stock", "get_stock_list_goods", r -> goodsShops(r, false));
        Backend.on("stock", "get_stock_list_goods_shop", r -> goodsShops(r, true));
        Backend.on("stock", "get_shop_and_take_info", StorageActions::shopAndTake);
        Backend.on("stock", "stock_order_submit", StorageActions::submit);
        Backend.on("stock", "stock_daily_order_submit", StorageActions::dailySubmit);
        Backend.on("stock", "get_shop_taker_list", StorageActions::takers);
        Backend.on("stock", "add_shop_taker_info", StorageActions::addTaker);
        Backend.on("stock", "update_shop_taker_info", StorageActions::updateTaker);
        Backend.on("stock", "get_third_order_list", StorageActions::thirdList);
        Backend.on("stock", "get_third_order_info", StorageActions::thirdInfo);
        Backend.on("stock", "receive_third_order", r -> thirdStatus(r, true));
        Backend.on("stock", "cancel_third_order", r -> thirdStatus(r, false));
        Backend.on("user", "get_address", StorageActions::addresses);
        Backend.on("user", "add_address", StorageActions::addAddress);
        Backend.on("user", "update_address", StorageActions::updateAddress);
    }

    // ---- stock ----

    /** The shop when it belongs to the user's company, otherwise null. */
    static JsonObject shopOf(JsonObject me, String shopId) {
        JsonObject s = find("shops", "shopId", shopId);
        return s != null && !str(me, "companyId").isEmpty() && str(s, "companyId").equals(str(me, "companyId")) ? s : null;
    }

    /** The user sees and picks the company's stock (VIP, or a company that does not order per shop), not only its shop's. */
    static boolean companyWide(JsonObject me) {
        JsonObject c = find("companies", "id", str(me, "companyId"));
        return "1".equals(str(me, "vipMark")) || !"1".equals(str(c, "orderShopSelf"));
    }

    private static List<JsonObject> companyRows(JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : all("stock", null, null)) {
            if (shopOf(me, str(row, "shopId")) != null) out.add(row);
        }
        return out;
    }

    /** The stock rows that a pick for the shop may take from: its own first, then (company-wide) the others of its storage. */
    private static List<JsonObject> takeRows(JsonObject me, JsonObject shop, String goodsId) {
        List<JsonObject> own = new ArrayList<>(), others = new ArrayList<>();
        for (JsonObject row : companyRows(me)) {
            if (!str(row, "goodsId").equals(goodsId)) continue;
            if (str(row, "shopId").equals(str(shop, "shopId"))) own.add(row);
            else if (companyWide(me) && !str(shop, "storageId").isEmpty() && str(row, "storageId").equals(str(shop, "storageId"))) others.add(row);
        }
        own.addAll(others);
        return own;
    }

    private static int sum(List<JsonObject> rows, String key) {
        int n = 0;
        for (JsonObject row : rows) n += toInt(str(row, key), 0);
        return n;
    }

    /** The rows grouped by goods as Storage.GoodsListEntity; maxTake and shopMaxTake are what the user's shop can pick. */
    private static JsonArray byGoods(JsonObject me, List<JsonObject> rows, String name) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject row : rows) {
            JsonObject g = find("goods", "goodsId", str(row, "goodsId"));
            if (g == null || !str(g, "name").contains(name.trim())) continue;
            if (!groups.containsKey(str(g, "goodsId"))) groups.put(str(g, "goodsId"), new ArrayList<JsonObject>());
            groups.get(str(g, "goodsId")).add(row);
        }
        JsonObject myShop = find("shops", "shopId", str(me, "shopId"));
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : groups.entrySet()) {
            JsonObject g = find("goods", "goodsId", e.getKey());
            JsonObject o = obj("goodsId", e.getKey(), "goodsName", str(g, "name"), "goodsMainPhotoUrl", str(g, "mainPhotoUrl"),
                    "description", str(g, "description"), "priceSingle", str(g, "priceSingle"), "unit", str(g, "unit"),
                    "goodsInStock", String.valueOf(sum(e.getValue(), "goodsInStock")),
                    "goodsOutStock", String.valueOf(sum(e.getValue(), "goodsOutStock")));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject row : e.getValue()) if (str(row, "shopId").equals(str(me, "shopId"))) mine.add(row);
            o.addProperty("maxTake", String.valueOf(myShop == null ? 0 : sum(takeRows(me, myShop, e.getKey()), "goodsInStock")));
            o.addProperty("shopMaxTake", String.valueOf(sum(mine, "goodsInStock")));
            o.addProperty("sendSelf", toInt(str(g, "sendSelf"), 0));
            out.add(o);
        }
        return out;
    }

    /** get_stock_list_company (the company's stock) and get_stock_list_shop (one shop's); goodsName filters. */
    private static JsonObject list(Req r, boolean shopOnly) {
        JsonObject me = r.user();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : companyRows(me)) {
            if (!shopOnly || str(row, "shopId").equals(r.p("shopId", str(me, "shopId")))) rows.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("goodsList", byGoods(me, rows, r.p("goodsName")));
        return ok(o);
    }

    /** One goods' stock at each shop (get_stock_list_goods: the company's; _shop: the user's scope), also as a goods list for the search. */
    private static JsonObject goodsShops(Req r, boolean scoped) {
        JsonObject me = r.user();
        List<JsonObject> rows = new ArrayList<>();
        JsonArray shops = new JsonArray();
        for (JsonObject row : companyRows(me)) {
            if (!r.p("goodsId").isEmpty() && !str(row, "goodsId").equals(r.p("goodsId"))) continue;
            if (scoped && !companyWide(me) && !str(row, "shopId").equals(r.p("shopId", str(me, "shopId")))) continue;
            JsonObject g = find("goods", "goodsId", str(row, "goodsId"));
            if (g == null || !str(g, "name").contains(r.p("goodsName").trim())) continue;
            rows.add(row);
            JsonObject o = pick(row, "goodsId", "shopId", "goodsInStock", "goodsOutStock");
            o.addProperty("goodsName", str(g, "name"));
            o.addProperty("goodsMainPhotoUrl", str(g, "mainPhotoUrl"));
            o.addProperty("unit", str(g, "unit"));
            o.addProperty("shopName", str(find("shops", "shopId", str(row, "shopId")), "shopName"));
            shops.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("goodsShopList", shops);
        o.add("goodsList", byGoods(me, rows, ""));
        return ok(o);
    }

    // ---- pick orders ----

    static String money(double d) { return String.format(Locale.US, "%.2f", d); }

    private static double price(JsonObject g) {
        try {
            return Double.parseDouble(str(g, "priceSingle"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "goodsId~num~..." lines as [goods, num]; null when a goods is unknown or a count is not positive. */
    private static List<Object[]> lines(String content) {
        List<Object[]> out = new ArrayList<>();
        for (String line : content.split(",")) {
            if (line.trim().isEmpty()) continue;
            String[] f = line.split("~");
            JsonObject g = find("goods", "goodsId", f[0].trim());
            int num = f.length > 1 ? toInt(f[1], 0) : 0;
            if (g == null || num <= 0) return null;
            out.add(new Object[]{g, num});
        }
        return out.isEmpty() ? null : out;
    }

    private static JsonObject storageInfo(JsonObject shop) {
        JsonObject s = str(shop, "storageId").isEmpty() ? null : find("storages", "storageId", str(shop, "storageId"));
        JsonObject o = pick(s, "address", "contacts", "name", "storageId");
        o.addProperty("mobile", str(s, "phone"));
        o.addProperty("shopId", str(shop, "shopId"));
        return o;
    }

    private static JsonObject taker(JsonObject t) {
        return pick(t, "id", "shopId", "contactName", "contactPhone", "contactIdCard", "contactAddress", "isDefault", "remark");
    }

    /** Before the confirm page: the shop, its storage, its default pick person, the goods' value and the freight. */
    private static JsonObject shopAndTake(Req r) {
        JsonObject me = r.user(), shop = shopOf(me, r.p("shopId"));
        if (shop == null) return fail("请选择店铺");
        List<Object[]> lines = lines(r.p("goodsContent"));
        if (lines == null) return fail("请选择提货商品");
        double total = 0;
        for (Object[] l : lines) total += price((JsonObject) l[0]) * (Integer) l[1];
        JsonObject c = find("companies", "id", str(shop, "companyId"));
        JsonObject o = new JsonObject();
        JsonObject si = obj("province", str(shop, "province"), "city", str(shop, "city"), "address", str(shop, "shopAddress"),
                "companyId", str(c, "id"), "companyName", str(c, "name"), "id", str(shop, "shopId"), "phone", str(shop, "shopPhone"),
                "shopName", str(shop, "shopName"));
        o.add("shopInfo", si);
        o.add("storageInfo", storageInfo(shop));
        List<JsonObject> takers = all("pickPersons", "shopId", str(shop, "shopId"));
        JsonObject t = takers.isEmpty() ? null : takers.get(0);
        for (JsonObject p : takers) if ("1".equals(str(p, "isDefault"))) t = p;
        o.add("takeInfo", taker(t));
        o.addProperty("freight", money(FREIGHT));
        o.addProperty("totalMoney", money(total));
        // a big company pays the goods when they leave the storage; the others paid them when buying
        o.addProperty("havePayMoney", "1".equals(str(c, "bigCompanyMark")) ? "0.00" : money(total));
        return ok(o);
    }

    private static String now(String pattern) { return new SimpleDateFormat(pattern, Locale.US).format(new Date()); }

    /** A new stock order in the shape OrderActions keeps (orderType "1"). */
    private static JsonObject newOrder(Req r, JsonObject me, JsonObject shop) {
        String id = newId();
        JsonObject o = obj("orderId", id, "serialNo", "MY" + now("yyyyMMddHHmm") + id, "orderType", "1", "orderStatus", "5",
                "payMethod", r.p("payMethod", "4"), "payType", r.p("payType", "4"), "orderPeriods", "1", "userId", str(me, "id"),
                "companyId", str(me, "companyId"), "shopId", str(shop, "shopId"), "storageId", str(shop, "storageId"),
                "orderTime", now("yyyy-MM-dd HH:mm:ss"), "deliveryDate", r.p("deliveryDate"), "timecycleId", "",
                "copeMoney", "0", "freight", "0", "invoiceId", r.p("invoiceId"), "cashId", r.p("cashId"), "usersecId", "",
                "receiveId", "", "shopTakerId", r.p("shopTakerId"), "somethingElse", r.p("somethingElse"), "srcOrderId", r.p("srcOrderId"),
                "stallsId", r.p("stallsId"));
        o.addProperty("timeEndDate", 0);
        o.add("goods", new JsonArray());
        return o;
    }

    private static JsonObject line(JsonObject g, int num, boolean fromStock) {
        return obj("goodsId", str(g, "goodsId"), "num", String.valueOf(num), "unitPrice", str(g, "priceSingle"),
                "paidMoney", money(price(g) * num), "unit", str(g, "unit"), "receiveNum", "0", "weightNum", "0",
                "fromStock", fromStock ? "1" : "0");
    }

    /** The sub-orders of an order (kept in it as "thirdOrders", as OrderActions reads them). */
    private static List<JsonObject> thirds(JsonObject order) {
        List<JsonObject> out = new ArrayList<>();
        if (order != null) for (JsonElement e : OrderActions.thirdOrders(order)) out.add(e.getAsJsonObject());
        return out;
    }

    /** The pick order that holds the sub-order with this id, or null. */
    private static JsonObject orderOfThird(String id) {
        for (JsonObject o : all("stockOrders", null, null)) for (JsonObject t : thirds(o)) if (str(t, "id").equals(id)) return o;
        return null;
    }

    private static JsonObject third(JsonObject order, String id) {
        for (JsonObject t : thirds(order)) if (str(t, "id").equals(id)) return t;
        return null;
    }

    /** Splits the given lines of the order into one third-party order per provider; answers how many were made. */
    private static int split(JsonObject order, List<JsonObject> goodsLines) {
        Map<String, JsonArray> byProvider = new LinkedHashMap<>();
        for (JsonObject l : goodsLines) {
            String p = str(find("goods", "goodsId", str(l, "goodsId")), "providerId");
            if (!byProvider.containsKey(p)) byProvider.put(p, new JsonArray());
            byProvider.get(p).add(l.deepCopy());
        }
        JsonArray thirds = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byProvider.entrySet()) {
            JsonObject t = obj("id", newId(), "providerId", e.getKey(), "deliveryDate", str(order, "deliveryDate"));
            t.addProperty("orderStatus", 1);
            t.addProperty("orderTime", System.currentTimeMillis());
            t.add("goods", e.getValue());
            thirds.add(t);
        }
        if (thirds.size() > 0) order.add("thirdOrders", thirds);
        return thirds.size();
    }

    private static JsonObject placed(JsonObject order, int third) {
        JsonObject o = obj("res_msg", "下单成功", "orderId", str(order, "orderId"), "orderNo", str(order, "serialNo"),
                "orderTime", str(order, "orderTime"));
        o.addProperty("thirdOrder", third);
        return ok(o);
    }

    /** Puts a line taken from the stock back into the shop rows it was taken from (takenFrom; the order's shop when it names none). */
    static void giveBack(JsonObject order, JsonObject l) {
        if (!"1".equals(str(l, "fromStock"))) return;
        if (!l.has("takenFrom")) {
            OrderActions.intoStock(order, str(order, "shopId"), str(l, "goodsId"), toInt(str(l, "num"), 0));
            return;
        }
        for (JsonElement e : l.getAsJsonArray("takenFrom")) {
            JsonObject from = e.getAsJsonObject();
            OrderActions.intoStock(order, str(from, "shopId"), str(l, "goodsId"), toInt(str(from, "num"), 0));
        }
    }

    /** An order being edited (srcOrderId) is replaced: cancelled, its picked goods back in the stock. */
    private static String replace(JsonObject me, String srcOrderId) {
        if (srcOrderId.isEmpty()) return null;
        JsonObject old = find("stockOrders", "orderId", srcOrderId);
        if (old == null || !str(old, "companyId").equals(str(me, "companyId"))) return "订单不存在";
        if (!"1".equals(str(old, "orderStatus")) && !"5".equals(str(old, "orderStatus"))) return "该订单不能编辑";
        for (JsonObject t : thirds(old)) if (str(t, "orderStatus").matches("[24]")) return "该订单已发货，不能编辑";
        old.addProperty("orderStatus", "4");
        for (JsonElement l : old.getAsJsonArray("goods")) giveBack(old, l.getAsJsonObject());
        for (JsonObject t : thirds(old)) t.addProperty("orderStatus", 8);
        return null;
    }

    /**
     * A pick order (ConfirmPickOrderActivity): goods that the shop has in the storage are taken from the stock
     * (trolley: bought from the cart, nothing taken); goods that their provider sends itself (sendSelf 1) go
     * into third-party orders, one per provider.
     */
    private static JsonObject submit(Req r) {
        JsonObject me = r.user(), shop = shopOf(me, r.p("shopId"));
        if (shop == null) return fail("请选择店铺");
        JsonObject taker = find("pickPersons", "id", r.p("shopTakerId"));
        if (taker == null || !str(taker, "shopId").equals(str(shop, "shopId"))) return fail("请选择提货人");
        if (!r.p("payMethod", "4").matches("[45]")) return fail("请选择提货方式");
        List<Object[]> lines = lines(r.p("goodsIdsAndCount"));
        if (lines == null) return fail("请选择提货商品");
        boolean cart = !r.p("trolley").isEmpty();
        for (Object[] l : lines) {
            JsonObject g = (JsonObject) l[0];
            if ("5".equals(r.p("payMethod")) && "1".equals(str(g, "sendSelf"))) return fail(str(g, "name") + "不支持仓库自提");
            List<JsonObject> rows = takeRows(me, shop, str(g, "goodsId"));
            if (!cart && !rows.isEmpty() && sum(rows, "goodsInStock") < (Integer) l[1]) return fail(str(g, "name") + "库存不足");
        }
        String refused = replace(me, r.p("srcOrderId"));
        if (refused != null) return fail(refused);
        JsonObject order = newOrder(r, me, shop);
        JsonObject c = find("companies", "id", str(me, "companyId"));
        double total = 0;
        List<JsonObject> third = new ArrayList<>();
        for (Object[] l : lines) {
            JsonObject g = (JsonObject) l[0];
            int left = (Integer) l[1];
            List<JsonObject> rows = cart ? new ArrayList<JsonObject>() : takeRows(me, shop, str(g, "goodsId"));
            JsonArray takenFrom = new JsonArray();
            for (JsonObject row : rows) {
                int take = Math.min(left, toInt(str(row, "goodsInStock"), 0));
                row.addProperty("goodsInStock", String.valueOf(toInt(str(row, "goodsInStock"), 0) - take));
                left -= take;
                if (take > 0) takenFrom.add(obj("shopId", str(row, "shopId"), "num", String.valueOf(take)));
            }
            JsonObject gl = line(g, (Integer) l[1], !rows.isEmpty());
            gl.add("takenFrom", takenFrom);
            order.getAsJsonArray("goods").add(gl);
            if ("1".equals(str(g, "sendSelf"))) third.add(gl);
            total += price(g) * (Integer) l[1];
        }
        double freight = "4".equals(order.get("payMethod").getAsString()) ? FREIGHT : 0;
        order.addProperty("freight", money(freight));
        order.addProperty("copeMoney", "1".equals(str(c, "bigCompanyMark")) ? money(total) : "0");
        double due = freight + ("1".equals(str(c, "bigCompanyMark")) ? total : 0);
        if ("2".equals(str(order, "payType")) && due > 0) order.addProperty("orderStatus", "1");
        if (cart) dropFromCart("trolley", me, lines);
        if (r.has("dailytrolley")) dropFromCart("dailyTrolley", me, lines);
        arr("stockOrders").add(order);
        return placed(order, split(order, third));
    }

    /** Takes the ordered goods out of the user's cart (trolley) or daily cart (dailyTrolley). */
    private static void dropFromCart(String cart, JsonObject me, List<Object[]> lines) {
        for (Iterator<JsonElement> it = arr(cart).iterator(); it.hasNext(); ) {
            JsonObject t = it.next().getAsJsonObject();
            for (Object[] l : lines) {
                if (str(t, "userId").equals(str(me, "id")) && str(t, "goodsId").equals(str((JsonObject) l[0], "goodsId"))) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /** The daily (VIP) order: goods bought from their providers for a stall, one third-party order per provider. */
    private static JsonObject dailySubmit(Req r) {
        JsonObject me = r.user(), shop = shopOf(me, r.p("shopId"));
        if (shop == null) return fail("请选择店铺");
        if (!"1".equals(str(me, "vipMark"))) return fail("您不是会员，不能日常采购");
        JsonObject taker = find("pickPersons", "id", r.p("shopTakerId"));
        if (taker == null || !str(taker, "shopId").equals(str(shop, "shopId"))) return fail("请选择提货人");
        if (find("stalls", "stallsId", r.p("stallsId")) == null) return fail("请选择档口");
        List<Object[]> lines = lines(r.p("goodsIdsAndCount"));
        if (lines == null) return fail("请选择商品");
        String refused = replace(me, r.p("srcOrderId"));
        if (refused != null) return fail(refused);
        JsonObject order = newOrder(r, me, shop);
        double total = 0;
        List<JsonObject> all = new ArrayList<>();
        for (Object[] l : lines) {
            JsonObject gl = line((JsonObject) l[0], (Integer) l[1], false);
            order.getAsJsonArray("goods").add(gl);
            all.add(gl);
            total += price((JsonObject) l[0]) * (Integer) l[1];
        }
        order.addProperty("copeMoney", money(total));
        order.addProperty("daily", "1");
        if (r.has("dailytrolley")) dropFromCart("dailyTrolley", me, lines);
        arr("stockOrders").add(order);
        return placed(order, split(order, all));
    }

    // ---- pick persons ----

    private static JsonObject takers(Req r) {
        JsonObject me = r.user(), shop = shopOf(me, r.p("shopId"));
        if (shop == null) return fail("请选择店铺");
        JsonArray list = new JsonArray();
        for (JsonObject t : all("pickPersons", "shopId", str(shop, "shopId"))) list.add(taker(t));
        JsonObject o = new JsonObject();
        o.add("takeGoodsInfo", list);
        return ok(o);
    }

    private static String checkContact(String name, String phone) {
        if (name.trim().isEmpty() || phone.trim().isEmpty()) return "请补全信息";
        if (!phone.matches(MOBILE) && !phone.matches(FIXED)) return "请填写正确的联系方式";
        return null;
    }

    /** Makes t the only default of its group (the records whose key equals t's). */
    private static void makeDefault(String array, String key, JsonObject t, String notDefault) {
        for (JsonObject o : all(array, key, str(t, key))) o.addProperty("isDefault", o == t ? "1" : notDefault);
    }

    /** When a group has records but no default, its first one becomes the default. */
    private static void keepDefault(String array, String key, String value) {
        List<JsonObject> group = all(array, key, value);
        for (JsonObject o : group) if ("1".equals(str(o, "isDefault"))) return;
        if (!group.isEmpty()) group.get(0).addProperty("isDefault", "1");
    }

    private static JsonObject addTaker(Req r) {
        JsonObject me = r.user(), shop = shopOf(me, r.p("shopId"));
        if (shop == null) return fail("请选择店铺");
        String bad = checkContact(r.p("contactName"), r.p("contactPhone"));
        if (bad != null) return fail(bad);
        JsonObject t = obj("id", newId(), "shopId", str(shop, "shopId"), "contactName", r.p("contactName").trim(),
                "contactPhone", r.p("contactPhone").trim(), "contactIdCard", r.p("contactIdCard"), "contactAddress", "",
                "isDefault", "0", "remark", "");
        arr("pickPersons").add(t);
        if ("1".equals(r.p("isDefault"))) makeDefault("pickPersons", "shopId", t, "0");
        keepDefault("pickPersons", "shopId", str(shop, "shopId"));
        return ok(obj("res_msg", "添加成功"));
    }

    /** Edit (contactName...), set default (isDefault alone) or delete (cancelMark 1) one pick person of the user's company. */
    private static JsonObject updateTaker(Req r) {
        JsonObject me = r.user(), t = find("pickPersons", "id", r.p("id"));
        if (t == null || shopOf(me, str(t, "shopId")) == null) return fail("收提货人不存在");
        String shopId = str(t, "shopId");
        if ("1".equals(r.p("cancelMark"))) {
            arr("pickPersons").remove(t);
            keepDefault("pickPersons", "shopId", shopId);
            return ok(obj("res_msg", "删除成功"));
        }
        if (r.has("contactName") || r.has("contactPhone")) {
            String bad = checkContact(r.p("contactName"), r.p("contactPhone"));
            if (bad != null) return fail(bad);
            t.addProperty("contactName", r.p("contactName").trim());
            t.addProperty("contactPhone", r.p("contactPhone").trim());
            t.addProperty("contactIdCard", r.p("contactIdCard"));
        }
        if ("1".equals(r.p("isDefault"))) makeDefault("pickPersons", "shopId", t, "0");
        else if ("0".equals(r.p("isDefault"))) t.addProperty("isDefault", "0");
        keepDefault("pickPersons", "shopId", shopId);
        return ok(obj("res_msg", r.has("contactName") ? "修改成功" : "设置成功"));
    }

    // ---- third-party orders ----

    private static JsonObject goodsOf(JsonObject l) { return find("goods", "goodsId", str(l, "goodsId")); }

    private static double total(JsonObject t) {
        double d = 0;
        for (JsonElement e : t.getAsJsonArray("goods")) d += price(goodsOf(e.getAsJsonObject())) * toInt(str(e.getAsJsonObject(), "num"), 0);
        return d;
    }

    /** The sub-orders of a pick order as StorageChildOrder reads them (the caller sends only the order's id). */
    private static JsonObject thirdList(Req r) {
        JsonObject order = find("stockOrders", "orderId", r.p("id"));
        if (order == null) return fail("订单不存在");
        JsonArray list = new JsonArray();
        for (JsonObject t : thirds(order)) {
            JsonObject o = pick(t, "id", "providerId", "deliveryDate", "orderStatus", "orderTime");
            o.addProperty("srcOrderId", str(order, "orderId"));
            o.addProperty("srcOrderNo", str(order, "serialNo"));
            o.addProperty("thirdOrderId", str(t, "id"));
            o.addProperty("serialNo", toInt(str(t, "id"), 0));
            o.addProperty("providerName", str(find("providers", "providerId", str(t, "providerId")), "providerName"));
            o.addProperty("totalPrice", money(total(t)));
            o.addProperty("goodsPrice", total(t));
            JsonArray goods = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("goods")) {
                JsonObject l = e.getAsJsonObject(), g = goodsOf(l);
                JsonObject x = obj("goodsId", str(g, "goodsId"), "goodsName", str(g, "name"), "mainPhotoUrl", str(g, "mainPhotoUrl"),
                        "goodsUnit", str(g, "unit"), "des", str(g, "description"), "guige", str(g, "guige"), "providerId", str(g, "providerId"),
                        "secUnit", "");
                x.addProperty("goodsPrice", price(g));
                x.addProperty("goodsNum", toInt(str(l, "num"), 0));
                x.addProperty("totalPrice", price(g) * toInt(str(l, "num"), 0));
                x.addProperty("sendSelf", toInt(str(g, "sendSelf"), 0));
                x.addProperty("maxNum", toInt(str(l, "num"), 0));
                x.addProperty("weightNum", 0);
                goods.add(x);
            }
            o.add("goodsList", goods);
            if (goods.size() > 0) o.addProperty("mainPhotoUrl", goods.get(0).getAsJsonObject().get("mainPhotoUrl").getAsString());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return ok(o);
    }

    /** One sub-order as StoOrderDetail reads it (from the child list: id and providerId, no token). */
    private static JsonObject thirdInfo(Req r) {
        JsonObject order = orderOfThird(r.p("id")), t = third(order, r.p("id"));
        if (t == null || !str(t, "providerId").equals(r.p("providerId", str(t, "providerId")))) return fail("订单不存在");
        JsonObject shop = find("shops", "shopId", str(order, "shopId")), taker = find("pickPersons", "id", str(order, "shopTakerId"));
        JsonObject storage = find("storages", "storageId", str(order, "storageId"));
        JsonObject d = obj("id", str(t, "id"), "orderStatus", str(t, "orderStatus"), "orderType", "1", "orderPeriods", "1",
                "serialNo", str(order, "serialNo") + "-" + str(t, "id"), "payMethod", str(order, "payMethod"), "payType", str(order, "payType"),
                "copeMoney", money(total(t)), "freight", "0", "deliveryDate", str(t, "deliveryDate"),
                "shopId", str(shop, "shopId"), "shopName", str(shop, "shopName"), "shopPhone", str(shop, "shopPhone"),
                "shopAddress", str(shop, "province") + str(shop, "city") + str(shop, "shopAddress"),
                "storageName", str(storage, "name"), "storageContacts", str(storage, "contacts"), "storageMobile", str(storage, "phone"),
                "storageAddress", str(storage, "address"), "contactName", str(taker, "contactName"), "contactPhone", str(taker, "contactPhone"),
                "contactIdCard", str(taker, "contactIdCard"), "invoiceName", "", "guanlianName", "", "somethingElse", str(order, "somethingElse"));
        d.addProperty("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t.get("orderTime").getAsLong())));
        d.addProperty("timeEndDate", 0);
        d.addProperty("orderOverTime", 0);
        JsonArray goods = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("goods")) {
            JsonObject l = e.getAsJsonObject(), g = goodsOf(l);
            JsonObject x = obj("id", str(g, "goodsId"), "goodsName", str(g, "name"), "goodsNameDesc", str(g, "description"),
                    "description", str(g, "description"), "goodsUrl", str(g, "mainPhotoUrl"), "goodsUnit", str(g, "unit"),
                    "money", str(g, "priceSingle"), "num", str(l, "num"), "sellMin", str(g, "sellMin"), "guige", str(g, "guige"),
                    "providerId", str(g, "providerId"), "orderStatus", str(t, "orderStatus"), "secUnit", "");
            x.addProperty("sendSelf", toInt(str(g, "sendSelf"), 0));
            x.addProperty("secNum", 0);
            x.addProperty("receiveNum", "4".equals(str(t, "orderStatus")) ? toInt(str(l, "num"), 0) : 0);
            goods.add(x);
        }
        d.add("goodsList", goods);
        JsonObject o = new JsonObject();
        o.add("orderDetail", d);
        return ok(o);
    }

    /**
     * Receives (from 待发货 1 or 已发货 2 to 已收货 4) or cancels (only 待发货 1, to 已取消 8; the picked goods go back to
     * the stock) one sub-order; when none is left open, the pick order is received (6) or, all cancelled, cancelled (4).
     */
    private static JsonObject thirdStatus(Req r, boolean receive) {
        JsonObject order = orderOfThird(r.p("id")), t = third(order, r.p("id"));
        if (t == null) return fail("订单不存在");
        String refused = moveThird(order, t, receive);
        return refused != null ? fail(refused) : ok(obj("res_msg", receive ? "确认收货成功" : "订单取消成功"));
    }

    /** The sub-order t of the order received or cancelled, as thirdStatus does it; answers the refusal, or null. */
    static String moveThird(JsonObject order, JsonObject t, boolean receive) {
        String status = str(t, "orderStatus");
        if (receive) {
            if (!status.matches("[12]")) return "该订单当前不能确认收货";
            t.addProperty("orderStatus", 4);
        } else {
            if (!"1".equals(status)) return "该订单已发货，不能取消";
            t.addProperty("orderStatus", 8);
            for (JsonElement e : t.getAsJsonArray("goods")) giveBack(order, e.getAsJsonObject());
        }
        boolean open = false, received = false;
        int inThird = 0;
        for (JsonObject o : thirds(order)) {
            open |= str(o, "orderStatus").matches("[12]");
            received |= "4".equals(str(o, "orderStatus"));
            inThird += o.getAsJsonArray("goods").size();
        }
        if (!open && inThird == order.getAsJsonArray("goods").size()) {
            order.addProperty("orderStatus", received ? "6" : "4");
        }
        return null;
    }

    // ---- receiving addresses ----

    /** The user's addresses, the default one first: the order page takes the first row as its receiver. */
    private static JsonObject addresses(Req r) {
        JsonObject me = r.user();
        JsonArray list = new JsonArray();
        List<JsonObject> mine = all("addresses", "userId", str(me, "id"));
        mine.sort(Comparator.comparing((JsonObject a) -> !"1".equals(str(a, "isDefault"))));  // false (the default) sorts first
        for (JsonObject a : mine) {
            list.add(pick(a, "id", "isDefault", "receiverName", "receiverPhone", "receiverProvince", "receiverCity", "receiverCounty", "receiverAddress"));
        }
        JsonObject o = new JsonObject();
        o.add("addressList", list);
        return ok(o);
    }

    private static String fill(Req r, JsonObject a) {
        String bad = checkContact(r.p("receiverName"), r.p("receiverPhone"));
        if (bad != null) return bad;
        if (r.p("receiverProvince").trim().isEmpty() || r.p("receiverCity").trim().isEmpty() || r.p("receiverAddress").trim().isEmpty()) {
            return "请补全信息";
        }
        for (String k : new String[]{"receiverName", "receiverPhone", "receiverProvince", "receiverCity", "receiverCounty", "receiverAddress"}) {
            a.addProperty(k, r.p(k).trim());
        }
        return null;
    }

    private static JsonObject addAddress(Req r) {
        JsonObject me = r.user();
        JsonObject a = obj("id", newId(), "userId", str(me, "id"), "isDefault", "2");
        String bad = fill(r, a);
        if (bad != null) return fail(bad);
        arr("addresses").add(a);
        if ("1".equals(r.p("isDefault"))) makeDefault("addresses", "userId", a, "2");
        keepDefault("addresses", "userId", str(me, "id"));
        return ok(obj("res_msg", "添加成功"));
    }

    /** Edit (receiverName...), set default (isDefault alone) or delete (status 2) one of the user's addresses. */
    private static JsonObject updateAddress(Req r) {
        JsonObject me = r.user(), a = find("addresses", "id", r.p("addrId"));
        if (a == null || !str(a, "userId").equals(str(me, "id"))) return fail("收货地址不存在");
        if ("2".equals(r.p("status"))) {
            arr("addresses").remove(a);
            keepDefault("addresses", "userId", str(me, "id"));
            return ok(obj("res_msg", "删除成功"));
        }
        if (r.has("receiverName")) {
            String bad = fill(r, a);
            if (bad != null) return fail(bad);
        }
        if ("1".equals(r.p("isDefault"))) makeDefault("addresses", "userId", a, "2");
        else if (r.has("isDefault")) a.addProperty("isDefault", "2");
        keepDefault("addresses", "userId", str(me, "id"));
        return ok(obj("res_msg", r.has("receiverName") ? "修改成功" : "设置成功"));
    }
}
