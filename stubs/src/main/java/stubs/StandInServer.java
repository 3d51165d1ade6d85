// Stand-in server for the outside services this project calls (user center, authorization
// center, PM admin, micp, message center, Alipay gateway, WeChat, DingTalk). Not part of the
// product: a small JDK HttpServer that answers from the JSON files in stubs/data and keeps changes
// in memory; the same routes also answer with HTTPS on 127.0.0.1:443 for the fixed WeChat and
// DingTalk hosts, with the self-signed certificate in stubs/data/stand-in-tls.p12.
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in server: port from -Dstubs.port (default 9100), data folder from
 * -Dstubs.data (default stubs/data).
 */
public final class StandInServer {

    /** the HTTPS port, where api.weixin.qq.com and oapi.dingtalk.com are reached */
    private static final int HTTPS_PORT = 443;
    /** the password of stubs/data/stand-in-tls.p12 */
    private static final char[] TLS_PASSWORD = "stand-in".toCharArray();

    /**
     * One answer of a route: the query (and form) parameters and the raw body in, an object to
     * send as JSON (or a String sent as it is) out.
     */
    interface Route {
        Object handle(Map<String, String> params, String body) throws Exception;
    }

    private static HttpServer running;

    private final Path dataDir;
    private final Map<String, Route> routes = new HashMap<>();

    private StandInServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("stubs.port", 9100), Paths.get(System.getProperty("stubs.data", "stubs/data")));
    }

    /**
     * Starts the server once per JVM; later calls return at once.
     */
    public static synchronized void start(int port, Path dataDir) throws Exception {
        if (running != null) {
            return;
        }
        StandInServer standIn = new StandInServer(dataDir);
        UserCenterStandIn.register(standIn);
        MicpStandIn.register(standIn);
        MessageCenterStandIn.register(standIn);
        AlipayGatewayStandIn.register(standIn);
        WeChatStandIn.register(standIn);
        DingTalkStandIn.register(standIn);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(standIn.tlsContext()));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (HttpServer each : new HttpServer[] {server, https}) {
            each.createContext("/", standIn::serve);
            each.setExecutor(Executors.newCachedThreadPool());
            each.start();
        }
        running = server;
        System.out.println("stand-in server listening on 127.0.0.1:" + port + " and with HTTPS on 127.0.0.1:" + HTTPS_PORT);
    }

    private SSLContext tlsContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dataDir.resolve("stand-in-tls.p12"))) {
            keyStore.load(in, TLS_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, TLS_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    JSONArray readArray(String file) throws IOException {
        return JSON.parseArray(new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8));
    }

    JSONObject readObject(String file) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8));
    }

    static JSONObject result(int code, String msg, Object data) {
        JSONObject result = new JSONObject(true);
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    /**
     * The answer of WeChat and DingTalk: errcode 0 with errmsg "ok" on success.
     */
    static JSONObject errcode(int errcode, String errmsg) {
        JSONObject answer = new JSONObject(true);
        answer.put("errcode", errcode);
        answer.put("errmsg", errmsg);
        return answer;
    }

    static JSONObject ok(Object data) {
        return result(200, "成功", data);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Route route = routes.get(exchange.getRequestURI().getPath());
        byte[] answer;
        int status = 200;
        try {
            String body = readBody(exchange.getRequestBody());
            Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseParams(body));
            }
            Object reply;
            if (route == null) {
                status = 404;
                reply = result(404, "no such path", null);
            } else {
                reply = route.handle(params, body);
            }
            answer = (reply instanceof String ? (String) reply : JSON.toJSONString(reply)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = JSON.toJSONString(result(500, String.valueOf(e.getMessage()), null)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseParams(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
