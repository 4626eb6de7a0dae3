// Stand-in for the game's backend (not rebuilt; a small local replacement): union login/query, ToS accept, short links, /version, /crossing, /player/redeem, /order/sync, /order/consume, /media/<name>.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendServer {
    private static BackendServer running;

    /** The version table: the latest version, which clients below it may upgrade to. */
    public static int latestCode = 3;
    public static String latestName = "1.2.0";

    private static final Map<String, String> REDEEM_CODES = new HashMap<>();
    static {
        REDEEM_CODES.put("GIFT100", "[{\"item\":\"coin\",\"amount\":100}]");
        REDEEM_CODES.put("VIP7", "[{\"item\":\"vip_days\",\"amount\":7}]");
    }
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final HttpServer server;
    private final String base;
    /**
     * Accounts, ToS answers, short links, redemptions and orders live only in these in-memory maps
     * and are lost when the process ends, rather than kept in lasting storage as a game backend
     * would keep them.
     */
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, Boolean> accepted = new HashMap<>();
    private final Map<String, String> shortLinks = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>();
    private final Map<String, JSONObject> orders = new HashMap<>();

    private BackendServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port;
        // Binds to the loopback address only, so just clients on the same machine can reach it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "{\"code\":-1,\"errorCode\":-1,\"errorMessage\":\"server error\"}");
            }
        });
        server.start();
    }

    public static synchronized BackendServer start(String baseUrl) {
        if (running == null) {
            int port = URI.create(baseUrl).getPort();
            try {
                running = new BackendServer(port < 0 ? 80 : port);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return running;
    }

    public synchronized void stop() {
        server.stop(0);
        synchronized (BackendServer.class) {
            if (running == this) running = null;
        }
    }

    private synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        JSONObject json = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        Map<String, String> form = body.startsWith("{") ? new HashMap<>() : parseForm(body);
        JSONObject out = new JSONObject();
        switch (path) {
            case "/union/login": {
                String userId = form.getOrDefault("user_id", "");
                if (userId.isEmpty()) {
                    out.put("code", 1).put("msg", "user_id is empty").put("data", new JSONObject());
                    break;
                }
                String openId = "u_" + Integer.toHexString(userId.hashCode());
                JSONObject account = new JSONObject().put("open_id", openId).put("user_id", userId)
                        .put("user_type", form.getOrDefault("user_type", ""))
                        .put("name", form.getOrDefault("user_name", "")).put("avatar", form.getOrDefault("user_avatar", ""));
                accounts.put(openId, account);
                out.put("code", 0).put("data", account);
                break;
            }
            case "/union/query": {
                // userDelete sends the open id it got from the login in "user_id".
                JSONObject account = accounts.get(form.getOrDefault("user_id", ""));
                if (account == null) out.put("code", 1).put("msg", "account not found").put("data", "");
                else out.put("code", 0).put("data", account);
                break;
            }
            case "/tos/accept": {
                String session = form.getOrDefault("user_id", "");
                if (session.isEmpty()) {
                    out.put("code", 1).put("data", new JSONObject().put("is_show", 0));
                    break;
                }
                if ("yes".equals(form.get("accept"))) accepted.put(session, true);
                out.put("code", 0).put("data", new JSONObject().put("is_show", accepted.containsKey(session) ? 0 : 1));
                break;
            }
            case "/shortlink": {
                String p = form.getOrDefault("p", "");
                if (p.isEmpty()) {
                    out.put("code", 1).put("msg", "p is empty");
                    break;
                }
                String key = Integer.toHexString(p.hashCode());
                shortLinks.put(key, p);
                out.put("code", 0).put("key", key);
                break;
            }
            case "/version": {
                // The SDK's request carries no client version; it compares "code" itself.
                out.put("code", 0).put("data", new JSONObject().put("code", latestCode).put("name", latestName).put("type", "tips"));
                break;
            }
            case "/crossing": {
                JSONArray list = new JSONArray();
                // The cross-promotion list is this fixed pair of entries, and its media links
                // point back at this server.
                String[][] items = {{"com.example.puzzle", "Puzzle Land", "Try our puzzle game!", "puzzle"},
                        {"com.example.racing", "Turbo Racing", "Race with friends!", "racing"}};
                for (String[] it : items) {
                    list.put(new JSONObject().put("id", it[3]).put("package_name", it[0]).put("title", it[1]).put("message", it[2])
                            .put("video_url", base + "/media/" + it[3] + ".mp4").put("video_pic", base + "/media/" + it[3] + ".png")
                            .put("jump_url", "https://play.google.com/store/apps/details?id=" + it[0]));
                }
                out.put("errorCode", 0).put("data", new JSONObject().put("width", 320).put("height", 180).put("pos_x", 0)
                        .put("pos_y", 0).put("pad_percent", 1).put("show_interval", 300).put("list", list));
                break;
            }
            case "/player/redeem": {
                String code = json.optString("redeem_code").trim().toUpperCase();
                String reward = REDEEM_CODES.get(code);
                if (reward == null) {
                    out.put("errorCode", 1001).put("errorMessage", "Redeem code not found.");
                } else if (!redeemed.add(code + "|" + json.optString("uuid"))) {
                    out.put("errorCode", 1002).put("errorMessage", "Redeem code already used.");
                } else {
                    out.put("errorCode", 0).put("data", new JSONObject().put("code", code).put("data", new JSONArray(reward)));
                }
                break;
            }
            case "/order/sync": {
                String token = json.optString("purchase_token");
                if (token.isEmpty()) {
                    out.put("errorCode", 1003).put("errorMessage", "purchase_token is empty");
                    break;
                }
                String id = json.optString("payment_id", token);
                JSONObject order = new JSONObject().put("id", id.isEmpty() ? token : id).put("product_id", json.optString("product_id"))
                        .put("purchase_token", token).put("consumed", 0);
                orders.put(token, order);
                out.put("errorCode", 0).put("data", order);
                break;
            }
            case "/order/consume": {
                String token = json.optString("purchase_token");
                JSONObject order = orders.get(token);
                for (JSONObject o : orders.values()) if (order == null && o.optString("id").equals(token)) order = o;
                if (order == null) {
                    out.put("errorCode", 1004).put("errorMessage", "order not found");
                } else {
                    out.put("errorCode", 0).put("data", order.put("consumed", 1).put("consume_time", json.optString("consume_time")));
                }
                break;
            }
            default:
                if (path.startsWith("/media/") && path.length() > 7) {
                    // Media answers are placeholders: a .png name gets the fixed PNG bytes, and
                    // any other name gets the text "video:" plus the name, labelled video/mp4,
                    // instead of a real video file.
                    byte[] bytes = path.endsWith(".png") ? PNG : ("video:" + path.substring(7)).getBytes(StandardCharsets.UTF_8);
                    ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "video/mp4");
                    ex.sendResponseHeaders(200, bytes.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(bytes);
                    }
                    return;
                }
                send(ex, 404, "{\"code\":404,\"errorCode\":404,\"errorMessage\":\"not found\"}");
                return;
        }
        send(ex, 200, out.toString());
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
