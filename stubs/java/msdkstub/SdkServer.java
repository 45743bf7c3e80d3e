// Stand-in for the MSDK's SDK server: one JDK HttpServer on a loopback port, one handler a path.
// It decodes request bodies the way the SDK's EncryptUtils encodes them (0x11, a 4-byte length,
// XXTEA(zlib(json)) under the config's msdk_key) and answers with the SDK envelope
// {code, msg, data, time, req_id}, computed from each request. It serves the app config it holds
// (pointed at itself), DIDs and accounts it hands out and remembers, the report endpoint, log
// upload (presign + PUT), the AWS log URL and the compliance encryption. Later issues add their
// paths with route(path, handler), building replies with ok()/fail().
// It also binds each DID's FCM token (/push/device/bind-did-fcm-token, read with fcmTokens()).
package msdkstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkServer {
    /** One request as a handler sees it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] raw;
        /** The decoded JSON body of an SDK request ("" when there is none). */
        public final String body;

        Call(HttpExchange ex, byte[] raw, String body) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = parseQuery(ex.getRequestURI().getRawQuery());
            for (String name : ex.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
            }
            this.raw = raw;
            this.body = body;
        }

        public JSONObject json() throws Exception {
            return new JSONObject(body);
        }
    }

    /** A reply: HTTP status, content type and body. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    public interface Handler {
        Reply serve(Call call) throws Exception;
    }

    private final HttpServer server;
    private final String url;
    private JSONObject config;
    private int configVersion;
    private final Map<String, String> didsByDevice = new HashMap<>();
    private final Map<String, String> accountsByDid = new HashMap<>();
    private final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<>());
    private final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> awsLogs = Collections.synchronizedList(new ArrayList<>());
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Handler> builtIns = new HashMap<>();
    private final Map<String, String> fcmTokensByDid = Collections.synchronizedMap(new HashMap<>());

    /**
     * Starts on a free loopback port, serving appConfig (the shipped MSDKApp-Config.json text)
     * with its domain, report host and log URLs pointed at this server.
     */
    public static SdkServer start(String appConfig) throws Exception {
        return new SdkServer(appConfig);
    }

    private SdkServer(String appConfig) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        config = new JSONObject(appConfig);
        config.put("domain", url);
        config.put("report_host", url + "/report/v1/events");
        config.getJSONObject("aws_log").put("logUrl", url + "/aws/v1/logs");
        config.getJSONObject("us_sky_stone").put("skyStoneUrl", url);
        JSONArray targets = config.getJSONObject("parallel_request").getJSONArray("parallelTargets");
        for (int i = 0; i < targets.length(); i++) {
            if ("domain".equals(targets.getJSONObject(i).optString("paralletType"))) {
                targets.getJSONObject(i).put("paralletTarget", new JSONArray().put(url));
            }
        }
        configVersion = config.optInt("version", 1);
        builtIns.put("/ping", call -> new Reply(200, "text/plain", "pong"));
        builtIns.put("/config/v1/encrypt-download", this::configDownload);
        builtIns.put("/api/v1/getDid", call -> ok(didReply(call, false)));
        builtIns.put("/api/v3/get-did-and-aid", call -> ok(didReply(call, true)));
        builtIns.put("/api/v1/upDeviceInfo", call -> ok(didReply(call, false)));
        builtIns.put("/account/v3/token/refresh", this::tokenRefresh);
        builtIns.put("/report/v1/events", this::report);
        builtIns.put("/tapi/v1/presign-url", this::presign);
        builtIns.put("/upload/", this::upload);
        builtIns.put("/aws/v1/logs", this::awsLog);
        builtIns.put("/compliance/encrypt", this::complianceEncrypt);
        builtIns.put("/push/device/bind-did-fcm-token", this::bindFcmToken);
        for (Map.Entry<String, Handler> builtIn : builtIns.entrySet()) {
            route(builtIn.getKey(), null);
        }
        server.start();
    }

    /**
     * Serves path (and the paths below it) with handler; a later route for a path replaces it, and
     * a null handler puts the built-in one of that path back.
     */
    public void route(String path, Handler handler) {
        Handler serving = handler != null ? handler : builtIns.get(path);
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException none) {
        }
        server.createContext(path, ex -> handle(ex, serving));
    }

    public String url() {
        return url;
    }

    /** The app config this server holds, as the SDK stores it. */
    public synchronized String appConfig() {
        return config.toString();
    }

    /** Changes one config value and makes it a new config version, as an operator would. */
    public synchronized void setConfigValue(String key, Object value) throws Exception {
        config.put(key, value);
        config.put("version", String.valueOf(++configVersion));
    }

    public List<String> paths() {
        return new ArrayList<>(paths);
    }

    public List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    public List<JSONObject> awsLogs() {
        return new ArrayList<>(awsLogs);
    }

    public Map<String, byte[]> uploads() {
        return new HashMap<>(uploads);
    }

    /** The FCM token bound to each DID. */
    public Map<String, String> fcmTokens() {
        return new HashMap<>(fcmTokensByDid);
    }

    public void stop() {
        server.stop(0);
    }

    public static Reply ok(Object data) throws Exception {
        return envelope(0, "success", data);
    }

    public static Reply fail(int code, String msg) throws Exception {
        return envelope(code, msg, "");
    }

    private static Reply envelope(int code, String msg, Object data) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        reply.put("time", (int) (System.currentTimeMillis() / 1000));
        reply.put("req_id", UUID.randomUUID().toString());
        return new Reply(200, "application/json", reply.toString());
    }

    private void handle(HttpExchange ex, Handler handler) throws IOException {
        Reply reply;
        try {
            byte[] raw = readAll(ex.getRequestBody());
            String body = raw.length > 0 && raw[0] == 0x11 ? decode(raw, config.getString("msdk_key")) : new String(raw, StandardCharsets.UTF_8);
            paths.add(ex.getRequestURI().getPath());
            reply = handler.serve(new Call(ex, raw, body));
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply configDownload(Call call) throws Exception {
        JSONObject request = call.json();
        if (!request.optString("config_name").equals("MSDKApp-Config.json")) {
            return fail(404, "no such config");
        }
        if (String.valueOf(configVersion).equals(request.optString("config_version"))) {
            return ok("");
        }
        return ok(Base64.getEncoder().encodeToString(config.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** One DID per device (its android id and DRM id), and with account one account per DID. */
    private synchronized JSONObject didReply(Call call, boolean withAccount) throws Exception {
        JSONObject request = call.json();
        String device = request.optString("android_id") + "|" + request.optString("drm_id");
        String did = didsByDevice.get(device);
        if (did == null) {
            did = "D" + hex(sha256(device + "|" + request.opt("app_id"))).substring(0, 20);
            didsByDevice.put(device, did);
        }
        JSONObject data = new JSONObject();
        data.put("did", did);
        data.put("epoch", String.valueOf(System.currentTimeMillis() / 1000));
        if (withAccount) {
            String account = accountsByDid.get(did);
            if (account == null) {
                account = String.valueOf(100000 + accountsByDid.size());
                accountsByDid.put(did, account);
            }
            data.put("account_id", account);
            data.put("id_token", token(account));
        }
        return data;
    }

    private synchronized Reply tokenRefresh(Call call) throws Exception {
        JSONObject request = call.json();
        String account = request.optString("account_id");
        if (!accountsByDid.containsValue(account)) {
            return fail(1001, "unknown account");
        }
        JSONObject data = new JSONObject();
        String token = token(account);
        data.put("id_token", token);
        data.put("id_token_sign", MSDKNative.sign(config.optString("payment_sign_key"), account + "|" + token));
        data.put("expire_time", (int) (System.currentTimeMillis() / 1000) + 86400);
        return ok(data);
    }

    private Reply report(Call call) throws Exception {
        if (!config.optString("report_key").equals(call.query.get("token"))) {
            return fail(401, "bad token");
        }
        Object batch = call.body.trim().startsWith("[") ? new JSONArray(call.body) : new JSONObject(call.body).getJSONArray("events");
        JSONArray events = (JSONArray) batch;
        for (int i = 0; i < events.length(); i++) {
            reports.add(events.getJSONObject(i));
        }
        JSONObject data = new JSONObject();
        data.put("count", events.length());
        return ok(data);
    }

    private Reply presign(Call call) throws Exception {
        String key = call.json().getString("object_key");
        JSONObject data = new JSONObject();
        data.put("client_ip", "127.0.0.1");
        data.put("object_key", key);
        data.put("presign_url", url + "/upload/" + key + "?sig=" + MSDKNative.sign(config.getString("msdk_key"), key));
        return ok(data);
    }

    private Reply upload(Call call) {
        String key = call.path.substring("/upload/".length());
        if (!"PUT".equals(call.method) || !MSDKNative.sign(config.optString("msdk_key"), key).equals(call.query.get("sig"))) {
            return new Reply(403, "text/plain", "bad upload");
        }
        uploads.put(key, call.raw);
        return new Reply(200, "text/plain", "");
    }

    /** Checks X-Content-Secret: timestamp=T;;sign=base64(HMAC-SHA256(signKey, T + "\n" + sha256hex(body))). */
    private Reply awsLog(Call call) throws Exception {
        String secret = call.headers.getOrDefault("x-content-secret", "");
        String[] parts = secret.split(";;");
        String timestamp = parts[0].replace("timestamp=", "");
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(config.getJSONObject("aws_log").getString("signKey").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal((timestamp + "\n" + hex(sha256(call.body))).getBytes(StandardCharsets.UTF_8)));
        if (parts.length < 2 || !parts[1].equals("sign=" + expected)) {
            return fail(403, "bad signature");
        }
        awsLogs.add(new JSONObject(call.body));
        return ok("");
    }

    /** Each raw id comes back as an opaque keyed value of it, with its data_type. */
    private Reply complianceEncrypt(Call call) throws Exception {
        JSONArray datas = new JSONArray(call.json().getString("datas"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < datas.length(); i++) {
            JSONObject item = new JSONObject();
            item.put("enc", MSDKNative.sign(config.getString("msdk_key"), datas.getJSONObject(i).getString("raw")));
            item.put("data_type", datas.getJSONObject(i).getInt("data_type"));
            out.put(item);
        }
        JSONObject data = new JSONObject();
        data.put("datas", out);
        return ok(data);
    }

    /** Binds the request's FCM token to its DID (the latest one wins). */
    private Reply bindFcmToken(Call call) throws Exception {
        JSONObject request = call.json();
        String did = request.optString("did");
        String token = request.optString("fcm_token");
        if (did.isEmpty() || token.isEmpty()) {
            return fail(400, "did and fcm_token are required");
        }
        fcmTokensByDid.put(did, token);
        JSONObject data = new JSONObject();
        data.put("did", did);
        data.put("fcm_token", token);
        return ok(data);
    }

    private String token(String account) {
        return MSDKNative.sign(config.optString("msdk_key"), "token|" + account);
    }

    /** Reverses EncryptUtils.encrypt: 0x11, big-endian length, XXTEA(zlib(json)). */
    static String decode(byte[] raw, String key) throws Exception {
        int len = ((raw[1] & 0xff) << 24) | ((raw[2] & 0xff) << 16) | ((raw[3] & 0xff) << 8) | (raw[4] & 0xff);
        byte[] cipher = new byte[len];
        System.arraycopy(raw, 5, cipher, 0, len);
        Inflater inflater = new Inflater();
        inflater.setInput(xxteaDecrypt(cipher, key));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new IOException("truncated body");
            }
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static byte[] xxteaDecrypt(byte[] data, String key) throws IOException {
        byte[] k = new byte[16];
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(keyBytes, 0, k, 0, Math.min(16, keyBytes.length));
        int[] v = toInts(data);
        int[] kw = toInts(k);
        int n = v.length - 1;
        int delta = 0x9E3779B9;
        int q = 6 + 52 / (n + 1);
        int sum = q * delta;
        int y = v[0], z, p, e;
        while (sum != 0) {
            e = sum >>> 2 & 3;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (kw[p & 3 ^ e] ^ z));
            }
            z = v[n];
            y = v[0] -= ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (kw[0 & 3 ^ e] ^ z));
            sum -= delta;
        }
        int length = v[n];
        if (length < 0 || length > n * 4) {
            throw new IOException("wrong key");
        }
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }

    private static int[] toInts(byte[] data) {
        int[] result = new int[(data.length + 3) >>> 2];
        for (int i = 0; i < data.length; i++) {
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
