// Backend stand-in: a small HTTP server on 127.0.0.1:80 that answers the app's client.do calls from a
// JSON state loaded from stubs/server/seed.json, stores uploads, and serves images (uploads, captchas, placeholders).
package com.fenvatra.meiyan.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class Backend {
    /** One server call: gets the request, answers a JSON object (use Req.ok / Req.fail). */
    public interface Action { JsonObject handle(Req r); }

    private static final Map<String, Action> ACTIONS = new HashMap<>();
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    private static final Map<String, String> CAPTCHA = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new SecureRandom();
    /** A server started by another class loader (another Robolectric sandbox) is kept here and stopped first. */
    private static final String KEY = "meiyan.backend.server";
    private static HttpServer server;
    private static JsonObject data;

    private Backend() { }

    /** Starts the server once (port from -Dbackend.port, default 80); later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        if (data == null) reset();
        if (ACTIONS.isEmpty()) {
            AccountActions.register();
            CatalogueActions.register();
            // Later action groups: one register() call each, here.
            ShopActions.register();
            OrderActions.register();
            StorageActions.register();
        }
        System.setProperty("java.awt.headless", "true");
        Object old = System.getProperties().get(KEY);
        if (old instanceof HttpServer) ((HttpServer) old).stop(0);
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.port", 80)), 50);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", Backend::serve);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start);  // the dispatcher thread inherits daemon, so the JVM can end
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.getProperties().put(KEY, server);
    }

    /** Puts the state back to the seed (file from -Dbackend.seed, default stubs/server/seed.json); forgets codes and uploads. */
    public static synchronized void reset() {
        try {
            byte[] seed = Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json")));
            data = JsonParser.parseString(new String(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        SMS.clear();
        CAPTCHA.clear();
        FILES.clear();
    }

    /** The live state: the seed's tree as the requests have changed it. */
    public static JsonObject data() {
        if (data == null) reset();
        return data;
    }

    /** The last SMS code sent to this phone, or null. */
    public static String smsCode(String phone) { return SMS.get(phone); }

    /** The image captcha currently shown for this phone, or null. */
    public static String captcha(String phone) { return CAPTCHA.get(phone); }

    /** The bytes stored under an upload's path (as answered in fileName_relative), or null. */
    public static byte[] file(String path) { return path == null ? null : FILES.get(path); }

    static void on(String clientObject, String action, Action a) { ACTIONS.put(clientObject + " " + action, a); }

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    /** Issues a 6-digit SMS code; no SMS can be sent, so it goes to stdout. */
    static String sendSms(String phone) {
        String code = digits(6);
        SMS.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    static String newCaptcha(String phone) {
        String code = digits(4);
        CAPTCHA.put(phone, code);
        return code;
    }

    static void dropCaptcha(String phone) { CAPTCHA.remove(phone); }

    static void putFile(String path, byte[] bytes) { FILES.put(path, bytes); }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = Req.parse(ex);
            if (path.endsWith("client.do") || path.endsWith("/uploadFile")) {
                JsonObject answer;
                synchronized (Backend.class) {
                    answer = path.endsWith("/uploadFile") ? upload(r) : dispatch(r);
                }
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/numCode.png") && captcha(r.p("mobile")) != null) {
                send(ex, 200, "image/png", png(captcha(r.p("mobile")), 0));
            } else if (FILES.containsKey(path)) {
                send(ex, 200, "image/jpeg", FILES.get(path));
            } else if (path.matches("(?i).*\\.(jpe?g|png|gif|webp)")) {
                send(ex, 200, "image/png", png(null, path.hashCode()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JsonObject dispatch(Req r) {
        String key = r.p("client_object") + " " + r.p("action");
        System.out.println("[backend] " + key);
        Action a = ACTIONS.get(key);
        if (a == null) return Req.fail("未知的接口：" + key);
        try {
            return a.handle(r);
        } catch (Req.Expired e) {
            return Req.expired();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Req.fail("服务器繁忙，请稍后再试");
        }
    }

    /** /app_service/uploadFile: stores the multipart file and answers its path, which the app puts after its host. */
    private static JsonObject upload(Req r) {
        System.out.println("[backend] uploadFile");
        byte[] bytes = r.file("fileName");
        if (bytes == null && !r.files().isEmpty()) bytes = r.files().values().iterator().next();
        if (bytes == null || bytes.length == 0) return Req.fail("请选择要上传的文件");
        String path = "/upload/portrait/" + r.p("cid", "anon") + "_" + Req.newId() + ".jpg";
        FILES.put(path, bytes);
        return Req.ok(Req.obj("res_msg", "上传成功", "fileName_relative", path));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** A captcha showing the digits (drawn as seven-segment digits, so no font is needed), or a plain placeholder. */
    private static byte[] png(String digits, int seed) throws IOException {
        int w = digits == null ? 200 : 120, h = digits == null ? 200 : 48;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(digits == null ? new Color(Color.HSBtoRGB((seed & 255) / 255f, 0.3f, 0.92f)) : Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(40, 80, 160));
        for (int i = 0; digits != null && i < digits.length(); i++) drawDigit(g, digits.charAt(i) - '0', 10 + i * 27, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private static void drawDigit(Graphics2D g, int d, int x, int y) {
        int w = 16, h = 32, t = 3;
        int[][] seg = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - 1, w, t}};
        for (int i = 0; i < 7; i++) {
            if ((SEGMENTS[d] >> i & 1) != 0) g.fillRect(seg[i][0], seg[i][1], seg[i][2], seg[i][3]);
        }
    }
}
