// Backend stand-in: the catalogue actions: home page, categories, goods lists and search, goods detail and
// comments, providers, tasting events, the company's contact, collections and the company's user list.
package com.fenvatra.meiyan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import static com.fenvatra.meiyan.server.Req.*;

final class CatalogueActions {
    private CatalogueActions() { }

    static void register() {
        Backend.on("index", "home_data", CatalogueActions::home);
        Backend.on("purchase", "get_category_list", CatalogueActions::categories);
        Backend.on("purchase", "get_purchase", CatalogueActions::purchase);
        Backend.on("index", "get_hot_serach_list", r -> ok(words("rsbkList")));
        Backend.on("index", "search_goods_list", CatalogueActions::suggest);
        Backend.on("index", "get_goods_detail", CatalogueActions::detail);
        Backend.on("comment", "get_comment_goodsId", CatalogueActions::comments);
        Backend.on("index", "get_provider_goods", CatalogueActions::providers);
        Backend.on("index", "get_pinjianhui_list", CatalogueActions::tastings);
        Backend.on("index", "get_contact_company", CatalogueActions::contact);
        Backend.on("user", "add_new_collect", CatalogueActions::addCollect);
        Backend.on("user", "cancel_collect", CatalogueActions::cancelCollect);
        Backend.on("user", "get_my_collect", CatalogueActions::myCollect);
        Backend.on("userInfo", "get_userList", CatalogueActions::userList);
    }

    private static JsonObject home() { return Backend.data().getAsJsonObject("home"); }

    /** Goods on sale: status "1". */
    static boolean onSale(JsonObject g) { return "1".equals(str(g, "status")); }

    /** "1" when the goods has stock left, otherwise "0" (the lists and the detail show "缺货" then). */
    static String inStock(JsonObject g) { return toInt(str(g, "storage"), 0) > 0 ? "1" : "0"; }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    private static JsonArray copy(JsonObject o, String key) {
        return o != null && o.has(key) ? o.getAsJsonArray(key).deepCopy() : new JsonArray();
    }

    /** The hot search words as a list of {adTitle} under the given name (rmssList on the home page, rsbkList on search). */
    private static JsonObject words(String name) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr("hotWords")) a.add(obj("adTitle", e.getAsString()));
        JsonObject o = new JsonObject();
        o.add(name, a);
        return o;
    }

    private static JsonObject home(Req r) {
        JsonObject h = home();
        JsonObject o = words("rmssList");
        o.add("lbtList", copy(h, "banners"));
        o.add("myttList", copy(h, "headlines"));
        o.add("rmflList", copy(h, "hotCategories"));
        o.add("spggList", copy(h, "goodsAds"));
        JsonArray jrcx = new JsonArray();
        for (String id : strings(h, "promotions")) {
            JsonObject g = find("goods", "goodsId", id);
            if (g == null || !onSale(g)) continue;
            JsonObject p = pick(g, "goodsId", "description", "guige", "unit", "priceSingle", "sendSelf");
            p.addProperty("goodsName", str(g, "name"));
            p.addProperty("adImage", str(g, "mainPhotoUrl"));
            p.addProperty("storage", inStock(g));
            jrcx.add(p);
        }
        o.add("jrcxList", jrcx);
        o.addProperty("zytz", str(h, "zytz"));
        return ok(o);
    }

    /** Level 1 without categoryCode; with it, the children and the parent's header image. */
    private static JsonObject categories(Req r) {
        String code = r.p("categoryCode");
        JsonArray list = new JsonArray();
        if (code.isEmpty()) {
            for (JsonObject c : all("categories", "level", "1")) list.add(pick(c, "categoryCode", "categoryName", "categoryImage"));
            JsonObject o = new JsonObject();
            o.add("categoryList", list);
            return ok(o);
        }
        JsonObject parent = find("categories", "categoryCode", code);
        if (parent == null) return fail("该分类不存在");
        for (JsonObject c : all("categories", "parentCode", code)) list.add(pick(c, "categoryCode", "categoryName", "categoryImage"));
        JsonObject o = obj("indexImage", str(parent, "indexImage"), "indexCode", code, "indexName", str(parent, "categoryName"));
        o.add("resultList", list);
        return ok(o);
    }

    static JsonObject listEntry(JsonObject g) {
        JsonObject p = pick(g, "goodsId", "name", "description", "mainPhotoUrl", "priceSingle", "sellMin", "selledCount",
                "unit", "guige", "isHot", "sendSelf");
        p.addProperty("storage", inStock(g));
        return p;
    }

    /** Goods on sale by category (code prefix), banquet, hot (most sold first) or a name, one page. */
    private static JsonObject purchase(Req r) {
        String category = r.p("category"), name = r.p("goodsName").trim();
        List<String> banquet = strings(home(), "banquetGoods");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : all("goods", null, null)) {
            if (!onSale(g)) continue;
            if (!category.isEmpty() && !str(g, "categoryCode").startsWith(category)) continue;
            if ("1".equals(r.p("banquet")) && !banquet.contains(str(g, "goodsId"))) continue;
            if ("1".equals(r.p("isHot")) && !"1".equals(str(g, "isHot"))) continue;
            if (!name.isEmpty() && !str(g, "name").contains(name) && !str(g, "brand").contains(name)) continue;
            found.add(g);
        }
        if ("1".equals(r.p("isHot"))) {
            Collections.sort(found, Comparator.comparingInt((JsonObject g) -> toInt(str(g, "selledCount"), 0)).reversed());
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : r.page(found, 16)) list.add(listEntry(e.getAsJsonObject()));
        JsonArray cats = new JsonArray();
        for (JsonObject c : all("categories", "level", "1")) cats.add(pick(c, "categoryCode", "categoryName"));
        JsonObject o = obj("endDate", "", "timecycle", "");
        o.add("purchaseList", list);
        o.add("categoryList", cats);
        return ok(o);
    }

    /** Names of goods on sale that hold the typed text, for the suggestion list. */
    private static JsonObject suggest(Req r) {
        String text = r.p("name").trim();
        JsonArray list = new JsonArray();
        for (JsonObject g : all("goods", null, null)) {
            if (!text.isEmpty() && onSale(g) && str(g, "name").contains(text) && list.size() < 10) {
                list.add(pick(g, "goodsId", "name"));
            }
        }
        JsonObject o = new JsonObject();
        o.add("goodsList", list);
        return ok(o);
    }

    static boolean collected(String userId, String goodsId) {
        for (JsonObject c : all("collects", "userId", userId)) if (str(c, "goodsId").equals(goodsId)) return true;
        return false;
    }

    /** Whether a user keeps the goods on the daily-buy list (records of "dailyBuys": userId, goodsId). */
    private static boolean daily(String userId, String goodsId) {
        for (JsonObject c : all("dailyBuys", "userId", userId)) if (str(c, "goodsId").equals(goodsId)) return true;
        return false;
    }

    /** Comments of a goods, newest first. */
    private static List<JsonObject> commentsOf(String goodsId) {
        List<JsonObject> l = all("comments", "goodsId", goodsId);
        Collections.sort(l, Comparator.comparingLong((JsonObject c) -> c.get("commentTime").getAsLong()).reversed());
        return l;
    }

    /** A comment as the app reads it: the writer's company name and portrait, the goods name. */
    private static JsonObject comment(JsonObject c) {
        JsonObject o = pick(c, "goodsId", "grade", "content");
        o.add("commentTime", c.get("commentTime"));
        o.addProperty("goodsName", str(find("goods", "goodsId", str(c, "goodsId")), "name"));
        o.addProperty("companyName", str(find("companies", "id", str(c, "companyId")), "name"));
        o.addProperty("headUrl", str(find("users", "id", str(c, "userId")), "headUrl"));
        return o;
    }

    /** The goods with its provider, photos (the cover first), stock flag, and the caller's collect/daily marks; up to limitCount comments. */
    private static JsonObject detail(Req r) {
        JsonObject g = find("goods", "goodsId", r.p("goodsId"));
        if (g == null || !onSale(g)) return fail("该商品不存在或已下架");
        JsonObject p = g.deepCopy();
        JsonArray photos = new JsonArray();
        photos.add(str(g, "mainPhotoUrl"));
        for (JsonElement e : copy(g, "otherPhotosUrl")) photos.add(e);
        p.add("otherPhotosUrl", photos);
        JsonObject prov = find("providers", "providerId", str(g, "providerId"));
        p.addProperty("providerName", str(prov, "providerName"));
        p.addProperty("phone", str(prov, "phone"));
        p.addProperty("storage", inStock(g));
        p.addProperty("goodsBind", "1");
        String cid = r.p("cid");
        p.addProperty("collect", collected(cid, str(g, "goodsId")) ? "1" : "2");
        p.addProperty("dailyBuy", daily(cid, str(g, "goodsId")) ? "1" : "2");
        JsonArray purchase = new JsonArray();
        purchase.add(p);
        JsonArray cl = new JsonArray();
        int limit = toInt(r.p("limitCount"), 5);
        for (JsonObject c : commentsOf(str(g, "goodsId"))) if (cl.size() < limit) cl.add(comment(c));
        JsonObject o = new JsonObject();
        o.add("purchase", purchase);
        o.add("commentList", cl);
        o.add("myttList", copy(home(), "headlines"));
        return ok(o);
    }

    private static JsonObject comments(Req r) {
        if (find("goods", "goodsId", r.p("goodsId")) == null) return fail("该商品不存在");
        JsonArray cl = new JsonArray();
        for (JsonElement e : r.page(commentsOf(r.p("goodsId")), 10)) cl.add(comment(e.getAsJsonObject()));
        JsonObject o = new JsonObject();
        o.add("commentList", cl);
        return ok(o);
    }

    /** Providers, a page at a time, each with its goods on sale. */
    private static JsonObject providers(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : r.page(all("providers", null, null), 16)) {
            JsonObject pv = e.getAsJsonObject();
            JsonObject o = pick(pv, "providerId", "providerName", "providerLogo", "province", "city");
            JsonArray goods = new JsonArray();
            for (JsonObject g : all("goods", "providerId", str(pv, "providerId"))) {
                if (!onSale(g)) continue;
                goods.add(obj("goodsId", str(g, "goodsId"), "goodsName", str(g, "name"), "goodsPrice", str(g, "priceSingle"),
                        "adImage", str(g, "mainPhotoUrl")));
            }
            o.add("goodsList", goods);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("providerGoodsList", list);
        return ok(o);
    }

    /** Tasting events, newest first; addTime in milliseconds. */
    private static JsonObject tastings(Req r) {
        List<JsonObject> l = all("tastings", null, null);
        Collections.sort(l, Comparator.comparingLong((JsonObject t) -> t.get("addTime").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (JsonElement e : r.page(l, 16)) list.add(e.getAsJsonObject().deepCopy());
        JsonObject o = new JsonObject();
        o.add("pjhList", list);
        return ok(o);
    }

    /** The company's customer manager ("custome": name, phone); an empty object when it has none. */
    private static JsonObject contact(Req r) {
        JsonObject m = find("customerManagers", "companyId", r.p("companyId"));
        JsonObject o = new JsonObject();
        o.add("custome", m == null || r.p("companyId").isEmpty() ? new JsonObject() : pick(m, "name", "phone"));
        return ok(o);
    }

    /** These calls carry the user's id (cid) and no token. */
    private static JsonObject byCid(Req r) {
        String cid = r.p("cid");
        return cid.isEmpty() ? null : find("users", "id", cid);
    }

    private static JsonObject addCollect(Req r) {
        JsonObject u = byCid(r);
        if (u == null) return fail("请先登录");
        JsonObject g = find("goods", "goodsId", r.p("goodsId"));
        if (g == null || !onSale(g)) return fail("该商品不存在或已下架");
        if (collected(str(u, "id"), str(g, "goodsId"))) return fail("您已收藏过该商品");
        JsonObject c = obj("userId", str(u, "id"), "goodsId", str(g, "goodsId"));
        c.addProperty("addTime", System.currentTimeMillis());
        arr("collects").add(c);
        return ok(obj("res_msg", "收藏成功"));
    }

    private static JsonObject cancelCollect(Req r) {
        JsonObject u = byCid(r);
        if (u == null) return fail("请先登录");
        for (Iterator<JsonElement> it = arr("collects").iterator(); it.hasNext(); ) {
            JsonObject c = it.next().getAsJsonObject();
            if (str(c, "userId").equals(str(u, "id")) && str(c, "goodsId").equals(r.p("goodsId"))) {
                it.remove();
                return ok(obj("res_msg", "已取消收藏"));
            }
        }
        return fail("您未收藏该商品");
    }

    /** The user's collection, newest first; goods taken off sale stay, marked (goodsStatus 2, goodsCancelMark "1"). */
    private static JsonObject myCollect(Req r) {
        JsonObject u = byCid(r);
        if (u == null) return fail("请先登录");
        List<JsonObject> l = all("collects", "userId", str(u, "id"));
        Collections.sort(l, Comparator.comparingLong((JsonObject c) -> c.get("addTime").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (JsonElement e : r.page(l, 16)) {
            JsonObject g = find("goods", "goodsId", str(e.getAsJsonObject(), "goodsId"));
            if (g == null) continue;
            JsonObject o = pick(g, "goodsId", "description", "priceSingle", "guige", "mainPhotoUrl");
            o.addProperty("goodsName", str(g, "name"));
            o.addProperty("goodsStatus", onSale(g) ? 1 : 2);
            o.addProperty("goodsCancelMark", onSale(g) ? "0" : "1");
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("collectList", list);
        return ok(o);
    }

    /** The users of the caller's own company (cash-back contacts), with their shop names. */
    private static JsonObject userList(Req r) {
        JsonObject me = r.user();
        String companyId = r.p("companyId");
        if (companyId.isEmpty() || !companyId.equals(str(me, "companyId"))) return fail("无权查看该公司的联系人");
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject u : all("users", "companyId", companyId)) if (AccountActions.complete(u)) users.add(u);
        JsonArray list = new JsonArray();
        for (JsonElement e : r.page(users, 16)) {
            JsonObject u = e.getAsJsonObject();
            JsonObject s = find("shops", "shopId", str(u, "shopId"));
            list.add(obj("userId", str(u, "id"), "userName", str(u, "userName"), "shopName", str(s, "shopName")));
        }
        JsonObject o = new JsonObject();
        o.add("userList", list);
        return ok(o);
    }
}
