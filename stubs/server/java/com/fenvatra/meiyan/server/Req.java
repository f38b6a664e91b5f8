// Backend stand-in: one request's parameters (query string and urlencoded, multipart or JSON body, all together)
// and uploaded files, plus the helpers the action classes share: answers, look-ups in the state, new ids, paging.
package com.fenvatra.meiyan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Req {
    /** Thrown by user() when the token is not the one issued at login; Backend answers res_code 2. */
    public static final class Expired extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Expired() { super("login expired", null, false, false); }
    }

    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /** A request from parameters alone (name, value, name, value...), e.g. for tests of an action. */
    public Req(String... nameValues) {
        for (int i = 0; i + 1 < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
    }

    /** The parameter, or "" when it was not sent. The first value wins when a name comes twice. */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The parameter, or dflt when it was not sent or is empty. */
    public String p(String name, String dflt) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? dflt : v;
    }

    public boolean has(String name) { return params.containsKey(name); }

    public Map<String, String> params() { return params; }

    /** An uploaded file's bytes by its form field name, or null. */
    public byte[] file(String name) { return files.get(name); }

    public Map<String, byte[]> files() { return files; }

    /** The user whose issued token is this request's token; otherwise the answer becomes res_code 2. */
    public JsonObject user() {
        JsonObject u = userOrNull();
        if (u == null) throw new Expired();
        return u;
    }

    /** The user whose issued token is this request's token, or null. */
    public JsonObject userOrNull() {
        String token = p("token");
        if (token.isEmpty()) return null;
        for (JsonElement e : arr("users")) {
            if (token.equals(str(e.getAsJsonObject(), "token"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** One page of the list as a JsonArray: page_num/pageNum (from 1) and page_size/pageSize (default size). */
    public JsonArray page(List<JsonObject> list, int size) {
        int num = Math.max(1, toInt(p("page_num", p("pageNum", "1")), 1));
        size = Math.max(1, toInt(p("page_size", p("pageSize", "")), size));
        JsonArray out = new JsonArray();
        for (int i = (num - 1) * size; i < list.size() && i < num * size; i++) out.add(list.get(i));
        return out;
    }

    // ---- answers ----

    public static JsonObject ok() { return ok(null); }

    /** res_code 1 with the given fields (a res_msg among them replaces the default one). */
    public static JsonObject ok(JsonObject fields) {
        JsonObject o = new JsonObject();
        o.addProperty("res_code", 1);
        o.addProperty("res_msg", "操作成功");
        if (fields != null) for (Map.Entry<String, JsonElement> e : fields.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("res_code", 0);
        o.addProperty("res_msg", msg);
        return o;
    }

    public static JsonObject expired() {
        JsonObject o = new JsonObject();
        o.addProperty("res_code", 2);
        o.addProperty("res_msg", "登录已过期");
        return o;
    }

    // ---- the state ----

    /** A new record id (a counter kept in the state as "nextId"). */
    public static String newId() {
        JsonObject d = Backend.data();
        int n = d.has("nextId") ? d.get("nextId").getAsInt() : 1000;
        d.addProperty("nextId", n + 1);
        return String.valueOf(n);
    }

    /** A top-level array of the state, made empty when missing. */
    public static JsonArray arr(String name) {
        JsonObject d = Backend.data();
        if (!d.has(name) || !d.get(name).isJsonArray()) d.add(name, new JsonArray());
        return d.getAsJsonArray(name);
    }

    /** The first record of the array whose field equals the value, or null. */
    public static JsonObject find(String array, String key, String value) {
        List<JsonObject> l = all(array, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** All records of the array whose field equals the value (all records when key is null). */
    public static List<JsonObject> all(String array, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(array)) {
            if (key == null || str(e.getAsJsonObject(), key).equals(value)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The field as a string, "" when missing or null. */
    public static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        return o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : o.get(key).toString();
    }

    /** A copy of the chosen fields; missing ones become "". */
    public static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src != null && src.has(k) && !src.get(k).isJsonNull()) o.add(k, src.get(k).deepCopy());
            else o.addProperty(k, "");
        }
        return o;
    }

    /** An object of string fields: obj("a", "1", "b", "2"). */
    public static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    public static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    // ---- parsing ----

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.form(ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
        byte[] body = buf.toByteArray();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            r.multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (body.length > 0) {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(s).getAsJsonObject().entrySet()) {
                    r.params.putIfAbsent(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                r.form(s);
            }
        }
        return r;
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            params.putIfAbsent(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            int next = indexOf(body, sep, start);
            int head = indexOf(body, blank, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            if (name != null && fileName != null) files.put(name, content);
            else if (name != null) params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
