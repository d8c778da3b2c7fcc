/*
 * Stand-in for the servers that the app talks to, which can't be had here: the pay server
 * (/basePay/charge.e by payChannel, the channel icons under /images/yyb/) and the game's servers
 * (/DataAnalysis/parameter/dgsdStatus, /cp/regAcc, /cp/loginAcc). It listens on 127.0.0.1 on a
 * free port and makes itself the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the code's
 * fixed host names reach it unchanged.
 *
 * Settings: the system property payWay.<qn> is the pay way that dgsdStatus answers for that qn
 * (0 when unset); cardPaid, a test's own call, makes the phone card charge paid (else unpaid).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServers {
    /** The params of the last answered request, by path. */
    public static final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();
    public static volatile boolean cardPaid;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", StandInServers::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body;
        String type = "application/json;charset=UTF-8";
        try {
            if (path.startsWith("/images/yyb/")) {
                InputStream icon = StandInServers.class.getResourceAsStream(path);
                body = icon == null ? null : icon.readAllBytes();
                type = "image/png";
            } else if (path.equals("/DataAnalysis/parameter/dgsdStatus")) {
                body = utf8(new JSONObject().put("status", System.getProperty("payWay." + params.get("qn"), "0")));
            } else if (path.equals("/cp/regAcc") || path.equals("/cp/loginAcc")) {
                body = utf8("ok");
            } else if (path.equals("/basePay/charge.e")) {
                body = utf8(charge(params));
            } else {
                body = null;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
        received.put(path, params);
    }

    private static JSONObject charge(Map<String, String> p) throws JSONException {
        JSONObject answer = new JSONObject();
        for (String name : new String[] {"appId", "tradeId", "money", "sign"}) {
            if (p.get(name) == null || p.get(name).isEmpty() || p.get(name).equals("null")) {
                return refusal("缺少参数" + name);
            }
        }
        JSONObject data = new JSONObject();
        String channel = String.valueOf(p.get("payChannel"));
        switch (channel) {
            case "WECHAT":
                data.put("aid", p.get("appId")).put("bn", p.get("tradeId"))
                        .put("tid", "wx" + Integer.toHexString((p.get("tradeId") + p.get("sign")).hashCode()));
                break;
            case "UNIONPAY2":
                data.put("Version", "2.0.0").put("MerchantId", p.get("appId")).put("MerchOrderId", p.get("tradeId"))
                        .put("Amount", p.get("money")).put("OrderId", "yl" + p.get("tradeId")).put("Sign", p.get("sign"))
                        .put("TradeTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                break;
            case "CARD_PHONE":
                return cardPaid ? answer.put("status", "success").put("invoice", "inv" + p.get("tradeId"))
                        : answer.put("status", "fail").put("msg", "充值卡未能支付");
            default:
                return refusal("不支持的支付渠道" + channel);
        }
        return answer.put("status", "success").put("msg", "ok").put("data", data);
    }

    /** A refused order: status and msg, with an empty data object. */
    private static JSONObject refusal(String msg) throws JSONException {
        return new JSONObject().put("status", "fail").put("msg", msg).put("data", new JSONObject());
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static byte[] utf8(Object text) {
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
