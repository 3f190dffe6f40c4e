/*
 * An HTTP server on a free loopback port (port 0 lets the system pick one, which baseUrl reads
 * back) that decodes each form post, logs it with its path and answers from in-memory maps of
 * accounts, SMS codes, session tokens and orders. The decoding and body reading in handle run
 * outside the object's lock, but logging, answering and all shared-map access happen under it, as
 * do the public query and setup methods. As a result, a caller holding this object's monitor holds
 * back every reply until it lets go.
 */
package net.welbedex.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okio.Okio;

/**
 * Stand-in for the SDK's account and payment server (not part of this project), on 127.0.0.1. It
 * speaks the wire format of CryptoInterceptor: the request is a form field data = wrap(JSON), the
 * reply {"code", "message", "data": wrap(JSON payload)}, with libcx's encoding (Base64 of UTF-8).
 * Everything is kept in memory. SMS codes are printed, not sent. Orders stay unpaid unless the
 * caller marks one paid with {@link #markPaid}.
 */
public class SdkServer {

    /** The system property RetrofitProvider and PayPresenterImpl read their base URL from. */
    public static final String API_PROPERTY = "welbedex.sdk.api";

    private static class Account {
        String uid, name, password, phone;
    }

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Boolean> orders = new HashMap<>();
    /** Every request received, its path under "path". */
    public final List<JsonObject> requests = new ArrayList<>();
    /** The event-log flag init answers. */
    public volatile boolean reportEventLog;
    /** While set, connections are closed unanswered, as a network failure. */
    public volatile boolean down;

    public SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/app/sdk/v1/", this::handle);
        http.start();
    }

    /** The base URL to put in {@link #API_PROPERTY}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/sdk/v1/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    public synchronized void markPaid(String orderId) {
        orders.put(orderId, true);
    }

    public synchronized boolean isRevoked(String token) {
        return !tokens.containsKey(token);
    }

    /** Adds an account directly, as if registered earlier; returns its uid. */
    public synchronized String addAccount(String name, String password, String phone) {
        Account account = new Account();
        account.uid = String.valueOf(10000 + accounts.size());
        account.name = name;
        account.password = password;
        account.phone = phone;
        accounts.put(account.uid, account);
        return account.uid;
    }

    public synchronized String phoneOf(String name) {
        Account account = find(name);
        return account == null ? null : account.phone;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/app/sdk/v1/".length());
        String form = Okio.buffer(Okio.source(exchange.getRequestBody())).readUtf8();
        String data = URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8");
        JsonObject in = JsonParser.parseString(unwrap(data)).getAsJsonObject();
        String body;
        String type = "application/json; charset=UTF-8";
        synchronized (this) {
            JsonObject logged = in.deepCopy();
            logged.addProperty("path", path);
            requests.add(logged);
            if (path.equals("pay/detail")) {
                body = payPage(in);
                type = "text/html; charset=UTF-8";
            } else {
                body = answer(path, in).toString();
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String path, JsonObject in) {
        JsonObject data = new JsonObject();
        switch (path) {
            case "init":
                data.addProperty("reportEventLog", reportEventLog);
                return reply(200, "成功", data);
            case "phonevcode": {
                if (!get(in, "phone").matches("1\\d{10}")) {
                    return reply(1006, "手机号码格式错误", data);
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(get(in, "phone"), code);
                System.out.println("[server stand-in] SMS code for " + get(in, "phone") + ": " + code);
                return reply(200, "成功", data);
            }
            case "verify-phonevcode":
                return codeMatches(in) ? reply(200, "成功", data) : reply(1002, "验证码错误", data);
            case "register": {
                boolean phone = "2".equals(get(in, "registerType"));
                if (phone && !codeMatches(in)) {
                    return reply(1002, "验证码错误", data);
                }
                if (phone && find(get(in, "phone")) != null) {
                    return reply(1003, "该手机号已注册", data);
                }
                String name = phone ? get(in, "phone") : "cx" + (100000 + random.nextInt(900000));
                Account account = accounts.get(addAccount(name, password(), phone ? name : null));
                data = session(account);
                data.addProperty("showAccountInfo", !phone);
                return reply(200, "注册成功", data);
            }
            case "login": {
                Account account = find(get(in, "account"));
                if (account == null || !account.password.equals(get(in, "password"))) {
                    return reply(1001, "账号或密码错误", data);
                }
                data = session(account);
                data.addProperty("showBind", account.phone == null);
                return reply(200, "登录成功", data);
            }
            case "bind-phone": {
                Account account = find(get(in, "account"));
                if (account == null || !account.password.equals(get(in, "password"))) {
                    return reply(1001, "账号或密码错误", data);
                }
                if (!codeMatches(in)) {
                    return reply(1002, "验证码错误", data);
                }
                Account owner = find(get(in, "phone"));
                if (owner != null && owner != account) {
                    return reply(1009, "该手机号已绑定其他账号", data);
                }
                account.phone = get(in, "phone");
                return reply(200, "绑定成功", data);
            }
            case "reset-password": {
                Account account = find(get(in, "phone"));
                if (!codeMatches(in)) {
                    return reply(1002, "验证码错误", data);
                }
                if (account == null) {
                    return reply(1004, "该手机号未绑定账号", data);
                }
                account.password = get(in, "password");
                return reply(200, "密码重置成功", session(account));
            }
            case "logout":
                tokens.remove(get(in, "token"));
                return reply(200, "成功", data);
            case "event-report":
                return reply(200, "成功", data);
            case "pay/query": {
                Boolean paid = orders.get(get(in, "orderId"));
                if (paid == null) {
                    return reply(1005, "订单不存在", data);
                }
                data.addProperty("state", paid ? 2 : 1);
                return reply(200, "成功", data);
            }
            default:
                return reply(404, "not found", data);
        }
    }

    /** The payment page: links to pay the order, and the result links the SDK's page handles. */
    private String payPage(JsonObject in) {
        String orderId = "O" + (orders.size() + 1) + random.nextInt(10000);
        orders.put(orderId, false);
        String result = "cx" + get(in, "gameKey").toLowerCase() + "://" + orderId + "?state=";
        return "<html><body><p>" + get(in, "productName") + " " + get(in, "productPrice") + "</p>"
                + "<a href=\"" + baseUrl() + "pay/pay/" + orderId + "/1\">支付</a>"
                + "<a href=\"" + result + "2\">已支付</a>"
                + "<a href=\"" + result + "0\">取消</a></body></html>";
    }

    private JsonObject session(Account account) {
        String token = Long.toHexString(random.nextLong());
        tokens.put(token, account.uid);
        JsonObject data = new JsonObject();
        data.addProperty("uid", account.uid);
        data.addProperty("gameAccount", account.name);
        data.addProperty("gamePw", account.password);
        data.addProperty("token", token);
        return data;
    }

    private Account find(String nameOrPhone) {
        for (Account account : accounts.values()) {
            if (account.name.equals(nameOrPhone) || nameOrPhone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private boolean codeMatches(JsonObject in) {
        String code = codes.get(get(in, "phone"));
        return code != null && code.equals(get(in, "vcode"));
    }

    private String password() {
        return Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
    }

    private static String get(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : "";
    }

    private static JsonObject reply(int code, String message, JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.addProperty("data", wrap(data.toString()));
        return out;
    }

    /** libcx's encoding, in Java: Base64 of the UTF-8 text. */
    public static String wrap(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String unwrap(String data) {
        return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
    }
}
