// Backend stand-in: the account actions: lead page, app version, login by image captcha and SMS code,
// registration, personal info (name, gender, phone, portrait, logout, cancel) and sub-accounts, and the shop list.
package com.fenvatra.meiyan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static com.fenvatra.meiyan.server.Req.*;

final class AccountActions {
    private static final String PHONE = "1[3-9]\\d{9}";

    private AccountActions() { }

    static void register() {
        Backend.on("index", "get_lead_page_list", AccountActions::leadPage);
        Backend.on("androidVersion", "get_version", AccountActions::version);
        Backend.on("user", "get_numCode_regist_login", AccountActions::captcha);
        Backend.on("user", "get_user_login_code", AccountActions::sendCode);
        Backend.on("user", "regist_receive_numCode", AccountActions::sendCode);
        Backend.on("user", "user_login_phone", AccountActions::login);
        Backend.on("user", "user_compare_imei", AccountActions::compareImei);
        Backend.on("user", "add_user_rgist", AccountActions::register);
        Backend.on("user", "new_user_regist_info_add", AccountActions::registerInfo);
        Backend.on("user", "get_company_list", AccountActions::companies);
        Backend.on("user", "get_user_category", AccountActions::stalls);
        Backend.on("user", "update_user", AccountActions::updateUser);
        Backend.on("user", "update_photo", AccountActions::updatePhoto);
        Backend.on("user", "get_user_verificationCode", AccountActions::phoneCode);
        Backend.on("user", "modify_user_phone", AccountActions::modifyPhone);
        Backend.on("user", "user_logout", AccountActions::logout);
        Backend.on("user", "cancle_user", AccountActions::cancel);
        Backend.on("user", "get_accountList", AccountActions::accountList);
        Backend.on("user", "add_user", AccountActions::addUser);
        Backend.on("user", "get_user", AccountActions::getUser);
        Backend.on("shop", "get_shopList", AccountActions::shopList);
    }

    static JsonObject userByPhone(String phone) { return phone.isEmpty() ? null : find("users", "userPhone", phone); }

    /** Registered in full: a role is set (a phone that only passed the SMS step has none). */
    static boolean complete(JsonObject u) { return !str(u, "roleCode").isEmpty(); }

    /** me is the main account (parentId "0") of t's company and t is one of its sub-accounts. */
    static boolean isMainOf(JsonObject me, JsonObject t) {
        return "0".equals(str(me, "parentId")) && !str(me, "companyId").isEmpty()
                && str(me, "companyId").equals(str(t, "companyId")) && !"0".equals(str(t, "parentId"));
    }

    private static JsonObject leadPage(Req r) {
        JsonObject ad = Backend.data().getAsJsonObject("leadPage");
        if (ad == null || str(ad, "adImage").isEmpty()) return fail("暂无广告");
        JsonObject o = new JsonObject();
        o.add("dhyMap", ad.deepCopy());
        return ok(o);
    }

    /** The newest version; a stand-in package (not an installable one) is served at its versionUrl for the download. */
    private static JsonObject version(Req r) {
        JsonObject v = Backend.data().getAsJsonObject("version");
        String path = str(v, "versionUrl").replaceFirst("^https?://[^/]+", "");
        if (Backend.file(path) == null) Backend.putFile(path, new byte[64 * 1024]);
        return ok(v.deepCopy());
    }

    /** Image captcha before an SMS code; login "1" asks for a registered phone, a registration for a new one. */
    private static JsonObject captcha(Req r) {
        String phone = r.p("mobile");
        if (!phone.matches(PHONE)) return fail("请输入正确的手机号");
        JsonObject u = userByPhone(phone);
        if ("1".equals(r.p("login")) && (u == null || !complete(u))) return fail("该手机号尚未注册，请先注册");
        if (!"1".equals(r.p("login")) && u != null && complete(u)) return fail("该手机号已注册，请直接登录");
        String old = Backend.captcha(phone), code;
        do code = Backend.newCaptcha(phone); while (code.equals(old));  // a refresh shows another code
        return ok(obj("codeImageUrl", "/numCode.png?mobile=" + phone + "&t=" + System.nanoTime()));
    }

    /** Checks the image captcha, then sends the SMS code (get_user_login_code, regist_receive_numCode). */
    private static JsonObject sendCode(Req r) {
        String phone = r.p("mobile"), want = Backend.captcha(phone);
        if (want == null) return fail("请先获取图形验证码");
        if (!want.equals(r.p("numCode"))) return fail("图形验证码错误");
        Backend.dropCaptcha(phone);
        Backend.sendSms(phone);
        return ok(obj("res_msg", "验证码已发送"));
    }

    private static boolean smsOk(Req r, String phone, String param) {
        return !r.p(param).isEmpty() && r.p(param).equals(Backend.smsCode(phone));
    }

    /** Login with the SMS code, or with the phone alone (onlyPhone "1", the app's silent login again). */
    private static JsonObject login(Req r) {
        String phone = r.p("mobile");
        JsonObject u = userByPhone(phone);
        if (u == null || !complete(u)) return fail("该手机号尚未注册，请先注册");
        if ("0".equals(str(u, "status"))) return fail("您的注册信息正在审核中，请耐心等待");
        if (!"1".equals(r.p("onlyPhone")) && !smsOk(r, phone, "verificationCode")) return fail("验证码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        u.addProperty("token", token);
        u.addProperty("imei", r.p("imei"));
        JsonObject o = obj("res_msg", "登录成功", "token", token, "cid", str(u, "id"));
        o.add("userInfo", userInfo(u));
        JsonObject c = find("companies", "id", str(u, "companyId"));
        o.add("collMoneyUserInfo", pick(c == null ? null : c.getAsJsonObject("collector"), "id", "userName", "userPhone", "identityCard"));
        return ok(o);
    }

    /** The profile fields LoginActivity stores: the user joined with its company and shop; never null. */
    static JsonObject userInfo(JsonObject u) {
        JsonObject c = find("companies", "id", str(u, "companyId")), s = find("shops", "shopId", str(u, "shopId"));
        JsonObject i = pick(u, "id", "roleCode", "userName", "userPhone", "gender", "headUrl", "serialNo", "parentId",
                "companyId", "shopId", "stallsId", "walletPwd", "bankName", "bankOpenName", "bankAccountCard", "bankAccountName", "vipMark");
        String[][] from = {{"companyName", "name"}, {"companyProvince", "province"}, {"companyCity", "city"},
                {"companyAddress", "address"}, {"companyPhone", "phone"}, {"bigCompanyMark", "bigCompanyMark"}, {"orderShopSelf", "orderShopSelf"}};
        for (String[] f : from) i.addProperty(f[0], str(c, f[1]));
        String[][] shop = {{"shopName", "shopName"}, {"shopProvince", "province"}, {"shopCity", "city"},
                {"shopPhone", "shopPhone"}, {"shopAddress", "shopAddress"}, {"storageId", "storageId"}};
        for (String[] f : shop) i.addProperty(f[0], str(s, f[1]));
        i.addProperty("isMain", "0".equals(str(u, "parentId")) ? "1" : "0");
        return i;
    }

    /** BaseActivity: 0 (kicked out) when the account is gone or was logged in on another device. */
    private static JsonObject compareImei(Req r) {
        JsonObject u = find("users", "id", r.p("cid"));
        if (u == null) return fail("账号不存在");
        String imei = str(u, "imei");
        if (!imei.isEmpty() && !r.p("imei").isEmpty() && !imei.equals(r.p("imei"))) return fail("您的账号已在其他设备登录");
        return ok();
    }

    static JsonObject newUser(String phone) {
        String id = newId();
        JsonObject u = obj("id", id, "userPhone", phone, "userName", "", "gender", "M", "roleCode", "", "companyId", "",
                "shopId", "", "parentId", "0", "headUrl", "", "serialNo", String.format("MY%06d", Integer.parseInt(id)),
                "vipMark", "0", "status", "", "token", "", "imei", "");
        arr("users").add(u);
        return u;
    }

    /** Registration step 1: the phone and its SMS code. Role "10" (personal, with its optional referee number) is complete at once; others go on to the info step. */
    private static JsonObject register(Req r) {
        String phone = r.p("mobile");
        if (!phone.matches(PHONE)) return fail("请输入正确的手机号");
        if (!smsOk(r, phone, "verificationCode")) return fail("验证码错误");
        JsonObject u = userByPhone(phone);
        if (u != null && complete(u)) return fail("该手机号已注册，请直接登录");
        if (u == null) u = newUser(phone);
        if ("10".equals(r.p("role"))) {
            u.addProperty("roleCode", "10");
            u.addProperty("status", "1");
            u.addProperty("refereeNum", r.p("refereeNum"));
        }
        return ok(obj("res_msg", "注册成功"));
    }

    /**
     * Registration step 2: a new company (NewRegisterActivity, old "0": companyName, companyAdd, shopName; the registrant
     * becomes its boss and main account) or an existing one (OldRegisterActivity: role, company, shop, stall); then name
     * and gender, and it waits for review (status "0").
     */
    private static JsonObject registerInfo(Req r) {
        JsonObject u = userByPhone(r.p("mobile"));
        if (u == null) return fail("请先验证手机号");
        if (complete(u)) return fail("该手机号已注册，请直接登录");
        if ("0".equals(r.p("old"))) return registerNewCompany(r, u);
        String role = r.p("roleCode");
        if (!role.matches("[1-4]")) return fail("请选择用户角色");
        JsonObject c = find("companies", "id", r.p("companyId"));
        if (c == null) return fail("请选择公司/酒店");
        JsonObject s = find("shops", "shopId", r.p("shopId"));
        if (s == null || !str(s, "companyId").equals(str(c, "id"))) return fail("请选择店铺");
        if ("4".equals(role) && find("stalls", "stallsId", r.p("stallsId")) == null) return fail("请选择档口");
        if (r.p("userName").trim().isEmpty()) return fail("请填写姓名");
        String main = "0";
        for (JsonObject o : all("users", "companyId", str(c, "id"))) if ("0".equals(str(o, "parentId"))) main = str(o, "id");
        u.addProperty("roleCode", role);
        u.addProperty("companyId", str(c, "id"));
        u.addProperty("shopId", str(s, "shopId"));
        u.addProperty("stallsId", "4".equals(role) ? r.p("stallsId") : "");
        u.addProperty("userName", r.p("userName").trim());
        u.addProperty("gender", "F".equals(r.p("userGender")) ? "F" : "M");
        u.addProperty("parentId", main);
        u.addProperty("status", "0");
        return ok(obj("res_msg", "提交成功，请等待审核"));
    }

    private static JsonObject registerNewCompany(Req r, JsonObject u) {
        String name = r.p("companyName").trim(), add = r.p("companyAdd").trim(), shopName = r.p("shopName").trim();
        if (name.isEmpty()) return fail("请填写公司/酒店名称");
        if (add.isEmpty()) return fail("请填写公司/酒店地址");
        if (shopName.isEmpty()) return fail("请填写店铺名称");
        if (r.p("userName").trim().isEmpty()) return fail("请填写姓名");
        if (find("companies", "name", name) != null) return fail("该公司/酒店已注册，请选择老用户注册");
        JsonObject c = obj("id", newId(), "name", name, "province", "", "city", "", "address", add, "phone", "",
                "bigCompanyMark", "0", "orderShopSelf", "1");
        JsonObject s = obj("shopId", newId(), "companyId", str(c, "id"), "shopName", shopName, "isMain", "1", "province", "",
                "city", "", "shopAddress", add, "shopPhone", "", "username", r.p("userName").trim(), "mobile", str(u, "userPhone"), "storageId", "");
        arr("companies").add(c);
        arr("shops").add(s);
        u.addProperty("roleCode", "1");
        u.addProperty("companyId", str(c, "id"));
        u.addProperty("shopId", str(s, "shopId"));
        u.addProperty("userName", r.p("userName").trim());
        u.addProperty("gender", "F".equals(r.p("userGender")) ? "F" : "M");
        u.addProperty("parentId", "0");
        u.addProperty("status", "0");
        return ok(obj("res_msg", "提交成功，请等待审核"));
    }

    private static JsonObject companies(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : all("companies", null, null)) {
            if (str(c, "name").contains(r.p("tempName").trim())) list.add(pick(c, "id", "name", "province", "city", "address"));
        }
        JsonObject o = new JsonObject();
        o.add("companyList", list);
        return ok(o);
    }

    /** The stalls (kitchen counters); the one sent as stallsId is marked selected "1". */
    private static JsonObject stalls(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject s : all("stalls", null, null)) {
            JsonObject e = pick(s, "stallsId", "name");
            e.addProperty("selected", str(s, "stallsId").equals(r.p("stallsId")) ? "1" : "0");
            list.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("userCategoryList", list);
        return ok(o);
    }

    /** The requester or, for its main account, a sub-account given as userId. */
    private static JsonObject target(JsonObject me, String userId) {
        JsonObject t = userId.isEmpty() ? me : find("users", "id", userId);
        return t != null && (t == me || isMainOf(me, t)) ? t : null;
    }

    /** Changes name, gender or mobile (whichever is sent) of the requester or of one of its sub-accounts. */
    private static JsonObject updateUser(Req r) {
        JsonObject t = target(r.user(), r.p("userId"));
        if (t == null) return fail("您没有此权限");
        if (r.has("name") && r.p("name").trim().isEmpty()) return fail("姓名不能为空");
        if (r.has("gender") && !r.p("gender").matches("[MF]")) return fail("性别不正确");
        if (r.has("mobile")) {
            if (!r.p("mobile").matches(PHONE)) return fail("请输入正确的手机号");
            JsonObject other = userByPhone(r.p("mobile"));
            if (other != null && other != t) return fail("该手机号已被使用");
            t.addProperty("userPhone", r.p("mobile"));
        }
        if (r.has("name")) t.addProperty("userName", r.p("name").trim());
        if (r.has("gender")) t.addProperty("gender", r.p("gender"));
        return ok(obj("res_msg", "修改成功"));
    }

    /** Sets the portrait to an uploaded file (the caller sends cid, no token). */
    private static JsonObject updatePhoto(Req r) {
        JsonObject u = find("users", "id", r.p("cid"));
        if (u == null) return fail("用户不存在");
        if (Backend.file(r.p("fileName_relative")) == null) return fail("头像上传失败，请重试");
        u.addProperty("headUrl", r.p("fileName_relative"));
        return ok(obj("res_msg", "修改成功"));
    }

    /** Phone change step 1: an SMS code to the current phone, answered as yzm (the app checks it itself). */
    private static JsonObject phoneCode(Req r) {
        JsonObject me = r.user();
        if (!r.p("mobile").equals(str(me, "userPhone"))) return fail("手机号与当前账号不一致");
        return ok(obj("res_msg", "验证码已发送", "yzm", Backend.sendSms(r.p("mobile"))));
    }

    private static JsonObject modifyPhone(Req r) {
        JsonObject me = r.user();
        String src = r.p("srcMobile"), to = r.p("mobile");
        if (!src.equals(str(me, "userPhone"))) return fail("原手机号与当前账号不一致");
        if (!smsOk(r, src, "code")) return fail("验证码错误");
        if (!to.matches(PHONE)) return fail("请输入正确的手机号");
        if (to.equals(src)) return fail("新手机号不能与原手机号相同");
        if (userByPhone(to) != null) return fail("该手机号已被使用");
        me.addProperty("userPhone", to);
        return ok(obj("res_msg", "修改成功"));
    }

    private static JsonObject logout(Req r) {
        JsonObject me = r.user();
        me.addProperty("token", "");
        me.addProperty("imei", "");
        return ok(obj("res_msg", "退出成功"));
    }

    /** Deletes an account: one's own (token sent) or, for a main account, a sub-account (AccountDetailActivity sends cid, no token). */
    private static JsonObject cancel(Req r) {
        JsonObject me = r.has("token") ? r.user() : find("users", "id", r.p("cid"));
        if (me == null) return fail("用户不存在");
        JsonObject t = target(me, r.p("userId"));
        if (t == null) return fail("您没有此权限");
        if (!all("users", "parentId", str(t, "id")).isEmpty()) return fail("请先删除该账号下的子账号");
        arr("users").remove(t);
        return ok(obj("res_msg", t == me ? "注销成功" : "删除成功"));
    }

    private static final String[][] ROLES = {{"0", "财务"}, {"1", "老板"}, {"2", "管理员"}, {"3", "采购"}, {"4", "厨师"}, {"10", "个人用户"}};

    /** A user as the account list and the account detail show it: the role by name, parentId as the account type. */
    static JsonObject account(JsonObject u) {
        JsonObject a = pick(u, "id", "userName", "gender", "userPhone", "shopId", "companyId", "status");
        a.addProperty("userGender", str(u, "gender"));
        String role = str(u, "roleCode");
        for (String[] e : ROLES) if (e[0].equals(role)) role = e[1];
        a.addProperty("userRole", role);
        a.addProperty("parentId", "0".equals(str(u, "parentId")) ? "主帐户" : "子帐户");
        a.addProperty("shopName", str(find("shops", "shopId", str(u, "shopId")), "shopName"));
        a.addProperty("companyName", str(find("companies", "id", str(u, "companyId")), "name"));
        return a;
    }

    /** The accounts of the requester's company. */
    private static JsonObject accountList(Req r) {
        JsonObject me = r.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : str(me, "companyId").isEmpty() ? Collections.singletonList(me) : all("users", "companyId", str(me, "companyId"))) {
            list.add(account(u));
        }
        JsonObject o = new JsonObject();
        o.add("accountList", r.page(list, 20));
        return ok(o);
    }

    /** A main account adds a sub-account to a shop of its company; finance (role 0) only at the main shop. */
    private static JsonObject addUser(Req r) {
        JsonObject me = r.user();
        if (!"0".equals(str(me, "parentId")) || str(me, "companyId").isEmpty()) return fail("您没有此权限");
        String phone = r.p("userPhone"), role = r.p("roleCode");
        if (r.p("userName").trim().isEmpty()) return fail("请填写姓名");
        if (!phone.matches(PHONE)) return fail("请输入正确的手机号");
        if (userByPhone(phone) != null) return fail("该手机号已注册");
        JsonObject s = find("shops", "shopId", r.p("shopId"));
        if (s == null || !str(s, "companyId").equals(str(me, "companyId"))) return fail("请选择分店");
        if (!role.matches("[0-4]") || "0".equals(role) && !"1".equals(str(s, "isMain"))) return fail("请选择正确的角色");
        JsonObject u = newUser(phone);
        u.addProperty("userName", r.p("userName").trim());
        u.addProperty("gender", "F".equals(r.p("gender")) ? "F" : "M");
        u.addProperty("roleCode", role);
        u.addProperty("companyId", str(me, "companyId"));
        u.addProperty("shopId", str(s, "shopId"));
        u.addProperty("parentId", str(me, "id"));
        u.addProperty("vipMark", str(me, "vipMark"));
        u.addProperty("status", "1");
        return ok(obj("res_msg", "添加成功"));
    }

    private static JsonObject getUser(Req r) {
        JsonObject me = r.user(), t = find("users", "id", r.p("userId"));
        boolean sameCompany = t != null && !str(me, "companyId").isEmpty() && str(me, "companyId").equals(str(t, "companyId"));
        if (t != me && !sameCompany) return fail("用户不存在");
        JsonArray list = new JsonArray();
        list.add(account(t));
        JsonObject o = new JsonObject();
        o.add("userList", list);
        return ok(o);
    }

    /** The shops of companyId (some callers send no token, so none is asked for). */
    private static JsonObject shopList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : all("shops", "companyId", r.p("companyId"))) {
            list.add(pick(s, "shopId", "shopName", "isMain", "shopAddress", "shopPhone", "province", "city", "username", "mobile", "storageId", "companyId"));
        }
        JsonObject o = new JsonObject();
        o.add("shopList", r.page(list, 20));
        return ok(o);
    }
}
