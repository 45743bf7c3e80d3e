// Stand-in for the MSDK's SDK server: one JDK HttpServer on a loopback port, one handler a path.
// It decodes request bodies the way the SDK's EncryptUtils encodes them (0x11, a 4-byte length,
// XXTEA(zlib(json)) under the config's msdk_key) and answers with the SDK envelope
// {code, msg, data, time, req_id}, computed from each request. It serves the app config it holds
// (pointed at itself), DIDs and accounts it hands out and remembers, the report endpoint, log
// upload (presign + PUT), the AWS log URL and the compliance encryption. Later issues add their
// paths with route(path, handler), building replies with ok()/fail().
// Its config's domain_ip names this server too. It also binds each DID's FCM token
// (/push/device/bind-did-fcm-token, read with fcmTokens()) and keeps each receipt upload (receipts()).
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
    private final Map<String, List<JSONObject>> ordersByAccount = new HashMap<>();
    private final java.security.KeyPair atsKeys;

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
        config.put("payment_host", url);
        String hostAndPort = url.substring("http://".length());
        config.put("domain_ip", new JSONObject().put("domain", url)
                .put("ips", new JSONArray().put(new JSONObject().put("ip", hostAndPort).put("host", hostAndPort))));
        config.getJSONObject("aws_log").put("logUrl", url + "/aws/v1/logs");
        config.getJSONObject("us_sky_stone").put("skyStoneUrl", url);
        JSONArray targets = config.getJSONObject("parallel_request").getJSONArray("parallelTargets");
        for (int i = 0; i < targets.length(); i++) {
            if ("domain".equals(targets.getJSONObject(i).optString("paralletType"))) {
                targets.getJSONObject(i).put("paralletTarget", new JSONArray().put(url));
            }
        }
        configVersion = config.optInt("version", 1);
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        atsKeys = generator.generateKeyPair();
        builtIns.put("/ping", call -> new Reply(200, "text/plain", "pong"));
        builtIns.put("/config/v1/encrypt-download", this::configDownload);
        builtIns.put("/api/v1/getDid", call -> ok(didReply(call, false)));
        builtIns.put("/api/v3/get-did-and-aid", call -> ok(didReply(call, true)));
        builtIns.put("/api/v1/upDeviceInfo", call -> ok(didReply(call, false)));
        builtIns.put("/account/v3/token/refresh", this::tokenRefresh);
        builtIns.put("/payment/v1/request-buy", this::requestBuy);
        builtIns.put("/payment/v1/upload-receipt", this::uploadReceipt);
        builtIns.put("/report/v1/events", this::report);
        builtIns.put("/tapi/v1/presign-url", this::presign);
        builtIns.put("/upload/", this::upload);
        builtIns.put("/aws/v1/logs", this::awsLog);
        builtIns.put("/compliance/encrypt", this::complianceEncrypt);
        builtIns.put("/payment/order/recent-list", this::recentOrders);
        builtIns.put("/push/device/bind-did-fcm-token", this::bindFcmToken);
        addAccountPaths();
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

    /** Each receipt upload's request, in order. */
    public List<JSONObject> receipts() {
        return new ArrayList<>(receipts);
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
            signToken(data, token(account), (int) (System.currentTimeMillis() / 1000) + 3600);
        }
        return data;
    }

    private synchronized Reply tokenRefresh(Call call) throws Exception {
        JSONObject request = call.json();
        String account = request.optString("account_id");
        if (!accountsByDid.containsValue(account) && !accounts.containsKey(account)) {
            return fail(1001, "unknown account");
        }
        JSONObject data = new JSONObject();
        String token = token(account);
        data.put("id_token", token);
        signToken(data, token, (int) (System.currentTimeMillis() / 1000) + 86400);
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

    /** The payment service's orders by pay id ({product_id, account_id}) and receipts taken, by token. */
    private final Map<String, JSONObject> payOrders = new HashMap<>();
    private final Map<String, String> payIdsByToken = new HashMap<>();
    private final List<JSONObject> receipts = Collections.synchronizedList(new ArrayList<>());

    /** Fields that the SDK leaves out of a payment request's signature. */
    private static final List<String> UNSIGNED = java.util.Arrays.asList("android_id", "app_id", "brand", "build_serial",
            "carrier", "drm_id", "gps_adid", "gps_asid", "idfa", "idfv", "imei", "is_emulator", "mac", "manufacturer", "model",
            "network_type", "oaid", "os", "os_version", "region_id", "store_id", "id_token", "id_token_sign", "signature");

    /**
     * Checks a payment request's signature: HMAC of its other text fields, URL-encoded, sorted and
     * joined as k=v&..., under payment_sign_key.
     */
    private boolean signedPayment(JSONObject request) throws Exception {
        java.util.TreeMap<String, String> signed = new java.util.TreeMap<>();
        for (String key : request.keySet()) {
            if (request.get(key) instanceof String && !UNSIGNED.contains(key)) {
                signed.put(key, java.net.URLEncoder.encode(request.getString(key), "UTF-8"));
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : signed.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
        }
        return MSDKNative.sign(config.optString("payment_sign_key"), text.toString()).equals(request.optString("signature"));
    }

    /** A new order of a catalogue product; its pay id goes into the purchase's payload. */
    private synchronized Reply requestBuy(Call call) throws Exception {
        JSONObject request = call.json();
        if (!signedPayment(request)) {
            return fail(401, "bad signature");
        }
        if (billingstub.PlayStore.details(request.optString("product_id")) == null) {
            return fail(404, "unknown product");
        }
        String payId = "P" + (100000 + payOrders.size());
        JSONObject order = new JSONObject();
        order.put("product_id", request.getString("product_id"));
        order.put("account_id", request.optString("account_id"));
        payOrders.put(payId, order);
        JSONObject data = new JSONObject();
        data.put("pay_id", payId);
        return ok(data);
    }

    /**
     * Takes a receipt only when Play signed it (checked with the app's licence key) as a paid
     * purchase of the order's product; a receipt taken before answers with its own pay id again.
     */
    private synchronized Reply uploadReceipt(Call call) throws Exception {
        JSONObject request = call.json();
        receipts.add(request);
        if (!signedPayment(request)) {
            return fail(401, "bad signature");
        }
        String receipt = request.optString("receipt_data");
        java.security.Signature check = java.security.Signature.getInstance("SHA1withRSA");
        check.initVerify(java.security.KeyFactory.getInstance("RSA").generatePublic(
                new java.security.spec.X509EncodedKeySpec(Base64.getDecoder().decode(billingstub.PlayStore.licenseKey()))));
        check.update(receipt.getBytes(StandardCharsets.UTF_8));
        boolean signedByPlay;
        try {
            signedByPlay = check.verify(Base64.getDecoder().decode(request.optString("receipt_signature")));
        } catch (Exception e) {
            signedByPlay = false;
        }
        JSONObject purchase = signedByPlay ? new JSONObject(receipt) : null;
        JSONObject order = payOrders.get(request.optString("pay_id"));
        if (purchase == null || purchase.optInt("purchaseState", -1) != 0) {
            return fail(402, "receipt not paid");
        }
        if (order == null || !order.getString("product_id").equals(purchase.optString("productId"))) {
            return fail(404, "no such order");
        }
        String taken = payIdsByToken.putIfAbsent(purchase.getString("purchaseToken"), request.getString("pay_id"));
        JSONObject data = new JSONObject();
        data.put("pay_id", taken != null ? taken : request.getString("pay_id"));
        return ok(data);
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

    /** The config section that turns the account token signature on, with this server's public key. */
    public JSONObject atsConfig(int refreshSeconds) throws Exception {
        JSONObject ats = new JSONObject();
        ats.put("atsPublicKey", Base64.getEncoder().encodeToString(atsKeys.getPublic().getEncoded()));
        ats.put("atsRefreshTime", refreshSeconds);
        ats.put("atsStatus", 1);
        return ats;
    }

    /** Signs "token|expire_time" with SHA256withRSA, as the SDK's AccountTokenSign checks it. */
    private void signToken(JSONObject data, String token, int expireTime) throws Exception {
        java.security.Signature signer = java.security.Signature.getInstance("SHA256withRSA");
        signer.initSign(atsKeys.getPrivate());
        signer.update((token + "|" + expireTime).getBytes(StandardCharsets.UTF_8));
        data.put("id_token_sign", Base64.getEncoder().encodeToString(signer.sign()));
        data.put("expire_time", expireTime);
    }

    /** Records an order of account, as the payment service would after a purchase. */
    public synchronized void addOrder(String account, JSONObject order) {
        ordersByAccount.computeIfAbsent(account, a -> new ArrayList<>()).add(order);
    }

    /** The payment service's recent orders of the asking account; the SDK's fixed token is required. */
    private synchronized Reply recentOrders(Call call) throws Exception {
        if (!"GET".equals(call.method) || !"sdk-payment-token".equals(call.headers.get("moa-token"))) {
            return fail(403, "bad payment token");
        }
        JSONObject data = new JSONObject();
        data.put("list", new JSONArray(ordersByAccount.getOrDefault(call.query.get("account_id"), new ArrayList<>())));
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

    // ---- account service: guest accounts by DID, third-party bindings, reset, transfer codes,
    // deletion cool-down, details and friends, all kept in the records below ----

    /** One account: its third-party bindings, cool-down, transfer code and friends. */
    private static class Account {
        final String id;
        final int createTime = (int) (System.currentTimeMillis() / 1000);
        final Map<Integer, String[]> bound = new java.util.TreeMap<>(); // third_type_id -> {open id, bind time}
        long coolingSince;
        int revokes;
        String transferCode;
        String transferPassword;
        int transferExpires;
        JSONArray friends = new JSONArray();

        Account(String id) {
            this.id = id;
        }
    }

    private static final int COOL_DOWN_DAYS = 15;
    private static final String[] PLATFORMS = {"", "apple", "facebook", "google", "tiktok", "discord", "kakao"};
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> accountsByIdentity = new HashMap<>();

    private void addAccountPaths() {
        accountPath("/account/v3/account-id", this::accountId);
        accountPath("/account/v3/switch-to/", call -> switchTo(call.path.substring(22), call.json(), false));
        accountPath("/account/v3/bind/", call -> bind(call.path.substring(17), call.json(), false, true));
        accountPath("/account/v3/unbind/", call -> bind(call.path.substring(19), call.json(), false, false));
        accountPath("/account/v3/oauth-by-code/", this::oauthByCode);
        accountPath("/account/v3/reset", this::reset);
        accountPath("/account/v3/transfer-code/", this::transferCode);
        accountPath("/account/v3/submit-cancelation", this::cooling);
        accountPath("/account/v3/revoke-cancelation", this::cooling);
        accountPath("/account/v3/cooling-status", this::cooling);
        accountPath("/account/v3/detail", call -> ok(accountData(account(call.json().optString("account_id")))));
        accountPath("/account/v3/token/mock-verify", this::mockVerify);
        accountPath("/account-support/", this::friends);
    }

    /** Serves path with handler, a refusal of the account service becoming a failure reply. */
    private void accountPath(String path, Handler handler) {
        builtIns.put(path, call -> {
            try {
                return handler.serve(call);
            } catch (ServerError e) {
                return fail(e.code, e.getMessage());
            }
        });
    }

    /** The account of id, if this server gave it out, else an error. */
    private synchronized Account account(String id) throws ServerError {
        Account account = accounts.get(id);
        if (account == null && accountsByDid.containsValue(id)) {
            account = new Account(id);
            accounts.put(id, account);
        }
        if (account == null) {
            throw new ServerError(1001, "unknown account");
        }
        return account;
    }

    private synchronized Account newAccount() {
        Account account = new Account(String.valueOf(200000 + accounts.size()));
        accounts.put(account.id, account);
        return account;
    }

    /** The guest account of a DID, the same one get-did-and-aid hands out. */
    private synchronized Reply accountId(Call call) throws Exception {
        String did = call.json().optString("did");
        if (did.isEmpty()) {
            return fail(1002, "did is empty");
        }
        String id = accountsByDid.get(did);
        if (id == null) {
            id = String.valueOf(100000 + accountsByDid.size());
            accountsByDid.put(did, id);
        }
        return ok(accountData(account(id)));
    }

    private synchronized Reply reset(Call call) throws Exception {
        JSONObject request = call.json();
        account(request.optString("account_id"));
        Account fresh = newAccount();
        accountsByDid.put(request.optString("did"), fresh.id);
        return ok(accountData(fresh));
    }

    /** The third-party user a request names, after the checks the provider would make. */
    private String identity(String platform, JSONObject request, boolean byCode) throws ServerError {
        String id;
        if (byCode) {
            id = request.optString("code");
        } else if ("facebook".equals(platform)) {
            id = request.optString("token").isEmpty() ? "" : request.optString("open_id");
        } else if ("google".equals(platform)) {
            id = request.optString("identity_token").isEmpty() ? "" : request.optString("google_account_id");
        } else if ("tiktok".equals(platform)) {
            JSONObject tiktok = config.optJSONObject("tiktok");
            boolean client = tiktok != null && tiktok.optString("clientKey").equals(request.optString("client_key"))
                    && tiktok.optString("redirectUri").equals(request.optString("redirect_uri"));
            id = client && !request.optString("code_verifier").isEmpty() ? request.optString("auth_code") : "";
        } else if ("kakao".equals(platform)) {
            id = request.optString("access_token");
        } else {
            id = request.optString("auth_code");
        }
        if (id.isEmpty() || java.util.Arrays.asList(PLATFORMS).indexOf(platform) < 1) {
            throw new ServerError(1101, "third-party authorization failed");
        }
        return id;
    }

    private synchronized Reply switchTo(String platform, JSONObject request, boolean byCode) throws Exception {
        String openId = identity(platform, request, byCode);
        String key = platform + "|" + openId;
        Account account = accounts.get(accountsByIdentity.get(key));
        if (account == null) {
            account = newAccount();
            account.bound.put(java.util.Arrays.asList(PLATFORMS).indexOf(platform), new String[]{openId, now()});
            accountsByIdentity.put(key, account.id);
        }
        accountsByDid.put(request.optString("did"), account.id);
        return ok(accountData(account));
    }

    private Reply oauthByCode(Call call) throws Exception {
        String[] action = call.path.substring("/account/v3/oauth-by-code/".length()).split("/");
        if (action.length == 2 && "switch-to".equals(action[0])) {
            return switchTo(action[1], call.json(), true);
        }
        if (action.length == 2 && (action[0].equals("bind") || action[0].equals("unbind"))) {
            return bind(action[1], call.json(), true, action[0].equals("bind"));
        }
        return fail(404, "no such path");
    }

    /** Binds the third-party user to the account, or unbinds the one bound. */
    private synchronized Reply bind(String platform, JSONObject request, boolean byCode, boolean binding) throws Exception {
        Account account = account(request.optString("account_id"));
        String openId = identity(platform, request, byCode);
        int type = java.util.Arrays.asList(PLATFORMS).indexOf(platform);
        String key = platform + "|" + openId;
        String owner = accountsByIdentity.get(key);
        if (binding && owner != null) {
            return fail(1102, "third-party account is bound to " + (owner.equals(account.id) ? "this" : "another") + " account");
        } else if (binding && account.bound.containsKey(type)) {
            return fail(1103, "account already has a " + platform + " binding");
        } else if (!binding && !account.id.equals(owner)) {
            return fail(1104, "third-party account is not bound to this account");
        }
        JSONObject data;
        if (binding) {
            account.bound.put(type, new String[]{openId, now()});
            accountsByIdentity.put(key, account.id);
            data = accountData(account);
            data.put("third_party_user_info", tpInfo(type, account.bound.get(type)));
        } else {
            account.bound.remove(type);
            accountsByIdentity.remove(key);
            data = accountData(account);
        }
        return ok(data);
    }

    /** transfer-code/create (password), get, and bind (code and password: the device switches to its account). */
    private synchronized Reply transferCode(Call call) throws Exception {
        JSONObject request = call.json();
        Account account = account(request.optString("account_id"));
        String action = call.path.substring("/account/v3/transfer-code/".length());
        if ("create".equals(action)) {
            if (request.optString("password").length() < 6) {
                return fail(1201, "password too short");
            }
            byte[] random = new byte[6];
            new java.security.SecureRandom().nextBytes(random);
            account.transferCode = hex(random).toUpperCase();
            account.transferPassword = request.optString("password");
            account.transferExpires = Integer.parseInt(now()) + 30 * 86400;
        } else if ("bind".equals(action)) {
            Account target = null;
            for (Account each : accounts.values()) {
                if (each.transferCode != null && each.transferCode.equals(request.optString("transfer_code"))) {
                    target = each;
                }
            }
            if (target == null) {
                return fail(1202, "no such transfer code");
            } else if (!target.transferPassword.equals(request.optString("password"))) {
                return fail(1203, "wrong transfer code password");
            }
            target.transferCode = null;
            accountsByDid.put(request.optString("did"), target.id);
            return ok(accountData(target));
        } else if (!"get".equals(action)) {
            return fail(404, "no such path");
        }
        if (account.transferCode == null) {
            return fail(1204, "no transfer code");
        }
        JSONObject data = new JSONObject();
        data.put("transfer_code", account.transferCode);
        data.put("code_status", 1);
        data.put("expiration_time", account.transferExpires);
        return ok(data);
    }

    /** submit-cancelation starts the cool-down, revoke-cancelation ends it, cooling-status tells state and days left. */
    private synchronized Reply cooling(Call call) throws Exception {
        Account account = account(call.json().optString("account_id"));
        if (call.path.endsWith("submit-cancelation")) {
            if (account.coolingSince != 0) {
                return fail(1301, "account is already cooling down");
            }
            account.coolingSince = System.currentTimeMillis();
            return ok("");
        } else if (call.path.endsWith("revoke-cancelation")) {
            if (account.coolingSince == 0) {
                return fail(1302, "account is not cooling down");
            }
            account.coolingSince = 0;
            account.revokes++;
            return ok("");
        }
        JSONObject data = new JSONObject();
        data.put("state", account.coolingSince != 0 ? 1 : 0);
        data.put("period_left", daysLeft(account));
        return ok(data);
    }

    /** friends/update (token or code): the account's friends become the other Facebook-bound players; friends/get lists them. */
    private synchronized Reply friends(Call call) throws Exception {
        JSONObject request = call.json();
        Account account = account(request.optString("account_id"));
        if (call.path.endsWith("/friends/get")) {
            return ok(new JSONObject().put("list", account.friends));
        }
        String me = call.path.endsWith("/update-by-code") ? request.optString("code") : request.optString("open_id");
        if (me.isEmpty() || (!call.path.endsWith("/update-by-code") && request.optString("access_token").isEmpty())) {
            return fail(1401, "facebook authorization failed");
        }
        account.friends = new JSONArray();
        for (Map.Entry<String, String> identity : accountsByIdentity.entrySet()) {
            if (identity.getKey().startsWith("facebook|") && !identity.getKey().equals("facebook|" + me) && !identity.getValue().equals(account.id)) {
                account.friends.put(new JSONObject().put("account_id", identity.getValue()).put("open_id", identity.getKey().substring(9)));
            }
        }
        return ok(new JSONObject().put("friends", account.friends));
    }

    private Reply mockVerify(Call call) throws Exception {
        JSONObject request = call.json();
        String account = request.optString("account_id");
        return token(account).equals(request.optString("id_token")) ? ok("") : fail(1501, "token does not verify");
    }

    /** What the SDK reads of an account: id, token and its signature, state, bindings. */
    private JSONObject accountData(Account account) throws Exception {
        JSONObject data = new JSONObject();
        data.put("account_id", account.id);
        data.put("id_token", token(account.id));
        signToken(data, token(account.id), (int) (System.currentTimeMillis() / 1000) + 3600);
        data.put("app_id", config.optInt("app_id"));
        data.put("region_id", config.optInt("region_id"));
        data.put("store_id", config.optInt("store_id"));
        data.put("create_time", account.createTime);
        data.put("cancelation_state", account.coolingSince != 0 ? 1 : 0);
        data.put("cancelation_revoke_times", account.revokes);
        data.put("cancelation_cooling_period_left", daysLeft(account));
        JSONArray infos = new JSONArray();
        for (Map.Entry<Integer, String[]> bound : account.bound.entrySet()) {
            data.put("info_" + PLATFORMS[bound.getKey()], new JSONObject().put("open_id", bound.getValue()[0]).put("bind_time", Integer.parseInt(bound.getValue()[1])));
            infos.put(tpInfo(bound.getKey(), bound.getValue()));
        }
        data.put("third_party_user_infos", infos);
        return data;
    }

    private static JSONObject tpInfo(int type, String[] bound) throws Exception {
        return new JSONObject().put("third_type_id", type).put("open_id", bound[0]).put("bind_time", Integer.parseInt(bound[1]));
    }

    private static int daysLeft(Account account) {
        return account.coolingSince == 0 ? 0 : COOL_DOWN_DAYS - (int) ((System.currentTimeMillis() - account.coolingSince) / 86400000L);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** A refusal with the code and message the account service sends. */
    private static class ServerError extends Exception {
        final int code;

        ServerError(int code, String msg) {
            super(msg);
            this.code = code;
        }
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
