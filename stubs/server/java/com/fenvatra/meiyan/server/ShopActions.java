// Backend stand-in: the shop, invoice, wallet and daily-buy actions: shop detail, add and delete; invoices;
// wallet records, security code (set, check, reset by SMS) and bank card; the daily list, its filter and the daily cart.
package com.fenvatra.meiyan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.fenvatra.meiyan.server.Req.*;

/**
 * Each action registered with Backend.on under a module name and an action name takes the parsed
 * Req and answers with a Req.ok or Req.fail object. The records it reads or changes in place live
 * in the named arrays of the Backend state, reached through find, all and arr. The shop and wallet
 * actions, and those that change invoices or cart counts, find the requester through the token
 * with r.user(). The daily-list, daily-filter and add-to-daily-cart actions instead look up a user
 * id sent as cid or userId.
 */
final class ShopActions {
    private static final String PHONE = "1[3-9]\\d{9}";

    private ShopActions() { }

    static void register() {
        Backend.on("shop", "get_shopDetails", ShopActions::shopDetails);
        Backend.on("shop", "delete_shop", ShopActions::deleteShop);
        Backend.on("shop", "add_shop", ShopActions::addShop);
        Backend.on("invoice", "get_invoiceList", ShopActions::invoiceList);
        Backend.on("invoice", "insert_invoice", ShopActions::insertInvoice);
        Backend.on("stock", "update_invoice_info", ShopActions::updateInvoice);
        Backend.on("mywallet", "get_return_record_list", ShopActions::records);
        Backend.on("mywallet", "is_has_pwd", ShopActions::hasPwd);
        Backend.on("mywallet", "set_wallet_password", ShopActions::setPwd);
        Backend.on("mywallet", "validate_wallet_password", ShopActions::checkPwd);
        Backend.on("mywallet", "get_wallet_pwd_code", ShopActions::pwdCode);
        Backend.on("mywallet", "validate_wallet_pwd_code", ShopActions::checkPwdCode);
        Backend.on("mywallet", "add_bank_info", ShopActions::addCard);
        Backend.on("mywallet", "del_bank_info", ShopActions::deleteCard);
        Backend.on("user", "add_new_dailyBuy", ShopActions::addDaily);
        Backend.on("user", "cancel_dailbuy", ShopActions::cancelDaily);
        Backend.on("index", "get_rcdd_list", ShopActions::dailyList);
        Backend.on("dailybuy", "screen_privider_category", ShopActions::dailyFilter);
        Backend.on("dailybuy", "get_shop_provider", ShopActions::shopFilter);
        Backend.on("dailybuy", "add_daily_buy_trolley", ShopActions::addDailyCart);
        Backend.on("dailybuy", "dailBuyTrolleyList", ShopActions::dailyCart);
        Backend.on("dailybuy", "modify_dailybuy_trolley_count", ShopActions::dailyCartCount);
        Backend.on("dailybuy", "del_dailybuy_from_trolley", ShopActions::dailyCartDelete);
    }

    // ---- shops ----

    private static boolean isMain(JsonObject u) {
        return "0".equals(str(u, "parentId")) && !str(u, "companyId").isEmpty();
    }

    /** One shop of the requester's company, with the company name. */
    private static JsonObject shopDetails(Req r) {
        JsonObject me = r.user(), s = find("shops", "shopId", r.p("shopId"));
        if (s == null || !str(s, "companyId").equals(str(me, "companyId"))) return fail("店铺不存在");
        JsonObject e = pick(s, "shopId", "shopName", "shopAddress", "shopPhone", "province", "city", "isMain");
        e.addProperty("companyName", str(find("companies", "id", str(s, "companyId")), "name"));
        JsonArray list = new JsonArray();
        list.add(e);
        JsonObject o = new JsonObject();
        o.add("shop", list);
        return ok(o);
    }

    /** A main account deletes a branch of its company that no account belongs to; the head shop stays. */
    private static JsonObject deleteShop(Req r) {
        JsonObject me = r.user(), s = find("shops", "shopId", r.p("shopId"));
        if (s == null || !str(s, "companyId").equals(str(me, "companyId"))) return fail("店铺不存在");
        if (!isMain(me)) return fail("您没有此权限");
        if ("1".equals(str(s, "isMain"))) return fail("总店不能删除");
        if (!all("users", "shopId", str(s, "shopId")).isEmpty()) return fail("该店铺下还有账号，不能删除");
        arr("shops").remove(s);
        for (JsonObject p : all("pickPersons", "shopId", str(s, "shopId"))) arr("pickPersons").remove(p);
        return ok(obj("res_msg", "删除成功"));
    }

    /** A main account adds a branch to its company; it shares the storage of the head shop. */
    private static JsonObject addShop(Req r) {
        JsonObject me = r.user();
        if (!isMain(me) || !str(me, "companyId").equals(r.p("companyId"))) return fail("您没有此权限");
        String name = r.p("shopName").trim(), phone = r.p("shopPhone").trim();
        if (name.isEmpty() || r.p("city").trim().isEmpty() || r.p("shopAddress").trim().isEmpty()) return fail("请补全信息");
        if (!phone.matches(PHONE) && !phone.matches("0\\d{2,3}-?\\d{7,8}")) return fail("请填写正确的联系方式");
        for (JsonObject s : all("shops", "companyId", str(me, "companyId"))) {
            if (name.equals(str(s, "shopName"))) return fail("店铺名称已存在");
        }
        JsonObject c = find("companies", "id", str(me, "companyId")), head = null;
        for (JsonObject s : all("shops", "companyId", str(me, "companyId"))) if ("1".equals(str(s, "isMain"))) head = s;
        arr("shops").add(obj("shopId", newId(), "companyId", str(me, "companyId"), "shopName", name, "isMain", "0",
                "province", str(c, "province"), "city", r.p("city").trim(), "shopAddress", r.p("shopAddress").trim(),
                "shopPhone", phone, "username", str(me, "userName"), "mobile", str(me, "userPhone"), "storageId", str(head, "storageId")));
        return ok(obj("res_msg", "新增成功"));
    }

    // ---- invoices ----

    /** Invoices belong to a company, or to the user itself for a personal buyer (role "10"). */
    private static String owner(JsonObject u) {
        return "10".equals(str(u, "roleCode")) ? str(u, "id") : str(u, "companyId");
    }

    private static JsonObject invoiceList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        if (!r.p("companyId").isEmpty()) {
            for (JsonObject i : all("invoices", "companyId", r.p("companyId"))) {
                list.add(pick(i, "invoiceId", "invoiceType", "invoiceName", "invoicePerson", "invoiceMobile", "invoiceAddress", "isDefault"));
            }
        }
        JsonObject o = new JsonObject();
        o.add("invoiceList", r.page(list, 50));
        return ok(o);
    }

    private static String checkInvoice(Req r) {
        if (!r.p("invoiceType").matches("[01]")) return "请选择发票类型";
        if (r.p("invoiceName").trim().isEmpty()) return "请填写发票抬头";
        if (r.p("invoicePerson").trim().isEmpty()) return "请填写收票人";
        if (!r.p("invoiceMobile").trim().matches(PHONE)) return "请填写正确的联系方式";
        if (r.p("invoiceAddress").trim().isEmpty()) return "请填写收票地址";
        return null;
    }

    private static void fillInvoice(JsonObject i, Req r) {
        for (String k : new String[] {"invoiceType", "invoiceName", "invoicePerson", "invoiceMobile", "invoiceAddress"}) {
            i.addProperty(k, r.p(k).trim());
        }
    }

    /** Makes the invoice the only default one of its owner. */
    private static void makeDefault(JsonObject inv) {
        for (JsonObject i : all("invoices", "companyId", str(inv, "companyId"))) i.addProperty("isDefault", "0");
        inv.addProperty("isDefault", "1");
    }

    private static JsonObject insertInvoice(Req r) {
        JsonObject me = r.user();
        if (!owner(me).equals(r.p("companyId")) || owner(me).isEmpty()) return fail("您没有此权限");
        String bad = checkInvoice(r);
        if (bad != null) return fail(bad);
        JsonObject i = obj("invoiceId", newId(), "companyId", owner(me), "isDefault", "0");
        fillInvoice(i, r);
        arr("invoices").add(i);
        if ("1".equals(r.p("isDefault")) || all("invoices", "companyId", owner(me)).size() == 1) makeDefault(i);
        return ok(obj("res_msg", "新增成功"));
    }

    /** Edit (the fields sent), delete (cancelMark "1") or set as default (isDefault "1" alone) one invoice of the owner. */
    private static JsonObject updateInvoice(Req r) {
        JsonObject me = r.user(), inv = find("invoices", "invoiceId", r.p("id"));
        if (inv == null || !str(inv, "companyId").equals(owner(me))) return fail("发票信息不存在");
        if ("1".equals(r.p("cancelMark"))) {
            arr("invoices").remove(inv);
            List<JsonObject> rest = all("invoices", "companyId", owner(me));
            if ("1".equals(str(inv, "isDefault")) && !rest.isEmpty()) makeDefault(rest.get(0));
            return ok(obj("res_msg", "删除成功"));
        }
        if (r.has("invoiceName")) {
            String bad = checkInvoice(r);
            if (bad != null) return fail(bad);
            fillInvoice(inv, r);
            if (!"1".equals(r.p("isDefault"))) inv.addProperty("isDefault", "0");
        }
        if ("1".equals(r.p("isDefault"))) makeDefault(inv);
        return ok(obj("res_msg", "修改成功"));
    }

    // ---- wallet ----

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cash-back records of the requester and their total. */
    private static JsonObject records(Req r) {
        JsonObject me = r.user();
        List<JsonObject> list = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject w : all("walletRecords", "userId", str(me, "id"))) {
            list.add(pick(w, "operateDate", "orderId", "orderNo", "totalMoney", "userId"));
            total = total.add(new BigDecimal(str(w, "totalMoney")));
        }
        list.sort(Comparator.comparing((JsonObject w) -> str(w, "operateDate")).reversed());
        JsonObject o = new JsonObject();
        o.addProperty("walletTotal", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        JsonArray a = new JsonArray();
        for (JsonObject w : list) a.add(w);
        o.add("recordList", a);
        return ok(o);
    }

    /** Whether a security code is set; pwdLength has the stored code's length (32 for an MD5, 6 for an old plain code). */
    private static JsonObject hasPwd(Req r) {
        String pwd = str(r.user(), "walletPwd");
        JsonObject o = new JsonObject();
        o.addProperty("has", !pwd.isEmpty());
        o.addProperty("pwdLength", pwd.replaceAll(".", "*"));
        return ok(o);
    }

    /** Sets the code (its MD5); replacing a code already set needs the SMS check of validate_wallet_pwd_code first. */
    private static JsonObject setPwd(Req r) {
        JsonObject me = r.user();
        String pwd = r.p("newPwd").toLowerCase();
        if (!pwd.matches("[0-9a-f]{32}")) return fail("安全码格式不正确");
        if (!str(me, "walletPwd").isEmpty() && !"1".equals(str(me, "walletPwdReset"))) return fail("请先验证手机号");
        me.addProperty("walletPwd", pwd);
        me.addProperty("walletPwdReset", "0");
        return ok(obj("res_msg", "设置成功"));
    }

    /** Checks the code sent plain (walletPwd) or as its MD5 (walletPwdMD5) against the stored code (MD5, or plain when old). */
    private static JsonObject checkPwd(Req r) {
        String stored = str(r.user(), "walletPwd");
        if (stored.isEmpty()) return fail("请先设置安全码");
        String sent = r.has("walletPwdMD5") ? r.p("walletPwdMD5").toLowerCase() : r.has("walletPwd") ? md5(r.p("walletPwd")) : "";
        String want = stored.length() == 32 ? stored.toLowerCase() : md5(stored);
        return !sent.isEmpty() && sent.equals(want) ? ok(obj("res_msg", "验证成功")) : fail("安全码错误");
    }

    private static JsonObject pwdCode(Req r) {
        JsonObject me = r.user();
        if (!r.p("mobile").matches(PHONE)) return fail("请输入正确的手机号");
        if (!r.p("mobile").equals(str(me, "userPhone"))) return fail("手机号与当前账号不一致");
        Backend.sendSms(r.p("mobile"));
        return ok(obj("res_msg", "验证码已发送"));
    }

    private static JsonObject checkPwdCode(Req r) {
        JsonObject me = r.user();
        if (!r.p("mobile").equals(str(me, "userPhone"))) return fail("手机号与当前账号不一致");
        String code = Backend.smsCode(r.p("mobile"));
        if (code == null || !code.equals(r.p("verificationCode"))) return fail("验证码错误");
        me.addProperty("walletPwdReset", "1");
        return ok(obj("res_msg", "验证成功"));
    }

    /** Binds (or replaces) the requester's bank card. */
    private static JsonObject addCard(Req r) {
        JsonObject me = r.user();
        if (!r.p("bankAccountCard").trim().matches("\\d{12,19}")) return fail("请输入正确的银行卡号");
        if (r.p("bankName").trim().isEmpty()) return fail("请填写开户银行");
        if (r.p("bankOpenName").trim().isEmpty()) return fail("请填写开户支行");
        if (r.p("bankAccountName").trim().isEmpty()) return fail("请填写持卡人姓名");
        for (String k : new String[] {"bankName", "bankOpenName", "bankAccountCard", "bankAccountName"}) me.addProperty(k, r.p(k).trim());
        return ok(obj("res_msg", "保存成功"));
    }

    private static JsonObject deleteCard(Req r) {
        JsonObject me = r.user();
        if (str(me, "bankAccountCard").isEmpty()) return fail("您还没有绑定银行卡");
        for (String k : new String[] {"bankName", "bankOpenName", "bankAccountCard", "bankAccountName"}) me.addProperty(k, "");
        return ok(obj("res_msg", "删除成功"));
    }

    // ---- the daily list ----

    /** The user by cid (the daily-list calls send no token). */
    private static JsonObject byCid(Req r, String param) { return r.p(param).isEmpty() ? null : find("users", "id", r.p(param)); }

    private static JsonObject goodsOnSale(String id) {
        JsonObject g = find("goods", "goodsId", id);
        return g != null && "1".equals(str(g, "status")) ? g : null;
    }

    private static JsonObject addDaily(Req r) {
        JsonObject me = byCid(r, "cid");
        if (me == null) return fail("请先登录");
        if (goodsOnSale(r.p("goodsId")) == null) return fail("该商品已下架");
        for (JsonObject d : all("dailyBuys", "userId", str(me, "id"))) {
            if (str(d, "goodsId").equals(r.p("goodsId"))) return fail("该商品已在日常采购中");
        }
        arr("dailyBuys").add(obj("id", newId(), "userId", str(me, "id"), "goodsId", r.p("goodsId")));
        return ok(obj("res_msg", "已加入日常采购"));
    }

    private static JsonObject cancelDaily(Req r) {
        JsonObject me = byCid(r, "cid");
        if (me == null) return fail("请先登录");
        for (JsonObject d : all("dailyBuys", "userId", str(me, "id"))) {
            if (str(d, "goodsId").equals(r.p("goodsId"))) {
                arr("dailyBuys").remove(d);
                return ok(obj("res_msg", "已取消日常采购"));
            }
        }
        return fail("该商品不在日常采购中");
    }

    private static String topCategory(JsonObject g) {
        String c = str(g, "categoryCode");
        return c.length() >= 2 ? c.substring(0, 2) : c;
    }

    /** searchItems "type~id,type~id": type 1 a provider, type 2 a top category. */
    private static Map<String, Set<String>> filterOf(String searchItems) {
        Map<String, Set<String>> m = new LinkedHashMap<>();
        m.put("1", new HashSet<>());
        m.put("2", new HashSet<>());
        for (String item : searchItems.split(",")) {
            String[] p = item.trim().split("~");
            if (p.length == 2 && m.containsKey(p[0])) m.get(p[0]).add(p[1]);
        }
        return m;
    }

    private static boolean passes(JsonObject g, Map<String, Set<String>> f, String skipType) {
        boolean p = "1".equals(skipType) || f.get("1").isEmpty() || f.get("1").contains(str(g, "providerId"));
        boolean c = "2".equals(skipType) || f.get("2").isEmpty() || f.get("2").contains(topCategory(g));
        return p && c;
    }

    private static List<JsonObject> dailyGoods(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : all("dailyBuys", "userId", userId)) {
            JsonObject g = find("goods", "goodsId", str(d, "goodsId"));
            if (g != null) out.add(g);
        }
        return out;
    }

    /** The user's daily list, filtered by keyWord and searchItems, sorted by time (3), provider (1) or category (2), sort 1 up, 2 down. */
    private static JsonObject dailyList(Req r) {
        JsonObject me = byCid(r, "userId");
        if (me == null) return fail("请先登录");
        Map<String, Set<String>> f = filterOf(r.p("searchItems"));
        String key = r.p("keyWord").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : all("dailyBuys", "userId", str(me, "id"))) {
            JsonObject g = find("goods", "goodsId", str(d, "goodsId"));
            if (g == null || !passes(g, f, null) || !key.isEmpty() && !str(g, "name").contains(key)) continue;
            JsonObject e = obj("id", str(d, "id"), "goodId", str(g, "goodsId"), "goodName", str(g, "name"),
                    "goodMoney", str(g, "priceSingle"), "goodNum", str(g, "sellMin"), "goodPhoto", str(g, "mainPhotoUrl"),
                    "description", str(g, "description"), "rebackRate", str(g, "rebackRate"), "sellMin", str(g, "sellMin"),
                    "shopId", str(me, "shopId"), "unit", str(g, "unit"), "userId", str(me, "id"), "guige", str(g, "guige"),
                    "providerId", str(g, "providerId"), "categoryCode", str(g, "categoryCode"));
            rows.add(e);
        }
        String item = r.p("sortItem", "3");
        Comparator<JsonObject> by = "1".equals(item) ? Comparator.comparing((JsonObject e) -> str(e, "providerId"))
                : "2".equals(item) ? Comparator.comparing((JsonObject e) -> str(e, "categoryCode"))
                : Comparator.comparing((JsonObject e) -> toInt(str(e, "id"), 0));
        rows.sort("1".equals(r.p("sort")) ? by : by.reversed());
        JsonArray a = new JsonArray();
        for (JsonObject e : rows) a.add(e);
        JsonObject o = new JsonObject();
        o.add("rcddList", a);
        return ok(o);
    }

    /** Filter groups (type 1 providers, type 2 top categories) of the given goods; each group narrowed by the other's choice. */
    private static JsonObject filterGroups(List<JsonObject> goods, String searchItems) {
        Map<String, Set<String>> f = filterOf(searchItems);
        Map<String, String> providers = new LinkedHashMap<>(), cats = new LinkedHashMap<>();
        for (JsonObject g : goods) {
            if (passes(g, f, "1") || f.get("1").contains(str(g, "providerId"))) providers.put(str(g, "providerId"), "");
            if (passes(g, f, "2") || f.get("2").contains(topCategory(g))) cats.put(topCategory(g), "");
        }
        JsonArray groups = new JsonArray();
        JsonArray pl = new JsonArray(), cl = new JsonArray();
        for (String id : providers.keySet()) {
            JsonObject p = find("providers", "providerId", id);
            if (p == null) continue;
            pl.add(obj("id", id, "dailyId", id, "shortNameId", str(p, "shortNameId"), "name", str(p, "providerName"),
                    "selected", f.get("1").contains(id) ? "1" : "0"));
        }
        for (String id : cats.keySet()) {
            JsonObject c = find("categories", "categoryCode", id);
            if (c == null) continue;
            cl.add(obj("id", id, "dailyId", id, "shortNameId", "", "name", str(c, "categoryName"), "selected", f.get("2").contains(id) ? "1" : "0"));
        }
        JsonObject pg = obj("name", "供应商", "type", "1"), cg = obj("name", "分类", "type", "2");
        pg.add("list", pl);
        cg.add("list", cl);
        groups.add(pg);
        groups.add(cg);
        JsonObject o = new JsonObject();
        o.add("list", groups);
        return ok(o);
    }

    private static JsonObject dailyFilter(Req r) {
        JsonObject me = byCid(r, "cid");
        if (me == null) return fail("请先登录");
        return filterGroups(dailyGoods(str(me, "id")), r.p("searchItems"));
    }

    /** The older filter panel: the providers and categories of the goods on sale, for a shop. */
    private static JsonObject shopFilter(Req r) {
        if (find("shops", "shopId", r.p("shopId")) == null) return fail("店铺不存在");
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject g : all("goods", "status", "1")) goods.add(g);
        return filterGroups(goods, r.p("searchItems"));
    }

    // ---- the daily cart ----

    /** goodsContent "goodsId~num~price,...": the goods go into the daily cart at the goods' own price. */
    private static JsonObject addDailyCart(Req r) {
        JsonObject me = byCid(r, "cid");
        if (me == null) return fail("请先登录");
        List<String[]> items = new ArrayList<>();
        for (String item : r.p("goodsContent").split(",")) {
            if (item.trim().isEmpty()) continue;
            String[] p = item.trim().split("~");
            if (goodsOnSale(p[0]) == null) return fail("商品已下架");
            if (p.length < 2 || toInt(p[1], 0) < 1) return fail("购买商品数量不能小于1");
            items.add(p);
        }
        if (items.isEmpty()) return fail("请选择商品");
        for (String[] p : items) {
            JsonObject line = cartLine(str(me, "id"), p[0]);
            if (line == null) arr("dailyTrolley").add(obj("id", newId(), "userId", str(me, "id"), "goodsId", p[0], "num", p[1]));
            else line.addProperty("num", String.valueOf(toInt(str(line, "num"), 0) + toInt(p[1], 0)));
        }
        return ok(obj("res_msg", "添加成功"));
    }

    private static JsonObject cartLine(String userId, String goodsId) {
        for (JsonObject l : all("dailyTrolley", "userId", userId)) if (str(l, "goodsId").equals(goodsId)) return l;
        return null;
    }

    private static JsonObject dailyCart(Req r) {
        return OrderActions.cartList(r, "dailyTrolley", 20);
    }

    /** goodsIdMount "goodsId~num~price,...": new counts of the requester's cart lines. */
    private static JsonObject dailyCartCount(Req r) {
        JsonObject me = r.user();
        List<String[]> items = new ArrayList<>();
        for (String item : r.p("goodsIdMount").split(",")) {
            if (item.trim().isEmpty()) continue;
            String[] p = item.trim().split("~");
            if (cartLine(str(me, "id"), p[0]) == null) return fail("商品不在购物车中");
            if (p.length < 2 || toInt(p[1], 0) < 1) return fail("购买商品数量不能小于1");
            items.add(p);
        }
        for (String[] p : items) cartLine(str(me, "id"), p[0]).addProperty("num", String.valueOf(toInt(p[1], 0)));
        return ok(obj("res_msg", "修改成功"));
    }

    private static JsonObject dailyCartDelete(Req r) {
        JsonObject me = r.user();
        List<String> ids = Arrays.asList(r.p("goodsIds").split(","));
        int n = 0;
        for (JsonObject l : all("dailyTrolley", "userId", str(me, "id"))) {
            if (ids.contains(str(l, "goodsId"))) {
                arr("dailyTrolley").remove(l);
                n++;
            }
        }
        return n == 0 ? fail("请选择需要删除的商品") : ok(obj("res_msg", "删除成功"));
    }
}
