/*
 * Stand-in for the shop's server (/AppShop/AppShopHandler.ashx?action=...): keeps members in memory
 * and answers in the JSON that com.evtavio.mobile.data.DataParser reads.
 * Run it by itself with: java stubs/server/shop/ShopServer.java [port]   (8089 by default)
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ShopServer {
    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    /**
     * Maps an "oauthType:oauthOpenId" key to the member name it signed in or registered as.
     */
    private final Map<String, String> oauthBindings = new ConcurrentHashMap<>();
    /** The verify code last sent to each phone (the SMS stand-in). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();

    public ShopServer(int port) throws IOException {
        // Binding to port 0 picks a free port, which getPort then reports.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/AppShop/AppShopHandler.ashx", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("shop server on port " + s.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void addMember(String name, String password) {
        passwords.put(name, password);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        // The body is parsed after the query, so a key present in both takes the body's value.
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String answer;
        synchronized (this) {
            answer = answer(p.getOrDefault("action", ""), p);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // An empty answer means an unknown action and is sent as 404 with no body; a length of -1
        // tells HttpServer there is none.
        ex.sendResponseHeaders(answer.isEmpty() ? 404 : 200, answer.isEmpty() ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            // The limit of 2 keeps any further '=' inside the value; a pair with no '=' yields an
            // empty value.
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private String answer(String action, Map<String, String> p) {
        String name = p.get("userName"), password = p.get("password"), phone = p.get("phone");
        // A non-null key marks an OAuth request; on success it is bound to the member name after
        // the switch.
        String oauth = p.containsKey("oauthOpenId") ? p.get("oauthType") + ":" + p.get("oauthOpenId") : null;
        switch (action) {
            case "SendVerifyCode":
                if (passwords.containsKey(phone)) return error(102, "该手机号已注册");
                // Zero-padded to six digits, so a draw of 42 becomes "000042".
                String code = String.format("%06d", new SecureRandom().nextInt(1000000));
                codes.put(phone, code);
                System.out.println("verify code for " + phone + ": " + code);
                return "{\"Result\":true}";
            case "regiester":
                // OAuth registration without a userName uses the OAuth key as the name with a
                // random password, skipping the code check.
                if (name == null && oauth != null) {
                    name = oauth;
                    password = UUID.randomUUID().toString();
                } else if (p.get("VerifyCode") == null || !p.get("VerifyCode").equals(codes.get(name))) {
                    return error(103, "验证码错误");
                }
                if (passwords.containsKey(name)) return error(102, "用户名已存在");
                // Removing the code makes it single-use.
                codes.remove(name);
                addMember(name, password);
                break;
            case "login":
                if (name == null && oauth != null) {
                    // OAuth login without a name resolves the bound member and logs in with its
                    // stored password.
                    name = oauthBindings.get(oauth);
                    if (name == null) return error(104, "该账号尚未绑定");
                    password = passwords.get(name);
                }
                if (name == null || !passwords.containsKey(name) || !passwords.get(name).equals(password))
                    return error(101, "用户名或密码错误");
                break;
            default:
                return "";
        }
        if (oauth != null) oauthBindings.put(oauth, name);
        // Each success returns a fresh token that the server does not keep.
        return "{\"Result\":{\"UserName\":" + quote(name) + ",\"SessionToken\":" + quote(UUID.randomUUID().toString()) + "}}";
    }

    private static String error(int code, String message) {
        return "{\"ErrorCode\":" + code + ",\"Message\":" + quote(message) + "}";
    }

    private static String quote(String s) {
        // Only backslashes and double quotes are escaped; other characters pass through unchanged.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
