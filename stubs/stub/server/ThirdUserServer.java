/*
 * Stand-in for the server behind Constant.GET_THIRD_USER (it can't be had): a small HTTP server on
 * 127.0.0.1. It takes the POST as AppIntegrate.getUserInfo sends it, checks the access_token (the
 * app id, an HMAC-SHA1 of "id#secret#ts" with the salt, and the time), decrypts the body with the
 * AES key, and answers in the envelope that NewHttpUtil.preProcessResponse reads: the user built
 * from the request, or an error.
 */
package stub.server;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalrevio.util.MysoftAesCrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor fixes the app id, secret and salt that each token is checked against. start must
 * run before any request can arrive, and stop ends the server. handle rejects anything but POST,
 * then checks the token, then decrypts and reads the body. When the JSON parses, it answers 200
 * with success 1 and puts the outcome code in data.
 */
public class ThirdUserServer {
    public static final int CODE_BAD_TOKEN = -2001;
    public static final int CODE_NO_USER = -2002;
    private static final long TOKEN_LIFETIME_SECONDS = 300;

    private final String appId;
    private final String appSecret;
    private final String hmacSalt;
    private HttpServer server;

    public ThirdUserServer(String appId, String appSecret, String hmacSalt) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.hmacSalt = hmacSalt;
    }

    /**
     * Starts on a free port of 127.0.0.1 and gives the host to put in the scheme's param.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/wzs/get-third-user", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject data;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "");
                return;
            }
            String token = query(exchange.getRequestURI().getRawQuery(), "access_token");
            if (!validToken(token)) {
                data = envelope(CODE_BAD_TOKEN, "access_token无效");
            } else {
                JSONObject request = new JSONObject(MysoftAesCrypt.decrypt(read(exchange.getRequestBody())));
                String userId = request.optString("wzs_user_id");
                if (userId.isEmpty()) {
                    data = envelope(CODE_NO_USER, "wzs_user_id不能为空");
                } else {
                    data = envelope(1, "获取成功");
                    JSONObject user = new JSONObject();
                    user.put("wzs_user_id", userId);
                    user.put("tenant_id", request.optString("tenant_id"));
                    user.put("app_code", request.optString("app_code"));
                    user.put("user_name", "user_" + userId);
                    data.put("user", user);
                }
            }
            answer(exchange, 200, new JSONObject().put("success", 1).put("data", data).toString());
        } catch (JSONException e) {
            answer(exchange, 200, "{\"success\":0,\"data\":\"请求无效\"}");
        }
    }

    private boolean validToken(String token) {
        if (token == null) return false;
        String[] parts;
        try {
            parts = new String(Base64.decode(token, Base64.NO_WRAP), StandardCharsets.UTF_8).split("\\.");
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (parts.length != 3 || !parts[0].equals(appId)) return false;
        long ts;
        try {
            ts = Long.parseLong(parts[2]);
        } catch (NumberFormatException e) {
            return false;
        }
        // The token's time may lie up to 300 seconds before or after the server clock, so a token
        // stamped 1000 passes while the clock reads 700 through 1300.
        if (Math.abs(System.currentTimeMillis() / 1000 - ts) > TOKEN_LIFETIME_SECONDS) return false;
        String expected = hmacSha1Hex(appId + "#" + appSecret + "#" + ts, hmacSalt);
        // Compares the whole hex string byte for byte, so a token carrying upper-case hex fails.
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), parts[1].getBytes(StandardCharsets.UTF_8));
    }

    private static String hmacSha1Hex(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject envelope(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static String query(String rawQuery, String name) throws IOException {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        // A length of -1 tells HttpServer there is no body, as with the empty 405 answer.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
